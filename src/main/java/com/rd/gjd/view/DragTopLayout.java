/*
 * Places a top view and a content view from one value, the content's top edge. It runs from
 * collapseOffset (collapsed) to the top view's height (open), or a sixth of the layout height
 * further with over-drag. Touch handling decides whether a vertical drag belongs here or to the
 * children and moves that edge with the finger. On release a Scroller animates it to an end, and
 * layout passes re-place both children from the same value.
 */
package com.rd.gjd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.rd.gjd.R;

/**
 * A top view with a content view below it. Dragging the content up collapses the top view (it
 * slides out upwards) until only dtlCollapseOffset px of it remain; dragging down expands it
 * again. On release it settles fully open or fully collapsed.
 * <p>
 * The two views are the children named by dtlTopView / dtlDragContentView, or else the first and
 * the second child. A downward drag inside the content is only taken while setTouchMode(true)
 * says the content shows its top (see AttachUtil); an upward drag is taken while the top view is
 * not collapsed yet. Attributes: dtlOpen (start open, default true), dtlCollapseOffset
 * (dimension), dtlOverDrag (the content may be pulled a little below the open position and springs
 * back, default true), dtlCaptureTop (drags that start on the top view move it too, default true).
 */
public class DragTopLayout extends FrameLayout {

	private static final int SETTLE_DURATION = 300;

	private final int topViewId;
	private final int dragContentViewId;
	private final int collapseOffset;
	private final boolean overDrag;
	private final boolean captureTop;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final Scroller scroller;

	private View topView;
	private View dragContentView;
	private boolean open;
	/**
	 * Starts true, so a fresh layout may take downward drags before any list has reported its
	 * position through setTouchMode.
	 */
	private boolean shouldIntercept = true;
	/** Top edge of the content view; -1 until the first layout. */
	private int contentTop = -1;
	private int topViewHeight;

	private boolean dragging;
	private float downX, downY, lastY;
	private VelocityTracker velocityTracker;

	public DragTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragTopLayout);
		topViewId = a.getResourceId(R.styleable.DragTopLayout_dtlTopView, View.NO_ID);
		dragContentViewId = a.getResourceId(R.styleable.DragTopLayout_dtlDragContentView, View.NO_ID);
		collapseOffset = a.getDimensionPixelSize(R.styleable.DragTopLayout_dtlCollapseOffset, 0);
		open = a.getBoolean(R.styleable.DragTopLayout_dtlOpen, true);
		overDrag = a.getBoolean(R.styleable.DragTopLayout_dtlOverDrag, true);
		captureTop = a.getBoolean(R.styleable.DragTopLayout_dtlCaptureTop, true);
		a.recycle();
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		// Four times the system minimum, so only a clear flick decides the direction on release;
		// slower releases settle by position.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
		scroller = new Scroller(context, new DecelerateInterpolator());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		topView = topViewId != View.NO_ID ? findViewById(topViewId) : null;
		dragContentView = dragContentViewId != View.NO_ID ? findViewById(dragContentViewId) : null;
		if (topView == null && getChildCount() > 0) {
			topView = getChildAt(0);
		}
		if (dragContentView == null && getChildCount() > 1) {
			dragContentView = getChildAt(1);
		}
		if (topView == null || dragContentView == null) {
			throw new IllegalStateException("DragTopLayout needs a top view and a drag content view");
		}
	}

	/**
	 * true: the content shows its top, so a downward drag may expand the top view; false: the
	 * content scrolls by itself.
	 */
	public void setTouchMode(boolean shouldIntercept) {
		this.shouldIntercept = shouldIntercept;
	}

	private int openTop() {
		return topViewHeight;
	}

	private int maxTop() {
		// Example: a 200 px top view in a 1200 px tall layout lets the content go down to 400 with
		// over-drag on, and only to 200 with it off.
		return overDrag ? topViewHeight + getHeight() / 6 : topViewHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The content fills everything the collapsed top view leaves free.
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - collapseOffset;
		// Measured after super, so this EXACTLY height replaces whatever the frame gave the
		// content; a 1000 px tall layout with no padding and a 100 px offset makes it 900 px tall.
		dragContentView.measure(
				MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		topViewHeight = topView.getMeasuredHeight();
		// Outside a drag or settle, the edge is recomputed from the open flag so a changed top
		// view height takes effect; during one, the current edge is only clamped to the new range
		// so the gesture carries on.
		if (contentTop < 0 || (!dragging && scroller.isFinished())) {
			contentTop = open ? openTop() : collapseOffset;
		} else {
			contentTop = Math.max(collapseOffset, Math.min(contentTop, maxTop()));
		}
		placeChildren();
	}

	private void placeChildren() {
		int l = getPaddingLeft();
		int t = getPaddingTop();
		// The top view slides up only as far as the content rises above its open position: content
		// at 150 with a 200 px top view shifts it up 50 px, while over-drag below 200 leaves it at
		// 0.
		int topShift = Math.min(contentTop, topViewHeight) - topViewHeight;
		topView.layout(l, t + topShift, l + topView.getMeasuredWidth(), t + topShift + topViewHeight);
		dragContentView.layout(l, t + contentTop, l + dragContentView.getMeasuredWidth(),
				t + contentTop + dragContentView.getMeasuredHeight());
	}

	private void moveContentTo(int newTop) {
		newTop = Math.max(collapseOffset, Math.min(newTop, maxTop()));
		if (newTop != contentTop) {
			contentTop = newTop;
			placeChildren();
			invalidate();
		}
	}

	private void settle(float velocityY) {
		boolean toOpen;
		if (velocityY > minFlingVelocity) {
			toOpen = true;
		} else if (velocityY < -minFlingVelocity) {
			toOpen = false;
		} else {
			// Without a fling the nearer end wins: with open at 200 and offset 40 the midpoint is
			// 120, so a release at 130 opens and one at 120 collapses.
			toOpen = contentTop > (openTop() + collapseOffset) / 2;
		}
		// open changes at once, so a layout pass after the animation ends places the content at
		// the new end.
		open = toOpen;
		int target = toOpen ? openTop() : collapseOffset;
		scroller.abortAnimation();
		scroller.startScroll(0, contentTop, 0, target - contentTop, SETTLE_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			moveContentTo(scroller.getCurrY());
			postInvalidate();
		}
	}

	/** Whether a vertical move of dy (from the touch down point) should drag the top view. */
	private boolean wantsDrag(float dy) {
		if (dy < 0) {
			return contentTop > collapseOffset;
		}
		// Downward moves are allowed when the touch began on the top view's visible part (with
		// captureTop) or the content reports its top, and only while there is still room below.
		boolean onTop = captureTop && downY < contentTop;
		return (shouldIntercept || onTop) && contentTop < maxTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = lastY = ev.getY();
			dragging = false;
			// A new touch stops a running settle so the finger takes over at the current position;
			// open keeps the value settle gave it.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			trackVelocity(ev, true);
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev, false);
			float dy = ev.getY() - downY;
			float dx = ev.getX() - downX;
			// The move must pass the slop and be more vertical than horizontal; once dragging,
			// returning true hands the rest of the gesture to onTouchEvent.
			if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && wantsDrag(dy)) {
				dragging = true;
				// lastY restarts here so the slop distance is not applied as a jump on the first
				// drag step.
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch (e.g. on the top view's empty area).
			downX = ev.getX();
			downY = lastY = ev.getY();
			trackVelocity(ev, true);
			// Returning false means no more events of this gesture reach this view, so from an
			// empty area only touches on the visible top view can start a drag.
			return captureTop && downY < contentTop;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev, false);
			if (!dragging) {
				float dy = ev.getY() - downY;
				if (Math.abs(dy) > touchSlop && wantsDrag(dy)) {
					dragging = true;
					lastY = ev.getY();
				}
				return true;
			}
			// The edge follows the finger by the step since the last event; a move from y 300 to
			// 312 lowers the content by 12 px, subject to the clamp.
			moveContentTo(contentTop + (int) (ev.getY() - lastY));
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				float velocity = 0;
				if (velocityTracker != null) {
					// A window of 1000 ms gives px per second, the unit minFlingVelocity uses;
					// positive means downward, toward open.
					velocityTracker.computeCurrentVelocity(1000);
					velocity = velocityTracker.getYVelocity();
				}
				dragging = false;
				settle(velocity);
			} else if (contentTop > openTop()) {
				settle(0);
			}
			releaseVelocity();
			return true;
		default:
			return true;
		}
	}

	private void trackVelocity(MotionEvent ev, boolean restart) {
		if (restart) {
			releaseVelocity();
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseVelocity() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
