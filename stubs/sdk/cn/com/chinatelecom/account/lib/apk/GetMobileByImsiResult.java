package cn.com.chinatelecom.account.lib.apk;

/**
 * Stand-in for the China Telecom account SDK (a sign-in service, not served by any registry):
 * the answer of Authorizer.getMobileByImsi; result 0 means mdn holds the phone number.
 */
public class GetMobileByImsiResult {
	public int result;
	public String msg;
	public String mdn;
}
