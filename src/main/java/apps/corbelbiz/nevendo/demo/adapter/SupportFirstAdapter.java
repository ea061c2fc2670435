/*
 * Shows support categories as rows, each with its name and a nested RecyclerView fed by a
 * SupportSecondAdaptor built from that category's getSupport list. Padding depends on position, so
 * the first row gets extra space above and the last row extra space below.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.ST;
import apps.corbelbiz.nevendo.demo.model.SupportCategoryModel;

import java.util.ArrayList;

public class SupportFirstAdapter extends RecyclerView.Adapter<SupportFirstAdapter.ViewHolder> {
    /**
     * The empty list is replaced by the constructor argument, which is held by reference.
     */
    ArrayList<SupportCategoryModel> array = new ArrayList<>();
    Activity activity;

    public SupportFirstAdapter(Activity activity, ArrayList<SupportCategoryModel> arrayList) {
        this.activity = activity;
        this.array = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_support_first_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Logs the whole category list on every bind.
        Log.d("array", "onBindViewHolder: " + array.toString());
        SupportCategoryModel cat = array.get(i);
        viewHolder.tv_cat_name.setText(cat.getName());
        ST.setCardHeader(viewHolder.tv_cat_name);
        Log.d("cat.getName()", "onBindViewHolder: " + cat.getName());
        // Values are in pixels. With a single category, i is 0, so the first branch wins and the
        // row gets 20 on top and 10 below, never the last-row bottom of 20.
        if (i == 0) {
            viewHolder.itemView.setPadding(20, 20, 20, 10);
        } else if (i == array.size() - 1) {
            viewHolder.itemView.setPadding(20, 0, 20, 20);
        } else {
            viewHolder.itemView.setPadding(20, 0, 20, 10);
        }
        // A fresh inner adapter is created on each bind, so a recycled holder never keeps another
        // category's items.
        SupportSecondAdaptor adaptor = new SupportSecondAdaptor(array.get(i).getSupport(), activity);
        viewHolder.recycler.setAdapter(adaptor);
        GlobalStuffs.setRecyclerViewHeightBasedOnChildren(0, viewHolder.recycler);
    }

    @Override
    public int getItemCount() {
        return array.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView tv_cat_name;
        RecyclerView recycler;

        public ViewHolder(View view) {
            super(view);

            // Views are looked up once per holder and reused on every bind.
            tv_cat_name = view.findViewById(R.id.tv_cat_name);
            recycler = view.findViewById(R.id.recycler_two);
        }
    }
}
