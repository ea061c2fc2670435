/*
 * When a slide becomes current, finds the description that TextSliderView tagged inside the
 * slide's view and fades it in from transparent over 400 ms.
 */
package apps.corbelbiz.nevendo.demo.slideimage;

import android.view.View;

/**
 * Fades the description of the current slide in.
 */
public class DescriptionAnimation implements BaseAnimationInterface {

    @Override
    public void onCurrentItemDisplayed(View view) {
        View description = view.findViewWithTag(TextSliderView.DESCRIPTION_TAG);
        // Slides without a tagged description are left as they are.
        if (description != null) {
            description.setAlpha(0f);
            description.animate().alpha(1f).setDuration(400).start();
        }
    }
}
