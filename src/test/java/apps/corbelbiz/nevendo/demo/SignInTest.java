/*
 * Drives the sign-in screens through Robolectric against the stub server and checks the results in
 * the saved preferences, the intent each screen starts next, toasts and dialogs. Each step clicks
 * a view and takes the intent that the screen started. That intent is passed to buildActivity for
 * the following screen, so whatever it carries reaches that screen. Where a test starts on the
 * password screen, it first writes the delegate ID preference that the identifier screen would
 * have saved. One test stops the stub server partway through to force network failures.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Sign in as a delegate or a guest, pre-register, log out. */
public class SignInTest extends AppCase {

    /**
     * Clicks the view with this id, then returns what nextStarted gives for the same activity, so
     * a test can assert on the screen that the click opened.
     */
    private static Intent tap(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        return nextStarted(activity);
    }

    @Test
    public void delegateLogsInWithIdAndPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etDelegate)).setText("anna.weber@example.com");
        // An identifier alone only moves on to the password screen, but it already stores the
        // delegate ID it resolved to.
        Intent next = tap(login, R.id.btOk);
        assertEquals(LoginActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", pref().getString(GlobalStuffs.PrefDelegateID, ""));

        // Building from the started intent keeps any extras the identifier screen put on it.
        LoginActivity2 password = Robolectric.buildActivity(LoginActivity2.class, next).setup().get();
        ((EditText) password.findViewById(R.id.etPassword)).setText("482913");
        next = tap(password, R.id.btOk);
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        // With the clear-task flag, login is no longer under home, so back cannot return to it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(pref().getString(GlobalStuffs.PrefToken, "").isEmpty());
        assertEquals("Anna Weber", pref().getString(GlobalStuffs.PrefBadge, ""));
        assertFalse(pref().getBoolean(GlobalStuffs.Prefguest, true));
        assertTrue(pref().getString("qr_image", "").startsWith("http://media.example/"));
        // Signing in also leaves a current Firebase user.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // the photo behind img_link is kept as base64 for the drawer
        assertTrue(waitFor(() -> !pref().getString(GlobalStuffs.PrefDPImage, "").isEmpty()));
    }

    @Test
    public void unknownIdAndWrongPasswordAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etDelegate)).setText("nobody@example.com");
        // The unknown identifier must show a non-empty toast and start no screen. The toast
        // appears only after an answer comes back, hence the wait.
        login.findViewById(R.id.btOk).performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertEquals(null, org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());

        // The password screen reads the delegate ID from the preferences, so setting it here
        // stands in for the first screen. That is why this screen is built without an intent.
        pref().edit().putString(GlobalStuffs.PrefDelegateID, "1001").commit();
        LoginActivity2 password = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        ((EditText) password.findViewById(R.id.etPassword)).setText("000000");
        password.findViewById(R.id.btOk).performClick();
        assertTrue(toasted("Invalid credentials"));
        // A refused password must leave no token behind.
        assertTrue(pref().getString(GlobalStuffs.PrefToken, "").isEmpty());
    }

    @Test
    public void aNetworkErrorIsToldAndEndsTheLoading() {
        pref().edit().putString(GlobalStuffs.PrefDelegateID, "1001").commit();
        LoginActivity2 password = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        // Both screens are set up while the server still answers, so only the clicks after the
        // stop meet the failure.
        LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // Every registration field gets text, so the click reaches the network call rather than
        // stopping at an empty field.
        for (int id : new int[]{R.id.edt_email, R.id.edt_name, R.id.edt_phone, R.id.edt_company,
                R.id.edt_designation, R.id.edt_country}) {
            ((EditText) register.findViewById(id)).setText("lena.novak@example.com");
        }
        StubServer.stop();
        ((EditText) password.findViewById(R.id.etPassword)).setText("482913");
        password.findViewById(R.id.btOk).performClick();
        assertTrue(toasted("Network Error"));
        // The loading dialog must be dismissed on failure, not left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clearing the toasts stops the second "Network Error" check from passing on the first
        // toast.
        ShadowToast.reset();
        register.findViewById(R.id.btregister).performClick();
        assertTrue(toasted("Network Error"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void guestGoesHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = tap(login, R.id.tvguest);
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pref().getBoolean(GlobalStuffs.Prefguest, false));
        assertFalse(pref().getString(GlobalStuffs.PrefToken, "").isEmpty());
        // The default "x" makes this prove that an empty ID was written, not just that none was
        // stored.
        assertEquals("", pref().getString(GlobalStuffs.PrefDelegateID, "x"));
    }

    @Test
    public void spotRegistrationCreatesAnAccountThatLogsIn() {
        // Setting SpotEmail before the screen is built is what fills in the email field, as the
        // next assertion checks.
        GlobalStuffs.SpotEmail = "lena.novak@example.com";
        LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        assertEquals("lena.novak@example.com", ((EditText) register.findViewById(R.id.edt_email)).getText().toString());
        ((EditText) register.findViewById(R.id.edt_name)).setText("Lena Novak");
        ((EditText) register.findViewById(R.id.edt_phone)).setText("9810010099");
        ((EditText) register.findViewById(R.id.edt_company)).setText("Novak Events");
        ((EditText) register.findViewById(R.id.edt_designation)).setText("Planner");
        ((EditText) register.findViewById(R.id.edt_country)).setText("Czechia");
        Intent next = tap(register, R.id.btregister);
        assertEquals(LoginActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("Lena Novak", pref().getString(GlobalStuffs.PrefBadge, ""));
        // Takes the digits after "OTP " in the latest toast, so "… OTP 123456 …" gives "123456".
        // If the pattern does not match, replaceAll returns the whole text unchanged.
        String otp = ShadowToast.getTextOfLatestToast().replaceAll(".*OTP (\\d+).*", "$1");

        LoginActivity2 password = Robolectric.buildActivity(LoginActivity2.class, next).setup().get();
        ((EditText) password.findViewById(R.id.etPassword)).setText(otp);
        next = tap(password, R.id.btOk);
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutFromTheDrawerEndsTheSession() {
        copyDatabase();
        // A guest sign-in is enough to get a token for this test.
        tap(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.tvguest);
        // The token is kept so it can be put back after logout.
        String token = pref().getString(GlobalStuffs.PrefToken, "");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        RecyclerView drawer = home.findViewById(R.id.lvdrawerList);
        waitFor(() -> drawer.getAdapter().getItemCount() > 0);
        // The last drawer entry is the one clicked as logout. A view holder for it exists only
        // once that row has been scrolled to and laid out.
        drawer.scrollToPosition(drawer.getAdapter().getItemCount() - 1);
        drawer.measure(0, 0);
        // A 600×4000 layout makes the list tall enough to bind the last row, so
        // findViewHolderForAdapterPosition does not return null.
        drawer.layout(0, 0, 600, 4000);
        drawer.findViewHolderForAdapterPosition(drawer.getAdapter().getItemCount() - 1).itemView.performClick();
        Intent next = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pref().getString(GlobalStuffs.PrefToken, "").isEmpty());

        // the server has forgotten the token: home with it is sent back to login
        pref().edit().putString(GlobalStuffs.PrefToken, token).commit();
        // Home with the restored token must go straight back to login, which shows the server no
        // longer accepts it.
        HomeScreenActivity again = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }
}
