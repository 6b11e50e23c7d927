/*
 * A screen for claiming a special flow package. The jh button asks for confirmation only when a
 * phone number is stored. Confirming runs OrderFlowTask with activateId and an empty password
 * while a non-cancelable progress dialog shows. handler maps the task's result codes to dialogs.
 * On code 11 it asks for a six-digit order password and reruns the task with it. payPwdHandler
 * records whether a pay password is set and, on code 11, forwards to handler's password dialog.
 */
package com.valtetor.flow;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.task.OrderFlowTask;
import com.valtetor.flow.util.UIController;
import com.valtetor.flow.view.LscOrderDialog;
import com.valtetor.flow.view.LscPromptDialog;

/**
 *激活流量包
 */
public class ActivateActivity extends BasisActivity {
	private Button jh;
	private LscOrderDialog lscOrderDialog;
	private ProgressDialog progressDialog;
	private LscPromptDialog lscPromptDialog;
	private String phonenum = "";
	/**
	 * Passed as the first argument of every OrderFlowTask run from this screen.
	 */
	private String activateId = "23";
	/**
	 * The text shown in the password dialog. It is set to the forgot-password label by
	 * payPwdHandler or isPwd before the dialog is built.
	 */
	private String forgetxt = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		goGONE();
		jh = (Button) findViewById(R.id.jh);
		jh.setOnClickListener(this);
		top_title.setText("专属特权");
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.jh:
			phonenum = osp.getPhone();
			// A stored phone of 10 or more characters counts as logged in. A null or shorter value
			// only shows a toast.
			if (phonenum != null && phonenum.length()>=10) {
				lscPromptDialog = new LscPromptDialog(this, R.style.dialog,
						"提示", "您确定要领取0元(含4G省内流量)微流量专属流量包？");
				// The dialog's ok and cancle buttons are routed back to this onClick, to the
				// R.id.ok and R.id.cancle cases below.
				lscPromptDialog.setOnClickListener(this);
				lscPromptDialog.show();
			} else {
				UIController.alertByToast(context, "请先登录再订购");
			}
			break;
		case R.id.ok:
			lscPromptDialog.dismiss();
			// One progress dialog is created lazily and reused across both the confirm path and
			// the password path.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setMessage("激活业务受理大概需要5-20秒，请稍后......");
			// Not cancelable, so the user cannot close it while the task runs. Every result case
			// below dismisses it, except code 12.
			progressDialog.setCancelable(false);
			progressDialog.show();
			OrderFlowTask orderFlowTask = new OrderFlowTask(this, handler);
			// The second argument is the order password, empty here. The password dialog path
			// reruns with the entered code in that slot.
			orderFlowTask.execute(new String[] { activateId, "" });
			break;
		case R.id.cancle:
			lscPromptDialog.dismiss();
			break;
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerConstant.ORDER_FLOW_SUCCESS:// 激活成功
				progressDialog.dismiss();
				String resultText = (String) msg.obj;
				// Disabling and relabelling the button stops the package from being claimed twice
				// from the same screen.
				jh.setClickable(false);
				jh.setEnabled(false);
				jh.setText("已激活");
				jh.setBackgroundResource(R.drawable.dg_button_grey);
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
						"提示", resultText, false);
				// The activation broadcast is sent only after the user acknowledges the result,
				// and the activity finishes at the same time.
				lscPromptDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("com.valtetor.flow.jhsuccess");
						context.sendBroadcast(intent);
						lscPromptDialog.dismiss();
						ActivateActivity.this.finish();
					}
				});
				lscPromptDialog.show();
				break;
        //没登录提示
		case HandlerConstant.ORDER_FLOW_FAIL_NOTPHONE:
			progressDialog.dismiss();
			lscPromptDialog = new LscPromptDialog(context, R.style.dialog, "提示","对不起，您还没有登录，无法订购流量包！",false);
			lscPromptDialog.show();
			break;
		case HandlerConstant.ORDER_FLOW_FAIL_OTHER:
			progressDialog.dismiss();
			String resultText2 = (String) msg.obj;
			lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
					"提示", resultText2, false);
			lscPromptDialog.show();
			break;
        //支付密码输入界面
	    case 11:// 输入支付密码
			lscOrderDialog = new LscOrderDialog(context, R.style.dialog,forgetxt);
			lscOrderDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.ok:
						String code = lscOrderDialog.getEditStr();
						if (TextUtils.isEmpty(code)) {
							UIController.alertByToast(context, "请先输入订购密码");
						} else if (code.length()==6) {
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
					    	// The keyboard is hidden from the edit field's window before the
					    	// dialog is dismissed.
					    	imm.hideSoftInputFromWindow(lscOrderDialog.dialog_waring_edit.getWindowToken(), 0);
					    	
							lscOrderDialog.dismiss();
							if (progressDialog == null) {
								progressDialog = new ProgressDialog(context);
							}
							progressDialog.setMessage("激活业务受理大概需要5-20秒，请稍后......");
							progressDialog.setCancelable(false);
							progressDialog.show();
							OrderFlowTask orderFlowTask = new OrderFlowTask(context, handler);
							orderFlowTask.execute(new String[] { activateId, code });
						} else {
							UIController.alertByToast(context, "请输入6位数格式的验证码");
						}
						break;
					}
				}
			});
			lscOrderDialog.show();
			break;
		case 12:
			UIController.alertByToast(context, "请求失败，稍后重试");
			break;
			
		}
	}
	};
	
	/**
	 * Result codes: 11 stores the password as set and forwards 11 to handler, 12 prompts the user
	 * to set one via RegisterActivity, and 19 stores -1.
	 */
	private Handler payPwdHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    switch (msg.what) {
			case 11:
				osp.setIsSetPayPwd(1);
				forgetxt = "忘记密码";
				handler.sendEmptyMessage(11);
				break;
			case 12:
				//提示设置密码
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog,
						"提示", "您尚未设置订购密码，立即去设置");
				lscPromptDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ok:
							Intent intent = new Intent(context,RegisterActivity.class);
							intent.putExtra("txt", "设置订购密码");
							context.startActivity(intent);
							lscPromptDialog.dismiss();
							break;
						case R.id.cancle:
							lscPromptDialog.dismiss();
							break;
						}
					}
				});
				lscPromptDialog.show();
				break;
			case 19:
				osp.setIsSetPayPwd(-1);
				UIController.alertByToast(context, "网络加载失败");
				break;
			}
		// Runs after every code, so a showing progress dialog is always closed once a pay-password
		// result arrives.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		}
	}; 
	
	/**微流量设置业务密码  状态下为-1  0 未设置，1已设置
	 */
	private String isPwd(){
		// Returns the forgot-password label when the flag is 1. When the flag is 0, it returns the
		// set-password label only within 6000 seconds (100 minutes) of the stored time, and an
		// empty string otherwise. For example, a time set 30 minutes ago gives 1800 ≤ 6000, so it
		// returns the set-password label, while 2 hours gives 7200 and returns "".
		String tmp = "";
		if (osp.getIsSetPayPwd() == 1) {//是
			forgetxt = "忘记密码";
			return "忘记密码";
		} else if (osp.getIsSetPayPwd() == 0) {//未
			long setTime = osp.getIsSetPayPwdTime();
			long now = System.currentTimeMillis();
			if ((now -setTime)/1000 <=60*100) {// 设置时间小于100分
				forgetxt = "设置密码";
				return "设置密码";
			}
		}
		return tmp;
	}
	
}
