/*
 * Shows the signed-in delegate's badge straight from the shared preferences: the badge name and
 * delegate id as text, and the QR and bar code images that Glide loads from the stored "qr_image"
 * and "barcode_image" values. No server request is made here beyond Glide fetching those image
 * locations. Keys that were never stored show as empty text.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;

/**
 * The signed-in delegate's badge: name, id, and the QR code and bar code images that the login
 * stored.
 */
public class UserBadge extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_badge);
        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText(R.string.my_badge);
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tvBadgeName)).setText(pref.getString(GlobalStuffs.PrefBadge, ""));
        ((TextView) findViewById(R.id.tvDelegateID)).setText(pref.getString(GlobalStuffs.PrefDelegateID, ""));
        Glide.with(this).load(pref.getString("qr_image", "")).into((ImageView) findViewById(R.id.ivQR));
        Glide.with(this).load(pref.getString("barcode_image", "")).into((ImageView) findViewById(R.id.ivBarcode));
    }
}
