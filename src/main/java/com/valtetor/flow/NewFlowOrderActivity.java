/*
 * Shows flow packages. getpkg loads them through AccountDao on a worker thread, keeps the flows of
 * the first Flowtype and posts message 10031. The handler then adds one card per Flow, each with a
 * list of its items. Back key and back button both finish the screen, opening NewHomeActivity
 * first when ActivityManager.has() is false.
 */
package com.valtetor.flow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetor.flow.adapter.NewFlowPkg3Adapter;
import com.valtetor.flow.net.AccountDao;
import com.valtetor.flow.pojo.flpkg.Flow;
import com.valtetor.flow.pojo.flpkg.Flowtype;
import com.valtetor.flow.util.ActivityManager;
import com.valtetor.flow.util.UIController;

import java.util.List;

public class NewFlowOrderActivity extends Activity implements View.OnClickListener {
	private Context context;
	private LinearLayout ll;
	/**
	 * Written by the worker thread in getpkg and read in handler after message 10031.
	 */
	List<Flowtype> flowtypes;
	private List<Flow> flows;
	private ProgressDialog progressDialog;
	private int type = 0;
	protected TextView top_title;
	protected ImageView refresh;
	protected ImageView top_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new2_flow_order);
		context = this;
		top_title = (TextView) findViewById(R.id.top_title);
		refresh = (ImageView) findViewById(R.id.refresh);
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		refresh.setVisibility(View.GONE);
		top_back.setVisibility(View.VISIBLE);
		top_title.setText("流量订购");

		
		
		ll = (LinearLayout) findViewById(R.id.ll);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在请求...");
		// The package type comes from the intent extra "type", defaulting to 0, and is passed to
		// AccountDao.getpkg.
		type = getIntent().getIntExtra("type", 0);
		getpkg();

	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10031:

				// Cards are drawn only when exactly one Flowtype came back. A null or empty
				// result, or more than one, gives a failure toast and no cards.
				if (flowtypes == null || flowtypes.size() != 1) {
					UIController.alertByToast(context, "网络加载失败");
					break;
				}
				for (final Flow flow : flows) {
					View view = getLayoutInflater().inflate(
							R.layout.pkg_item, null);
					TextView title = (TextView) view.findViewById(R.id.title);
					TextView content = (TextView) view
							.findViewById(R.id.content);
					ListView lv_xs = (ListView) view.findViewById(R.id.lv_xs);

					title.setText(flow.getTitle());
					content.setText(flow.getDetail());
					// Each card's ListView gets its own adapter over that Flow's items.
					NewFlowPkg3Adapter adapter = new NewFlowPkg3Adapter(
							context, flow.getItems());
					lv_xs.setAdapter(adapter);
					ll.addView(view);
				}
				break;

			}
			// The dialog is dismissed after any message, including the failure case.
			if (progressDialog != null & progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};

	private void getpkg() {
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				AccountDao accountDao = new AccountDao();
				flowtypes = accountDao.getpkg(context, type);
				if (flowtypes != null && !flowtypes.isEmpty()) {
					flows = flowtypes.get(0).getFlows();
				}
				handler.sendEmptyMessage(10031);
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();
	}

	/**
	 * Acts only on the first ACTION_DOWN of the back key, so key repeats and the release don't
	 * navigate again. The event is still passed on to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				ActivityManager activityManager = ActivityManager.getInstance();
				if (activityManager.has()) {
					finish();
				} else {
					UIController.startActivity(context, NewHomeActivity.class);
					finish();
				}

			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same navigation as the back key: finish directly if ActivityManager.has() is true,
		// otherwise open NewHomeActivity first.
		case R.id.top_back:// 回退
			ActivityManager activityManager = ActivityManager.getInstance();
			if (activityManager.has()) {
				finish();
			} else {
				UIController.startActivity(context, NewHomeActivity.class);
				finish();
			}
			break;
		default:

			break;
		}
	}
}
