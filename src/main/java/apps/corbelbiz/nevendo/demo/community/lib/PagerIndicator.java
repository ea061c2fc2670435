/*
 * Draws a centred row of dots, one per attachment. The dot of the pager's current page is white
 * and the rest are grey. setViewPager takes the count from the array and the starting page from
 * the pager, then a page listener updates the selection and redraws. The view is hidden when there
 * are fewer than two pages. Dots are 14 px until setDefaultSelectedIndicatorSize changes them.
 */
package apps.corbelbiz.nevendo.demo.community.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import apps.corbelbiz.nevendo.demo.community.models.PostAttachments;

/**
 * One dot a page under a ViewPager; the dot of the page shown is filled.
 */
public class PagerIndicator extends View {

    public enum Unit {DP, PX}

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotWidth = 14, dotHeight = 14;
    private int count, selected;

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultSelectedIndicatorSize(float width, float height, Unit unit) {
        // For DP, scale is the number of pixels in one dp. On a 320 dpi screen it is 2.0, so a
        // width of 7 becomes 14 px. PX multiplies by 1 and keeps the values as given.
        float scale = unit == Unit.DP ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()) : 1;
        dotWidth = width * scale;
        dotHeight = height * scale;
        invalidate();
    }

    public void setViewPager(ViewPager pager, PostAttachments[] attachments) {
        count = attachments.length;
        selected = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected = position;
                invalidate();
            }
        });
        setVisibility(count > 1 ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The space between dots equals the dot width, so a new dot size also changes the spacing.
        float gap = dotWidth;
        // This is the left edge of the first dot that centres the row. With width 200 and three 14
        // px dots with 14 px gaps, start = (200 - 42 - 28) / 2 = 65.
        float start = (getWidth() - count * dotWidth - (count - 1) * gap) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? Color.WHITE : Color.GRAY);
            float left = start + i * (dotWidth + gap);
            // Each dot is centred vertically in the view's height.
            canvas.drawOval(left, (getHeight() - dotHeight) / 2, left + dotWidth, (getHeight() + dotHeight) / 2, paint);
        }
    }
}
