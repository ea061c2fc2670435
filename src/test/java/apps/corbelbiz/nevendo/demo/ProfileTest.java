/*
 * Robolectric tests for the profile edit screen, the privacy switches and the profile photo, each
 * reached from the home screen's drawer and run against the stub back end behind the AppCase
 * helpers. Sign-in state lives in the shared preferences read through pref(): the token, the
 * delegate id and the stored photo. Tests overwrite that state to end a session, then check that
 * the app clears the token or restores the photo. The photo tests run choosePhoto first and then
 * cropAndUpload, handing over the crop screen's intent. Most checks poll with waitFor because the
 * screens load their data off the main thread.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.lib.cropview.ImageCropActivity;
import apps.corbelbiz.nevendo.demo.model.MenuModel;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile, the privacy switches and the profile photo, from the drawer. */
public class ProfileTest extends AppCase {

    /** Signs in afresh, waiting for the new token only (other screens' starts stay queued). */
    private static void logIn(String id, String password) {
        // Only the password is typed, so the delegate id has to be in the preferences already.
        // Removing the old token means the wait below succeeds only when this login stores a new
        // one; a leftover token would pass it at once.
        pref().edit().putString(GlobalStuffs.PrefDelegateID, id).remove(GlobalStuffs.PrefToken).commit();
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btOk).performClick();
        assertTrue(waitFor(() -> !pref().getString(GlobalStuffs.PrefToken, "").isEmpty()));
    }

    /** Taps the drawer row of this menu code and builds the screen it starts. */
    private static <T extends Activity> T drawer(HomeScreenActivity home, String code, Class<T> screen) {
        // Assumes the adapter's positions follow the order of ST.getMenuesSide(), so index i in
        // that list is row i in the drawer.
        RecyclerView list = home.findViewById(R.id.lvdrawerList);
        RecyclerView.Adapter adapter = list.getAdapter();
        ArrayList<MenuModel> menus = ST.getMenuesSide();
        // Linear search for the menu code; a code that is not in the list runs i past the end, and
        // get throws IndexOutOfBoundsException instead of the loop spinning forever.
        int i = 0;
        while (!menus.get(i).getEvent_functionality_code().equals(code)) i++;
        // The row is created and bound by hand rather than laid out by the RecyclerView, so it
        // carries position i's content and click handling without any measuring or scrolling.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(row, i);
        row.itemView.performClick();
        return open(home, screen);
    }

    @Test
    public void profileEditsAreKeptAndTheNewPasswordLogsIn() {
        HomeScreenActivity home = home();
        ProfileditActivity profile = drawer(home, "my_profile", ProfileditActivity.class);
        // The profile fills in after its request returns, so the name is polled before the other
        // fields are read.
        assertTrue(waitFor(() -> text(profile, R.id.tvname).equals("Anna Weber")));
        assertEquals("Lumen Travel GmbH", text(profile, R.id.etcompany));
        assertEquals("anna.weber@example.com", text(profile, R.id.tvemail));
        ((EditText) profile.findViewById(R.id.etcompany)).setText("Nordlicht Events");
        ((EditText) profile.findViewById(R.id.etbio)).setText("Plans congresses");
        // Opens the password box, so the update below also sends the new password.
        profile.findViewById(R.id.btpwd).performClick();
        ((EditText) profile.findViewById(R.id.etPassword)).setText("555111");
        profile.findViewById(R.id.btupdate).performClick();
        assertTrue(toasted("Profile updated successfully"));
        // A successful update both toasts and closes the screen.
        assertTrue(profile.isFinishing());

        // Reopening loads the profile again, so the new company and bio must come back from the
        // server, not from the old screen.
        ProfileditActivity again = drawer(home, "my_profile", ProfileditActivity.class);
        assertTrue(waitFor(() -> text(again, R.id.etcompany).equals("Nordlicht Events")));
        assertEquals("Plans congresses", text(again, R.id.etbio));
        // Signing in with the new password proves the server stored it; logIn fails its wait if no
        // token arrives.
        logIn("1001", "555111");
    }

    @Test
    public void anOpenedButEmptyPasswordBoxLeavesThePassword() {
        ProfileditActivity profile = drawer(home(), "my_profile", ProfileditActivity.class);
        assertTrue(waitFor(() -> text(profile, R.id.tvname).equals("Anna Weber")));
        profile.findViewById(R.id.btpwd).performClick();
        // The password box is open but empty; the old password still working below shows that an
        // empty box is not sent as the new password.
        profile.findViewById(R.id.btupdate).performClick();
        assertTrue(toasted("Profile updated successfully"));
        logIn("1001", "482913");
    }

    @Test
    public void switchesAreStoredAndReadBack() {
        HomeScreenActivity home = home();
        Settings settings = drawer(home, "my_settings", Settings.class);
        Switch appointments = settings.findViewById(R.id.switch1appo);
        Switch chat = settings.findViewById(R.id.switch2chat);
        Switch contact = settings.findViewById(R.id.switch3contact);
        // The switches are enabled only once their stored state has loaded, so enabling marks the
        // point where isChecked is meaningful.
        assertTrue(waitFor(chat::isEnabled));
        assertFalse(appointments.isChecked());
        assertFalse(chat.isChecked());
        assertFalse(contact.isChecked());
        // Each click sends its change immediately, and each change confirms with its own toast.
        chat.performClick();
        assertTrue(toasted("Chat requests are now blocked"));
        contact.performClick();
        assertTrue(toasted("Your contact details are now hidden"));

        // A new Settings screen must read the flipped values back from the server: chat and
        // contact on, appointments still off.
        Settings again = drawer(home, "my_settings", Settings.class);
        assertTrue(waitFor(() -> again.findViewById(R.id.switch2chat).isEnabled()));
        assertTrue(((Switch) again.findViewById(R.id.switch2chat)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch3contact)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch1appo)).isChecked());

        // another delegate then sees no contact details, and no chat
        home("1002", "735104");
        GlobalStuffs.setDelegateID("1001");
        DelegateDetailsActivity anna = Robolectric.buildActivity(DelegateDetailsActivity.class).setup().get();
        assertTrue(waitFor(() -> text(anna, R.id.tvName).equals("Anna Weber")));
        // Hidden contact details take the email row out of the layout (GONE), not just blank it.
        assertEquals(View.GONE, anna.findViewById(R.id.tvEmail).getVisibility());
        anna.findViewById(R.id.btChat).performClick();
        assertTrue(toasted("Chat Blocked"));
    }

    /** Picks "Camera" or "Gallery" in the header's photo dialog and answers it; the crop screen's intent. */
    private static Intent choosePhoto(HomeScreenActivity home, int button, Intent picked) throws Exception {
        // DialogInterface.BUTTON_POSITIVE picks the camera and BUTTON_NEGATIVE the gallery, as the
        // two photo tests pass them.
        home.findViewById(R.id.tvuploadPhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The dialog button's work is posted to the main looper; idling it lets the picker request
        // actually start before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        int result = Activity.RESULT_OK;
        // A null picked intent means the camera. The started intent is resolved to an activity
        // class, that activity is built and run, and its own result code is handed back.
        if (picked == null) {
            // the device's camera app takes the photo
            String camera = asked.resolveActivity(home.getPackageManager()).getClassName();
            result = shadowOf(Robolectric.buildActivity(Class.forName(camera).asSubclass(Activity.class), new Intent(asked))
                    .setup().get()).getResultCode();
        }
        // Handing the result to home makes it start the crop screen, which the next
        // started-for-result intent must be.
        shadowOf(home).receiveResult(asked, result, picked);
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    /** Crops and uploads; the photo the drawer header shows then. */
    private static Bitmap cropAndUpload(HomeScreenActivity home, Intent cropIntent) {
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.btCrop).performClick();
        assertTrue(toasted("Profile photo updated"));
        assertTrue(crop.isFinishing());
        // Feeding the crop screen's result code back to home is what updates the drawer header's
        // image.
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.ivDP)).getDrawable()).getBitmap();
        // Whatever the source size, the header shows the upload as a 300 by 300 bitmap.
        assertEquals(300, shown.getWidth());
        assertEquals(300, shown.getHeight());
        return shown;
    }

    @Test
    public void galleryPhotoIsCroppedUploadedShownAndKeptForTheNextLogin() throws Exception {
        HomeScreenActivity home = home();
        // A 400 by 200 picture in one solid colour, so any crop of it must keep that colour at the
        // centre pixel (150, 150).
        Bitmap picked = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picked.eraseColor(0xFFC62828);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent crop = choosePhoto(home, DialogInterface.BUTTON_NEGATIVE, new Intent().setData(Uri.fromFile(file)));
        assertEquals(0xFFC62828, cropAndUpload(home, crop).getPixel(150, 150));

        // With the stored photo removed, only a new login can fill PrefDPImage again, so the wait
        // proves the login fetches the uploaded picture.
        pref().edit().remove(GlobalStuffs.PrefDPImage).commit();
        logIn("1001", "482913");
        assertTrue(waitFor(() -> !pref().getString(GlobalStuffs.PrefDPImage, "").isEmpty()));
        // The photo is kept as a Base64 string of encoded image bytes, decoded here back to a
        // bitmap.
        byte[] stored = Base64.decode(pref().getString(GlobalStuffs.PrefDPImage, ""), Base64.DEFAULT);
        Bitmap kept = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(300, kept.getWidth());
        assertEquals(0xFFC62828, kept.getPixel(150, 150));
    }

    @Test
    public void cameraPhotoIsCroppedAndUploaded() throws Exception {
        HomeScreenActivity home = home();
        Intent crop = choosePhoto(home, DialogInterface.BUTTON_POSITIVE, null);
        // The int arguments widen to floating point, so this compares the pixel as a number and
        // allows a difference of up to 0x030303 from the expected colour.
        assertEquals(0xFF2E7D32, cropAndUpload(home, crop).getPixel(150, 150), 0x030303);
        // The stored link names the delegate, 1001, as the prefix of the file name.
        assertTrue(pref().getString(GlobalStuffs.PrefDPImagelink, "").startsWith("http://media.example/delegate_pic/1001_"));
    }

    @Test
    public void anUploadWithAnExpiredSessionGoesBackToLogin() throws Exception {
        Bitmap picked = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop screen is built directly with a "uri" extra and a token the server refuses; the
        // refused upload must send the user to LoginActivity and clear the token.
        pref().edit().putString(GlobalStuffs.PrefToken, "expired").commit();
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class,
                new Intent().putExtra("uri", Uri.fromFile(file).toString())).setup().get();
        crop.findViewById(R.id.btCrop).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(crop).getComponent().getClassName());
        assertEquals("", pref().getString(GlobalStuffs.PrefToken, ""));
    }

    @Test
    public void aProfileWithoutABioShowsAnEmptyBio() {
        // Delegate 1002's profile has no bio, which must show as an empty field.
        ProfileditActivity profile = drawer(home("1002", "735104"), "my_profile", ProfileditActivity.class);
        assertTrue(waitFor(() -> text(profile, R.id.tvname).equals("Dr. Rahul Menon")));
        assertEquals("", text(profile, R.id.etbio));
    }

    @Test
    public void aRefusedProfileClosesTheLoadingDialogAndSaysWhy() {
        copyDatabase();
        signIn("1001", "482913");
        pref().edit().putString(GlobalStuffs.PrefToken, "stale").commit();  // the session has ended
        ProfileditActivity profile = Robolectric.buildActivity(ProfileditActivity.class).setup().get();
        assertTrue(toasted("Invalid Token"));
        // The loading dialog must be dismissed on refusal as well as on success, or it would stay
        // over the screen.
        assertFalse(profile.progressDialog.isShowing());
    }

    @Test
    public void aRefusedSwitchGoesBackOnceAndSendsNothingMore() {
        copyDatabase();
        signIn("1001", "482913");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Switch chat = settings.findViewById(R.id.switch2chat);
        assertTrue(waitFor(chat::isEnabled));
        pref().edit().putString(GlobalStuffs.PrefToken, "stale").commit();  // the session has ended
        // The toast count is taken before the click, so exactly one new toast proves the refusal
        // was reported once.
        int shown = ShadowToast.shownToastCount();
        chat.performClick();
        assertTrue(toasted("Invalid Token"));
        // A 1.5 s pause gives any resend or second revert time to show up before the checks.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        // The refused switch is flipped back off rather than left showing a change the server
        // never took.
        assertFalse(chat.isChecked());
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void settingsGiveUpOnAServerThatNeverAnswers() throws Exception {
        copyDatabase();
        signIn("1001", "482913");
        try (ServerSocket silent = silentServer()) {
            Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
            // The dialog shows while the first request is pending, and the wait below passes only
            // if the retries end and close it.
            assertTrue(settings.progressDialog.isShowing());
            // a 2 s try and a 4 s retry, not eleven tries of doubling length
            assertTrue(waitFor(() -> !settings.progressDialog.isShowing()));
        }
    }
}
