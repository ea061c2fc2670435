/*
 * Turns a bitmap into JPEG bytes at quality 90, all in memory, for upload.
 */
package apps.corbelbiz.nevendo.demo.community;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class FileUtils {

    public static byte[] bitMap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
