/*
 * Renders a program's sessions as list rows and handles two actions on them. Tapping a row opens
 * the session's schedule, and tapping its star toggles the session as a favourite on the server. A
 * row tap hands the chosen session to the next screen through static setters on GlobalStuffs, so
 * the listener sets them all before it starts the activity. A favourite toggle sends a POST and
 * changes the model only after the server reports success, then redraws through
 * notifyDataSetChanged.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GS;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.ProgramScheduleActivity;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.ST;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONException;

public class ProgramSessionAdaptor extends BaseAdapter {
    /**
     * When true, rows have no favourite star, and taps go through GS.PrevProgramScheduleActivity
     * instead of starting ProgramScheduleActivity directly. The two-argument constructor leaves it
     * false.
     */
    boolean isPrevious = false;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<ProgramSession> Items;

    public ProgramSessionAdaptor(Activity activity, ArrayList<ProgramSession> sessionList) {
        this.activity = activity;
        this.Items = sessionList;
        isPrevious = false;
    }

    public ProgramSessionAdaptor(Activity activity, ArrayList<ProgramSession> sessionList, boolean isPrevious) {
        this.activity = activity;
        this.Items = sessionList;
        this.isPrevious = isPrevious;
    }

    @Override
    public int getCount() {
        return Items.size();
    }

    @Override
    public Object getItem(int location) {
        return Items.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ProgramSession m = Items.get(position);

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_program_schedule_list, null);

        AppCompatTextView tvTime = convertView.findViewById(R.id.tvTime);
        AppCompatTextView tvSessionName = convertView.findViewById(R.id.tvSessionName);
        AppCompatTextView tvDescription = convertView.findViewById(R.id.tvDescription);
        AppCompatTextView tvVenue = convertView.findViewById(R.id.tvVenue);
        AppCompatImageView imageView = convertView.findViewById(R.id.ivIcon);
        AppCompatTextView tvCategory = convertView.findViewById(R.id.tvCategory);
        AppCompatImageView ivFavorite = convertView.findViewById(R.id.ivFavorite);
        AppCompatImageView ivShare = convertView.findViewById(R.id.ivShare);

        Log.d("type", "type" + m.getType() + " " + m.getFavorite());

        // Types "20" and "30" get their own icons. Every other type, including "10", which is the
        // only type that responds to a tap, gets the speakers icon.
        if (m.getType().contentEquals("20"))
            imageView.setImageResource(R.drawable.ic_tea_time);
        else if (m.getType().contentEquals("30"))
            imageView.setImageResource(R.drawable.ic_event_icon);
        else
            imageView.setImageResource(R.drawable.ic_speakers);

        // timeRange holds only the 12-hour range. The label also appends a GS.zoneTimeRange suffix,
        // but only the bare range is stored when a row is tapped.
        String timeRange = GlobalStuffs.time24to12hr(m.getStart_time()) + " to " + GlobalStuffs.time24to12hr(m.getEnd_time());
        tvTime.setText(timeRange + GS.zoneTimeRange(m.getStart_time(), m.getEnd_time(), false));
        tvSessionName.setText(m.getName());
        // The literal string "null" counts as missing, the same as null or empty. Both branches set
        // the row's state, because a recycled row may show an earlier session.
        if (m.getCategory() == null || m.getCategory().contentEquals("null") || m.getCategory().contentEquals("")) {
            tvCategory.setVisibility(View.GONE);
        } else {
            tvCategory.setText("Category: " + m.getCategory());
            tvCategory.setVisibility(View.VISIBLE);
        }
        // Unlike category and description, the venue view is never hidden: a missing venue just
        // empties its text.
        if (m.getVenue() != null && !m.getVenue().contentEquals("null") && !m.getVenue().contentEquals("")) {
            tvVenue.setText("Venue: " + m.getVenue());
        } else {
            tvVenue.setText("");
        }
        if (m.getDescription() == null || m.getDescription().contentEquals("null") || m.getDescription().contentEquals("")) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setText(m.getDescription());
            tvDescription.setVisibility(View.VISIBLE);
        }

        // isPrevious is fixed for the adapter's life, so in that mode every row, recycled or new,
        // has its star hidden and gets no star listener.
        if (isPrevious)
            ivFavorite.setVisibility(View.GONE);
        else {
            // Only "10" shows the filled star; null, "20" or any other value shows the empty one.
            if (m.getFavorite() != null && m.getFavorite().contentEquals("10"))
                ivFavorite.setImageResource(R.drawable.ic_star_selected);
            else
                ivFavorite.setImageResource(R.drawable.ic_star_unselected);
            // The position is captured so that Fav can later check that the same slot still holds
            // this session before it changes anything.
            ivFavorite.setOnClickListener(view -> Fav(m, position));
        }

        // Every row gets a listener, which also replaces any listener left on a recycled row. For
        // types other than "10" the listener does nothing.
        convertView.setOnClickListener(view -> {
            if (m.getType().contentEquals("10")) {
                GlobalStuffs.setSessionName(m.getName());
                GlobalStuffs.setSessionTime(timeRange);
                // sessionTimeLocal is computed with true, while the on-screen label above passes
                // false to the same method.
                GlobalStuffs.sessionTimeLocal = GS.zoneTimeRange(m.getStart_time(), m.getEnd_time(), true);
                GlobalStuffs.setSessionDate(m.getDate());
                GlobalStuffs.setMainSessionID(m.getId());
                if (isPrevious) {
                    GS.PrevProgramScheduleActivity(activity);
                } else {
                    Intent intent = new Intent(activity, ProgramScheduleActivity.class);
                    activity.startActivity(intent);

                }
            }
        });

        // The padding is 20 px at the sides and 5 px between rows, with 20 px above the first row
        // and below the last. In a one-item list only the first case applies, so that row's bottom
        // padding is 5.
        if (position == 0)
            convertView.setPadding(20, 20, 20, 5);
        else if (position == Items.size() - 1)
            convertView.setPadding(20, 5, 20, 20);
        else
            convertView.setPadding(20, 5, 20, 5);
        return convertView;
    }

    /**
     * Toggles a session's favourite flag. A guest user gets a toast and no request is sent.
     * Otherwise a POST carries the stored token and the session id in the query string, and the
     * response's status decides whether the local flag flips.
     */
    public void Fav(ProgramSession m, int pos) {
        SharedPreferences pref = activity.getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        boolean guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        if (guest) {
            Toast.makeText(activity.getApplicationContext(), "Not available for guest users", Toast.LENGTH_SHORT).show();
            return;
        }
        // If no token is saved, the query carries an empty token value.
        String url = ST.domain + GlobalStuffs.seminarFavourite + "&token="
                + pref.getString(GlobalStuffs.PrefToken, "") + "&id=" + m.getId();
        JsonObjectRequest favouriteReq = new JsonObjectRequest(Request.Method.POST,
                url,
                null,
                response -> {
                    Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                    try {
                        boolean status = response.getBoolean("status");

                        if (status) {
                            // toggle the favourite flag locally when the row still holds this session
                            if (Items.get(pos).getId().contentEquals(m.getId())) {
                                // A null flag counts as "20", as the row's star shows it; any other
                                // value is left unchanged.
                                if (m.getFavorite() != null && m.getFavorite().contentEquals("10")) {
                                    m.setFavorite("20");
                                    Log.d("changed to", "20");
                                } else if (m.getFavorite() == null || m.getFavorite().contentEquals("20")) {
                                    m.setFavorite("10");
                                    Log.d("changed to", "10");
                                }
                                // Items.set stores the same object back at pos, and
                                // notifyDataSetChanged redraws the rows so the star shows the new
                                // flag.
                                Items.set(pos, m);
                                notifyDataSetChanged();
                            }
                        } else {
                            // On failure, only the invalid-token message leads to
                            // GlobalStuffs.InvalidToken; any other msg is ignored. A response with
                            // no msg key lands in the JSONException catch.
                            String msg = response.getString("msg");
                            if (msg.contentEquals(GlobalStuffs.Invalid_Token))
                                GlobalStuffs.InvalidToken(activity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                    }
                }, error -> VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage()));

        // The timeout is 2000 ms with no retry, since a resent toggle would flip the star again.
        favouriteReq.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs asynchronously on the shared AppController queue, so Fav returns before
        // any response arrives.
        AppController.getInstance().addToRequestQueue(favouriteReq);
    }
}
