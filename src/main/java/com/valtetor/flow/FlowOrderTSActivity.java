/*
 * Shows one list of packages in category 4. The list is seeded from built-in arrays and then
 * replaced by the category-4 entries that a QueryEffIDTask result delivers. On creation the screen
 * only registers a broadcast receiver and shows the empty-state text. Nothing is loaded until a
 * broadcast with the shared action arrives and calls refresh(). refresh() rebuilds the local list
 * and starts the task, and the handler then swaps in the result or shows an error text. The back
 * key and the top-back view both finish the activity, starting NewHomeActivity first when
 * ActivityManager.has() is false.
 */
package com.valtetor.flow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtetor.flow.adapter.NewFlowPkgAdapter;
import com.valtetor.flow.constants.HandlerConstant;
import com.valtetor.flow.pojo.FlowPkg;
import com.valtetor.flow.spf.OwnSharePreference;
import com.valtetor.flow.task.QueryEffIDTask;
import com.valtetor.flow.util.ActivityManager;
import com.valtetor.flow.util.UIController;

import java.util.ArrayList;
import java.util.List;

public class FlowOrderTSActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView lv_ts;
	private TextView empty;
	private ScrollView content;
	MyBroadcastReciver myBroadcastReciver;
	private NewFlowPkgAdapter adapter_1;
	private Context context;
	protected OwnSharePreference osp;
	/**
	 * Backing list for adapter_1. loadLocal and loadData empty it in place and refill it, so this
	 * instance stays the one passed to the adapter.
	 */
	List<FlowPkg> flowPkgs_1 = new ArrayList<FlowPkg>();

	/**
	 * ids_3, package_contents3 and dgIds3 are parallel arrays read by the same index. loadLocal
	 * loops up to ids_3.length, so the other two must be at least as long or an
	 * ArrayIndexOutOfBoundsException follows.
	 */
	private String ids_3[] = {
		"1637348"
	};
	private String package_contents3[] = {
		"优酷10元包(含1G省内)"
	};
	private int[] dgIds3 = {
			12
	};
	List<FlowPkg> flowPkgs = new ArrayList<FlowPkg>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dx_flow_order);
		context = this;
		osp = new OwnSharePreference(context);
		initView();
		// The receiver is registered here and removed in onDestroy. The action string must match
		// the one checked in MyBroadcastReciver.onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valtetor.flow.newfloworderactivity");
		myBroadcastReciver = new MyBroadcastReciver();
		this.registerReceiver(myBroadcastReciver, filter);
		// Starts in the empty state: the content scroll view stays hidden until a
		// QUERY_EFFID_SUCCESS message makes it visible.
		empty.setText("暂无商品");
		empty.setVisibility(View.VISIBLE);
		content.setVisibility(View.GONE);
	}

	private void loadLocal() {
		// Calling removeAll with the list itself as the argument removes every element and leaves
		// the same list empty.
		flowPkgs_1.removeAll(flowPkgs_1);
		for (int i = 0; i < ids_3.length; i++) {
			FlowPkg flowPkg = new FlowPkg();
			// lb 4 is the only category loadData keeps, so local and server entries carry the same
			// marker. Each seeded entry starts with isOrder -1.
			flowPkg.lb = 4;
			flowPkg.dgid = dgIds3[i];
			flowPkg.pkgid = ids_3[i];
			flowPkg.isOrder = -1;
			flowPkg.package_content = package_contents3[i];
			flowPkgs_1.add(flowPkg);
		}
		// A new adapter is built and set on every call, so each refresh replaces the adapter that
		// the handler later updates.
		adapter_1 = new NewFlowPkgAdapter(context, flowPkgs_1, 4);
		lv_ts.setAdapter(adapter_1);
	}

	private QueryEffIDTask queryEffIDTask;

	/**
	 * loadLocal runs before the task starts so that adapter_1 exists when the result arrives, and
	 * the handler refreshes it instead of creating another. Each call overwrites queryEffIDTask,
	 * so onDestroy can cancel only the latest task.
	 */
	private void refresh() {
		empty.setVisibility(View.GONE);
		loadLocal();
		UIController.alertByToast(context, "正在刷新页面...");
		queryEffIDTask = new QueryEffIDTask(context, handler);
		queryEffIDTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcastReciver);
		// Only a task in the RUNNING state is cancelled; passing true allows the running work to
		// be interrupted.
		if (queryEffIDTask != null
				&& queryEffIDTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryEffIDTask.cancel(true);
		}
	}

	/**
	 * Keeps only the entries whose lb is 4, in their original order. With an empty input,
	 * flowPkgs_1 ends up empty; a null input throws NullPointerException at the loop.
	 */
	private void loadData(List<FlowPkg> flowPkgs) {
		flowPkgs_1.removeAll(flowPkgs_1);
		for (FlowPkg flowPkg : flowPkgs) {
			switch (flowPkg.lb) {
			case 4:
				flowPkgs_1.add(flowPkg);
				break;
			}
		}
	}

	/**
	 * Built during construction, so the no-argument Handler delivers on the thread that created
	 * the activity and can update the views directly.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// network not connected
			case HandlerConstant.NO_NETWORK:
				empty.setText("抱歉,网络未连接");
				empty.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				UIController.alertByToast(context, "请检查网络是否连接");
				break;
			// request timed out
			case HandlerConstant.QUERY_EFFID_FAIL:
				empty.setText("请求超时,稍后重试");
				empty.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				UIController.alertByToast(context, "请求超时,稍后重试");
				break;
			// package list loaded
			case HandlerConstant.QUERY_EFFID_SUCCESS:
				// The success message carries the whole package list in msg.obj, which is filtered
				// into flowPkgs_1 before the adapter is updated.
				List<FlowPkg> flowPkgs = (List<FlowPkg>) msg.obj;
				loadData(flowPkgs);
				// adapter_1 is normally already set by loadLocal during refresh; the else branch
				// covers a result that arrives before any adapter exists.
				if (adapter_1 != null) {
					adapter_1.refresh(flowPkgs_1);
				} else {
					adapter_1 = new NewFlowPkgAdapter(context, flowPkgs_1, 4);
					lv_ts.setAdapter(adapter_1);
				}
				empty.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	protected void initView() {
		lv_ts = (ListView) findViewById(R.id.lv_ts);
		lv_ts.setOnItemClickListener(this);
		empty = (TextView) findViewById(R.id.empty);
		content = (ScrollView) findViewById(R.id.content);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (view.getId()) {

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the first ACTION_DOWN of the back key (repeat count 0), so holding the key
		// does not navigate twice. The event is still passed to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ActivityManager activityManager = ActivityManager.getInstance();
			// When has() is false, NewHomeActivity is started before this activity finishes.
			if (activityManager.has()) {
				FlowOrderTSActivity.this.finish();
			} else {
				UIController.startActivity(FlowOrderTSActivity.this,
						NewHomeActivity.class);
				FlowOrderTSActivity.this.finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			ActivityManager activityManager = ActivityManager.getInstance();
			if (activityManager.has()) {
				FlowOrderTSActivity.this.finish();
			} else {
				UIController.startActivity(FlowOrderTSActivity.this,
						NewHomeActivity.class);
				FlowOrderTSActivity.this.finish();
			}
			break;
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again even though the filter admits only this one; a match runs a
			// full reseed and query through refresh().
			if (intent.getAction().equals(
					"com.valtetor.flow.newfloworderactivity")) {
				refresh();
			}
		}
	}

}
