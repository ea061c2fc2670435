/*
 * Holds the app's shared state as static fields. These are preference keys, request URLs built
 * from one base, fixed data for past editions, and hand-over values that one screen sets before
 * starting another that reads them back. OnMenuClick maps a menu code to a screen, first checking
 * the menu's guest flag when the user is a guest. InvalidToken is the common way out when the
 * server refuses the token: it clears the stored session and restarts at login. The other helpers
 * format dates and times in Locale.US, size lists inside scrolling views, and start other apps for
 * links, mail, calls and store updates, catching the case where no app answers.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.barscan.CaptureActivity;
import apps.corbelbiz.nevendo.demo.community.PostActivity;
import apps.corbelbiz.nevendo.demo.model.AdsClass;
import apps.corbelbiz.nevendo.demo.model.AppointModel;
import apps.corbelbiz.nevendo.demo.model.MenuModel;
import apps.corbelbiz.nevendo.demo.model.MenusModel;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;
import apps.corbelbiz.nevendo.demo.model.SponsorModel;
import apps.corbelbiz.nevendo.demo.sponsorlist.SponserActivity;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * App-wide state and helpers: preference keys, server URLs, the current session and screen
 * hand-overs, date helpers, menu routing and the common alerts.
 */
public class GlobalStuffs {

    /*****************Preferences****************/
    public static final String PrefName = "nevendo_pref";
    /**
     * Keys within the PrefName file; InvalidToken removes the token, guest flag and delegate
     * entries to sign the user out.
     */
    public static final String PrefToken = "token";
    public static final String PrefDelegateID = "delegate_id";
    public static final String PrefBadge = "badge";
    public static final String PrefDPImage = "dp_image";
    public static final String PrefDPImagelink = "dp_image_link";
    public static final String Prefguest = "guest";
    public static final String PrefDelegateName = "delegate_name";
    public static final String PrefDelegateImage = "delegate_image";
    public static final String PrefLoginData = "login_data";
    public static final String PrefEventID = "event_id";
    public static final String PrefEventName = "event_name";
    public static final String PrefEventHomeTitle = "event_home_title";
    public static final String PrefEventUrl = "event_url";
    public static final String PrefEventYear = "event_year";
    public static final String PrefEventDates = "event_dates";
    public static final String PrefPreviousEvent = "previous_event";
    public static final String Pref_fullAds_pos = "full_ads_pos";
    public static final String PrefEventVenue = "event_venue";
    public static final String PrefEventDesc = "event_desc";
    public static final String PrefEventCoreTheme = "event_core_theme";
    public static final String PrefEventLat = "event_lat";
    public static final String PrefEventLong = "event_long";
    // the community screens' names for the same preferences file and token
    public static final String PREFNAME = PrefName;
    public static final String PREFTOKEN = PrefToken;
    public static final String PREFLANGID = "lang_id";
    public static final String pref_login_type = "login_type";
    public static final String pref_login_profile_status = "login_profile_status";

    public static final String DBNAME = "nevendo.db";
    /**
     * The message the server sends with a false status when it refuses the token; screens compare
     * against it before calling InvalidToken.
     */
    public static final String Invalid_Token = "Invalid Token";

    /*****************Servers****************/
    public static String domain0 = ST.domain0;
    // callers append the call's type, e.g. domain + "zoom&token=..."
    public static String domain = ST.domain + "type=";

    /**
     * Each URL is the base plus a call type, so domain + "login" ends in type=login; callers add
     * "&token=" and their other parameters.
     */
    public static String validationURL = domain + "validation";
    public static String loginURL = domain + "login";
    public static String guestLoginURL = domain + "guest_login";
    public static String socialMedialEmailURL = domain + "spot_register";
    public static String chatRegistrationURL = domain + "chat_registration";
    public static String drawerURL = domain + "drawer_count";
    public static String AdscountURL = domain + "ads_count";
    public static String scanURL = domain + "scan";
    public static String settingsurl = domain + "settings";
    public static String contact_hideurl = domain + "contact_hide";
    public static String block_appointmenturl = domain + "block_appointment";
    public static String block_chaturl = domain + "block_chat";
    public static String countPPT = domain + "count_ppt";
    public static String profilePicURL = domain + "profile_pic";
    public static String exhibitor_listURL = domain + "exhibitor_list";
    public static String getExhibitorcategoryListURL = domain + "exhibitor_category_list";
    public static String exhibitor_detURL = domain + "exhibitor_det";
    /**
     * Built on domain0 and ending in "?" so that parameters can follow directly.
     */
    public static String registernowURL = domain0 + "register/?";
    public static String eventDetailsURL = domain + "event_details";
    public static String programScheduleURL = domain + "program_schedule";
    public static String session_scheduleURL = domain + "session_schedule";
    public static String categoryListURL = domain + "category_list";
    public static String delegateListURL = domain + "delegate_list";
    public static String delegate_detURL = domain + "delegate_details";
    public static String delegate_favouriteURL = domain + "delegate_favourite";
    public static String delegate_noteURL = domain + "delegate_note";
    public static String delegate_note_detURL = domain + "delegate_note_det";
    public static String notificationURL = domain + "notification_list";
    public static String myContactsURL = domain + "my_contacts";
    public static String supportURL = domain + "support_list";
    /**
     * Carries no base; OnMenuClick puts domain0 in front of it.
     */
    public static String appDeveloperURL = "app_developer?";
    public static String appointmentListURL = domain + "appointment_list";
    public static String NewAppointAddURL = domain + "appointment_add";
    public static String AppointacceptURL = domain + "appointment_accept";
    // appended to ST.domain by their callers
    public static String LogoutURL = "type=logout";
    public static String survey_statusURL = "type=survey_status";
    public static String feedbackurl = "type=feedback&token=";
    public static String seminarFavourite = "type=seminar_favourite";
    public static String session_queryURL = "type=session_query";
    public static String session_ratingURL = "type=session_rating";
    public static String abstractListURL = "type=abstract_list";
    public static String abstractDetailsURL = domain + "abstract_details";
    public static String videoBytesURL = "type=video_bytes";
    public static String venueNavigationURL = "type=venue_navigation";
    public static String profileURL = "type=profile";
    public static String profileEditURL = "type=profile_edit";
    public static String speaker_listURL = "type=speaker_list";
    public static String delegate_note_listURL = "type=delegate_note_list";
    public static String AppointcancelURL = "type=appointment_cancel";
    public static String saveTodo = "type=todo_save";
    public static String editTodo = "type=todo_edit";
    public static String deleteTodo = "type=todo_delete";

    /**
     * Previous editions, opened from the drawer's old_event entries. Each has its own fixed token.
     */
    public static class Event2017 {
        /**
         * The same calls as the current ones, pinned to one edition by the year parameter.
         */
        public static String eventDetailsURL = domain + "event_details&year=2017";
        public static String programScheduleURL = domain + "program_schedule&year=2017";
        public static String session_scheduleURL = domain + "session_schedule&year=2017";
        public static String speaker_listURL = domain + "speaker_list&year=2017";
        public static String delegate_detailsURL = domain + "delegate_details&year=2017";
        public static String delegateListURL = domain + "delegate_list&year=2017";
        public static String categoryListURL = domain + "category_list&year=2017";
        public static String Adsfullscreenlisturl = domain + "sponsors_ad&year=2017";
        public static String AdscountURL = domain + "ads_count&year=2017";
        /**
         * Each edition has its own preference key, so each keeps its own full-screen ad position.
         */
        public static String Pref_fullAds_pos = "full_ads_pos_2017";
        public static String pretoken = "edition2017";
        public static ArrayList<SponsorModel> sponsorModels = new ArrayList<>();
    }

    public static class Event2018 {
        public static String eventDetailsURL = domain + "event_details&year=2018";
        public static String programScheduleURL = domain + "program_schedule&year=2018";
        public static String session_scheduleURL = domain + "session_schedule&year=2018";
        public static String speaker_listURL = domain + "speaker_list&year=2018";
        public static String delegate_detailsURL = domain + "delegate_details&year=2018";
        public static String delegateListURL = domain + "delegate_list&year=2018";
        public static String categoryListURL = domain + "category_list&year=2018";
        public static String Adsfullscreenlisturl = domain + "sponsors_ad&year=2018";
        public static String Adslisturl = domain + "ads_list&year=2018";
        public static String AdscountURL = domain + "ads_count&year=2018";
        public static String Pref_fullAds_pos = "full_ads_pos_2018";
        public static String pretoken = "edition2018";
        public static ArrayList<SponsorModel> sponsorModels = new ArrayList<>();
        /**
         * Maps a placement to its banner and is read by AppController.getAds; a placement with no
         * entry gives null.
         */
        public static Map<String, AdsClass> bannerslist = new HashMap<>();
        public static boolean bannerads, downloadedbanners, downloadedfullscreen, hasfullscreenads;
    }

    public static class Event2019 {
        public static String eventDetailsURL = domain + "event_details&year=2019";
        public static String programScheduleURL = domain + "program_schedule&year=2019";
        public static String session_scheduleURL = domain + "session_schedule&year=2019";
        public static String speaker_listURL = domain + "speaker_list&year=2019";
        public static String delegate_detailsURL = domain + "delegate_details&year=2019";
        public static String delegateListURL = domain + "delegate_list&year=2019";
        public static String pretoken = "edition2019";
    }

    public static class EventDetails2017 {
        public static String event_name_head = "ISC 2017";
        /**
         * Each edition's fixed list of days, in the yyyy-MM-dd form that String2Date reads.
         */
        public static String[] dates = {"2017-11-20", "2017-11-21", "2017-11-22", "2017-11-23", "2017-11-24"};
        public static String event_description = "<p>The 2017 edition of the summit.</p>";
        public static String event_coretheme = "<p>Connecting people and ideas.</p>";
    }

    public static class EventDetails2018 {
        public static String event_name_head = "ISC 2018";
        public static String[] dates = {"2018-11-19", "2018-11-20", "2018-11-21", "2018-11-22", "2018-11-23"};
        public static String event_description = "<p>The 2018 edition of the summit.</p>";
        public static String event_coretheme = "<p>Building on what we share.</p>";
    }

    public static class EventDetails2019 {
        public static String event_name_head = "ISC 2019";
        public static String[] dates = {"2019-11-18", "2019-11-19", "2019-11-20", "2019-11-21", "2019-11-22"};
        public static String event_description = "<p>The 2019 edition of the summit.</p>";
        public static String event_coretheme = "<p>Looking ahead together.</p>";
    }

    /*****************State****************/
    public static String EventID = ST.EVENT_ID + "";
    public static int checkyear;
    public static String title = "";
    public static String SpotEmail = "";
    public static MenusModel menusModel;
    public static String sessionTimeLocal = "";
    /**
     * Set by AppController.onCreate to a sponsors folder in app storage, so it is null before that
     * runs.
     */
    public static String imagepath;
    /**
     * Maps a placement to a sponsor banner; setBannerAds shows an entry only while bannerads is
     * true.
     */
    public static Map<String, SponsorModel> banner_ads = new HashMap<>();
    public static boolean bannerads = false;
    public static int sponsors_position = -1;
    public static TreeMap<Integer, AdsClass> fullscreensadstree = new TreeMap<>();
    public static String base64Image;
    public static byte[] CROPPED_BITMAP_BYTE_ARRAY;
    /** The exhibitor list's sort: order_by "10" booth / "20" name, order_type "10" ascending / "20" descending. */
    public static String sortorder = "10", sorttype = "10";

    /**
     * Hand-over values: a screen calls the setter just before starting the next screen, which
     * reads them back, for example DelegateDetailsActivity reading getDelegateID. Each holds the
     * last value set until it is replaced.
     */
    private static String sessionName = "", sessionTime = "", sessionDate = "", mainSessionID = "";
    private static ArrayList<ProgramSession> subSessionList = new ArrayList<>();
    private static String delegateID = "";
    private static String webViewTitle = "", webViewUrl = "";
    private static String abstractID = "";
    private static String exhibitorID = "", exhibitorLogo = "", exhibitorPic = "";
    /**
     * Stays null until setAppointModel is called.
     */
    private static AppointModel appointModel;

    public static void setSessionName(String name) { sessionName = name; }
    public static String getSessionName() { return sessionName; }
    public static void setSessionTime(String time) { sessionTime = time; }
    public static String getSessionTime() { return sessionTime; }
    public static void setSessionDate(String date) { sessionDate = date; }
    public static String getSessionDate() { return sessionDate; }
    public static void setMainSessionID(String id) { mainSessionID = id; }
    public static String getMainSessionID() { return mainSessionID; }
    public static void setSubSessionList(ArrayList<ProgramSession> list) { subSessionList = list; }
    public static ArrayList<ProgramSession> getSubSessionList() { return subSessionList; }
    public static void setDelegateID(String id) { delegateID = id; }
    public static String getDelegateID() { return delegateID; }
    public static void setExhibitorID(String id) { exhibitorID = id; }
    public static String getExhibitorID() { return exhibitorID; }
    public static void setExhibitorLogo(String logo) { exhibitorLogo = logo; }
    public static void setExhibitorPic(String pic) { exhibitorPic = pic; }
    public static void setWebViewTitle(String title) { webViewTitle = title; }
    public static void setWebViewUrl(String url) { webViewUrl = url; }
    public static String getWebViewTitle() { return webViewTitle; }
    public static String getWebViewUrl() { return webViewUrl; }
    public static void setabstractID(String id) { abstractID = id; }
    public static String getabstractID() { return abstractID; }
    public static void setAppointModel(AppointModel model) { appointModel = model; }
    public static AppointModel getAppointModel() { return appointModel; }

    /**
     * Returns the top-level bannerads flag, not the Event2018 field of the same name.
     */
    public static boolean getAdsavailable() {
        return bannerads;
    }

    /*****************Session****************/

    /**
     * Ends the local session (token, guest flag and delegate details) and returns to login with a
     * fresh task.
     */
    public static void InvalidToken(Activity activity) {
        // Opens the same preferences file that every screen reads the token from.
        SharedPreferences pref = activity.getApplicationContext().getSharedPreferences(PrefName, 0);
        // apply writes to disk later but changes the in-memory values at once, so the login screen
        // already sees these keys gone. Three of the keys are written as literals rather than
        // constants.
        pref.edit().remove(PrefToken).remove(Prefguest).remove(PrefDelegateID).remove(PrefBadge)
                .remove(PrefDPImage).remove(PrefDPImagelink).remove("qr_image").remove("barcode_image")
                .remove("dp").apply();
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so back from login cannot
        // return to a signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Finishes the caller as well, so it does not stay alive behind the new task.
        activity.finish();
    }

    /**
     * Whether the user may write in the community: delegates may, guests may not.
     */
    public static boolean validatehasAccess(SharedPreferences pref) {
        // Both conditions must hold: a true guest flag denies access even with a token, and a
        // non-guest with no stored token is denied too.
        return !pref.getBoolean(Prefguest, false) && !pref.getString(PrefToken, "").isEmpty();
    }

    public static void AlertRegisterComplete(Activity activity, String loginType) {
        new GlobalStuffs().GuestAlert(activity);
    }

    public void GuestAlert(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Delegates only")
                .setMessage("This feature is available to registered delegates. Log in with your delegate ID to use it.")
                .setPositiveButton("Login", (dialog, which) -> InvalidToken(activity))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Opens the screen of a home or drawer menu. Guests get GuestAlert for menus that the app's
     * menu list does not open to guests.
     */
    public void OnMenuClick(Activity activity, MenuModel menu, boolean guest, String token) {
        // The functionality code picks both the menu record and the screen below.
        String code = menu.getEvent_functionality_code();
        Log.d("OnMenuClick", code);
        MenusModel menus = null;
        // Searches the main menus first and then the drawer menus; the first record whose ID
        // equals the code wins.
        ArrayList<MenusModel> all = GS.getMenus();
        all.addAll(GS.getDrawerMenus());
        for (MenusModel m : all) {
            if (m.getMenusNameId().contentEquals(code)) {
                menus = m;
                break;
            }
        }
        // Guests are stopped only when a record was found and its guest flag is not 10; a code
        // with no record passes through. For example, a guest tapping a menu whose flag is 20 gets
        // the dialog and nothing opens.
        if (guest && menus != null && menus.getMenusGuestEnabled() != 10) {
            GuestAlert(activity);
            return;
        }
        // Stored in the static menusModel so the opened screen can read the chosen record; it is
        // null when no record matched.
        menusModel = menus;
        switch (code) {
            case "quiz":
            case "opinion_poll":
            case "event_feedback":
                // These three codes go to GSAPI.ApiStatusCheck with the matched record instead of
                // opening a screen here.
                GSAPI.ApiStatusCheck(menus, activity, token);
                break;
            case "event_details":
                activity.startActivity(new Intent(activity, EventDetailsActivity.class));
                break;
            case "program_schedule":
                activity.startActivity(new Intent(activity, ProgramDetailsListActivity.class));
                break;
            case "my_profile":
                activity.startActivity(new Intent(activity, ProfileditActivity.class));
                break;
            case "my_settings":
                activity.startActivity(new Intent(activity, Settings.class));
                break;
            case "logout":
                GSAPI.Logout(activity, token);
                break;
            case "old_event":
                new GS().OnMenuClick(activity, menu, guest, token);
                break;
            case "abstract":
                activity.startActivity(new Intent(activity, AbstractActivity.class));
                break;
            case "video_bytes":
                activity.startActivity(new Intent(activity, VideoBytesActivity.class));
                break;
            case "booth_navigation":
                activity.startActivity(new Intent(activity, VenueNavigation.class));
                break;
            case "gallery":
            case "venue_layout":
            case "booth_layout":
            case "faq":
            case "place_of_interest":
                // The title and URL are handed over before ActivityWeb starts, because it reads
                // them in onCreate. The URL is domain0, then the menu's own web path, then
                // "&token=" and the token.
                setWebViewTitle(menus.getMenusName());
                setWebViewUrl(domain0 + menus.getMenusWebviewUrl() + "&token=" + token);
                activity.startActivity(new Intent(activity, ActivityWeb.class));
                break;
            case "community":
                activity.startActivity(new Intent(activity, PostActivity.class));
                break;
            case "speakers":
                activity.startActivity(new Intent(activity, SpeakersListActivity.class));
                break;
            case "delegates":
                activity.startActivity(new Intent(activity, DelegateListActivity.class));
                break;
            case "saved_notes":
                activity.startActivity(new Intent(activity, SavedNotesList.class));
                break;
            case "notifications":
                activity.startActivity(new Intent(activity, NotificationActivity.class));
                break;
            case "my_contacts_favourited":
            case "my_contacts_scanned":
            case "my_scanned_exhibitors":
                // One list screen serves three lists: the code is passed as the list extra and the
                // menu's name as its title.
                activity.startActivity(new Intent(activity, MyContactsActivity.class)
                        .putExtra("list", code).putExtra("title", menu.getEvent_functionality_name()));
                break;
            case "support":
                activity.startActivity(new Intent(activity, SupportActivity.class));
                break;
            // logistics has booth_navigation's icon and no screen of its own
            case "logistics":
                activity.startActivity(new Intent(activity, VenueNavigation.class));
                break;
            // app_developer sits among the drawer's web pages and names no screen of its own
            case "app_developer":
                setWebViewTitle(menu.getEvent_functionality_name());
                setWebViewUrl(domain0 + appDeveloperURL + "&token=" + token);
                activity.startActivity(new Intent(activity, ActivityWeb.class));
                break;
            case "sponsors":
                activity.startActivity(new Intent(activity, SponserActivity.class));
                break;
            case "exhibitors":
                activity.startActivity(new Intent(activity, ExhibitorListActivity.class));
                break;
            case "awards":
                activity.startActivity(new Intent(activity, AwardActivity.class));
                break;
            case "appointments":
                activity.startActivity(new Intent(activity, AppointmentActivity.class));
                break;
            default:
                // An unknown code is only logged, so the tap does nothing visible.
                Log.d("OnMenuClick", "no screen for " + code);
        }
    }

    /**
     * Opens the scanner once the camera may be used, else asks for it (result code
     * GSC.CAMERA_PERMISSION_CODE).
     */
    public static void CaptureActivity(Activity activity) {
        if (GSC.isCameraAllowed(activity)) {
            // This method has the same name as the scanner class; the class given to the Intent is
            // the imported CaptureActivity.
            activity.startActivity(new Intent(activity, CaptureActivity.class));
        } else {
            GSC.requestCameraPermission(activity);
        }
    }

    /**
     * Shows the banner ad of this placement in the screen's ivAd, or hides the slot.
     */
    public static void setBannerAds(String placement, Activity activity) {
        ImageView ivAd = activity.findViewById(R.id.ivAd);
        // A layout without an ivAd view gets nothing, so any screen may call this.
        if (ivAd == null) return;
        SponsorModel ad = banner_ads.get(placement);
        // The slot is hidden both when banners are off for the whole app and when this placement
        // has no ad.
        if (!bannerads || ad == null) {
            ivAd.setVisibility(View.GONE);
            return;
        }
        ivAd.setVisibility(View.VISIBLE);
        Glide.with(activity).load(ad.getSponsor_image()).into(ivAd);
        // A tap opens the sponsor's website through OpenUrl, which hands it to a browser.
        ivAd.setOnClickListener(v -> new GlobalStuffs().OpenUrl(activity, ad.getSponsor_website()));
    }

    public static void Updateapp(Activity activity) {
        String id = activity.getPackageName();
        try {
            // The market scheme opens the store app. When no app handles it,
            // ActivityNotFoundException switches to the store's web page for the same package ID.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /**
     * Copies the database bundled in assets to destPath.
     */
    public static boolean copyDatabase(Context context, String dbName, String destPath) {
        try {
            File dest = new File(destPath);
            // Creates the parent folders first, because FileOutputStream fails when they are
            // missing.
            dest.getParentFile().mkdirs();
            InputStream in = context.getAssets().open(dbName);
            OutputStream out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the asset, which ends the loop; each pass writes only
            // the bytes actually read.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*****************Network****************/

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as not connected. A
        // connected network does not show that the server is reachable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isInternetAvailable() {
        try {
            // Resolves the host of domain0 by name; a lookup failure of any kind gives false.
            return InetAddress.getByName(Uri.parse(ST.domain0).getHost()) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public void OpenBrowser(Activity activity, String url) {
        // When no app can open the URL the exception is only printed, so the tap does nothing
        // visible.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void sendEmail(Activity activity, String email) {
        try {
            // SENDTO with a mailto URI offers only apps that handle mail, with the address already
            // filled in.
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void CallPhone(Activity activity, String number) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call,
            // so no call permission is needed.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void OpenUrl(Activity activity, String url) {
        OpenBrowser(activity, url);
    }

    /*****************Dates****************/

    public static Date String2Date(String date) {
        try {
            // Only a leading yyyy-MM-dd is read, so trailing text such as a time is ignored; text
            // that does not start with a date gives null.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String date2StringDate(Date date) {
        // A null date, for example from a failed parse, gives "" instead of throwing.
        return date == null ? "" : new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
    }

    public String dateFormat(String date) {
        // Chains the two methods: a yyyy-MM-dd string comes back as dd MMM yyyy with an English
        // month name, and unreadable text comes back as "".
        return date2StringDate(String2Date(date));
    }

    public String String2DateString(String date) {
        // Gives exactly the same result as dateFormat.
        return dateFormat(date);
    }

    /**
     * yyyy-MM-dd as a day tab's label, e.g. "Mon 14 Dec".
     */
    public String dateString2Tab(String date) {
        Date d = String2Date(date);
        // Unreadable text is returned as it was, unlike dateFormat, which gives "".
        return d == null ? date : new SimpleDateFormat("EEE dd MMM", Locale.US).format(d);
    }

    /**
     * All days from start to end, both included, as yyyy-MM-dd.
     */
    public String[] getDatesBetweenProgram(Date start, Date end) {
        ArrayList<String> dates = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        // Steps one day at a time while the day is not after end. Start equal to end gives one
        // entry, start after end gives an empty array, and days three apart give four entries.
        // Full instants are compared, so an end earlier in its day than start's time of day drops
        // that last day.
        while (!calendar.getTime().after(end)) {
            dates.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DATE, 1);
        }
        return dates.toArray(new String[0]);
    }

    /**
     * "14:30" or "14:30:00" becomes "02:30 PM"; text that is not a time comes back unchanged.
     */
    public static String time24to12hr(String time) {
        try {
            // Only a leading HH:mm is read, so seconds are ignored; text that does not start with
            // a time is returned unchanged.
            Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(time);
            return new SimpleDateFormat("hh:mm a", Locale.US).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Reads a time of day given in the zone (e.g. "GMT+7", the event's) and gives it in the
     * device's own time zone, as "hh:mm a".
     */
    public static String changeTimezoneOfDate(String time, String zone) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("HH:mm", Locale.US);
            // The text carries no day, so it is read as that time on the formatter's default day
            // in the given zone, and an unknown zone ID falls back to GMT. For example, "09:00" in
            // "GMT+7" on a device at GMT+5:30 gives "07:30 AM".
            in.setTimeZone(TimeZone.getTimeZone(zone));
            SimpleDateFormat out = new SimpleDateFormat("hh:mm a", Locale.US);
            out.setTimeZone(TimeZone.getDefault());
            return out.format(in.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /*****************Views****************/

    public static void AlertImageView(Activity activity, String url) {
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        // Picasso loads in the background, so the dialog opens at once and the image appears when
        // it arrives; the Close button has no listener but still dismisses the dialog.
        Picasso.get().load(url).into(image);
        new AlertDialog.Builder(activity).setView(image).setPositiveButton("Close", null).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view == null) return;
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source only inside the rounded rectangle, so the corners of the
        // new ARGB_8888 copy stay transparent. The radius is in pixels, and the source bitmap is
        // not changed.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }

    public static float dpToPixels(int dp, Context context) {
        // Scales by the screen density, so 16 dp at a density of 2.0 gives 32.0 pixels; the result
        // is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Gives a RecyclerView inside a scrolling list the height of all its rows, plus extra pixels.
     */
    public static void setRecyclerViewHeightBasedOnChildren(int extra, RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) return;
        // The width spec is UNSPECIFIED, so the view's current width is only a hint, and it is 0
        // before the first layout.
        int width = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = extra;
        // Every row is created and bound once just to measure it, so the cost grows with the item
        // count. For example, three rows of 100 px with extra 20 give a height of 320 px.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            holder.itemView.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += holder.itemView.getMeasuredHeight();
        }
        // Fixing the total height lets the outer scrolling view do all the scrolling, with every
        // row laid out.
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = height;
        recyclerView.setLayoutParams(params);
    }

    /**
     * Gives a ListView inside a scrolling parent the height of all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no recycled view, and then measured.
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so n rows add n-1 of them: four rows of 50 px with a 2
        // px divider give 206 px. An empty list gets height 0, because max stops the divider count
        // going negative.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        // requestLayout makes the new height take effect on the next layout pass.
        listView.requestLayout();
    }
}
