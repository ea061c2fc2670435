/*
 * Adapter over parallel arrays of labels and image resource ids that inflates item_custom_grid
 * cells and stretches each one to an equal share of the given height.
 */
package apps.corbelbiz.nevendo.demo.zprevious;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.R;

/**
 * Menu cells of a previous edition's home grid, sized so that the rows fill the given height.
 */
public class CustomGrid extends BaseAdapter {
    private final Activity activity;
    private final String[] web;
    private final int[] imageId;
    private final int height;

    public CustomGrid(Activity activity, String[] web, int[] imageId, int height) {
        this.activity = activity;
        this.web = web;
        this.imageId = imageId;
        this.height = height;
    }

    @Override
    public int getCount() {
        return web.length;
    }

    @Override
    public Object getItem(int position) {
        return web[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid = convertView;
        if (grid == null) {
            // Reuses the recycled cell when the grid offers one.
            grid = activity.getLayoutInflater().inflate(R.layout.item_custom_grid, parent, false);
        }
        // The parent must be a GridView; the floor of 1 keeps the division below defined when it
        // reports no positive column count.
        int columns = Math.max(1, ((GridView) parent).getNumColumns());
        // Ceiling division: 7 labels in 3 columns give 3 rows, so each cell is height / 3 px tall.
        int rows = (web.length + columns - 1) / columns;
        grid.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, height / rows));
        ((AppCompatTextView) grid.findViewById(R.id.grid_text)).setText(web[position]);
        ((AppCompatImageView) grid.findViewById(R.id.grid_image)).setImageResource(imageId[position]);
        return grid;
    }
}
