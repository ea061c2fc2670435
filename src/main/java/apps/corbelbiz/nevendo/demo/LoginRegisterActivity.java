/*
 * Collects a visitor's email, name, phone, company, designation and country, rejects any blank
 * field, and posts the values as form fields to the social-media email endpoint. A true status
 * saves each info entry's badge and delegate ID to the shared preference file, clears the guest
 * flag and opens LoginActivity2. There the stored delegate ID is paired with an OTP. A false
 * status, malformed JSON or a network error hides the dialog and shows a message, so the form can
 * be submitted again.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static apps.corbelbiz.nevendo.demo.GlobalStuffs.PrefBadge;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.PrefDelegateID;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.PrefName;

public class LoginRegisterActivity extends AppCompatActivity {

    EditText edt_email,edt_phone,edt_name,edt_company,edt_designation,edt_country;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);

        edt_email=findViewById(R.id.edt_email);
        edt_phone=findViewById(R.id.edt_phone);
        edt_name=findViewById(R.id.edt_name);
        edt_company=findViewById(R.id.edt_company);
        edt_designation=findViewById(R.id.edt_designation);
        edt_country=findViewById(R.id.edt_country);

        // The email field is pre-filled from GlobalStuffs.SpotEmail; a null value shows as an
        // empty field.
        edt_email.setText(GlobalStuffs.SpotEmail);

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");

        findViewById(R.id.btregister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is trimmed, so a field of only spaces counts as empty. The checks
                // run in field order and stop at the first empty one; for example, a filled email
                // and a blank name show only "Enter Name". The phone is checked only for being
                // non-empty.
                String email,mobile,name,companyName,designation,country;
                email=edt_email.getText().toString().trim();
                mobile=edt_phone.getText().toString().trim();
                name=edt_name.getText().toString().trim();
                companyName=edt_company.getText().toString().trim();
                designation=edt_designation.getText().toString().trim();
                country=edt_country.getText().toString().trim();

                if(email.contentEquals("")){
                    Toast.makeText(LoginRegisterActivity.this, "Enter Email", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(name.contentEquals("")){
                    Toast.makeText(LoginRegisterActivity.this,"Enter Name",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(mobile.contentEquals("")){
                    Toast.makeText(LoginRegisterActivity.this,"Enter Valid Phone Number",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(companyName.contentEquals("")){
                    Toast.makeText(LoginRegisterActivity.this,"Enter Company Name",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(designation.contentEquals("")){
                    Toast.makeText(LoginRegisterActivity.this,"Enter Designation",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(country.contentEquals("")){
                    Toast.makeText(LoginRegisterActivity.this,"Enter Country Name",Toast.LENGTH_SHORT).show();
                    return;
                }


                login(email,name,mobile,companyName,designation,country);
            }
        });
    }

    /**
     * Despite its name, this sends the registration form. The dialog is shown here rather than in
     * the click handler, and each failure path hides it again.
     */
    public void login(final String email, final String name, final String mobile, final String company, final String designation, final String country) {
        progressDialog.show();
        String urlLogin = GlobalStuffs.socialMedialEmailURL;
        Log.d("cat", "urlLogin" + urlLogin);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlLogin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("SendPatch", "response" + response);
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.getBoolean("status")) {

                                JSONArray jarrayInfo = jsonResponse.getJSONArray("info");
                                // Each entry saves preferences, shows the message and calls
                                // NextActivity, so more than one entry would start LoginActivity2
                                // more than once.
                                for (int f = 0; f < jarrayInfo.length(); f++) {
                                    JSONObject jsonvalue = jarrayInfo.getJSONObject(f);

                                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PrefName, 0).edit();
                                    //Storing Credentials in preference manager
                                    editor.putString(PrefBadge, jsonvalue.getString("badge"));
                                    editor.putString(PrefDelegateID, jsonvalue.getString("delegate_id"));
                                    editor.putBoolean(GlobalStuffs.Prefguest, false);
                                    editor.commit();
                                    // "msg" is read from the top-level response. If it is missing,
                                    // the JSONException is caught below after the preferences were
                                    // already committed.
                                    Toast.makeText(LoginRegisterActivity.this, jsonResponse.getString("msg"), Toast.LENGTH_SHORT).show();
                                    NextActivity();
                                }

                            } else {
                                progressDialog.hide();
                                Toast.makeText(LoginRegisterActivity.this, jsonResponse.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                            progressDialog.hide();
                            Toast.makeText(LoginRegisterActivity.this, "Json parse Exception", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SendPatch", "error");
                error.printStackTrace();
                progressDialog.hide();
                Toast.makeText(LoginRegisterActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_email", email);
                params.put("user_name", name);
                params.put("user_phone", mobile);
                params.put("user_company", company);
                params.put("user_designation", designation);
                params.put("user_country", country);
                Log.d("params", " " + params.toString());
                return params;
            }
        };

        // A 10000 ms timeout with one retry and multiplier 1 gives attempts of 10 s and then 20 s.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(stringRequest,"api");
    }

    /**
     * The form activity is not finished, so Back from LoginActivity2 returns to it with the fields
     * still filled.
     */
    private void NextActivity() {
        progressDialog.hide();
        Intent intent=new Intent(this,LoginActivity2.class);
        startActivity(intent);
    }
}
