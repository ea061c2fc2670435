/*
 * Holds one comment or reply as Gson reads it from JSON, so the field names are the JSON keys. The
 * author reuses the post's User type. Only the like flag and the like count have setters, so a
 * list can show a like change at once while everything else stays as parsed.
 */
package apps.corbelbiz.nevendo.demo.community.models;

import android.content.Context;

import apps.corbelbiz.nevendo.demo.community.CGS;

import java.util.Date;

/**
 * A comment on a post, or a reply to a comment, filled by Gson.
 */
public class PostCommentModel {
    private int comment_id;
    private int comment_post_id;
    private String comment_description;
    private String created_at;
    private PostModel.User author;
    private Attachment attachments;
    private int is_liked;
    private int likes_count;
    private int replies_count;

    public int getComment_id() {
        return comment_id;
    }

    public int getComment_post_id() {
        return comment_post_id;
    }

    public String getComment_description() {
        return comment_description;
    }

    /**
     * When the comment was written.
     */
    public Date getCreated_at(Context context) {
        // The raw JSON string is parsed by CGS.string2Date on every call.
        return CGS.string2Date(created_at);
    }

    public PostModel.User getAuthor() {
        return author;
    }

    public Attachment getAttachments() {
        return attachments;
    }

    public int getIs_liked() {
        return is_liked;
    }

    /**
     * Paired with setLikes_count, so a like toggle can change both values on the shown comment
     * without fetching it again.
     */
    public void setIs_liked(int is_liked) {
        this.is_liked = is_liked;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public int getReplies_count() {
        return replies_count;
    }

    /**
     * A comment carries a single attachment object, not an array as posts do.
     */
    public static class Attachment {
        private String comment_attachment_name;

        public String getComment_attachment_name() {
            return comment_attachment_name;
        }
    }
}
