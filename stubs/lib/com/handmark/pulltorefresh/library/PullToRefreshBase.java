// Replaces PullToRefreshBase of the Android-PullToRefresh library (not in any reachable registry).
// Working replacement, written from this app's callers. It is an interface here, not a LinearLayout, so that
// PullToRefreshListView can itself be a ListView (layout act_tender is cast to both). The gesture lives in Puller.
package com.handmark.pulltorefresh.library;

import android.view.View;

/**
 * Mode has only two values here; the library's Mode also has DISABLED, PULL_FROM_END and
 * MANUAL_REFRESH_ONLY.
 */
public interface PullToRefreshBase<T extends View> {

	/** Which pulls start a refresh: PULL_FROM_START (the default) only a pull down at the top, BOTH also a pull up at the end. */
	enum Mode { PULL_FROM_START, BOTH }

	interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	void setOnRefreshListener(OnRefreshListener2<T> listener);

	boolean isRefreshing();

	void onRefreshComplete();
}
