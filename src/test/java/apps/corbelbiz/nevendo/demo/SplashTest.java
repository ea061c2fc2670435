/*
 * Launches the Splash screen and checks where it leads: login on a fresh install, or home when a
 * token and an event ID are already saved. In the second case it also checks the event state that
 * Splash loads along the way.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;


import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher leads to login on a first start, and home with a saved session. */
public class SplashTest extends AppCase {

    @Test
    public void firstStartShowsLogin() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash must create the app database on its first run.
        assertTrue(splash.getDatabasePath(GlobalStuffs.DBNAME).exists());
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.etDelegate));
        assertNotNull(login.findViewById(R.id.btOk));
        assertNotNull(login.findViewById(R.id.tvguest));
    }

    @Test
    public void savedSessionAndEventOpenHome() {
        pref().edit()
                .putString(GlobalStuffs.PrefToken, "saved-token").putString(GlobalStuffs.PrefEventID, "4").commit();
        // Clearing the cached event details means the title asserted below can only come from
        // loading during this launch.
        ST.EventDetails = null;
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        // The saved event ID is copied into GlobalStuffs.EventID.
        assertEquals("4", GlobalStuffs.EventID);
        // the saved event's settings were fetched on the way
        assertEquals("Nevendo 2026", ST.getEventTitle());
    }
}
