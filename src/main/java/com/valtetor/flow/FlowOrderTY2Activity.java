/*
 * Shows a fixed list of two packages built entirely from local arrays, with no network task or
 * broadcast receiver. Every entry shares one block of terms text. The back key and the top-back
 * view finish the activity, starting NewHomeActivity first when ActivityManager.has() is false.
 */
package com.valtetor.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.valtetor.flow.adapter.NewFlowPkg2Adapter;
import com.valtetor.flow.pojo.FlowPkg;
import com.valtetor.flow.util.ActivityManager;
import com.valtetor.flow.util.UIController;

import java.util.ArrayList;
import java.util.List;

public class FlowOrderTY2Activity extends Activity implements View.OnClickListener {
	private ListView lv_ty;
	private NewFlowPkg2Adapter adapter_1;
	private Context context;
	List<FlowPkg> flowPkgs_1 = new ArrayList<FlowPkg>();
	/**
	 * ids_1, package_contents1 and xq1 are parallel arrays read by the same index up to
	 * ids_1.length, so all three must keep the same length.
	 */
	private String ids_1[] = {
			"4GJCB10", "4GJCB100"
	};
	private String package_contents1[] = {
			"4G流量加餐包10元", "4G流量加餐包100元"
	};
	private String xq1[] = {
			"包含全国流量100MB", "包含全国流量3GB"
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ty_flow_order2);
		context = this;
		lv_ty = (ListView) findViewById(R.id.lv_ty);
		loadLocal();
	}

	private void loadLocal() {
		// The terms text is built once, and the same string is stored in content on each entry.
		// Its segments are separated by <br> tags rather than newline characters.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("1、订购即时生效，并可多次订购，当月有效，次月1日00：00自动失效。<br>");
		stringBuffer.append("2、资费标准：10元(含100M国内流量)，100元(含3GB国内流量)。<br>");
		stringBuffer.append("3、该套餐适用于3G用户、4G用户加装：乐享4G套餐(含副卡)、4G积木套餐、飞Young4G纯流量套餐、个人定制套餐(含飞Young4G套餐)用户，以及通过加装4G升级流量包、4G畅聊流量包和自动开通4G功能升级的3G老用户，均可订购；3G用户：除时长类套餐的用户外，其他套餐用户均可订购。<br>");
		stringBuffer.append("4、包内流量不能抵扣已用超流量。<br>");
		stringBuffer.append("5、套餐内包含的流量可全国使用(不含港、澳、台地区)。<br>");
		stringBuffer.append("6、订购方式：发送“4GJCB10”/“4GJCB100”到10001号订购。");
		for (int i = 0; i < ids_1.length; i++) {
			FlowPkg flowPkg = new FlowPkg();
			// Each entry here gets lb 111, while the adapter below is constructed with type 1.
			flowPkg.lb = 111;
			flowPkg.pkgid = ids_1[i];
			flowPkg.xq = xq1[i];
			flowPkg.content = stringBuffer.toString();
			flowPkg.package_content = package_contents1[i];
			flowPkgs_1.add(flowPkg);
		}
		// flowPkgs_1 is not cleared before filling, so each call to loadLocal appends another full
		// set of entries. onCreate calls it exactly once.
		adapter_1 = new NewFlowPkg2Adapter(context, flowPkgs_1, 1);
		lv_ty.setAdapter(adapter_1);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key triggers navigation. The event is still
		// passed on to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ActivityManager activityManager = ActivityManager.getInstance();
			if (activityManager.has()) {
				FlowOrderTY2Activity.this.finish();
			} else {
				UIController.startActivity(FlowOrderTY2Activity.this,
						NewHomeActivity.class);
				FlowOrderTY2Activity.this.finish();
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
				FlowOrderTY2Activity.this.finish();
			} else {
				UIController.startActivity(FlowOrderTY2Activity.this,
						NewHomeActivity.class);
				FlowOrderTY2Activity.this.finish();
			}
			break;
		}
	}

}
