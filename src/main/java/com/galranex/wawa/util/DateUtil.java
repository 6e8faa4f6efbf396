/*
 * Formats server timestamps for display and converts them between UTC and the device's time zone.
 * Strings are parsed as UTC with the "yyyy-MM-dd HH:mm:ss" pattern, or the variant with a literal
 * T. The resulting Date is then compared with fixed day and year boundaries to pick a short label.
 * Labels are either clock time, the yesterday string, month-day or year-month-day, or a relative
 * "minutes/hours ago" text. Formatters are cached per thread in ThreadLocal fields and built on
 * first use by the private helpers.
 */
package com.galranex.wawa.util;

import android.text.TextUtils;

import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	/**
	 * Millisecond constants. They must stay declared above the Date fields, because static
	 * initializers run in textual order and firstSecondOfYesterday reads ONE_DAY.
	 */
	private static long ONE_MINUTE = 60 * 1000L;
	private static long ONE_HOUR = 60 * ONE_MINUTE;
	private static long ONE_DAY = 24 * ONE_HOUR;
	
	/**
	 * These boundaries are computed once, when the class loads, from the clock at that moment;
	 * every later comparison uses these same values.
	 */
	private static Date YESTERDAY_BEGIN = firstSecondOfYesterday();
	private static Date THISYESR_BEGIN = firstSecondOfThisYear();
	private static Date TODAY_BEGIN = firstSecondOfToday();
	
	/**
	 * Each formatter sits in a ThreadLocal because SimpleDateFormat keeps mutable state while
	 * parsing and formatting, so each thread gets its own instance.
	 */
	private static ThreadLocal<SimpleDateFormat> formatsMD = new ThreadLocal<SimpleDateFormat>();
	private static ThreadLocal<SimpleDateFormat> formatsYMD = new ThreadLocal<SimpleDateFormat>();
	private static ThreadLocal<SimpleDateFormat> utcFormatsYMDHMS = new ThreadLocal<SimpleDateFormat>();
	private static ThreadLocal<SimpleDateFormat> utcFormatsYMDTHMS = new ThreadLocal<SimpleDateFormat>();
	private static ThreadLocal<SimpleDateFormat> localFormatsYMDHMS = new ThreadLocal<SimpleDateFormat>();
	private static ThreadLocal<SimpleDateFormat> HM = new ThreadLocal<SimpleDateFormat>();
	
	/**
	 * Steps back 24 hours from now, then clears both hour fields and the minute, second and
	 * millisecond fields so the clock time of that day is dropped.
	 */
	private static Date firstSecondOfYesterday() {
		Calendar cal = Calendar.getInstance();
		long timestamp = cal.getTimeInMillis() - ONE_DAY;
		cal.setTimeInMillis(timestamp);
		cal.clear(Calendar.HOUR_OF_DAY);
		cal.clear(Calendar.HOUR);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
		return cal.getTime();
	}

	private static Date firstSecondOfToday() {
		Calendar cal = Calendar.getInstance();
		cal.clear(Calendar.HOUR_OF_DAY);
		cal.clear(Calendar.HOUR);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
		return cal.getTime();
	}
	
	/**
	 * Starts from yesterday's beginning and clears month and day-of-month, so the result lies in
	 * yesterday's year; on the first day of a year that is the previous year.
	 */
	private static Date firstSecondOfThisYear() {
		Date dt = firstSecondOfYesterday();
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		cal.clear(Calendar.DAY_OF_MONTH);
		cal.clear(Calendar.MONTH);
		return cal.getTime();
	}
	
	
	

	/**
	 * Parses the string as UTC; any Throwable, including a parse failure, is printed and yields
	 * "".
	 */
	public static String readableMessageTimeString(String dtString) {
		try {
			if (TextUtils.isEmpty(dtString))
				return "";
			Date dt = getUTCDateFormat().parse(dtString);
			return readableMessageTimeString(dt);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return "";
	}

	public static String readableMessageTimeString(Date dt) {
		if (dt == null)
			return "";
		
		/*	1.1 今日17:05  201X年4月 1日
		 *	1.2 今日00:05
		 *	1.3 昨天00:05
		 *	1.4 X月X日
		 *	1.5 201X年X月X日
		*/ 
		
		boolean withinToday = dt.after(TODAY_BEGIN);
		// Checks run from newest to oldest, so each later branch only sees dates before the
		// earlier boundary: today gives HH:mm, yesterday gives the yesterday label plus HH:mm,
		// this year gives month-day, and older dates give year-month-day, all in the device zone.
		String s;
		if (withinToday) {
			s = HM(dt);
		} else {
			boolean withinYesterday = dt.after(YESTERDAY_BEGIN);
			if (withinYesterday) {
				s = WawaApplication.getContext().getString(R.string.me_time_yesterday) + " " + HM(dt);
			} else {
				boolean withinThisYear = dt.after(THISYESR_BEGIN);
				if (withinThisYear) {
					s = MD(dt);
				} else {
					s = YMD(dt);
				}
			}
		}
		return s;
	}

	/**
	 * Only ParseException is caught here; empty input returns "" before parsing.
	 */
	public static String readableTimeString(String dtString) {
		String s;
		try {
			if (TextUtils.isEmpty(dtString))
				return "";
			Date dt = getUTCDateFormat().parse(dtString);
			s = readableTimeString(dt);
		} catch (ParseException e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	/**
	 * Same as readableTimeString(String), but the input uses the "yyyy-MM-dd'T'HH:mm:ss" pattern,
	 * read as UTC.
	 */
	public static String readableTimeStringT(String dtString) {
		String s;
		try {
			if (TextUtils.isEmpty(dtString)) {
				return "";
			}
			Date dt = getUTCDateFormatT().parse(dtString);
			s = readableTimeString(dt);
		} catch (ParseException e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	private static SimpleDateFormat getUTCDateFormatT() {
		return getDateFormatT(utcFormatsYMDTHMS, TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Relative label chosen by elapsed time: under a minute, minutes, hours, then yesterday,
	 * month-day or full date.
	 */
	public static String readableTimeString(Date dt) {
		String s;
		if (dt == null) {
			s = "";
		} else {
			long timestamp = dt.getTime();
			long current = System.currentTimeMillis();
			// The delta is negative for a future time, which is below ONE_MINUTE and so takes the
			// "just" branch.
			long delta = current - timestamp;
			boolean withinOneMinute = delta < ONE_MINUTE;
			if (withinOneMinute) {
				s = WawaApplication.getContext().getString(R.string.me_time_just);
			} else {
				boolean withinOneHour = delta < ONE_HOUR;
				if (withinOneHour) {
					// Integer division truncates: a delta of 150000 ms gives 150000 / 60000 = 2
					// minutes.
					s = String.format(WawaApplication.getContext().getString(R.string.me_time_before_minutes), delta / ONE_MINUTE);
				} else {
					boolean withinOneDay = delta < ONE_DAY;
					if (withinOneDay) {
						// For example, 5400000 ms gives 5400000 / 3600000 = 1 hour.
						s = String.format(WawaApplication.getContext().getString(R.string.me_time_before_hours), delta / ONE_HOUR);
					} else {
						// Reached only after at least 24 hours, so this matches times from
						// yesterday's start up to 24 hours ago.
						boolean withinYesterday = dt.after(YESTERDAY_BEGIN);
						if (withinYesterday) {
							s = WawaApplication.getContext().getString(R.string.me_time_yesterday);
						} else {
							boolean isSameYear = dt.after(THISYESR_BEGIN);
							if (isSameYear) {
								s = MD(dt);
							} else {
								s = YMD(dt);
							}
						}
					}
				}
			}
		}
		return s;
	}

	/**
	 * True when the second time is less than a minute after the first. The delta is signed, so a
	 * second time earlier than the first also counts. Empty input or a parse failure gives false.
	 */
	public static boolean isInOneMinute(String dtString1, String dtString2) {
		boolean within = false;
		if (!TextUtils.isEmpty(dtString1) && !TextUtils.isEmpty(dtString2)) {
			try {
				Date dt1 = getUTCDateFormat().parse(dtString1);
				Date dt2 = getUTCDateFormat().parse(dtString2);
				long timestamp1 = dt1.getTime();
				long timestamp2 = dt2.getTime();
				long delta = timestamp2 - timestamp1;
				within = delta < ONE_MINUTE;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return within;
	}

	/**
	 * HM, MD and YMD format in the default time zone, since their formatters are given no explicit
	 * zone.
	 */
	private static String HM(Date dt) {
		SimpleDateFormat format = HM.get();
		if (format == null) {
			format = new SimpleDateFormat("HH:mm");
			HM.set(format);
		}
		return format.format(dt);
	}
	
	private static String MD(Date dt) {
		SimpleDateFormat format = formatsMD.get();
		if ( format == null ) { 
			format = new SimpleDateFormat("MM月dd日");
			formatsMD.set(format);
		}
		return format.format(dt);
	}
	/**
	 * Parses as UTC, then formats as year-month-day in the device zone; empty or unparsable input
	 * gives "".
	 */
	public static String YMD(String dtString) {
		try {
			Date dt = null;
			if ( !TextUtils.isEmpty(dtString) ) {
				dt = getUTCDateFormat().parse(dtString);
			} else {
				return "";
			}
			return YMD(dt);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return "";
	}
	
	private static String YMD(Date dt) {
		SimpleDateFormat format = formatsYMD.get();
		if ( format == null ) { 
			format = new SimpleDateFormat("yyyy年MM月dd日");
			formatsYMD.set(format);
		}
		return format.format(dt);
	}
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device zone; the ParsePosition form returns null instead
	 * of throwing when the text does not match.
	 */
	public static Date stringToDate(String dateString) {
		ParsePosition pos = new ParsePosition(0);
		SimpleDateFormat sdf = getLocaleDateFormat();
		return sdf.parse(dateString, pos);
	}
	
	
	/**
	 * utc时间转换为当地时间
	 * */
	public static String utc2LocalByDay(String utcTime) {
		// The local formatter uses the full "yyyy-MM-dd HH:mm:ss" pattern, so the time of day is
		// kept in the output.
		SimpleDateFormat utcFormater = getUTCDateFormat();
		Date utcDate = null;
		try {
			utcDate = utcFormater.parse(utcTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		SimpleDateFormat localFormater = getLocaleDateFormat();
		return localFormater.format(utcDate.getTime());
	}
	
	/*
	 * utc时间转换为当地时间  具体到秒
	 */
	public static String utc2LocalBySec(String utcTime){
		// Parses the text as UTC, then prints the same instant with the device-zone formatter; a
		// parse failure returns "".
		String localTime =  "";
		SimpleDateFormat utcFormater = getUTCDateFormat();
		Date utcDate = null;
		try {
			utcDate = utcFormater.parse(utcTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return localTime;
		}
		SimpleDateFormat localFormater = getLocaleDateFormat();
		localTime = localFormater.format(utcDate.getTime()); 
		return localTime;
	}
	

	private static SimpleDateFormat getUTCDateFormat() {
		return getDateFormat(utcFormatsYMDHMS, TimeZone.getTimeZone("UTC"));
	}	

	private static SimpleDateFormat getLocaleDateFormat() {
		return getDateFormat(localFormatsYMDHMS, TimeZone.getDefault());
	}
	
	/**
	 * On a thread's first call, builds the formatter with the given zone and caches it in the
	 * supplied ThreadLocal. Later calls return the cached one, so tz only takes effect on that
	 * first call.
	 */
	private static SimpleDateFormat getDateFormat(ThreadLocal<SimpleDateFormat> tl, TimeZone tz) {
		SimpleDateFormat sdf = tl.get();
		if (sdf == null) {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(tz);
			tl.set(sdf);
		}
		return sdf;
	}

	/**
	 * Same caching as getDateFormat, with a literal T between date and time.
	 */
	private static SimpleDateFormat getDateFormatT(ThreadLocal<SimpleDateFormat> tl, TimeZone tz) {
		SimpleDateFormat sdf = tl.get();
		if (sdf == null) {
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			sdf.setTimeZone(tz);
			tl.set(sdf);
		}
		return sdf;
	}
}
