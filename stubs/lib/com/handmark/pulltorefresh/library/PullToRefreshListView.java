// Replaces PullToRefreshListView of the Android-PullToRefresh library (not in any reachable registry).
// Working replacement: a ListView that refreshes on a pull down at its top / a pull up at its end (as Mode allows),
// showing "正在刷新..." in a header / footer row until onRefreshComplete(). The header row is always present
// (empty while idle), so item positions seen by listeners are shifted by 1, as the callers expect (position - 1).
// Being a ListView, it also serves screens that cast the same layout view to ListView (act_tender).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {
	private final Puller puller;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		puller = new Puller(context, this);
		FrameLayout top = new FrameLayout(context);
		top.addView(puller.header);
		addHeaderView(top, null, false);
		FrameLayout bottom = new FrameLayout(context);
		bottom.addView(puller.footer);
		addFooterView(bottom, null, false);
	}

	public void setMode(Mode mode) {
		puller.mode = mode;
	}

	/**
	 * Only the two-callback listener is accepted; the library also takes the single-callback
	 * OnRefreshListener, and it offers getRefreshableView(), which is absent here.
	 */
	@Override
	public void setOnRefreshListener(OnRefreshListener2<ListView> listener) {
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

	private boolean atStart() {
		return getChildCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop();
	}

	private boolean atEnd() {
		return getChildCount() == 0 || getLastVisiblePosition() >= getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getListPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return puller.onTouch(ev, atStart(), atEnd()) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean was = puller.isPulling();
		if (!puller.onTouch(ev, atStart(), atEnd())) {
			return super.onTouchEvent(ev);
		}
		if (!was) {
			// the pull takes over: the list stops its own scrolling / click tracking
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return true;
	}
}
