/*
 * Binds each Support entry of one category to a row_support_second_layout row, showing its name
 * and its details text. The list is held by reference and read at bind time, so changes to it
 * appear once the owner notifies this adapter. Each bind reads the entry at position i twice, once
 * per text view.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.SupportCategoryModel;

import java.util.ArrayList;

/**
 * The entries of one support category: a help point's name and how to reach it.
 */
public class SupportSecondAdaptor extends RecyclerView.Adapter<SupportSecondAdaptor.ViewHolder> {
    ArrayList<SupportCategoryModel.Support> array;
    Activity activity;

    public SupportSecondAdaptor(ArrayList<SupportCategoryModel.Support> arrayList, Activity activity) {
        this.array = arrayList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_support_second_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Name and details are set as they come; a null from a getter shows as empty text, because
        // TextView treats null as empty.
        viewHolder.tvName.setText(array.get(i).getName());
        viewHolder.tvDetails.setText(array.get(i).getDetails());
    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size, so an empty category shows no rows.
        return array.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView tvName, tvDetails;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvDetails = view.findViewById(R.id.tvDetails);
        }
    }
}
