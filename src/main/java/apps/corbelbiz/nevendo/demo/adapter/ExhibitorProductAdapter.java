/*
 * Shows ExhibitorModelData items, loading each image with Glide and choosing a single row layout
 * for the whole list from the first item's type. Texts and tap behaviour follow each item's own
 * type: files open their URL through GlobalStuffs.OpenUrl, and delegates store their id in
 * GlobalStuffs and start DelegateDetailsActivity.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.DelegateDetailsActivity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.ExhibitorModelData;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ExhibitorProductAdapter extends RecyclerView.Adapter<ExhibitorProductAdapter.ViewHolder> {

    ArrayList<ExhibitorModelData> list;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    Activity activity;
    SharedPreferences pref;
    Boolean guest;

    /**
     * The list is kept as given. onCreateViewHolder reads its first element, but RecyclerView only
     * creates rows when getItemCount is above zero, so an empty list simply shows nothing.
     */
    public ExhibitorProductAdapter(Activity activity, ArrayList<ExhibitorModelData> list) {
        this.activity = activity;
        this.list = list;
        pref = activity.getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Example: if the first item is a "delegate", every row uses the delegate layout,
        // including any "product" items later in the list. An unrecognised first type falls back
        // to the file layout.
        if(list.get(0).getType().contentEquals("file") ){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exhibitor_file, parent, false));

        }else if(list.get(0).getType().contentEquals("delegate") ){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exhibitor_delegate, parent, false));

        }else if(list.get(0).getType().contentEquals("product") ){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exhibitor_product, parent, false));

        }else if(list.get(0).getType().contentEquals("link") ){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exhibitor_link, parent, false));
        }else
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exhibitor_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExhibitorModelData model = list.get(position);
        Glide.with(activity).load(model.getImg()).into(holder.img);

        // Rows of type "file" get no text set here, only the image.
        if(model.getType().contentEquals("delegate") ){
            holder.title.setText(model.getTitle());
            holder.subtitle.setText(model.getSubtitle());

        }else if(model.getType().contentEquals("product") ){
            holder.title.setText(model.getTitle());

        }else if(list.get(0).getType().contentEquals("link") ){
            // Shows the title, or the file URL when the title is null or empty.
            holder.title.setText(model.getTitle()!=null &&  !model.getTitle().contentEquals("") ? model.getTitle(): model.getFile());
        }
        // A new listener replaces any left on a recycled row; types other than "file" and
        // "delegate" do nothing on tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(model.getType().contentEquals("file") ){
                    globalStuffs.OpenUrl(activity,model.getFile());

                }else if(model.getType().contentEquals("delegate") ){
                    // The delegate id reaches DelegateDetailsActivity through GlobalStuffs, not
                    // through the Intent, so it must be set before startActivity.
                    GlobalStuffs.setDelegateID(model.getId());
                    Intent intent = new Intent(activity, DelegateDetailsActivity.class);
                    activity.startActivity(intent);

                }
                }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView title,subtitle;
        AppCompatImageView img;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            title= itemView.findViewById(R.id.title);
            subtitle= itemView.findViewById(R.id.subtitle);

        }
    }
}
