/*
 * Signs a delegate in with an OTP against the app's login endpoint, then creates and signs in a
 * matching Firebase Authentication account and reports its uid to the chat registration endpoint.
 * onCreate starts an asynchronous FCM token fetch, reads the stored delegate ID and binds the OK
 * button to login. A true status saves the returned profile data to shared preferences, starts
 * Saveimage to fetch the profile picture, and begins the chain signupchat → signin → fbuidpass →
 * NextActivity. Each step starts only from the previous step's completion callback. fcmtoken and
 * progressDialog are shared by these callbacks.
 */
package apps.corbelbiz.nevendo.demo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static apps.corbelbiz.nevendo.demo.GlobalStuffs.PrefBadge;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.PrefDPImage;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.PrefDPImagelink;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.PrefDelegateID;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.PrefName;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.PrefToken;

public class LoginActivity2 extends AppCompatActivity {
    /**
     * Request code passed with the INTERNET permission request in checkAppPermission.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;
    /**
     * One dialog serves the whole sign-in chain: shown on the OK click, its message rewritten by
     * signupchat and signin, and hidden by the failure branches.
     */
    ProgressDialog progressDialog;

    FirebaseAuth mAuth;
    /**
     * Only logs whether a Firebase user is signed in when notified; navigation never depends on
     * it.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;

    GlobalStuffs globalStuffs;

    LinearLayout mainLayout;
    AppCompatButton ok;
    EditText pass;

    SharedPreferences pref;
    /**
     * Read once in onCreate from the shared preference file; it is "" when nothing was stored, and
     * login then sends an empty delegate_id.
     */
    String delegateId;
    boolean doubleBackToExitPressedOnce = false;

    /**
     * INTERNET is a normal permission granted at install time, so checkAppPermission normally
     * finds it already granted.
     */
    String mPermission= Manifest.permission.INTERNET;

    Boolean DPpicFlag=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        checkAppPermission();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        globalStuffs = new GlobalStuffs();
        // Starting at "" means getParams puts an empty value, not null, if the user submits before
        // the token callback has run.
        fcmtoken="";

        // The fetch is asynchronous; on failure the callback returns early and fcmtoken keeps its
        // empty value.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        fcmtoken = task.getResult();
                        Log.d("TAG", fcmtoken);
                    }
                });
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d("devlog", "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d("devlog", "onAuthStateChanged:signed_out");
                }
            }
        };
        mainLayout = (LinearLayout) findViewById(R.id.ll1);
       // When offline, Error_activity is started, but onCreate carries on setting up this screen,
       // which stays beneath it in the back stack.
       if (globalStuffs.isNetworkConnected(LoginActivity2.this)) {

            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(LoginActivity2.this, Error_activity.class));
        }

        // This is the same preference file that login's callbacks, fbuidpass and Saveimage write
        // to and read from.
        pref = LoginActivity2.this.getApplicationContext().getSharedPreferences(PrefName, 0); // 0 - for private mode
        pass = (EditText) findViewById(R.id.etPassword);
        delegateId=pref.getString(GlobalStuffs.PrefDelegateID,"");

        ok = findViewById(R.id.btOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected; a value of spaces is still sent as the OTP.
                if (pass.getText().toString().contentEquals("")){
                    Toast.makeText(LoginActivity2.this, "Please enter OTP", Toast.LENGTH_SHORT).show();
                }else {
                    // The keyboard is hidden through mainLayout's window token before the dialog
                    // covers the screen.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                    progressDialog.show();
                    login(delegateId,pass.getText().toString());

                }
            }
        });
    }

    /**
     * Posts the delegate ID and OTP as form fields. A true status processes every entry of the
     * info array, so two entries would save preferences twice and start two chat sign-ups. A false
     * status hides the dialog and shows "Invalid credentials". A transport failure hides it and
     * shows "Network Error".
     */
    public void login(final String delegate, final String pass) {

        String urlLogin = GlobalStuffs.loginURL;
        Log.d("cat", "urlLogin" + urlLogin);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlLogin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("SendPatch", "response" + response);
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // getBoolean throws JSONException when "status" is missing, which
                            // skips both branches and only logs.
                            if (jsonResponse.getBoolean("status")) {

                                JSONArray jarrayInfo = jsonResponse.getJSONArray("info");
                                for (int f = 0; f < jarrayInfo.length(); f++) {
                                    JSONObject jsonvalue = jarrayInfo.getJSONObject(f);

                                    // A new Editor is opened for each info entry, so the last
                                    // entry's values win in the file.
                                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PrefName, 0).edit();
                                    //Storing Credentials in preference manager
                                    editor.putString(PrefToken, jsonvalue.getString("token"));
                                    editor.putString("qr_image", jsonvalue.getString("qr_image"));
                                    editor.putString("barcode_image", jsonvalue.getString("barcode_image"));
                                    editor.putString(PrefBadge, jsonvalue.getString("badge"));
                                    editor.putString(PrefDelegateID, jsonvalue.getString("delegate_id"));
                                    editor.putString(PrefDPImagelink, jsonvalue.getString("img_link"));
                                    // A link ending in "noimage.jpg" marks a placeholder picture,
                                    // so "dp" becomes false; any other link sets it true. Calling
                                    // commit here also writes every value put above it, and the
                                    // commit further down then adds Prefguest.
                                    if(jsonvalue.getString("img_link").endsWith("noimage.jpg")) {
                                        editor.putBoolean("dp", false).commit();
                                    }else {
                                        editor.putBoolean("dp", true).commit();
                                    }
                                    // Saveimage runs off the main thread and writes PrefDPImage
                                    // only in its onPostExecute, so that write can land after
                                    // HomeScreenActivity has started.
                                    Saveimage saveimage=new Saveimage();
                                    saveimage.execute(jsonvalue.getString("img_link"));

                                    editor.putBoolean(GlobalStuffs.Prefguest, false);
                                    editor.commit();
                                    Toast.makeText(LoginActivity2.this, "Successfully  logged in....", Toast.LENGTH_SHORT).show();

                                    signupchat(jsonvalue.getString("delegate_id")+"@chatf.com",jsonvalue.getString("delegate_id")+"@12pwd",jsonvalue.getString("img_link"));
                                }

                            } else {
                                progressDialog.hide();
                                Toast.makeText(LoginActivity2.this, "Invalid credentials", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SendPatch", "error");
                error.printStackTrace();
                progressDialog.hide();
                Toast.makeText(LoginActivity2.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("delegate_id", delegate);
                params.put("user_password", pass);
                params.put("fcm_token", fcmtoken);
                // Log the parameters without the password
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("user_password");
                Log.d("params", " " + loggedParams.toString());
                return params;
            }
        };

        // With DEFAULT_MAX_RETRIES (1) and the default backoff multiplier (1f), the first attempt
        // times out after 1000 ms and the single retry after 2000 ms.
        int socketTimeout = 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

/**
 * Written by the token callback in onCreate and read in login's getParams; it stays "" if the
 * fetch fails.
 */
String fcmtoken;
    /**
     * An alternative login that appends its values to the URL query and sends a JsonObjectRequest
     * with a null body. Values are not URL-encoded, so an ID or password containing & or # would
     * split the query. Unlike login, it stores img_link under PrefDPImage. Its error path hides
     * the dialog without a toast.
     */
    public void login2(final String email, final String password) {

        // This synchronous call can return null before a token exists, and string concatenation
        // then puts the text "null" in fcm_token.
        String token= FirebaseInstanceId.getInstance().getToken();
        String urlLogin = GlobalStuffs.loginURL+"&delegate_id="+email+"&user_password="+password+"&fcm_token="+token;
        // The full URL carries the password, so only the base URL is logged
        Log.d("cat", "urlLogin" + GlobalStuffs.loginURL);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlLogin, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlLogin" + GlobalStuffs.loginURL + "  urlLogin response>>>>>>>>>>>>" + response.toString());
                        try {
                            if (response.getBoolean("status")) {
                                JSONArray jarrayInfo = response.getJSONArray("info");
                                for (int f = 0; f < jarrayInfo.length(); f++) {
                                    JSONObject jsonvalue = jarrayInfo.getJSONObject(f);

                                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PrefName, 0).edit();
                                    //Storing Credentials in preference manager
                                    editor.putString(PrefToken, jsonvalue.getString("token"));
                                    editor.putString("qr_image", jsonvalue.getString("qr_image"));
                                    editor.putString("barcode_image", jsonvalue.getString("barcode_image"));
                                    editor.putString(PrefBadge, jsonvalue.getString("badge"));
                                    editor.putString(PrefDelegateID, jsonvalue.getString("delegate_id"));
                                    // Saveimage's onPostExecute later overwrites this same key
                                    // with the Base64 image text, so the link here is only
                                    // temporary.
                                    editor.putString(PrefDPImage, jsonvalue.getString("img_link"));
                                    if(jsonvalue.getString("img_link").endsWith("noimage.jpg")) {
                                        editor.putBoolean("dp", false).commit();
                                    }else {
                                        editor.putBoolean("dp", true).commit();
                                    }
                                    Saveimage saveimage=new Saveimage();
                                    saveimage.execute(jsonvalue.getString("img_link"));

                                    editor.putBoolean(GlobalStuffs.Prefguest, false);
                                    editor.commit();
                                    Toast.makeText(LoginActivity2.this, "Successfully  logged in....", Toast.LENGTH_SHORT).show();
                                    // Both branches make the same signupchat call, so the result
                                    // of getAdsavailable does not change what happens.
                                    if(GlobalStuffs.getAdsavailable()){
                                        signupchat(jsonvalue.getString("delegate_id")+"@chatf.com",jsonvalue.getString("delegate_id")+"@12pwd",jsonvalue.getString("img_link"));

                                    }else {
                                        signupchat(jsonvalue.getString("delegate_id")+"@chatf.com",jsonvalue.getString("delegate_id")+"@12pwd",jsonvalue.getString("img_link"));

                                    }
                                }

                            } else {
                                progressDialog.hide();
                                Toast.makeText(LoginActivity2.this, "Invalid credentials", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                VolleyLog.d("cat", "Error: " + error.getMessage());
            }
        });

        // With 10 retries and multiplier 1, each retry doubles the timeout: 1000, 2000, 4000 ms
        // and so on, up to eleven attempts.
        int socketTimeout = 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        /* Add your Requests to the RequestQueue to execute */
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Always returns true. requestPermissions is asynchronous, so the log line runs as soon as the
     * request is issued, not when the user answers.
     */
    private boolean checkAppPermission() {
        if (ActivityCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{mPermission}, REQUEST_CODE_PERMISSION);
            Log.w("Permission settings ", "COmpleted");
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Creates the derived Firebase account and then signs in whatever the outcome. Because the
     * listener is tied to this activity, the callback is dropped if the activity stops before
     * creation completes.
     */
    public void signupchat(final String email, final String password, final String imagelink) {
        progressDialog.setMessage("Registering on Chat");
        Log.e("devlog", "signup");
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(LoginActivity2.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d("functions", "createUserWithEmail:onComplete:" + task.isSuccessful());

                        // Sign in either way; a failed sign-up usually means the account already exists
                        if (!task.isSuccessful()) {
                            signin(email,password,imagelink);
                            Log.e("devlog", "signup failed");
                        } else {
                            Log.e("devlog", "signup success");
                            signin(email,password,imagelink);
                        }
                    }
                });

    }

    /**
     * A failure hides the dialog and asks the user to try again. The preferences written by login
     * remain stored, so another OK press repeats the whole chain. Success moves on to fbuidpass
     * with the picture link.
     */
    public void signin(final String email, final String password, final String imagelink) {
        progressDialog.setMessage("Signing to chat");
        Log.e("devlog", "signin");
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(LoginActivity2.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d("1", "signInWithEmail:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            Log.w("1", "signInWithEmail:failed", task.getException());
                            Log.e("devlog", "signin failed");
                            progressDialog.hide();
                            Toast.makeText(LoginActivity2.this, "Try Again", Toast.LENGTH_SHORT).show();

                        } else {
                            Log.e("devlog", "signin success");
                            fbuidpass(imagelink);
                        }
                    }
                });
    }

    /**
     * getCurrentUser is non-null here because the only caller is signin's success branch. The
     * method writes the delegate's profile to the Realtime Database and then reports the uid with
     * the login token to the chat registration endpoint. A true status opens the home screen.
     */
    public void fbuidpass(String imagelink) {
        Log.e("devlog", "fbuidpass");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PrefName, 0); // 0 - for private mode
        // The token comes from the preferences committed in login's response handling; the token
        // and uid are appended to the query without encoding.
        String urlPostUid = GlobalStuffs.chatRegistrationURL + "&token=" + pref.getString(PrefToken, "") + "&fcm_user_id=" + uid;

        Map<String, Object> values = new HashMap<>();

        // The badge stored by login serves as the display name, and the email is rebuilt from the
        // stored delegate ID with the same suffix signupchat used.
        values.put("name", pref.getString(PrefBadge, ""));
        values.put("email", pref.getString(PrefDelegateID, "") + "@chatf.com");
        values.put("profilePicLink", imagelink);
        values.put("device", "android");
        values.put("os", Build.VERSION.RELEASE);
        values.put("model", Build.MODEL);
        // ServerValue.TIMESTAMP is a placeholder that the database server replaces with its own
        // time in milliseconds when the write is applied.
        values.put("last_login", ServerValue.TIMESTAMP);

        // setValue replaces the whole credentials node for this uid. Its completion is not
        // awaited, so the HTTP request below is sent whether or not the write succeeds.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("credentials").setValue(values);


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlPostUid, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("devlog", "fbuidpass response" +response.toString());
                        Log.d("cat", "urlprDet" + urlPostUid + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            if (response.getBoolean("status")) {
                                NextActivity();

                            } else {
                                Toast.makeText(LoginActivity2.this, "Try Again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                progressDialog.hide();
            }
        });
        // With 10 retries and multiplier 1 the timeout doubles per attempt: 2000, 4000, 8000 ms
        // and so on.
        int socketTimeout = 2000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
         /* Add your Requests to the RequestQueue to execute */
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the current task before HomeScreenActivity starts,
     * so Back cannot return to the login screens.
     */
    public void NextActivity(){
        Intent intent=new Intent(LoginActivity2.this,HomeScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Downloads the image at args[0], re-encodes it as PNG and stores its Base64 text under
     * PrefDPImage. PNG is lossless, so the quality value 90 is ignored.
     */
    private class Saveimage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String encodedImage = "";
            Bitmap bitmap = null;
            try {
                // decodeStream returns null for data it cannot decode; compress then throws, and
                // that exception is caught below like a network or URL failure.
                bitmap = BitmapFactory.decodeStream(new URL(args[0]).openConnection().getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
                byte[] b = baos.toByteArray();
                encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
            } catch (Exception e) {
                Log.e("pfimage", e.toString());
                e.printStackTrace();
            }
            // Any failure returns "", and onPostExecute still stores that "" over the previous
            // value.
            return encodedImage;
        }

        @Override
        protected void onPostExecute(String  image) {
            // Runs on the main thread after the download and uses the application context, so it
            // does not depend on this activity still being shown.
            SharedPreferences.Editor editor = LoginActivity2.this.getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0).edit();
            editor.putString(GlobalStuffs.PrefDPImage, image);
            editor.commit();
        }

    }
}
