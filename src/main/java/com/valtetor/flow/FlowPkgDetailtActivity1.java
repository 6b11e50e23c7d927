/*
 * Shows the terms of a data package passed in by intent and orders it after confirmation, by one
 * of two paths. In the SMS path, the pkgid is sent as an SMS to 10001 and an SmsObserver feeding
 * handler drives a confirm-with-Y step and then shows the reply; the 4GCL10 and 4GCL50 packages
 * take this path, as does any package when the activity was entered with id 2. Other packages go
 * through a payment-password check: isPwd uses the cached flag in osp, or QurPayTask queries it
 * into payPwdHandler, and both end in handler case 11, where a six-character code starts
 * OrderFlowTask. flowPkg, id, obs, progressDialog and forgetxt are shared across these steps.
 */
package com.valtetor.flow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.observer.SmsObserver;
import com.valtetor.flow.pojo.FlowPkg;
import com.valtetor.flow.task.OrderFlowTask;
import com.valtetor.flow.task.QurPayTask;
import com.valtetor.flow.util.UIController;
import com.valtetor.flow.view.LscOrderDialog;
import com.valtetor.flow.view.LscPromptDialog;

/**
 * 订购详情页
 */
public class FlowPkgDetailtActivity1 extends BasisActivity {

	private FlowPkg flowPkg;
	private TextView content,title,top_ts;
	private Button ok;
	private ProgressDialog progressDialog;
	private SmsObserver obs;//监听短信
	private String phonenum = "";
	private String forgetxt="";
	private LscPromptDialog lscPromptDialog;
	private LscOrderDialog lscOrderDialog;
	/**
	 * Extra terms appended after the HTML text, picked by dgid minus one: indices 0 to 5 are
	 * general packages, 6 and 7 night packages, 8 is empty, and 9 and 10 are fuel packages. For
	 * example, dgid 10 gives index 9, the 10-point fuel line.
	 */
	private String[] contents=new String[]{"\n6、成功订购1个通用包，获得5微分，微分次月到账。",
			"\n6、成功订购1个通用包，获得10微分，微分次月到账。",
			"\n6、成功订购1个通用包，获得20微分，微分次月到账。",
			"\n6、成功订购1个通用包，获得30微分，微分次月到账。",
			"\n6、成功订购1个通用包，获得50微分，微分次月到账。",
			"\n6、成功订购1个通用包，获得100微分，微分次月到账。",
			"\n5、成功订购1个夜游包，获得5微分，微分即时到账。 \n\n**重要提示**\n为避免无法正常使用夜游包的流量而产生高额话费，请已订购夜游包的用户于每天23：00先关闭手机移动网络（蜂窝移动网络）后再次打开移动网络或重启手机。",
			"\n5、成功订购1个夜游包，获得10微分，微分即时到账。 \n\n**重要提示**\n为避免无法正常使用夜游包的流量而产生高额话费，请已订购夜游包的用户于每天23：00先关闭手机移动网络（蜂窝移动网络）后再次打开移动网络或重启手机。","",
			"\n5、成功订购1个加油包，获得10微分，微分即时到账。",
			"\n5、成功订购1个加油包，获得30微分，微分即时到账。"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_order_detail);
		initView();
		// id selects which terms text is shown below and, when it is 2, routes non-4GCL orders to
		// the SMS path; it defaults to 1 when the extra is absent.
		id=getIntent().getIntExtra("id", 1);
		flowPkg = (FlowPkg) getIntent().getSerializableExtra("flowpkg");
		if(flowPkg.pkgid.equals("4GCL10")){
			title.setText("您确定要订购10元（含100M省内流量和100分钟国内语音）畅聊流量包？");
		}else if(flowPkg.pkgid.equals("4GCL50")){
			title.setText("您确定要订购50元（含1000M省内流量和1000分钟国内语音）畅聊流量包？");
		}else{
			title.setText("您确定要订购"+flowPkg.package_content+"流量包？");
		}
		// Starts at -1, so the range checks below skip the append if it is never set.
		int contentIndex = -1;
		try{
			contentIndex = flowPkg.dgid - 1;
		}catch(Exception e){
			
		}
		
		switch (id) {
		case 1:
			content.setText(Html.fromHtml("1、当月订购次月1日生效，每个用户一个月内只可订购一个档次。用户若不退订，次月将自动续订。<br>2、资费标准：5元/月（含30M全国流量）、10元/月（含60M全国流量）、20元/月（含150M全国流量）、30元/月（含300M全国流量）、50元/月（含800M全国流量）、100元/月（含2G全国流量）<br>3、若要更换套餐档次，先退订原档次套餐再订购新档次。<br><font color='#FF0000'>4、包内流量不能抵扣已用超流量。</font><br>5、套餐内包含的流量可全国使用(不含港、澳、台等地区）。"));	
			// Entry 1 accepts indices 0 to 9, so dgid 1 to 10; dgid 11 (index 10) gets no extra
			// line here.
			if(contentIndex>=0&contentIndex<10){
				content.append(contents[contentIndex]);
			}
			break;
		case 2:
			content.setText(Html.fromHtml("1.订购即时生效，每个用户一个月内最多只可订购一个档次，不可叠加订购。用户若不退订，次月将自动续订。<br>2.资费标准：10元/月（含100M省内流量和100分钟国内语音）、50元/月（含1000M省内流量和1000分钟国内语音）。<br>3.包内所含流量及语音时长均不能抵扣原套餐已用超的流量及语音时长。<br>4.该套餐仅限云南电信4G用户订购。<br>5.畅聊流量包内流量为省内流量，可用于4G、3G、2G上网方式。<br>"));			
			break;
		case 3:
			content.setText(Html.fromHtml("1、订购即时生效，并可多次订购，当月有效，次月1日00：00自动失效。<br>2、资费标准：10元（含100M全国流量）、30元（含500M全国流量）。<br><font color='#FF0000'>3、包内流量不能抵扣已用超流量。</font><br>4、套餐内包含的流量可全国使用(不含港、澳、台等地区）。"));
			// Entry 3 also accepts index 10, so dgid 11 adds the last fuel line; an out-of-range
			// dgid adds nothing.
			if (contentIndex < 11&contentIndex>=0) {
				content.append(contents[contentIndex]);
			}
			// A jcb_num above zero means fuel packages are already held, so the banner shows the
			// count and the button becomes a repeat order.
			if(flowPkg.jcb_num>0){
				top_ts.setVisibility(View.VISIBLE);
				ok.setText("再次订购");
				top_ts.setText("您当前已经订购"+flowPkg.jcb_num+"个加油包。");
			}
			break;
		case 4:
			content.setText(Html.fromHtml("1、当月订购立即生效，每个用户一个月只可订购一次。用户若不退订，次月自动续订。<br>2、资费标准：10元/月（包含省内手机上网优酷定向流量1GB）。<br><font color='#FF0000'>3、套餐内流量不能抵扣已用超流量。</font><br>4、套餐内包含的流量仅可在云南省范围内使用。"));
			break;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		content=(TextView)findViewById(R.id.content);
		title=(TextView)findViewById(R.id.title);
		top_ts=(TextView)findViewById(R.id.top_ts);
		top_title.setText("订购详情");
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(this);
		goGONE();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ok:
			// A null stored phone, or one shorter than 10 characters, counts as not logged in and
			// stops the order with a toast.
			phonenum=osp.getPhone();
			if(phonenum!=null&&phonenum.length()>=10){
				// The two 4GCL packages skip the confirm prompt and go straight to the SMS order.
				if(flowPkg.pkgid.equals("4GCL10")||flowPkg.pkgid.equals("4GCL50")){
					// Any earlier observer is dropped first, so two observers never report into
					// handler at once.
					if(obs!=null)
						context.getContentResolver().unregisterContentObserver(obs);
					obs = new SmsObserver(handler,context);
					// The observer is registered before the SMS is sent so the reply from 10001 is
					// caught. It reports back through handler with 101 or 102, and stays
					// registered until 102, cancel, the next order, or onDestroy.
					context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, obs);
					SmsManager smsManager = SmsManager.getDefault();  
			        smsManager.sendTextMessage("10001", null, flowPkg.pkgid, null, null);
			        // A new cancelable dialog replaces the field; case 101 or 102 dismisses it
			        // when the reply arrives.
			        progressDialog=new ProgressDialog(context);
			        progressDialog.setMessage("正在受理业务，请稍后...");
					progressDialog.setCancelable(true);
					progressDialog.show();	
				}else{
					// Other packages ask for confirmation first, and the answer goes to
					// onClickListener.
					lscPromptDialog=new LscPromptDialog(context,R.style.dialog,"提示","您确定要订购"+flowPkg.package_content+"流量包？");
					lscPromptDialog.setOnClickListener(onClickListener);
					lscPromptDialog.show();
				}
			}else{
				UIController.alertByToast(context, "请先登录再订购");
			}
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any observer still waiting for an SMS reply, so nothing is delivered to handler
		// after the activity is gone.
		if(obs!=null)
			context.getContentResolver().unregisterContentObserver(obs);
	}
	private int id=1;//由不同的入口进入此界面，显示不同布局

	//根据支付密码的设置而显示对话框上的内容
	private String isPwd() {
		// Returns the label for the password dialog and also stores it in forgetxt; an empty
		// result tells the caller to query the server. Flag 1 gives the forget-password label.
		// Flag 0 gives the set-password label only within 6000 seconds of the stored time: if it
		// was set 7000000 ms ago, 7000 > 6000, so the result is empty. Flag -1, stored after a
		// failed query, also gives an empty result.
		if(osp.getIsSetPayPwd()==1){
			forgetxt = "忘记密码";
			return "忘记密码";
		}else if(osp.getIsSetPayPwd()==0){
			long pcisSetPayPwdTime=osp.getIsSetPayPwdTime();
			long cisSetPayPwdTime=System.currentTimeMillis();
			long spilttime = (cisSetPayPwdTime-pcisSetPayPwdTime)/1000;
			if(spilttime>6000){//超过6000秒则需要重新查询
				return "";
			}else{
				forgetxt = "设置密码";
				return "设置密码";
			}
		}
		return "";
	}
	
	//获取是否设置支付密码
	private Handler payPwdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Receives QurPayTask results. Both 11 and 12 forward an empty message 11 to handler
			// to open the password dialog, but only 11 caches flag 1, so a 12 result is looked up
			// again on the next order. 19 stores -1, which makes isPwd return empty next time.
			switch (msg.what) {
			case 11://判断支付密码                    
				osp.setIsSetPayPwd(1);
				forgetxt = "忘记密码";//设置对话框上的文字
				handler.sendEmptyMessage(11);
				break;
			case 12://判断支付密码                        
				forgetxt="设置密码";
				handler.sendEmptyMessage(11);
				break;
			case 19://网络加载失败  
				osp.setIsSetPayPwd(-1);
				UIController.alertByToast(context, "网络加载失败");
				break;
			}
			// Runs for every message and closes the dialog opened before QurPayTask started.
			progressDialog.dismiss();
		};
	};
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Each ORDER_FLOW_* case closes the order's progress dialog before showing its result
			// text.
			case HandlerConstant.ORDER_FLOW_SUCCESS:
				progressDialog.dismiss();
				String message=(String) msg.obj;
				lscPromptDialog=new LscPromptDialog(context,R.style.dialog,"提示",message,false);
				lscPromptDialog.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						lscPromptDialog.dismiss();
						finish();
						// On success the activity finishes, and unless lb is 3 a broadcast with
						// this action is sent.
						if(flowPkg.lb!=3){
							Intent intent = new Intent();
							intent.setAction("com.valtetor.flow.newfloworderactivity");
							context.sendBroadcast(intent);
						}
					}
				});
				lscPromptDialog.show();
				break;
			case HandlerConstant.ORDER_FLOW_FAIL_NOTPHONE:
				progressDialog.dismiss();
				lscPromptDialog = new LscPromptDialog(context, R.style.dialog, "提示","对不起，您还没有登录，无法订购流量包！",false);
				lscPromptDialog.show();
				break;
			case HandlerConstant.ORDER_FLOW_FAIL_OTHER:
				progressDialog.dismiss();
				lscPromptDialog = new LscPromptDialog(context,R.style.dialog,"提示",(String) msg.obj,false);
				lscPromptDialog.show();
				break;
			
			case 11://显示对话框
				// Builds the password dialog with the forgetxt label set by isPwd or
				// payPwdHandler.
				lscOrderDialog = new LscOrderDialog(context, R.style.dialog,forgetxt);
				lscOrderDialog.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.ok://点击确定
							String code = lscOrderDialog.getEditStr();//获取订购密码
							if (TextUtils.isEmpty(code)) {
								UIController.alertByToast(context, "请先输入订购密码");
								break;
							} 
							// Only the length is checked, so any six characters pass.
							if (code.length() == 6) {//判断订购密码的格式
								lscOrderDialog.dismiss();
								// Reuses the existing dialog if there is one; setMessage and
								// setCancelable(false) reconfigure it.
								if (progressDialog == null) {
									progressDialog = new ProgressDialog(context);
								}
								progressDialog.setMessage("订购业务受理大概需要5-20秒，请稍后......");
								progressDialog.setCancelable(false);
								progressDialog.show();
								
								// The task receives dgid as a string, the code, and this same
								// handler.
								OrderFlowTask orderFlowTask = new OrderFlowTask(context, handler);
								orderFlowTask.execute(flowPkg.dgid+"",code);
							} else {
								UIController.alertByToast(context, "请输入6位数格式的验证码");
							}
							break;
						}
					}
				});
				lscOrderDialog.show();
				break;
			case 12://请求失败
				UIController.alertByToast(context, "请求失败，稍后重试");
				break;
				
			// Closes the waiting dialog and asks for confirmation; OK replies Y to 10001 and shows
			// a new waiting dialog.
			case 101:
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					final LscPromptDialog confirmDialog=new LscPromptDialog(context, R.style.dialog,"提示", "是否确认订购?");
					confirmDialog.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
							switch (v.getId()) {
							case R.id.ok:
								SmsManager smsManager = SmsManager.getDefault();  
						        smsManager.sendTextMessage("10001", null, "Y", null, null);
						        progressDialog=new ProgressDialog(context);
						        progressDialog.setMessage("正在受理业务，请稍后...");
								progressDialog.setCancelable(true);
								progressDialog.show();
								break;
							case R.id.cancle:
								if(obs!=null)
									context.getContentResolver().unregisterContentObserver(obs);
								break;
							}
						}
					});
					confirmDialog.show();
				break;
			// Ends the SMS flow: msg.obj is shown as the reply text.
			case 102:
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if(obs!=null)
					context.getContentResolver().unregisterContentObserver(obs);
				String reply=(String) msg.obj;
				LscPromptDialog promptDialog=new LscPromptDialog(context, R.style.dialog,"提示", reply);
				promptDialog.show();
				break;
			}
		}
	};
	
	private OnClickListener onClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok:
				lscPromptDialog.dismiss();
				// With id 2, any package uses the same SMS order path as the 4GCL packages in
				// onClick.
				if(id==2){
					if(obs!=null)
						context.getContentResolver().unregisterContentObserver(obs);
					obs = new SmsObserver(handler,context);
					context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, obs);
					SmsManager smsManager = SmsManager.getDefault();  
			        smsManager.sendTextMessage("10001", null, flowPkg.pkgid, null, null);
			        progressDialog=new ProgressDialog(context);
			        progressDialog.setMessage("正在受理业务，请稍后...");
					progressDialog.setCancelable(true);
					progressDialog.show();	 
				}else{
					// An empty label means the cached password state is unknown or stale, so
					// QurPayTask asks the server and payPwdHandler continues from there; otherwise
					// message 11 opens the password dialog at once.
					String pwdLabel=isPwd();//判断密码对话框显示的文字
					if(pwdLabel==null||pwdLabel.length()<=0){
						progressDialog = new ProgressDialog(context);
						progressDialog.setMessage("正在请求中...");
						progressDialog.setCancelable(false);
						progressDialog.show();
						
						QurPayTask qurPayTask=new QurPayTask(context, payPwdHandler);
						qurPayTask.execute(osp.getPhone());
					}else{
						handler.sendEmptyMessage(11);
					}
				}
				break;
			case R.id.cancle:
				lscPromptDialog.dismiss();
				break;
			}
		}
	};
	

}
