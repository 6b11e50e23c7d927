/*
 * Binds each FlowDetail to a list row showing package and resource names, used and remaining
 * amounts, and a usage percentage. getView recycles rows through a ViewHolder kept in the view
 * tag, picks which name lines to show from state, then computes the percentage from Ratable_Amount
 * and Balance_Amount to choose between a normal bar with black text and a full second bar with
 * white text for 100% or overspend.
 */
package com.valtetor.flow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetor.flow.R;
import com.valtetor.flow.pojo.FlowDetail;
import com.valtetor.flow.util.UnitConvUtil;

import java.text.DecimalFormat;
import java.util.List;

public class FlowDetailAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater inflater;
	
	List<FlowDetail> flowDetails;

	/**
	 * Formats with one decimal place and at least one integer digit, so 75 becomes "75.0".
	 */
	DecimalFormat fnum = new DecimalFormat("##0.0");
	public FlowDetailAdapter(Context context,List<FlowDetail> flowDetails){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.flowDetails = flowDetails;
	}
	
	@Override
	public int getCount() {
		return flowDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return flowDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlowDetail flowDetail = flowDetails.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.lv_flow_detail, null);
			holder = new ViewHolder();
			holder.tc_name = (TextView) convertView.findViewById(R.id.tc_name);
			holder.tc_name2 = (TextView) convertView.findViewById(R.id.tc_name2);
			holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
			holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
			holder.progress_pre = (ProgressBar) convertView.findViewById(R.id.progress_pre);
			holder.progress_pre2 = (ProgressBar) convertView.findViewById(R.id.progress_pre2);
			holder.flow_proportion = (TextView) convertView.findViewById(R.id.flow_proportion);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A state of 1, and a state of 0 or less, both show both names; any other positive state
		// hides the package name and keeps only the resource name.
		if(flowDetail.state>0){
			if(flowDetail.state==1){//当为1的时候 这个位置显示成 Product_OFF_Name的 样式
				holder.tc_name.setVisibility(View.VISIBLE);
				holder.tc_name2.setVisibility(View.VISIBLE);
				holder.tc_name.setText(flowDetail.Product_OFF_Name);
				holder.tc_name2.setText(flowDetail.Ratable_Resource_name);
			}else{
				holder.tc_name.setVisibility(View.GONE);
				holder.tc_name2.setVisibility(View.VISIBLE);
				holder.tc_name2.setText(flowDetail.Ratable_Resource_name);
			}
		}else{
			holder.tc_name.setVisibility(View.VISIBLE);
			holder.tc_name.setText(flowDetail.Product_OFF_Name);
			holder.tc_name2.setVisibility(View.VISIBLE);
			holder.tc_name2.setText(flowDetail.Ratable_Resource_name);
		}
		
		// Used is total minus balance, so a negative balance counts as use beyond the total; the
		// remaining text clamps that balance to 0.
		float used_flow = flowDetail.Ratable_Amount - flowDetail.Balance_Amount;
		float total_flow = flowDetail.Ratable_Amount;
		float flow = flowDetail.Balance_Amount;
		holder.txt2.setText(",剩余" + UnitConvUtil.delFloat(flow<0?0:flow));
		holder.txt1.setText("已用" + UnitConvUtil.delFloat(used_flow));
		
		// Dividing by total/100 gives a percentage: total 200 and balance 50 give used 150 and
		// 75.0%; a total of 0 or less yields 0 and avoids dividing by zero.
		float percent = total_flow > 0 ? used_flow / (total_flow / 100) : 0;
		// At 100 or more the second bar is shown full; exactly 100 reads "100%", while total 100
		// with balance -20 gives 120 and reads 超支20.0%.
		if(percent >= 100){ 
			holder.progress_pre2.setVisibility(View.VISIBLE);
			holder.progress_pre.setVisibility(View.GONE);
			if(percent == 100){
				holder.progress_pre2.setProgress(100);
				holder.flow_proportion.setText("100%");
				holder.flow_proportion.setTextColor(Color.WHITE);
			}else {
				holder.progress_pre2.setProgress(100);
				holder.flow_proportion.setText("超支" +fnum.format((percent-100)) + "%");
				holder.flow_proportion.setTextColor(Color.WHITE);
			}
		}else{
			holder.progress_pre2.setVisibility(View.GONE);
			holder.progress_pre.setVisibility(View.VISIBLE);
			// The int cast truncates for the bar only, so 75.9 draws the bar at 75 while the text
			// reads "75.9%".
			holder.progress_pre.setProgress((int)percent);
			holder.flow_proportion.setText(fnum.format(percent)+"%");
			holder.flow_proportion.setTextColor(Color.BLACK);
		}
		return convertView;
	}
	
	/**
	 * Cached row views, looked up once per inflated row and reused through the view tag.
	 */
	class ViewHolder{
		TextView tc_name;//套餐名称
		TextView tc_name2;//套餐名称
		TextView txt1;//已用流量
		TextView txt2;//剩余流量
		ProgressBar progress_pre;//进度
		ProgressBar progress_pre2;//进度
		TextView flow_proportion;//百分比
	}

}
