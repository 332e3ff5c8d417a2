/*
 * Drives pull-to-refresh, load-more and swipe-to-remove from one touch stream. Downward pulls at
 * the top grow the header content's height, upward pulls at the end grow the footer's bottom
 * margin. On release the header state decides whether onRefresh fires, and a Scroller read in
 * computeScroll animates the height or margin back. A sideways move on a data row is claimed while
 * intercepting, scrolls that row's content, and on release either reports the row or snaps it
 * back. The caller ends each request with stopRefresh or stopLoadMore.
 */
package com.rd.gjd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.rd.gjd.R;

/**
 * ListView with a pull-down header (release to refresh), a footer (pull up or tap to load more)
 * and swipe-to-remove rows.
 * <p>
 * The header is list position 0, so data row i is at position i + 1 in item clicks and in
 * RemoveListener.removeItem. A row dragged sideways by more than a third of its width is reported
 * through removeItem; while a row is being dragged isSlide is true and itemView is that row.
 */
public class XListView extends ListView {

	/** Pull and load-more requests. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** A row was swiped away; position counts the header like item clicks do. */
	public interface RemoveListener {
		void removeItem(int position);
	}

	/** True while (and after) a row is dragged sideways; reset on the next touch down. */
	public static boolean isSlide = false;
	/** The row touched last, the one a sideways drag moves. */
	public static View itemView;

	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Pixels of footer margin beyond which a release starts loading.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger travel is divided by this, so the header grows about 1 px for every 1.8 px pulled.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_BUSY = 2;

	private final Scroller scroller;
	private final int touchSlop;
	private IXListViewListener listViewListener;
	private RemoveListener removeListener;

	private View header, headerContent, headerArrow, headerProgress;
	private TextView headerHint;
	private int headerContentHeight;
	private int headerState = STATE_NORMAL;
	private boolean refreshing = false;

	private View footer, footerContent, footerProgress;
	private TextView footerHint;
	private int footerState = STATE_NORMAL;
	private boolean pullLoadEnable = false;
	private boolean loadingMore = false;
	private boolean footerAdded = false;

	/**
	 * Tells computeScroll whether the shared scroller's values are the header height or the footer
	 * margin; starting one animation replaces the other.
	 */
	private int scrollBack;
	/**
	 * -1 between gestures; onTouchEvent reseeds it from the first event it sees when the down was
	 * not recorded.
	 */
	private float lastY = -1;
	private float downX, downY;
	private int slidePosition = INVALID_POSITION;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new DecelerateInterpolator());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		// The header starts at zero height, so position 0 is in the list but shows nothing.
		setHeaderVisibleHeight(0);
		addHeaderView(header);

		footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setVisibility(View.GONE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so it always stays the last row.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listViewListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	/** Shows the footer ("查看更多") and allows pull-up / tap loading. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			loadingMore = false;
			footerContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			footer.setClickable(true);
		} else {
			footerContent.setVisibility(View.GONE);
			footer.setClickable(false);
		}
	}

	/** Ends a refresh: the header scrolls back out of view. */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			resetHeaderHeight();
		}
		// The state is reset even when no refresh was running, so the arrow and hint always return
		// to normal.
		setHeaderState(STATE_NORMAL);
	}

	/** Ends a load-more: the footer shows its normal hint again. */
	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
		}
		setFooterState(STATE_NORMAL);
	}

	// ------------------------------------------------------------ header / footer

	private int getHeaderVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private int headerContentHeight() {
		// Cached after the first positive measure; a zero result, before the header has real
		// content, is measured again on the next call.
		if (headerContentHeight <= 0) {
			// Measured once with unlimited height: the full height of arrow, hint and progress.
			headerContent.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			headerContentHeight = headerContent.getMeasuredHeight();
		}
		return headerContentHeight;
	}

	private void setHeaderState(int state) {
		headerState = state;
		headerArrow.setVisibility(state == STATE_BUSY ? View.INVISIBLE : View.VISIBLE);
		headerArrow.setRotation(state == STATE_READY ? 180f : 0f);
		headerProgress.setVisibility(state == STATE_BUSY ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(state == STATE_BUSY ? R.string.xlistview_header_hint_loading
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		footerState = state;
		footerProgress.setVisibility(state == STATE_BUSY ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(state == STATE_BUSY ? View.INVISIBLE : View.VISIBLE);
		footerHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private int getFooterBottomMargin() {
		return ((MarginLayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		MarginLayoutParams lp = (MarginLayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		footerContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!refreshing) {
			// The header turns ready once it is pulled taller than its full content: with 60 px of
			// content, 61 px visible means a release will refresh.
			setHeaderState(getHeaderVisibleHeight() > headerContentHeight() ? STATE_READY : STATE_NORMAL);
		}
		// Keeps position 0 pinned at the top while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing the header stays fully shown; otherwise it goes away.
		if (refreshing && height <= headerContentHeight()) {
			return;
		}
		int target = refreshing ? headerContentHeight() : 0;
		scrollBack = SCROLL_BACK_HEADER;
		scroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		if (pullLoadEnable && !loadingMore) {
			// Ready is shown only while loading is possible; the margin itself grows either way.
			setFooterState(margin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(margin);
	}

	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		if (margin > 0) {
			scrollBack = SCROLL_BACK_FOOTER;
			scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Tap and pull-release both end here; a load already running or loading switched off
		// blocks a second onLoadMore.
		if (!pullLoadEnable || loadingMore) {
			return;
		}
		loadingMore = true;
		setFooterState(STATE_BUSY);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLL_BACK_HEADER) {
				setHeaderVisibleHeight(scroller.getCurrY());
			} else {
				setFooterBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	// ------------------------------------------------------------ touch

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// A sideways drag on a data row is taken from the row's own children.
			if (checkSlide(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void startTouch(MotionEvent ev) {
		isSlide = false;
		lastY = ev.getRawY();
		downX = ev.getX();
		downY = ev.getY();
		// pointToPosition counts the header, so the first data row is position 1.
		slidePosition = pointToPosition((int) downX, (int) downY);
		// Only rows between header and footer can slide; on the header, the footer or empty space
		// itemView is null and slidePosition is cleared.
		boolean dataRow = slidePosition != INVALID_POSITION && slidePosition >= getHeaderViewsCount()
				&& slidePosition < getCount() - getFooterViewsCount();
		// getChildAt takes an index among the visible children, hence the subtraction of the first
		// visible position.
		itemView = dataRow ? getChildAt(slidePosition - getFirstVisiblePosition()) : null;
		if (!dataRow) {
			slidePosition = INVALID_POSITION;
		}
	}

	private boolean checkSlide(MotionEvent ev) {
		if (isSlide) {
			return true;
		}
		if (removeListener == null || itemView == null || slidePosition == INVALID_POSITION) {
			return false;
		}
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		// A slide needs horizontal travel over the slop and more than twice the vertical travel:
		// dx 30 with dy 14 slides, dx 30 with dy 16 does not.
		if (dx > touchSlop && dx > dy * 2) {
			isSlide = true;
		}
		return isSlide;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isSlide && checkSlide(ev)) {
				// The list stops its own scroll / press handling for this gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (isSlide) {
				// The content scrolls opposite to the offset: a finger 40 px to the right gives
				// scrollTo(-40), shifting the row's content 40 px right.
				itemView.scrollTo((int) (downX - ev.getX()), 0);
				return true;
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header comes first: at the top, a downward pull, or any move while the header
			// still shows, changes its height; only otherwise is the footer considered.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// The sign is flipped so an upward finger move grows the margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (isSlide) {
				// A cancel also snaps the row back, but only an up can remove it.
				finishSlide(ev.getX(), ev.getActionMasked() == MotionEvent.ACTION_UP);
				return true;
			}
			if (getFirstVisiblePosition() == 0) {
				// refreshing keeps onRefresh from firing again while a request is running.
				if (!refreshing && headerState == STATE_READY) {
					refreshing = true;
					setHeaderState(STATE_BUSY);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				}
				// Runs after refreshing is set, so a just-started refresh keeps the header at full
				// height instead of hiding it.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (footerState == STATE_READY) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		default:
			break;
		}
		// The list's own handling still sees the event, so normal scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

	private void finishSlide(float x, boolean released) {
		View row = itemView;
		float dx = Math.abs(x - downX);
		// The row's content returns to its place before the decision, so it is never left shifted.
		row.scrollTo(0, 0);
		// Removal needs a release past a third of the row width: a 720 px row must move more than
		// 240 px.
		if (released && row.getWidth() > 0 && dx > row.getWidth() / 3f && removeListener != null) {
			// A row with a coating (listitem_web) uncovers its delete mark until the listener,
			// which also clears isSlide, has handled the row.
			View coating = row.findViewById(R.id.tv_coating);
			if (coating != null) {
				coating.setVisibility(View.INVISIBLE);
			}
			removeListener.removeItem(slidePosition);
		} else {
			// Only the snap-back path clears isSlide here; after a removal it stays true until the
			// listener or the next touch down clears it.
			isSlide = false;
		}
	}
}
