/*
 * Confirmation screen for ordering one PkgItem, received as the "flowpkg" serializable extra. It
 * shows a confirm question and an HTML explanation, and orders by sending the item's SMS code as a
 * text message to 10001. initView runs before the extra is read because the text views are filled
 * right after. Packages whose name contains "加" are sent at once with a notice dialog; all others
 * wait for the ok button of a LscPromptDialog.
 */
package com.valtetor.flow;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtetor.flow.pojo.flpkg.PkgItem;
import com.valtetor.flow.util.UIController;
import com.valtetor.flow.view.LscPromptDialog;

public class FlowPkgDetailt2Activity extends BasisActivity {

	private TextView content;
	private TextView title;
	private Button ok;
	private PkgItem flowPkg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_order_detail);
		
		initView();
		
		// The extra is dereferenced on the next line without a null check, so the launching intent
		// must carry it.
		flowPkg = (PkgItem) getIntent().getSerializableExtra("flowpkg");
		
		// Two SMS codes get fixed titles; any other code shows the item's own confirm text.
		if(flowPkg.getSmscode().equals("4GCL10")){
			title.setText("您确定要订购10元（含100M省内流量和100分钟国内语音）畅聊流量包？");
		}else if(flowPkg.getSmscode().equals("4GCL50")){
			title.setText("您确定要订购50元（含1000M省内流量和1000分钟国内语音）畅聊流量包？");
		}else{
			title.setText(flowPkg.getPkgconfirm());
		}
		// Html.fromHtml renders markup such as <br> in the explanation as formatted text.
		content.setText(Html.fromHtml(flowPkg.getPkgexplain()));
	}
	
	@Override
	protected void initView() {
		// top_title and goGONE used below are inherited from BasisActivity, so the base setup runs
		// first.
		super.initView();
		
		content = (TextView) findViewById(R.id.content);
		title = (TextView) findViewById(R.id.title);
		
		top_title.setText("订购详情");
		
		ok = (Button)findViewById(R.id.ok);
		ok.setOnClickListener(this);
		
		goGONE();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.ok:
			String contents = "确定立即生效，是否确定订购？";
			// Names containing "加" skip the confirmation step: the SMS is sent immediately and the
			// dialog tells the user to reply Y to the message from 10001.
			if(flowPkg!= null && flowPkg.getPkgname().contains("加")){
				contents = "收到10001下发的订购确定短信，请回复Y即可订购";
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage("10001", null, flowPkg.getSmscode(), null, null);
				
				LscPromptDialog promptDialog = new LscPromptDialog(context, R.style.dialog, "提示", contents);
				promptDialog.show();
			}else{
				final LscPromptDialog promptDialog = new LscPromptDialog(context, R.style.dialog, "提示", contents);
				promptDialog.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The listener serves both dialog buttons; after either toast the dialog
						// is dismissed.
						switch(v.getId()){
						case R.id.ok:
							SmsManager smsManager = SmsManager.getDefault();
							smsManager.sendTextMessage("10001", null, flowPkg.getSmscode(), null, null);
							
							UIController.alertByToast(context, "已经订购，稍后有短信提示！");
							break;
						case R.id.cancle:
							UIController.alertByToast(context, "您取消了订购。");
							break;
						}
						
						promptDialog.dismiss();
					}
				});
				promptDialog.show();
			}
			break;
		}
	}
}
