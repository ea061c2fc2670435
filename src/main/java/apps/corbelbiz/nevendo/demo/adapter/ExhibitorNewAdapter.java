/*
 * Fills a list with one kind of exhibitor content, taken from the "data" array of the JSON object
 * passed in, and picks the row layout from the type string: links, products or gallery, delegates,
 * or files. Each bind reads one entry's "img", "file" and "title", loads the image with Picasso or
 * a type-specific default drawable, and makes the image and title open the file URL through
 * GlobalStuffs.OpenUrl. getItemCount and onBindViewHolder both read json's "data" array afresh, so
 * they stay in step as long as that object is not swapped out.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.ExhibitorModelData;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorNewAdapter extends RecyclerView.Adapter<ExhibitorNewAdapter.ViewHolder> {

    ArrayList<ExhibitorModelData> list = new ArrayList<>();
    GlobalStuffs globalStuffs = new GlobalStuffs();
    Activity activity;
    SharedPreferences pref;
    Boolean guest;

    String type = "";
    JSONObject json;

    /**
     * type must be non-null, because onCreateViewHolder and getDefaultImage both branch on it. The
     * guest flag is read from shared preferences once, here.
     */
    public ExhibitorNewAdapter(Activity activity, String type,JSONObject json) {
        this.activity = activity;
        this.json = json;
        this.type = type;
        pref = activity.getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
    }

    @Override
    public int getItemCount() {
        // getJSONArray throws when "data" is absent or not an array, and that case counts as zero
        // rows, so onBindViewHolder is then never called.
        try {
            return json.getJSONArray("data").length();
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row gets the same layout, chosen from type, and viewType is not consulted.
        // "gallery_view" shares the product layout, and any unknown type falls back to the file
        // layout like "docs_view".
        if(type.contentEquals("links_view")){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exhibitor_link, parent, false));

        }else if(type.contentEquals("products_view") || type.contentEquals("gallery_view") ){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exhibitor_product, parent, false));

        }else if(type.contentEquals("delegates")){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exhibitor_delegate, parent, false));

        }else if(type.contentEquals("docs_view")){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exhibitor_file, parent, false));
        }else
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exhibitor_file, parent, false));


    }

    /**
     * Treats null, "" and the literal text "null" alike as no value, so a field sent as the string
     * "null" is handled like a missing one.
     */
    private boolean hasValue(String val){
        if(val == null || val.contentEquals("") || val.contentEquals("null"))
            return false;
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try{
        JSONObject item =  json.getJSONArray("data").getJSONObject(position);

        // A JSON null becomes a Java null, so hasValue rejects it.
        String img =  item.isNull("img") ? null : item.getString("img");
        String file =  item.isNull("file") ? null : item.getString("file");
        String title =  item.isNull("title") ? null : item.getString("title");

        Log.w("Img",position+" "+img);
        if(hasValue(img)){
            Picasso.get().load(img).into(holder.img);
        }else {
            // The same default drawable serves as both placeholder and loaded image, so the row
            // shows it at once and keeps it.
            Picasso.get().load(getDefaultImage(type)).placeholder(getDefaultImage(type)).into(holder.img);
        }

        // The image and, where the layout has one, the title both open the file URL. Without one
        // they open nothing, whatever row the recycled holder showed before.
        if(hasValue(file)){
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    globalStuffs.OpenUrl(activity,file);
                }
            });
            // holder.title is null when the inflated layout has no view with id title, which is
            // why every use of it is guarded.
            if(holder.title != null){
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        globalStuffs.OpenUrl(activity,file);
                    }
                });

            }
        }else {
            holder.img.setOnClickListener(null);
            if(holder.title != null) holder.title.setOnClickListener(null);
        }
        // The title shows the title text if present, otherwise the file URL. If neither is present
        // it is emptied.
        if(holder.title != null && hasValue(title)) {

            holder.title.setText(title);
        }else if(holder.title != null && hasValue(file)) {
            holder.title.setText(file);
        }else if(holder.title != null) {
            holder.title.setText("");
        }

        }catch (JSONException e){
            // On a JSON error the whole source object is logged; steps already done for this row
            // keep their effect.
            e.printStackTrace();
            Log.w("e",json.toString());
        }

    }

    /**
     * Maps the type to a fallback image: "docs_view" gives ic_pdf, "gallery_view" and "delegates"
     * keep pfnoimage, and every other type, including "links_view" and "products_view", gives
     * z_novideo.
     */
    private int getDefaultImage(String tp) {
        int def = R.drawable.pfnoimage;
        switch (tp) {
            case "docs_view"   :
                def = R.drawable.ic_pdf;
                break;
            case "gallery_view"  :
            case "delegates"   :

                break;
            default:
                def = R.drawable.z_novideo;
                break;
        }
        return def;
    }

    /**
     * A Picasso transformation that paints the source into a new ARGB_8888 bitmap of the same size
     * as a rounded rectangle, inset by margin on every side with corners of the given radius.
     * Pixels outside that rectangle stay transparent.
     */
    public class RoundedTransformation implements Transformation {
        private final int radius;
        private final int margin;

        public RoundedTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public Bitmap transform(final Bitmap source) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            // Example: a 100x80 source with margin 4 fills the rectangle from (4,4) to (96,76).
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

            // Picasso requires the source to be recycled when a new bitmap is returned. Output is
            // always freshly created here, so the source is always recycled.
            if (source != output) {
                source.recycle();
            }

            return output;
        }

        @Override
        public String key() {
            // Picasso uses this key in its cache, so different radius or margin values give
            // separate cached results.
            return "rounded(r=" + radius + ", m=" + margin + ")";
        }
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
