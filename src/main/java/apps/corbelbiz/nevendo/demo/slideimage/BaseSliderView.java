/*
 * Stores one slide's content and callbacks through fluent setters that each return this, lets a
 * subclass build the view in getView, and then bindEventAndShow attaches the callbacks and loads
 * the image. The scale type and image are read once, at binding, so later changes to them do not
 * reach a bound view. The listeners are read at each event, so a listener swapped in later does
 * take effect.
 */
package apps.corbelbiz.nevendo.demo.slideimage;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * One slide of a SliderLayout: an image from a URL, a file or a resource, a description, an extra
 * bundle and the click, touch and long-click callbacks. Subclasses build the slide's view.
 */
public abstract class BaseSliderView {

    /**
     * Fit is the only scale type; it maps to FIT_XY, which stretches the image to fill the view
     * without keeping its aspect ratio.
     */
    public enum ScaleType { Fit }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    // isStop is false when a finger goes down on the slide, and true when it is lifted or the
    // gesture is cancelled (as when the pager takes over a swipe).
    public interface OnSliderTouchListener {
        void onSliderTouch(BaseSliderView slider, Boolean isStop);
    }

    public interface OnSliderLongClickListener {
        void onSliderLongClick(BaseSliderView slider);
    }

    final Context mContext;
    /**
     * Package-private, so subclasses in this package read it directly; it stays null until
     * description is called.
     */
    String mDescription;
    // A String URL, a File or an Integer resource id, as Glide loads them.
    private Object mImage;
    private ScaleType mScaleType = ScaleType.Fit;
    private Bundle mBundle;
    private OnSliderClickListener mOnSliderClickListener;
    private OnSliderTouchListener mOnSliderTouchListener;
    private OnSliderLongClickListener mOnSliderLongClickListener;

    // Only the context is kept here, so a slider may be created before its activity is attached.
    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(int description) {
        // The int is stored as its decimal text, so description(5) gives "5"; it is not looked up
        // as a string resource.
        mDescription = String.valueOf(description);
        return this;
    }

    public BaseSliderView image(String url) {
        // Each image overload replaces any image set before, so only the last url, file or
        // resource call is loaded.
        mImage = url;
        return this;
    }

    public BaseSliderView image(File file) {
        mImage = file;
        return this;
    }

    public BaseSliderView image(int res) {
        mImage = res;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    public BaseSliderView setOnSliderTouchListener(OnSliderTouchListener listener) {
        mOnSliderTouchListener = listener;
        return this;
    }

    public BaseSliderView setOnSliderLongClickListener(OnSliderLongClickListener listener) {
        mOnSliderLongClickListener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    // Builds a new view for this slide.
    public abstract View getView();

    // Wires the callbacks to the slide view v and loads the image into target. The long click is
    // not consumed, so the click that ends it is still reported.
    void bindEventAndShow(View v, ImageView target) {
        v.setOnClickListener(view -> {
            if (mOnSliderClickListener != null)
                mOnSliderClickListener.onSliderClick(this);
        });
        v.setOnLongClickListener(view -> {
            if (mOnSliderLongClickListener != null)
                mOnSliderLongClickListener.onSliderLongClick(this);
            return false;
        });
        v.setOnTouchListener((view, event) -> {
            if (mOnSliderTouchListener != null) {
                // getActionMasked strips the pointer index, so a second finger going down is not
                // read as ACTION_DOWN; ACTION_MOVE and other actions send nothing.
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN)
                    mOnSliderTouchListener.onSliderTouch(this, false);
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    mOnSliderTouchListener.onSliderTouch(this, true);
            }
            // Returning false leaves the event to the view's own handling, so the click and
            // long-click listeners above keep working.
            return false;
        });

        if (mScaleType == ScaleType.Fit)
            target.setScaleType(ImageView.ScaleType.FIT_XY);
        // With no image set, the target is left as it is; nothing is cleared or shown in its
        // place.
        if (mImage != null)
            Glide.with(mContext).load(mImage).into(target);
    }
}
