/*
 * Call right after startActivity: the next screen enters with bottom_in, and 0 gives the current
 * one no exit animation.
 */
package apps.corbelbiz.nevendo.demo.community;

import android.app.Activity;

import apps.corbelbiz.nevendo.demo.R;

public class Anim {

    /** The next screen slides up from the bottom. */
    public static void bottomIn(Activity activity) {
        activity.overridePendingTransition(R.anim.bottom_in, 0);
    }
}
