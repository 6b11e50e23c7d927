package cn.com.chinatelecom.account.lib.apk;

/**
 * Stand-in for the China Telecom account SDK (a sign-in service, not served by any registry):
 * the account of a signed-in user.
 */
public class UserInfo {
	public String userId;
	public String nickName;
	public String userIconUrl;
}
