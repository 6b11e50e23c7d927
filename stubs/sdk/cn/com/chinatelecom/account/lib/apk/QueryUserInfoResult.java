package cn.com.chinatelecom.account.lib.apk;

/**
 * Stand-in for the China Telecom account SDK (a sign-in service, not served by any registry):
 * the answer of Authorizer.qrUserInfo.
 */
public class QueryUserInfoResult {
	public long userId;
	public String mobileName;
	public String emailName;
}
