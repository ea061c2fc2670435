/*
 * Tests the GlobalStuffs date and time helpers used for the programme days and the home session
 * card: listing the days of an event and converting session times to twelve-hour form and to the
 * device's time zone.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The date and time rules behind the programme days and the home session card. */
@RunWith(RobolectricTestRunner.class)
public class GlobalStuffsTest {

    @Test
    public void eventDaysIncludeBothEndsAndCrossMonths() {
        GlobalStuffs gs = new GlobalStuffs();
        // Both end dates are included, and the run crosses a month and a year, giving three days.
        assertArrayEquals(new String[]{"2026-12-30", "2026-12-31", "2027-01-01"},
                gs.getDatesBetweenProgram(GlobalStuffs.String2Date("2026-12-30"), GlobalStuffs.String2Date("2027-01-01")));
        // When the start and end are the same day, the result is a single day.
        assertArrayEquals(new String[]{"2026-12-15"},
                gs.getDatesBetweenProgram(GlobalStuffs.String2Date("2026-12-15"), GlobalStuffs.String2Date("2026-12-15")));
        // Only the yyyy-MM-dd form parses; a slash-separated date gives null.
        assertNull(GlobalStuffs.String2Date("15/12/2026"));
    }

    @Test
    public void sessionTimesAreShownIn12HoursAndInTheDevicesZone() {
        assertEquals("02:30 PM", GlobalStuffs.time24to12hr("14:30:00"));
        assertEquals("12:05 AM", GlobalStuffs.time24to12hr("00:05"));
        // An empty time yields an empty string.
        assertEquals("", GlobalStuffs.time24to12hr(""));
        TimeZone device = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+1"));
            // 09:30 at the event (GMT+7) is 03:30 for a device at GMT+1
            assertEquals("03:30 AM", GlobalStuffs.changeTimezoneOfDate("09:30:00", GS.zoneTime));
        } finally {
            // The default zone is restored in finally so that later tests do not run at GMT+1.
            TimeZone.setDefault(device);
        }
    }
}
