/*
 * Turns stored time text into the labels shown in chat, in the recent-chat list and in the class
 * circle, and answers questions about day and gap. Every reader goes through parse, which returns
 * null instead of throwing. Day labels come from daysBefore, which compares calendar midnights, so
 * a time late yesterday still counts as one day before.
 */
package com.tx.tongxun.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.annotation.SuppressLint;

/**
 * 时间转换工具类
 * <p>
 * Times are kept as "yyyy-MM-dd HH:mm:ss" text, the format of the server's dates once their
 * "T" is replaced by a space. Every method here also accepts the raw server form with the "T"
 * (and with fractions of a second, which are ignored). Text that cannot be read is shown as it
 * is.
 */
@SuppressLint("SimpleDateFormat")
public class TimeTranslateUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
	/** 聊天界面相邻两条消息超过这个间隔才显示时间 */
	private static final long TIME_VISIBLE_GAP = 5 * 60 * 1000L;

	public static String DateToString(Date time) {
		return new SimpleDateFormat(PATTERN).format(time);
	}

	/** 解析失败时返回null */
	public static Date StringToDate(String time) {
		Date date = parse(time);
		if (date == null) {
			System.out.println("TimeTranslateUtil: unparseable date " + time);
		}
		return date;
	}

	/** 两条消息的间隔是否大到需要显示时间（任一时间未知时显示） */
	public static boolean isNeedTimeVisible(Date before, Date now) {
		if (before == null || now == null) {
			return true;
		}
		// The absolute difference lets the two messages come in either order; messages exactly 5
		// minutes apart do not show the time.
		return Math.abs(now.getTime() - before.getTime()) > TIME_VISIBLE_GAP;
	}

	/**
	 * 聊天气泡的时间：今天"HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，更早"yyyy-MM-dd HH:mm"
	 */
	public static String chatDetailTimeTransLate(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		// The label is chosen by calendar day, not by elapsed hours: 23:50 yesterday seen at 00:10
		// today gives 1, so the label is "昨天 23:50".
		int days = daysBefore(date);
		if (days == 0) {
			return format(date, "HH:mm");
		} else if (days == 1) {
			return "昨天 " + format(date, "HH:mm");
		} else if (isThisYear(date)) {
			return format(date, "MM-dd HH:mm");
		}
		return format(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 最近聊天列表的时间：今天"HH:mm"，昨天"昨天"，今年"MM-dd"，更早"yyyy-MM-dd"
	 */
	public static String chatTimeTransLate(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		int days = daysBefore(date);
		if (days == 0) {
			return format(date, "HH:mm");
		} else if (days == 1) {
			return "昨天";
		} else if (isThisYear(date)) {
			return format(date, "MM-dd");
		}
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * 班级圈发布时间：一分钟内"刚刚"，一小时内"n分钟前"，一天内"n小时前"，更早同聊天气泡
	 */
	public static String classCircleTimeTransLate(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		// Whole minutes, truncated: 59 min 59 s gives "59分钟前" and 150 minutes gives "2小时前"; a time
		// in the future gives a count below 1 and so shows "刚刚".
		long minutes = (System.currentTimeMillis() - date.getTime()) / (60 * 1000L);
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return (minutes / 60) + "小时前";
		}
		// From 24 hours on, the chat-bubble form is used, e.g. "昨天 HH:mm" or "MM-dd HH:mm".
		return chatDetailTimeTransLate(time);
	}

	/** 是否上午（12点以前），用于打卡记录区分入园和离园 */
	public static boolean isNoon(String time) {
		Date date = parse(time);
		if (date == null) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY) < 12;
	}

	/** 两个时间是否同一天 */
	public static boolean isSameTime(String time1, String time2) {
		Date d1 = parse(time1);
		Date d2 = parse(time2);
		if (d1 == null || d2 == null) {
			return false;
		}
		// The formatted day text is compared, so two times on the same date in the default time
		// zone match whatever their hours.
		return format(d1, "yyyy-MM-dd").equals(format(d2, "yyyy-MM-dd"));
	}

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		// With a ParsePosition, SimpleDateFormat returns null instead of throwing and stops after
		// the seconds, so any trailing text is left unread; trimming and replacing 'T' accept the
		// server's raw form.
		return new SimpleDateFormat(PATTERN).parse(time.trim().replace('T', ' '),
				new ParsePosition(0));
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** date在今天之前几天（今天为0，昨天为1） */
	private static int daysBefore(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		clearTime(day);
		Calendar today = Calendar.getInstance();
		clearTime(today);
		// Rounding absorbs days that are an hour shorter or longer at daylight-saving changes: 23
		// hours between midnights still counts as 1.
		return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis())
				/ (24 * 60 * 60 * 1000.0));
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private static boolean isThisYear(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
	}
}
