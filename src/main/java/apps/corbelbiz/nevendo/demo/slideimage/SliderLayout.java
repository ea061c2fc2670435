/*
 * Keeps the slides in a list that an inner adapter serves to a ViewPagerEx, so adding or clearing
 * slides rebuilds every page. A page-change listener redraws the dot row. It then looks up the new
 * page's view by its slider tag and hands it to the custom animation, if one is set. A main-looper
 * Runnable moves the pager forward every mDuration ms and reposts itself. startAutoCycle,
 * stopAutoCycle and setDuration all cancel or replace that one pending post, and mCycling records
 * whether it is live.
 */
package apps.corbelbiz.nevendo.demo.slideimage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * An image slider: a pager over the added slides, an optional row of dots at the bottom centre,
 * and an auto cycle that moves to the next slide every duration ms (wrapping to the first). The
 * cycle runs from creation until stopAutoCycle.
 */
public class SliderLayout extends FrameLayout {

    public enum Transformer { Default }

    public enum PresetIndicators { Center_Bottom }

    private final ViewPagerEx mViewPager;
    private final ArrayList<BaseSliderView> mSliders = new ArrayList<>();
    /**
     * Main looper, so the cycle runs on the UI thread where the pager may be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LinearLayout mIndicator;
    private BaseAnimationInterface mCustomAnimation;
    private long mDuration = 4000;
    /**
     * True between startAutoCycle and stopAutoCycle; setDuration reads it to decide whether to
     * repost.
     */
    private boolean mCycling;

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseSliderView slider = mSliders.get(position);
            View view = slider.getView();
            // The tag lets the custom animation find the view of the current slide.
            view.setTag(slider);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as changed makes notifyDataSetChanged destroy and re-instantiate
            // all pages, so each slider's getView runs again after addSlider or removeAllSliders.
            return POSITION_NONE;
        }
    };

    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            // With three slides and page 2 current, (2 + 1) % 3 gives 0, so the cycle returns to
            // the first slide; with zero or one slide it only reposts.
            if (mSliders.size() > 1)
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mSliders.size(), true);
            // Reposting keeps the cycle running at the current mDuration until stopAutoCycle
            // removes it.
            mHandler.postDelayed(this, mDuration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPagerEx(context);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Redraws the dots first, so the opaque dot follows the new page.
                updateIndicator();
                View view = mViewPager.findViewWithTag(getCurrentSlider());
                if (mCustomAnimation != null && view != null)
                    mCustomAnimation.onCurrentItemDisplayed(view);
            }
        });
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The cycle starts at construction; callers end it with stopAutoCycle.
        startAutoCycle();
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
        updateIndicator();
    }

    public void removeAllSliders() {
        mSliders.clear();
        mAdapter.notifyDataSetChanged();
        updateIndicator();
    }

    public void setPresetTransformer(Transformer transformer) {
        mViewPager.setPageTransformer(false, null);
    }

    public void setPresetIndicator(PresetIndicators presetIndicator) {
        // The dot row is created once; later calls only redraw it.
        if (mIndicator == null) {
            mIndicator = new LinearLayout(getContext());
            mIndicator.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = dp(8);
            addView(mIndicator, lp);
        }
        updateIndicator();
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        mCustomAnimation = animation;
    }

    public void setDuration(long duration) {
        mDuration = duration;
        // Only a running cycle is restarted, so the new duration counts from now; a stopped cycle
        // stays stopped.
        if (mCycling)
            startAutoCycle();
    }

    public void startAutoCycle() {
        // Removing first leaves at most one pending post, so repeated calls never speed the cycle
        // up.
        mHandler.removeCallbacks(mCycle);
        mHandler.postDelayed(mCycle, mDuration);
        mCycling = true;
    }

    public void stopAutoCycle() {
        mHandler.removeCallbacks(mCycle);
        mCycling = false;
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }

    public int getCurrentPosition() {
        return mViewPager.getCurrentItem();
    }

    // A position past the last slide wraps around: 3 with three slides shows the first.
    public void setCurrentPosition(int position) {
        if (mSliders.size() > 0)
            mViewPager.setCurrentItem(position % mSliders.size());
    }

    public BaseSliderView getCurrentSlider() {
        int position = mViewPager.getCurrentItem();
        // Null when the pager's position has no slide, as when removeAllSliders has emptied the
        // list.
        return position < mSliders.size() ? mSliders.get(position) : null;
    }

    // One dot per slide, the current one opaque.
    private void updateIndicator() {
        if (mIndicator == null)
            return;
        // Rebuilt from scratch on each call, so the dot count always matches the slide list.
        mIndicator.removeAllViews();
        int size = dp(6);
        for (int i = 0; i < mSliders.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == mViewPager.getCurrentItem() ? Color.WHITE : 0x88FFFFFF);
            View view = new View(getContext());
            view.setBackground(dot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // At density 2.0, size is 12 px and each dot gets 6 px on either side.
            lp.setMargins(size / 2, 0, size / 2, 0);
            mIndicator.addView(view, lp);
        }
    }

    private int dp(int value) {
        // Truncates: 6 dp at density 1.5 gives 9 px, and 8 dp at 1.33 gives 10 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
