/*
 * Formats, parses and compares java.util.Date values with the SimpleDateFormat patterns defined
 * here, and the full second-precision pattern is the default. The comparison helpers reduce both
 * dates to a pattern's precision by formatting them, then either subtract the formatted numbers or
 * the reparsed times. getWeekDate builds the Monday-to-Sunday week around a date, and getMsgDate
 * turns a timestamp string into a label relative to now. Every call creates its own
 * SimpleDateFormat, so no formatter instance is shared.
 */
package com.selririx.old.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil {
	
	public static final String YEAR = "yyyy";
	/**
	 * Alias of YEAR. It works with getDatePartDiffValue because the formatted year is all digits.
	 */
	public static final String Y = YEAR;
	/**
	 * yyyy-MM
	 */
	public static final String YM = "yyyy-MM";
	/**
	 * yyyy-MM-dd
	 */
	public static final String YMD = "yyyy-MM-dd";
	/**
	 * yyyy-MM-dd HH
	 */
	public static final String YMDH = "yyyy-MM-dd HH";
	/**
	 * yyyy-MM-dd HH:mm
	 */
	public static final String YMDHM = "yyyy-MM-dd HH:mm";
	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";
	/**
	 * MONTH = MM
	 */
	public static final String MONTH = "MM";
	/**
	 * DATE = dd
	 */
	public static final String DATE = "dd";
	/**
	 * HOUR = HH
	 */
	public static final String HOUR = "HH";
	/**
	 * MINUTE = mm
	 */
	public static final String MINUTE = "mm";
	/**
	 * SECOND = ss
	 */
	public static final String SECOND = "ss";
	
	/**
	 * Parses with YMDHMS, so a string in date-only YMD form throws ParseException.
	 */
	public static Date stringToDate(String str) throws ParseException {
		return stringToDate(str, YMDHMS);
	}
	
	public static Date stringToDate(String str, String format) throws ParseException {
		return new SimpleDateFormat(format).parse(str);
	}

	/**
	 * Subtracts the two formatted values as integers, so the pattern must produce only digits. For
	 * example, MONTH on a March and a January date gives 3 - 1 = 2, while YMD would throw
	 * NumberFormatException.
	 */
	public static int getDatePartDiffValue(Date date1, Date date2, String fmtString) {
		SimpleDateFormat sdf = new SimpleDateFormat(fmtString);
		String date1Str = sdf.format(date1);
		String date2Str = sdf.format(date2);

		return Integer.parseInt(date1Str) - Integer.parseInt(date2Str);
	}

	/**
	 * Formatting and then reparsing truncates each date to the pattern's precision. With YMD, a
	 * time late one evening and a time early the next morning both drop to midnight, so they
	 * differ by one day's milliseconds.
	 */
	public static long getDatePartDiffMillis(Date date1, Date date2, String fmtString) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(fmtString);
		String date1Str = sdf.format(date1);
		String date2Str = sdf.format(date2);
		date1 = sdf.parse(date1Str);
		date2 = sdf.parse(date2Str);
		// date1与date2之间的天数是 (date1.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000)

		return date1.getTime() - date2.getTime();

	}
	
	/**
	 * 日期部分比较
	 * @param date1
	 * @param date2
	 * @param fmtString
	 * @return
	 * @throws ParseException
	 */
	public static int compareDateByPart(Date date1, Date date2, String fmtString) throws ParseException {
		long timeDiff = getDatePartDiffMillis(date1, date2, fmtString);
		return timeDiff > 0 ? 1 : timeDiff == 0 ? 0 : -1;
	}
	
	/**
	 * Subtracts j whole days of 86400000 ms. Converting j to long makes the multiplication long,
	 * so a large j does not overflow int, and a negative j moves the date forward.
	 */
	public static Date subDate(Date date, int j) {
	    return new Date(date.getTime() - Long.parseLong(j + "") * (24 * 60 * 60 * 1000));
	}
	
	public static String dateToString(Date date) {
		return new SimpleDateFormat(DateUtil.YMDHMS).format(date);
	}
	
	public static String dateToString(Date date, String fmt) {
		return new SimpleDateFormat(fmt).format(date);
	}
	
	
/**
 * Returns seven dates from Monday to Sunday of the week that contains date. Steps are fixed
 * 86400000 ms offsets, so each entry keeps date's time of day.
 */
public static List<Date> getWeekDate(Date date) {
		
		List<java.util.Date> list = new ArrayList<java.util.Date>();
		 Calendar c = Calendar.getInstance();
		  java.util.Date currentDate = date;
		  c.setTime(date);
		  Long currentTime = currentDate.getTime();
		 int currentWeek = c.get(Calendar.DAY_OF_WEEK);
		 // 86400000 表示一天的毫秒数
		int perDayTime = 86400000;
		// DAY_OF_WEEK numbers the days from Sunday 1 to Saturday 7, and here Sunday ends the week:
		// the six earlier days are added first, then date itself.
		if(currentWeek == Calendar.SUNDAY){
			 for(int i = 1;i<7;i++ ){
				 java.util.Date d = new java.util.Date(); 
				 d.setTime(currentTime - (7 -i) * perDayTime);
				 list.add(d);
				
			 }
			 list.add(currentDate);
		}else{
			// For example, Wednesday is 4: i runs from 2 to 4, giving offsets -2, -1 and 0 (Monday
			// to Wednesday), and then the next loop adds +1 to +4 for Thursday to Sunday.
			for(int i = 2;i <= currentWeek;i++ ){
				 java.util.Date d = new java.util.Date(); 
				 d.setTime(currentTime -  (currentWeek -i )* perDayTime);
				 list.add(d);
				}
			 for(int i =1;i<= 8 - currentWeek;i++ ){
				 java.util.Date d = new java.util.Date(); 
				 d.setTime(currentTime + i * perDayTime);
				 list.add(d);
				 
			 }
		
		}
		return  list;
	
	}

	public static List<Date> getCurrentWeekDate() {
		return getWeekDate(new Date());
	}

	/**
	 * If parsing fails, the trace is printed and the input string is returned unchanged.
	 */
	public static String getMsgDate(String date){
     	//获取当前系统时间  
     	Date now = new Date();
     	try {
     		//当前系统时间转CALENDAR 
     		Date msgDate = stringToDate(date);
     		Calendar currentTime = Calendar.getInstance();
     		Calendar msgSendTime = Calendar.getInstance();
     		currentTime.setTime(now);
     		msgSendTime.setTime(msgDate);
     		// 取当前年和发送消息年比较不一致则表示消息是以前日期发的
			if (currentTime.get(Calendar.YEAR) != msgSendTime.get(Calendar.YEAR)) {
				date = dateToString(msgDate, "yyyy年MM月dd日");
			} else {// 取天数比较发现当前为msgSendTime + 1 则表示昨天发的
				if (currentTime.get(Calendar.DAY_OF_YEAR) == (msgSendTime.get(Calendar.DAY_OF_YEAR) + 1)) {
					date = "昨天 " + dateToString(msgDate, "HH:mm");
				} else if (currentTime.get(Calendar.DAY_OF_YEAR) == msgSendTime.get(Calendar.DAY_OF_YEAR)) {
					// 取天数比较发现当前和msgSendTime一致则表示今天发的
					date = "今天" + dateToString(msgDate, "HH:mm");
				} else {// 同一年内更早的
					// This branch covers any other day in the same year, including a future day.
					date = dateToString(msgDate, "MM月dd日");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
     	return date;
     }
	 public static void main(String[] args) {
		 System.out.println(dateToString(new Date(), "yyyy年MM月dd日hh时mm分ss秒"));
	 }
}
