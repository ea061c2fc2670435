/*
 * Turns a list of NotificationModel items into rows that show a title and a "time, date" line,
 * with the text colour chosen by each item's status. The LayoutInflater is fetched on the first
 * getView call and reused after that. A row view handed back by the list is refilled rather than
 * inflated again.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.NotificationModel;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    SharedPreferences pref;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so getCount and getView read whatever the caller's list holds
     * at the time.
     */
    private ArrayList<NotificationModel> Items;

    public NotificationAdapter(Activity activity, ArrayList<NotificationModel> items) {
        this.activity = activity;
        this.Items = items;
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
        // The id is simply the position, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // getStatus, getTitle, getTime and getDate are read on every call, because a recycled
        // convertView still shows the previous notification.
        final NotificationModel notification = Items.get(position);

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_notification, null);
        pref = activity.getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);

        final TextView notititle = (TextView) convertView.findViewById(R.id.notititle);

        final TextView notitime = (TextView) convertView.findViewById(R.id.notitime);

        // Status "20" renders both the title and the time in black, any other the layout's grey.
        if (notification.getStatus().equals("20")) {
            notititle.setTextColor(activity.getResources().getColor(R.color.Black));
            notitime.setTextColor(activity.getResources().getColor(R.color.Black));
        } else {
            // The colour is set explicitly in both branches, so a recycled row never keeps the
            // colour of the notification it showed before.
            notititle.setTextColor(activity.getResources().getColor(R.color.textGrey));
            notitime.setTextColor(activity.getResources().getColor(R.color.textGrey));
        }
        notititle.setText(notification.getTitle());

        // A time T and a date D are shown as "T, D", time first.
        String datetime = notification.getTime() + ", " + notification.getDate();
        notitime.setText(datetime);
        return convertView;
    }

}
