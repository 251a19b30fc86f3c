package com.selririx.android.lib.utils;

/**
 * An hour interval of one day: x is the start hour, y the end hour.
 */
public class Section {
	public int x;
	public int y;

	public Section(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Section)) {
			return false;
		}
		Section s = (Section) o;
		return x == s.x && y == s.y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}
}
