/*
 * Adds nothing to AppCompatButton. The three constructors pass their arguments straight through,
 * and the two-argument one is the one layout inflation calls.
 */
package apps.corbelbiz.nevendo.demo.lib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's action button (search, switch event, appointment actions).
 */
public class EventButton extends AppCompatButton {

    public EventButton(Context context) {
        super(context);
    }

    public EventButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
