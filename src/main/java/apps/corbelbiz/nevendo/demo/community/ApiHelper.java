/*
 * Static wrappers that build community API requests with the token in the query string and queue
 * them on AppController's Volley queue. All three public calls go through send. send turns any
 * JSON reply into a status flag and a message for the optional Callback, and reports a network
 * failure as false with a fixed text.
 */
package apps.corbelbiz.nevendo.demo.community;

import android.util.Log;

import apps.corbelbiz.nevendo.demo.AppController;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The community API's calls that need no screen of their own: delete a post, like a comment,
 * report a post or comment.
 */
public class ApiHelper {

    public interface Callback {
        void onResult(boolean success, String msg);
    }

    public static void deletePost(int post_id, String token, Callback cb) {
        send(Request.Method.DELETE, CGS.getPostUrl + post_id + "?token=" + token, null, cb);
    }

    /** type 10 likes the comment, 20 takes the like back. */
    public static void setLikeComment(int post_id, int comment_id, int type, String token) {
        // No callback is passed, so the caller never learns whether the like reached the server.
        send(Request.Method.POST, CGS.getCommentUrl(post_id) + "/" + comment_id + "/like?token=" + token + "&like_type=" + type, null, null);
    }

    public static void reportPost(int content_type, int post_id, int comment_id, String token, String reason, String remarks, Callback cb) {
        JSONObject body = new JSONObject();
        try {
            body.put("content_type", content_type);
            body.put("post_id", post_id);
            body.put("comment_id", comment_id);
            body.put("reason", reason);
            body.put("remarks", remarks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(Request.Method.POST, CGS.getReportUrl + "?token=" + token, body, cb);
    }

    private static void send(int method, String url, JSONObject body, Callback cb) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, response -> {
            Log.d("ApiHelper", " " + response);
            // A missing status counts as failure.
            boolean status = response.optBoolean("status");
            // Takes msg when present, otherwise message, otherwise an empty string.
            String msg = response.optString("msg", response.optString("message", ""));
            if (cb != null) cb.onResult(status, msg);
        }, error -> {
            error.printStackTrace();
            if (cb != null) cb.onResult(false, "Could not reach the server");
        });
        // 10 s timeout, one retry, and a backoff multiplier of 1, so the retry gets the same
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        // Queued under the tag "api".
        AppController.getInstance().addToRequestQueue(request, "api");
    }
}
