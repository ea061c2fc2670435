/*
 * Binds each VideoBytesModel to a card with a title, a description, a thumbnail loaded through
 * Glide, a badge chosen from the extension of the video address, and a two-column nested grid of
 * the model's getArrayList items shown by GridViewAdapter. Tapping the thumbnail or the title
 * passes the video address to GlobalStuffs.OpenUrl. Rows get padding by position, with extra space
 * above the first card and below the last.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.VideoBytesModel;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VideoBytesAdapter extends RecyclerView.Adapter<VideoBytesAdapter.ViewHolder> {
    /**
     * Used only to open the video address when the thumbnail or title is tapped.
     */
    GlobalStuffs globalStuffs = new GlobalStuffs();
    Activity activity;
    /**
     * Held by reference, so the caller's list and this adapter share the same items.
     */
    ArrayList<VideoBytesModel> arrayList;

    public VideoBytesAdapter(Activity activity, ArrayList<VideoBytesModel> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_bytes, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        VideoBytesModel model = arrayList.get(i);
        viewHolder.tvTitle.setText(model.getTitle());
        viewHolder.tvDescription.setText(model.getDescription());
        Glide.with(activity).load(model.getImage()).into(viewHolder.imgVideo);
        String extension = "";

        // Takes everything after the last dot, so "talk.PDF" gives "PDF". With no dot, lastDot is
        // -1 and the whole address is used. getVideo must be non-null.
        int lastDot = model.getVideo().lastIndexOf(".");
        extension = model.getVideo().substring(lastDot + 1);
        Log.e("DEV AB 1", "," + extension + " =");
        // Only exact "pdf" or "PDF" match, so "Pdf" falls through to the video badge.
        if (extension.contentEquals("pdf") || extension.contentEquals("PDF")) {
            viewHolder.img_play.setImageResource(R.drawable.ic_pdf);
            // A recycled holder may still carry the video icon's white filter.
            viewHolder.img_play.clearColorFilter();
        } else {
            viewHolder.img_play.setImageResource(R.drawable.ic_youtube);
            try {
                // Tints the video icon white. An exception is printed and the bind carries on.
                viewHolder.img_play.setColorFilter(ContextCompat.getColor(activity, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // A new grid adapter is built on each bind from the model's own item list.
        GridViewAdapter adapter = new GridViewAdapter(activity, model.getArrayList());
        viewHolder.gridView.setAdapter(adapter);

        // Both tap handlers read getVideo when tapped, so they use the model bound to this row.
        viewHolder.imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlOpen = model.getVideo();
                globalStuffs.OpenUrl(activity, urlOpen);

            }
        });
        viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlOpen = model.getVideo();
                globalStuffs.OpenUrl(activity, urlOpen);

            }
        });

        // Pixel padding of 5 between cards, widened to 20 at the top of the first card and the
        // bottom of the last. With one card, only the first-card padding applies.
        if (i == 0) {
            viewHolder.itemView.setPadding(20, 20, 20, 5);
        } else if (i == arrayList.size() - 1) {
            viewHolder.itemView.setPadding(20, 5, 20, 20);
        } else {
            viewHolder.itemView.setPadding(20, 5, 20, 5);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imgVideo, img_play;
        TextView tvTitle, tvDescription;
        RecyclerView gridView;

        public ViewHolder(View view) {
            super(view);
            imgVideo = view.findViewById(R.id.imgVideo);
            img_play = view.findViewById(R.id.img_play);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDescription = view.findViewById(R.id.tvDescription);
            gridView = view.findViewById(R.id.gridView);
            // The layout manager is set once per holder with two columns, using the adapter's
            // activity through this inner class.
            gridView.setLayoutManager(new GridLayoutManager(activity, 2));
        }
    }

}
