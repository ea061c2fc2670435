/*
 * Adapts a list of ProgramSession items for an AdapterView, with one row per session showing the
 * main session and its sub-session name. Tapping a row stores the session's name, time range, date
 * and main-session id through GlobalStuffs static setters. It then opens either the
 * previous-schedule screen via GS or ProgramScheduleActivity. The setters run before navigation so
 * the opened screen can read the selected session.
 */
package apps.corbelbiz.nevendo.demo.zprevious;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apps.corbelbiz.nevendo.demo.GS;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.ProgramScheduleActivity;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import java.util.ArrayList;

public class DelegateSessionAdaptor extends BaseAdapter {

    /**
     * Fixed at construction; it decides which screen a row click opens.
     */
    boolean isPrevious = false;
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<ProgramSession> Items;

    public DelegateSessionAdaptor(Activity activity, ArrayList<ProgramSession> items,
                                  boolean isPrevious) {
        this.activity = activity;
        this.Items = items;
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
        // Looked up once, on the first getView call, then reused for every row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses a recycled row when one is offered; the text views are still found again on each
        // call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_speakers_sessions, null);

        TextView tvMainSession = (TextView) convertView.findViewById(R.id.tvMainSession);
        TextView tvSubSession = (TextView) convertView.findViewById(R.id.tvSubSession);
        Log.d("type", "type" + m.getType());
        // Start and end go through time24to12hr and are joined with "-". The result is used only
        // by the click handler, not shown in the row.
        String time = GlobalStuffs.time24to12hr(m.getStart_time()) + "-" +
                GlobalStuffs.time24to12hr(m.getEnd_time());
        tvMainSession.setText(m.getMainSession());
        tvSubSession.setText(m.getName());

        convertView.setOnClickListener(view -> {

            // Published globally before starting the next screen, which has no intent extras to
            // read.
            GlobalStuffs.setSessionName(m.getMainSession());
            GlobalStuffs.setSessionTime(time);
            GlobalStuffs.setSessionDate(m.getDate());
            GlobalStuffs.setMainSessionID(m.getMainSessioniD());
            if (isPrevious) {
                GS.PrevProgramScheduleActivity(activity);
            } else {
                Intent sessionsDetail = new Intent(activity, ProgramScheduleActivity.class);
                activity.startActivity(sessionsDetail);
            }


        });


        return convertView;
    }

}
