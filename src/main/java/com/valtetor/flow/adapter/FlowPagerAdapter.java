/*
 * Pager adapter over views built beforehand. Instantiating a page adds the stored view to the
 * pager and returns that view as the page key, which is why isViewFromObject compares identity.
 * Destroying a page removes the view from the pager but keeps it in the list, so the same view is
 * added again later.
 */
package com.valtetor.flow.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页流量圆环的翻页适配器，页面为事先填充好的视图
 */
public class FlowPagerAdapter extends PagerAdapter {

	private List<View> views;

	public FlowPagerAdapter(Context context, List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
