/*
 * Wraps a java.util.Calendar that holds only a date, with one-based months. Both constructors
 * start from epoch time zero, so every instance has the same time-of-day fields and the ordering
 * methods compare dates by their millisecond values. A fixed application year decides which dates
 * are valid, when the app is out of date, and how a date maps to a day offset that covers the
 * previous December and the application year.
 */
package com.fensara.biblia.utils.views;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyCalendar {
	public static final int JANUARY = 1;
	public static final int FEBRUARY = 2;
	public static final int MARCH = 3;
	public static final int APRIL = 4;
	public static final int MAY = 5;
	public static final int JUNE = 6;
	public static final int JULY = 7;
	public static final int AUGUST = 8;
	public static final int SEPTEMBER = 9;
	public static final int OCTOBER = 10;
	public static final int NOVEMBER = 11;
	public static final int DECEMBER = 12;

	/**
	 * Day.month.year with two-digit day and month, used by getFriendlyString.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	
	/**
	 * Shared reference year read by isAppOutOfDate, isValid and getDateOffset.
	 */
	private static int currentApplicationYear = 2022;
	
	private Calendar calendar;

	public MyCalendar() {
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(0);
		
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar months are zero-based, so one is added before the month goes to set.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int day = Calendar.getInstance().get(Calendar.DATE);
		
		set(year, month, day);
	}
	
	public MyCalendar(int year, int month, int day) {
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(0);
		
		set(year, month, day);
	}
	
	public static boolean isAppOutOfDate() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR) > currentApplicationYear;
	}
	
	public int getDay() {
		return calendar.get(Calendar.DATE);
	}
	
	public int getDayOfYear() {
		return calendar.get(Calendar.DAY_OF_YEAR);
	}
	
	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}
	
	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}
	
	public void set(int year, int month, int day) {
		setDay(day);
		setMonth(month);
		setYear(year);
	}
	
	public void setDay(int day) {
		calendar.set(Calendar.DATE, day);
	}
	
	public void setDayOfYear(int dayOfYear) {
		calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
	}
	
	public void setMonth(int month) {
		// Converts the one-based month used by this class back to Calendar's zero-based month.
		calendar.set(Calendar.MONTH, month - 1);
	}
	
	public void setYear(int year) {
		calendar.set(Calendar.YEAR, year);
	}

	public void addDay() {
		calendar.add(Calendar.DATE, 1);
	}

	public void subtractDay() {
		calendar.add(Calendar.DATE, -1);
	}

	public long getTimeInMillis() {
		return calendar.getTimeInMillis();
	}

	public boolean beforeOrEqual(MyCalendar other) {
		return getTimeInMillis() <= other.getTimeInMillis();
	}

	public boolean before(MyCalendar other) {
		return getTimeInMillis() < other.getTimeInMillis();
	}
	
	public boolean afterOrEqual(MyCalendar other) {
		return getTimeInMillis() >= other.getTimeInMillis();
	}

	public boolean after(MyCalendar other) {
		return getTimeInMillis() > other.getTimeInMillis();
	}
	
	public boolean equals(MyCalendar other) {
		return getTimeInMillis() == other.getTimeInMillis();
	}

	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d", getYear(), getMonth(), getDay());
	}

	public static boolean isValid(MyCalendar calendar) {
		// Accepts any date in the application year or in the December just before it.
		return calendar.getYear() == currentApplicationYear || (calendar.getYear() == currentApplicationYear - 1 && calendar.getMonth() == MyCalendar.DECEMBER && calendar.getDay() > 0);
	}
	
	public String getFriendlyString() {
		return dateFormat.format(calendar.getTime());
	}
	
	public int getDateOffset() {
		int offset = 0;
		// Counts the 31 days of the previous December, which come before the application year's
		// days.
		int lastYearOff = 31;
		
		// A previous-year day 31 maps to 31, while day-of-year 5 in any other year maps to 5 + 31
		// = 36.
		if (getYear() == currentApplicationYear - 1) {
			// Last year, adding only number of days
			offset = getDay();
		}
		else {
			offset = getDayOfYear() + lastYearOff;
		}
		
		return offset;
	}
}
