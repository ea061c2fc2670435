/*
 * Keeps process-wide settings and event data in static fields and offers helpers that read them.
 * AppTheme, AppLayout, EventDetails and AppFunctionality start as null, and the getters return
 * null, an empty string or an empty list while they are unset or lack a key. setLoginData copies a
 * login result into shared preferences. The menu builders turn AppFunctionality entries into
 * MenuModel lists ordered by their home or side order. The colour helpers style text views and
 * tabs from AppThemeText and AppTheme's app_theme_data object.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.model.EventLogin;
import apps.corbelbiz.nevendo.demo.model.MenuModel;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Centralized Settings
 */

public class ST {
    public static final boolean API_ENABLED =true;
    public static final String NEVENDO_URL =GS.NEVENDO_API;

    /**
     * All four start as null. The readers below check EventDetails and AppTheme for null first,
     * while the menu builders rely on catching the exception that a null AppFunctionality causes.
     */
    public static JSONObject AppTheme, AppLayout,EventDetails;
    public static JSONArray AppFunctionality;

    public static boolean RELOAD_HOME =false;


    public static boolean isMultiEvent=false;
    public static boolean isPreviousEvent=false;
    public static int EVENT_ID=4;
    public static boolean SWITCH_EVENT = false;
    public static int EVENT_YEAR=0;
    public static String HOME_TITLE="";
    public static ArrayList<String> dates=new ArrayList<>();

    /**
     * Static fields are initialised in declaration order, so domain0 must stay above the two URLs
     * built from it. domain ends with "?", so callers such as the rating and notes screens append
     * endpoint query text to it directly.
     */
    public static String domain0 = "https://app.sample.example/" ;
    public static String domain1 = domain0+"api/m1/";
    public static String domain = domain0+"api/index.php?";

    public static JSONArray EventHalls = new JSONArray();
    /**
     * Starts as an empty array rather than null, so readers can take its length before it is
     * filled.
     */
    public static String[] EventDates = new String[0];

    /**
     * The default text colour is black; setTextColorPrimary uses it, and SetUpTab uses it for the
     * tab indicator.
     */
    public static int AppThemeText=Color.parseColor("#000000");

    /**
     * Writes the token, delegate and event fields of a login result under the GlobalStuffs key
     * names. The guest and previous-event flags are stored as booleans that are true only when the
     * source value equals 10. The event id is turned into a string by concatenating it with "".
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * readers in the same process see the new values immediately.
     */
    public static void setLoginData(SharedPreferences pref, EventLogin loginData) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(GlobalStuffs.PrefToken, loginData.getLoginToken());
        editor.putString(GlobalStuffs.PrefDelegateID, loginData.getLoginDelegateId());
        editor.putString(GlobalStuffs.PrefDelegateName, loginData.getLoginDelegateName());
        editor.putString(GlobalStuffs.PrefDelegateImage, loginData.getLoginDelegateImage());
        editor.putBoolean(GlobalStuffs.Prefguest, (loginData.getLoginGuest() == 10));
        editor.putString(GlobalStuffs.PrefLoginData, loginData.getLoginData());
        // Events
        editor.putString(GlobalStuffs.PrefEventID, loginData.getEventsId() + "");
        editor.putString(GlobalStuffs.PrefEventName, loginData.getEventsName());
        editor.putString(GlobalStuffs.PrefEventHomeTitle, loginData.getEventsHomeTitle());
        editor.putString(GlobalStuffs.PrefEventUrl, loginData.getEventsUrl());
        editor.putString(GlobalStuffs.PrefEventYear, loginData.getEventsYear());
        editor.putString(GlobalStuffs.PrefEventDates, loginData.getEventsDates());
        editor.putBoolean(GlobalStuffs.PrefPreviousEvent, (loginData.getEventsPrevious() == 10));

        editor.apply();
    }


    /**
     * Returns null both when no event details are loaded and when they have no "banners" array, so
     * callers must check for null.
     */
    public static JSONArray getEventBanners() {
        if (EventDetails == null) return null;
        try {
            return EventDetails.getJSONArray("banners");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Unlike getEventBanners, this returns an empty string rather than null when the details or
     * the short name are missing.
     */
    public static String getEventTitle() {
        if (EventDetails == null) return "";
        try {
            return EventDetails.getString("event_short_name");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Keeps only entries whose home flag is exactly 1 and copies every field into a MenuModel,
     * then sorts them ascending by home order; for example, orders 3, 1, 2 come out as 1, 2, 3. A
     * missing key or a null AppFunctionality throws inside the try. In that case the entries read
     * so far are dropped and an empty list is returned.
     */
    public static ArrayList<MenuModel> getMenuesHome() {
        ArrayList<MenuModel> mMenu = new ArrayList<MenuModel>();
        try {
            for (int j = 0; j < AppFunctionality.length(); j++) {
                JSONObject jo = AppFunctionality.getJSONObject(j);
                if (jo.getInt("event_functionality_home") == 1) {
                    MenuModel model = new MenuModel();
                    model.setEvent_functionality_id(jo.getInt("event_functionality_id"));
                    model.setEvent_functionality_name(jo.getString("event_functionality_name"));
                    model.setEvent_functionality_home(jo.getInt("event_functionality_home"));
                    model.setEvent_functionality_side(jo.getInt("event_functionality_side"));
                    model.setEvent_functionality_home_order(jo.getInt("event_functionality_home_order"));
                    model.setEvent_functionality_side_order(jo.getInt("event_functionality_side_order"));
                    model.setEvent_functionality_category(jo.getString("event_functionality_category"));
                    model.setEvent_functionality_icon(jo.getString("event_functionality_icon"));
                    model.setEvent_functionality_master(jo.getInt("event_functionality_master"));
                    model.setEvent_functionality_type(jo.getInt("event_functionality_type"));
                    model.setEvent_functionality_url(jo.getString("event_functionality_url"));
                    model.setEvent_functionality_code(jo.getString("event_functionality_code"));

                    mMenu.add(model);
                }
            }
            Collections.sort(mMenu, (t0, t1)
                    -> t0.getEvent_functionality_home_order() - t1.getEvent_functionality_home_order());
            return mMenu;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    /**
     * Works like getMenuesHome but filters on the side flag and sorts by side order. The stack
     * trace is printed only when debug is true.
     */
    public static ArrayList<MenuModel> getMenuesSide() {
        ArrayList<MenuModel> mMenu = new ArrayList<MenuModel>();
        try {
            for (int j = 0; j < AppFunctionality.length(); j++) {
                JSONObject jo = AppFunctionality.getJSONObject(j);
                if (jo.getInt("event_functionality_side") == 1) {
                    MenuModel model = new MenuModel();
                    model.setEvent_functionality_id(jo.getInt("event_functionality_id"));
                    model.setEvent_functionality_name(jo.getString("event_functionality_name"));
                    model.setEvent_functionality_home(jo.getInt("event_functionality_home"));
                    model.setEvent_functionality_side(jo.getInt("event_functionality_side"));
                    model.setEvent_functionality_home_order(jo.getInt("event_functionality_home_order"));
                    model.setEvent_functionality_side_order(jo.getInt("event_functionality_side_order"));
                    model.setEvent_functionality_category(jo.getString("event_functionality_category"));
                    model.setEvent_functionality_icon(jo.getString("event_functionality_icon"));
                    model.setEvent_functionality_master(jo.getInt("event_functionality_master"));
                    model.setEvent_functionality_type(jo.getInt("event_functionality_type"));
                    model.setEvent_functionality_url(jo.getString("event_functionality_url"));
                    model.setEvent_functionality_code(jo.getString("event_functionality_code"));

                    mMenu.add(model);
                }
            }
            Collections.sort(mMenu, (t0, t1)
                    -> t0.getEvent_functionality_side_order() - t1.getEvent_functionality_side_order());
            return mMenu;
        } catch (Exception e) {
            if (debug)
                e.printStackTrace();
        }
        return new ArrayList<MenuModel>();
    }







    /**
     * Returns the drawerHeaderBg string from AppTheme's app_theme_data, or null when the theme is
     * unset or either key is missing.
     */
    public static String getDrawerBG(){
        if(AppTheme!=null){
            String backGroundColor;
            try {

                backGroundColor = ST.AppTheme.getJSONObject("app_theme_data").getString("drawerHeaderBg");

                return backGroundColor;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Expands three-digit shorthand before parsing; for example, "#1af" becomes "#11aaff". A
     * four-character string that is not "#" followed by three hex digits passes through unchanged.
     * Color.parseColor then throws IllegalArgumentException, as it does for any format it does not
     * know.
     */
    public static int parseColor(String colorStr){
        if(colorStr.length()==4){//parse 4 digit color
            colorStr=colorStr.replaceAll("#([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])", "#$1$1$2$2$3$3");
            return Color.parseColor(colorStr);
        }else{
            return Color.parseColor(colorStr);
        }

    }
    /**
     * Defaults to false, so getMenuesSide prints nothing about its errors unless this is set.
     */
    public static boolean debug;


    /**
     * Null entries in the arguments are skipped.
     */
    public static void setTextColorPrimary(AppCompatTextView... holders){
        for (AppCompatTextView view : holders) {
            if (view != null) {
                view.setTextColor(AppThemeText);
            }
        }
    }

    /**
     * Applies the card_header_bg and card_header_txt theme colours, parsed with parseColor so
     * three-digit shorthand works. Nothing changes when the theme or its app_theme_data object is
     * absent, and a missing colour key is only logged.
     */
    public static void setCardHeader(AppCompatTextView... holders) {
        for (AppCompatTextView view : holders) {
            if (view != null) {
                if (ST.AppTheme != null && !ST.AppTheme.isNull("app_theme_data")) {
                    try {
                        view.setBackgroundColor(ST.parseColor(ST.AppTheme.getJSONObject("app_theme_data").getString("card_header_bg")));
                        view.setTextColor(ST.parseColor(ST.AppTheme.getJSONObject("app_theme_data").getString("card_header_txt")));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Unselected tabs get grey text and the selected tab gets black text, while the indicator
     * follows AppThemeText.
     */
    public static void SetUpTab(TabLayout tabs) {
        tabs.setTabTextColors(parseColor("#a3a3a3"), parseColor("#000000"));
        tabs.setSelectedTabIndicatorColor(ST.AppThemeText);
    }


}
