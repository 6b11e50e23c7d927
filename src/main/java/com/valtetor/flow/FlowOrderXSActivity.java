/*
 * Shows a list of flow packages that starts from two hard-coded entries and is replaced with
 * server data when a refresh runs. onCreate registers a receiver for the
 * "com.valtetor.flow.newfloworderactivity" broadcast and seeds the list through loadLocal, but
 * keeps the empty text shown and the content hidden. Each matching broadcast calls refresh, which
 * rebuilds the local entries and starts a QueryEffIDTask that reports back through the Handler. On
 * success the handler keeps only packages with lb 2 and shows the list; on no network or failure
 * it shows an error text and a toast. onDestroy unregisters the receiver and cancels a task still
 * running.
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

public class FlowOrderXSActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private Context context;
	protected OwnSharePreference osp;
	private ListView lv_yy;
	private TextView empty;
	private ScrollView content;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
	 * registration outlives the activity.
	 */
	MyBroadcastReciver myBroadcastReciver;
	/**
	 * Holds only the latest task; each refresh replaces it, so onDestroy can cancel only the most
	 * recent one.
	 */
	private QueryEffIDTask queryEffIDTask;

	private NewFlowPkgAdapter adapter_2;

	List<FlowPkg> flowPkgs_2 = new ArrayList<FlowPkg>();
	/**
	 * ids_2, package_contents2 and dgIds2 are read by the same index in loadLocal and must keep
	 * equal lengths.
	 */
	private String[] ids_2 = { "1635785", "1635786" };
	private String[] package_contents2 = { "5元/月(含1G省内流量)",
			"10元/月(含3G省内流量)" };
	private int[] dgIds2 = { 7, 8 };

	List<FlowPkg> flowPkgs = new ArrayList<FlowPkg>();

	/**
	 * Created while the activity is constructed, so it uses that thread's Looper and handleMessage
	 * can touch the views; QueryEffIDTask sends it the HandlerConstant codes below.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerConstant.NO_NETWORK:
				empty.setText("抱歉,网络未连接");
				empty.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				
				UIController.alertByToast(context, "请检查网络是否连接");
				
				break;

			case HandlerConstant.QUERY_EFFID_SUCCESS:
				// The cast assumes the task puts a List<FlowPkg> in msg.obj; this local list hides
				// the field of the same name.
				@SuppressWarnings("unchecked")
				List<FlowPkg> flowPkgs = (List<FlowPkg>) msg.obj;
				loadData(flowPkgs);

				// loadLocal always sets adapter_2 first, so refresh normally reuses it; the else
				// branch covers a missing adapter.
				if(adapter_2 != null){
					adapter_2.refresh(flowPkgs_2);
				}else{
					adapter_2 = new NewFlowPkgAdapter(context,flowPkgs_2, 2);
					lv_yy.setAdapter(adapter_2);
				}
				
				empty.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				break;

			case HandlerConstant.QUERY_EFFID_FAIL:
				empty.setText("请求超时,稍后重试");
				empty.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				
				UIController.alertByToast(context, "请求超时,稍后重试");
				
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xs_flow_order);
		this.context = this;
		osp = new OwnSharePreference(context);
		initView();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valtetor.flow.newfloworderactivity");
		myBroadcastReciver = new MyBroadcastReciver();
		registerReceiver(myBroadcastReciver, filter);

		loadLocal();
		// Although loadLocal has filled the list, the placeholder text stays visible and the
		// ScrollView hidden until a QUERY_EFFID_SUCCESS message arrives.
		empty.setText("暂无商品");
		empty.setVisibility(View.VISIBLE);
		content.setVisibility(View.GONE);
	}

	private void loadLocal() {
		// Removing the list from itself empties it, so repeated calls do not duplicate rows.
		flowPkgs_2.removeAll(flowPkgs_2);
		for (int i = 0; i < ids_2.length; i++) {
			FlowPkg pkg = new FlowPkg();
			pkg.lb = 2;
			pkg.dgid = dgIds2[i];
			pkg.pkgid = ids_2[i];
			pkg.isOrder = -1;
			pkg.package_content = package_contents2[i];
			flowPkgs_2.add(pkg);
		}
		
		adapter_2 = new NewFlowPkgAdapter(context,flowPkgs_2, 2);
		lv_yy.setAdapter(adapter_2);
	}

	/**
	 * Order matters: the empty text is hidden, local entries are restored, then a new task is
	 * created, because an AsyncTask instance can be executed only once.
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
		// Only a task in the RUNNING state is cancelled; cancel(true) may interrupt its worker
		// thread.
		if (queryEffIDTask != null
				&& queryEffIDTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryEffIDTask.cancel(true);
		}
	}

	/**
	 * Replaces flowPkgs_2 with the entries whose lb is 2 and drops every other lb; for example,
	 * input with lb values 1, 2, 2 leaves two rows, and an empty input leaves the list empty.
	 */
	private void loadData(List<FlowPkg> flowPkgs) {

		flowPkgs_2.removeAll(flowPkgs_2);
		
		for (FlowPkg flowPkg : flowPkgs) {
			switch (flowPkg.lb) {
			
			case 2:
				flowPkgs_2.add(flowPkg);
				break;

			}
		}
	}

	protected void initView() {
		lv_yy = (ListView) findViewById(R.id.lv_yy);
		lv_yy.setOnItemClickListener(this);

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
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			ActivityManager am = ActivityManager.getInstance();
			if (am.has()) {
				finish();
			} else {
				UIController.startActivity(context, NewHomeActivity.class);
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_back:
			ActivityManager am = ActivityManager.getInstance();
			if (am.has()) {
				finish();
			} else {
				UIController.startActivity(context, NewHomeActivity.class);
				finish();
			}

			break;
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// refresh runs only for the action the filter was registered with.
			if (intent.getAction()
					.equals("com.valtetor.flow.newfloworderactivity")) {
				refresh();
			}
		}

	}

}
