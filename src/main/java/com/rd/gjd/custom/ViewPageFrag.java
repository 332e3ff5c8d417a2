/*
 * Base for the pages of the bid detail pager. It keeps the host activity from onAttach and leaves
 * the fragment tag, the title taken from resources, and the scroll test to each page.
 */
package com.rd.gjd.custom;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import com.rd.gjd.act.scrollable.CanScrollVerticallyDelegate;

/**
 * A page of the bid detail's pager: names its fragment tag and title, and tells the drag layout
 * whether its content can still scroll.
 */
public abstract class ViewPageFrag extends Fragment implements CanScrollVerticallyDelegate {

	/** The host activity, set in onAttach. */
	protected Activity actvitiy;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// It stays set after detaching, since nothing clears it; the next attach replaces it.
		actvitiy = activity;
	}

	public abstract String getSelfTag();

	public abstract CharSequence getTitle(Resources r);

	/**
	 * Declared abstract again, so every page must answer for its own content.
	 */
	@Override
	public abstract boolean canScrollVertically(int direction);
}
