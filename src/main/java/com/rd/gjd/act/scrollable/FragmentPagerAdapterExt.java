/*
 * Pager adapter that keeps fragments by tag. The ViewPager calls instantiateItem and destroyItem
 * as pages enter and leave its range, and these queue attach, add or detach steps in one shared
 * transaction. finishUpdate commits that transaction and runs it at once. setPrimaryItem moves the
 * menu visibility and the user-visible hint to the page now shown, and isViewFromObject matches
 * pages through the fragment's view.
 */
package com.rd.gjd.act.scrollable;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Like FragmentPagerAdapter, but each page's fragment is added under makeFragmentTag(position), so
 * the host can find it again with findFragmentByTag (InvestContentAct does). A fragment the
 * FragmentManager still holds under that tag is attached again instead of a new one from getItem.
 * Pages leaving the ViewPager's range are detached, not removed.
 */
public abstract class FragmentPagerAdapterExt extends PagerAdapter {

	private final FragmentManager fragmentManager;
	/**
	 * Collects all changes of one update pass. It is null between passes and created lazily by the
	 * first instantiateItem or destroyItem of a pass.
	 */
	private FragmentTransaction curTransaction = null;
	/**
	 * The page last made primary; only this fragment has its menu and user-visible hint on.
	 */
	private Fragment currentPrimaryItem = null;

	public FragmentPagerAdapterExt(FragmentManager fm) {
		fragmentManager = fm;
	}

	/** The fragment of the page at position. */
	public abstract Fragment getItem(int position);

	/** The tag the page's fragment is added under. */
	public abstract String makeFragmentTag(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		String tag = makeFragmentTag(position);
		// A fragment still held under the tag is reused, whether it was detached earlier or
		// restored by the FragmentManager, so getItem runs only the first time a position is
		// shown.
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			curTransaction.attach(fragment);
		} else {
			fragment = getItem(position);
			// Added into the ViewPager's own container by its id, so the ViewPager must have an
			// id.
			curTransaction.add(container.getId(), fragment, tag);
		}
		// New and reattached pages start hidden; setPrimaryItem turns on the one being shown.
		if (fragment != currentPrimaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		// Detaching keeps the fragment in the FragmentManager under its tag, so its state survives
		// and instantiateItem finds it again; only its view is torn down.
		curTransaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != currentPrimaryItem) {
			if (currentPrimaryItem != null) {
				currentPrimaryItem.setMenuVisibility(false);
				currentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			currentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (curTransaction != null) {
			// commitAllowingStateLoss lets an update after onSaveInstanceState go ahead instead of
			// throwing. executePendingTransactions then runs it at once, so the fragments' views
			// exist when the ViewPager calls isViewFromObject.
			curTransaction.commitAllowingStateLoss();
			curTransaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A fragment whose view is not created yet has a null view and so matches no page.
		return ((Fragment) object).getView() == view;
	}
}
