/*
 * Pager adapter over views the caller builds. instantiateItem puts the view at a position into the
 * container, destroyItem takes it out, and each view object is its own page key.
 */
package com.rd.gjd.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are the given views, in list order (HomeAct's banner). The list may be refilled later;
 * notifyDataSetChanged then rebuilds every page.
 */
public class MyPagerAdapter extends PagerAdapter {

	private final List<View> views;

	public MyPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list counts as no pages.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view may still have a parent, for example when pages are rebuilt after
		// notifyDataSetChanged. Adding a view that has a parent throws IllegalStateException, so
		// it is detached first.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// After the list is refilled the old page objects may be gone, so pages are rebuilt.
		return POSITION_NONE;
	}
}
