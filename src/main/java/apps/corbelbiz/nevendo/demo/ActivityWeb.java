package apps.corbelbiz.nevendo.demo;

import androidx.appcompat.app.AppCompatActivity;

// Declared so that the screens that open it compile; its own issue fills it in.
public class ActivityWeb extends AppCompatActivity {
}
