/*
 * Static helpers for images: one checks whether a named file already exists under
 * GlobalStuffs.imagepath, and two start the camera or an image picker for a result. The calling
 * activity gets the outcome in onActivityResult and tells the two apart by request code: 2001 for
 * the camera and 1000 for the picker.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UtilsFile {
    /**
     * Whether the downloaded image of this name is already in GlobalStuffs.imagepath.
     */
    public static boolean checkImageStatus(String fileName) {
        return new File(GlobalStuffs.imagepath, fileName).exists();
    }

    /**
     * Takes a photo into fileUri; the result comes back with request code 2001.
     */
    public static void cameraIntent(Activity activity, Uri fileUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to fileUri, so the result Intent may carry no data and
        // the caller reads the file at fileUri instead.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Gives the camera app read and write access to fileUri, which it needs when fileUri is a
        // content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 2001);
    }

    /**
     * Picks an image; its Uri comes back in the result's data with request code 1000.
     */
    public static void galleryIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chooser lets the user pick which app supplies the image.
        activity.startActivityForResult(Intent.createChooser(intent, "Select File"), 1000);
    }
}
