/*
 * Screen with one Retry button: it closes itself only when the device reports a connected network,
 * and otherwise shows a no-internet toast.
 */
package apps.corbelbiz.nevendo.demo;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown over a screen that found no network. Retry returns to that screen once the network is
 * back; the screen checks again on resume.
 */
public class Error_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        findViewById(R.id.btRetry).setOnClickListener(v -> {
            // This checks only that a network is active, not that the server answers.
            if (new GlobalStuffs().isNetworkConnected(this)) {
                finish();
            } else {
                Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
