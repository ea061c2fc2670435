/*
 * Wraps a prebuilt SQLite file named by GlobalStuffs.DBNAME that holds the events, login, menus,
 * events_data and events_data_file tables. The file must already be at the app's database path,
 * because onCreate and onUpgrade do nothing. Each query method calls openDatabase, which reuses
 * mDatabase when it is open, and closes that one shared handle in finally. events_data holds JSON
 * text per event id and key: the two insertEventData upserts write it, and the getters parse it
 * back into JSONObject or JSONArray. InsertLogin keeps at most one login row per event, and
 * getCurrentEvent and getLatestEventToken join that row with events.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import apps.corbelbiz.nevendo.demo.model.EventLogin;
import apps.corbelbiz.nevendo.demo.model.EventSwitchModel;
import apps.corbelbiz.nevendo.demo.model.EventsDataFile;
import apps.corbelbiz.nevendo.demo.model.MenusModel;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {
    public static String DBNAME = GlobalStuffs.DBNAME;
    /**
     * The one handle shared by every method. closeDatabase closes it but leaves the field set, so
     * openDatabase relies on isOpen, not the null check alone, to decide whether to reopen it.
     */
    private SQLiteDatabase mDatabase;
    private Context mContext;
    GlobalStuffs globalStuffs =new GlobalStuffs();


    public DBHelper(Context context) {
        // Passes version 1 with empty onCreate and onUpgrade, so this helper never builds tables
        // itself; openDatabase below opens the file directly rather than through
        // getWritableDatabase.
        super(context, DBNAME, null, 1);
        this.mContext = context;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public void openDatabase() {
        // Opening with OPEN_READWRITE and without CREATE_IF_NECESSARY does not create the file, so
        // SQLiteDatabase.openDatabase throws if the database is not already at this path.
        String dbPath = mContext.getDatabasePath(DBNAME).getPath();
        if (mDatabase != null && mDatabase.isOpen()) {
            return;
        }
        mDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }

    /**
     * Unlike the query methods, this leaves the handle open. Any later call on this helper closes
     * it in its finally block, so a caller holding the returned object must not use it after such
     * a call.
     */
    public SQLiteDatabase getDatabase() {
        openDatabase();
        return mDatabase;
    }

    boolean isMultiEvent() {
        openDatabase();
        boolean isMultiEvent=false;
        try {

            // Counts events whose events_stage is 10. One or more such rows gives true; zero rows
            // or an SQLException gives false.
            String query = "SELECT count(*) FROM events WHERE events_stage=10";
            Cursor mCursor = mDatabase.rawQuery(query, null);
            if (mCursor.moveToFirst()) {
                int count = mCursor.getInt(0);
                if(count>0){
                    isMultiEvent=true;
                }
            }
            mCursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return isMultiEvent;
    }

    public ArrayList<MenusModel> getHomeMenus(int eventid) {
        MenusModel menu = null;
        ArrayList<MenusModel> menusModelArrayList = new ArrayList<MenusModel>();
        openDatabase();
        try {
            // Menus flagged menus_home=10 for the event, in menus_home_order. Columns are read
            // back by index 0 to 6, so the SELECT order and the getters below must change
            // together.
            String query = "SELECT " +
                    "menus_name_id," +
                    "menus_name," +
                    "menus_image," +
                    "menus_guest_enabled," +
                    "menus_webview," +
                    "menus_webview_url," +
                    "menus_api_status FROM menus WHERE menus_home=10 AND menus_events_id='" + eventid+"'" +
                    "ORDER BY menus_home_order";
            Cursor mCursor = mDatabase.rawQuery(query, null);
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    menu = new MenusModel();
                    menu.setMenusNameId(mCursor.getString(0));
                    menu.setMenusName(mCursor.getString(1));
                    menu.setMenusImage(mCursor.getString(2));
                    menu.setMenusGuestEnabled(mCursor.getInt(3));
                    menu.setMenusWebview(mCursor.getInt(4));
                    menu.setMenusWebviewUrl(mCursor.getString(5));
                    menu.setMenusApiStatus(mCursor.getString(6));
                    menusModelArrayList.add(menu);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return menusModelArrayList;
    }

    public ArrayList<MenusModel> getDrawerMenus(int eventid) {
        MenusModel menu = null;
        ArrayList<MenusModel> menusModelArrayList = new ArrayList<MenusModel>();
        openDatabase();
        try {
            // Same column mapping as getHomeMenus, but filtered on menus_drawer and ordered by
            // menus_drawer_order; an event with no drawer menus returns an empty list.
            String query = "SELECT " +
                    "menus_name_id," +
                    "menus_name," +
                    "menus_image," +
                    "menus_guest_enabled," +
                    "menus_webview," +
                    "menus_webview_url," +
                    "menus_api_status FROM menus WHERE menus_drawer=10 AND menus_events_id='" + eventid+"'" +
                    "ORDER BY menus_drawer_order";
            Cursor mCursor = mDatabase.rawQuery(query, null);
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    menu = new MenusModel();
                    menu.setMenusNameId(mCursor.getString(0));
                    menu.setMenusName(mCursor.getString(1));
                    menu.setMenusImage(mCursor.getString(2));
                    menu.setMenusGuestEnabled(mCursor.getInt(3));
                    menu.setMenusWebview(mCursor.getInt(4));
                    menu.setMenusWebviewUrl(mCursor.getString(5));
                    menu.setMenusApiStatus(mCursor.getString(6));
                    menusModelArrayList.add(menu);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return menusModelArrayList;
    }

    public ArrayList<EventSwitchModel> getEventSwitchList() {
        ArrayList<EventSwitchModel> eventList = new ArrayList<>();
        openDatabase();
        try {
            // The LEFT JOIN keeps stage-10 events that have no login row; for those rows the login
            // columns (indexes 4 to 8) come back NULL. Results run from the highest events_id
            // down.
            String query = "SELECT events_id," +
                    "events_name," +
                    "events_year,"+
                    "events_dates,"+
                    "login_delegate_id,"+
                    "login_delegate_name,"+
                    "login_guest, "+
                    "login_token, "+
                    "login_delegate_image,"+
                    "events_logo_url" +
                    " FROM events " +
                    "LEFT JOIN login ON login.login_events_id = events_id " +
                    "WHERE events.events_stage=10 ORDER BY events_id DESC";
            Cursor mCursor = mDatabase.rawQuery(query, null);
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    EventSwitchModel eventSwitchModel = new EventSwitchModel();
                    eventSwitchModel.setEventId(mCursor.getInt(0));
                    eventSwitchModel.setEventsName(mCursor.getString(1));
                    eventSwitchModel.setEventsYear(mCursor.getInt(2));
                    eventSwitchModel.setEventsDates(mCursor.getString(3));
                    eventSwitchModel.setLoginDelegateId(mCursor.getString(4));
                    eventSwitchModel.setLoginDelegateName(mCursor.getString(5));
                    eventSwitchModel.setLoginGuest(mCursor.getInt(6));
                    eventSwitchModel.setLoginToken(mCursor.getString(7));
                    eventSwitchModel.setLoginImage(mCursor.getString(8));
                    eventSwitchModel.setEventsLogoUrl(mCursor.getString(9));
                    eventList.add(eventSwitchModel);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return eventList;
    }

    public ArrayList<EventsDataFile> getBanners(int eventId) {
        ArrayList<EventsDataFile> itemArrayList = new ArrayList<>();
        openDatabase();
        try {
            // Files of type 'banners' for the event, in events_data_file_order; an event with
            // none, or a failed query, returns an empty list.
            String query = "SELECT " +
                    "events_data_file_name,events_data_file_url" +
                    " FROM events_data_file" +
                    " WHERE events_data_file_events_id='" + eventId + "' AND " +
                    "events_data_file_type='banners' ORDER BY " +
                    "events_data_file_order";
            Cursor mCursor = mDatabase.rawQuery(query, null);
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    EventsDataFile eventsDataFile= new EventsDataFile();
                    eventsDataFile.setEventsDataFileName(mCursor.getString(0));
                    eventsDataFile.setEventsDataFileUrl(mCursor.getString(1));
                    itemArrayList.add(eventsDataFile);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return itemArrayList;
    }

    /*****************Events_data_table****************/

    public JSONObject getEventData(String key, int eventid) {
        // Starts as an empty object, so a missing key or unparsable stored text returns {} rather
        // than null, unlike getEventDetails and the other JSON getters further down.
        JSONObject eventObj=new JSONObject();
        openDatabase();
        try {
            // The key is bound as a parameter while the event id is inlined inside quotes, so both
            // match the stored values as text.
            String query = "SELECT events_data_value FROM events_data WHERE events_data_events_id='" + eventid +
                    "'" + " AND events_data_key =?";
            Cursor mCursor  = mDatabase.rawQuery(query, new String[]{String.valueOf(key)}) ;
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                eventObj = new JSONObject(mCursor.getString(0));
            }
            mCursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
        Log.e("JANE get Eve",eventObj.toString());
        return eventObj;
    }

    /**
     * Reads the 'dates' entry as a JSON array and copies each element with getString; a stored
     * array of two strings gives a two-element array. No row or bad JSON leaves jsonArray empty,
     * so the result has length zero, not null.
     */
    public String[]  getEventDates(int eventid) {
        JSONArray jsonArray=new JSONArray();
        openDatabase();
        try {
            String query = "SELECT events_data_value FROM events_data WHERE events_data_events_id='" + eventid +
                    "'" + " AND events_data_key ='dates'";
            Cursor mCursor  = mDatabase.rawQuery(query, null) ;
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                jsonArray = new JSONArray(mCursor.getString(0));
                Log.e("JANE DOE obj",mCursor.getString(0));
            }
            mCursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
        Log.e("JANE DOE obj",jsonArray.toString());
        String[] dates= new String[jsonArray.length()];
        try {
            for (int i=0;i<jsonArray.length();i++) {
                dates[i]=jsonArray.getString(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dates;
    }

    /**
     * Upsert: it looks for an existing row with this event id and key first, updates it when found
     * and inserts otherwise, so calling twice with the same pair never adds a second row.
     */
    public void insertEventData(String key, String value, int eventid) {

        openDatabase();
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("events_data_key", key);
            initialValues.put("events_data_value", value);
            initialValues.put("events_data_events_id", eventid);

            String query = "SELECT * FROM events_data WHERE "
                    + "events_data_events_id='" + eventid + "' AND  events_data_key=?";
            Cursor mCursor = mDatabase.rawQuery(query, new String[]{String.valueOf(key)});


            if (mCursor.getCount() > 0) {
                mDatabase.update("events_data",
                        initialValues, "events_data_events_id=? AND  events_data_key=?", new String[]{eventid+"",key});
            } else {
                mDatabase.insert("events_data", null, initialValues);
            }

            Log.d("caty", "size1>" + mCursor.getCount() + "query1" + query);

            mCursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Upserts the event's login row, matched on login_events_id, with the same
     * check-then-update-or-insert pattern as insertEventData.
     */
    public void InsertLogin(int guest, String token, String delegate_id, String delegate_name, String delegate_image, int eid) {
        openDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("login_events_id", eid);
        initialValues.put("login_guest", guest);
        initialValues.put("login_token", token);
        // 10 marks a guest login, which has no delegate details
        if (guest != 10) {
            initialValues.put("login_delegate_id", delegate_id);
            initialValues.put("login_delegate_name", delegate_name);
            initialValues.put("login_delegate_image", delegate_image);
        }

        // The delegate columns are put only for non-guest logins, so a guest login that updates an
        // existing row keeps that row's earlier delegate details, and a new guest row leaves them
        // unset.
        try {
            String query = "SELECT * FROM login WHERE login_events_id='" + eid + "'";
            Cursor mCursor = mDatabase.rawQuery(query, null);
            if (mCursor.getCount() > 0) {
                mDatabase.update("login",
                        initialValues, "login_events_id=?", new String[]{eid + ""});
            } else {
                mDatabase.insert("login", null, initialValues);
            }
            mCursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Chooses among three queries. With a login row for EventId it joins events and login for that
     * event. Without one, test mode reads that event alone, and otherwise it takes the event with
     * the highest events_id whatever EventId was. For example, EventId 5 with no login row and
     * isTestMode false returns event 7 with no login fields if 7 is the highest id.
     */
    EventLogin getCurrentEvent(int EventId,boolean isTestMode) {
        EventLogin currentEvent = null;
        openDatabase();
        try {
            boolean logged=false;

            // Only the row count of this cursor matters; it decides which query runs and is closed
            // before that query.
            Cursor mCursor = mDatabase.rawQuery("select * from login where login.login_events_id='"+EventId+"'", null);


            String query = "SELECT events_id, events_name,events_home_title,events_year,events_url,events_dates,events_previous,login_guest,login_token,login_delegate_id,login_delegate_name,login_delegate_image,login_data FROM events INNER JOIN login ON login_events_id = events_id WHERE login_events_id='" + EventId + "' ORDER BY events_id DESC LIMIT 1 ";
            if(mCursor.getCount()>0){
                logged=true;
            }
            else{
                if(isTestMode){
                    query = "SELECT events_id, events_name,events_home_title,events_year,events_url,events_dates,events_previous FROM events  WHERE events_id = '"+EventId+"'"+" ORDER BY events_id DESC LIMIT 1 ";
                }
                else{
                    query = "SELECT events_id, events_name,events_home_title,events_year,events_url,events_dates,events_previous FROM events  ORDER BY events_id DESC LIMIT 1 ";
                }
            }

            mCursor.close();
            Cursor latestEventCursor = mDatabase.rawQuery(query, null);
            if (latestEventCursor.getCount() > 0) {
                latestEventCursor.moveToFirst();
                currentEvent=new EventLogin();
                currentEvent.setEventsId(latestEventCursor.getInt(0));
                currentEvent.setEventsName(latestEventCursor.getString(1));
                currentEvent.setEventsHomeTitle(latestEventCursor.getString(2));
                currentEvent.setEventsYear(latestEventCursor.getString(3));
                currentEvent.setEventsUrl(latestEventCursor.getString(4));
                currentEvent.setEventsDates(latestEventCursor.getString(5));
                currentEvent.setEventsPrevious(latestEventCursor.getInt(6));

                // Columns 7 to 12 exist only in the joined query, so they are read only when a
                // login row was found.
                if(logged){
                    currentEvent.setLoginGuest(latestEventCursor.getInt(7));
                    currentEvent.setLoginToken(latestEventCursor.getString(8));
                    currentEvent.setLoginDelegateId(latestEventCursor.getString(9));
                    currentEvent.setLoginDelegateName(latestEventCursor.getString(10));
                    currentEvent.setLoginDelegateImage(latestEventCursor.getString(11));
                    currentEvent.setLoginData(latestEventCursor.getString(12));
                }
            }
            latestEventCursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
        return currentEvent;
    }

    /**
     * Works like getCurrentEvent without an event id. If any login row exists, it returns the
     * newest event that has one, with its login fields. Because of the INNER JOIN, that can be
     * older than the newest event overall. With no login rows, it returns the newest event with no
     * login fields.
     */
    EventLogin getLatestEventToken() {
        EventLogin latestEvent= null;
        openDatabase();
        try {
            boolean islogin=false;

            Cursor mCursor = mDatabase.rawQuery("select * from login ", null);


            String query = "SELECT events_id, events_name,events_home_title,events_year,events_url,events_dates,events_previous,login_guest,login_token,login_delegate_id,login_delegate_name,login_delegate_image,login_data FROM events INNER JOIN login ON login_events_id = events_id  ORDER BY events_id DESC LIMIT 1 ";
            if(mCursor.getCount()>0){
                islogin=true;
            }
            else{
                query = "SELECT events_id, events_name,events_home_title,events_year,events_url,events_dates,events_previous FROM events  ORDER BY events_id DESC LIMIT 1 ";
            }
            mCursor.close();
            Cursor latestEventCursor = mDatabase.rawQuery(query, null);
            if (latestEventCursor.getCount() > 0) {
                latestEventCursor.moveToFirst();
                latestEvent=new EventLogin();
                latestEvent.setEventsId(latestEventCursor.getInt(0));
                latestEvent.setEventsName(latestEventCursor.getString(1));
                latestEvent.setEventsHomeTitle(latestEventCursor.getString(2));
                latestEvent.setEventsYear(latestEventCursor.getString(3));
                latestEvent.setEventsUrl(latestEventCursor.getString(4));
                latestEvent.setEventsDates(latestEventCursor.getString(5));
                latestEvent.setEventsPrevious(latestEventCursor.getInt(6));
                if(islogin){
                    latestEvent.setLoginGuest(latestEventCursor.getInt(7));
                    latestEvent.setLoginToken(latestEventCursor.getString(8));
                    latestEvent.setLoginDelegateId(latestEventCursor.getString(9));
                    latestEvent.setLoginDelegateName(latestEventCursor.getString(10));
                    latestEvent.setLoginDelegateImage(latestEventCursor.getString(11));
                    latestEvent.setLoginData(latestEventCursor.getString(12));
                }
            }
            latestEventCursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
        return latestEvent;
    }

    void deleteEventToken(int EventId){
        openDatabase();
        try {
            // After this delete, getCurrentEvent for the same id falls back to its no-login
            // queries, and getEventSwitchList shows the event without login fields.
            mDatabase.delete("login","login_events_id=?", new String[]{EventId+""});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public EventsDataFile getSplash(int eventId) {

        EventsDataFile eventsDataFile=null;
        openDatabase();
        try {

            // Reads only the first matching splash row, and returns null when the event has none
            // or the query fails.
            String query = "SELECT events_data_file_name, events_data_file_url FROM events_data_file WHERE events_data_file_type='splash' AND events_data_file_events_id='"+eventId+"'";
            Cursor mCursor = mDatabase.rawQuery(query, null);
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                eventsDataFile=new EventsDataFile();
                eventsDataFile.setEventsDataFileName(mCursor.getString(0));
                eventsDataFile.setEventsDataFileUrl(mCursor.getString(1));
            }
            mCursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
        return eventsDataFile;
    }

    /**
     * Same upsert as the single-key insertEventData, applied to each map entry on one open handle,
     * with the event id bound as a parameter. The catch sits outside the loop, so an exception on
     * one entry skips the remaining entries while those already written stay.
     */
    public void insertEventData(String eventId, Map<String, String> data) {

        openDatabase();
        try {
            for(Map.Entry<String, String> entry : data.entrySet())
            {
                String key = entry.getKey();
                String value = entry.getValue();

                ContentValues initialValues = new ContentValues();
                initialValues.put("events_data_key", key);
                initialValues.put("events_data_value", value);
                initialValues.put("events_data_events_id", eventId);

                String query = "SELECT * FROM events_data WHERE "
                        + "events_data_events_id=? AND  events_data_key=?";
                Cursor mCursor = mDatabase.rawQuery(query, new String[]{String.valueOf(eventId), String.valueOf(key)});


                if (mCursor.getCount() > 0) {
                    mDatabase.update("events_data",
                            initialValues, "events_data_events_id=? AND  events_data_key=?", new String[]{eventId + "",key});
                } else {
                    mDatabase.insert("events_data", null, initialValues);
                }
                mCursor.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns null rather than an empty object when the 'event_details' row is missing or its text
     * is not a JSON object, so callers have to check for null.
     */
    public JSONObject getEventDetails(String eventId) {
        openDatabase();

        JSONObject jo=null;

        try{
            String query = "SELECT events_data_value FROM events_data WHERE events_data_events_id=?" +" AND  events_data_key='event_details'";
            Cursor mCursor  = mDatabase.rawQuery(query, new String[]{String.valueOf(eventId)});
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                String json=mCursor.getString(0);
                jo=new JSONObject(json);
            }
            mCursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
        return  jo;
    }

    /**
     * Same lookup for 'app_functionality', parsed as a JSON array; a missing row or text that is
     * not an array gives null.
     */
    public JSONArray getEventFunctionalities(String eventId) {
        openDatabase();

        JSONArray jo=null;

        try{
            String query = "SELECT events_data_value FROM events_data WHERE events_data_events_id=?" +" AND  events_data_key='app_functionality'";
            Cursor mCursor  = mDatabase.rawQuery(query, new String[]{String.valueOf(eventId)});
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                String json=mCursor.getString(0);
                jo=new JSONArray(json);
            }
            mCursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
        return  jo;
    }

    /**
     * Returns the stored 'app_theme' object, or null when the row is missing or not valid JSON.
     */
    public JSONObject getEventAppTheme(String eventId) {
        openDatabase();

        JSONObject jo=null;

        try{
            String query = "SELECT events_data_value FROM events_data WHERE events_data_events_id=?" +" AND  events_data_key='app_theme'";
            Cursor mCursor  = mDatabase.rawQuery(query, new String[]{String.valueOf(eventId)});
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                String json=mCursor.getString(0);
                jo=new JSONObject(json);
            }
            mCursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
        return  jo;
    }

    /**
     * Returns the stored 'app_layout' object, or null under the same conditions as
     * getEventAppTheme.
     */
    public JSONObject getEventAppLayout(String eventId) {
        openDatabase();

        JSONObject jo=null;

        try{
            String query = "SELECT events_data_value FROM events_data WHERE events_data_events_id=?" +" AND  events_data_key='app_layout'";
            Cursor mCursor  = mDatabase.rawQuery(query, new String[]{String.valueOf(eventId)});
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                String json=mCursor.getString(0);
                jo=new JSONObject(json);
            }
            mCursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
        return  jo;
    }

    public JSONArray getEventsList() {
        JSONArray jsonArray= new JSONArray();
        openDatabase();
        try{
            // The events list is read from events_data_events_id '0' rather than from any one
            // event's rows; a missing row or bad JSON gives an empty array, not null.
            String query = "SELECT events_data_value FROM events_data WHERE events_data_events_id='0'" +" AND  events_data_key='events_list'";
            Cursor mCursor = mDatabase.rawQuery(query, null) ;
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                jsonArray= new JSONArray(mCursor.getString(0));
            }
            mCursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            closeDatabase();
        }
        return jsonArray;
    }

}
