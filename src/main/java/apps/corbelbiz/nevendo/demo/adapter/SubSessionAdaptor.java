/*
 * Turns each ProgramSession into a list row that shows its name, an optional presentation label, a
 * strip of live-stream buttons built from its zoom list, and a nested list of the speakers whose
 * session id matches the session's id. Tapping the name shows the session note in a dialog, or a
 * toast when the note is empty. Tapping the presentation label first queues a count request
 * through countppt and then opens the pdf address with a VIEW intent. Live buttons report the row
 * position and the zoom-list index to the listener given through setListener, and isPrevious is
 * only passed on to each row's SpeakerAdaptor.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.ProgramScheduleActivity;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.Delegate;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;
import apps.corbelbiz.nevendo.demo.model.ZoomSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONException;

public class SubSessionAdaptor extends BaseAdapter {
    View rootView;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    private Activity activity;
    /**
     * Fetched from the activity on the first getView call and reused for every later row.
     */
    private LayoutInflater inflater;
    /**
     * Held by reference, so changes the caller makes to this list appear on the next
     * notifyDataSetChanged.
     */
    private ArrayList<ProgramSession> Items;
    /**
     * Stays null until setListener is called; until then a live-button tap only writes the log
     * line.
     */
    ProgramScheduleActivity.OnItemClickListener listener;
    /**
     * False when the three-argument constructor is used.
     */
    boolean isPrevious = false;

    public SubSessionAdaptor(Activity activity, ArrayList<ProgramSession> sessionList, ArrayList<Delegate> speakerList) {
        this.activity = activity;
        this.Items = sessionList;
        this.speakerList = speakerList;
    }

    public SubSessionAdaptor(Activity activity, ArrayList<ProgramSession> sessionList, ArrayList<Delegate> speakerList, boolean isPrevious) {
        this.activity = activity;
        this.Items = sessionList;
        this.speakerList = speakerList;
        this.isPrevious = isPrevious;
    }

    /**
     * Speakers of all sessions in one flat list, filtered per row in getView, so it must be
     * non-null.
     */
    private ArrayList<Delegate> speakerList;


    public void setListener(ProgramScheduleActivity.OnItemClickListener listener) {
        this.listener = listener;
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
        // Ids are plain positions, so they do not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ProgramSession programSession = Items.get(position);

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps its old state, so the text, visibility, listeners and child views
        // below are set again for every position.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_sub_session_list, null);
        TextView tvName = (TextView) convertView
                .findViewById(R.id.tvName);

        tvName.setText(programSession.getName());
        tvName.setOnClickListener(view -> {
            // getNote must be non-null, because contentEquals is called on it directly.
            if (!programSession.getNote().contentEquals("")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                alert.setMessage(programSession.getNote());
                alert.setCancelable(true);
                alert.setPositiveButton(
                        "OK",
                        (dialog, which) -> {
                            dialog.cancel();
                        });
                final AlertDialog alertDialog = alert.create();
                // The positive button exists only once the dialog is shown, so its colour is set
                // in the show listener rather than right after create.
                alertDialog.setOnShowListener(arg0 -> {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.btcolor));
                });
                alertDialog.show();
            } else {
                Toast.makeText(view.getContext(), "Synopsis not available", Toast.LENGTH_SHORT).show();
            }

        });

        TextView tvPpt = (TextView) convertView
                .findViewById(R.id.tvPpt);
        if (!programSession.getPdf().contentEquals("")) {
            tvPpt.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space, so rows with and without a presentation line up
            // the same way.
            tvPpt.setVisibility(View.INVISIBLE);
        }
        tvPpt.setOnClickListener(view -> {
            if (!programSession.getPdf().contentEquals("")) {
                // The count is queued before startActivity, so it is sent even if no app can open
                // the address and the launch throws.
                countppt(programSession.getId());
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(programSession.getPdf()));
                parent.getContext().startActivity(viewIntent);
            }

        });

        ListView lvList = (ListView) convertView
                .findViewById(R.id.lvList);
        // Speakers belonging to this session
        ArrayList<Delegate> subList = new ArrayList<>();
        // Matching is exact string equality on session id, and each match is copied into a new
        // Delegate with only these six fields set. For example, speakers with session ids "4", "7"
        // and "4" and a session id of "4" give a subList of copies of the first and third.
        for (int i = 0; i < speakerList.size(); i++) {
            if (speakerList.get(i).getSessionId().contentEquals(programSession.getId())) {
                Delegate speaker = new Delegate();
                speaker.setId(speakerList.get(i).getId());
                speaker.setName(speakerList.get(i).getName());
                speaker.setDesignation(speakerList.get(i).getDesignation());
                speaker.setCompany(speakerList.get(i).getCompany());
                speaker.setSessionId(speakerList.get(i).getSessionId());
                speaker.setImage(speakerList.get(i).getImage());
                subList.add(speaker);
            }
        }
        LinearLayout ll_live = (LinearLayout) convertView
                .findViewById(R.id.ll_live);
        // Clears buttons left over from a session this recycled row showed before.
        ll_live.removeAllViews();
        if (programSession.getZoomList() != null && programSession.getZoomList().size() > 0) {
            ll_live.setPadding(10, 10, 10, 0);
            for (int i = 0; i < programSession.getZoomList().size(); i++) {
                ZoomSession session = programSession.getZoomList().get(i);
                // A "zoom" entry needs a non-empty zoom id and any other type needs a non-empty
                // url, or it gets no button. Skipped entries still count in i, so for a zoom list
                // of an empty-id zoom followed by a youtube url, the single button reports index
                // 1.
                if (session.getType().contentEquals("zoom") ? (session.getZoom_id() != null && !session.getZoom_id().contentEquals("")) : session.getUrl() != null && !session.getUrl().contentEquals("")) {
                    ImageButton btZoomLive = new ImageButton(activity);
                    if (session.getType().contentEquals("zoom")) {
                        btZoomLive.setBackgroundResource(R.drawable.shape_bt_live_bg);
                    } else if (session.getType().contentEquals("youtube")) {
                        btZoomLive.setBackgroundResource(R.drawable.shape_bt_youtube_bg);
                    } else {
                        // Any type other than "zoom" or "youtube" gets the generic watch
                        // background.
                        btZoomLive.setBackgroundResource(R.drawable.shape_bt_watch_bg);
                    }

                    btZoomLive.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    btZoomLive.setImageResource(session.getType().contentEquals("zoom") ? R.drawable.ic_live_session : R.drawable.ic_live_watch);
                    // Each button is 70 by 25 dp, with 10 dp on the right and 5 dp below to
                    // separate it from the next one.
                    LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                            (int) GlobalStuffs.dpToPixels(70, activity),
                            (int) GlobalStuffs.dpToPixels(25, activity)
                    );
                    imageViewLayoutParams.setMargins(0, 0, (int) GlobalStuffs.dpToPixels(10, activity), (int) GlobalStuffs.dpToPixels(5, activity));
                    // Zoom buttons get 5 dp inner padding and all others 7 dp.
                    int p = (int) (GlobalStuffs.dpToPixels((session.getType().contentEquals("zoom") ? 5 : 7), activity));
                    btZoomLive.setPadding(p, p, p, p);
                    btZoomLive.setLayoutParams(imageViewLayoutParams);
                    ll_live.addView(btZoomLive);
                    // The lambda needs an effectively final copy of the loop index.
                    int finalI = i;
                    btZoomLive.setOnClickListener(view -> {
                        if (listener != null) {
                            listener.onItemClick(position, finalI);
                        }

                        Log.e("SET CLICJK", "OnCLIck " + finalI);
                    });

                }

            }
        } else {
            ll_live.setPadding(0, 0, 0, 0);
        }
        // A new speaker adapter is built on every bind, so subList is never shared between rows.
        SpeakerAdaptor adaptor = new SpeakerAdaptor(activity, subList, isPrevious);
        adaptor.notifyDataSetChanged();
        lvList.setAdapter(adaptor);
        GlobalStuffs.setListViewHeightBasedOnChildren(lvList);
        return convertView;
    }

    /**
     * Sends a Volley GET, since the request body is null, with the saved token, or "" if none is
     * saved, and the session id appended unencoded. The reply is only logged, and a JSONException
     * from a missing status field is caught and logged.
     */
    public void countppt(String id){

        SharedPreferences prefs = activity.getApplicationContext()
                .getSharedPreferences(GlobalStuffs.PrefName, 0);
        String token = prefs.getString(GlobalStuffs.PrefToken, "");
        // The base address is followed directly by "&token=", so it must already contain a query
        // string.
        String url = GlobalStuffs.countPPT + "&token=" + token+"&id="+id;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                url, null,
                response -> {
                    Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                    try {
                        boolean status = response.getBoolean("status");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                    }
                }, error -> error.printStackTrace());

        int socketTimeout = 2000;
        // With the default backoff multiplier of 1, each retry doubles the timeout: 2000, 4000,
        // 8000 ms and so on, across up to eleven attempts.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Runs on the app-wide queue, and the response lambda runs later on the main thread.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


}
