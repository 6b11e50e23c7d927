/*
 * Shows three package groups in separate lists, keyed by the category field lb with values 1, 2
 * and 3. loadLocal first seeds each group from built-in parallel arrays. onCreate then starts a
 * QueryEffIDTask, and its success message replaces groups 1 and 3 with the matching server entries
 * while group 2 keeps its local entries. A broadcast with the shared action repeats the
 * seed-and-query cycle through refresh(). The back key and the top-back view finish the activity,
 * starting NewHomeActivity first when ActivityManager.has() is false.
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

public class FlowOrderTYActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView lv_jy;
	private ListView lv_ty;
	private TextView empty;
	private ScrollView content;
	MyBroadcastReciver myBroadcastReciver;
	private NewFlowPkgAdapter adapter_1;
	private NewFlowPkgAdapter adapter_3;
	private ListView lv_cy;
	private NewFlowPkgAdapter adapter_2;
	private Context context;
	protected OwnSharePreference osp;
	/**
	 * Each group has its own backing list, paired with adapter_1, adapter_3 and adapter_2. The
	 * lists are emptied in place and refilled, so each stays the instance passed to its adapter.
	 */
	List<FlowPkg> flowPkgs_1 = new ArrayList<FlowPkg>();
	List<FlowPkg> flowPkgs_3 = new ArrayList<FlowPkg>();
	List<FlowPkg> flowPkgs_2 = new ArrayList<FlowPkg>();

	/**
	 * ids_1, package_contents1 and dgIds1 are read by the same index up to ids_1.length, so the
	 * three must keep the same length. The _2 and _3 array sets follow the same rule.
	 */
	private String ids_1[] = {
			"1631703", "1631704", "1631705", "1631706", "1631707", "1631708"
	};
	@SuppressWarnings("unused")
	private String ids_1_1[] = {
			"1631835", "1631842", "1631843", "1631844", "1631845", "1631846"
	};
	private String package_contents1[] = {
			"5元/月(含30M全国流量)", "10元/月(含60M全国流量)", "20元/月(含150M全国流量)", "30元/月(含300M全国流量)", "50元/月(含800M全国流量)", "100元/月(含2G全国流量)"
	};
	private int[] dgIds1 = {
			1, 2, 3, 4, 5, 6
	};

	private String ids_2[] = {
			"4GCL10", "4GCL50"
	};
	private String package_contents2[] = {
			"4G畅聊流量包10元", "4G畅聊流量包50元"
	};
	private int[] dgIds2 = {
			111, 222
	};
	private String ids_3[] = {
		"1637076"
	};
	private String package_contents3[] = {
			"30元(含500M全国流量)"
	};
	private int[] dgIds3 = {
			11
	};
	List<FlowPkg> flowPkgs = new ArrayList<FlowPkg>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ty_flow_order);
		context = this;
		osp = new OwnSharePreference(context);
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valtetor.flow.newfloworderactivity");
		myBroadcastReciver = new MyBroadcastReciver();
		// The receiver is registered before the first query and removed in onDestroy.
		this.registerReceiver(myBroadcastReciver, filter);
		// loadLocal must run before the task starts so that all three adapters exist when the
		// result arrives; the handler then refreshes them instead of creating new ones.
		loadLocal();
		queryEffIDTask = new QueryEffIDTask(context, handler);
		queryEffIDTask.execute();
	}

	private void loadLocal() {
		flowPkgs_1.removeAll(flowPkgs_1);
		flowPkgs_2.removeAll(flowPkgs_2);
		flowPkgs_3.removeAll(flowPkgs_3);
		// Group 1 entries get lb 1 and isOrder -1. Group 3 entries below get lb 3 and isOrder -1.
		for (int i = 0; i < ids_1.length; i++) {
			FlowPkg flowPkg = new FlowPkg();
			flowPkg.lb = 1;
			flowPkg.dgid = dgIds1[i];
			flowPkg.pkgid = ids_1[i];
			flowPkg.isOrder = -1;
			flowPkg.package_content = package_contents1[i];
			flowPkgs_1.add(flowPkg);
		}
		for (int i = 0; i < ids_3.length; i++) {
			FlowPkg flowPkg = new FlowPkg();
			flowPkg.lb = 3;
			flowPkg.dgid = dgIds3[i];
			flowPkg.pkgid = ids_3[i];
			flowPkg.isOrder = -1;
			flowPkg.package_content = package_contents3[i];
			flowPkgs_3.add(flowPkg);
		}
		// Group 2 entries get lb 2 and isOrder 3. loadData never touches flowPkgs_2, so these
		// local entries are what group 2 still shows after a query.
		for (int i = 0; i < ids_2.length; i++) {
			FlowPkg flowPkg = new FlowPkg();
			flowPkg.lb = 2;
			flowPkg.dgid = dgIds2[i];
			flowPkg.pkgid = ids_2[i];
			flowPkg.isOrder = 3;
			flowPkg.package_content = package_contents2[i];
			flowPkgs_2.add(flowPkg);
		}
		// Each adapter receives its group number as the third argument, matching the lb value of
		// its entries.
		adapter_1 = new NewFlowPkgAdapter(context, flowPkgs_1, 1);
		adapter_3 = new NewFlowPkgAdapter(context, flowPkgs_3, 3);
		adapter_2 = new NewFlowPkgAdapter(context, flowPkgs_2, 2);
		lv_ty.setAdapter(adapter_1);
		lv_jy.setAdapter(adapter_3);
		lv_cy.setAdapter(adapter_2);
	}

	private QueryEffIDTask queryEffIDTask;

	/**
	 * Hides the empty text, reseeds all three groups, then starts a fresh task. queryEffIDTask is
	 * overwritten, so onDestroy can cancel only the latest task.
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
		// Only a task in the RUNNING state is cancelled, and interruption is allowed.
		if (queryEffIDTask != null
				&& queryEffIDTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryEffIDTask.cancel(true);
		}
	}

	/**
	 * Sorts the server list by lb: entries with 1 go to flowPkgs_1, entries with 3 go to
	 * flowPkgs_3, and all others are ignored. For example, entries with lb 1, 2, 3, 3 leave one
	 * entry in flowPkgs_1 and two in flowPkgs_3, while flowPkgs_2 keeps whatever loadLocal put
	 * there. A null list throws NullPointerException.
	 */
	private void loadData(List<FlowPkg> flowPkgs) {
		flowPkgs_1.removeAll(flowPkgs_1);
		flowPkgs_3.removeAll(flowPkgs_3);
		for (FlowPkg flowPkg : flowPkgs) {
			switch (flowPkg.lb) {
			case 1:
				flowPkgs_1.add(flowPkg);
				break;
			case 3:
				flowPkgs_3.add(flowPkg);
				break;
			}
		}
	}

	/**
	 * Built during construction, so it handles messages on the thread that created the activity
	 * and may update the views directly.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// network not connected
			case HandlerConstant.NO_NETWORK:
				// Both error cases hide the lists and reuse the empty text view for the message.
				// The lists' contents are left as they were.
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
				// msg.obj holds the full server list. The cast is unchecked, so elements of
				// another type would fail only when loadData reads them.
				List<FlowPkg> flowPkgs = (List<FlowPkg>) msg.obj;
				loadData(flowPkgs);
				// Each adapter is refreshed with its own backing list. The else branches run only
				// if loadLocal had not set up that adapter.
				if (adapter_1 != null) {
					adapter_1.refresh(flowPkgs_1);
				} else {
					adapter_1 = new NewFlowPkgAdapter(context, flowPkgs_1, 1);
					lv_ty.setAdapter(adapter_1);
				}
				if (adapter_2 != null) {
					adapter_2.refresh(flowPkgs_2);
				} else {
					adapter_2 = new NewFlowPkgAdapter(context, flowPkgs_2, 2);
					lv_ty.setAdapter(adapter_2);
				}
				if (adapter_3 != null) {
					adapter_3.refresh(flowPkgs_3);
				} else {
					adapter_3 = new NewFlowPkgAdapter(context, flowPkgs_3, 3);
					lv_jy.setAdapter(adapter_3);
				}
				empty.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	protected void initView() {
		lv_jy = (ListView) findViewById(R.id.lv_jy);
		lv_ty = (ListView) findViewById(R.id.lv_ty);
		lv_cy = (ListView) findViewById(R.id.lv_cy);
		// All three lists report their item clicks to this activity.
		lv_jy.setOnItemClickListener(this);
		lv_ty.setOnItemClickListener(this);
		lv_cy.setOnItemClickListener(this);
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
		// Only the first ACTION_DOWN of the back key navigates, so holding the key does not repeat
		// it. The event still reaches super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ActivityManager activityManager = ActivityManager.getInstance();
			if (activityManager.has()) {
				FlowOrderTYActivity.this.finish();
			} else {
				UIController.startActivity(FlowOrderTYActivity.this,
						NewHomeActivity.class);
				FlowOrderTYActivity.this.finish();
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
				FlowOrderTYActivity.this.finish();
			} else {
				UIController.startActivity(FlowOrderTYActivity.this,
						NewHomeActivity.class);
				FlowOrderTYActivity.this.finish();
			}
			break;
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A matching broadcast reseeds and re-queries every group through refresh().
			if (intent.getAction().equals(
					"com.valtetor.flow.newfloworderactivity")) {
				refresh();
			}
		}
	}

}
