/*
 * Redraws a Picasso bitmap through a shader of itself, so the new bitmap holds the original pixels
 * cut to a rounded rectangle inset by margin on every side. Corners the flags leave square are
 * filled back in by a plain rectangle over that half. key() spells out all four settings, so
 * Picasso caches each combination separately.
 */
package apps.corbelbiz.nevendo.demo.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: the image with rounded corners, inset by margin, with the top and/or
 * the bottom corners rounded.
 */
public class RoundCornersTransformation implements Transformation {

    private final int radius, margin;
    private final boolean top, bottom;

    public RoundCornersTransformation(int radius, int margin, boolean top, boolean bottom) {
        this.radius = radius;
        this.margin = margin;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(out);
        // The radius is capped at half the shorter side. Radius 40 on a 60 x 200 image becomes 30.
        float r = Math.min(radius, Math.min(w, h) / 2f);
        canvas.drawRoundRect(new RectF(margin, margin, w - margin, h - margin), r, r, paint);
        // square off the corners that are not rounded
        if (!top) canvas.drawRect(margin, margin, w - margin, h / 2f, paint);
        // The lower half, from the middle line to the inset bottom edge, is painted square, so
        // only the top corners stay round.
        if (!bottom) canvas.drawRect(margin, h / 2f, w - margin, h - margin, paint);
        // out is always a new bitmap here, so the source is recycled, as Picasso expects of a
        // transformation that returns a different bitmap.
        if (out != source) source.recycle();
        return out;
    }

    @Override
    public String key() {
        // Two instances with the same four values share cached results, for example
        // round(12,0,true,false).
        return "round(" + radius + "," + margin + "," + top + "," + bottom + ")";
    }
}
