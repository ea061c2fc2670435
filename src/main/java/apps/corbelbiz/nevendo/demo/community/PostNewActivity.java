/*
 * Screen for writing a community post. The pick button offers camera or gallery. Both return
 * through onActivityResult, which passes the decoded image to setImage, the one place that keeps
 * the field, the preview and its container in step. Posting needs text or an image and sends one
 * multipart request with the description and at most one JPEG part. On success it restarts
 * PostActivity; on an invalid token it hands off to GlobalStuffs.InvalidToken; otherwise it shows
 * the server's message.
 */
package apps.corbelbiz.nevendo.demo.community;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.UtilsFile;
import apps.corbelbiz.nevendo.demo.lib.VolleyMultipartRequest;
import apps.corbelbiz.nevendo.demo.lib.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a new post: its text and an optional image from the camera or the gallery. Once posted,
 * the post list opens again from the top, where the new post is first.
 */
public class PostNewActivity extends AppCompatActivity {

    SharedPreferences pref;
    AppCompatEditText edt_post;
    AppCompatImageView img_post;
    View rr_img_post;
    /**
     * Media entry created before the camera opens. The camera writes into it and onActivityResult
     * reads it back, so it must still be set when the result arrives.
     */
    Uri fileUri;
    /**
     * The chosen image, or null; the post button and sendPost read it.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_post_new);
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText(getResources().getString(R.string.new_post));
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> finish());
        pref = getSharedPreferences(GlobalStuffs.PREFNAME, MODE_PRIVATE);

        edt_post = findViewById(R.id.edt_post);
        img_post = findViewById(R.id.img_post);
        rr_img_post = findViewById(R.id.rr_img_post);
        findViewById(R.id.img_pick).setOnClickListener(v -> showAlert());
        // Removing the image goes through setImage(null), which also hides the preview.
        findViewById(R.id.img_delete).setOnClickListener(v -> setImage(null));
        findViewById(R.id.bt_post).setOnClickListener(v -> {
            String text = edt_post.getText().toString().trim();
            // Either part may be empty but not both, so text alone or an image alone can be
            // posted.
            if (text.isEmpty() && bitmap == null) {
                Toast.makeText(this, getResources().getString(R.string.write_something), Toast.LENGTH_SHORT).show();
                return;
            }
            GlobalStuffs.hideKeyboard(this);
            sendPost(text, bitmap);
        });
    }

    private void showAlert() {
        View view = getLayoutInflater().inflate(R.layout.community_layout_capture_photo, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.ll_camera).setOnClickListener(v -> {
            dialog.cancel();
            ContentValues values = new ContentValues(1);
            // Creates the empty media entry first so the camera has a Uri to write into.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            UtilsFile.cameraIntent(this, fileUri);
        });
        view.findViewById(R.id.ll_gallery).setOnClickListener(v -> {
            dialog.cancel();
            UtilsFile.galleryIntent(this);
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current image as it was.
        if (resultCode != Activity.RESULT_OK) return;
        // Code 1000 takes the Uri from the returned data, and code 2001 takes fileUri, made before
        // the camera opened. Any other code yields null and is ignored.
        Uri uri = requestCode == 1000 && data != null ? data.getData() : requestCode == 2001 ? fileUri : null;
        if (uri == null) return;
        try {
            // Decodes the full image into memory. A failure is only printed and keeps the previous
            // image.
            setImage(MediaStore.Images.Media.getBitmap(getContentResolver(), uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only writer of bitmap, so the field, the preview and its container never disagree.
     */
    private void setImage(Bitmap b) {
        bitmap = b;
        img_post.setImageBitmap(b);
        rr_img_post.setVisibility(b == null ? View.GONE : View.VISIBLE);
    }

    private void sendPost(String text, Bitmap image) {
        // Empty when no token is stored. It is sent both in the URL and as a form field.
        String token = pref.getString(GlobalStuffs.PREFTOKEN, "");
        // The spinner cannot be dismissed by the user, so both the success path and the error path
        // cancel it.
        final AlertDialog loadingBar = Utils.getLoadingBar(this);
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, CGS.getPostUrl + "?token=" + token, responses -> {
            loadingBar.cancel();
            Log.e("response", responses);
            try {
                JSONObject response = new JSONObject(responses);
                if (response.optBoolean("status")) {
                    Toast.makeText(this, getResources().getString(R.string.post_added), Toast.LENGTH_SHORT).show();
                    // back to the list, started afresh so that it shows the new post
                    startActivity(new Intent(this, PostActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    // Closes this screen even when no PostActivity lies below it in the task.
                    finish();
                } else if (response.optString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                    GlobalStuffs.InvalidToken(this);
                } else {
                    Toast.makeText(this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A reply that is not JSON is only printed; the spinner is already closed by then.
                e.printStackTrace();
            }
        }, error -> {
            loadingBar.cancel();
            error.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.post_failed), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                // The title is always sent empty, and the post list hides empty titles.
                params.put("post_title", "");
                params.put("post_description", text);
                return params;
            }

            @Override
            public Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                if (image != null) {
                    // At most one image goes up, as post_files[0], named by the current time in
                    // milliseconds.
                    params.put("post_files[0]", new DataPart(System.currentTimeMillis() + ".jpeg", FileUtils.bitMap2Bytes(image), "image/jpeg"));
                }
                return params;
            }
        };
        // 60 s timeout and no retry, so a slow upload is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(request);
    }
}
