/*
 * Loads the image from the "uri" extra into a ZoomImageView. A tap on the crop button cuts out the
 * part visible in the view, scales it, PNG-encodes it to Base64 and posts it with the stored
 * token. If the server answers with a false status, the activity stays open and only the server's
 * message is shown. The button stays disabled while a request is in flight.
 */
package apps.corbelbiz.nevendo.demo.lib.cropview;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.lib.ZoomImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crops the image at the "uri" extra to the square the user frames (pinch to zoom), uploads it as the
 * profile photo and, once the server has it, leaves it in GlobalStuffs.base64Image and PrefDPImage
 * for the drawer header, returning RESULT_OK.
 */
public class ImageCropActivity extends AppCompatActivity {
    /**
     * Side of the uploaded square in pixels, whatever the size of the framed area.
     */
    private static final int SIZE = 300;
    ZoomImageView ivCrop;
    Bitmap bitmap;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        ivCrop = findViewById(R.id.ivCrop);
        // A missing extra or an unreadable stream ends in the catch and leaves bitmap null for the
        // check below.
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("uri")))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("ImageCrop", "cannot read " + getIntent().getStringExtra("uri"), e);
        }
        // decodeStream also returns null for data it cannot decode, so this one test covers both
        // failures.
        if (bitmap == null) {
            Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ivCrop.setImageBitmap(bitmap);
        findViewById(R.id.btCrop).setOnClickListener(v -> upload(crop()));
    }

    /** The part of the image inside the square view, SIZE pixels a side. */
    Bitmap crop() {
        // Starts as the view's own rectangle in view coordinates.
        RectF r = new RectF(0, 0, ivCrop.getWidth(), ivCrop.getHeight());
        Matrix inverse = new Matrix();
        // Before layout the view size is zero, and a matrix that cannot be inverted gives no
        // mapping. In either case the crop falls back to the centred square of the bitmap: 800 x
        // 600 gives left 100, top 0 and side 600.
        if (r.isEmpty() || !ivCrop.getImageMatrix().invert(inverse)) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float left = (bitmap.getWidth() - side) / 2f, top = (bitmap.getHeight() - side) / 2f;
            r.set(left, top, left + side, top + side);
        } else {
            // The inverted image matrix carries the view rectangle into bitmap pixels, which gives
            // the part shown on screen.
            inverse.mapRect(r);
            // The rectangle is clamped to the bitmap. If none of the bitmap is in view, the whole
            // bitmap is used.
            if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) r.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        // Edges and sizes are truncated to whole pixels, and the size has a floor of 1, so
        // createBitmap never receives a zero width or height.
        Bitmap part = Bitmap.createBitmap(bitmap, (int) r.left, (int) r.top,
                Math.max(1, (int) r.width()), Math.max(1, (int) r.height()));
        // The crop is scaled with filtering to SIZE on both axes, so a non-square crop is
        // stretched to a square.
        return Bitmap.createScaledBitmap(part, SIZE, SIZE, true);
    }

    void upload(Bitmap cropped) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        final String encoded = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        // Disabled so the same image cannot be sent again until a reply or an error enables the
        // button.
        findViewById(R.id.btCrop).setEnabled(false);
        StringRequest strReq = new StringRequest(Request.Method.POST, GlobalStuffs.profilePicURL, response -> {
            Log.d("ImageCrop", "response " + response);
            findViewById(R.id.btCrop).setEnabled(true);
            try {
                JSONObject jObj = new JSONObject(response);
                Toast.makeText(this, jObj.getString("msg"), Toast.LENGTH_SHORT).show();
                if (jObj.getBoolean("status")) {
                    // Stored only on a true status, so a rejected upload leaves the previous
                    // picture in place.
                    GlobalStuffs.base64Image = encoded;
                    pref.edit().putString(GlobalStuffs.PrefDPImage, encoded)
                            .putString(GlobalStuffs.PrefDPImagelink, jObj.getString("img_link")).apply();
                    setResult(RESULT_OK);
                    finish();
                } else if (jObj.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                    // An invalid token goes to GlobalStuffs.InvalidToken after its message has
                    // already been shown.
                    GlobalStuffs.InvalidToken(this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            findViewById(R.id.btCrop).setEnabled(true);
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields. Base64.DEFAULT inserts line breaks, so the image value
                // contains newlines.
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                params.put("image", encoded);
                return params;
            }
        };
        // Each attempt has a 10 s timeout, with one retry and a backoff multiplier of 1.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, "api");
    }
}
