package cn.com.chinatelecom.account.lib.apk;

/**
 * Stand-in for the China Telecom account SDK (a sign-in service, not served by any registry):
 * the parameters of Authorizer.qrUserInfo.
 */
public class QueryUserInfoParam {
	private final String accessToken;
	private final String appId;
	private final String appSecret;
	private final String clientIp;
	private final String clientAgent;

	public QueryUserInfoParam(String accessToken, String appId,
			String appSecret, String clientIp, String clientAgent) {
		this.accessToken = accessToken;
		this.appId = appId;
		this.appSecret = appSecret;
		this.clientIp = clientIp;
		this.clientAgent = clientAgent;
	}
}
