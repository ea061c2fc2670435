/*
 * Shows one exhibitor's profile and lets the user act on it: call, email, browse, open the
 * brochure or video, find the booth, scan, chat or book a meeting. onCreate binds the views and
 * sets click handlers, then getJSON posts a request for the exhibitor whose id comes from
 * GlobalStuffs.getExhibitorID(). The response callback fills the text views and stores the
 * brochure, video, booth, delegate and block values in fields, then shows or hides controls to
 * match. The handlers read those same fields when clicked, so before the response arrives they see
 * the starting values: empty strings, or null for delegateId, delegateName and delegateImage.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import apps.corbelbiz.nevendo.demo.chat.ChatActivity;
import apps.corbelbiz.nevendo.demo.lib.EventButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorsDetailsActivity extends AppCompatActivity {
    TextView tvBoothno, name, address, email, phoneNo, webAdd, about, products, contactName,
            contactNumber, certification;
    TextView title;
    ProgressDialog progressDialog;
    AppCompatImageView image, icon,img_dir;
    ImageView ivVideo;
    EventButton brochure;
    AppCompatButton chat, b2b;
    GlobalStuffs globalStuffs;
    /**
     * An empty string in any of these fields means the value was not supplied, and each click
     * handler checks for that before acting; the response callback is the only code that changes
     * them.
     */
    String brochureURL = "", videoURL = "", boothID = "", delegateId, delegateName, delegateImage, delegateFcmUserId = "",
            block_chat = "", block_appointment = "";
    SharedPreferences pref;
    /**
     * Read once in onCreate from shared preferences, with false as the default, so a missing
     * preference counts as a signed-in user.
     */
    Boolean guest;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitors_details);
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0); // 0 - for private mode
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);


        // Starts hidden; the response callback shows it only when a booth id arrives, and the
        // click handler repeats the empty check before passing boothID on.
        img_dir = (AppCompatImageView) findViewById(R.id.img_dir);
        img_dir.setVisibility(View.GONE);
        img_dir.setOnClickListener(view -> {
            if (boothID.contentEquals("")) {
                Toast.makeText(this, "No Directions Found", Toast.LENGTH_SHORT).show();
            } else {
                GS.BoothDirectionToID(boothID, this);
            }
        });


        // When there is no connection this only opens Error_activity; onCreate keeps running and
        // still sends the request below.
        if (globalStuffs.isNetworkConnected(ExhibitorsDetailsActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(ExhibitorsDetailsActivity.this, Error_activity.class));
        }

        findViewById(R.id.ivleftIcon).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.imageView7).setOnClickListener(view -> {
            if (!guest)
                startActivity(new Intent(ExhibitorsDetailsActivity.this, UserBadge.class));
            else
                globalStuffs.GuestAlert(this);

        });

        title = (TextView) findViewById(R.id.tvToolbarTitle);
        title.setText("Exhibitor Details");

        //Loading Dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        tvBoothno = (TextView) findViewById(R.id.tvBoothno);
        image = (AppCompatImageView) findViewById(R.id.imageView3);
        icon = (AppCompatImageView) findViewById(R.id.imageView4);
        name = (TextView) findViewById(R.id.tvExhibitorName);
        address = (TextView) findViewById(R.id.tvExhibitorAddress);
        email = (TextView) findViewById(R.id.tvExhibitorEmail);
        email.setOnClickListener(view -> {
            // The text is passed on only when it is neither empty nor the literal word "null", the
            // same test the response callback uses before writing these views.
            if (!email.getText().toString().contentEquals("") && !email.getText().toString().contentEquals("null")) {
                globalStuffs.sendEmail(this, email.getText().toString());
            }
        });
        phoneNo = (TextView) findViewById(R.id.tvExhibitorNo);
        phoneNo.setOnClickListener(view -> {
            if (!phoneNo.getText().toString().contentEquals("") && !phoneNo.getText().toString().contentEquals("null")) {
                globalStuffs.CallPhone(this, phoneNo.getText().toString());
            }
        });
        webAdd = (TextView) findViewById(R.id.tvExhibitorWebAddress);
        webAdd.setOnClickListener(view -> {
            if (!webAdd.getText().toString().contentEquals("") && !webAdd.getText().toString().contentEquals("null")) {
                globalStuffs.OpenBrowser(this, webAdd.getText().toString());
            }
        });
        about = (TextView) findViewById(R.id.tvExhibitorAboutTheCompany);
        products = (TextView) findViewById(R.id.tvExhibitorProducts);
        contactName = (TextView) findViewById(R.id.tvExhibitorContactName);
        contactNumber = (TextView) findViewById(R.id.tvExhibitorContactNo);
        contactNumber.setOnClickListener(view -> {
            if (!contactNumber.getText().toString().contentEquals("") && !contactNumber.getText().toString().contentEquals("null")) {
                globalStuffs.CallPhone(this, contactNumber.getText().toString());
            }
        });
        certification = (TextView) findViewById(R.id.tvCertifications);


        brochure = (EventButton) findViewById(R.id.btBrochure);

        brochure.setOnClickListener(view -> {

            if (brochureURL.contentEquals("")) {
                Toast.makeText(ExhibitorsDetailsActivity.this, "Brochure not available", Toast.LENGTH_SHORT).show();
            } else {
                // ACTION_VIEW with the parsed URL lets the system pick the app that opens the
                // brochure; the video handler below works the same way with videoURL.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(brochureURL));
                startActivity(intent);
            }

        });

        ivVideo = (ImageView) findViewById(R.id.ivVideo);
        ivVideo.setOnClickListener(view -> {
            if (videoURL.contentEquals("")) {
                Toast.makeText(ExhibitorsDetailsActivity.this, "Video not available", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(videoURL));
                startActivity(intent);
            }
        });

        // Guests get GlobalStuffs' guest alert instead of the scanner, the same rule as the badge
        // icon above.
        findViewById(R.id.btScan).setOnClickListener(view -> {
          if (!guest)  {
                GlobalStuffs.CaptureActivity(this);
            }else
              globalStuffs.GuestAlert(this);
        });
        chat = (AppCompatButton) findViewById(R.id.btChat);
        b2b = (AppCompatButton) findViewById(R.id.btb2b);
        // Requests the exhibitor details
        getJSON();

        // The banner placement is looked up by the key "exhi_det".
        GlobalStuffs.setBannerAds("exhi_det",this);

        chat.setOnClickListener(view -> {

            // This compares the signed-in delegate id from preferences with the exhibitor's
            // delegate id. When they match, the user is viewing their own stand, so chat is
            // refused.
            if (pref.getString(GlobalStuffs.PrefDelegateID, "").contentEquals(delegateId)) {
                Toast.makeText(ExhibitorsDetailsActivity.this, "Self Chat Not Available", Toast.LENGTH_SHORT).show();
            } else {
                if (delegateFcmUserId.contentEquals("")) {
                    Toast.makeText(ExhibitorsDetailsActivity.this, "Currently Not Logged in", Toast.LENGTH_SHORT).show();
                } else {
                    // Chat opens when block_chat is "10" or was never set (""). Any other value,
                    // for example "20", shows "Chat Blocked". The FCM user id is sent as both toID
                    // and touserid.
                    if (block_chat.contentEquals("10") || block_chat.contentEquals("")) {
                        Log.d("toIdfcm", delegateFcmUserId);
                        Intent i = new Intent(ExhibitorsDetailsActivity.this, ChatActivity.class);
                        i.putExtra("chattype", "single");
                        i.putExtra("toID", delegateFcmUserId);
                        i.putExtra("tousername", delegateName);
                        i.putExtra("touserid", delegateFcmUserId);
                        startActivity(i);
                    } else {
                        Toast.makeText(ExhibitorsDetailsActivity.this, "Chat Blocked", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

        b2b.setOnClickListener(view -> {

            if (pref.getString(GlobalStuffs.PrefDelegateID, "").contentEquals(delegateId)) {
                Toast.makeText(ExhibitorsDetailsActivity.this, "Self B2b Not Available", Toast.LENGTH_SHORT).show();
            } else {
                // Same rule as chat, applied to block_appointment. The company name is read from
                // the name view, so it holds whatever the response wrote there, or the layout's
                // text if no name arrived.
                if (block_appointment.contentEquals("10") || block_appointment.contentEquals("")) {
                    Intent intent = new Intent(ExhibitorsDetailsActivity.this, AppointmentNewActivity.class);
                    intent.putExtra("type", "add");
                    intent.putExtra("delegid", delegateId);
                    intent.putExtra("badge", delegateName);
                    intent.putExtra("comp", name.getText().toString());
                    intent.putExtra("design", "");
                    intent.putExtra("img", delegateImage);
                    // The appointment screen is started with request code 100.
                    startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(ExhibitorsDetailsActivity.this, "Appointments are Blocked", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    /**
     * The request is a POST with no body; the token and exhibitor id travel in the URL. The
     * response and error callbacks run later on the main thread, so getJSON returns as soon as the
     * request is queued.
     */
    public void getJSON() {
        progressDialog.setMessage("Loading...");
        // Parameters are appended with "&", so the base URL is expected to already carry a query
        // part. For example, token "abc" and id 7 give base + "&token=abc&id=7".
        final String url = GlobalStuffs.exhibitor_detURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&id=" + GlobalStuffs.getExhibitorID();

        progressDialog.show();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            Log.d("cat", "urlprDet" + GlobalStuffs.exhibitor_detURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
            try {

                JSONObject exhibitor;
                // getBoolean throws JSONException if "status" is missing, which sends control to
                // the catch below, closing the dialog without changing the screen.
                Boolean status = response.getBoolean("status");
                if (status) {

                    final JSONArray info = response.getJSONArray("info");


                    // Each entry in "info" overwrites the same views and fields, so with several
                    // entries the last one wins for every key it supplies.
                    for (int i = 0; i < info.length(); i++) {
                        exhibitor = info.getJSONObject(i);

                        // getString throws JSONException for a missing key, so any of these
                        // required keys being absent stops the loop there and leaves the later
                        // views unfilled. A JSON null reads through getString as the text "null",
                        // which is why both "" and "null" are skipped.
                        if (!exhibitor.getString("name").contentEquals("") && !exhibitor.getString("name").contentEquals("null"))
                            name.setText(exhibitor.getString("name"));
                        if (!exhibitor.getString("address").contentEquals("") && !exhibitor.getString("address").contentEquals("null"))
                            address.setText(exhibitor.getString("address"));
                        if (!exhibitor.getString("certifications").contentEquals("") && !exhibitor.getString("certifications").contentEquals("null"))
                            certification.setText(exhibitor.getString("certifications"));
                        if (!exhibitor.getString("email").contentEquals("") && !exhibitor.getString("email").contentEquals("null"))
                            email.setText(exhibitor.getString("email"));
                        if (!exhibitor.getString("phone").contentEquals("") && !exhibitor.getString("phone").contentEquals("null"))
                            phoneNo.setText(exhibitor.getString("phone"));
                        if (!exhibitor.getString("web").contentEquals("") && !exhibitor.getString("web").contentEquals("null"))
                            webAdd.setText(exhibitor.getString("web"));
                        if (!exhibitor.getString("about").contentEquals("") && !exhibitor.getString("about").contentEquals("null"))
                            about.setText(exhibitor.getString("about"));
                        if (!exhibitor.getString("products").contentEquals("") && !exhibitor.getString("products").contentEquals("null"))
                            products.setText(exhibitor.getString("products"));
                        if (!exhibitor.getString("contact_name").contentEquals("") && !exhibitor.getString("contact_name").contentEquals("null"))
                            contactName.setText(exhibitor.getString("contact_name"));
                        // The contact number view is filled from "phone", the same key as the
                        // company phone above.
                        if (!exhibitor.getString("phone").contentEquals("") && !exhibitor.getString("phone").contentEquals("null"))
                            contactNumber.setText(exhibitor.getString("phone"));
                        if (!exhibitor.getString("exhibitor_stall_no").contentEquals("") && !exhibitor.getString("exhibitor_stall_no").contentEquals("null"))
                            tvBoothno.setText("Stall No: " + exhibitor.getString("exhibitor_stall_no"));
                        // isNull is true for both a missing key and a JSON null. Checking it first
                        // lets these optional delegate keys be absent without throwing.
                        if (!exhibitor.isNull("delgate_id") && !exhibitor.getString("delgate_id").contentEquals("") && !exhibitor.getString("delgate_id").contentEquals("null"))
                            delegateId = exhibitor.getString("delgate_id");

                        if (!exhibitor.isNull("delegate_name") && !exhibitor.getString("delegate_name").contentEquals("") && !exhibitor.getString("delegate_name").contentEquals("null"))
                            delegateName = exhibitor.getString("delegate_name");

                        if (!exhibitor.isNull("delegate_image_link") && !exhibitor.getString("delegate_image_link").contentEquals("") && !exhibitor.getString("delegate_image_link").contentEquals("null"))
                            delegateImage = exhibitor.getString("delegate_image_link");
                        if (!exhibitor.isNull("fcm_user_id") && !exhibitor.getString("fcm_user_id").contentEquals("") && !exhibitor.getString("fcm_user_id").contentEquals("null"))
                            delegateFcmUserId = exhibitor.getString("fcm_user_id");
                        if (!exhibitor.isNull("block_chat") && !exhibitor.getString("block_chat").contentEquals("") && !exhibitor.getString("block_chat").contentEquals("null"))
                            block_chat = exhibitor.getString("block_chat");
                        if (!exhibitor.isNull("block_appoint") && !exhibitor.getString("block_appoint").contentEquals("") && !exhibitor.getString("block_appoint").contentEquals("null"))
                            block_appointment = exhibitor.getString("block_appoint");

                        // Like video and booth below, a JSON null or a missing "brochure" leaves
                        // the URL empty, so the button is turned off.
                        if (!exhibitor.isNull("brochure")) {
                            brochureURL = exhibitor.getString("brochure");
                        }

                        // The video lookup has its own try, so an exception there is logged and
                        // the loop goes on to the booth and images.
                        try {
                            if (!exhibitor.isNull("video")) {
                                videoURL = exhibitor.getString("video");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!exhibitor.isNull("booth_id")) {
                            boothID = exhibitor.getString("booth_id");
                        }


                        // Inside this lambda, this is the activity, so Glide ties the loads to its
                        // lifecycle. "logo" and "pic" are required keys, like the text fields
                        // above.
                        Glide.with(this).load(exhibitor.getString("logo")).into(icon);
                        Glide.with(this).load(exhibitor.getString("pic")).into(image);


                    }

                    // These checks run once after the loop, so they reflect the final values. An
                    // empty video URL swaps in the no-video image, and an empty brochure URL
                    // disables the button.
                    if (videoURL.contentEquals("")) {
                        ivVideo.setImageResource(R.drawable.z_novideo);

                    }
                    if (brochureURL.contentEquals("")) {
                        brochure.setEnabled(false);
                    }

                    if (boothID.contentEquals("")) {
                        img_dir.setVisibility(View.GONE);

                    } else {
                        img_dir.setVisibility(View.VISIBLE);
                    }



                    // Chat and B2B are made visible only when a delegate id arrived; nothing here
                    // hides them otherwise.
                    if (delegateId != null && !delegateId.contentEquals("")) {
                        chat.setVisibility(View.VISIBLE);
                        b2b.setVisibility(View.VISIBLE);
                    }


                } else {

                    // An invalid token hands off to GlobalStuffs.InvalidToken and returns early,
                    // closing the dialog first because the shared close at the end is skipped.
                    if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                        GlobalStuffs.InvalidToken(ExhibitorsDetailsActivity.this);
                        progressDialog.hide();
                        progressDialog.dismiss();
                        return;
                    }
                    Toast.makeText(ExhibitorsDetailsActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Any other failure shows the server message. Only the exact text "No data
                    // found" also closes this screen, after the toast.
                    if (response.getString("msg").contentEquals("No data found"))
                        finish();
                }
                // The dialog is closed on every path: success, a failed status, a JSONException
                // and the network error below.
                progressDialog.hide();
                progressDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.hide();
                progressDialog.dismiss();
                Log.d("pat", "erorr" + e);

            }

        }, error -> {
            // A network error only logs and closes the dialog, so the screen keeps its layout
            // defaults and empty fields.
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.hide();
            progressDialog.dismiss();

        });
        // Initial timeout of 2 seconds with Volley's default single retry
        req.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);


    }


    /**
     * The connection check runs each time the screen comes back to the front, including right
     * after onCreate. When there is no connection it opens Error_activity again, without sending
     * the request again.
     */
    @Override
    protected void onResume() {
        if (globalStuffs.isNetworkConnected(ExhibitorsDetailsActivity.this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(ExhibitorsDetailsActivity.this, Error_activity.class));
        }
        super.onResume();
    }


}
