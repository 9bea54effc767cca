package com.sap.support.connectivity.b1.odataservices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All state lives in static fields, so every constructor call or setter overwrites the values that
 * every other caller reads through the static getters.
 */
public class DateDurationConverter {

	private static final Logger LOGGER = Logger.getLogger("global");
	/**
	 * These stay null until the constructor or one of the setters has run, and the getters throw
	 * NullPointerException before then.
	 */
	private static Calendar toCalLocal;
	private static Calendar fromCalLocal;
	private static String duration;

	// This Constructor takes either two dates expected in ODATA UTC format, or a
	// start date and a duration string, and creates a local Start Date and Duration.
	public DateDurationConverter(String fromDate, String toDateOrDuration) throws ParseException {
		// check to determine if we need to construct object from from two dates, or
		// represent a date and duration
		if (toDateOrDuration.indexOf("Days: ") < 0) {
			// two dates
			// Create Local fromDate/Start Date
			fromCalLocal = getCalendarWithUTCToLocalDateTimeConversion(fromDate);
			logCalendarDate(fromCalLocal, "fromCalendar");

			// Create duration from fromDate and toDate
			// save duration for later use as a string with format Days: .. Hours: .. Minutes... of
			// duration
			duration = createDurationString(fromDate, toDateOrDuration);

			// Create toDate date-time as Local Date
			toCalLocal = getCalendarWithUTCToLocalDateTimeConversion(toDateOrDuration);
			logCalendarDate(toCalLocal, "toCalendar");
		} else {
			// We are given a date and a duration as input string
			// Create Local fromDate/Start Date
			String d = convertTimeZoneStringDates(fromDate, "dd-MM-yyyy HH:mm:ss", TimeZone.getDefault(), "yyyyMMddHHmmss",
					TimeZone.getDefault());
			// The reformat between formats uses the default zone on both sides, so it shifts
			// nothing and only changes dd-MM-yyyy HH:mm:ss into yyyyMMddHHmmss.
			fromCalLocal = getCalendarWithLocalToUTCDateTimeConversion(d);
			// Note - in this case we are given duration as a string that does not require
			// correction via time zone offset
			// We store it for later usage. So no conversion needed
			duration = toDateOrDuration;
			// populate toCal
			toCalendarAddDuration(d, duration);
		}
	}

	// This static method takes two dates expected in ODATA UTC format and create
	// a local Start Date and Duration.
	public static final void setFromDateToDate(String fromDate, String toDate) throws ParseException {
		// Create Local fromDate/Start Date
		fromCalLocal = getCalendarWithUTCToLocalDateTimeConversion(fromDate);
		logCalendarDate(fromCalLocal, "fromCalendar");
		// Create duration from fromDate and toDate
		// save duration for later use as a string with format Days: .. Hours: .. Minutes... of
		// duration
		duration = createDurationString(fromDate, toDate);

		// Create toDate date-time as Local Date
		toCalLocal = getCalendarWithUTCToLocalDateTimeConversion(toDate);
		logCalendarDate(toCalLocal, "toCalendar");
	}

	// This static method takes a Start Date in dd-MM-yyyy HH:mm:ss format and a
	// duration string to initialize the object
	public static final void setFromDateAndDuration(String fromDate, String duration) throws ParseException {
		// Create Local fromDate/Start Date
		String d = convertTimeZoneStringDates(fromDate, "dd-MM-yyyy HH:mm:ss", TimeZone.getDefault(), "yyyyMMddHHmmss",
				TimeZone.getDefault());
		fromCalLocal = getCalendarWithLocalToUTCDateTimeConversion(d);
		// The class name is needed because the parameter hides the static field.
		DateDurationConverter.duration = duration;
		// populate toCal
		toCalendarAddDuration(d, duration);
	}

	// This method sets the to-date calendar to the base date plus the days, hours
	// and minutes parsed from the duration string.
	private static final void toCalendarAddDuration(String fromDate, String duration) throws ParseException {
		// A fresh calendar is built from the string so that adding the duration never moves
		// fromCalLocal.
		toCalLocal = getCalendarWithLocalToUTCDateTimeConversion(fromDate);

		// Parse Duration Add it to the base date
		int id = duration.indexOf("Days: ");
		int ih = duration.indexOf("Hours: ");
		int im = duration.indexOf("Minutes: ");
		// The offsets 6, 7 and 9 are the lengths of "Days: ", "Hours: " and "Minutes: ". The
		// labels must all be present and in this order, or substring throws. "Days: 2 Hours: 3
		// Minutes: 15" gives 2, 3 and 15, and a non-numeric part throws NumberFormatException.
		int days = Integer.parseInt(duration.substring(id + 6, ih).trim());
		int hours = Integer.parseInt(duration.substring(ih + 7, im).trim());
		int minutes = Integer.parseInt(duration.substring(im + 9).trim());

		// Calendar.add carries overflow into larger fields, so 90 minutes adds one hour and 30
		// minutes.
		toCalLocal.add(Calendar.DAY_OF_MONTH, days);
		toCalLocal.add(Calendar.HOUR_OF_DAY, hours);
		toCalLocal.add(Calendar.MINUTE, minutes);
	}

	// This method returns a Java Calendar instance that represents the local data
	// time values in a TimeZone
	// of the UTC time date time passed
	private static final Calendar getCalendarWithUTCToLocalDateTimeConversion(String utcDateTime) throws ParseException {

		String todateLocalDateTime = convertUTCtoLocalDateTime(utcDateTime, "yyyyMMddHHmmss", "yyyyMMddHHmmss");
		return getCalendar(todateLocalDateTime);
	}

	// This method returns a Java Calendar instance that represents the local
	// date time values passed; getfromDateUTC and getToDateUTC convert it to UTC
	private static final Calendar getCalendarWithLocalToUTCDateTimeConversion(String localDateTime) throws ParseException {

		String todateLocalDateTime = convertTimeZoneStringDates(localDateTime, "yyyyMMddHHmmss", TimeZone.getDefault(),
				"yyyyMMddHHmmss", TimeZone.getDefault());
		return getCalendar(todateLocalDateTime);
	}

	// This methods assumes that the datetime string passed in is in TimeZone
	// corresponding to local system TimeZone and creates Java Calendar Instance
	// from it without TimeZone conversion
	private static final Calendar getCalendar(String datetime) {
		// Calendar.set does not clear MILLISECOND, so it is set to 0 below.
		Calendar c = Calendar.getInstance();
		// Create Calendar and set the date
		c.set(Integer.parseInt(datetime.substring(0, 4)), Integer.parseInt(datetime.substring(4, 6)) - 1,
				Integer.parseInt(datetime.substring(6, 8)), Integer.parseInt(datetime.substring(8, 10)),
				Integer.parseInt(datetime.substring(10, 12)), Integer.parseInt(datetime.substring(12, 14)));
		c.set(Calendar.MILLISECOND, 0);

		// This forces the calendar to recompute its time from the fields that were just set.
		c.getTimeInMillis();

		return c;
	}

	// This method computes the duration in "Days: xx Hours: xx Minutes: xx"
	// between the two date-times that it is passed.
	private static final String createDurationString(String fromDateTime, String toDateTime) {
		// Both strings are read as yyyyMMddHHmmss in the same default zone, so a fixed zone offset
		// cancels out of the difference.
		Calendar fromCalendar = getCalendar(fromDateTime);
		Calendar toCalendar = getCalendar(toDateTime);
		// The difference is in whole minutes, truncated toward zero, so seconds are dropped. For
		// example, 1565 minutes gives days 1565/1440 = 1, hours (1565/60)%24 = 2 and minutes
		// 1565%60 = 5. If the end is before the start, every part comes out negative or zero.
		long diff = (toCalendar.getTimeInMillis() - fromCalendar.getTimeInMillis()) / (60 * 1000);
		Long minutes = diff % 60;
		Long hours = (diff / 60) % 24;
		Long days = (diff / 1440);

		return new StringBuilder("Days: ").append(days.toString()).append(" Hours: ").append(hours.toString())
				.append(" Minutes: ").append(minutes.toString()).toString();
	}

	// getter methods
	public static final String getStartDate() {
		// Formats in the JVM default zone, the zone the calendar fields were set in.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		return sdf.format(fromCalLocal.getTime());
	}

	public static final String getDuration() {
		return duration;
	}

	public static final String getFromDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(fromCalLocal.getTime());
	}

	public static final String getFromTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(fromCalLocal.getTime());
	}

	public static final String gettoDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(toCalLocal.getTime());
	}

	public static final String gettoTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(toCalLocal.getTime());
	}

	// This method takes a time in the local time zone and converts
	// into the corresponding UTC date time
	public static final String convertLocalToUTCDateTime(String localDate, String inputFormat, String outputFormat)
			throws ParseException {

		return convertTimeZoneStringDates(localDate, inputFormat, TimeZone.getDefault(), outputFormat,
				TimeZone.getTimeZone("GMT"));
	}

	// This method takes a time is UTC time zone and converts
	// into the corresponding local time zone date time
	public static final String convertUTCtoLocalDateTime(String utcDate, String inputFormat, String outputFormat)
			throws ParseException {

		return convertTimeZoneStringDates(utcDate, inputFormat, TimeZone.getTimeZone("GMT"), outputFormat,
				TimeZone.getDefault());
	}

	// This method takes an input date whose format is provided by inputFormat and
	// who is
	// assumed to be in the provided input time zone being converted to an output
	// time zone
	// and then returned in the provided output format and time zone
	private static final String convertTimeZoneStringDates(String dateString, String inputFormat, TimeZone inputTimeZone,
			String outputFormat, TimeZone outputTimeZone) throws ParseException {

		// The parser is lenient by default and reads the text in the JVM default zone.
		SimpleDateFormat sdf = new SimpleDateFormat(inputFormat, Locale.getDefault());

		// first parse date string taking into account input Time Zone and inputformat.
		Date d = sdf.parse(dateString);

		// next use the parsed date to set the date values of a new calendar
		// of the inputTimeZone
		Calendar inputCalendar = Calendar.getInstance(inputTimeZone);
		// df also uses the default zone, so the fields read back are the wall-clock values written
		// in dateString. They are then reinterpreted in inputTimeZone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy");
		inputCalendar.set(Calendar.YEAR, Integer.parseInt(df.format(d)));
		df.applyPattern("MM");
		// note month values are 0 based in our calendar
		inputCalendar.set(Calendar.MONTH, Integer.parseInt(df.format(d)) - 1);
		df.applyPattern("dd");
		inputCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(df.format(d)));
		df.applyPattern("HH");
		inputCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(df.format(d)));
		df.applyPattern("mm");
		inputCalendar.set(Calendar.MINUTE, Integer.parseInt(df.format(d)));
		df.applyPattern("ss");
		inputCalendar.set(Calendar.SECOND, Integer.parseInt(df.format(d)));

		logCalendarDate(inputCalendar, "input");

		// Next use this date info to read the time with appropriate time zone offset
		Calendar outputCalendar = Calendar.getInstance(outputTimeZone);
		// Same instant, but shown in the output zone. In a zone at UTC+2, 12:00:00 local becomes
		// 10:00:00 in GMT.
		outputCalendar.setTimeInMillis(inputCalendar.getTimeInMillis());

		logCalendarDate(outputCalendar, "output");

		inputCalendar.set(Calendar.YEAR, outputCalendar.get(Calendar.YEAR));

		df.applyPattern("MM");
		inputCalendar.set(Calendar.MONTH, outputCalendar.get(Calendar.MONTH) - 1);
		df.applyPattern("dd");
		inputCalendar.set(Calendar.DAY_OF_MONTH, outputCalendar.get(Calendar.DAY_OF_MONTH));
		df.applyPattern("HH");
		inputCalendar.set(Calendar.HOUR_OF_DAY, outputCalendar.get(Calendar.HOUR_OF_DAY));
		df.applyPattern("mm");
		inputCalendar.set(Calendar.MINUTE, outputCalendar.get(Calendar.MINUTE));
		df.applyPattern("ss");
		inputCalendar.set(Calendar.SECOND, outputCalendar.get(Calendar.SECOND));

		df.applyPattern(outputFormat);
		df.setTimeZone(outputTimeZone);

		return df.format(outputCalendar.getTime());
	}

	private static final Calendar getCalendarConvertTimeZoneStringDates(String dateString, String inputFormat,
			TimeZone inputTimeZone, String outputFormat, TimeZone outputTimeZone) throws ParseException {

		SimpleDateFormat sdf = new SimpleDateFormat(inputFormat, Locale.getDefault());

		// first parse date string taking into account input Time Zone and inputformat.
		Date d = sdf.parse(dateString);

		// next use the parsed date to set the date values of a new calendar
		// of the inputTimeZone
		Calendar inputCalendar = Calendar.getInstance(inputTimeZone);
		SimpleDateFormat df = new SimpleDateFormat("yyyy");
		inputCalendar.set(Calendar.YEAR, Integer.parseInt(df.format(d)));
		df.applyPattern("MM");
		// note month values are 0 based in our calendar
		inputCalendar.set(Calendar.MONTH, Integer.parseInt(df.format(d)) - 1);
		df.applyPattern("dd");
		inputCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(df.format(d)));
		df.applyPattern("HH");
		inputCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(df.format(d)));
		df.applyPattern("mm");
		inputCalendar.set(Calendar.MINUTE, Integer.parseInt(df.format(d)));
		df.applyPattern("ss");
		inputCalendar.set(Calendar.SECOND, Integer.parseInt(df.format(d)));

		logCalendarDate(inputCalendar, "input");

		// Next use this date info to read the time with appropriate time zone offset
		Calendar outputCalendar = Calendar.getInstance(outputTimeZone);
		// The calendar returned carries outputTimeZone, so its get() calls return fields in that
		// zone.
		outputCalendar.setTimeInMillis(inputCalendar.getTimeInMillis());

		logCalendarDate(outputCalendar, "output");

		return outputCalendar;
	}

	private static final String convertLocalTimetoUTC(String localDate, String inputFormat, String outputFormat)
			throws ParseException {

		return convertTimeZoneStringDates(localDate, inputFormat, TimeZone.getDefault(), outputFormat,
				TimeZone.getTimeZone("GMT"));
	}

	// This method returns true if the toDate is before the current system
	// date and time.
	public static final boolean isOutOfDate() {

		// This is a strict comparison, so an end time equal to the current millisecond is not yet
		// out of date.
		return toCalLocal.before(Calendar.getInstance());
	}

	private static final void logCalendarDate(Calendar c, String header) {
		// Log the calendar date for a sanity check
		StringBuilder sb = new StringBuilder();
		sb.append(header);
		sb.append(": ");
		sb.append(c.get(Calendar.YEAR));
		sb.append("-");
		sb.append(c.get(Calendar.MONTH) + 1);
		sb.append("-");
		sb.append(c.get(Calendar.DAY_OF_MONTH));
		sb.append(" ");
		sb.append(c.get(Calendar.HOUR_OF_DAY));
		sb.append(":");
		sb.append(c.get(Calendar.MINUTE));
		sb.append(":");
		sb.append(c.get(Calendar.SECOND));

		// Logged at FINE, so this is hidden unless the "global" logger is set to that level.
		LOGGER.log(Level.FINE, sb.toString());
	}

	private static final String calendarToDateStringyyyyMMddHHmmss(Calendar c) {
		StringBuilder sb = new StringBuilder();

		Formatter formatter = new Formatter(sb);
		// %02d pads only to two digits, so a four-digit year prints in full. MONTH is zero-based,
		// hence the +1. This yields a 14-character yyyyMMddHHmmss string for years 1000 to 9999.
		formatter.format("%02d%02d%02d%02d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND));
		formatter.close();
		return sb.toString();
	}

	private static final String getDateStringfromCalendar(Calendar c) throws ParseException {
		StringBuilder sb = new StringBuilder();

		Formatter formatter = new Formatter(sb);
		// pad with zeros
		formatter.format("%02d%02d%02d%02d%02d%02d",

				c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		formatter.close();

		String s = sb.toString();

		// The local fields are reinterpreted as an instant in the default zone and read back in
		// GMT. At UTC+2, a local time of 10:00:00 becomes 08:00:00.
		c = getCalendarConvertTimeZoneStringDates(s, "yyyyMMddHHmmss", TimeZone.getDefault(), "yyyyMMddHHmmss",
				TimeZone.getTimeZone("GMT"));

		return calendarToDateStringyyyyMMddHHmmss(c);
	}

	public static final String getfromDateUTC() throws ParseException {
		return getDateStringfromCalendar(fromCalLocal);
	}

	public static final String getToDateUTC() throws ParseException {
		return getDateStringfromCalendar(toCalLocal);
	}
}
