/*
 * Builds three groups of data-package entries from hard-coded string arrays and shows each group
 * in its own ListView. onCreate loads the layout and finds the three ListViews, then loadLocal
 * fills flowPkgs_1, flowPkgs_2 and flowPkgs_3 and attaches a NewFlowPkg2Adapter to each view. The
 * back key and the top_back click share one exit rule: if ActivityManager.has() returns true the
 * activity just finishes, otherwise it starts NewHomeActivity and then finishes.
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

public class FlowOrderTS2Activity extends Activity implements View.OnClickListener{
	private NewFlowPkg2Adapter adapter_1;
	private NewFlowPkg2Adapter adapter_2;
	private NewFlowPkg2Adapter adapter_3;
	private ListView lv_xs;
	private ListView lv_dx;
	private ListView lv_cl;
	private Context context;
	/**
	 * loadLocal appends to these lists without clearing them, so a second call would add every
	 * entry again.
	 */
	List<FlowPkg> flowPkgs_1 = new ArrayList<FlowPkg>();
	List<FlowPkg> flowPkgs_3 = new ArrayList<FlowPkg>();
	List<FlowPkg> flowPkgs_2 = new ArrayList<FlowPkg>();
	/**
	 * ids_1, package_contents1 and xq1 are read by the same index in the first loop, whose length
	 * comes from ids_1.
	 */
	private String[] ids_1={"KTSXS10"};
	private String[] package_contents1={"4G闲时包10元"};
	private String[] xq1={"含1GB省内闲时上网流量"};
	/**
	 * ids_2, package_contents2, xq2 and contents2 are read by the same index and must keep equal length
	 * and order. A shorter array throws ArrayIndexOutOfBoundsException in loadLocal.
	 */
	private String[] ids_2={"KTYK10","KTDM10","KTAW10","KTAK10","KTAT10"};
	private String[] package_contents2={"优酷定向包10元","多米音乐定向包10元","爱玩4G 10元","爱看4G 10元","爱听4G 10元"};
	private String[] xq2={"含1GB省内上网定向流量","含1GB省内上网定向流量","4G用户省内流量全免","4G用户省内流量全免","4G用户省内流量全免"};
	/**
	 * These three arrays stay null until loadLocal assigns them.
	 */
	private String[] ids_3;
	private String[] package_contents3;
	private String[] xq3;
	/**
	 * Each entry pairs with the ids_2 entry at the same index.
	 */
	private String[] contents2={"1、订购即时生效，当月执行过渡期资费：月功能费按日计扣(入网当日到月底)，费用四舍五入到分；每个用户一个月内只可订购一次。用户若不退订，次月自动续订。<br>2、资费标准：10元/月(包含优酷省内上网定向流量：1GB)。<br>3、该套餐仅限云南电信乐享4G套餐(含副卡)、4G积木套餐、飞Young4G纯流量套餐、个人定制套餐用户，以及通过加装4G升级流量包和自动开通4G功能升级的4G用户订购。<br>4、包内流量不能抵扣已用超流量。<br>5、包内流量仅可在云南省范围内使用。<br>6、订购方式：发送“KTYK10”到10001号订购。",
			"1、订购即时生效，当月执行过渡期资费：月功能费按日计扣(入网当日到月底)，费用四舍五入到分；每个用户一个月内只可订购一次。用户若不退订，次月自动续订。<br>2、资费标准：10元/月(包含多米省内上网定向流量：1GB)。<br>3、该套餐仅限云南电信乐享4G套餐(含副卡)、4G积木套餐、飞Young4G纯流量套餐、个人定制套餐用户，以及通过加装4G升级流量包和自动开通4G功能升级的4G用户订购。<br>4、包内流量不能抵扣已用超流量。<br>5、包内流量仅可在云南省范围内使用。<br>6、订购方式：发送“KTDM10”到10001号订购。",
			"1、订购即时生效，当月执行过渡期资费：月功能费按日计扣(入网当日到月底)，费用四舍五入到分；每个用户一个月内只可订购一次。用户若不退订，次月自动续订。<br>2、资费标准：10元/月(订购成功可使用爱玩4G客户端内指定功能)。<br>3、该套餐仅限云南电信乐享4G套餐(含副卡)、4G积木套餐、飞Young4G纯流量套餐、个人定制套餐用户，以及通过加装4G升级流量包和自动开通4G功能升级的4G用户订购。<br>4、订购方式：发送“KTAW10”到10001号订购",
			"1、订购即时生效，当月执行过渡期资费：月功能费按日计扣(入网当日到月底)，费用四舍五入到分；每个用户一个月内只可订购一次。用户若不退订，次月自动续订。<br>2、资费标准：10元/月(订购成功可使用爱看4G客户端内指定功能)。<br>3、该套餐仅限云南电信乐享4G套餐(含副卡)、4G积木套餐、飞Young4G纯流量套餐、个人定制套餐用户，以及通过加装4G升级流量包和自动开通4G功能升级的4G用户订购。<br>4、订购方式：发送“KTAK10”到10001号订购。",
			"1、订购即时生效，当月执行过渡期资费：月功能费按日计扣(入网当日到月底)，费用四舍五入到分；每个用户一个月内只可订购一次。用户若不退订，次月自动续订。<br>2、资费标准：10元/月(订购成功可使用爱听4G客户端内指定功能)。<br>3、该套餐仅限云南电信乐享4G套餐(含副卡)、4G积木套餐、飞Young4G纯流量套餐、个人定制套餐用户，以及通过加装4G升级流量包和自动开通4G功能升级的4G用户订购。<br>4、订购方式：发送“KTAT10”到10001号订购。"
			};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dx_flow_order2);
		// Stored before loadLocal runs, because the adapters and UIController.startActivity take
		// this context.
		this.context = this;
		lv_xs = (ListView) findViewById(R.id.lv_xs);
		lv_dx = (ListView) findViewById(R.id.lv_dx);
		lv_cl = (ListView) findViewById(R.id.lv_cl);
		// Must come after the findViewById calls, because loadLocal calls setAdapter on all three
		// views and would get null views otherwise.
		loadLocal();
	}
	/**
	 * 加载本地流量套餐信息
	 */
	private void loadLocal(){
		// Built once before the loop, so every group-1 entry shares the same detail text.
		StringBuffer sb = new StringBuffer();
		sb.append("1、订购即时生效，当月执行过渡期资费：月功能费按日计扣(入网当日到月底)，费用四舍五入到分；每个用户一个月内只可订购一次。用户若不退订，次月自动续订。");
		sb.append("<br>2、资费标准：10元/月(包含省内闲时(23:00-次日7:00)上网流量1GB)。");
		sb.append("<br>3、该套餐仅限云南电信乐享4G套餐(含副卡)、4G积木套餐、飞Young4G纯流量套餐、个人定制套餐用户，以及通过加装4G升级流量包和自动开通4G功能升级的4G用户订购。");
		sb.append("<br>4、包内流量不能抵扣已用超流量。");
		sb.append("<br>5、包内流量仅可在云南省范围内使用。");
		sb.append("<br>6、订购方式：发送“KTSXS10”到10001号订购");
		for (int i = 0; i < ids_1.length; i++) {
			FlowPkg fpb = new FlowPkg();
			// Each group gets its own lb value: 222 here, then 333 and 444 in the later loops.
			fpb.lb = 222;
			fpb.pkgid =ids_1[i];
			fpb.xq =xq1[i];
			fpb.content =sb.toString();
			fpb.package_content =package_contents1[i];
			flowPkgs_1.add(fpb);
		}
		// The loop length comes from ids_2, so contents2 needs one text per id.
		for (int i = 0; i < ids_2.length; i++) {
			FlowPkg fpb = new FlowPkg();
			fpb.lb = 333;
			fpb.pkgid =ids_2[i];
			fpb.xq =xq2[i];
			fpb.content =contents2[i];
			fpb.package_content =package_contents2[i];
			flowPkgs_2.add(fpb);
		}
		// Assigned here rather than at the field, and index-aligned, so the loop below makes two
		// entries.
		ids_3=new String[]{"4GCL10","4GJCB50"};
		package_contents3=new String[]{"10元畅聊包","50元畅聊包"};
		xq3=new String[]{"含100M省内流量+100分钟国内语音","含1000M省内流量+1000分钟国内语音"};
		// One text shared by both group-3 entries, unlike group 2, where each entry has its own
		// text.
		StringBuffer sb3 = new StringBuffer();
		sb3.append("1、订购即时生效，每个用户一个月内最多只可订购一个档次，不可叠加订购。用户若不退订，次月将自动续订。");
		sb3.append("<br>2、资费标准：10元/月(含100M省内流量和100分钟国内语音)、50元/月(含1000M省内流量和1000分钟国内语音)。");
		sb3.append("<br>3、包内所含流量及语音时长均不能抵扣原套餐已用超的流量及语音时长。");
		sb3.append("<br>4、该套餐仅限中国电信云南公司4G用户订购。");
		sb3.append("<br>5、畅聊流量包内流量为省内流量，可用于4G、3G、2G上网方式。");
		sb3.append("<br>6、订购方式：发送“4GCL10”/“4GCL50”到10001号订购。");
		for (int i = 0; i < ids_3.length; i++) {
			FlowPkg fpb = new FlowPkg();
			fpb.lb = 444;
			fpb.pkgid =ids_3[i];
			fpb.xq =xq3[i];
			fpb.content =sb3.toString();
			fpb.package_content =package_contents3[i];
			flowPkgs_3.add(fpb);
		}
		// The third arguments do not follow list order: flowPkgs_1 gets 1, flowPkgs_2 gets 3 and
		// flowPkgs_3 gets 2.
		adapter_1 = new NewFlowPkg2Adapter(context, flowPkgs_1,1);
		adapter_2 = new NewFlowPkg2Adapter(context, flowPkgs_2,3);
		adapter_3 = new NewFlowPkg2Adapter(context, flowPkgs_3,2);
		// lv_xs shows group 1, lv_dx shows group 2 and lv_cl shows group 3.
		lv_xs.setAdapter(adapter_1);
		lv_dx.setAdapter(adapter_2);
		lv_cl.setAdapter(adapter_3);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first ACTION_DOWN of a back press acts, so a held key (repeat count above
			// 0) or the ACTION_UP does not finish or open the home screen a second time.
			if(event.getRepeatCount() == 0&&event.getAction()==KeyEvent.ACTION_DOWN){
				ActivityManager am = ActivityManager.getInstance();
				// When has() returns false, NewHomeActivity is started before finishing.
				if(am.has()){
					this.finish();
				}else{
					UIController.startActivity(context, NewHomeActivity.class);
					this.finish();
				}
			}
		}
		// The event is passed to the superclass in every case, so the default back handling still
		// receives it after the branch above.
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Uses the same has() check as the back key, so both exits behave alike.
		case R.id.top_back://返回
			ActivityManager am = ActivityManager.getInstance();
			if(am.has()){
				this.finish();
			}else{
				UIController.startActivity(context, NewHomeActivity.class);
				this.finish();
			}
			break;
		default:
			break;
		}
	}
}
