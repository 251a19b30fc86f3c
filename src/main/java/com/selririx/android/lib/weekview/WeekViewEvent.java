/*
 * Holds one scheduled block: an id, a display name, start and end calendars and a color, each
 * behind a plain getter and setter.
 */
package com.selririx.android.lib.weekview;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One block in {@link WeekView}. Its hours are stored as ScheduleFragment keeps them (shifted by
 * -6). Serializable for intent extras; bean-shaped (no-arg constructor, getters and setters) so
 * fastjson stores it, the calendars as epoch millis.
 */
public class WeekViewEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private Calendar startTime;
	private Calendar endTime;
	/**
	 * Left at 0 by both constructors, so a color must be set after construction.
	 */
	private int color;

	/**
	 * Leaves every field at its default (0 or null) until the setters fill it.
	 */
	public WeekViewEvent() {
	}

	/**
	 * Keeps the given Calendar objects themselves rather than copies, so later changes the caller
	 * makes to them show up in this event.
	 */
	public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
		this.id = id;
		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
