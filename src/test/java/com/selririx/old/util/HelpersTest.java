package com.selririx.old.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lapp.control.schedule.ScheduleFragment;
import com.selririx.android.lib.utils.DateUtils;
import com.selririx.android.lib.weekview.WeekViewEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The date and JSON helpers that the lists rest on, and the schedule's hour sections. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void msgDateLabelsByAge() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 15);
		c.set(Calendar.MINUTE, 30);
		assertEquals("今天15:30", DateUtil.getMsgDate(DateUtil.dateToString(c.getTime())));
		assertEquals("2001年02月03日", DateUtil.getMsgDate("2001-02-03 04:05:06"));
		assertEquals("abc", DateUtil.getMsgDate("abc"));
		// Yesterday and earlier days of the same year exist only from the third day of a year on.
		assumeTrue(c.get(Calendar.DAY_OF_YEAR) > 2);
		c.add(Calendar.DAY_OF_YEAR, -1);
		assertEquals("昨天 15:30", DateUtil.getMsgDate(DateUtil.dateToString(c.getTime())));
		c.set(Calendar.DAY_OF_YEAR, 1);
		assertEquals("01月01日", DateUtil.getMsgDate(DateUtil.dateToString(c.getTime())));
	}

	@Test
	public void aPhotoThatCouldNotBeWrittenIsNotReportedSaved() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		assertTrue(new ImageAnalysis().savePhoto(photo, "http://mobile.example/img/a.jpg"));
		assertFalse(new ImageAnalysis().savePhoto(photo, "http://mobile.example/img/"));
	}

	@Test
	public void serverTimeIsReformattedAndBadTextKept() {
		assertEquals("2026-10-15 10:00", DateUtils.formatDateStr("2026-10-15 10:00:00.0", "yyyy-MM-dd HH:mm"));
		assertNull(DateUtils.formatDateStr(null, "yyyy-MM-dd HH:mm"));
	}

	@Test
	public void containtKeyAndGetValue() throws Exception {
		ExJSONObject reply = new ExJSONObject("{\"errorCode\":10003}");
		assertTrue(reply.containtKey("errorCode"));
		assertFalse(reply.containtKey("list"));
		assertEquals("10003", reply.getValue("errorCode"));
		assertNull(reply.getValue("list"));
	}

	@Test
	public void rowMissingAKeyIsDropped() throws Exception {
		JSONObject row = new JSONObject("{\"id\":1,\"teacherId\":102,\"beginTime\":\"2014-09-01 00:00:00\","
				+ "\"endTime\":\"2020-07-01 00:00:00\",\"summary\":\"物理教师\"}");
		assertEquals("物理教师", BeanUtil.getCareerFromJSON(row).getSummary());
		row.remove("summary");
		assertNull(BeanUtil.getCareerFromJSON(row));
	}

	/** A new course takes its hours from the day's other courses; same-name hours merge. */
	@Test
	public void newCourseHoursAreCutOutOfTheDaysOthers() {
		ScheduleFragment fragment = new ScheduleFragment();
		fragment.app = SelririxApplication.getInstance();
		List<WeekViewEvent> day = new ArrayList<WeekViewEvent>();
		day.add(course("数学", 8, 13));
		day.add(course("英语", 11, 12));

		List<String> hours = new ArrayList<String>();
		for (WeekViewEvent e : fragment.renewEvent(day, course("英语", 9, 11))) {
			hours.add(e.getName() + e.getStartTime().get(Calendar.HOUR_OF_DAY) + "-"
					+ e.getEndTime().get(Calendar.HOUR_OF_DAY));
		}
		Collections.sort(hours);
		assertEquals(Arrays.asList("数学12-13", "数学8-9", "英语9-12"), hours);
	}

	private static WeekViewEvent course(String name, int from, int to) {
		Calendar start = Calendar.getInstance();
		start.set(2026, Calendar.NOVEMBER, 2, from, 0, 0);
		Calendar end = (Calendar) start.clone();
		end.set(Calendar.HOUR_OF_DAY, to);
		return new WeekViewEvent(0, name, start, end);
	}
}
