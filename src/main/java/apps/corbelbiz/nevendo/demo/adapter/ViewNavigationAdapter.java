/*
 * Lists venue points by name. On a tap, it builds a geo: Uri from the point's latitude and
 * longitude and hands it to whatever app handles ACTION_VIEW. The Uri centres the map on the point
 * and also queries it with the name as its label, so a maps app pins and names it. When no app can
 * take the Intent, the user gets a toast instead of a crash.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.VenueNavigationModal;

import java.util.ArrayList;

/**
 * Venue points by name. A tap hands the point's position to a maps app, which shows the way.
 */
public class ViewNavigationAdapter extends RecyclerView.Adapter<ViewNavigationAdapter.ViewHolder> {
    Activity activity;
    ArrayList<VenueNavigationModal> list;

    public ViewNavigationAdapter(Activity activity, ArrayList<VenueNavigationModal> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_venue_navigation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VenueNavigationModal modal = list.get(position);
        holder.tvName.setText(modal.getName());
        holder.itemView.setOnClickListener(v -> {
            // Example: latitude 12.5 and longitude 77.6 give "12.5,77.6", used as both the centre
            // and the query point.
            String latLng = modal.getLatitude() + "," + modal.getLongitude();
            // Example: for the name "Hall A" this gives geo:12.5,77.6?q=12.5,77.6(Hall%20A). The
            // name is encoded so spaces and other reserved characters don't break the query.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + latLng + "?q=" + latLng + "(" + Uri.encode(modal.getName()) + ")"));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "No maps app to show the way", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
