/*
 * While the activity is resumed, CameraManager feeds frames to onFrame, which shows each frame in
 * the preview and tries to decode it with ZXing. The first frame that yields a code stops the
 * preview and passes its text to saveScan, which posts it with the stored token to the scan URL
 * through Volley. Any reply other than an invalid token is shown as a toast and closes the screen,
 * and so does a network error. An invalid token goes to GlobalStuffs.InvalidToken instead. onPause
 * stops the preview, so frames are delivered only while the screen is in front.
 */
package apps.corbelbiz.nevendo.demo.barscan;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.barscan.camera.CameraManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a delegate's badge or an exhibitor's code: each camera frame is decoded with ZXing, and the
 * first code found is saved as a scanned contact or exhibitor.
 */
public class CaptureActivity extends AppCompatActivity {
    private static final String TAG = "CaptureActivity";
    private final CameraManager cameraManager = new CameraManager();
    /**
     * One reader is reused for every frame, and decode resets it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private ImageView ivPreview;
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText(R.string.scan);
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> finish());
        ivPreview = findViewById(R.id.ivPreview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager.startPreview(this::onFrame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraManager.stopPreview();
    }

    private void onFrame(Bitmap frame) {
        ivPreview.setImageBitmap(frame);
        String code = decode(frame);
        if (code != null) {
            // The preview is stopped before the scan is sent, and the screen then waits for the
            // server's reply.
            cameraManager.stopPreview();
            saveScan(code);
        }
    }

    /** The text of the QR or bar code in the frame, or null when it holds none. */
    private String decode(Bitmap frame) {
        int width = frame.getWidth(), height = frame.getHeight();
        // Example: a 640×480 frame needs 307200 ARGB ints, read row by row with a stride equal to
        // the width.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // HybridBinarizer turns the luminance into black and white using local thresholds, and
            // then the reader tries the formats it is set up for.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            // A frame without a readable code gives null, and scanning continues with the next
            // frame.
            return null;
        } finally {
            // Runs whether decoding succeeded or not, clearing the reader's state before the next
            // frame.
            reader.reset();
        }
    }

    private void saveScan(String code) {
        // The code is URL-encoded, so an & or a space in it cannot break the query string.
        String url = GlobalStuffs.scanURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&code=" + Uri.encode(code);
        Log.d(TAG, "saveScan: " + code);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            String msg = response.optString("msg");
            // Missing keys do not throw: optBoolean gives false and optString an empty string, so
            // such a reply is still shown as a toast and closes the screen.
            if (!response.optBoolean("status") && msg.contentEquals(GlobalStuffs.Invalid_Token)) {
                GlobalStuffs.InvalidToken(this);
                // Returns without finishing, leaving InvalidToken to decide where the user goes.
                return;
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            finish();
        }, error -> {
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            finish();
        });
        // 2000 ms timeout and one retry. The backoff multiplier is 1, so the retry's timeout is
        // 2000 + 2000×1 = 4000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1));
        AppController.getInstance().addToRequestQueue(request);
    }
}
