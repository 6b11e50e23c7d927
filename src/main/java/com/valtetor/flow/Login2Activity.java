/*
 * Logs in with a phone number and a texted code. The get-code button checks the number and the
 * network, then runs SendSmsLoginTask. On success the button is disabled, and a background
 * countdown thread posts one message per second to the handler until the button is restored. The
 * login button runs SmsLoginTask with the number and code; success opens NewHomeActivity and
 * finishes this screen. An SmsObserver watching SMS content shares the handler, and any code it
 * posts is placed in the code field.
 */
package com.valtetor.flow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.observer.SmsObserver;
import com.valtetor.flow.task.SendSmsLoginTask;
import com.valtetor.flow.task.SmsLoginTask;
import com.valtetor.flow.util.LogUtils;
import com.valtetor.flow.util.Network;
import com.valtetor.flow.util.UIController;

import java.util.regex.Pattern;

public class Login2Activity extends Activity implements View.OnClickListener {

	private EditText username, password;
	private Button Btn_getCode;
	private Button Btn_login;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Seconds left in the countdown. The countdown thread writes it, the handler reads it on the
	 * main thread, and onDestroy sets it to -1 to end the loop.
	 */
	private int time = 60;
	SmsObserver obs;

	/**
	 * Created during construction on the main thread, so every message is handled there and may
	 * update views. This covers messages from the tasks, the observer and the countdown thread
	 * alike.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerConstant.LOGIN_SUCCESS: // 登录成功
				UIController.alertByToast(context, "登录成功");
				UIController.startActivity(context, NewHomeActivity.class);
				progressDialog.dismiss();
				finish();
				break;
			case HandlerConstant.LOGIN_FAIL: // 登录失败
				progressDialog.dismiss();
				final String msg1 = (String) msg.obj;
				UIController.alertByToast(context, msg1);
				break;
			case HandlerConstant.GET_CODE_SUCCESS: // 短信发送成功
				progressDialog.dismiss();
				UIController.alertByToast(context, "发送短信成功，请稍等");
				// The button stays disabled until FAIL_TIME_END arrives, or until a FAIL_TIME is
				// handled while time is below 0, so a second countdown is not started from it in
				// the meantime.
				Btn_getCode.setClickable(false);
				Btn_getCode.setFocusable(false);
				Btn_getCode.setBackgroundResource(R.drawable.btn_corner_press_gray);
				failTime();
				break;
			case HandlerConstant.GET_CODE_FAIL: // 短信发送失败
				progressDialog.dismiss();
				UIController.alertByToast(context, "请求失败，请稍后重试");
				break;
			case HandlerConstant.FAIL_TIME: // 倒计时
				// time is below 0 only after onDestroy sets -1. The button is restored here, but
				// the line after this block still overwrites its label with the remaining-seconds
				// text showing 0.
				if (time < 0) {
					time = 0;
					Btn_getCode.setClickable(true);
					Btn_getCode.setFocusable(true);
					Btn_getCode
							.setBackgroundResource(R.drawable.btn_corner_bg);
					Btn_getCode.setText("获取验证码");
				}
				Btn_getCode.setText("剩余(" + time + ")秒");
				break;
			case HandlerConstant.FAIL_TIME_END: // 倒计时结束
				Btn_getCode.setClickable(true);
				Btn_getCode.setFocusable(true);
				Btn_getCode.setBackgroundResource(R.drawable.btn_corner_bg);
				Btn_getCode.setText("获取验证码");
				break;
			case HandlerConstant.SEND_CODE_BY_SMSM: // 自动识别到短信验证码
				String code = (String) msg.obj;
				password.setText(code);
				UIController.alertByToast(context, "系统已自动识别短信验证码");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		obs = new SmsObserver(handler, Login2Activity.this);
		LogUtils.log("短信监听器注册成功");
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, obs);

		context = this;
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		Btn_getCode = (Button) findViewById(R.id.Btn_getCode);
		Btn_login = (Button) findViewById(R.id.Btn_login);

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在请求中...");
		// Not cancelable by the user, so it stays open until one of the four request-result cases
		// in the handler dismisses it.
		progressDialog.setCancelable(false);

		Btn_getCode.setOnClickListener(this);
		Btn_login.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.log("短信监听器注销成功");
		getContentResolver().unregisterContentObserver(obs);
		// Ends the countdown thread within a second, and closes the dialog with the screen.
		time = -1;
		progressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 点击获取短信验证码
		 */
		case R.id.Btn_getCode:
			String phone = username.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				UIController.alertByToast(context, "手机号不能为空！");
				return;
			}
			// The format is checked only after emptiness, and the network only after the format,
			// so just a well-formed number reaches the task.
			if (isPhone(phone)) {
				if (Network.checkNetworkAvailable(context)) {
					progressDialog.show();
					SendSmsLoginTask smsCodeTask = new SendSmsLoginTask(context,
							handler);
					smsCodeTask.execute(phone);
				} else {
					UIController.alertByToast(context, "请检测网络是否连接！");
				}
			} else {
				UIController.alertByToast(context, "请输入正确的电信号码！");
			}
			break;
		/**
		 * 点击使用手机短信验证码快速登陆
		 */
		case R.id.Btn_login:
			String name = username.getText().toString();
			String pass = password.getText().toString();
			// Only emptiness is checked here, and the code is sent exactly as typed.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
				UIController.alertByToast(context, "手机号或验证码不能为空！");
				return;
			}
			if (Network.checkNetworkAvailable(context)) {
				progressDialog.setMessage("正在登录...");
				progressDialog.setCancelable(false);
				progressDialog.show();
				SmsLoginTask smsLoginTask = new SmsLoginTask(context, handler);
				smsLoginTask.execute(name, pass);
			} else {
				UIController.alertByToast(context, "请检测网络是否连接！");
			}
			break;
		}
	}

	/**
	 * 电信手机号码验证
	 */
	public boolean isPhone(String number) {
		// Accepts exactly eleven digits starting with 13, 15, 17 or 18. For example, 13 followed
		// by nine digits passes, while a 16 prefix or a ten-digit entry fails.
		String phoneReg = "^(13|15|18|17)\\d{9}$";
		return number.matches(phoneReg);
	}

	/**
	 * 是否是数字
	 */
	public boolean isNumber(String number) {
		// Matches digits only, so "123" passes and "12a" fails.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(number).matches();
	}

	/**
	 * 60倒计时
	 */
	private void failTime() {
		// The counter is reset before the thread starts. The loop sends 15 for time 60 down to 1
		// and 16 at 0, one per second, and stops with the 16: 61 messages over about 60 seconds.
		time = 60;
		// The one-second sleeps run off the main thread, and each tick reaches the UI only through
		// the handler.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (time > -1) {
					if (time == 0) {
						handler.sendEmptyMessage(HandlerConstant.FAIL_TIME_END);
						break;
					} else {
						handler.sendEmptyMessage(HandlerConstant.FAIL_TIME);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Decremented after the sleep, so if onDestroy sets time to -1 during the
					// sleep it becomes -2 and the loop still ends.
					time--;
				}
			}
		});
		thread.start();
	}

}
