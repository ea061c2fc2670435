/*
 * Runs the sign-in screen, where a delegate enters a registered mobile number, email or ID, or a
 * guest signs in with the device's ANDROID_ID. The delegate value is posted to the validation
 * endpoint. A successful reply writes the session into the GlobalStuffs.PrefName preferences and
 * moves on: to LoginActivity2 for delegates, or to a fresh HomeScreenActivity task for guests. A
 * failed delegate lookup can offer spot registration, either in-app or in a browser, depending on
 * flags in GS. Both onCreate and onResume send the user to Error_activity when no network is
 * connected.
 */
package apps.corbelbiz.nevendo.demo;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Set by the first back press and cleared 2 s later by a posted Runnable. A second press
     * inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * The permission checked by checkAppPermission, and requested under REQUEST_CODE_PERMISSION
     * when it is missing.
     */
    String mPermission = Manifest.permission.INTERNET;
    private static final int REQUEST_CODE_PERMISSION = 2;
    AppCompatButton ok, btguest;
    EditText delegateId;
    ProgressDialog dialog;
    LinearLayout mainLayout;
    GlobalStuffs Global;

    Boolean forceupdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        btguest = findViewById(R.id.tvguest);
        // Hiding the button doesn't stop the listener below from being attached, but a GONE view
        // receives no taps.
        if (!GS.isGuestLoginEnabled) {
            btguest.setVisibility(View.GONE);
        }
        // A true return from GS.setGuestLogin skips attaching GuestLogin as the button's click
        // handler.
        if (!GS.setGuestLogin(this, btguest)) {
            btguest.setOnClickListener(v -> GuestLogin());
        }

        checkAppPermission();
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading.....");

        Global = new GlobalStuffs();
        mainLayout = findViewById(R.id.ll1);

        // Without a connection the user goes to Error_activity. This screen stays beneath it, so
        // returning lands back here and onResume checks again.
        if (Global.isNetworkConnected(LoginActivity.this)) {
            Global.isInternetAvailable();
        } else {
            startActivity(new Intent(LoginActivity.this, Error_activity.class));
        }

        delegateId = findViewById(R.id.etDelegate);

        ok = findViewById(R.id.btOk);

        ok.setOnClickListener(view -> {

            // Only fully empty input is blocked; any other text, even spaces alone, is sent to the
            // server as typed.
            if (delegateId.getText().toString().contentEquals("")) {
                Toast.makeText(LoginActivity.this, "Please enter Registered Mobile No/ Email ID / ID",
                        Toast.LENGTH_SHORT).show();
            } else {

                // The keyboard is closed using the root layout's window token before the request
                // goes out.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                // Volley delivers callbacks on the main thread after this click handler returns,
                // so the dialog shown next is already up when any reply closes it.
                login(delegateId.getText().toString());
                dialog.show();

            }
        });

    }

    /**
     * Signs in as a guest identified only by the device's ANDROID_ID. On success it stores a guest
     * session and jumps to the home screen.
     */
    public void GuestLogin() {
        String device_id = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // The id is appended with '&', so guestLoginURL must already carry a query string.
        String urlLogin = GlobalStuffs.guestLoginURL + "&device_id=" + device_id;
        Log.d("cat", "urlLogin" + urlLogin);


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, urlLogin, null,
                response -> {
                    Log.d("urlLogin", urlLogin + "  urlLogin response>>>>>>>>>>>>" + response.toString());
                    dialog.hide();

                    try {
                        // A false status shows the server's msg instead. A missing status, info or
                        // token key throws JSONException and lands in the catch below.
                        boolean status = response.getBoolean("status");
                        if (status) {
                            JSONArray jarray = response.getJSONArray("info");
                            // Each entry rewrites the same preference keys and starts the home
                            // screen, so one entry is expected. An empty array stores nothing and
                            // shows no message.
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject jsonObj = jarray.getJSONObject(i);

                                SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString(GlobalStuffs.PrefToken, jsonObj.getString("token"));

                                // The guest flag is set and the delegate fields are blanked, so
                                // values from an earlier delegate login are not carried into the
                                // guest session.
                                editor.putBoolean(GlobalStuffs.Prefguest, true);

                                editor.putString(GlobalStuffs.PrefDPImage, "");
                                editor.putString(GlobalStuffs.PrefDPImagelink, "");
                                editor.putString(GlobalStuffs.PrefDelegateID, "");
                                editor.putString(GlobalStuffs.PrefBadge, "");

                                // commit writes to disk before returning. The delegate path in
                                // login uses apply instead.
                                editor.commit();

                                if (GlobalStuffs.getAdsavailable()) {
                                    String apptoken = pref.getString(GlobalStuffs.PrefToken, "");
                                    apptoken.contentEquals("");
                                }
                                Toast.makeText(LoginActivity.this, "Successfully  logged in....",
                                        Toast.LENGTH_SHORT).show();

                                GuestNextActivity();

                            }


                        } else {
                            Toast.makeText(LoginActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();

                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                        Toast.makeText(LoginActivity.this, "Json parse Exception", Toast.LENGTH_SHORT).show();

                    }


                }, error -> {
            dialog.hide();
            VolleyLog.d("cat", "Error: " + error.getMessage());
            Toast.makeText(LoginActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // Volley adds timeout × multiplier on each retry. With 1000 ms, one retry and 1.0, the
        // timeouts are 1 s and 2 s, about 3 seconds before the error toast. The retry resends the
        // POST.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Posts delegate_id as a form field through getParams. On status true it stores the badge and
     * delegate id as a non-guest session before opening LoginActivity2.
     */
    public void login(String delegate_id) {
        String urlLogin = GlobalStuffs.validationURL;

        Log.d("cat", "urlLogin" + urlLogin);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlLogin,
                response -> {
                    Log.d("SendPatch", "response" + response);

                    try {
                        JSONObject json = new JSONObject(response);
                        boolean status = json.getBoolean("status");

                        if (status) {


                            JSONArray jarray = json.getJSONArray("info");

                            for (int i = 0; i < jarray.length(); i++) {

                                JSONObject jsonObj = jarray.getJSONObject(i);


                                SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
                                SharedPreferences.Editor editor = pref.edit();

                                editor.putString(GlobalStuffs.PrefBadge, jsonObj.getString("badge"));

                                editor.putString(GlobalStuffs.PrefDelegateID, jsonObj.getString("delegate_id"));
                                editor.putBoolean(GlobalStuffs.Prefguest, false);
                                // apply updates the in-memory preferences at once and writes them
                                // to disk in the background.
                                editor.apply();
                                Toast.makeText(LoginActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();

                                dialog.cancel();
                                NextActivity();

                            }


                        } else {
                            // A failed lookup offers spot registration only when
                            // GS.isSpotRegisterEnabled is set. Otherwise the server's msg is
                            // shown.
                            dialog.cancel();
                            if (GS.isSpotRegisterEnabled) {
                                if (!TextUtils.isEmpty(delegate_id) && Patterns.EMAIL_ADDRESS.matcher(delegate_id).matches()) {

                                    SpotRegistrationAlert(delegate_id);
                                } else {
                                    if (!GS.isSpotRegisterMatchEmail) {

                                        SpotRegistrationAlert(delegate_id);
                                    } else {
                                        Toast.makeText(LoginActivity.this, "Enter Valid Email", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(LoginActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.cancel();
                        Log.d("pat", "erorr" + e);
                        Toast.makeText(LoginActivity.this, "Json parse Exception", Toast.LENGTH_SHORT).show();
                    }


                }, error -> {
            // Timeouts, lost connections and HTTP error statuses all end here. Each of them closes
            // the dialog and shows the same toast.
            Log.d("SendPatch", "error");
            error.printStackTrace();
            dialog.cancel();
            Toast.makeText(LoginActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                Map<String, String> params = new HashMap<>();
                params.put("delegate_id", delegate_id);

                Log.d("params", " " + params.toString());
                return params;
            }
        };

        // With a 10 s timeout, one retry and multiplier 1.0, the second attempt waits 20 s. A dead
        // server therefore takes about 30 s to reach the Network Error toast, and the retry
        // resends the POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest, "api");

    }

    /**
     * Asks an unregistered user whether to pre-register. Back presses and outside taps can't
     * dismiss the dialog, so one of the two buttons must be chosen.
     */
    private void SpotRegistrationAlert(String delegate_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

        builder.setTitle("Have not Registered yet?");
        builder.setMessage("Pre-Register here to receive QR Code in your email. Show the Qr Code at the Registration Counter to collect your badge.");

        builder.setPositiveButton("Pre-Register", (di, i) -> {
            // An empty GS.spotRegisterUrl selects the in-app form. The typed input reaches
            // LoginRegisterActivity through the static GlobalStuffs.SpotEmail, since the intent
            // carries no extras.
            if (GS.spotRegisterUrl.contentEquals("")) {
                di.dismiss();


                GlobalStuffs.SpotEmail = delegate_id;

                Intent intent = new Intent(LoginActivity.this, LoginRegisterActivity.class);
                startActivity(intent);


            } else {
                Global.OpenBrowser(LoginActivity.this, GS.spotRegisterUrl);

            }
        });


        builder.setNegativeButton("Cancel", (di, i) -> di.dismiss());
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        // getButton returns the dialog's buttons only once it is shown, so the colors are set in
        // the show listener.
        alertDialog.setOnShowListener(arg0 -> {

            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btcolor));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.btcolor));
        });

        alertDialog.show();

    }


    /**
     * Requests INTERNET under REQUEST_CODE_PERMISSION when it is not granted. Both branches return
     * true, and onCreate ignores the value.
     */
    private boolean checkAppPermission() {

        int result = 0;

        result = ActivityCompat.checkSelfPermission(this, mPermission);

        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{mPermission},
                    REQUEST_CODE_PERMISSION);
            Log.w("Permission settings ", "Completed");
            return true;
        }

        return true;
    }

    @Override
    public void onBackPressed() {

        // A second press within 2 s of the first runs the default back handling, which finishes
        // this activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The Handler is bound to the main looper. After 2000 ms the flag resets, so a later press
        // only shows the toast again.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    /**
     * The dialog is hidden rather than dismissed, and LoginActivity2 is pushed on top, so back
     * returns to this screen.
     */
    public void NextActivity() {
        dialog.hide();
        startActivity(new Intent(LoginActivity.this, LoginActivity2.class));
    }

    public void GuestNextActivity() {
        Intent intent = new Intent(LoginActivity.this, HomeScreenActivity.class);
        // CLEAR_TASK together with NEW_TASK starts the home screen as the only activity in its
        // task, so back can't return to the login screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, including right after onCreate. This catches
        // network loss when the user comes back from another screen.
        if (Global.isNetworkConnected(LoginActivity.this)) {
            Global.isInternetAvailable();
        } else {
            startActivity(new Intent(LoginActivity.this, Error_activity.class));
        }
        super.onResume();
    }

}
