/*
 * Describes one subject of the system course list: its name, its display colour and the group it
 * belongs to, with the name doubling as its string form.
 */
package com.selririx.android.lapp.model.entity;

/**
 * A subject of the system list; color is "#RRGGBB".
 */
public class ScheduleSubjectEntity {
	private String name;
	private String color;
	private String groupName;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * The name, which list adapters show.
	 */
	@Override
	public String toString() {
		return name;
	}
}
