/*
 * Bridges JavaScript in a web page to native screens: each @JavascriptInterface method opens
 * another activity, shows a prompt, or, in lq60, starts an OrderFlowTask whose outcome comes back
 * as a Message to the private handler. Work that touches dialogs is posted with runOnUiThread
 * because bridge methods are not called on the UI thread. lq60 must run before the handler gets a
 * result, since the handler dismisses the progressDialog that lq60 creates.
 */
package com.valtetor.flow.js;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.valtetor.flow.IntegralRegActivity;
import com.valtetor.flow.NewFlowOrderActivity;
import com.valtetor.flow.R;
import com.valtetor.flow.ShakeActivity;
import com.valtetor.flow.TabeFlowActivity;
import com.valtetor.flow.TabeOrderFlow2Activity;
import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.constants.ReciverConstant;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.task.OrderFlowTask;
import com.valtetor.flow.util.UIController;
import com.valtetor.flow.view.LscPromptDialog;

/**
 * JS方法调用的类ContactPlugin
 */
public class ContactPlugin {
	/**
	 * Used as the Context for every intent, dialog and task here; the navigation methods also
	 * finish it.
	 */
	private Activity activity;
	public ContactPlugin(Activity activity) {
		this.activity=activity;
	}
	
	private ProgressDialog progressDialog;
	/**
	 * Passed unchanged as the first argument to OrderFlowTask in lq60; the second argument is an
	 * empty string.
	 */
	private String activateId="21";
	
	@JavascriptInterface
    public void dg(int type) {
		// The integer from JavaScript is forwarded as the "type" extra for NewFlowOrderActivity to
		// read.
		Intent intent=new Intent(activity,NewFlowOrderActivity.class);
		intent.putExtra("type", type);
		activity.startActivity(intent);
    }
	@JavascriptInterface
    public void lq601() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LscPromptDialog dialog=new LscPromptDialog(activity, R.style.dialog, "提示", "已领取，请进入流量银行查询！", false);
				dialog.show();
			}
		});
    }
	@JavascriptInterface
    public void lq60(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OwnSharePreference osp=new OwnSharePreference(activity);
				String phonenum=osp.getPhone();
				
				// A stored phone of at least ten characters counts as logged in; null or a shorter
				// value, such as nine digits, only shows the login toast and starts no task.
				if (phonenum != null && phonenum.length()>=10) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage("激活业务受理大概需要5-20秒，请稍后......");
					// Not cancelable, so the dialog stays up until the handler dismisses it on one
					// of the three result codes.
					progressDialog.setCancelable(false);
					progressDialog.show();
					
					// The task is given handler so that its result message is processed below.
					OrderFlowTask orderFlowTask=new OrderFlowTask(activity, handler);
					orderFlowTask.execute(activateId,"");
				}else {
					UIController.alertByToast(activity, "请先登录再订购");
				}
			}
		});
	}
	
	@JavascriptInterface
	public void goShake(){
		UIController.startActivity(activity, ShakeActivity.class); 
	}
	
	@JavascriptInterface
	public void goWeb(String url){
		UIController.showWebPageInCustomer(activity, url, "微流量");
	}
	@JavascriptInterface
	public void receive(){
		// finish() is requested first while the same activity still serves as the Context for
		// starting the next screen; receive and gotoSubscribe do exactly the same thing.
		activity.finish();
		UIController.startActivity(activity, TabeOrderFlow2Activity.class); 
	}
	
	@JavascriptInterface
	public void gotoSubscribe(){
		activity.finish();
		UIController.startActivity(activity, TabeOrderFlow2Activity.class); 
	}
	
	@JavascriptInterface
	public void gotoIntegralReg(){
		activity.finish();
		UIController.startActivity(activity, IntegralRegActivity.class); 
	}
	
	@JavascriptInterface
	public void gotoTabeFlow(){
		activity.finish();
		UIController.startActivity(activity, TabeFlowActivity.class); 
	}
	
	
	private LscPromptDialog lscPromptDialog;
	/**
	 * 结果处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerConstant.ORDER_FLOW_SUCCESS:
				progressDialog.dismiss();
				lscPromptDialog = new LscPromptDialog(activity,
						R.style.dialog, "提示", "领取成功!", false);
				// Only the success prompt sends the JH_SUCCESS_ORDER broadcast when tapped, so
				// registered receivers learn the order completed before the prompt closes.
				lscPromptDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent();
						intent.setAction(ReciverConstant.JH_SUCCESS_ORDER);
						activity.sendBroadcast(intent);
						lscPromptDialog.dismiss();
					}
				});
				lscPromptDialog.show();
				break;
			case HandlerConstant.ORDER_FLOW_FAIL_NOTPHONE:
				progressDialog.dismiss();
				lscPromptDialog = new LscPromptDialog(activity,
						R.style.dialog, "提示", "对不起，您还没有登录，无法订购流量包！", false);
				lscPromptDialog.show();
				break;
			case HandlerConstant.ORDER_FLOW_FAIL_OTHER:
				progressDialog.dismiss();
				// For this code the task supplies the message text as a String in msg.obj, which
				// is logged and shown to the user as is.
				String result = (String) msg.obj;
				Log.i("RESULT---------------",result);
				lscPromptDialog = new LscPromptDialog(activity,
						R.style.dialog, "提示", result, false);
				lscPromptDialog.show();
				break;
			default:
				break;
			}
		}
	};
}
