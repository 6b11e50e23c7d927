/*
 * Full-screen dialog with a title, HTML content, a prefilled text input, and ok and cancel
 * buttons. The title, content, initial input text and cancel visibility come from setters and are
 * read in onCreate, so they must be set before the dialog is first shown. Both buttons share one
 * handler that dismisses by default, and getEditStr returns what the user typed.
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
import android.widget.EditText;
import android.widget.TextView;

import com.valtetor.flow.R;

public class LscWaringDialog extends Dialog {

	public Button ok, cancle;
	private TextView msg_title;
	private String title = "";
	private String content = "";
	private TextView msg_content;
	/**
	 * Initial input text only; getEditStr reads the live field, not this value.
	 */
	private String editStr = "";
	private boolean showCancel = true;
	private EditText dialog_waring_edit;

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
	 * Throws if called before onCreate, because the input field is assigned there.
	 */
	public String getEditStr(){
		return dialog_waring_edit.getText().toString();
	}
	
	public void setEditStr(String editStr) {
		this.editStr = editStr;
	}
	
	public boolean isShowCancel() {
		return showCancel;
	}

	public void setShowCancel(boolean showCancel) {
		this.showCancel = showCancel;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public LscWaringDialog(Context context, int theme) {
		super(context, theme);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_set_waring);
		msg_title = (TextView) findViewById(R.id.msg_title);
		msg_content = (TextView) findViewById(R.id.dialog_waring_text);
		dialog_waring_edit=(EditText) findViewById(R.id.dialog_waring_edit);
		// Places the cursor after the prefilled text, for example at position 3 when editStr is
		// 100; a null editStr would throw here.
		dialog_waring_edit.setText(editStr);
		dialog_waring_edit.setSelection(editStr.length());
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
		cancle.setOnClickListener(onClickListener);
	}

	/**
	 * Replaces the handler for both buttons, and only calls made before onCreate reach them.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
