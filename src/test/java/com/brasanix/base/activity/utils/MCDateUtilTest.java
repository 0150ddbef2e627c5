/*
 * Checks how MCDateUtil turns a timestamp into relative text or a formatted date, using offsets
 * from the current time.
 */
package com.brasanix.base.activity.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(com.brasanix.ForumTestRunner.class)
public class MCDateUtilTest {

    /**
     * One minute in milliseconds.
     */
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void recentTimesReadAsAgoOlderOnesAsDates() {
        Context context = RuntimeEnvironment.getApplication();
        MCResource resource = MCResource.getInstance(context);
        long now = System.currentTimeMillis();

        // A time five minutes in the future still reads "just now".
        assertEquals("just now", MCDateUtil.convertTime(context, now + 5 * MINUTE, resource));
        // The offsets sit just past whole units, for example 5 minutes and 1 second, so they stay
        // clear of the boundaries.
        assertEquals("5 min ago", MCDateUtil.convertTime(context, now - 5 * MINUTE - 1000, resource));
        assertEquals("3 h ago", MCDateUtil.convertTime(context, now - 3 * 60 * MINUTE - 1000, resource));
        // 49 hours back reads as "2 days ago".
        assertEquals("2 days ago", MCDateUtil.convertTime(context, now - 49 * 60 * MINUTE, resource));
        // Ten days back is shown with the given pattern, compared against SimpleDateFormat in the
        // default zone.
        long old = now - 10 * 24 * 60 * MINUTE;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(old)),
                MCDateUtil.convertTime(context, old, resource, "yyyy-MM-dd"));
    }
}
