/*
 * List adapter over a fixed list of Act items: each row shows the title, and the new marker is
 * visible only when isNewOne is true. Rows are recycled, so the marker's visibility is set on
 * every bind in both directions.
 */
package com.valtetor.flow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetor.flow.R;
import com.valtetor.flow.pojo.Act;

import java.util.List;

/**
 * 活动专区列表：每行显示活动标题，新活动带"new"标记
 */
public class ActAdapter extends BaseAdapter {

	private Context context;
	private List<Act> acts;

	public ActAdapter(Context context, List<Act> acts) {
		this.context = context;
		this.acts = acts;
	}

	@Override
	public int getCount() {
		return acts.size();
	}

	@Override
	public Object getItem(int position) {
		return acts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Inflating with a null parent means the row root's layout params are not applied.
			view = LayoutInflater.from(context).inflate(R.layout.item_act, null);
		}
		Act act = acts.get(position);
		((TextView) view.findViewById(R.id.act_title)).setText(act.getTitle());
		view.findViewById(R.id.act_new).setVisibility(
				act.isNewOne() ? View.VISIBLE : View.GONE);
		return view;
	}
}
