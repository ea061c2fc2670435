/*
 * Shows categories as rows, each holding a nested RecyclerView. Binding a category row gives its
 * inner list a fresh SponsorAdapter over that category's sponsors. The inner adapter inflates its
 * outer adapter's itemLayout field, so a subclass such as AwardAdapter changes the nested row by
 * setting that field. A date, description or website counts as absent when it is null, empty or
 * the text "null". A tap opens the website through GlobalStuffs.OpenBrowser only when the sponsor
 * has one.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.ST;
import apps.corbelbiz.nevendo.demo.model.CategorySponsorModel;
import apps.corbelbiz.nevendo.demo.model.SponsorModel;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Lists sponsor categories, each row holding a nested list of that category's sponsors. A tap on
 * a sponsor opens its website.
 */
public class SponsorFirstAdapter extends RecyclerView.Adapter<SponsorFirstAdapter.ViewHolder> {
    ArrayList<CategorySponsorModel> array;
    Activity activity;
    /** The layout of one sponsor in the nested list. */
    int itemLayout = R.layout.row_sponsor;
    /**
     * One instance serves every nested adapter, both for date formatting and for opening the
     * browser.
     */
    GlobalStuffs globalStuffs = new GlobalStuffs();

    public SponsorFirstAdapter(ArrayList<CategorySponsorModel> arrayList, Activity activity) {
        this.activity = activity;
        this.array = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_sponsor_first, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        CategorySponsorModel cat = array.get(i);
        viewHolder.tv_cat_name.setText(cat.getName());
        ST.setCardHeader(viewHolder.tv_cat_name);
        // A new inner adapter is made on every bind, so a recycled row never keeps the previous
        // category's sponsors.
        viewHolder.recycler.setAdapter(new SponsorAdapter(cat.getSponsor()));
    }

    @Override
    public int getItemCount() {
        return array.size();
    }

    /**
     * Example: null, "" and "null" give false, and "x" gives true. contentEquals is
     * case-sensitive, so "NULL" counts as a value.
     */
    private static boolean hasValue(String val) {
        return val != null && !val.contentEquals("") && !val.contentEquals("null");
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView tv_cat_name;
        RecyclerView recycler;

        public ViewHolder(View view) {
            super(view);
            tv_cat_name = view.findViewById(R.id.tv_cat_name);
            recycler = view.findViewById(R.id.recycler_two);
        }
    }

    /**
     * The sponsors of one category. Date and description are shown where the row layout has them.
     */
    class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.Holder> {
        ArrayList<SponsorModel> list;

        SponsorAdapter(ArrayList<SponsorModel> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reads itemLayout when each row is created, so a value set in a subclass constructor
            // is already in effect.
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            SponsorModel model = list.get(position);
            holder.name.setText(model.getSponsor_name());
            Glide.with(activity).load(model.getSponsor_image()).into(holder.image);
            // On a layout without a tvDate view, findViewById returned null, so the date is set
            // only where the layout has it.
            if (holder.date != null) {
                // An absent date is set to empty text rather than skipped, so a recycled row never
                // shows the previous sponsor's date.
                holder.date.setText(hasValue(model.getSponsor_date()) ? globalStuffs.dateFormat(model.getSponsor_date()) : "");
            }
            if (holder.description != null) {
                // The description gets the same treatment: empty text when absent, so recycled
                // rows are cleared.
                holder.description.setText(hasValue(model.getAward_description()) ? model.getAward_description() : "");
            }
            // Rows without a website stay clickable, but a tap does nothing.
            holder.itemView.setOnClickListener(view -> {
                if (hasValue(model.getSponsor_website())) {
                    globalStuffs.OpenBrowser(activity, model.getSponsor_website());
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            AppCompatTextView name, date, description;
            AppCompatImageView image;

            Holder(View view) {
                super(view);
                name = view.findViewById(R.id.tvName);
                date = view.findViewById(R.id.tvDate);
                description = view.findViewById(R.id.tvDescription);
                image = view.findViewById(R.id.img);
            }
        }
    }
}
