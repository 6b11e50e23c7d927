/*
 * Full-screen dialog for an order step with a title, HTML content, a text input, ok and cancel
 * buttons, and an underlined link that opens the registration screen. The constructor takes the
 * link text, while title, content and showCancel come from setters and are read only in onCreate,
 * so they must be set before the dialog is first shown. Ok runs the handler supplied through
 * setOnClickListener, and cancel always shows a toast and dismisses.
 */
package com.valtetor.flow.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtetor.flow.R;
import com.valtetor.flow.RegisterActivity;
import com.valtetor.flow.util.UIController;

public class LscOrderDialog extends Dialog {

	public Button ok , cancle;
	private TextView msg_title;
	private String title = "";
	private String content = "";
	private TextView msg_content;
	private boolean showCancel = true;
	/**
	 * Assigned only in onCreate, and stays null until the dialog has been created.
	 */
	public EditText dialog_waring_edit;
	private Context context;
	private String forgetxt = "";
	
	

	public String getForgetxt() {
		return forgetxt;
	}

	public void setForgetxt(String forgetxt) {
		this.forgetxt = forgetxt;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Throws if called before onCreate, because the input field is still null then.
	 */
	public String getEditStr(){
		return dialog_waring_edit.getText().toString();
	}
	
	public boolean isShowCancel() {
		return showCancel;
	}

	public void setShowCancel(boolean showCancel) {
		this.showCancel = showCancel;
	}

	/**
	 * The default ok handler does nothing, not even dismiss, so without a replacement set before
	 * onCreate the ok button has no effect.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	public LscOrderDialog(Context context, int theme, String forgetxt) {
		super(context, theme);
		this.context = context;
		this.forgetxt = forgetxt;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_order_flow);
		msg_title = (TextView) findViewById(R.id.msg_title);
		msg_content = (TextView) findViewById(R.id.dialog_waring_text);
		dialog_waring_edit=(EditText) findViewById(R.id.dialog_waring_edit);
		TextView forget = (TextView) findViewById(R.id.forget);
		if(!TextUtils.isEmpty(content)){
			msg_content.setText(Html.fromHtml(content));
		}
		
		if(!TextUtils.isEmpty(title)){
			msg_title.setText(title);
		}
		
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(p);
		
		ok = (Button) findViewById(R.id.ok);
		cancle = (Button) findViewById(R.id.cancle);
		
		// showCancel defaults to true. Setting it to false hides cancel, leaving ok as the only button.
		if(showCancel){
			cancle.setVisibility(View.VISIBLE);
		}else{
			cancle.setVisibility(View.GONE);
		}
		
		ok.setOnClickListener(onClickListener);
		 cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIController.alertByToast(context, "取消了的操作");
				dismiss();
			}
		});
		 // Wraps the text in u tags so Html.fromHtml renders it underlined; a null forgetxt would
		 // display as the text null.
		 forget.setText(Html.fromHtml("<u>"+forgetxt+"</u>"));
		 forget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RegisterActivity.class);
				// Picks the title passed to the registration screen: link text containing 设置 asks
				// to set the order password, and any other text asks to reset it.
				if(forgetxt.contains("设置")){
					intent.putExtra("txt", "设置订购密码");
				}else{
					intent.putExtra("txt", "重置订购密码");
				}
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Only affects ok, and only if called before onCreate attaches the handler.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
