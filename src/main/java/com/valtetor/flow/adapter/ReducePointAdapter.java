/*
 * Fills a list of point records, each row showing its content plus a points line whose label
 * depends on the state value passed in at construction, and its time. One state applies to the
 * whole list.
 */
package com.valtetor.flow.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetor.flow.R;
import com.valtetor.flow.pojo.ReducePoint;

import java.util.List;

public class ReducePointAdapter extends BaseAdapter{

	private Context context;
	private List<ReducePoint> reducePoints;
	/**
	 * Chooses the label for every row: 1 for consumed points, 2 for earned points and 3 for
	 * expired points.
	 */
	private int state = 1;
	
	public ReducePointAdapter(Context context, List<ReducePoint> reducePoints,int state) {
		this.context = context;
		this.reducePoints = reducePoints;
		this.state = state;
	}
	
	@Override
	public int getCount() {
		return reducePoints.size();
	}

	@Override
	public Object getItem(int position) {
		return reducePoints.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ReducePoint rp = reducePoints.get(position);
		// A recycled view is reused, but its TextViews are looked up again on every call.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.reduce_point_item, null);
		}
		TextView content = (TextView) view.findViewById(R.id.content);
		TextView time = (TextView) view.findViewById(R.id.time);

		// A state outside 1 to 3 sets no content, so a recycled row keeps its old text.
		if(state == 1)
			content.setText(Html.fromHtml(rp.content + "<br><font color='#0EA6EE'>消耗积分:"
				+rp.jf + "分</font>"));
		else if (state == 2) {
			content.setText(Html.fromHtml(rp.content + "<br><font color='#0EA6EE'>收入积分:"
					+rp.jf + "分</font>"));
		}
		else if (state == 3) {
			content.setText(Html.fromHtml(rp.content + "<br><font color='#0EA6EE'>到期积分:"
					+rp.jf + "分</font>"));
		}
		time.setText(rp.time);
		return view;
	}

}
