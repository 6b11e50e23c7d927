/*
 * Form for setting or resetting the order password of the stored phone number, titled from the
 * "txt" extra. The code button asks PayDao for an SMS code on a background thread, and the OK
 * button validates the input and hands phone, password, code and txt to PayTask. Results come back
 * on the UI thread through the handler: message 0 carries PayTask's reply string, and 11 and 12
 * report whether the code request succeeded. A reply containing 成功 records through osp that the
 * password is set and closes the screen.
 */
package com.valtetor.flow;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtetor.flow.net.PayDao;
import com.valtetor.flow.task.PayTask;
import com.valtetor.flow.util.UIController;

/**
 * 设置或重置订购密码，extra "txt" 含"设置"或"重置"
 */
public class RegisterActivity extends BasisActivity {
	private TextView reg_phone;
	private EditText reg_pwd, reg_pwd2, reg_code;
	private Button btn_code, btn_ok;
	private ProgressDialog progressDialog;
	private String txt, phonenum;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// PayTask 的结果
				progressDialog.dismiss();
				String result = (String) msg.obj;
				// A null obj is reported as a timeout; any other reply text is shown to the user
				// as it is.
				if (result == null) {
					UIController.alertByToast(context, "请求超时,稍后重试");
				} else {
					UIController.alertByToast(context, result);
					if (result.contains("成功")) {
						osp.setIsSetPayPwd(1);
						finish();
					}
				}
				break;
			case 11:
				UIController.alertByToast(context, "发送短信成功，请稍等");
				break;
			case 12:
				UIController.alertByToast(context, "请求失败，请稍后重试");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		txt = getIntent().getStringExtra("txt");
		phonenum = osp.getPhone();
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		goGONE();
		top_title.setText(txt);
		reg_phone = (TextView) findViewById(R.id.reg_phone);
		reg_pwd = (EditText) findViewById(R.id.reg_pwd);
		reg_pwd2 = (EditText) findViewById(R.id.reg_pwd2);
		reg_code = (EditText) findViewById(R.id.reg_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		reg_phone.setText(phonenum);
		btn_code.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在提交...");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_code:
			new Thread(new Runnable() {
				@Override
				public void run() {
					String reply = new PayDao().getCode(phonenum);
					// Success needs a non-null reply that contains "ok"; null or any other text
					// gives message 12.
					handler.sendEmptyMessage(reply != null && reply.contains("ok") ? 11 : 12);
				}
			}).start();
			break;
		case R.id.btn_ok:
			String pwd = reg_pwd.getText().toString();
			String code = reg_code.getText().toString();
			// Checks stop at the first failure in this order: empty password, mismatched
			// confirmation, empty code. Only when all three pass is the dialog shown and the task
			// started, and the dialog is dismissed when message 0 arrives.
			if (TextUtils.isEmpty(pwd)) {
				UIController.alertByToast(context, "请先输入订购密码");
			} else if (!pwd.equals(reg_pwd2.getText().toString())) {
				UIController.alertByToast(context, "两次输入的密码不一致");
			} else if (TextUtils.isEmpty(code)) {
				UIController.alertByToast(context, "请输入验证码");
			} else {
				progressDialog.show();
				new PayTask(context, handler).execute(phonenum, pwd, code, txt);
			}
			break;
		}
	}
}
