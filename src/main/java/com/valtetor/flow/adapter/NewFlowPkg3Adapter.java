/*
 * Lists PkgItem entries whose icon, color and text all come from the data rather than from fixed
 * categories. Each bind loads the icon through ImageLoader, paints the order button and name in
 * pkgcolor, and shows pkgcare as detail; the order button's tag carries the PkgItem, which onClick
 * passes as-is to FlowPkgDetailt2Activity. refresh swaps the list and redraws.
 */
package com.valtetor.flow.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.valtetor.flow.pojo.flpkg.PkgItem;
import com.valtetor.flow.util.ImageLoader;

import java.util.List;

public class NewFlowPkg3Adapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private List<PkgItem>  pkgItems;
	private ImageLoader imageLoader;
	public NewFlowPkg3Adapter(Context context, List<PkgItem> pkgItems) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.pkgItems = pkgItems;
		imageLoader = new ImageLoader(context);
		// Passes the launcher icon to setStub_id before any image is displayed.
		imageLoader.setStub_id(R.drawable.ic_launcher);
	}
	
	@Override
	public int getCount() {
		return pkgItems.size();
	}
	public  void  refresh(List<PkgItem> pkgItems){
		this.pkgItems = pkgItems;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return pkgItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PkgItem fPkgItem = pkgItems.get(position);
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
		holder.flow_detail.setText(fPkgItem.getPkgcare());
		// The tag is reset on every bind so the shared onClick reads the item this recycled row
		// now shows.
		holder.btn_dg.setTag(fPkgItem);
		holder.btn_dg.setPadding(0, 0, 0, 0);
		imageLoader.displayImage(fPkgItem.getIcon(), holder.flow_image);

		// pkgcolor is used twice, as a parsed button color and as a font attribute, so it must be
		// a form Color.parseColor accepts such as #RRGGBB or #AARRGGBB; otherwise parseColor
		// throws IllegalArgumentException and the row fails to bind.
		holder.btn_dg.setBackgroundColor(Color.parseColor(fPkgItem.getPkgcolor()));
		holder.flow_name.setText(Html.fromHtml("<font color='"+fPkgItem.getPkgcolor()+"'>"+fPkgItem.getPkgname()+"</font>"));
		holder.btn_dg.setPadding(0, 0, 0, 0);
		holder.btn_dg.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		PkgItem flowPkg = (PkgItem) v.getTag(); 
		switch (v.getId()) {
		case R.id.btn_dg://订购
			Intent intent = new Intent(context, FlowPkgDetailt2Activity.class);
			// Only the "flowpkg" extra is sent here; unlike the FlowPkg adapters, no "id" extra is
			// added.
			intent.putExtra("flowpkg", flowPkg);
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
