/*
 * Lists FlowPkg offers, styling each row by its lb category with a colored button, an icon and a
 * colored name, and showing xq as detail text. The adapter itself is the click listener for the
 * order buttons; each button's tag holds its FlowPkg, which onClick converts into a PkgItem for
 * FlowPkgDetailt2Activity. refresh swaps in a new list and redraws.
 */
package com.valtetor.flow.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetor.flow.FlowPkgDetailt2Activity;
import com.valtetor.flow.R;
import com.valtetor.flow.pojo.FlowPkg;
import com.valtetor.flow.pojo.flpkg.PkgItem;

import java.util.List;

public class NewFlowPkg2Adapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;

	private LayoutInflater inflater;

	private List<FlowPkg> flowPkgs;

	/**
	 * Passed unchanged as the "id" extra on every order intent.
	 */
	private int id;

	FlowPkg flowPkg;

	public NewFlowPkg2Adapter(Context context, List<FlowPkg> flowPkgs,int id) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.flowPkgs = flowPkgs;
		this.id = id;
	}
	
	@Override
	public int getCount() {
		return flowPkgs.size();
	}
	/**
	 * Replaces the list reference and calls notifyDataSetChanged so getCount and getView read the
	 * new data.
	 */
	public  void  refresh(List<FlowPkg> flowPkgs){
		this.flowPkgs = flowPkgs;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return flowPkgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlowPkg flowPkg = flowPkgs.get(position);
		ViewHolder holder = null;
		
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.lv_flow_pkg2, null);
			
			holder = new ViewHolder();
			holder.flow_image = (ImageView)convertView.findViewById(R.id.flow_image);
			holder.flow_name = (TextView) convertView.findViewById(R.id.flow_name);
			holder.btn_dg = (Button)convertView.findViewById(R.id.btn_dg);
			holder.flow_detail = (TextView)convertView.findViewById(R.id.flow_detail);
			convertView.setTag(holder);
			
			
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.flow_detail.setText(flowPkg.xq);
		
		// The tag is reset on every bind so the shared onClick finds the package this recycled row
		// now shows.
		holder.btn_dg.setTag(flowPkg);
		
		// Padding is zeroed both before and after the background is set because setting a drawable
		// background can apply that drawable's own padding.
		holder.btn_dg.setPadding(0, 0, 0, 0);
		
		// Each of the six lb values selects a button drawable, an icon and a matching hex font
		// color wrapped round package_content through Html.fromHtml.
		if(flowPkg.lb == 111){//加餐包
			holder.btn_dg.setBackgroundResource(R.drawable.color_block_purple);
			holder.flow_image.setBackgroundResource(R.drawable.buy_icon_jiacanbao);
			holder.flow_name.setText(Html.fromHtml("<font color='#bda9ee'>"+flowPkg.package_content+"</font>"));
			
		}else if(flowPkg.lb == 222){//限时包
			holder.btn_dg.setBackgroundResource(R.drawable.color_block_blue);
			holder.flow_image.setBackgroundResource(R.drawable.buy_icon_xianshibao);
			holder.flow_name.setText(Html.fromHtml("<font color='#71caea'>"+flowPkg.package_content+"</font>"));
			
		}else if(flowPkg.lb == 333){//定向包
			holder.btn_dg.setBackgroundResource(R.drawable.color_block_green);
			holder.flow_image.setBackgroundResource(R.drawable.buy_icon_dingxiangbao);
			holder.flow_name.setText(Html.fromHtml("<font color='#a4d174'>"+flowPkg.package_content+"</font>"));
			
		}else if(flowPkg.lb == 444){//畅聊包
			holder.btn_dg.setBackgroundResource(R.drawable.color_block_blue);
			holder.flow_image.setBackgroundResource(R.drawable.buy_icon_changliaobao);
			holder.flow_name.setText(Html.fromHtml("<font color='#71caea'>"+flowPkg.package_content+"</font>"));
			
		}else if(flowPkg.lb == 555){//包月包
			holder.btn_dg.setBackgroundResource(R.drawable.color_block_red);
			holder.flow_image.setBackgroundResource(R.drawable.buy_icon_baoyuebao);
			holder.flow_name.setText(Html.fromHtml("<font color='#fc9680'>"+flowPkg.package_content+"</font>"));
			
		}else if(flowPkg.lb == 666){//加油包
			holder.btn_dg.setBackgroundResource(R.drawable.color_block_green);
			holder.flow_image.setBackgroundResource(R.drawable.buy_icon_jiayoubao);
			holder.flow_name.setText(Html.fromHtml("<font color='#a4d174'>"+flowPkg.package_content+"</font>"));
			
		}
		holder.btn_dg.setPadding(0, 0, 0, 0);
		// One listener, this adapter, serves every order button and tells them apart only through
		// their tags.
		holder.btn_dg.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		FlowPkg flowPkg = (FlowPkg)v.getTag();
		switch (v.getId()) {
		case R.id.btn_dg://订购
			
			Intent intent = new Intent(context, FlowPkgDetailt2Activity.class);
			// FlowPkgDetailt2Activity reads a PkgItem: the SMS code, name, title and terms of this package.
			PkgItem item = new PkgItem();
			// pkgid feeds the SMS code, and package_content feeds both the name and the
			// confirmation question, so the detail screen needs nothing from FlowPkg itself.
			item.setSmscode(flowPkg.pkgid);
			item.setPkgname(flowPkg.package_content);
			item.setPkgconfirm("您确定要订购" + flowPkg.package_content + "？");
			item.setPkgexplain(flowPkg.content);
			intent.putExtra("flowpkg", item);
			intent.putExtra("id", id);
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}

	class ViewHolder {
		ImageView flow_image;
		TextView flow_name;
		Button btn_dg;
		TextView flow_detail;
	}

}
