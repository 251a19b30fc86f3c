/*
 * Keeps at most three children, the pages around current, laid side by side one view width apart,
 * and scrolls itself horizontally to show the current one. setCurrent is the single place that
 * changes the page: it rebuilds the children, reusing views already built, sets the scroll and
 * tells the indicator. On release, a touch drag picks the next page by fling speed or distance,
 * and the Handler runs next, which advances the page and reposts itself until the view is
 * detached.
 */
package com.selririx.android.lib.imageindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Pages sideways through its adapter's views, one full-width page each; a swipe moves one page.
 * Only the shown page and its two neighbours are built. {@link #setmSideBuffer(int)} gives the
 * number of distinct pages: an adapter may report a much larger count that repeats them, and the
 * indicator shows position modulo that number. {@link #startAutoFlowTimer()} moves on one page
 * every {@link #setTimeSpan(long)} ms (from the last page back to the first); a touch holds it.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private Adapter adapter;
	/**
	 * current is the shown adapter position and firstPosition the adapter position of child 0, so
	 * a page's child index is its position minus firstPosition.
	 */
	private int current, firstPosition, sideBuffer = 1;
	private FlowIndicator indicator;
	private long timeSpan = 3000;
	private boolean autoFlow, dragging;
	private float downX, lastX;
	private VelocityTracker velocityTracker;
	private final Scroller scroller;
	private final int touchSlop, flingVelocity;
	private final Handler handler = new Handler();

	/**
	 * Reposts itself even while the adapter is empty, so the timer keeps running.
	 */
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (getCount() > 0) {
				// Going from the last page back to 0 is more than one step, so setCurrent jumps
				// there without the slide.
				setCurrent(current + 1 < getCount() ? current + 1 : 0, true);
			}
			handler.postDelayed(this, timeSpan);
		}
	};

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Drops every child so setCurrent takes fresh views from the adapter; current is kept
			// and clamped to the new count.
			removeAllViewsInLayout();
			setCurrent(current, false);
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		flingVelocity = config.getScaledMinimumFlingVelocity() * 4;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		removeAllViewsInLayout();
		setCurrent(0, false);
	}

	@Override
	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(current - firstPosition);
	}

	@Override
	public int getSelectedItemPosition() {
		return current;
	}

	@Override
	public void setSelection(int position) {
		setCurrent(position, false);
	}

	/** The number of distinct pages, the dots of the indicator. */
	public void setmSideBuffer(int count) {
		// Never below 1, so the indicator's modulo has a non-zero divisor; the indicator
		// remeasures for the new count.
		sideBuffer = Math.max(1, count);
		if (indicator != null) {
			indicator.setViewFlow(this);
		}
	}

	public int getViewsCount() {
		return sideBuffer;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		// flowIndicator must not be null; it is brought in line with the current page at once.
		indicator.setViewFlow(this);
		indicator.onSwitched(getSelectedView(), current);
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		// Removing first keeps a repeated call from queueing a second timer.
		handler.removeCallbacks(next);
		handler.postDelayed(next, timeSpan);
	}

	/**
	 * Shows position (clamped to the adapter) and rebuilds the pages around it. When animate is set
	 * and the old page is a neighbour, the pages slide from where they were.
	 */
	private void setCurrent(int position, boolean animate) {
		int count = getCount(), w = getWidth(), old = current;
		// Taken before current changes: how far the scroll sits from the old page, so scrollX 1100
		// with the old page as child 1 of width 1000 gives +100.
		int offset = getScrollX() - (current - firstPosition) * w;
		// With count 0 this gives current 0 and last -1, so the view array is empty and the
		// adapter is never asked for a view.
		current = Math.max(0, Math.min(count - 1, position));
		int first = Math.max(0, current - 1), last = Math.min(count - 1, current + 1);
		View[] views = new View[last - first + 1];
		// Views already among the children are kept, and only new positions call adapter.getView:
		// going from 5 to 6 reuses 5 and 6 and fetches 7.
		for (int p = first; p <= last; p++) {
			View reuse = getChildAt(p - firstPosition);
			views[p - first] = reuse != null && p >= firstPosition ? reuse : adapter.getView(p, null, this);
		}
		// Views are collected before removal because removing shifts child indexes.
		removeAllViewsInLayout();
		firstPosition = first;
		for (View v : views) {
			LayoutParams lp = v.getLayoutParams();
			addViewInLayout(v, -1, lp != null ? lp
					: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		layoutPages();
		scroller.forceFinished(true);
		int to = (current - firstPosition) * w;
		// A slide needs a known width and an old page at most one step away; other moves snap
		// straight to the target.
		if (animate && w > 0 && Math.abs(old - current) <= 1) {
			// Re-expresses the old scroll in the new window's indexes so nothing jumps: old 5 with
			// offset 100 and the new first at 5 gives from 100 and to 1000.
			int from = (old - firstPosition) * w + offset;
			scrollTo(from, 0);
			scroller.startScroll(from, 0, to - from, 0, 400);
			invalidate();
		} else {
			scrollTo(to, 0);
		}
		if (indicator != null) {
			indicator.onSwitched(getSelectedView(), current);
		}
	}

	private void layoutPages() {
		int w = getWidth(), h = getHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			child.layout(i * w, 0, (i + 1) * w, h);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec), h = 0;
		// With an exact height nothing needs measuring; otherwise the tallest page at full width
		// decides.
		boolean exact = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		for (int i = 0; i < getChildCount() && !exact; i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			h = Math.max(h, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(w, resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutPages();
		// A running slide owns the scroll; only a finished one lets layout snap to the current
		// page.
		if (scroller.isFinished()) {
			scrollTo((current - firstPosition) * getWidth(), 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch that lands mid-slide is taken at once, so the finger can catch the moving
			// pages.
			dragging = !scroller.isFinished();
			handler.removeCallbacks(next);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		// true takes the gesture from the pages once the finger has moved past the slop
		// horizontally.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			scroller.forceFinished(true);
			handler.removeCallbacks(next);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// Clamped to the built pages, so a drag reaches at most one page either way.
				int max = (getChildCount() - 1) * getWidth();
				scrollTo((int) Math.max(0, Math.min(max, getScrollX() + lastX - x)), 0);
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				int moved = getScrollX() - (current - firstPosition) * getWidth(), dest = current;
				// Positive velocity is a rightward swipe and goes back; without a fling, half a
				// width decides: at width 1000, moved -600 goes back and moved 300 stays.
				if (velocity > flingVelocity || moved < -getWidth() / 2) {
					dest = current - 1;
				} else if (velocity < -flingVelocity || moved > getWidth() / 2) {
					dest = current + 1;
				}
				// setCurrent clamps dest, so a swipe past either end slides back to that end.
				setCurrent(dest, true);
			}
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		// Restarts the timer only after startAutoFlowTimer has been called, counting timeSpan from
		// the end of the touch.
		if (autoFlow) {
			handler.removeCallbacks(next);
			handler.postDelayed(next, timeSpan);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-arms the timer, which onDetachedFromWindow removed.
		if (autoFlow) {
			handler.removeCallbacks(next);
			handler.postDelayed(next, timeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(next);
	}
}
