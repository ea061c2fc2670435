/*
 * Shows one web page in a WebView, reading its title and URL from GlobalStuffs when the screen is
 * created, so callers must set both before starting it. The toolbar arrow and the system back key
 * both go through onBackPressed. That method walks back through the view's history and leaves the
 * screen only when no history is left.
 */
package apps.corbelbiz.nevendo.demo;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the web page set by GlobalStuffs.setWebViewUrl under the title set by setWebViewTitle.
 * Links and forms open in the same view, and back steps back through its pages first.
 */
public class ActivityWeb extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        TextView title = findViewById(R.id.tvToolbarTitle);
        title.setText(GlobalStuffs.getWebViewTitle());
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        webView = findViewById(R.id.webView);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient());
        // The URL is read once here, so setting a new one while this screen is open does not
        // reload it.
        webView.loadUrl(GlobalStuffs.getWebViewUrl());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
