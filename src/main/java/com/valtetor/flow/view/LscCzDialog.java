/*
 * Full-screen dialog that shows HTML-rendered content with ok and cancel buttons and a checkbox
 * bound to a reminder preference. The constructor stores the content and context and creates the
 * preference wrapper, and onCreate inflates the layout and wires the listeners. Ok dismisses the
 * dialog and opens the package detail screen with a fixed package, cancel only dismisses, and
 * toggling the checkbox writes the reminder flag.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valtetor.flow.FlowPkgDetailtActivity;
import com.valtetor.flow.R;
import com.valtetor.flow.pojo.FlowPkg;
import com.valtetor.flow.spf.Remind3gSharePreference;
import com.valtetor.flow.util.UIController;

public class LscCzDialog extends Dialog implements  CompoundButton.OnCheckedChangeListener{
	
	public Button ok , cancle;
	private String content = "";
	private TextView msg_content;
	private Remind3gSharePreference rsf;
	private CheckBox is_prop;
	private Context context;
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok:
				dismiss();
				// Builds a fixed package record and passes it to the detail screen as the extra
				// flowpkg, together with an id extra of 3.
				FlowPkg flowPkg=new FlowPkg();
				flowPkg.lb=3;
				flowPkg.dgid=9;
				flowPkg.pkgid="1636545";
				flowPkg.isOrder=-1;
				flowPkg.package_content="10元/个/月(含60M流量)";
				Intent intent = new Intent(context, FlowPkgDetailtActivity.class);
				intent.putExtra("flowpkg",flowPkg);
				intent.putExtra("id", 3);
				context.startActivity(intent);
				break;
			case R.id.cancle:
				dismiss();
			default:
				break;
			}
		}
	};

	public LscCzDialog(Context context, int theme,String content) {
		super(context, theme);
		this.content = content;
		this.context = context;
		rsf = new Remind3gSharePreference(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_cz);

		is_prop = (CheckBox) findViewById(R.id.is_prop);
		msg_content = (TextView) findViewById(R.id.msg_content);
		// Empty or null content leaves the layout's own text in place.
		if (!TextUtils.isEmpty(content)) {
			msg_content.setText(Html.fromHtml(content));
		}
		// Stretches the window to fill the screen in both directions.
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(p);
		ok = (Button) findViewById(R.id.ok);
		cancle = (Button) findViewById(R.id.cancle);
		is_prop.setOnCheckedChangeListener(this);
		
		ok.setOnClickListener(onClickListener);
		cancle.setOnClickListener(onClickListener);
	}

	/**
	 * Replaces the default handler for both buttons, but onCreate attaches whatever is set at that
	 * moment, so calls made after the dialog is first shown do not change the buttons.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the box turns the reminder off, unchecking turns it on again; the toast
		// appears only on check.
		rsf.setClickTimeRemind(!isChecked);
        if(isChecked){
        	 UIController.alertByToast(context, "取消提示");
        }
	}

}
