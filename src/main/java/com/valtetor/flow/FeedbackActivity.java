/*
 * Collects a short feedback text and posts it with the user's phone number. A tap on the send
 * button hides the keyboard and calls send. send checks the trimmed length and, if it fits, shows
 * a progress dialog and runs MsgTask. The task's background step returns either "ok" or a message
 * for the user, and onPostExecute dismisses the dialog and shows the result.
 */
package com.valtetor.flow;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.valtetor.flow.net.FeedBackDao;
import com.valtetor.flow.util.Network;
import com.valtetor.flow.util.PhoneState;
import com.valtetor.flow.util.UIController;

public class FeedbackActivity extends BasisActivity {
	private EditText mEditTextContent;

	private Button mBtnSend;
	private Context context;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback);
		context = this;
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		top_title.setText("意见反馈");
		goGONE();
		mBtnSend = (Button) findViewById(R.id.ok);
		mBtnSend.setOnClickListener(this);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在提交...");
		mEditTextContent = (EditText) findViewById(R.id.feedback_content);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ok:
			InputMethodManager imm = (InputMethodManager) FeedbackActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(FeedbackActivity.this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			send();
			break;
		default:
			break;
		}
	}

	private void send() {
		String contString = mEditTextContent.getText().toString();
		// Length is measured after trimming, but the untrimmed text is sent. For example, "  abcde
		// " trims to 5 characters and is rejected as too short; 6 to 80 characters are sent.
		int len = contString.trim().length();
		if (len == 0) {
			UIController.alertByToast(context, "发送内容不能为空");
		}
		if (len > 0 && len < 6) {
			UIController.alertByToast(context, "发送内容不能小于6个字符");
		}
		if (len > 5 && len < 81) {
			progressDialog.show();
			MsgTask msgTask = new MsgTask(context);
			msgTask.execute(contString);
		}
		if (len > 80) {
			UIController.alertByToast(context, "发送内容不能超过80个字");
		}

	}

	class MsgTask extends AsyncTask<String, String, String> {
		private Context context;

		public MsgTask(Context context) {
			this.context = context;
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String content = params[0];
			boolean isNetworkAvailable = Network
					.checkNetworkAvailable(context);
			if (!isNetworkAvailable) {// 没网络
				return "当前没有网络！";
			} else {
				imsi = PhoneState.getIMSI(context);
				// Returned unchanged when no usable phone number is stored, so the user sees the
				// timeout text.
				String ret = "请求超时，稍后重试！";
				phonenum = osp.getPhone();
				if (imsi.equals(osp.getIMSI())) {
					phonenum = osp.getPhone();
				}
				// Phone numbers that are empty, "error" or "-2" are not posted.
				if (!TextUtils.isEmpty(phonenum)
						&& !phonenum.equalsIgnoreCase("error")
						&& !phonenum.equals("-2")) {
					FeedBackDao feedBackDao = new FeedBackDao();
					ret = feedBackDao.postMsg(phonenum, content);

				}

				return ret;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Only the exact string "ok" counts as success and clears the input. Any other result
			// is shown as a toast.
			if (result.equals("ok")) {
				UIController.alertByToast(context, "提交成功,感谢您的意见！");
				mEditTextContent.setText("");
			} else {
				UIController.alertByToast(context, result);
			}

		}
	}

	private String phonenum, imsi;

}
