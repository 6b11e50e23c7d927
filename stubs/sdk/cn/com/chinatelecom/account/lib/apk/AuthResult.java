package cn.com.chinatelecom.account.lib.apk;

/**
 * Stand-in for the China Telecom account SDK (a sign-in service, not served by any registry):
 * the answer of Authorizer.eSurfingLogin; result 0 means signed in.
 */
public class AuthResult {
	public int result;
	public String errorDescription;
	public String accessToken;
	public UserInfo accountInfo;
}
