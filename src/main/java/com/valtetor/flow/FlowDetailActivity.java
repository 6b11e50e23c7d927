/*
 * Lists the package details passed in under the "flowd" extra, or shows a message when there are
 * none.
 */
package com.valtetor.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetor.flow.adapter.FlowDetailAdapter;
import com.valtetor.flow.pojo.FlowDetail;

import java.text.DecimalFormat;
import java.util.List;

public class FlowDetailActivity extends Activity {

	private ListView lv_ty;
	private Context context;
	private TextView  empty;
	private FlowDetailAdapter flowDetailAdapter;
	DecimalFormat fnum = new DecimalFormat("##0.0");
	List<FlowDetail> flowDetails;


	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_detail);
		context = this;
		initView();
		flowDetails = (List<FlowDetail>) getIntent().getSerializableExtra(
				"flowd");
		// A missing extra is treated as a network failure, and an empty list means no package of
		// this type was ordered. Both cases hide the list and show the message.
		if (flowDetails != null && flowDetails.size()>0) {
			flowDetailAdapter = new FlowDetailAdapter(context, flowDetails);
			lv_ty.setAdapter(flowDetailAdapter);
		}else if(flowDetails==null){
			empty.setText("抱歉，网络异常请稍后再试");
			empty.setVisibility(View.VISIBLE);
			lv_ty.setVisibility(View.GONE);
		}else{
			empty.setText("暂未订购该类型套餐");
			empty.setVisibility(View.VISIBLE);
			lv_ty.setVisibility(View.GONE);
		}
	}

	private void initView() {
		lv_ty = (ListView) findViewById(R.id.lv_ty);
		empty = (TextView) findViewById(R.id.empty);

	}

}
