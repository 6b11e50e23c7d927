/*
 * The base screen for these activities. onCreate sets context and the shared preference store osp.
 * initView binds the top bar, so subclasses must call setContentView with a layout containing
 * top_title, refresh and top_back first. goGONE needs initView to have run. Subclasses call
 * super.onClick so the back icon finishes the screen.
 */
package com.valtetor.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetor.flow.spf.OwnSharePreference;

public class BasisActivity extends Activity implements View.OnClickListener {
	protected Context context;
	protected TextView top_title;
	protected ImageView refresh, top_back;
	protected OwnSharePreference osp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		osp = new OwnSharePreference(context);
	}

	protected void initView() {
		top_title = (TextView) findViewById(R.id.top_title); 
		refresh = (ImageView) findViewById(R.id.refresh);
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setOnClickListener(this);
		refresh.setOnClickListener(this);
	};

	protected void goGONE() {
		refresh.setVisibility(View.GONE);
		top_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		}
	}
}
