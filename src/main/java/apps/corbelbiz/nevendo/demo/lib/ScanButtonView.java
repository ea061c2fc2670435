/*
 * A button that falls back to the label "Scan" when created without text. Each constructor checks
 * only after the superclass has applied any text from the layout attributes, so text set in XML is
 * kept.
 */
package apps.corbelbiz.nevendo.demo.lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The "scan QR" button of the toolbars. It shows "Scan" when the layout gives it no text.
 */
public class ScanButtonView extends AppCompatButton {

    public ScanButtonView(Context context) {
        super(context);
        setDefaultText();
    }

    public ScanButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultText();
    }

    public ScanButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDefaultText();
    }

    private void setDefaultText() {
        if (TextUtils.isEmpty(getText()))
            setText("Scan");
    }
}
