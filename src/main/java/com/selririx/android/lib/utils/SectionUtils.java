package com.selririx.android.lib.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SectionUtils {

	/**
	 * Sorts the sections by start hour and joins the ones that overlap or touch: [8,10] and
	 * [10,11] give [8,11]. The array is sorted in place; the result holds new sections.
	 */
	public static List<Section> mergeSec(Section[] secs) {
		Arrays.sort(secs, new Comparator<Section>() {
			@Override
			public int compare(Section a, Section b) {
				return a.x != b.x ? a.x - b.x : a.y - b.y;
			}
		});
		List<Section> list = new ArrayList<Section>();
		Section cur = null;
		for (Section s : secs) {
			if (cur != null && s.x <= cur.y) {
				cur.y = Math.max(cur.y, s.y);
			} else {
				cur = new Section(s.x, s.y);
				list.add(cur);
			}
		}
		return list;
	}

	/**
	 * Cuts each section into one-hour units: [8,11] gives [8,9], [9,10], [10,11].
	 */
	public static List<Section> splitSection(List<Section> secs) {
		List<Section> list = new ArrayList<Section>();
		for (Section s : secs) {
			for (int h = s.x; h < s.y; h++) {
				list.add(new Section(h, h + 1));
			}
		}
		return list;
	}

	/**
	 * Removes from "from", in place, every section that "repeat" holds.
	 */
	public static void deleteRepeatSection(List<Section> repeat, List<Section> from) {
		from.removeAll(repeat);
	}
}
