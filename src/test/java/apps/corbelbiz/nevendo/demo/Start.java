package apps.corbelbiz.nevendo.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (not part of the default test run): launches the manifest's launcher
 * activity against the stub server, follows each activity it opens, prints its name and saves a
 * screenshot in target/start/. With -Dstart.input="etDelegate=1001,btOk,etPassword=...,btOk" it
 * types into and taps the views of those ids, in order, on the screen that has them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppCase {

    @Test
    public void start() throws Exception {
        Deque<String> input = new ArrayDeque<>(Arrays.asList(System.getProperty("start.input", "").split(",")));
        input.remove("");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        int shot = 0;
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("START: " + screen.getSimpleName());
            settle();
            save(activity, String.format("%02d-%s", shot++, screen.getSimpleName()));
            while (!input.isEmpty() && act(activity, input.peek())) {
                settle();
                save(activity, String.format("%02d-%s-%s", shot++, screen.getSimpleName(), input.poll().split("=")[0]));
            }
            do {
                intent = nextStarted(activity);
            } while (intent != null && intent.getComponent() == null && System.out.printf("START:   (%s)%n", intent.getAction()) != null);
        }
    }

    private static void settle() {
        long settled = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > settled);
    }

    private static boolean act(Activity activity, String step) {
        String[] parts = step.split("=", 2);
        int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null) return false;
        System.out.println("START:   " + step);
        if (parts.length > 1) ((TextView) view).setText(parts[1]);
        else view.performClick();
        return true;
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("START:   screenshot " + out.getPath());
    }
}
