/*
 * Passes every touch to a ScaleGestureDetector, which scales the current image matrix around the
 * fingers' focus point. The zoom is clamped between 1x and 5x. The first pinch switches the view
 * to the MATRIX scale type so the matrix is used for drawing.
 */
package apps.corbelbiz.nevendo.demo.lib;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user zooms with two fingers. getScale() is that pinch zoom, kept in the image
 * matrix apart from the view's scaleX/scaleY; reset() puts it back to 1.
 */
public class ZoomImageView extends AppCompatImageView {
    private float scale = 1f;
    private final ScaleGestureDetector detector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The zoom is clamped first, then the matrix is scaled by the ratio. At scale 4, a
                // factor of 1.5 gives 6, which is cut to 5, so the matrix grows by 5/4 = 1.25.
                float next = Math.max(1f, Math.min(5f, scale * d.getScaleFactor()));
                Matrix m = new Matrix(getImageMatrix());
                m.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
                scale = next;
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(m);
                return true;
            }
        });
    }

    public float getScale() {
        return scale;
    }

    public void reset() {
        scale = 1f;
        // With FIT_CENTER the view works out its own matrix again, which drops the pinch zoom.
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // The touch is always consumed, so the detector receives the whole gesture.
        return true;
    }
}
