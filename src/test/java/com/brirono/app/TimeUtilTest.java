package com.brirono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    private static long at(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day, hour, minute, second);
        return cal.getTimeInMillis();
    }

    @Test
    public void requestTimestampIsInSeconds() {
        long before = System.currentTimeMillis() / 1000L;
        long ts = Long.parseLong(TimeUtil.currentTimestamp());
        long after = System.currentTimeMillis() / 1000L;
        assertTrue(ts >= before && ts <= after);
    }

    @Test
    public void dayBoundaryIsLocalMidnight() {
        long now = at(2024, Calendar.MARCH, 10, 0, 30, 0);
        // One second before midnight belongs to yesterday, midnight itself to today.
        assertEquals("昨天 23:59", TimeUtil.formatTime(at(2024, Calendar.MARCH, 9, 23, 59, 59), now + 2 * 3600 * 1000L));
        assertEquals("00:00", TimeUtil.formatTime(at(2024, Calendar.MARCH, 10, 0, 0, 0), now + 2 * 3600 * 1000L));
        // Two days back is a plain date.
        assertEquals("03-08", TimeUtil.formatTime(at(2024, Calendar.MARCH, 8, 23, 0, 0), now));
        assertEquals(TimeUtil.startOfDay(now), at(2024, Calendar.MARCH, 10, 0, 0, 0));
    }

    @Test
    public void recentTimesAndServerSeconds() {
        long now = at(2024, Calendar.MARCH, 10, 12, 0, 0);
        assertEquals("刚刚", TimeUtil.formatTime(now - 30 * 1000L, now));
        assertEquals("5分钟前", TimeUtil.formatTime(now - 5 * 60 * 1000L, now));
        assertEquals("2023-12-31", TimeUtil.formatTime(at(2023, Calendar.DECEMBER, 31, 12, 0, 0), now));
        // Server values come as seconds; text that is no number is shown as it is.
        String seconds = String.valueOf(System.currentTimeMillis() / 1000L - 10);
        assertEquals("刚刚", TimeUtil.formatTime(seconds));
        assertEquals("abc", TimeUtil.formatTime("abc"));
    }

    @Test
    public void signInDayIsAskedOncePerDay() {
        Context ctx = RuntimeEnvironment.getApplication();
        // HomeActivity stores Calendar.DATE (1..31) under AppPrefs.signDayKey ("signDay"): a fresh
        // install must read a value no day has, so the first start asks for the sign-in.
        int today = Calendar.getInstance().get(Calendar.DATE);
        assertNotEquals(today, FeatureSwitch.getInt(ctx, "signDay"));
        FeatureSwitch.setInt(ctx, "signDay", today);
        assertEquals(today, FeatureSwitch.getInt(ctx, "signDay"));
    }
}
