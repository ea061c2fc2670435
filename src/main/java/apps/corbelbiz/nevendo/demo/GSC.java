/*
 * Holds the request codes and permission helpers that screens use for camera and storage access.
 * Each request method asks the system for one permission and tags it with one of these codes. The
 * answer comes back to the calling activity's onRequestPermissionsResult with that same code. Each
 * check method compares the current grant state with PERMISSION_GRANTED.
 */
package apps.corbelbiz.nevendo.demo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class GSC {
    /**
     * The system echoes request codes back in the activity's result callbacks, so a handler
     * matches on these values to learn which request finished.
     */
    public static final int PROFILE_IMAGE_REQUEST_CODE = 100;
    public static final int SELECT_GALLERY_IMAGE_REQUEST_CODE = 101;
    public static final int STORAGE_PERMISSION_CODE = 23;

    public static final int MY_APP_UPDATE_REQUEST_CODE = 322;
    public static final int CAMERA_PERMISSION_CODE = 24;

    public static final int CHAT_STORAGE_PERMISSION_CODE = 34;
    public static final int GALLERY_STORAGE_PERMISSION_CODE = 35;
    public static final int CHAT_STORAGE_PERMISSION_CODE_READ = 35;
    public static final int CAMERA_STORAGE_WRITE_PERMISSION_CODE = 126;
    public static final int CAMERA_WRITE_STORAGE_PERMISSION_CODE = 124;
    public static final int STORAGE_WRITE_PERMISSION_CODE = 125;

    /**
     * Overload resolution picks this version when the argument's static type is AppCompatActivity.
     * A plain Activity reference goes to the version at the bottom, which asks only on API 23 and
     * up.
     */
    public static void requestCameraPermission(AppCompatActivity mActivity) {
        ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CAMERA);
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
    }

    public static void requestStoragePermission(AppCompatActivity mActivity) {
        ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                CHAT_STORAGE_PERMISSION_CODE);

    }

    public static boolean isReadStorageAllowed(Activity mActivity) {
        //Getting the permission status
        int result = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks only for read access. The flag just picks the request code: 124 when true and 125 when
     * false. That lets the result handler tell which flow asked.
     */
    public static void requestStoragePermission(boolean isreadvisible, Activity mActivity) {
        ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                isreadvisible ? CAMERA_WRITE_STORAGE_PERMISSION_CODE : STORAGE_WRITE_PERMISSION_CODE);
    }

    public static boolean isCameraAllowed(Activity mActivity) {
        //Getting the permission status
        int result = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        //If permission is granted returning true
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * ActivityCompat extends ContextCompat, so this check behaves the same as the ActivityCompat
     * checks above.
     */
    public static boolean isWriteStorageAllowed(Activity mActivity) {

        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        //If permission is granted returning true
        return result == PackageManager.PERMISSION_GRANTED;
    }


    public static void requestCameraPermission(Activity activity) {
        // Specify the permissions to request. You can request multiple permissions at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION_CODE);
        }
    }
}
