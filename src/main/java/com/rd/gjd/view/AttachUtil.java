/*
 * Decides from a view's scroll position whether it shows its very top: list and grid views are
 * judged by their first visible row, any other view by its vertical scroll offset.
 */
package com.rd.gjd.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * Tells whether a scrolling child shows its very top, so a DragTopLayout may take a downward drag
 * (see InvestContentAct.setTouchMode).
 */
public class AttachUtil {

	/**
	 * True when the view is scrolled to its top: a ScrollView with scrollY 0, or a list/grid whose
	 * first row is position 0 and lies fully in view (an empty one counts as at the top).
	 */
	public static boolean isScrollViewAttach(View view) {
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			if (list.getChildCount() == 0) {
				return true;
			}
			// Position 0 alone is not enough, because that row may be partly scrolled under the
			// top padding, so its top edge must reach at least the padding edge.
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return view != null && view.getScrollY() <= 0;
	}

	/** For a pull-to-refresh list's scroll callback: its top is shown when item 0 is first. */
	public static boolean isPullDownAdapterViewAttach(int firstVisibleItem) {
		return firstVisibleItem == 0;
	}
}
