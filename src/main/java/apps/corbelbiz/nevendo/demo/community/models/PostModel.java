/*
 * Holds one post as Gson reads it. The nested User describes the author of posts and of comments
 * alike. Only getters are offered, so a post stays as parsed.
 */
package apps.corbelbiz.nevendo.demo.community.models;

/**
 * A community post, filled by Gson, so the field names are the JSON keys.
 */
public class PostModel {
    private int post_id;
    private String post_title;
    private String post_description;
    private String created_at;
    private int comments_count;
    private User author;
    /**
     * Starts as an empty array, so a post whose JSON has no attachments key still has one.
     */
    private PostAttachments[] attachments = new PostAttachments[0];

    public int getPost_id() {
        return post_id;
    }

    public String getPost_title() {
        return post_title;
    }

    public String getPost_description() {
        return post_description;
    }

    /**
     * Returned as the raw JSON string, while comments turn theirs into a Date.
     */
    public String getCreated_at() {
        return created_at;
    }

    public int getComments_count() {
        return comments_count;
    }

    public User getAuthor() {
        return author;
    }

    public PostAttachments[] getAttachments() {
        // A null array is turned into an empty one, so the pager and the dot indicator can read
        // length without a check.
        return attachments == null ? new PostAttachments[0] : attachments;
    }

    /**
     * The author of a post or comment.
     */
    public static class User {
        private String delegate_id;
        private String farmer_name;
        private String farmer_image;
        private String farmer_state;
        private String farmer_rank;
        private String farmer_company;

        public String getDelegate_id() {
            return delegate_id;
        }

        public String getFarmer_name() {
            return farmer_name;
        }

        public String getFarmer_image() {
            return farmer_image;
        }

        public String getFarmer_state() {
            return farmer_state;
        }

        public String getFarmer_rank() {
            return farmer_rank;
        }

        public String getFarmer_company() {
            return farmer_company;
        }
    }
}
