/*
 * Static state that community screens hand to each other instead of intent extras: the selected
 * post, comment and page, and the target of a report. Callers set these fields just before
 * starting the next activity, which reads them, so the values belong to whichever screen set them
 * last. The class also builds API URLs from GS.COMMUNITY_API and formats authors and times for
 * rows.
 */
package apps.corbelbiz.nevendo.demo.community;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import apps.corbelbiz.nevendo.demo.GS;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.community.models.PostCommentModel;
import apps.corbelbiz.nevendo.demo.community.models.PostModel;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The community API's URLs, the post or comment handed to the next screen, and the texts shown
 * for authors and times.
 */
public class CGS {

    /**
     * Ids are appended directly, so post 42 becomes posts/42 and its comments posts/42/comments.
     */
    public static String getPostUrl = GS.COMMUNITY_API + "posts/";
    public static String getTermsUrl = GS.COMMUNITY_API + "terms";
    public static String getReportUrl = GS.COMMUNITY_API + "report";

    /** A single post to show instead of the list, or null for the list. */
    public static Integer __POST_ID = null;

    /**
     * Set before comments open. COMMENT_ID 0 means the post's own comments; any other value means
     * that comment's replies.
     */
    public static int POST_ID = 0;
    public static int COMMENT_ID = 0;
    public static int COMMENT_PAGE = 1;
    public static PostModel POST_MODEL;
    public static PostCommentModel COMMENT_MODEL;
    public static Bitmap COMMENT_REPLY_IMAGE;
    public static String COMMENT_REPLY_TEXT = "";

    /** REPORT_TYPE: 10 a post, 20 a comment. */
    public static final int REPORT_POST = 10, REPORT_COMMENT = 20;
    /**
     * Filled just before PostReportActivity starts; REPORT_COMMENT_ID stays 0 when a post is
     * reported.
     */
    public static int REPORT_TYPE, REPORT_POST_ID, REPORT_COMMENT_ID;

    public static String getCommentUrl(int postId) {
        return getPostUrl + postId + "/comments";
    }

    public static String getFarmerName(PostModel.User u) {
        return u.getFarmer_name();
    }

    public static CharSequence getRank(PostModel.User u, Context context) {
        // A null rank becomes an empty string so it can go straight into text.
        return u.getFarmer_rank() == null ? "" : u.getFarmer_rank();
    }

    /** The author's name, which opens their details, and photo, in a row. */
    public static void showAuthor(PostModel.User u, TextView name, ImageView photo, Activity activity) {
        name.setText(getFarmerName(u));
        name.setOnClickListener(v -> showUserDetailsDialog(u, activity));
        // With no image URL, the placeholder is loaded into the same view, which replaces any
        // photo a recycled row still shows.
        if (u.getFarmer_image() != null) {
            Picasso.get().load(u.getFarmer_image()).into(photo);
        } else {
            Picasso.get().load(R.drawable.pfnoimage).into(photo);
        }
    }

    public static void showUserDetailsDialog(PostModel.User u, Activity activity) {
        // The message has three lines: rank, company and state. A null field leaves its line
        // empty.
        new AlertDialog.Builder(activity)
                .setTitle(getFarmerName(u))
                .setMessage(getRank(u, activity) + "\n" + (u.getFarmer_company() == null ? "" : u.getFarmer_company())
                        + "\n" + (u.getFarmer_state() == null ? "" : u.getFarmer_state()))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Parses server time as yyyy-MM-dd HH:mm:ss in the device's default time zone. Null or
     * unparseable input yields the current time instead of throwing.
     */
    public static Date string2Date(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }

    /** "14 Dec 2026, 09:30 AM". */
    public static String string2dateStrPost(Context context, String createdAt) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(string2Date(createdAt));
    }

    /** How long ago: "just now", "5 min", "3 h", "2 d", then the date. */
    public static String getCreatedTime(Date date) {
        // Whole minutes elapsed, truncated: 59 s gives 0, which is "just now"; 90 min gives "1 h";
        // 47 h gives "1 d". A future date gives a negative count and so also "just now".
        long min = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (min < 1) return "just now";
        if (min < 60) return min + " min";
        if (min < 24 * 60) return (min / 60) + " h";
        if (min < 7 * 24 * 60) return (min / (24 * 60)) + " d";
        // From seven days on, only the plain date is shown.
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
    }

    /**
     * Shows the full weekday, date and time in a dialog; the comment rows open it when their
     * relative time is tapped.
     */
    public static void AlertTimeDisplay(Date date, Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(new SimpleDateFormat("EEEE, dd MMM yyyy, hh:mm a", Locale.US).format(date))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
