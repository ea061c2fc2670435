/*
 * Holds one post image; its name is what the pager loads through Picasso.
 */
package apps.corbelbiz.nevendo.demo.community.models;

/**
 * An image attached to a post, filled by Gson.
 */
public class PostAttachments {
    private String post_attachment_name;

    public String getPost_attachment_name() {
        return post_attachment_name;
    }
}
