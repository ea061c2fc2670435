package apps.corbelbiz.nevendo.demo.community.models;

/**
 * A community post, filled by Gson, so the field names are the JSON keys.
 */
public class PostModel {
    /**
     * The author of a post or comment.
     */
    public static class User {
        private String delegate_id;

        public String getDelegate_id() {
            return delegate_id;
        }
    }
}
