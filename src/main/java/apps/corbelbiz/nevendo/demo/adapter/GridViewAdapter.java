/*
 * Shows delegate names in grid cells, cut to 12 characters. A tap opens DelegateDetailsActivity
 * for the tapped delegate, or shows GlobalStuffs.GuestAlert when the user is a guest.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.DelegateDetailsActivity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.Delegate;

import java.util.ArrayList;

public class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.ViewHolder> {
    /**
     * The empty list here is replaced by the constructor's argument, which is kept as given.
     */
    ArrayList<Delegate> arrayList = new ArrayList<>();
    GlobalStuffs globalStuffs = new GlobalStuffs();
    Activity activity;

    public GridViewAdapter(Activity activity, ArrayList<Delegate> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public GridViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GridViewAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_videobytes_layout_sub, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewAdapter.ViewHolder holder, int position) {
        Delegate model = arrayList.get(position);
        Log.d("arrasize", "onBindViewHolder: " + arrayList.size());
        Log.d("model.getname", "onBindViewHolder: " + model.getName());
        // Only names shorter than 12 characters are shown whole. A name of exactly 12 characters
        // still gets "..." after all 12, and a 20-character name shows its first 12 plus "...".
        // getName must not return null.
        if (model.getName().length() < 12) {
            holder.tvName.setText(model.getName());
        } else {
            holder.tvName.setText(model.getName().substring(0, 12) + "...");
        }
        holder.itemView.setOnClickListener((view) -> {
            // The guest flag is read at tap time, so a change in shared preferences applies to
            // rows already bound.
            SharedPreferences pref = activity.getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
            boolean guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
            if (!guest) {
                // The id is passed through GlobalStuffs, not the Intent, so it is set before the
                // activity starts.
                GlobalStuffs.setDelegateID(model.getId());
                Intent intent = new Intent(activity, DelegateDetailsActivity.class);
                activity.startActivity(intent);

            } else {
                globalStuffs.GuestAlert(activity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
