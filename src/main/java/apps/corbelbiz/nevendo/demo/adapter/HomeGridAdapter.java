/*
 * Supplies the home menu's item views, one for each MenuModel in the list it is given. The
 * constructor reads a layout code and two colour strings from the shared ST.AppLayout and
 * ST.AppTheme JSON objects once. It keeps the defaults when either object is null or a key is
 * missing. getView then picks one of five layouts by that code and fills in the label and tinted
 * icon for the item at that position. Later changes to those theme objects are not seen by an
 * adapter that already exists.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import apps.corbelbiz.nevendo.demo.GS;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.ST;
import apps.corbelbiz.nevendo.demo.model.MenuModel;

import java.util.ArrayList;

import org.json.JSONException;

public class HomeGridAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty default with the caller's list, so the adapter shares
     * that list rather than copying it.
     */
    ArrayList<MenuModel> list = new ArrayList<>();
    private Context mContext;
    /**
     * These defaults stand until the theme data overrides them: the Grid Rectangle layout and two
     * colour strings that are later passed to ST.parseColor.
     */
    String code = "Grid Rectangle";
    String iconBG = "#fff";
    String icon = "#000";
    int type;

    public HomeGridAdapter(Context c, ArrayList<MenuModel> list, int type) {
        mContext = c;
        this.list = list;
        this.type = type;
        // A JSONException here only keeps the default code. The theme block below is a separate
        // try, so it still runs.
        if (ST.AppLayout != null) try {
            code = ST.AppLayout.getString("app_layout_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ST.AppTheme != null) {
            try {
                // If "iconBG" is found but "icon" is missing, iconBG takes the theme value while
                // icon keeps its default, because the exception stops only the second assignment.
                iconBG = ST.AppTheme.getJSONObject("app_theme_data").getString("iconBG");
                icon = ST.AppTheme.getJSONObject("app_theme_data").getString("icon");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // inflates the item layout chosen by the app layout code
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View gridView;
        Log.d("code", code);
        // Any code other than the four named ones falls through to item_home_grid; for example, a
        // code of "Grid" gets that layout. Only List Card gets the rounded icon background and the
        // card radius of 20.
        switch (code) {
            case "List":
                gridView = layoutInflater.inflate(R.layout.item_home_list, null);
                break;
            case "List Card":
                gridView = layoutInflater.inflate(R.layout.item_home_list_card, null);
                gridView.findViewById(R.id.ll_image).setBackground(getDrawableWithRadius(iconBG));
                CardView cardView = gridView.findViewById(R.id.cardView);
                cardView.setRadius(20);
                break;
            case "List Card Plain":
                gridView = layoutInflater.inflate(R.layout.item_home_list_card_plain, null);
                break;
            case "Grid Corner":
                gridView = layoutInflater.inflate(R.layout.item_home_grid_card, null);
                break;
            case "Grid Rectangle":
            default:
                gridView = layoutInflater.inflate(R.layout.item_home_grid, null);
                break;
        }


        // Every one of the five layouts must contain grid_text and grid_image, because these
        // lookups run whatever layout was inflated.
        AppCompatTextView gridText = gridView.findViewById(R.id.grid_text);
        AppCompatImageView imageView = gridView.findViewById(R.id.grid_image);

        gridText.setText(list.get(position).getEvent_functionality_name());
        imageView.setImageResource(GS.getImage(list.get(position).getEvent_functionality_code()));
        // An empty name hides the icon with INVISIBLE rather than GONE, so the icon still takes
        // its space in the layout.
        if (list.get(position).getEvent_functionality_name().contentEquals("")) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setColorFilter(ST.parseColor(icon));

        return gridView;
    }

    /**
     * Builds a new rounded rectangle filled with the given colour. The eight values are x/y radius
     * pairs for the four corners, all 20 px.
     */
    private Drawable getDrawableWithRadius(String color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadii(new float[]{20, 20, 20, 20, 20, 20, 20, 20});
        shape.setColor(ST.parseColor(color));
        return shape;
    }
}
