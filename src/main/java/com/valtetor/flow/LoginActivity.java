/*
 * Resolves the device's phone number through up to three fallbacks and, once found, saves it with
 * the IMSI in OwnSharePreference and opens NewHomeActivity. onCreate gathers the WebView user
 * agent and the first non-loopback IP, then starts qrMobileByIMSI. A failed lookup there falls
 * through to requestHttpData, and a missing IMSI or failed HTTP result falls through to
 * requestESurfingLogin. A successful login saves the account fields to the "check" preferences and
 * runs QueryUserInfoTask, which uses the saved accessToken to fetch the mobile name. The first two
 * lookups share one progress dialog held in progressDialog2.
 */
package com.valtetor.flow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.chinatelecom.account.exception.TelecomAccountException;
import cn.com.chinatelecom.account.lib.apk.AuthResult;
import cn.com.chinatelecom.account.lib.apk.GetMobileByImsiResult;
import cn.com.chinatelecom.account.lib.apk.QueryUserInfoParam;
import cn.com.chinatelecom.account.lib.apk.QueryUserInfoResult;
import cn.com.chinatelecom.account.lib.apk.UserInfo;
import cn.com.chinatelecom.account.lib.ct.Authorizer;

import com.valtetor.flow.observer.SmsObserver;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.util.PhoneState;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends Activity {
	/**
	 * Created by showEditProgressDialog and dismissed in the onPostExecute of the IMSI and HTTP
	 * lookups.
	 */
	private ProgressDialog progressDialog2;
	private Authorizer auth;
	private SharedPreferences sp;
	/**
	 * Passed unchanged, together with screenChoise, to auth.eSurfingLogin by requestESurfingLogin.
	 */
	private int loginType = 1;
	private int screenChoise = 1; // 横竖屏选择
	private Context context;
	/**
	 * Set by loginSuccess and read by QueryUserInfoTask, so a retry from the button reuses the
	 * token from the last login.
	 */
	private String accessToken;
	private TextView ts_txt;
	private String userId;
	private String emailName;
	private String mobileName;
	private OwnSharePreference osp;
	private Button btn_next;
	private String openId;
	/**
	 * Sent, together with DEVICENO, the access token, IP and agent, in every QueryUserInfoParam.
	 */
	static final String KEY = "YOUR_APP_SECRET";
	static final String DEVICENO = "YOUR_APP_ID";
	private ProgressDialog progressDialog;
	SmsObserver obs;
	boolean switchAble = false;
	private String clientAgent;
	private String clientIp;
	private boolean isSSL = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.auth = Authorizer.getInstance(this.context);
		setContentView(R.layout.login2);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button's label decides its action: after QueryUserInfoTask fails, the button
				// is relabelled 重新获取, so a label containing 重新 reruns the user-info query. Any
				// other label only hides the button and changes the status text.
				if (btn_next.getText().toString().contains("重新")) {
					btn_next.setVisibility(View.GONE);
					ts_txt.setText("正在授权登录中,请稍等...");
					QueryUserInfoTask task = new QueryUserInfoTask();
					task.execute();
				} else {
					btn_next.setVisibility(View.GONE);
					ts_txt.setText("正在获取号码...");
				}

			}
		});
		ts_txt = (TextView) findViewById(R.id.ts_txt);
		// Gathered before qrMobileByIMSI starts, because both lookups and the user-info query send
		// clientIp and clientAgent.
		clientAgent = getClientAgent(this.context);
		clientIp = getIpAddress();
		osp = new OwnSharePreference(this.context);
		sp = getSharedPreferences("check", MODE_PRIVATE);

		qrMobileByIMSI();
	}

	/**
	 * Creates a WebView only to read its default user-agent string, so it has to be called on the
	 * UI thread, as onCreate does.
	 */
	public static String getClientAgent(Context context) {
		WebView wv = new WebView(context);
		WebSettings ws = wv.getSettings();
		String clientAgent = ws.getUserAgentString();
		return clientAgent;
	}

	public static String getIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();

			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {

			ex.printStackTrace();

		}

		return null;

	}

	/**
	 * First lookup: asks the Authorizer, off the UI thread, for the number behind the SIM.
	 */
	private void qrMobileByIMSI() {
		new AsyncTask() {

			protected void onPreExecute() {
				showEditProgressDialog();
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				GetMobileByImsiResult result = auth.getMobileByImsi(clientIp,
						clientAgent);

				return result;
			}

			@Override
			protected void onPostExecute(Object execResult) {
				// Only an exception object returned as the result counts as a library error; the
				// dialog is dismissed and the flow stops there.
				if (execResult instanceof TelecomAccountException) {
					progressDialog2.dismiss();
					Toast.makeText(LoginActivity.this,
							"天翼帐号接口错误，请检查天翼帐号和系统的配置！", Toast.LENGTH_LONG).show();
					return;
				}
				GetMobileByImsiResult ckResult = (GetMobileByImsiResult) execResult;
				Log.i("ckResult.result", ckResult == null ? "null" : ckResult.result + ckResult.msg);
				// A null result or any nonzero code hands over to the HTTP lookup while the dialog
				// stays open; showEditProgressDialog then reuses that dialog instead of opening a
				// second one.
				if (ckResult == null || ckResult.result != 0) {
					requestHttpData();
				} else {
					progressDialog2.dismiss();
					try {
						// A success code with no number ends the flow with a toast and tries no
						// fallback.
						if (TextUtils.isEmpty(ckResult.mdn)) {
							Toast.makeText(LoginActivity.this, "获取号码失败",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(LoginActivity.this,
									"获取号码" + ckResult.mdn, Toast.LENGTH_SHORT)
									.show();

							// The number and IMSI are saved before NewHomeActivity starts, and
							// finish removes this screen from the back stack.
							String imsi = PhoneState.getIMSI(context);// 获取IMSI号
							osp.setPhone(ckResult.mdn);
							osp.setIMSI(imsi);
							Intent intent = new Intent(context,
									NewHomeActivity.class);
							startActivity(intent);
							finish();
						}
					} catch (Exception e) {
					}
				}
			}

		}.execute();
	}

	/**
	 * Second lookup: sends the IMSI, IP and agent to the account service's number query over HTTP.
	 */
	private void requestHttpData() {
		new AsyncTask() {

			protected void onPreExecute() {
				showEditProgressDialog();
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				Map<String, String> map = new HashMap<String, String>();
				String imsi = getIMSI(LoginActivity.this);
				// With no readable SIM the IMSI is empty, so the task returns null and
				// onPostExecute goes straight to the login flow.
				if (imsi == null || "".equals(imsi.trim()))
					return null;

				map.put("imsi", imsi);
				map.put("clientIp", clientIp);
				map.put("clientAgent", clientAgent);
				JSONObject json = auth
						.getHttpResponseData(map,
								"http://open.e.189.cn/api/clientSuit/queryMDNByIMSI.do");
				return json;
			}

			@Override
			protected void onPostExecute(Object execResult) {
				// Dismissed first, in every branch, because requestESurfingLogin shows no dialog
				// of its own.
				progressDialog2.dismiss();
				if (execResult == null) {
					requestESurfingLogin(loginType, screenChoise);
				} else {
					JSONObject json = (JSONObject) execResult;

					// A nonzero result code opens the login flow and toasts the server's msg, or a
					// default text when msg is blank.
					if (json == null || json.optInt("result") != 0) {
						requestESurfingLogin(loginType, screenChoise);
						Toast.makeText(
								LoginActivity.this,
								json.optString("msg").trim().equals("") ? "获取数据失败"
										: json.optString("msg"),
								Toast.LENGTH_SHORT).show();
					} else {
						// As in qrMobileByIMSI, a success code with an empty mdn only shows a
						// toast.
						if (TextUtils.isEmpty(json.optString("mdn"))) {
							Toast.makeText(LoginActivity.this, "获取号码失败",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									LoginActivity.this,
									"获取号码" + json.optString("mdn"),
									Toast.LENGTH_SHORT).show();
							String imsi = PhoneState
									.getIMSI(LoginActivity.this.context);// 获取IMSI号
							osp.setPhone(json.optString("mdn"));
							osp.setIMSI(imsi);
							Log.i("获取到的IMSI", imsi);
							Intent intent = new Intent(
									LoginActivity.this.context,
									NewHomeActivity.class);
							startActivity(intent);
							finish();
						}

					}

				}
			}

		}.execute();

	}

	/**
	 * Creates a new dialog only when none is showing, so the back-to-back IMSI and HTTP lookups
	 * share one dialog instead of stacking two.
	 */
	public void showEditProgressDialog() {
		if (progressDialog2 == null || !progressDialog2.isShowing()) {
			progressDialog2 = new ProgressDialog(this);
			progressDialog2.setMessage("正在获取信息，请耐心等待");
			progressDialog2.show();
		}
	}

	/**
	 * 获得IMSI号
	 * */
	public static String getIMSI(Context context) {
		// A null subscriber id is returned as an empty string.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	/**
	 * Third step: runs the library's login with the given login type and screen orientation, both
	 * 1 from the fields.
	 */
	private void requestESurfingLogin(final int loginTypeChoose,
			final int screenChoise) {

		new AsyncTask() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				// A null result only shows a toast and leaves this screen open.
				if (result != null) {

					if (result instanceof TelecomAccountException) {
						Toast.makeText(context, "天翼帐号接口错误，请检查天翼帐号和系统的配置！", Toast.LENGTH_LONG)
								.show();
						return;
					}
					AuthResult authResult = (AuthResult) result;
					// Code 0 continues to loginSuccess; any other code shows the code and
					// description and replaces this screen with Login2Activity.
					if (authResult.result == 0) {

						loginSuccess(authResult);
					} else {
						String toastText = authResult.result + "|"
								+ authResult.errorDescription;

						Toast.makeText(context, toastText, Toast.LENGTH_SHORT)
								.show();
						startActivity(new Intent(context, Login2Activity.class));
						finish();
					}

				} else {

					Toast.makeText(context, "authResult is null",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected Object doInBackground(Object... arg0) {
				Log.e("requestESurfingLogin",
						"------------------------->>>doInBackground");
				AuthResult authResult = auth.eSurfingLogin(loginTypeChoose,
						screenChoise);
				return authResult;
			}

		}.execute();

	}

	String tmp = "";

	/**
	 * Saves the token and account fields, then queries user info with that token. Without
	 * accountInfo, userId keeps its previous value and nickname and icon are saved as empty
	 * strings; userIconUrl2 is saved empty in every case.
	 */
	private void loginSuccess(AuthResult authResult) {
		accessToken = authResult.accessToken;
		String nickName = "";
		String userIconUrl1 = "";
		String userIconUrl2 = "";

		UserInfo userInfo = authResult.accountInfo;
		if (userInfo != null) {
			userId = userInfo.userId;
			nickName = userInfo.nickName;
			userIconUrl1 = userInfo.userIconUrl;

		}

		SharedPreferences.Editor edit = sp.edit();
		edit.putString("userid", userId);
		edit.putString("nickname", nickName);
		edit.putString("userIconUrl1", userIconUrl1);
		edit.putString("userIconUrl2", userIconUrl2);
		edit.putString("accessToken", accessToken);
		// commit writes synchronously, so the values are stored before QueryUserInfoTask starts.
		edit.commit();
		QueryUserInfoTask task = new QueryUserInfoTask();
		task.execute();

	}

	/**
	 * 根据AccessToken获取用户信息
	 */
	private class QueryUserInfoTask extends AsyncTask<Void, Void, String> {

		/**
		 * Fetches the profile for accessToken and returns its mobileName, also copying the id,
		 * mobile name and email name into activity fields from the background thread.
		 */
		@Override
		protected String doInBackground(Void... params) {
			QueryUserInfoParam qrUserInfoParam = new QueryUserInfoParam(
					accessToken, DEVICENO, KEY, clientIp, clientAgent);
			QueryUserInfoResult result = auth.qrUserInfo(qrUserInfoParam);
			// Appending "" stores the id as text whatever its declared type.
			userId = result.userId + "";
			mobileName = result.mobileName;
			emailName = result.emailName;

			tmp = result.mobileName;
			return tmp;
		}

		@Override
		protected void onPostExecute(String result) {
			// A non-empty mobile name is taken as the phone number and saved with the IMSI before
			// moving to NewHomeActivity.
			if (!TextUtils.isEmpty(result)) {
				try {
					String phonenum = result;// 获取本机号码
					String imsi = PhoneState.getIMSI(context);// 获取IMSI号
					osp.setPhone(phonenum);
					osp.setIMSI(imsi);
					Intent intent = new Intent(context, NewHomeActivity.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
				}
			} else {
				// The 重新获取 label is what the click listener checks to rerun this task.
				btn_next.setVisibility(View.VISIBLE);
				btn_next.setText("重新获取");
				ts_txt.setText("获取号码失败");
				Log.i("登录", "获取失败");
			}

			// Dismissed only when it exists and is showing; any exception from dismiss is
			// swallowed.
			if (null != progressDialog) {
				if (progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}
				}
			}
		}

	}

}
