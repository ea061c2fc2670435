/*
 * Binds the side-menu entries to drawer rows. Each row shows the entry's name and, for six known
 * function codes, a count taken from an array that the owning fragment supplies after a server
 * fetch. Tapping a row passes the MenuModel, the guest flag and the saved token to
 * GlobalStuffs.OnMenuClick. The guest flag is read once in the constructor from the app's shared
 * preferences, while the token is read again on every click. The class also holds a survey-status
 * request that either opens the feedback web page or shows the server's message.
 */
package apps.corbelbiz.nevendo.demo.drawer;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.ActivityWeb;
import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.ST;
import apps.corbelbiz.nevendo.demo.model.MenuModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONException;

public class AdapterDrawer extends RecyclerView.Adapter<AdapterDrawer.ViewHolder> {

    private LayoutInflater inflater;
    Boolean checkyear;
    /**
     * Request code passed to requestPermissions; the grant result comes back to the activity's
     * permission callback under this number.
     */
    int CHAT_STORAGE_PERMISSION_CODE = 105;

    /**
     * Only swaps the array; the caller must call notifyDataSetChanged afterwards for rows to show
     * the new counts, as NavigationDrawerFragment.getJSON does.
     */
    public void setValues(String[] values) {
        this.values = values;
    }

    /**
     * Starts empty, and while it is empty onBindViewHolder leaves each row's value text as it is.
     */
    String[] values = new String[]{};
    ArrayList<MenuModel> list = new ArrayList<>();
    private Activity activity;
    GlobalStuffs globalStuffs;

    SharedPreferences pref;
    private ProgressDialog pDialog;
    Boolean guest;

    public AdapterDrawer(Activity activity, ArrayList<MenuModel> list){
        this.activity = activity;
        this.list = list;
        globalStuffs = new GlobalStuffs();
        pref = activity.getSharedPreferences(GlobalStuffs.PrefName, 0);
        pDialog = new ProgressDialog(activity);
        // Read once here, so a later change to the guest preference is seen only by a newly built
        // adapter.
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_drawer, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MenuModel item = list.get(position);
        holder.title.setText(item.getEvent_functionality_name());
        // Fixed index mapping: notifications→0, saved_notes→1, my_contacts_favourited→2,
        // my_contacts_scanned→3, my_scanned_exhibitors→4, appointments→5. This matches the order
        // in which getJSON builds the array, so any non-empty array must hold at least six
        // entries.
        if(values.length > 0) {
            switch (item.getEvent_functionality_code()){
                case "notifications": holder.value.setText(values[0]); break;
                case "saved_notes": holder.value.setText(values[1]); break;
                case "my_contacts_favourited": holder.value.setText(values[2]); break;
                case "my_contacts_scanned": holder.value.setText(values[3]); break;
                case "my_scanned_exhibitors": holder.value.setText(values[4]); break;
                case "appointments": holder.value.setText(values[5]); break;
                default: holder.value.setText("");
            }
        }

        // The token is read at click time, so the click uses the value stored at that moment
        // rather than at bind time.
        holder.itemView.setOnClickListener(view ->
                globalStuffs.OnMenuClick(activity, item, guest,
                        pref.getString(GlobalStuffs.PrefToken,"")));
    }

    private void OpenchatWindow() {

        requestStoragePermission();
    }

    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                CHAT_STORAGE_PERMISSION_CODE);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView value;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.drawerListText);;
            value = (TextView) view.findViewById(R.id.drawerListValue);;

        }
    }

    /**
     * Shows the loading dialog, asks the server for survey status with the saved token, and hides
     * the dialog on every response, parse-error or network-error path.
     */
    public void getSurveyStatus() {
        pDialog.setMessage("Loading...");

        String url = ST.domain + GlobalStuffs.survey_statusURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        pDialog.show();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, response -> {

            Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
            try {
                boolean status = response.getBoolean("status");
                // On true, the title and URL are first stored in GlobalStuffs' static setters and
                // only then is ActivityWeb started.
                if (status) {
                    pDialog.hide();
                    String feedbackWeb = "Event Feedback";
                    GlobalStuffs.setWebViewTitle(feedbackWeb);
                    GlobalStuffs.setWebViewUrl(ST.domain + GlobalStuffs.feedbackurl + pref.getString(GlobalStuffs.PrefToken, ""));
                    Intent intentweb = new Intent(activity.getApplicationContext(), ActivityWeb.class);
                    // Needed because the start goes through the application context, not an
                    // Activity, and Android requires a new task in that case.
                    intentweb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.getApplicationContext().startActivity(intentweb);

                } else {
                    pDialog.hide();
                    Toast.makeText(activity, response.getString("msg") + " ", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                pDialog.hide();
                Log.d("pat", "erorr" + e);
            }

        }, error -> {
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            pDialog.hide();
        });
        // Each attempt times out after 2000 ms, with up to 10 retries, scaled by Volley's default
        // backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }
}
