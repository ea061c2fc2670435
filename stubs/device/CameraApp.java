// Stand-in for the device's camera app: answers MediaStore.ACTION_IMAGE_CAPTURE by writing a plain
// photo (one solid colour) to the EXTRA_OUTPUT uri, as a camera does, and returning RESULT_OK.
package device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.OutputStream;

public class CameraApp extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the EXTRA_OUTPUT path is served: no small bitmap is put in the "data" extra, which
        // a camera app returns when EXTRA_OUTPUT is missing.
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2E7D32);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK);
        } catch (Exception e) {
            Log.e("CameraApp", "cannot write the photo to " + output, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
