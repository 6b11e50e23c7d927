package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush client SDK (a push service, not served by any registry): the answer to
 * JPushInterface.setAlias.
 */
public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
