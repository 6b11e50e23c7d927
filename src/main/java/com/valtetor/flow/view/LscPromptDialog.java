/*
 * Full-screen prompt dialog with a title, HTML content, and ok and cancel buttons, configured
 * through four constructors that set the title, content, cancel visibility and ok text. onCreate
 * applies these values, and both buttons share one handler, which by default just dismisses. A
 * package set through setFlowPkg before creation is attached to ok as its tag, so a replacement
 * handler can read it from the clicked view.
 */
package com.valtetor.flow.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valtetor.flow.R;
import com.valtetor.flow.pojo.FlowPkg;

public class LscPromptDialog extends Dialog {

	public Button ok, cancle;
	private TextView msg_title;
	private String title = "";
	private String content = "";
	private TextView msg_content;
	private String btntxt="确定";
	private boolean showCancel = true;
	FlowPkg flowPkg;

	public FlowPkg getFlowPkg() {
		return flowPkg;
	}

	public void setFlowPkg(FlowPkg flowPkg) {
		this.flowPkg = flowPkg;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public LscPromptDialog(Context context, int theme) {
		super(context, theme);
	}

	public LscPromptDialog(Context context, int theme, String title, String content) {
		super(context, theme);
		this.title = title;
		this.content = content;
	}

	public LscPromptDialog(Context context, int theme, String title, String content, boolean showCancel) {
		super(context, theme);
		this.title = title;
		this.content = content;
		this.showCancel = showCancel;
	}
	
	public LscPromptDialog(String btntxt, Context context, int theme, String title, String content, boolean showCancel) {
		super(context, theme);
		this.title = title;
		this.content = content;
		this.showCancel = showCancel;
		this.btntxt=btntxt;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_prompt);
		msg_title = (TextView) findViewById(R.id.msg_title);
		msg_content = (TextView) findViewById(R.id.msg_content);
		// Title and content are applied together only when both are non-empty; if either is
		// missing, both keep the layout's text.
		if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(title)) {
			msg_title.setText(title);
			msg_content.setText(Html.fromHtml(content));
		}
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(p);

		ok = (Button) findViewById(R.id.ok);
		ok.setText(btntxt);
		// This one exact content string overrides any custom ok text with 设置.
		if(content!=null&&"您尚未设置订购密码，立即去设置".equals(content)){
			ok.setText("设置");
		}
		// Read only here, so calling setFlowPkg after the dialog is created does not reach the
		// button.
		if(flowPkg!=null){
			ok.setTag(flowPkg);
		}
		cancle = (Button) findViewById(R.id.cancle);

		// showCancel defaults to true. Passing false hides cancel, leaving only ok.
		if (showCancel) {
			cancle.setVisibility(View.VISIBLE);
		} else {
			cancle.setVisibility(View.GONE);
		}

		ok.setOnClickListener(onClickListener);
		cancle.setOnClickListener(onClickListener);
	}

	/**
	 * Replaces the handler for both buttons, and takes effect only if called before onCreate.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
