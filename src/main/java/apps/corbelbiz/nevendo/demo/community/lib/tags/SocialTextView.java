/*
 * Every '#' or '@' followed by word characters in the text is wrapped in a clickable span. A tap
 * picks the hashtag or the mention listener at that moment and passes it the word without its
 * sign. LinkMovementMethod, set in the constructor, is what routes taps to those spans.
 */
package apps.corbelbiz.nevendo.demo.community.lib.tags;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView that turns #hashtags and @mentions into links reporting the tag tapped.
 */
public class SocialTextView extends AppCompatTextView implements SocialView {

    /**
     * Group 1 is the sign and group 2 the word. \w stops at punctuation, so "#crop-tips" links
     * only "#crop".
     */
    private static final Pattern TAG = Pattern.compile("([#@])(\\w+)");
    private OnTagClickListener onHashtag, onMention;

    public SocialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setOnHashtagClickListener(OnTagClickListener listener) {
        onHashtag = listener;
    }

    @Override
    public void setOnMentionClickListener(OnTagClickListener listener) {
        onMention = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null and already spanned text go through untouched. Spans built elsewhere are kept, and
        // text that already carries spans is not wrapped a second time.
        if (text == null || text instanceof Spanned) {
            super.setText(text, type);
            return;
        }
        SpannableString spans = new SpannableString(text);
        Matcher m = TAG.matcher(text);
        while (m.find()) {
            boolean hashtag = m.group(1).equals("#");
            String tag = m.group(2);
            spans.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The listener is read when the tap happens, so a listener set after the text
                    // was set still receives it.
                    OnTagClickListener l = hashtag ? onHashtag : onMention;
                    if (l != null) l.onClick(SocialTextView.this, tag);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spans, BufferType.SPANNABLE);
    }
}
