/*
 * Shows two fixed lists of flow packages, a monthly group and a top-up group, built from arrays
 * held in the class with no network request. onCreate inflates the layout, finds both ListViews
 * and calls loadLocal. loadLocal combines the parallel id, title and detail arrays into FlowPkg
 * objects, gives every package in a group the same terms text, and binds each group to its own
 * NewFlowPkg2Adapter. The back key and the top_back button leave the screen the same way, first
 * opening NewHomeActivity when ActivityManager.has() is false.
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

public class FlowOrderXS2Activity extends Activity implements View.OnClickListener{

	private Context context;
	private ListView lv_by,lv_jy;
	
	/**
	 * Index i of ids_1, package_contents1 and xq1 describes one package, so all three arrays must
	 * keep the same length and order; loadLocal reads xq1 and package_contents1 by the index of
	 * ids_1.
	 */
	List<FlowPkg> flowPkgs_1 = new ArrayList<FlowPkg>();
	private NewFlowPkg2Adapter adapter_1;
	private String[] ids_1 = { "4GBYB10", "4GBYB20", "4GBYB30", "4GBYB50",
			"4GBYB70", "4GBYB100" };
	
	private String[] package_contents1 = {
			"4G包月流量包10元", "4G包月流量包20元",
			"4G包月流量包30元", "4G包月流量包50元", 
			"4G包月流量包70元","4G包月流量包100元" };
	private String[] xq1 = {"含100MB国内流量", 
			"含300MB国内流量",  
			"含500MB国内流量",
			"含1GB国内流量", 
			"含2GB国内流量",
			"含3GB国内流量"
			};
	
	//加油包
	List<FlowPkg> flowPkgs_2 = new ArrayList<FlowPkg>();
	private NewFlowPkg2Adapter adapter_2;
	/**
	 * Top-up group, laid out like group one: ids_2, package_contents2 and xq2 are parallel and
	 * hold one entry each.
	 */
	private String[] ids_2 = {"4104"};
	private String[] package_contents2 = { "30元流量加油包" };
	private String[] xq2 = { "含500M国内流量" };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xs_flow_order2);
		this.context = this;
		
		lv_by = (ListView)findViewById(R.id.lv_by);
		lv_jy = (ListView)findViewById(R.id.lv_jy);
		
        loadLocal();
        
	}
	
	/**
	 * Each call appends to flowPkgs_1 and flowPkgs_2 without clearing them, so a second call would
	 * list every package twice; onCreate calls it once.
	 */
	private void loadLocal() {
		//包月包
		StringBuffer sb = new StringBuffer();		
        // The terms are joined with <br> so the adapter can show them as separate lines; the
        // string is built once and the same text is assigned to all six packages.
        sb.append("1、订购即时生效，当月执行过渡期资费：月功能费按日计扣(入网当日到月底)，每个用户一个月内只可订购一个档次。用户若不退订，次月将自动续订；变更退订次月生效。");
        sb.append("<br>2、资费标准：10元/月(含100M全国流量)、20元/月(含300M全国流量)、30元/月(含500M全国流量)、50元/月(含1G全国流量)、70元/月(含2G全国流量)、100元/月(含3G全国流量)。");
        sb.append("<br>3、该套餐适用于3G用户、4G用户加装：乐享4G套餐(含副卡)、4G积木套餐、飞Young4G纯流量套餐、个人定制套餐(含飞Young4G套餐)用户，以及通过加装4G升级流量包、4G畅聊流量包和自动开通4G功能升级的3G老用户，均可订购；3G用户：除时长类套餐的用户外，其他套餐用户均可订购。");
        sb.append("<br>4、包内流量不能抵扣已用超流量。");
        sb.append("<br>5、套餐内包含的流量可全国使用(不含港、澳、台等地区)");
        sb.append("<br>6、订购方式：发送“4GBYB10”/“4GBYB20”/“4GBYB30”/“4GBYB50”/“4GBYB70”/“4GBYB100”到10001号订购。");
        
        for(int i=0; i<ids_1.length; i++){
        	   	
        	FlowPkg pkg = new FlowPkg();
        	// Every monthly entry carries lb 555 and every top-up entry lb 666, passed through to
        	// the adapter on each FlowPkg.
        	pkg.lb = 555;
        	pkg.pkgid = ids_1[i];
        	pkg.xq = xq1[i];
        	pkg.content = sb.toString();
        	pkg.package_content = package_contents1[i];
        	flowPkgs_1.add(pkg);
        	
        }
        
        
        //加油包
		StringBuffer sb2 = new StringBuffer();
        sb2.append("1、订购即时生效，并可多次订购，当月有效，次月1日00：00自动失效。");
        sb2.append("<br>2、资费标准：30元（含500M国内流量）。");
        sb2.append("<br>3、包内流量不能抵扣已用超流量。");
        sb2.append("<br>4、套餐内包含的流量可全国使用(不含港、澳、台地区）。");
        sb2.append("<br>5、订购方式：发送“4104”到10001号订购。");
        for(int i=0; i<ids_2.length; i++){
        	
        	FlowPkg pkg = new FlowPkg();
        	pkg.lb = 666;
        	pkg.pkgid = ids_2[i];
        	pkg.xq = xq2[i];
        	pkg.content = sb2.toString();
        	pkg.package_content = package_contents2[i];
        	flowPkgs_2.add(pkg);
        	
        }
        // Both adapters receive 2 as their third argument; what it selects is decided inside
        // NewFlowPkg2Adapter.
        adapter_1 = new NewFlowPkg2Adapter(context, flowPkgs_1, 2);
        lv_by.setAdapter(adapter_1);
        
        adapter_2 = new NewFlowPkg2Adapter(context, flowPkgs_2, 2);
        lv_jy.setAdapter(adapter_2);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of a back press is handled, so a held key (repeat count above
        // 0) or the ACTION_UP does not run the exit logic again; the event still goes on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN) {
        	
        			ActivityManager am = ActivityManager.getInstance();
        			// When has() is false, NewHomeActivity is started before finishing, so in that
        			// case going back always leads to that screen.
        			if (am.has()) {
        				finish();
        				}else {
        				UIController.startActivity(context,NewHomeActivity.class);
        				finish();
        				}
        }
        return super.dispatchKeyEvent(event);
	} 

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.top_back:
			ActivityManager am = ActivityManager.getInstance();
			if (am.has()) {
				finish();
				}else {
						UIController.startActivity(context,NewHomeActivity.class);
						finish();
					}
			
			break;
		}
	}

}
