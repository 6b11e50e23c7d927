/*
 * Supplies grid cells for a list of FlowPkg, each with a button that opens FlowPkgDetailtActivity.
 * The button's tag is reset to the current package on every bind, so a recycled cell always opens
 * the package it now shows, and the id given to the constructor is passed along with it.
 */
package com.valtetor.flow.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valtetor.flow.FlowPkgDetailtActivity;
import com.valtetor.flow.R;
import com.valtetor.flow.pojo.FlowPkg;

import java.util.List;

public class FlowPkgAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater inflater;

	List<FlowPkg> flowPkgs;
	
	int id;

	public FlowPkgAdapter(Context context,List<FlowPkg> flowPkgs,int id){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.flowPkgs = flowPkgs;
		this.id = id;
	}
	
	@Override
	public int getCount() {
		return flowPkgs.size();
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
		if(convertView == null){
			convertView = inflater.inflate(R.layout.gv_flow_pkg, null);
			holder = new ViewHolder();
			holder.txt_1 = (TextView) convertView.findViewById(R.id.txt_1);
			holder.txt_2 = (TextView) convertView.findViewById(R.id.txt_2);
			holder.ok = (Button) convertView.findViewById(R.id.ok);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.ok.setTag(flowPkg);
		
		holder.ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The package is read back from the clicked button's tag, then sent as the
				// "flowpkg" extra together with the adapter-wide "id".
				FlowPkg pkg = (FlowPkg) v.getTag();
				Intent intent = new Intent(context, FlowPkgDetailtActivity.class);
				intent.putExtra("flowpkg", pkg);
				intent.putExtra("id", id);
				context.startActivity(intent);
			}
			
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView txt_1;
		TextView txt_2;
		Button ok;
	}

}
