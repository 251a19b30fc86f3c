package com.selririx.android.lib.weekview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A one-week timetable: seven day columns, Monday first, and 18 hour rows. Event hours are stored
 * shifted by -6 (CreateScheduleFragment), so row h is labelled h+6 and the grid reads 06:00-24:00.
 * <p>
 * Events come from the {@link MonthChangeListener}: when the shown week's first day is in a new
 * month, or after {@link #notifyDatasetChanged()}, it is asked for that month and the months
 * before and after it. <b>Months passed to it are 1-based</b> (January = 1).
 * <p>
 * A tap on an event calls the {@link EventClickListener}, a long press the
 * {@link EventLongPressListener}; a tap on an empty cell calls the {@link EmptyViewClickListener}
 * with that day at the row's real hour (h+6). A horizontal swipe shows the next or previous week.
 */
public class WeekView extends View {

	public interface EventClickListener {
		void onEventClick(WeekViewEvent event, RectF eventRect);
	}

	public interface EventLongPressListener {
		void onEventLongPress(WeekViewEvent event, RectF eventRect);
	}

	public interface MonthChangeListener {
		List<WeekViewEvent> onMonthChange(int newYear, int newMonth);
	}

	public interface EmptyViewClickListener {
		void onEmptyViewClicked(Calendar time);
	}

	private static final int FIRST_HOUR = 6;
	private static final int HOURS = 18;
	private static final String[] DAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	private EventClickListener eventClickListener;
	private EventLongPressListener eventLongPressListener;
	private MonthChangeListener monthChangeListener;
	private EmptyViewClickListener emptyViewClickListener;

	/** Monday 00:00 of the shown week. */
	private final Calendar firstDay = Calendar.getInstance();
	private final List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
	/** year * 12 + month of the month the events were loaded around; -1 to reload. */
	private int loadedMonth = -1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final float density, headerHeight, timeWidth;
	private final int touchSlop;
	private float downX, downY;
	private boolean moved, longPressed;

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			WeekViewEvent event = eventAt(downX, downY);
			if (event != null && eventLongPressListener != null) {
				eventLongPressListener.onEventLongPress(event, eventRect(event));
			}
		}
	};

	public WeekView(Context context) {
		this(context, null);
	}

	public WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		headerHeight = 40 * density;
		timeWidth = 44 * density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		labelPaint.setTextSize(12 * density);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		namePaint.setTextSize(12 * density);
		namePaint.setColor(0xFFFFFFFF);
		goToToday();
	}

	public void setOnEventClickListener(EventClickListener listener) {
		eventClickListener = listener;
	}

	public void setEventLongPressListener(EventLongPressListener listener) {
		eventLongPressListener = listener;
	}

	public void setMonthChangeListener(MonthChangeListener listener) {
		monthChangeListener = listener;
		notifyDatasetChanged();
	}

	public void setEmptyViewClickListener(EmptyViewClickListener listener) {
		emptyViewClickListener = listener;
	}

	/** Shows the week that holds today. */
	public void goToToday() {
		firstDay.setTimeInMillis(System.currentTimeMillis());
		firstDay.set(Calendar.HOUR_OF_DAY, 0);
		firstDay.set(Calendar.MINUTE, 0);
		firstDay.set(Calendar.SECOND, 0);
		firstDay.set(Calendar.MILLISECOND, 0);
		// Monday gives 0, Sunday 6.
		firstDay.add(Calendar.DAY_OF_MONTH, -((firstDay.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		invalidate();
	}

	/** Asks the MonthChangeListener again before the next draw. */
	public void notifyDatasetChanged() {
		loadedMonth = -1;
		invalidate();
	}

	private void loadEvents() {
		int centre = firstDay.get(Calendar.YEAR) * 12 + firstDay.get(Calendar.MONTH);
		if (centre == loadedMonth) {
			return;
		}
		loadedMonth = centre;
		events.clear();
		if (monthChangeListener == null) {
			return;
		}
		for (int m = centre - 1; m <= centre + 1; m++) {
			List<WeekViewEvent> list = monthChangeListener.onMonthChange(m / 12, m % 12 + 1);
			if (list != null) {
				events.addAll(list);
			}
		}
	}

	private float columnWidth() {
		return (getWidth() - timeWidth) / 7;
	}

	private float hourHeight() {
		return (getHeight() - headerHeight) / HOURS;
	}

	/** The column of c's day in the shown week, or -1. */
	private int dayIndex(Calendar c) {
		Calendar day = (Calendar) c.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long index = Math.round((day.getTimeInMillis() - firstDay.getTimeInMillis()) / 86400000.0);
		return index >= 0 && index < 7 ? (int) index : -1;
	}

	private static float hourOf(Calendar c) {
		return c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60f;
	}

	/** Where the event is drawn, or null when it is not in the shown week. */
	private RectF eventRect(WeekViewEvent event) {
		Calendar start = event.getStartTime(), end = event.getEndTime();
		int day = start == null || end == null ? -1 : dayIndex(start);
		if (day < 0) {
			return null;
		}
		float top = Math.max(0, hourOf(start));
		float bottom = dayIndex(end) == day ? Math.min(HOURS, hourOf(end)) : HOURS;
		if (bottom <= top) {
			return null;
		}
		float left = timeWidth + day * columnWidth();
		return new RectF(left + 1, headerHeight + top * hourHeight(), left + columnWidth() - 1,
				headerHeight + bottom * hourHeight());
	}

	private WeekViewEvent eventAt(float x, float y) {
		loadEvents();
		for (int i = events.size() - 1; i >= 0; i--) {
			RectF rect = eventRect(events.get(i));
			if (rect != null && rect.contains(x, y)) {
				return events.get(i);
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		loadEvents();
		float colW = columnWidth(), hourH = hourHeight(), pad = 3 * density;
		int today = dayIndex(Calendar.getInstance());
		Calendar day = (Calendar) firstDay.clone();
		for (int d = 0; d < 7; d++) {
			float x = timeWidth + (d + 0.5f) * colW;
			labelPaint.setColor(d == today ? 0xFF2A9FD6 : 0xFF666666);
			canvas.drawText(DAYS[d], x, headerHeight * 0.42f, labelPaint);
			canvas.drawText((day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH), x,
					headerHeight * 0.85f, labelPaint);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		labelPaint.setColor(0xFF999999);
		paint.setColor(0xFFE0E0E0);
		for (int h = 0; h <= HOURS; h++) {
			float y = headerHeight + h * hourH;
			canvas.drawLine(timeWidth, y, getWidth(), y, paint);
			if (h < HOURS) {
				canvas.drawText(String.format("%02d:00", h + FIRST_HOUR), timeWidth / 2,
						y + labelPaint.getTextSize() + pad, labelPaint);
			}
		}
		for (int d = 0; d <= 7; d++) {
			float x = timeWidth + d * colW;
			canvas.drawLine(x, headerHeight, x, getHeight(), paint);
		}
		for (WeekViewEvent event : events) {
			RectF rect = eventRect(event);
			if (rect == null) {
				continue;
			}
			paint.setColor(event.getColor() == 0 ? 0xFF59DBE0 : event.getColor() | 0xFF000000);
			canvas.drawRect(rect, paint);
			if (event.getName() != null && rect.width() > 2 * pad) {
				canvas.save();
				canvas.clipRect(rect);
				canvas.translate(rect.left + pad, rect.top + pad);
				new StaticLayout(event.getName(), namePaint, (int) (rect.width() - 2 * pad),
						Layout.Alignment.ALIGN_NORMAL, 1, 0, false).draw(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			longPressed = false;
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!moved && Math.hypot(dx, dy) > touchSlop) {
				moved = true;
				removeCallbacks(longPress);
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			if (longPressed) {
				break;
			}
			if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > Math.max(touchSlop, getWidth() / 6)) {
				// A swipe to the left shows the next week.
				firstDay.add(Calendar.DAY_OF_MONTH, dx < 0 ? 7 : -7);
				invalidate();
			} else if (!moved && Math.hypot(dx, dy) <= touchSlop) {
				tap(downX, downY);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			break;
		}
		return true;
	}

	private void tap(float x, float y) {
		WeekViewEvent event = eventAt(x, y);
		if (event != null) {
			if (eventClickListener != null) {
				eventClickListener.onEventClick(event, eventRect(event));
			}
			return;
		}
		float colW = columnWidth(), hourH = hourHeight();
		if (emptyViewClickListener == null || colW <= 0 || hourH <= 0 || x < timeWidth
				|| y < headerHeight) {
			return;
		}
		int day = (int) ((x - timeWidth) / colW), row = (int) ((y - headerHeight) / hourH);
		if (day < 7 && row < HOURS) {
			Calendar time = (Calendar) firstDay.clone();
			time.add(Calendar.DAY_OF_MONTH, day);
			time.set(Calendar.HOUR_OF_DAY, row + FIRST_HOUR);
			emptyViewClickListener.onEmptyViewClicked(time);
		}
	}
}
