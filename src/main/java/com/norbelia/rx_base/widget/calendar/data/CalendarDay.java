/*
 * Keeps year, month and day fixed plus a settable hour and minute, built from numbers, a Calendar
 * or a Date, and turned back into a Calendar by getCalendar. Ordering, equals and hashCode look
 * only at year, month and day, so two instances on the same day match in List.contains whatever
 * their time; isTimeBefore is the only method that compares time. Text formatting goes through
 * getCalendar and CalendarUtils, and the Parcelable part writes and reads all five fields in one
 * fixed order.
 */
package com.norbelia.rx_base.widget.calendar.data;

import com.norbelia.rx_base.widget.calendar.utils.CalendarUtils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A day of the calendar with an hour and minute. Month is 0-based, as in java.util.Calendar.
 */
public class CalendarDay implements Parcelable {
    private final int year;
    private final int month;
    private final int day;
    private int hourOfDay;
    private int minute;

    /**
     * Values are stored as given, without range checks; hour and minute start at 0.
     */
    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Keeps the current hour and minute as well as the date.
     */
    public static CalendarDay today() {
        return from(Calendar.getInstance());
    }

    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    /**
     * A null Calendar gives null instead of throwing.
     */
    public static CalendarDay from(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        CalendarDay d = new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        d.hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        d.minute = calendar.get(Calendar.MINUTE);
        return d;
    }

    public static CalendarDay from(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return from(c);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public void setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * A new Calendar at this day, hour and minute, seconds 0.
     */
    public Calendar getCalendar() {
        // clear also zeroes the milliseconds and removes any time left from getInstance.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hourOfDay, minute, 0);
        return c;
    }

    public boolean isSameDay(CalendarDay other) {
        return other != null && year == other.year && month == other.month && day == other.day;
    }

    public boolean isBefore(CalendarDay other) {
        return compareDay(other) < 0;
    }

    public boolean isAfter(CalendarDay other) {
        return compareDay(other) > 0;
    }

    /**
     * Between min and max, both days included; a null bound is open.
     */
    public boolean isInRange(CalendarDay min, CalendarDay max) {
        // With min the 1st and max the 10th, the 10th is inside and the 11th is not.
        return !(min != null && min.isAfter(this)) && !(max != null && max.isBefore(this));
    }

    /**
     * Compares only the hour and minute.
     */
    public boolean isTimeBefore(CalendarDay other) {
        // 9:30 gives 570 and 10:00 gives 600, so 9:30 is before 10:00 whatever the dates.
        return hourOfDay * 60 + minute < other.hourOfDay * 60 + other.minute;
    }

    /**
     * Other must not be null, since its fields are read directly; year decides first, then month,
     * then day.
     */
    private int compareDay(CalendarDay other) {
        if (year != other.year) {
            return year < other.year ? -1 : 1;
        }
        if (month != other.month) {
            return month < other.month ? -1 : 1;
        }
        return Integer.compare(day, other.day);
    }

    public String getDateString(String separator) {
        return CalendarUtils.getDateString(getCalendar(), separator);
    }

    public String getTimeString() {
        return String.format(Locale.CHINA, "%02d:%02d", hourOfDay, minute);
    }

    public String getDateAndTimeString(String separator) {
        return getDateString(separator) + " " + getTimeString();
    }

    @Override
    public boolean equals(Object o) {
        // Hour and minute are ignored, in line with hashCode.
        return o instanceof CalendarDay && isSameDay((CalendarDay) o);
    }

    @Override
    public int hashCode() {
        // 5 March 2024 (month 2) gives (24288 + 2) * 32 + 5 = 777285; with months below 12 and
        // days below 32 no two days share a value.
        return (year * 12 + month) * 32 + day;
    }

    @Override
    public String toString() {
        return "CalendarDay{" + getDateAndTimeString("-") + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(hourOfDay);
        dest.writeInt(minute);
    }

    public static final Creator<CalendarDay> CREATOR = new Creator<CalendarDay>() {
        @Override
        public CalendarDay createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads match the write order of
            // year, month and day, followed by hour and minute.
            CalendarDay d = new CalendarDay(in.readInt(), in.readInt(), in.readInt());
            d.hourOfDay = in.readInt();
            d.minute = in.readInt();
            return d;
        }

        @Override
        public CalendarDay[] newArray(int size) {
            return new CalendarDay[size];
        }
    };
}
