/*
 * Full-screen dialog built from a fixed layout with one ok button, which by default just dismisses
 * it.
 */
package com.valtetor.flow.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valtetor.flow.R;

public class LscTwoCodeDialog extends Dialog{
	public Button ok;

	/**
	 * Default ok handler, which closes the dialog.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public LscTwoCodeDialog(Context context, int theme) {
		super(context, theme);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_twocode);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(p);
		ok = (Button) findViewById(R.id.ok);

		ok.setOnClickListener(onClickListener);
	}

	/**
	 * Has no effect once onCreate has run, since the button keeps the handler it was given there.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
