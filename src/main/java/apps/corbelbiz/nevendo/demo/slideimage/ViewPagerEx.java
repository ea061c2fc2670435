/*
 * A plain ViewPager for SliderLayout; its listener interface only renames ViewPager's and adds no
 * methods.
 */
package apps.corbelbiz.nevendo.demo.slideimage;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager inside SliderLayout.
 */
public class ViewPagerEx extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }
}
