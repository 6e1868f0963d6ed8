/*
 * Date helpers that work in the JVM default time zone. They build midnight dates, find the start
 * and end of a day, parse two fixed string formats, and compute differences in whole hours or
 * whole minutes.
 */
package bradaza.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import bradaza.core.BradazaApplication;

public class DateUtil {
    /**
     * GregorianCalendar months are zero-based, so the month argument 1 here means February, at
     * local midnight.
     */
    public static final Date MinDate = new GregorianCalendar(1970, 1, 1, 0, 0, 0).getTime();

    private static long millisPerDay = 24 * 60 * 60 * 1000;
    private static long millisPerHour = 60 * 60 * 1000;
    private static long millisPerMinute = 60 * 1000;

    /**
     * month is zero-based as in Calendar (0 is January). GregorianCalendar is lenient by default,
     * so values out of range roll over into the next month or year.
     */
    public static Date getDate(int year, int month, int day) {
        return new GregorianCalendar(year, month, day, 0, 0, 0).getTime();
    }

    /**
     * The first instant (00:00:00.000) of time's day, in the default time zone.
     */
    public static Date getBeginTime(Date time) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(time);
        // The date is rebuilt from year, month and day only, which drops the time of day.
        return getDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The last instant (23:59:59.999) of time's day, in the default time zone.
     */
    public static Date getEndTime(Date time) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(getBeginTime(time));
        // Adding one calendar day instead of 24 hours stays correct on days that last 23 or 25
        // hours at daylight-saving changes. Subtracting 1 ms then gives the last instant of the
        // day.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new Date(calendar.getTimeInMillis() - 1);
    }

    /**
     * Returns defaultValue on any failure, including a null string, and logs the input that
     * failed.
     */
    public static Date parse(String dateString, Date defaultValue) {
        try {
            return parse(dateString);
        } catch (Exception ex) {
            BradazaApplication.getLog().error("字符串:{}转换为日期失败", dateString);
            return defaultValue;
        }
    }

    public static Date parse(String dateString) throws ParseException {
        // The format is chosen by length: exactly 10 characters uses yyyy-MM-dd, and anything
        // longer uses yyyy-MM-dd HH:mm:ss. A new SimpleDateFormat is made on each call because
        // instances of that class are not thread-safe.
        if (dateString.length() < 10) {
            throw new ParseException("date must be yyyy-MM-dd or yyyy-MM-dd HH:mm:ss", 0);
        } else if (dateString.length() == 10) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringUtils.SimpleDateFormat);
            return simpleDateFormat.parse(dateString);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringUtils.SimpleDateTimeFormat);
            return simpleDateFormat.parse(dateString);
        }
    }

    public static String toString(Date date) {
        // The no-argument SimpleDateFormat uses the default locale's short date and time pattern,
        // not the StringUtils patterns.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        return simpleDateFormat.format(date);
    }

    public static int getDiffHours(Date time1, Date time2) {
        // The result is time1 minus time2, truncated toward zero: a gap of 90 minutes gives 1 and
        // a gap of -90 minutes gives -1.
        long diff = time1.getTime() - time2.getTime();
        return (int)(diff / millisPerHour);
    }

    public static int getDiffMinutes(Date time1, Date time2) {
        long diff = time1.getTime() - time2.getTime();
        return (int)(diff / millisPerMinute);
    }
}
