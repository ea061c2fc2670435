/*
 * Sends two kinds of Volley GET requests while showing a progress dialog that the user cannot
 * dismiss. Logout calls the logout endpoint and hands any parsed reply to
 * GlobalStuffs.InvalidToken. ApiStatusCheck asks the server about the status type named by a menu;
 * on success it opens ActivityWeb with the menu's page, first checking a per-feature flag for quiz
 * and opinion poll, and on failure it shows the server's message. Both requests use the same retry
 * policy, and every reply path, including JSON errors, ends by closing the dialog.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import apps.corbelbiz.nevendo.demo.model.MenusModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSAPI {
    public static void Logout(final Activity activity, String token) {

        // Not cancelable, so the dialog closes only through the response or error listener below.
        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Loading.....");
        pDialog.setCancelable(false);
        // Showing progress dialog before making http request
        pDialog.setMessage("Loading...");


        final String url = ST.domain + GlobalStuffs.LogoutURL + "&token=" + token;
        pDialog.show();
        // A null body makes JsonObjectRequest send a GET request.
        final JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + ST.domain + GlobalStuffs.LogoutURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        pDialog.hide();
                        try {
                            // Any JSON reply, whatever its content, hands off to InvalidToken; on
                            // a network error only the dialog closes and InvalidToken is not
                            // called.
                            GlobalStuffs.InvalidToken(activity);


                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                        }
                        pDialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                pDialog.hide();
                pDialog.cancel();
            }
        });
        // The timeout starts at 2000 ms and is tried once more at 4000 ms, so the non-cancelable
        // dialog closes within seconds when the server doesn't answer.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        AppController.getInstance().addToRequestQueue(request);


    }


    /**
     * The menu's status name becomes the type parameter, e.g. "session_status" gives ST.domain +
     * "&type=session_status&token=" + token.
     */
    public static void ApiStatusCheck(MenusModel menu, final Activity activity, String token) {
        final String ApiName = menu.getMenusApiStatus();
        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Loading.....");
        pDialog.setCancelable(false);
        // Showing progress dialog before making http request
        pDialog.setMessage("Loading...");


        final String url = ST.domain + "&type=" + ApiName + "&token=" + token;
        pDialog.show();
        final JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + ST.domain + "&type=" + ApiName + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        pDialog.hide();
                        try {
                            // A missing "status" key throws JSONException, which is caught below;
                            // the dialog is still closed afterwards.
                            if (response.getBoolean("status")) {
                                String menusNameId = menu.getMenusNameId();
                                // Only quiz and opinion poll check a feature flag before opening;
                                // any other menu opens its page as soon as status is true.
                                if (menusNameId.contentEquals("opinion_poll") || menusNameId.contentEquals("quiz")) {
                                    JSONArray jsonArray = response.getJSONArray("info");
                                    // An empty info array ends the handler with no page and no
                                    // message.
                                    if (jsonArray.length() > 0) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        if (menusNameId.contentEquals("opinion_poll")) {
                                            // "poll_satus" is read when present; otherwise
                                            // "poll_status" is used, and if neither exists
                                            // getBoolean throws and nothing opens.
                                            if (!jsonObject.isNull("poll_satus")) {
                                                if (jsonObject.getBoolean("poll_satus")) {
                                                    GlobalStuffs.setWebViewTitle(menu.getMenusName());
                                                    // The menu's path is joined as stored, so a path
                                                    // "session_quiz/?" gives domain0 +
                                                    // "session_quiz/?&token=" + token.
                                                    GlobalStuffs.setWebViewUrl(GlobalStuffs.domain0 + menu.getMenusWebviewUrl() + "&token=" + token);
                                                    Intent intent = new Intent(activity, ActivityWeb.class);
                                                    activity.startActivity(intent);
                                                } else {
                                                    Toast.makeText(activity, "Opinion Poll is not Opened Now", Toast.LENGTH_SHORT).show();
                                                }
                                            } else  if (jsonObject.getBoolean("poll_status")) {
                                                GlobalStuffs.setWebViewTitle(menu.getMenusName());
                                                GlobalStuffs.setWebViewUrl(GlobalStuffs.domain0 + menu.getMenusWebviewUrl() + "&token=" + token);
                                                Intent intent = new Intent(activity, ActivityWeb.class);
                                                activity.startActivity(intent);
                                            } else{
                                                Toast.makeText(activity, "Opinion Poll is not Opened Now", Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (menusNameId.contentEquals("quiz")) {
                                            // A missing quiz_status key throws, so the quiz
                                            // neither opens nor shows a message.
                                            if (jsonObject.getBoolean("quiz_status")) {
                                                GlobalStuffs.setWebViewTitle(menu.getMenusName());
                                                GlobalStuffs.setWebViewUrl(GlobalStuffs.domain0 + menu.getMenusWebviewUrl() + "&token=" + token);
                                                Intent intent = new Intent(activity, ActivityWeb.class);
                                                activity.startActivity(intent);
                                            } else {
                                                Toast.makeText(activity, "Quiz is not Opened Now", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                } else {
                                    GlobalStuffs.setWebViewTitle(menu.getMenusName());
                                    GlobalStuffs.setWebViewUrl(GlobalStuffs.domain0 + menu.getMenusWebviewUrl() + "&token=" + token);
                                    Intent intent = new Intent(activity, ActivityWeb.class);
                                    activity.startActivity(intent);
                                }

                            } else {
                                // On an invalid-token message InvalidToken runs and the message is
                                // still shown as a toast.
                                if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                                    GlobalStuffs.InvalidToken(activity);
                                }
                                Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged; no message reaches the user.
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                        }
                        pDialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                pDialog.hide();
                pDialog.cancel();
            }
        });
        // Same timeout and retry policy as Logout.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        AppController.getInstance().addToRequestQueue(request);


    }


}
