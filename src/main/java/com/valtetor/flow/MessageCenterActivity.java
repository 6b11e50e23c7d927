/*
 * Shows the message center screen: sets its layout, then runs the BasisActivity view setup, calls
 * goGONE and sets the shared header title to 消息中心.
 */
package com.valtetor.flow;

import android.os.Bundle;
import android.view.View;

public class MessageCenterActivity extends BasisActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		goGONE();
		top_title.setText("消息中心");
	}

	@Override
	public void onClick(View v) {
		// Click handling is left entirely to BasisActivity.
		super.onClick(v);
	}

}
