// Part of the Android-PullToRefresh replacement (working replacement): the pull gesture and refresh state
// shared by PullToRefreshListView and PullToRefreshScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

final class Puller {
	private final PullToRefreshBase<?> owner;
	final TextView header, footer;
	private final int slop, trigger;
	PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.PULL_FROM_START;
	@SuppressWarnings("rawtypes")
	PullToRefreshBase.OnRefreshListener2 listener;
	private float downY;
	/** 1 while pulling down from the start, -1 while pulling up from the end, 0 otherwise. */
	private int pull;
	boolean refreshing;

	Puller(Context context, PullToRefreshBase<?> owner) {
		this.owner = owner;
		header = label(context);
		footer = label(context);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		trigger = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	private static TextView label(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setVisibility(View.GONE);
		return tv;
	}

	boolean isPulling() {
		return pull != 0;
	}

	/** Follows one touch event; true while the event belongs to a pull (the owner then keeps it from its content). */
	@SuppressWarnings("unchecked")
	boolean onTouch(MotionEvent ev, boolean atStart, boolean atEnd) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (pull == 0 && !refreshing && listener != null) {
				if (dy > slop && atStart) {
					pull = 1;
				} else if (dy < -slop && atEnd && mode == PullToRefreshBase.Mode.BOTH) {
					pull = -1;
				}
			}
			if (pull == 0) {
				return false;
			}
			boolean far = dy * pull >= trigger;
			// The label only appears or hides; the content never moves with the finger, unlike the
			// library, which scrolls the view by the pull distance and animates it back.
			show(pull == 1 ? header : footer, far ? "松开刷新" : pull == 1 ? "下拉刷新" : "上拉加载更多");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int was = pull;
			pull = 0;
			if (was == 0) {
				return false;
			}
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy * was >= trigger) {
				refreshing = true;
				show(was == 1 ? header : footer, "正在刷新...");
				if (was == 1) {
					listener.onPullDownToRefresh(owner);
				} else {
					listener.onPullUpToRefresh(owner);
				}
			} else {
				hide();
			}
			return true;
		default:
			return pull != 0;
		}
	}

	void complete() {
		refreshing = false;
		hide();
	}

	private void show(TextView tv, String text) {
		tv.setText(text);
		tv.setVisibility(View.VISIBLE);
	}

	private void hide() {
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}
}
