/*
 * Holds app-wide settings (event id, API base addresses, feature flags, banner images) and builds
 * the fixed home-grid and drawer menu lists, with a lookup from each functionality code to its
 * icon. setHomeCardView turns one session JSON object into a "live" or "upcoming" card whose click
 * copies the parsed session fields into GlobalStuffs statics and then starts
 * ProgramScheduleActivity. OnMenuClick handles past-event drawer entries by parsing a year from
 * the entry name into GlobalStuffs.checkyear before opening PrevHomeScreenActivity. The
 * post-author helpers compare a user's delegate id with the one saved in SharedPreferences, using
 * "0" when none is saved.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.community.models.PostModel;
import apps.corbelbiz.nevendo.demo.model.MenuModel;
import apps.corbelbiz.nevendo.demo.model.MenusModel;
import apps.corbelbiz.nevendo.demo.zprevious.PrevDelegateDetailsActivity;
import apps.corbelbiz.nevendo.demo.zprevious.PrevHomeScreenActivity;
import apps.corbelbiz.nevendo.demo.zprevious.PrevProgramScheduleActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GS {
    /**
     * Target zone passed to GlobalStuffs.changeTimezoneOfDate by zoneTimeRange and setHomeCardView.
     */
    public static String zoneTime = "GMT+7";
    public static final boolean HIDE_HALL = true;
    public static final boolean EXHIBITOR_NEW = false;

    static String NEVENDO_EVENT_ID = "4";
    public static String NEVENDO_API = "https://events.example/";
    public static String COMMUNITY_API = "https://conference.example/community/public/api/";

    static boolean isGuestLoginEnabled = true;
    static boolean isSpotRegisterEnabled = false;
    static boolean isSpotRegisterMatchEmail = true;
    static String spotRegisterUrl = "";


 /**
  * Resource ids of the four banner images, kept in array order.
  */
 static   int[] scrollimages = {R.drawable.banner2020_1, R.drawable.banner2020_2,
         R.drawable.banner2020_3, R.drawable.banner2020_4,};



    /**
     * Builds a new list on every call, so a caller may reorder or remove entries without affecting
     * later calls; the 16 entries come out in the order added here.
     */
    public static ArrayList<MenusModel> getMenus() {
        ArrayList<MenusModel> menusArryList = new ArrayList<>();
        menusArryList.add(new MenusModel("event_details", "Event Details", 10, 20, "", ""));
        menusArryList.add(new MenusModel("program_schedule", "Program Schedule", 10, 20, "", ""));
        menusArryList.add(new MenusModel("speakers", "Speakers", 10, 20, "", ""));
        // Only this entry uses the seven-argument MenusModel constructor.
        menusArryList.add(new MenusModel("delegates", "Delegates", 20, 20, "", "", ""));
        menusArryList.add(new MenusModel("sponsors", "Sponsors", 10, 20, "", ""));
        menusArryList.add(new MenusModel("exhibitors", "Exhibitors", 10, 20, "", ""));
        // Quiz, opinion poll and event feedback are the only home entries given a page path ending
        // in '?' and a status name; every other entry passes two empty strings.
        menusArryList.add(new MenusModel("quiz", "Quiz", 20, 10, "session_quiz/?", "session_status"));
        menusArryList.add(new MenusModel("opinion_poll", "Opinion Poll", 20, 10, "session_quiz/?", "session_status"));
        menusArryList.add(new MenusModel("appointments", "Appointments", 20, 20, "", ""));
        menusArryList.add(new MenusModel("chat", "Chat", 20, 20, "", ""));
        menusArryList.add(new MenusModel("abstract", "Abstract", 20, 20, "", ""));
        menusArryList.add(new MenusModel("event_feedback", "Event Feedback", 20, 10, "feedback/?", "survey_status"));
        menusArryList.add(new MenusModel("awards", "Awards", 10, 20, "", ""));
        menusArryList.add(new MenusModel("video_bytes", "Multi Media", 10, 20, "", ""));
        menusArryList.add(new MenusModel("logistics", "Logistics", 10, 20, "", ""));
        menusArryList.add(new MenusModel("support", "Support", 10, 20, "", ""));

        return menusArryList;
    }

    /**
     * Any code not listed keeps the program-schedule icon, so an unknown code still gets an image;
     * a null code makes the string switch throw NullPointerException.
     */
    public static int getImage(String event_functionality_code) {
        int data = R.mipmap.program_schedules;
        switch (event_functionality_code) {
            case "event_details":
                data = R.mipmap.event_details;
                break;
            case "program_schedule":
                data = R.mipmap.program_schedules;
                break;
            case "speakers":
                data = R.mipmap.speakers;
                break;
            case "delegates":
                data = R.mipmap.deligates_lists;
                break;
            case "exhibitors":
                data = R.mipmap.calender;
                break;
            case "sponsors":
                data = R.mipmap.exhibition;
                break;
            case "appointments":
                data = R.mipmap.contacts;
                break;
            case "chat":
                data = R.mipmap.chat_home;
                break;
            case "abstract":
                data = R.mipmap.abstract_img;
                break;
            case "opinion_poll":
                data = R.mipmap.opinion_poll;
                break;
            case "quiz":
                data = R.mipmap.quiz;
                break;
            case "awards":
                data = R.mipmap.award;
                break;
            case "event_feedback":
                data = R.mipmap.feedback;
                break;
            case "video_bytes":
                data = R.mipmap.video;
                break;
            case "support":
                data = R.mipmap.sponsor;
                break;
            case "logistics":
                data = R.mipmap.logistic;
                break;
            // Shares the logistics icon, so two codes map to one image.
            case "booth_navigation":
                data = R.mipmap.logistic;
                break;
            // Handled here although getMenus adds no "community" entry.
            case "community":
                data = R.mipmap.community;
                break;
        }
        return data;
    }

    /**
     * Returns a new list of 17 drawer entries on each call; both "old_event" entries end their
     * name in a year, the form OnMenuClick parses.
     */
    public static ArrayList<MenusModel> getDrawerMenus() {
        ArrayList<MenusModel> menusArryList = new ArrayList<>();
        menusArryList.add(new MenusModel("old_event", "ISC 2019", 20, 20, "", ""));
        menusArryList.add(new MenusModel("old_event", "ISC 2018", 20, 20, "", ""));
        menusArryList.add(new MenusModel("my_profile", "My Profile", 20, 20, "", ""));
        menusArryList.add(new MenusModel("notifications", "Notifications", 20, 20, "", ""));
        menusArryList.add(new MenusModel("saved_notes", "Notes Added", 20, 20, "", ""));
        menusArryList.add(new MenusModel("my_contacts_favourited", "My Favourite Contacts", 20, 20, "", ""));
        menusArryList.add(new MenusModel("my_contacts_scanned", "My Scanned Contacts", 20, 20, "", ""));
        menusArryList.add(new MenusModel("my_scanned_exhibitors", "My Scanned Exhibitors", 20, 20, "", ""));
        menusArryList.add(new MenusModel("appointments", "My Appointments", 20, 20, "", ""));
        menusArryList.add(new MenusModel("gallery", "Event Gallery", 10, 10, "gallery_view?", ""));
        menusArryList.add(new MenusModel("venue_layout", "Venue Layout", 10, 10, "layout/Layout_Hotel.jpg?", ""));
        menusArryList.add(new MenusModel("booth_layout", "Booth Layout", 10, 10, "layout/Layout_Exhibitor.jpg?", ""));
        menusArryList.add(new MenusModel("faq", "App FAQs", 10, 10, "layout/FAQ.html?", ""));
        menusArryList.add(new MenusModel("app_developer", "App Developer", 10, 20, "", ""));
        menusArryList.add(new MenusModel("place_of_interest", "Place of Interest", 10, 10, "layout/place_interest.php?", ""));
        menusArryList.add(new MenusModel("my_settings", "Settings", 20, 20, "", ""));
        menusArryList.add(new MenusModel("logout", "Logout", 10, 20, "", ""));
        return menusArryList;
    }


    /**
     * Converts both ends to zoneTime; if the conversions give A and B the result is "A to B", and
     * when isgmt7 is false it becomes "\n(A to B local time)" so it starts on its own line.
     */
    public static String zoneTimeRange(String startTime, String endTime,boolean isgmt7) {
        String time = GlobalStuffs.changeTimezoneOfDate(startTime, zoneTime) + " to "
                + GlobalStuffs.changeTimezoneOfDate(endTime, zoneTime);
        if (!isgmt7)
            time = "\n(" + time + " local time)";
        return time;
    }


    public static void setHomeCardView(AppCompatActivity activity, LinearLayout mLinearView,
                                       JSONObject jsonObject, boolean isGuest) {
        // Clears the container first so repeated calls show one card, not a growing stack.
        mLinearView.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's XML layout parameters, so they are set
        // explicitly on the next line to fill the width.
        View cardLayout = inflater.inflate(R.layout.layout_home_card, null);
        cardLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        AppCompatTextView title = cardLayout.findViewById(R.id.tv_title);
        AppCompatTextView tv_topic = cardLayout.findViewById(R.id.tv_name);
        AppCompatTextView tv_speaker = cardLayout.findViewById(R.id.tv_speaker);

        if (jsonObject != null) {
            Log.e("setHomeCardView", jsonObject.toString());
        } else
            Log.e("setHomeCardView", "OBJ NULL");

        // Defaults are empty strings so that if parsing stops partway, the click handler still
        // captures non-null values for every field not yet read.
        String sessionTimeNormal = "";
        String sessionTimeTimezone = "";
        String sessionName = "";
        String sessionDate = "";
        String sessionDateDisplay = "";
        String sessionID = "";
        String meetingID = "";


        if (jsonObject != null) {
            try {

                // isNull is true both for a missing key and for JSON null, so either case yields
                // an empty time.
                String mainSessionStartTime = jsonObject.isNull("start_time") ? "" : jsonObject.getString("start_time");
                String mainSessionEndTime = jsonObject.isNull("end_time") ? "" : jsonObject.getString("end_time");

                sessionTimeNormal = GlobalStuffs.time24to12hr(mainSessionStartTime) + " - "
                        + GlobalStuffs.time24to12hr(mainSessionEndTime);
                sessionName = "";
                sessionDate = "";
                // Only the start time is checked: with no start time the converted range stays
                // empty and the "Your Time" line is left out of the title.
                sessionTimeTimezone = mainSessionStartTime.contentEquals("") ? "" :
                        GlobalStuffs.changeTimezoneOfDate(mainSessionStartTime, zoneTime) +
                                " - " +
                                GlobalStuffs.changeTimezoneOfDate(mainSessionEndTime, zoneTime);

                if (!jsonObject.isNull("date") && !jsonObject.getString("date").contentEquals("")) {
                    sessionDate = jsonObject.getString("date");
                    Date sessionDate_ = GlobalStuffs.String2Date(sessionDate);
                    Calendar sessionDay = Calendar.getInstance();
                    sessionDay.setTime(sessionDate_);

                    Calendar today = Calendar.getInstance();
                    // the date is only shown when the session is not today
                    if (sessionDay.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                            || sessionDay.get(Calendar.MONTH) != today.get(Calendar.MONTH)
                            || sessionDay.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
                        String sessionDateStringNew = GlobalStuffs.date2StringDate(sessionDate_);
                        // The trailing newline puts the Jakarta time on the line after the date;
                        // an empty formatted date adds nothing.
                        sessionDateDisplay = sessionDateStringNew.contentEquals("") ? "" : sessionDateStringNew + "\n";
                    }
                }

                // A missing "isupcoming" key throws here, jumping to the catch, so the title keeps
                // its layout text and topic, speaker, id and meeting id are all skipped. With A -
                // B as the Jakarta range and C - D as the converted one, the title reads "LIVE
                // SESSION: " + date line + "Jakarta Time : A - B\nYour Time      : C - D".
                title.setText((jsonObject.getBoolean("isupcoming") ?
                        "UPCOMING SESSION: " : "LIVE SESSION: ") + sessionDateDisplay + "Jakarta Time : " + sessionTimeNormal +
                        (sessionTimeTimezone.contentEquals("") ? "" : ("\nYour Time      : " + sessionTimeTimezone)));


                // A null topic leaves the topic view's layout text and keeps sessionName empty.
                if (!jsonObject.isNull("main_topic")) {
                    sessionName = jsonObject.getString("main_topic");
                    tv_topic.setText(sessionName);
                }

                // The speaker line is hidden when the key is missing, null or empty.
                if (!jsonObject.isNull("speaker") && !jsonObject.getString("speaker").contentEquals("")) {
                    tv_speaker.setText(jsonObject.getString("speaker"));
                    tv_speaker.setVisibility(View.VISIBLE);
                } else {
                    tv_speaker.setVisibility(View.GONE);
                }

                if (!jsonObject.isNull("date"))
                    sessionDate = jsonObject.getString("date");

                // The id is read as a string whether the JSON holds a number or text.
                sessionID = (!jsonObject.isNull("id")) ? jsonObject.getString("id") : "";
                if (!jsonObject.isNull("meeting_id"))
                    meetingID = jsonObject.getString("meeting_id");


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The lambda can only capture effectively final locals, and the originals are
            // reassigned above, so these copies are what the click handler sees.
            final String sessionNameAll = sessionName;
            final String sessionTimeNormalAll = sessionTimeNormal;
            final String sessionTimeTimezoneAll = sessionTimeTimezone;
            final String sessionDateAll = sessionDate;
            final String sessionIDAll = sessionID;
            final String meetingIDOut = meetingID;


            // Guests get GuestAlert instead of navigation; other users have the session name,
            // time, local time, date and id written into GlobalStuffs before the activity starts.
            cardLayout.findViewById(R.id.card).setOnClickListener(view -> {
                if (isGuest) {
                    new GlobalStuffs().GuestAlert(activity);
                } else {
                    Log.e("layout", "click");
                    GlobalStuffs.setSessionName(sessionNameAll);
                    GlobalStuffs.setSessionTime(sessionTimeNormalAll);
                    GlobalStuffs.sessionTimeLocal = sessionTimeTimezoneAll;
                    GlobalStuffs.setSessionDate(sessionDateAll);
                    GlobalStuffs.setMainSessionID(sessionIDAll);

                    Intent sessionPlanActivity = new Intent(activity, ProgramScheduleActivity.class);

                    // The meeting_id extra is added only when a meeting id was read, so the
                    // started activity gets no such extra otherwise.
                    if (!meetingIDOut.contentEquals(""))
                        sessionPlanActivity.putExtra("meeting_id", meetingIDOut);
                    activity.startActivity(sessionPlanActivity);
                }
            });


            // The container is shown only when a card was built; a null object leaves it cleared
            // and hidden.
            mLinearView.setVisibility(View.VISIBLE);
            mLinearView.addView(cardLayout);
        } else {
            mLinearView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the previous-event delegate screen with no extras.
     */
    public static void PrevDelegateDetailsActivity(Activity activity) {
        Intent intent = new Intent(activity, PrevDelegateDetailsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the previous-event schedule screen with no extras.
     */
    public static void PrevProgramScheduleActivity(Activity activity) {
        Intent intent = new Intent(activity, PrevProgramScheduleActivity.class);
        activity.startActivity(intent);
    }

    public static void loadApplication(Application application) {
    }

    public static void BoothDirectionToID(String boothid, Activity activity) {
    }

    public void OnMenuClick(Activity activity, MenuModel menu, boolean isGuest, String token) {
        Log.d("OnMenuClick", menu.getEvent_functionality_code() + "," + menu.getEvent_functionality_name());
        // Any code beginning with "old_event" is handled in this branch; for all other codes the
        // switch below has no matching case, so nothing happens.
        if (menu.getEvent_functionality_code().startsWith("old_event")) {
            // The year is the last space-separated word: "ISC 2019" splits into ["ISC", "2019"],
            // length 2, index 1, giving 2019.
            int length = menu.getEvent_functionality_name().split(" ").length;
            // If the last word is not a number, valueOf throws before checkyear or title is
            // assigned, so both keep their old values and no screen opens.
            try {
                GlobalStuffs.checkyear = Integer.valueOf(menu.getEvent_functionality_name().split(" ")[(length - 1)]);
                GlobalStuffs.title = menu.getEvent_functionality_name();
                Intent intent = new Intent(activity, PrevHomeScreenActivity.class);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else
            switch (menu.getEvent_functionality_code()) {
                case "old_event":
                    int length = menu.getEvent_functionality_name().split(" ").length;
                    try {
                        GlobalStuffs.checkyear = Integer.valueOf(menu.getEvent_functionality_name().split(" ")[(length - 1)]);
                        GlobalStuffs.title = menu.getEvent_functionality_name();
                        Intent intent = new Intent(activity, PrevHomeScreenActivity.class);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
    }

    /**
     * Always returns false and leaves the button untouched.
     */
    public static boolean setGuestLogin(Activity activity, AppCompatButton tv_guest) {
        return false;
    }

    public static boolean isPostAuthor(PostModel.User user, String delegate_id) {
        // Exact, case-sensitive string match of the two delegate ids.
        return user.getDelegate_id().contentEquals(delegate_id);
    }

    public static boolean isPostAuthor(PostModel.User user, SharedPreferences prefs) {
        // With no saved id the default "0" is compared, so only a user whose delegate id is "0"
        // would match in that case.
        return user.getDelegate_id().contentEquals(prefs.getString(GlobalStuffs.PrefDelegateID, "0"));
    }

    /**
     * Returns the saved delegate id, or "0" when none is saved.
     */
    public static String getAuthorID(SharedPreferences prefs) {
        return prefs.getString(GlobalStuffs.PrefDelegateID, "0");
    }

}
