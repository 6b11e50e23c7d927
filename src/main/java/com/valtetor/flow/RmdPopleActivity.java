/*
 * Lets the user recommend another phone number and lists the numbers already recommended. send
 * runs one RmdDao call on a new thread and posts the reply string to the handler under the same
 * code: 1 for a recommendation, 2 for the record query. The record list is loaded in onCreate and
 * loaded again after any recommendation reply containing 成功, which also clears the input field.
 */
package com.valtetor.flow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtetor.flow.net.RmdDao;
import com.valtetor.flow.util.LscStrUtil;
import com.valtetor.flow.util.UIController;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐好友，并列出已推荐的号码
 */
public class RmdPopleActivity extends BasisActivity {
	private EditText rmd_phone;
	private Button btn_rmd;
	private TextView rmd_list;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			switch (msg.what) {
			case 1:// 推荐结果
				if (result == null) {
					UIController.alertByToast(context, "请求超时,稍后重试");
				} else {
					UIController.alertByToast(context, result);
					if (result.contains("成功")) {
						rmd_phone.setText("");
						query();
					}
				}
				break;
			case 2:// 推荐记录
				try {
					// Record replies are parsed as a JSON array of objects with rmdphone and time.
					// A null or malformed reply throws and shows 加载失败, and an empty array shows
					// 暂无推荐记录. Example: [{"rmdphone":"a","time":"t"}] becomes the single line "a
					// t".
					JSONArray array = new JSONArray(result);
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						sb.append(obj.optString("rmdphone")).append("    ")
								.append(obj.optString("time")).append("\n");
					}
					rmd_list.setText(array.length() == 0 ? "暂无推荐记录" : sb.toString());
				} catch (Exception e) {
					rmd_list.setText("加载失败");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rmd_pople);
		initView();
		query();
	}

	@Override
	protected void initView() {
		super.initView();
		goGONE();
		top_title.setText("推荐好友");
		rmd_phone = (EditText) findViewById(R.id.rmd_phone);
		btn_rmd = (Button) findViewById(R.id.btn_rmd);
		rmd_list = (TextView) findViewById(R.id.rmd_list);
		btn_rmd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_rmd:
			// The input is trimmed before the empty check and isPhone, so a value of spaces only
			// counts as empty.
			String rmdphone = rmd_phone.getText().toString().trim();
			if (TextUtils.isEmpty(rmdphone)) {
				UIController.alertByToast(context, "手机号不能为空！");
			} else if (!new LscStrUtil().isPhone(rmdphone)) {
				UIController.alertByToast(context, "请输入正确的电信号码！");
			} else {
				send(1, rmdphone);
			}
			break;
		}
	}

	private void query() {
		send(2, null);
	}

	/**
	 * 1 推荐 rmdphone，2 查询推荐记录；结果以同一代码交给 handler
	 */
	private void send(final int what, final String rmdphone) {
		// The user's own phone is read on the UI thread before the worker starts; recommend
		// receives an empty string as its third argument.
		final String userphone = osp.getPhone();
		new Thread(new Runnable() {
			@Override
			public void run() {
				RmdDao rmdDao = new RmdDao();
				String result = what == 1 ? rmdDao.recommend(userphone, rmdphone, "") : rmdDao.queryRecommends(userphone);
				handler.sendMessage(handler.obtainMessage(what, result));
			}
		}).start();
	}
}
