/*
 * Formats, parses, compares and shifts java.util.Date values using the SimpleDateFormat patterns
 * held in the public constants. Each method builds its own SimpleDateFormat per call, so no
 * formatter state is shared between calls. The helpers build on one another: compareDateByPart
 * reduces the millisecond difference from getDatePartDiffMillis to -1, 0 or 1, and
 * getCurrentWeekDate is getWeekDate applied to now.
 */
package com.selririx.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期工具类
 */
public class DateUtil {
	/**
	 * These single-part patterns are all digits, which getDatePartDiffValue needs because it
	 * parses the formatted text as an int.
	 */
	public static final String YEAR = "yyyy";
	public static final String MONTH = "MM";
	public static final String DATE = "dd";

	public static final String YMD = "yyyy-MM-dd";
	public static final String HOUR = "HH";
	public static final String MINUTE = "mm";
	public static final String SECOND = "ss";

	public static final String YMDH = "yyyy-MM-dd HH";
	public static final String YMDHM = "yyyy-MM-dd HH:mm";
	public static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";

	public static final String Y = "yyyy";
	public static final String YM = "yyyy-MM";

	/**
	 * Uses the full date-and-time layout, so a string with only the date part throws
	 * ParseException.
	 */
	public static Date stringToDate(String dateStr) throws ParseException {
		return stringToDate(dateStr, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 字符串转换为日期
	 * 
	 * @param dateStr
	 * @return
	 * @throws ParseException
	 */
	public static Date stringToDate(String dateStr, String fmtDate)
			throws ParseException {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fmtDate);
		return simpleDateFormat.parse(dateStr);

	}

	/**
	 * 截取日期部分数值的差值
	 * 
	 * @param date1
	 * @param date2
	 * @param datePart
	 * @return
	 */
	public static int getDatePartDiffValue(Date date1, Date date2,
			String datePart) {
		// Formats both dates with the pattern and subtracts the numbers, so only that part is
		// compared: with MONTH, texts "11" and "03" give 8 whatever their years. A pattern with
		// separators, such as YMD, gives text that Integer.parseInt rejects with
		// NumberFormatException.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePart);
		return Integer.parseInt(simpleDateFormat.format(date1))
				- Integer.parseInt(simpleDateFormat.format(date2));
	}

	/**
	 * 按照日期部分格式获取比较值
	 * 
	 * @param date1
	 * @param date2
	 * @param datePart
	 * @return
	 */
	public static long getDatePartDiffMillis(Date date1, Date date2,
			String datePart) throws ParseException {
		// Formatting and reparsing each date drops every field the pattern lacks. With YMD, two
		// times on the same day both become that day's midnight and the difference is 0.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePart);
		String s1 = simpleDateFormat.format(date1);
		String s2 = simpleDateFormat.format(date2);
		return simpleDateFormat.parse(s1).getTime()
				- simpleDateFormat.parse(s2).getTime();
	}

	/**
	 * 按照日期部分比较大小，如:date1>date2 返回1
	 * 
	 * @param date1
	 * @param date2
	 * @param datePart
	 * @return
	 * @throws ParseException
	 */
	public static int compareDateByPart(Date date1, Date date2, String datePart)
			throws ParseException {
		long diffValue = getDatePartDiffMillis(date1, date2, datePart);
		return diffValue == 0 ? 0 : diffValue > 0 ? 1 : -1;
	}

	/**
	 * 日期上减去指定天数
	 * 
	 * @param date
	 *            待减数值的日期
	 * @param days
	 *            减去天数
	 * @return 减去指定天数后的日期
	 */
	public static Date subDate(Date date, int days) {
		// Each day counts as a fixed 86,400,000 ms, so days = 2 moves back 172,800,000 ms and
		// keeps the clock time. A negative days moves the date forward.
		return new Date(date.getTime()
				- Long.parseLong(days + "") * 24 * 60 * 60 * 1000);
	}

	/**
	 * 日期转换为字符串
	 * 
	 * @param date
	 *            需要转换的日期
	 * @return
	 */
	public static String dateToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * 日期转换为字符串
	 * 
	 * @param date
	 * @param formatStr
	 * @return
	 */
	public static String dateToString(Date date, String formatStr) {
		return new SimpleDateFormat(formatStr).format(date);
	}

	/**
	 * 获取传入date周的周一到周日
	 * 
	 * @param date
	 * @return
	 */
	public static List<Date> getWeekDate(Date date) {

		List<Date> list = new ArrayList<Date>();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		Date currentDate = date;
		Long currentTime = currentDate.getTime();
		// Calendar numbers the days SUNDAY = 1 through SATURDAY = 7. Sunday is handled apart so
		// the list still runs Monday to Sunday, with the given date last.
		int currentWeek = c.get(c.DAY_OF_WEEK);
		int perDayTime = 3600 * 24 * 1000;
		if (currentWeek == Calendar.SUNDAY) {
			for (int i = 6; i > 0; i--) {
				Date d = new Date();
				d.setTime(currentTime - i * perDayTime);
				list.add(d);
			}
			list.add(currentDate);
		} else {
			// For Wednesday (4), this loop adds dates 2, 1 and 0 days back (Monday to Wednesday),
			// and the next loop adds 1 to 4 days ahead (Thursday to Sunday). Every branch yields
			// seven dates that keep the input's time of day.
			for (int i = 2; i <= currentWeek; i++) {
				Date d = new Date();
				d.setTime(currentTime - (currentWeek - i) * perDayTime);
				list.add(d);
			}
			for (int i = 1; i <= (8 - currentWeek); i++) {
				Date d = new Date();
				d.setTime(currentTime + i * perDayTime);
				list.add(d);
			}
		}
		return list;
	}

	/**
	 * 获取当前日期周的周一到周日
	 * 
	 * @return
	 */
	public static List<Date> getCurrentWeekDate() {
		return getWeekDate(new Date());
	}

	/**
	 * Prints the current time in a Chinese-labelled pattern whose hh is the 12-hour clock.
	 */
	public static void main(String[] args) {
		System.out.println(dateToString(new Date(), "yyyy年MM月dd日hh时mm分ss秒"));
	}
}
