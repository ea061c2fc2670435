/*
 * Lets callers react to taps on hashtags and mentions. Each kind has its own listener, which
 * receives the view and the bare tag.
 */
package apps.corbelbiz.nevendo.demo.community.lib.tags;

/**
 * A text view whose #hashtags and @mentions can be tapped.
 */
public interface SocialView {

    interface OnTagClickListener {
        /** The tag is given without its '#' or '@'. */
        void onClick(SocialView view, CharSequence tag);
    }

    void setOnHashtagClickListener(OnTagClickListener listener);

    void setOnMentionClickListener(OnTagClickListener listener);
}
