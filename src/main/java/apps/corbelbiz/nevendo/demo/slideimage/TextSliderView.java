/*
 * Builds a slide's view as a FrameLayout holding a full-size image and a description bar aligned
 * to the bottom, then passes both to the base class's bindEventAndShow. Each getView call builds a
 * fresh tree.
 */
package apps.corbelbiz.nevendo.demo.slideimage;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A slide showing its image with the description in a small bar over the bottom edge.
 */
public class TextSliderView extends BaseSliderView {
    /**
     * DescriptionAnimation looks up the description by this tag, so both must use this one
     * constant.
     */
    static final String DESCRIPTION_TAG = "description";

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        Context context = mContext;
        FrameLayout root = new FrameLayout(context);
        ImageView image = new ImageView(context);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView description = new TextView(context);
        description.setTag(DESCRIPTION_TAG);
        description.setText(mDescription);
        description.setTextColor(Color.WHITE);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        description.setBackgroundColor(0x77000000);
        // Padding in px from 6 dp: at density 2.0 it is 12 px at the sides and 6 px at top and
        // bottom.
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        description.setPadding(pad, pad / 2, pad, pad / 2);
        root.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        bindEventAndShow(root, image);
        return root;
    }
}
