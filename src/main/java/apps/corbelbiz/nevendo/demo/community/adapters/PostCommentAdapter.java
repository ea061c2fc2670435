/*
 * Binds comment rows for PostCommentsActivity, showing either a post's comments or one comment's
 * replies. Which of the two is fixed once from CGS.COMMENT_ID when the adapter is built. Opening
 * replies or a report writes the target into CGS statics before starting that activity. A like
 * updates the model and the row at once and sends the change without waiting, so the row shows the
 * local state. The public list field is the caller's list.
 */
package apps.corbelbiz.nevendo.demo.community.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.community.ApiHelper;
import apps.corbelbiz.nevendo.demo.community.CGS;
import apps.corbelbiz.nevendo.demo.community.PostCommentsActivity;
import apps.corbelbiz.nevendo.demo.community.PostReportActivity;
import apps.corbelbiz.nevendo.demo.community.models.PostCommentModel;
import apps.corbelbiz.nevendo.demo.community.models.PostModel;
import apps.corbelbiz.nevendo.demo.lib.RoundCornersTransformation;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The rows of a post's comments, or of a comment's replies: the text, image, like and its
 * count, the link to the replies (comments only) and a menu to report it.
 */
public class PostCommentAdapter extends RecyclerView.Adapter<PostCommentAdapter.Holder> {

    public interface OnRefreshListener {
        void onRefresh(int pos);
    }

    public ArrayList<PostCommentModel> list;
    private final Activity activity;
    private final String token;
    /**
     * The signed-in delegate's id; rows this delegate wrote get no report menu.
     */
    private final String authorId;
    private final SharedPreferences pref;
    // a list of replies: they go one level deep, so their rows have no reply link
    private final boolean replies = CGS.COMMENT_ID != 0;
    private OnRefreshListener onRefreshListener;
    private int countRemaining, currentPage;

    public PostCommentAdapter(Activity activity, ArrayList<PostCommentModel> list, String token, String authorId,
                              String loginType, boolean profileStatus, SharedPreferences pref) {
        this.activity = activity;
        this.list = list;
        this.token = token;
        this.authorId = authorId;
        this.pref = pref;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** The comments older than the pages loaded, and the page the list holds. */
    public void setCountRemaining(int remaining, int currentPage) {
        this.countRemaining = remaining;
        this.currentPage = currentPage;
    }

    /** Drops the images Picasso keeps in memory for the rows. */
    public void clearPicCache() {
        for (PostCommentModel m : list) {
            // Only rows with an attachment have a cached image. Each is invalidated by the same
            // URL string it was loaded with.
            if (m.getAttachments() != null) Picasso.get().invalidate(m.getAttachments().getComment_attachment_name());
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        PostCommentModel m = list.get(position);
        PostModel.User u = m.getAuthor();
        h.tv_description.setText(m.getComment_description());
        CGS.showAuthor(u, h.tv_user_name, h.img_user, activity);
        // Relative age such as "5 min"; tapping it shows the full date and time.
        h.tv_time.setText(CGS.getCreatedTime(m.getCreated_at(activity)));
        h.tv_time.setOnClickListener(v -> CGS.AlertTimeDisplay(m.getCreated_at(activity), activity));
        if (m.getAttachments() != null) {
            h.img_comment.setVisibility(View.VISIBLE);
            Picasso.get().load(m.getAttachments().getComment_attachment_name())
                    .transform(new RoundCornersTransformation(100, 0, true, true)).into(h.img_comment);
            h.img_comment.setOnClickListener(v -> GlobalStuffs.AlertImageView(activity, m.getAttachments().getComment_attachment_name()));
        } else {
            // Hidden explicitly because a recycled row may still show an earlier comment's image.
            h.img_comment.setVisibility(View.GONE);
        }
        setLiked(h, m);

        // Replies cannot be replied to, so both the link and its icon are hidden in a reply list.
        h.tv_reply.setVisibility(replies ? View.GONE : View.VISIBLE);
        h.reply_icon.setVisibility(replies ? View.GONE : View.VISIBLE);
        h.tv_reply.setText(m.getReplies_count() > 0
                ? activity.getString(R.string.replies_count, m.getReplies_count()) : activity.getString(R.string.reply));
        h.tv_reply.setOnClickListener(v -> {
            // A non-zero COMMENT_ID turns the next PostCommentsActivity, and the adapter it
            // builds, into the reply list of this comment.
            CGS.COMMENT_ID = m.getComment_id();
            CGS.COMMENT_MODEL = m;
            CGS.COMMENT_PAGE = 1;
            activity.startActivity(new Intent(activity, PostCommentsActivity.class));
        });

        // One's own comment shows no report button; ownership is decided by comparing delegate ids
        // as strings.
        h.img_more.setVisibility(authorId.contentEquals(u.getDelegate_id()) ? View.GONE : View.VISIBLE);
        h.img_more.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(activity, h.img_more);
            popup.getMenu().add(R.string.report);
            popup.setOnMenuItemClickListener(item -> {
                CGS.REPORT_TYPE = CGS.REPORT_COMMENT;
                // The report carries both the comment's post id and the comment's own id.
                CGS.REPORT_POST_ID = m.getComment_post_id();
                CGS.REPORT_COMMENT_ID = m.getComment_id();
                activity.startActivity(new Intent(activity, PostReportActivity.class));
                return true;
            });
            popup.show();
        });
    }

    private void setLiked(Holder h, PostCommentModel m) {
        // Any is_liked value above 0 counts as liked.
        boolean liked = m.getIs_liked() > 0;
        h.tv_like.setText(liked ? R.string.liked : R.string.like);
        h.tv_like.setTypeface(null, liked ? Typeface.BOLD : Typeface.NORMAL);
        h.tv_like.setTextColor(activity.getResources().getColor(liked ? R.color.comment_action_selected : R.color.comment_action));
        h.tv_like_count.setText(String.valueOf(m.getLikes_count()));
        h.tv_like.setOnClickListener(v -> {
            // Users without access get the registration prompt and nothing is sent.
            if (!GlobalStuffs.validatehasAccess(pref)) {
                GlobalStuffs.AlertRegisterComplete(activity, "30");
                return;
            }
            // Sends 20 to take back a like and 10 to add one; the result is never awaited.
            ApiHelper.setLikeComment(m.getComment_post_id(), m.getComment_id(), liked ? 20 : 10, token);
            // The model flips at once, so a liked comment with 5 likes becomes unliked with 4.
            // setLiked then redraws the row and rebinds this listener with the new state.
            m.setIs_liked(liked ? 0 : 1);
            m.setLikes_count(m.getLikes_count() + (liked ? -1 : 1));
            setLiked(h, m);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final AppCompatTextView tv_description, tv_user_name, tv_time, tv_like, tv_like_count, tv_reply;
        final AppCompatImageView img_comment, img_user;
        final View img_more, reply_icon;

        Holder(View v) {
            super(v);
            tv_description = v.findViewById(R.id.tv_description);
            tv_user_name = v.findViewById(R.id.tv_user_name);
            tv_time = v.findViewById(R.id.tv_time);
            tv_like = v.findViewById(R.id.tv_like);
            tv_like_count = v.findViewById(R.id.tv_like_count);
            tv_reply = v.findViewById(R.id.tv_reply);
            img_comment = v.findViewById(R.id.img_comment);
            img_user = v.findViewById(R.id.img_user);
            img_more = v.findViewById(R.id.img_more);
            reply_icon = v.findViewById(R.id.reply_icon);
        }
    }
}
