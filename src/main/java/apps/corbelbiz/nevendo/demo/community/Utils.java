/*
 * Small helpers for community screens: the post list's sort keys, a blocking spinner dialog, and
 * the check and request for storage write permission.
 */
package apps.corbelbiz.nevendo.demo.community;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Utils {

    /** The sort_type values of the post list. */
    public static class SORTBY {
        public static final String LATEST = "latest";
        public static final String OLDEST = "oldest";
        public static final String MY_POSTS = "my_posts";
    }

    /** A spinner dialog, already shown, that only the caller closes. */
    public static AlertDialog getLoadingBar(Activity activity) {
        // Not cancelable, so the back key and taps outside leave it up until the caller cancels
        // it.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(new ProgressBar(activity)).setCancelable(false).create();
        dialog.show();
        return dialog;
    }

    public static boolean isWriteStorageAllowed(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStorageWritePermission(Activity activity, int code) {
        // The answer arrives in the activity's onRequestPermissionsResult under the given code.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
    }
}
