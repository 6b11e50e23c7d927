/*
 * Lists the user-installed apps that have used data, each with its icon, label, combined traffic
 * in KB and APK size, sorted from most to least traffic. onCreate shows a progress dialog and runs
 * getData on a worker thread that fills appList. The thread then messages the handler, which
 * dismisses the dialog and binds appList to the ListView.
 */
package com.valtetor.flow;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valtetor.flow.util.TextFormater;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlLlphActivity extends BasisActivity {
	private ProgressDialog progressDialog;
	private ListView listview;
	private SimpleAdapter adapter;
	/**
	 * Filled only by getData on the worker thread and read by the handler after the message
	 * arrives.
	 */
	private List<Map<String, Object>> appList = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_apptraffic);
		initView();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在加载中...");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				getData();
				// The message is sent only after getData has filled appList, so the handler never
				// binds a half-built list.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override
	protected void initView() {
		super.initView();
		goGONE();
		top_title.setText("流量排行(2g/3g)");
		listview = (ListView) findViewById(R.id.list_app);
	}
	
	/**
	 * 获取已安装应用的流量数据
	 */
	public void getData() {
		// 获得已安装应用
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for (PackageInfo p : packs) { 
			// 过滤系统应用
			if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
					&& (p.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
				// 过滤没有流量的应用
				int appid = p.applicationInfo.uid;
				// Each direction is divided by 1024 before summing, so integer division truncates.
				// For example, 1500 received bytes count as 1 KB.
				long rxdata = TrafficStats.getUidRxBytes(appid) / 1024;
				long txdata = TrafficStats.getUidTxBytes(appid) / 1024;
				long data_total = rxdata + txdata;
				// Apps whose two truncated counts add up to 0 KB are left out of the list.
				if (data_total != 0) {
					HashMap<String, Object> appItem = new HashMap<String, Object>();
					// 获取图标
					appItem.put("app_icon", p.applicationInfo.loadIcon(getPackageManager()));
					// 获取名字
					appItem.put("app_name", p.applicationInfo.loadLabel(getPackageManager()).toString());
					// 获取流量
					appItem.put("app_flow", "后台流量:" + data_total + "k");
					// A numeric copy is kept for sorting, because app_flow holds a display string.
					appItem.put("app_flow_num", data_total);
					// 获取app大小
					String dir = p.applicationInfo.publicSourceDir;
					// The APK file at publicSourceDir is measured in bytes and cast to int before
					// formatting.
					appItem.put("app_size", TextFormater.getDateSize((int) new File(dir).length()));
					appList.add(appItem);
				}
			}
		}
		// 对item里的数据进行排序
		Collections.sort(appList, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                long one = Long.parseLong( a.get("app_flow_num").toString());// 获得每个app的流量
                long two = Long.parseLong(b.get("app_flow_num").toString());
                // Comparing the second value to the first gives descending order, so 300 KB sorts
                // before 120 KB.
                return ((Long)two).compareTo(one);
            }
        });//开始自动从大到小排序
	}
	
	/**
	 * 更新UI
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			// app_flow_num is not in the key array, so it is never shown.
			adapter = new SimpleAdapter(context, appList, R.layout.item_llph, new String[]{
					"app_icon", "app_name", "app_flow", "app_size"}, new int[]{R.id.app_icon
							, R.id.app_name, R.id.app_flow, R.id.app_size});
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Object data, String textRepresentation) {
					boolean isBind = false;
                    // Returning false for non-Drawable data leaves the text fields to
                    // SimpleAdapter's default binding.
                    if (view instanceof ImageView && data instanceof Drawable) {
                        ImageView iv = (ImageView) view;
                        iv.setImageDrawable((Drawable) data);
                        isBind = true;
                    }
                    return isBind;
				}
				});
			listview.setAdapter(adapter);
		}
	};
	
}
