package cn.com.chinatelecom.account.lib.ct;

import java.util.Map;

import org.json.JSONObject;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.com.chinatelecom.account.lib.apk.AuthResult;
import cn.com.chinatelecom.account.lib.apk.GetMobileByImsiResult;
import cn.com.chinatelecom.account.lib.apk.QueryUserInfoParam;
import cn.com.chinatelecom.account.lib.apk.QueryUserInfoResult;

/**
 * Stand-in for the China Telecom account SDK's one-tap sign-in (a sign-in service, not served by
 * any registry, not rebuilt): the number is the device's own line number when it has one; the
 * carrier's sign-in and user-info hosts are not reached, so those calls fail or answer nothing.
 */
public class Authorizer {
	private final Context context;

	private Authorizer(Context context) {
		this.context = context;
	}

	public static Authorizer getInstance(Context context) {
		return new Authorizer(context);
	}

	public GetMobileByImsiResult getMobileByImsi(String clientIp,
			String clientAgent) {
		GetMobileByImsiResult result = new GetMobileByImsiResult();
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			result.mdn = tm.getLine1Number();
		} catch (SecurityException e) {
			result.mdn = null;
		}
		if (TextUtils.isEmpty(result.mdn)) {
			result.result = -1;
			result.msg = "no line number on this device";
		}
		return result;
	}

	public JSONObject getHttpResponseData(Map<String, String> params, String url) {
		return null;
	}

	public AuthResult eSurfingLogin(int loginType, int screenType) {
		AuthResult result = new AuthResult();
		result.result = -1;
		result.errorDescription = "eSurfing sign-in is not available";
		return result;
	}

	public QueryUserInfoResult qrUserInfo(QueryUserInfoParam param) {
		return new QueryUserInfoResult();
	}
}
