// Replaces PullToRefreshScrollView of the Android-PullToRefresh library (not in any reachable registry).
// Working replacement: a vertical LinearLayout of header text and ScrollView. The children written inside its
// layout tag go into the ScrollView. A pull down at the top refreshes, showing "正在刷新..." until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * There is no setMode here and atEnd is always false, so only a pull down at the top refreshes;
 * the library's scroll view takes setMode and can also refresh on a pull up at its bottom.
 */
public class PullToRefreshScrollView extends LinearLayout implements PullToRefreshBase<ScrollView> {
	private final Puller puller;
	private final ScrollView scroll;

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		puller = new Puller(context, this);
		super.addView(puller.header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		scroll = new ScrollView(context);
		super.addView(scroll, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Views added from the layout (or by code) go into the ScrollView. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		scroll.addView(child, params);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener2<ScrollView> listener) {
		puller.listener = listener;
	}

	@Override
	public boolean isRefreshing() {
		return puller.refreshing;
	}

	@Override
	public void onRefreshComplete() {
		puller.complete();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return puller.onTouch(ev, scroll.getScrollY() == 0, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		puller.onTouch(ev, scroll.getScrollY() == 0, false);
		return true;
	}
}
