/*
 * Checks the static round trip in DateDurationConverter between a local start plus a duration and
 * a pair of UTC timestamps in yyyyMMddHHmmss. Before each test the default zone is set to New York
 * so that local time and UTC differ, and the old zone is restored afterwards. Because the
 * converter works on the JVM default zone, a test that fails to restore it would shift the results
 * of later tests.
 */
package com.sap.support.connectivity.b1.odataservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Windows go to the service in UTC and come back as local start and duration, in a zone away from
 * UTC.
 */
public class DateDurationConverterTest {

    private TimeZone zone;

    @Before
    public void awayFromUtc() {
        zone = TimeZone.getDefault();
        // In December New York is at UTC-5, so 10:00 local becomes 15:00 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void localStartAndDurationGoOutAsUtcAndComeBack() throws Exception {
        DateDurationConverter.setFromDateAndDuration("17-12-2030 10:00:00", "Days: 1 Hours: 2 Minutes: 30");
        assertEquals("20301217150000", DateDurationConverter.getfromDateUTC());
        // The end is 15:00 on the 17th plus 1 day, 2 hours and 30 minutes, which gives 17:30 UTC
        // on the 18th.
        assertEquals("20301218173000", DateDurationConverter.getToDateUTC());

        // Feeding the same UTC pair back must restore the local start and the duration text in the
        // format Days, Hours, Minutes; a window ending in 2030 is not yet out of date.
        DateDurationConverter.setFromDateToDate("20301217150000", "20301218173000");
        assertEquals("17-12-2030 10:00:00", DateDurationConverter.getStartDate());
        assertEquals("Days: 1 Hours: 2 Minutes: 30", DateDurationConverter.getDuration());
        assertFalse(DateDurationConverter.isOutOfDate());
    }

    @Test
    public void localTimeConvertsToUtc() throws Exception {
        assertEquals("20301217150000",
                DateDurationConverter.convertLocalToUTCDateTime("20301217100000", "yyyyMMddHHmmss", "yyyyMMddHHmmss"));
    }

    @Test
    public void aWindowThatHasEndedIsOutOfDate() throws Exception {
        // The window ends in 2020, before the current time, so it counts as ended, yet its
        // duration of 1 hour is still reported.
        DateDurationConverter.setFromDateToDate("20200101000000", "20200101010000");
        assertTrue(DateDurationConverter.isOutOfDate());
        assertEquals("Days: 0 Hours: 1 Minutes: 0", DateDurationConverter.getDuration());
    }
}
