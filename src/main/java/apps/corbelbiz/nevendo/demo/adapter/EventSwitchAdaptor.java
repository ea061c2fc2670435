/*
 * Binds a JSONArray of event objects to item_event_switch rows, showing each event's name and a
 * date range, and reports taps to the OnItemClickListener passed in. onBindViewHolder reads each
 * object by position, uses checkNull to turn missing or JSON-null dates into empty strings, and
 * converts the dates that are present with GlobalStuffs.String2DateString. A tap hands back only
 * the row's position, so the caller must resolve it against the same array it gave the adapter.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.lib.CircleImageView;
import apps.corbelbiz.nevendo.demo.lib.EventButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSwitchAdaptor extends RecyclerView.Adapter<EventSwitchAdaptor.ViewHolder> {
    JSONArray list;
    Activity activity;
    SharedPreferences pref;
    Boolean guest;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    AdapterView.OnItemClickListener listener;
    /**
     * The array is kept as given, not copied, so getItemCount and onBindViewHolder read whatever
     * it holds when RecyclerView asks. The listener must be non-null, since every tap calls it.
     */
    public EventSwitchAdaptor(Activity activity, JSONArray list, AdapterView.OnItemClickListener listener) {
        this.activity = activity;
        this.list = list;
        pref = activity.getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_switch, parent, false));
    }
    /**
     * Returns "" when the object is null, when the field is absent or JSON null (org.json isNull
     * covers both), or when getString throws. Otherwise it returns the field as a string, logged
     * at error level first.
     */
    private String checkNull(JSONObject jsonObject, String field) {
        if(jsonObject == null || jsonObject.isNull(field))
            return "";

        try {
            Log.e("BIBIN",field+" ="+jsonObject.getString(field));
            return jsonObject.getString(field);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onBindViewHolder(@NonNull EventSwitchAdaptor.ViewHolder holder, int position) {
        // Any exception here only prints a stack trace: texts already set keep their new values,
        // and the click listener below is still attached.
        try{
        JSONObject jsonObject= list.getJSONObject(position);
            holder.tvEventName.setText(jsonObject.isNull("event_name") ? "" : jsonObject.getString("event_name"));
            String start_date = checkNull(jsonObject,"event_start_date");
            String eventDates = "";
            // Date range example, with S and E as the converted start and end: start only gives
            // "S", both give "S - E", end only gives " - E" with a leading separator, and neither
            // leaves the text empty.
            if(!start_date.contentEquals("")){
                eventDates =globalStuffs.String2DateString(start_date);
            }
        String end_date = checkNull(jsonObject,"event_end_date");
        if(!end_date.contentEquals("")){
             eventDates += " - " + globalStuffs.String2DateString(end_date);
        }
            holder.tvEventDates.setText(eventDates);

        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time goes in as both position and id, with a null
                // parent view, so the listener must not rely on the AdapterView argument.
                listener.onItemClick(null, holder.itemView, position, position);

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.length();
    }

    /**
     * Looks up every view of the row once per holder; only tvEventName and tvEventDates are
     * written by this adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvEventName,tvEventDates,tvLoginStatus,tvDelegateID,tvDelegateName;
        EventButton btswitch;
        AppCompatButton  btActive;
        CircleImageView img;
        AppCompatImageView logo;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvEventName = itemView.findViewById(R.id.tvEventName);
            tvEventDates= itemView.findViewById(R.id.tvEventDates);
            tvLoginStatus = itemView.findViewById(R.id.tvLoginStatus);
            tvDelegateID = itemView.findViewById(R.id.tvDelegateID);
            tvDelegateName = itemView.findViewById(R.id.tvDelegateName);
            btswitch = itemView.findViewById(R.id.btswitch);
            btActive = itemView.findViewById(R.id.btActive);
            img = itemView.findViewById(R.id.img);
            logo = itemView.findViewById(R.id.logo);
        }
    }
}
