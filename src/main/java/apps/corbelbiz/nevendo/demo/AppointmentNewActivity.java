/*
 * Runs a screen that either requests a new appointment with a delegate or shows an existing one so
 * it can be confirmed, rejected or cancelled. onCreate picks the mode from the intent extras. Add
 * mode seeds the date and a 15-minute slot from the clock, from the program dates, or from passed
 * date and time. A "delegid" extra fills in the delegate from the bundle. Any other "type" loads
 * the appointment from GlobalStuffs.getAppointModel() and locks the fields. The date and time
 * pickers write Sdate, Sfrom and Sto, which JSONPost sends, while the accept and cancel requests
 * need model for its id; setData and MyDownloader show the chosen delegate's text and picture on
 * the delegate button.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.lib.EventButton;
import apps.corbelbiz.nevendo.demo.model.AppointModel;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentNewActivity extends AppCompatActivity implements View.OnClickListener {
    AppCompatButton btdelegate, btdate, btfrom, btto;
    EditText etremarks, etlocation;
    EventButton btreq,btcancel;
    /**
     * type is "add" for a new request or another value for viewing; Sdate ("yyyy-MM-dd"), Sfrom
     * and Sto ("HH:mm") are the values JSONPost sends and are kept in step with the button texts
     * by onCreate and the pickers.
     */
    String type = "", date = "", time = "", Sdate, Sfrom, Sto, Sloc;
    SharedPreferences pref;
    Calendar myCalendar;
    GlobalStuffs globalStuffs;
    /**
     * Delegate details shown by setData; deleid stays null until a delegate is set, and onClick
     * uses that null to refuse a request.
     */
    String deleid, badgedele, comp, img, design;
    /**
     * model is set only in view mode; onClick uses its null-ness to choose between picking a
     * delegate and opening the chosen one's details, and acceptAppointment and cancelAppointment
     * read its id.
     */
    AppointModel model;
    ProgressDialog progressDialog;
    AppCompatImageView badge;
    ScrollView scroll;
    /**
     * Program dates as strings, parsed with GlobalStuffs.String2Date; the first and last entries
     * bound the default date and the date picker range.
     */
    String[] pgm_dates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_new);
        // One dialog is shared by every request, shown before sending and hidden in the callbacks.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        globalStuffs = new GlobalStuffs();
        // Holds the stored token that each request sends, with an empty string when none is
        // stored.
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        scroll = findViewById(R.id.scroll);

        AppCompatTextView tvToolbarTitle = (AppCompatTextView) findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText("New Appointments");
        btdelegate = (AppCompatButton) findViewById(R.id.btdelegate);
        btdate = (AppCompatButton) findViewById(R.id.btdate);
        btfrom = (AppCompatButton) findViewById(R.id.btfrom);
        btto = (AppCompatButton) findViewById(R.id.btto);
        btreq =  findViewById(R.id.btreq);
        btcancel =  findViewById(R.id.btcancel);
        etremarks = (EditText) findViewById(R.id.etremarks);
        etlocation = (EditText) findViewById(R.id.etloc);
        badge = findViewById(R.id.imageView7);
        badge.setOnClickListener(v -> {
            Intent intent = new Intent(AppointmentNewActivity.this, UserBadge.class);
            startActivity(intent);
        });
         AppCompatImageView ivleftIcon = findViewById(R.id.ivleftIcon);
        ivleftIcon.setOnClickListener(view -> {
            onBackPressed();
        });
        pgm_dates = ST.EventDates;
        Intent i = getIntent();
        // bundle is null when the intent has no extras, so every use below is guarded, except the
        // delegid branch, where hasExtra already proves extras exist.
        Bundle bundle = getIntent().getExtras();
         myCalendar = Calendar.getInstance();

        if (bundle != null) {
            // Whenever extras are present, the caller must pass a "type" string, since
            // contentEquals is called on it directly.
            type = (String) bundle.get("type");
            if (type.contentEquals("add")) {
                // In add mode pgm_dates must hold at least one date. Once the last program date
                // has begun the screen closes. Before the first program date, the default date moves to the
                // first program date. In between, today is kept.
                if (Calendar.getInstance().getTime().after(GlobalStuffs.String2Date(pgm_dates[0]))) {

                    if (Calendar.getInstance().getTime().after(GlobalStuffs.String2Date(pgm_dates[pgm_dates.length - 1]))) {
                        Toast.makeText(this, "Can't create new appointments now ", Toast.LENGTH_SHORT).show();
                        // finish only schedules the close; the rest of onCreate still runs on this
                        // pass.
                        finish();
                    }


                } else {
                    if (myCalendar.getTime().before(GlobalStuffs.String2Date(pgm_dates[0])))
                        myCalendar.setTime(GlobalStuffs.String2Date(pgm_dates[0]));
                }
            }

        }

        // Sdate comes from myCalendar, so it is today or the first program date, with the
        // zero-based month plus one, so March (index 2) becomes "03".
        Sdate = myCalendar.get(Calendar.YEAR) + "-" + String.format("%02d", myCalendar.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", myCalendar.get(Calendar.DATE));
        // round the current minute down to the last quarter hour
         int minute=myCalendar.get(Calendar.MINUTE);

        // pastQuarter is the minutes past the last quarter hour, so 14:37 gives pastQuarter = 7 and
        // startMinute = 30, and Sfrom becomes "14:30".
        int pastQuarter=myCalendar.get(Calendar.MINUTE)%15;

        int startMinute=minute-pastQuarter;
        int startHour=myCalendar.get(Calendar.HOUR_OF_DAY);

        if(startMinute>59)
        {
            startHour=startHour+1;
            startMinute=startMinute-60;
        }

        Sfrom = String.format("%02d:%02d",startHour,startMinute);

        // The default slot is 15 minutes long; a start of 14:45 gives endMinute 60, which rolls
        // over to "15:00".
        int endMinute=startMinute+15;
        int endHour=startHour;
        if(endMinute>59)
        {
            endHour=endHour+1;
            endMinute=endMinute-60;
        }
        Sto = String.format("%02d:%02d",endHour,endMinute);
        btfrom.setText(Sfrom);
        btto.setText(Sto);
        btdate.setText(Sdate);
        btdelegate.setOnClickListener(this);
        btdate.setOnClickListener(this);
        btfrom.setOnClickListener(this);
        btto.setOnClickListener(this);
        btreq.setOnClickListener(this);
        btcancel.setOnClickListener(this);
        // A preselected delegate keeps add-mode defaults but skips the date and time extras read
        // below.
        if (i.hasExtra("delegid")) {
            deleid = bundle.getString("delegid");
            badgedele = bundle.getString("badge");
            comp = bundle.getString("comp");
            img = bundle.getString("img");
            design = bundle.getString("design");
            setData();
        } else {
            if (bundle != null) {
                type = (String) bundle.get("type");
                if (type.contentEquals("add")) {
                    // In add mode the passed date and time replace the computed defaults; time
                    // must parse as "HH:mm".
                    date = (String) bundle.get("date");
                    time = (String) bundle.get("time");
                    Sdate = date;
                    Sfrom = time;
                    btdate.setText(Sdate);
                    btfrom.setText(Sfrom);
                    myCalendar = Calendar.getInstance();
                    try {
                        Log.e("date",""+time);
                        // Only hour and minute of the parsed time are used; "09:50" gives toMinute
                        // 65, which becomes 10:05.
                        Date inputTime = new SimpleDateFormat("HH:mm").parse(time);
                        myCalendar.setTime(inputTime);
                        int toMinute=myCalendar.get(Calendar.MINUTE)+15;
                        int hour=myCalendar.get(Calendar.HOUR_OF_DAY);
                        if(toMinute>59){
                            toMinute=myCalendar.get(Calendar.MINUTE)+15-60;
                            hour=hour+1;

                        }Sto=String.format("%02d:%02d",hour,toMinute);
                        btto.setText(String.format("%02d",hour)+":"+String.format("%02d",toMinute));
                    }
                    catch (Exception e){
                        Toast.makeText(this, ""+e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // View mode relies on the model stored in GlobalStuffs by the screen that
                    // opened this one.
                    model = GlobalStuffs.getAppointModel();
                    tvToolbarTitle.setText("View Appointment");

                    etremarks.setInputType(InputType.TYPE_NULL);
                    deleid = model.getDelegate_id();
                    badgedele = model.getBadge();
                    comp = model.getCompany();
                    img = model.getImg_link();
                    // An empty design makes the delegate button show the badge, a blank line, then
                    // the company.
                    design = "";
                    setData();

                    btdate.setText(model.getDate());
                    btfrom.setText(model.getFrom());
                    btto.setText(model.getTo());
                    etremarks.setText(model.getRemarks());
                    etlocation.setText(model.getLocation());

                    // Locks the form: the pickers are disabled, location loses its key listener
                    // and remarks has no input type, so the shown values cannot change.
                    btdate.setEnabled(false);
                    btfrom.setEnabled(false);
                    btto.setEnabled(false);
                    etlocation.setKeyListener(null);
                    // Status "20" shows both buttons as confirm and reject; any other status shows
                    // only a cancel button, and these labels decide what onClick does.
                    if(model.getB2b_status().contentEquals("20")){
                        btreq.setVisibility(View.VISIBLE);
                        btcancel.setVisibility(View.VISIBLE);
                        btreq.setText("Confirm Appointment");
                        btcancel.setText("Reject Appointment");
                    }else {
                        btreq.setVisibility(View.GONE);
                        btcancel.setVisibility(View.VISIBLE);
                        btcancel.setText("Cancel Appointment");
                    }
                }
            }
        }


    }

    @Override
    public void onClick(View v) {
        // The cancel and request branches act on the buttons' current labels, so a label must
        // match one of these strings exactly to trigger a request.
        switch (v.getId()) {
            case R.id.btdelegate:
                // With no model the screen is adding, so a delegate list is opened for picking,
                // and its answer comes back to onActivityResult under request code 100.
                if(model==null) {
                    Intent intent = new Intent(this, DelegateListActivity.class);
                    intent.putExtra("Appoint", true);

                    startActivityForResult(intent, 100);
                }else {
                    GlobalStuffs.setDelegateID(model.getDelegate_id());
                    Intent intent = new Intent(this, DelegateDetailsActivity.class);

                    startActivity(intent);
                }


                break;


            case R.id.btdate:
                datepick();
                break;

            case R.id.btfrom:
                timepicker("from");
                break;
            case R.id.btcancel:
                // Both the cancel and reject labels send the same cancel request.
                if (btcancel.getText().toString().contentEquals("Cancel Appointment")) {
                    cancelAppointment();
                }else if (btcancel.getText().toString().contentEquals("Reject Appointment")) {
                    cancelAppointment();
                }
                else if (btcancel.getText().toString().contentEquals("Confirm Appointment")) {
                    acceptAppointment();

                }
                break;
            case R.id.btto:
                timepicker("to");
                break;

            case R.id.btreq:
                // Only the "Request Appointment" label runs the checks and JSONPost; the other
                // labels are those set in view mode or after a confirm.
                if (btreq.getText().toString().contentEquals("Request Appointment")) {
                    if (deleid == null)
                        Toast.makeText(this, "Select a Delegate", Toast.LENGTH_SHORT).show();

                    else if (etlocation.getText().toString().contentEquals("")) {
                        Toast.makeText(this, "Please mention a location", Toast.LENGTH_SHORT).show();
                    } else {
                        // Times are compared as numbers by turning "HH:mm" into "HH.mm": "09:30"
                        // gives 9.30 and "10:05" gives 10.05, so that slot passes; zero-padded
                        // minutes keep the order right within one day.
                        Double from = Double.valueOf(Sfrom.replace(":", "."));
                        Double to = Double.valueOf(Sto.replace(":", "."));

                        if (from >= to)
                            Toast.makeText(this, "Error: Check the time of meeting", Toast.LENGTH_SHORT).show();
                        else {

                            JSONPost();

                        }


                    }
                }else if (btreq.getText().toString().contentEquals("Cancel Appointment")) {
                    cancelAppointment();
                }
                else if (btreq.getText().toString().contentEquals("Reject Appointment")) {
                    cancelAppointment();
                }
                else if (btreq.getText().toString().contentEquals("Confirm Appointment")) {
                    acceptAppointment();
                }
                break;





        }
    }
    /**
     * Sends the new appointment as a form POST; a true "status" shows the server message and
     * closes the screen, while false shows the message and keeps the form for another try.
     */
    public void JSONPost(){
        progressDialog.setMessage("Loading...");

        final String url =GlobalStuffs.NewAppointAddURL;

        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("SendPatch", "respone" + response);
                try {
                    Log.d("SendPatch", "response" + response);
                    JSONObject object = new JSONObject(response);
                    Log.d("checkPatched", "status obj" + object.getBoolean("status"));
                    if (object.getBoolean("status")) {
                        progressDialog.hide();
                        Toast.makeText(AppointmentNewActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        progressDialog.hide();
                        Toast.makeText(AppointmentNewActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("SendPatch", "error>>" + e);

                }

            }
        }, e -> {
            e.printStackTrace();
            progressDialog.hide();
            Log.d("SendPatch", "error");

        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the fields are read
                // as they are at send time.
                Map<String,String> params=new HashMap<>();
                params.put("token",pref.getString(GlobalStuffs.PrefToken,""));
                params.put("delegate_id",deleid);
                params.put("date",Sdate);
                params.put("from",Sfrom);
                params.put("to",Sto);
                params.put("location",etlocation.getText().toString());
                params.put("remarks",etremarks.getText().toString());

                Log.d("params"," "+params.keySet());
                return params;

            }
        };
        // Waits 5 seconds per attempt with one retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(postRequest,"api");
    }


    private void callApi() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        String url=GlobalStuffs.NewAppointAddURL+"&token="+pref.getString(GlobalStuffs.PrefToken, "")+"&delegate_id="+deleid+"&date="+Sdate+"&from="+Sfrom+"&to="+Sto;
        Log.d("cat", "urlLogin" + GlobalStuffs.NewAppointAddURL);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "urlLogin" + GlobalStuffs.NewAppointAddURL + "  urlLogin response>>>>>>>>>>>>" + response.toString());
                try {

                    if (response.getBoolean("status")) {
                        Toast.makeText(AppointmentNewActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);

                }


            }
        }, error -> {
            error.printStackTrace();
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                1000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 matches the delegate list launch; resultCode is not checked, so any returned
        // data is used, and returning with no result gives null data and leaves the selection
        // unchanged.
        if (requestCode == 100) {
            Log.d("code 100","appointment");
            if (data != null) {
                deleid = data.getStringExtra("delegid");
                badgedele = data.getStringExtra("badge");
                design = data.getStringExtra("design");
                comp = data.getStringExtra("comp");
                img = data.getStringExtra("img");
                Log.e(deleid+" "+badgedele," "+comp+"\n"+img);
                setData();

            }
        }
    }

    /**
     * img must not be null; an empty link skips the download and leaves the button's current icon.
     */
    public void setData() {
        btdelegate.setText(badgedele + "\n" + design + "\n" + comp);
        if (!img.contentEquals("")) {
            // MyDownloader reads the img field when it runs in the background, so it uses the link
            // set just before this call.
            new MyDownloader().execute("");


        }
    }

    public void datepick() {
        // The listener changes only the button text and Sdate, not myCalendar, so reopening the
        // picker starts from the date chosen in onCreate.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                btdate.setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth ));
                // Sdate is padded like the button, so the fifth of March gives month 03 and day 05.
                Sdate = year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth);
                Log.d("Sdate"," "+Sdate);

            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,R.style.calender, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                 myCalendar.get(Calendar.DAY_OF_MONTH));

         // Limits picking to the range from the first to the last program date, converted to epoch
         // milliseconds.
         if (pgm_dates.length>0) {
            datePickerDialog.getDatePicker().setMinDate(GlobalStuffs.String2Date(pgm_dates[0]).getTime());
            datePickerDialog.getDatePicker().setMaxDate(GlobalStuffs.String2Date(pgm_dates[pgm_dates.length - 1]).getTime());

        }


        datePickerDialog.show();
    }

    /**
     * target is "from" or "to"; either way the dialog opens at the current Sfrom, falling back to
     * the clock if Sfrom does not split into two numbers.
     */
    public void timepicker(String target) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        try {
            String[] fromParts = Sfrom.split(":");
            hour=Integer.valueOf(fromParts[0]);
            minute=Integer.valueOf(fromParts[1]);
        }
       catch (Exception e){
            e.printStackTrace();
        }

       TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this,R.style.calender, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                // Hours 0 to 6 are refused with a toast and nothing changes.
                if(selectedHour<7){
                    Toast.makeText(AppointmentNewActivity.this, "Time Should be After 7 AM", Toast.LENGTH_SHORT).show();
              return ;
                }if(selectedHour>23){
                    Toast.makeText(AppointmentNewActivity.this, "Time Should be Before 12 AM", Toast.LENGTH_SHORT).show();
                    return ;
                }

                // Minutes round down to a multiple of 5, so 37 becomes 35 and 4 becomes 0.
                int roundedminute=selectedMinute-selectedMinute%5;
                if (roundedminute<1) roundedminute=0;
                if (target.equals("from")) {
                    btfrom.setText(String.format("%02d",selectedHour) + ":" + String.format("%02d",roundedminute));
                    Sfrom=String.format("%02d",selectedHour)+ ":" + String.format("%02d",roundedminute);
                    // Picking a start also resets the end to 15 minutes later; 23:50 gives
                    // endMinute 65, which rolls over to hour 24 and is then held at 23:59.
                    int endMinute=roundedminute+15;
                    int hour=selectedHour;
                    if(endMinute>59){
                        hour=hour+1;
                        endMinute=endMinute-60;
                    }
                    // the end time never passes midnight
                    if(hour==24){
                        hour=23;
                        endMinute=59;

                    }
                    btto.setText(String.format("%02d",hour)+":" +String.format("%02d",endMinute));
                    Sto=String.format("%02d",hour)+":"+String.format("%02d",endMinute);

                    Log.e("ALEX QT FROM",String.format("%02d",selectedHour)+ ":" + String.format("%02d",roundedminute));
                    Log.e("ALEX QT TO",String.format("%02d",hour)+ ":" + String.format("%02d",endMinute));


                } else {
                    // Picking an end sets only Sto; its order against Sfrom is checked when the
                    // request is made.
                    btto.setText(String.format("%02d",selectedHour)+ ":" + String.format("%02d",roundedminute));
                    Sto=String.format("%02d",selectedHour)+ ":" + String.format("%02d",roundedminute);
                }
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }



    /**
     * Sends the token and the model's id in the URL query with no body; on success the confirm
     * button hides and the other becomes a cancel button, so it needs a non-null model.
     */
    private void acceptAppointment() {
        progressDialog.show();
        String url = GlobalStuffs.AppointacceptURL + "&token=" +  pref.getString(GlobalStuffs.PrefToken, "") + "&id=" +model.getId();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("cat", "urlprDet" + GlobalStuffs.AppointacceptURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                    try {
                        progressDialog.hide();
                        if (response.getBoolean("status")) {

                            Toast.makeText(AppointmentNewActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();

                            btreq.setVisibility(View.GONE);
                            btcancel.setVisibility(View.VISIBLE);

                            btcancel.setText("Cancel Appointment");

                        }else {
                            Toast.makeText(AppointmentNewActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hide();
                        Toast.makeText(AppointmentNewActivity.this, e.toString(), Toast.LENGTH_SHORT).show();

                        Log.d("pat", "erorr" + e);
                    }


                }
            }, error -> {
                error.printStackTrace();
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                progressDialog.hide();
                Toast.makeText(AppointmentNewActivity.this, error.toString(), Toast.LENGTH_SHORT).show();

            });

            // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        }


    /**
     * Builds the URL with ST.domain in front of the cancel path; on a true status the screen is
     * left through onBackPressed and the toast shows after.
     */
    private void cancelAppointment() {
        progressDialog.show();
        String url = ST.domain+GlobalStuffs.AppointcancelURL + "&token=" +  pref.getString(GlobalStuffs.PrefToken, "") + "&id=" + model.getId();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                progressDialog.hide();
                Log.d("cat", "urlprDet" + ST.domain + GlobalStuffs.AppointcancelURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                try {
                    if (response.getBoolean("status")) {
                        AppointmentNewActivity.this.onBackPressed();
                        Toast.makeText(AppointmentNewActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(AppointmentNewActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hide();
                    Toast.makeText(AppointmentNewActivity.this, e.toString(), Toast.LENGTH_SHORT).show();

                    Log.d("pat", "erorr" + e);
                }


            }
        }, error -> {
            error.printStackTrace();
            progressDialog.hide();
            Toast.makeText(AppointmentNewActivity.this, error.toString(), Toast.LENGTH_SHORT).show();

        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);


    }

    /**
     * Downloads the delegate picture from img on a background thread, scales it to 90 by 90 pixels
     * and places it at the start side of the delegate button.
     */
    public class MyDownloader extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            try {

                // A failed download gives a null result, so this throws, the error is logged and
                // the button keeps its old icon.
                Log.d("bitmap222222", result.toString());
                BitmapDrawable drawable = new BitmapDrawable(getResources(), result);
                btdelegate.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            } catch (Exception e) {
                Log.e("post execute", "" + e.toString());
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            URL url;
            Bitmap image = null;
            try {
                url = new URL(img);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.connect();
                InputStream input = connection.getInputStream();
                // If the response is not an image, decodeStream returns null and
                // createScaledBitmap throws, which the catch turns into a null result.
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                Bitmap resizedbitmap = Bitmap.createScaledBitmap(myBitmap, 90, 90,
                        false);
                return resizedbitmap;
            } catch (Exception e) {
                Log.e("img excep",e.toString());
            }
            return image;
        }
    }



}
