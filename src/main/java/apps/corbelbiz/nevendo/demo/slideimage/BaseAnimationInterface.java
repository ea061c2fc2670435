/*
 * Declares the single hook a slide animation implements, which receives only the slide's view.
 */
package apps.corbelbiz.nevendo.demo.slideimage;

import android.view.View;

/**
 * An animation that SliderLayout runs on a slide's view when that slide becomes the current one.
 */
public interface BaseAnimationInterface {

    void onCurrentItemDisplayed(View view);
}
