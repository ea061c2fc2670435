/*
 * Binds a list of abstracts to cards that show an image, author, organisation and heading. A tap
 * stores the abstract's id in GlobalStuffs and opens AbstractViewActivity, passing the id through
 * that static state rather than through the intent. Each row's padding is chosen by its position,
 * so the first and last cards get extra outer space.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.AbstractViewActivity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.AbstractModal;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AbstractAdaptor extends RecyclerView.Adapter<AbstractAdaptor.ViewHolder> {
    GlobalStuffs globalStuffs = new GlobalStuffs();
    SharedPreferences pref;
    Boolean guest;
    Activity activity;
    ArrayList<AbstractModal> list;

    /**
     * The list is kept by reference, so the caller must call a notify method after changing it.
     */
    public AbstractAdaptor(Activity activity, ArrayList<AbstractModal> arrayList) {
        this.activity = activity;
        list = arrayList;
        pref = activity.getSharedPreferences(GlobalStuffs.PrefName, 0);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
    }

    @Override
    public AbstractAdaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_abstract, parent, false));
    }

    @Override
    public void onBindViewHolder(AbstractAdaptor.ViewHolder holder, int position) {
        AbstractModal modal = list.get(position);
        Glide.with(activity).load(modal.getFile()).into(holder.img_image);
        holder.tv_author.setText(modal.getAuthor());
        holder.tv_organisation.setText(modal.getOrganisation());
        holder.tv_heading.setText(modal.getHeading());
        // Organisation and heading were just set as plain text and are now overwritten with HTML
        // rendered from the same strings. On API 24 and up the compact mode flag is passed; older
        // versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tv_organisation.setText(Html.fromHtml(modal.getOrganisation(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.tv_organisation.setText(Html.fromHtml(modal.getOrganisation()));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tv_heading.setText(Html.fromHtml(modal.getHeading(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.tv_heading.setText(Html.fromHtml(modal.getHeading()));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is written to static GlobalStuffs state before the activity starts, and
                // the intent carries no extras.
                GlobalStuffs.setabstractID(modal.getId());
                Intent intent = new Intent(holder.itemView.getContext(), AbstractViewActivity.class);
                holder.itemView.getContext().startActivity(intent);
            }
        });
        // With 3 rows, padding in pixels is top 20 and bottom 5 for row 0, 5 and 5 for row 1, and
        // 5 and 20 for row 2. A single row gets 20 and 5, because the first branch wins.
        if (position == 0) {
            holder.itemView.setPadding(20, 20, 20, 5);

        } else if (position == list.size() - 1) {
            holder.itemView.setPadding(20, 5, 20, 20);

        } else {
            holder.itemView.setPadding(20, 5, 20, 5);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the four views, looked up once for each inflated item_abstract layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView img_image;
        TextView tv_organisation;
        TextView tv_heading;
        TextView tv_author;

        public ViewHolder(View itemView) {
            super(itemView);
            img_image = itemView.findViewById(R.id.img_image);
            tv_organisation = itemView.findViewById(R.id.tvOrganisation);
            tv_heading = itemView.findViewById(R.id.tvHeading);
            tv_author = itemView.findViewById(R.id.tvAuthor);


        }

    }

}
