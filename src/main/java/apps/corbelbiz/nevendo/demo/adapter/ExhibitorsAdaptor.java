/*
 * Lists exhibitors page by page: one row per Exhibitor, plus a trailing loading row until
 * setIsLastPage(true) is called. Tapping an exhibitor stores its id, logo and picture in
 * GlobalStuffs, sets the web view title and an exhibitor URL built from the id, and opens
 * ActivityWeb.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.ActivityWeb;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.Exhibitor;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ExhibitorsAdaptor extends RecyclerView.Adapter<ExhibitorsAdaptor.ViewHolder> {
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private ArrayList<Exhibitor> Items;
    /**
     * Starts false, so a loading row shows from the first bind until the caller marks the last
     * page.
     */
    boolean isLastPage = false;
    private Activity activity;
    GlobalStuffs globalStuffs = new GlobalStuffs();

    public ExhibitorsAdaptor(Activity activity, ArrayList<Exhibitor> Items) {
        this.activity = activity;
        this.Items = Items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == ITEM) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_exhibitors_list, parent, false));

        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false));

        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Loading rows bind nothing; their layout is static.
        if (getItemViewType(position) == ITEM) {
            final Exhibitor model = Items.get(position);
            Glide.with(activity).load(model.getLogo()).into(holder.thumbNail);
            // Name, address and booth each treat "" and the text "null" as empty. The getters must
            // not return null, because contentEquals is called on their results.
            if (model.getName().contentEquals("") || model.getName().contentEquals("null")) {
                holder.name.setText("");
            } else {
                holder.name.setText(model.getName());
            }

            if (model.getAddress().contentEquals("") || model.getAddress().contentEquals("null")) {
                holder.place.setText("");
            } else {
                // Example: an 80-character address shows its first 65 characters plus "...", 68
                // characters in all; addresses of 65 or fewer are shown whole.
                if (model.getAddress().length() > 65) {
                    holder.place.setText(model.getAddress().substring(0, 65) + "...");
                } else {
                    holder.place.setText(model.getAddress());
                }
            }

            if (model.getBooth().contentEquals("") || model.getBooth().contentEquals("null")) {
                holder.boothno.setText("");
            } else {
                holder.boothno.setText(model.getBooth());
            }
            holder.itemView.setOnClickListener((view) -> {
                GlobalStuffs.setExhibitorID(model.getId());
                GlobalStuffs.setExhibitorLogo(model.getLogo());
                GlobalStuffs.setExhibitorPic(model.getPic());



                GlobalStuffs.setWebViewTitle("Exhibitor Details");
                // The URL ends with the exhibitor id, so each exhibitor gets its own details page.
                GlobalStuffs.setWebViewUrl("https://web.conference.example/mob/exhibitors/" + model.getId());
                Intent intent = new Intent(activity, ActivityWeb.class);
                activity.startActivity(intent);

            });
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 exhibitors before the last page give 11 rows, the eleventh being the loading
        // row; after setIsLastPage(true) the count is 10.
        return isLastPage ? Items.size() : Items.size() + 1;
    }

    /**
     * Only updates the flag. Since the count changes by one, the caller must notify RecyclerView
     * itself.
     */
    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    @Override
    public int getItemViewType(int position) {

        // Only the position just past the last exhibitor is a loading row, and only while more
        // pages may follow.
        return (position == (Items.size()) && !isLastPage) ? LOADING : ITEM;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView name;
        AppCompatTextView place;
        AppCompatTextView boothno;
        AppCompatImageView thumbNail;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            place = itemView.findViewById(R.id.tvPlace);
            boothno = itemView.findViewById(R.id.tvBoothno);
            thumbNail = itemView.findViewById(R.id.ivDP);
        }
    }
}
