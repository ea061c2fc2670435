/*
 * Stand-in for the phone's camera, a device that is not here. Instead of a lens it has the picture
 * held in front of it: the image file named by the system property camera.frame. While the preview
 * runs it hands that picture to the scanner as a frame twice a second, as a camera keeps sending
 * frames; with no picture held up it sends none.
 */
package apps.corbelbiz.nevendo.demo.barscan.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class CameraManager {

    public interface FrameCallback {
        void onFrame(Bitmap frame);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameCallback callback;

    public void startPreview(FrameCallback callback) {
        this.callback = callback;
        handler.removeCallbacksAndMessages(null);
        handler.post(this::sendFrame);
    }

    public void stopPreview() {
        callback = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void sendFrame() {
        String picture = System.getProperty("camera.frame");
        Bitmap frame = picture == null ? null : BitmapFactory.decodeFile(picture);
        if (frame != null && callback != null) callback.onFrame(frame);
        if (callback != null) handler.postDelayed(this::sendFrame, 500);
    }
}
