/*
 * Walks the app as a stack of Robolectric activity controllers. start() builds each screen that
 * gets opened and stops the screen below it. It then applies the input steps to whichever screen
 * is in front until that screen opens another. inFront drops closed screens and hands results back
 * down. windows and owner find a screen's dialogs and popups, withText, find and scroll look for a
 * view by its text, and tap delivers the click. save draws every window into a PNG and prints the
 * newest toast and any dialog text. The askedWith map and the toast field stay shared across all
 * of these steps.
 */
package apps.corbelbiz.nevendo.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start (not part of the default test run): launches the manifest's launcher
 * activity against the stub server, follows each activity it opens, prints its name (and the URL
 * of a web page it shows) and saves a screenshot in target/start/, emptied first.
 * -Dstart.input="etDelegate=1001,btOk,@Speakers,back" runs steps in order, each on the screen in
 * front: "id=text" types into the view of that id, "id" taps it, "@Text" taps the shown view with
 * that text (also in the screen's dialogs and popups), "back" presses back, "restart" closes every
 * screen and launches the app again, its data and the server's kept. A step that can't be done is
 * named and ends the run. After each step it prints the newest toast and the open dialog's title
 * and message. The user allows what a screen asks for; a screen started for a result hands it
 * back when it closes; an intent that no screen answers is printed with its action and data.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppCase {
    /**
     * The toast last printed, compared by identity so each toast is printed only once.
     */
    private Toast toast;
    /** A screen opened by an app's intent, and the intent its caller asked with. */
    private static final java.util.Map<Activity, Intent> askedWith = new java.util.HashMap<>();

    @Test
    public void start() throws Exception {
        // Splitting an empty property gives one empty string. The next line removes it, so a run
        // with no input starts with no steps.
        Deque<String> input = new ArrayDeque<>(Arrays.asList(System.getProperty("start.input", "").split(",")));
        input.remove("");
        // listFiles returns null when target/start does not exist yet, which the loop condition
        // allows for.
        File[] old = new File("target/start").listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        // Kept apart from intent so that "restart" can launch the app again from the same intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent intent = launch;
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        int shot = 0;
        // Set only when an intent without a component resolves to an app. It is recorded against
        // the screen built next.
        Intent asked = null;
        screens:
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // A screen that is already closing is not paused and stopped again.
            if (!screens.isEmpty() && !screens.peek().get().isFinishing()) screens.peek().pause().stop();
            screens.push(Robolectric.buildActivity(screen, intent).setup());
            Activity activity = screens.peek().get();
            if (asked != null) askedWith.put(activity, asked);
            asked = null;
            System.out.println("START: " + screen.getSimpleName());
            settle();
            allow(activity);
            android.webkit.WebView web = webView(activity.getWindow().getDecorView());
            if (web != null) System.out.println("START:   page " + shadowOf(web).getLastLoadedUrl());
            // File names are numbered in order, e.g. "00-Splash" for the first screenshot.
            save(activity, String.format("%02d-%s", shot++, screen.getSimpleName()));
            activity = inFront(screens, activity);
            while (true) {  // the steps on the screen in front, until it opens another
                while (activity != null && !input.isEmpty() && !input.peek().equals("restart") && act(activity, input.peek())) {
                    settle();
                    String step = input.poll();
                    activity = inFront(screens, activity);
                    if (activity == null) break;
                    allow(activity);
                    // The name part of the step is stripped to word characters, so
                    // "etDelegate=1001" gives "etDelegate" and "@Speakers" gives "Speakers".
                    save(activity, String.format("%02d-%s-%s", shot++, activity.getClass().getSimpleName(),
                            step.split("=")[0].replaceAll("[^\\w]", "")));
                    // Once the step has opened a new screen, the outer loop has to build it before
                    // any later step runs.
                    if (shadowOf(activity).peekNextStartedActivity() != null) break;
                }
                if (activity == null) break screens;
                // Restart waits until no opened screen is pending. Otherwise that screen would be
                // built first.
                if ("restart".equals(input.peek()) && shadowOf(activity).peekNextStartedActivity() == null) {
                    System.out.println("START:   " + input.poll());
                    screens.peek().pause().stop();
                    // Each screen is finished and destroyed. Preferences and the stub server are
                    // left alone, so the new launch finds the same data.
                    while (!screens.isEmpty()) {
                        screens.peek().get().finish();
                        screens.pop().destroy();
                    }
                    intent = launch;
                    continue screens;
                }
                intent = nextStarted(activity);
                // An intent with no component is resolved the way the device would. The resolved
                // copy gets that component so it can be built, and the original is kept in asked
                // for returning a result.
                if (intent != null && intent.getComponent() == null) {  // an app on the device that answers it
                    android.content.ComponentName app = intent.resolveActivity(activity.getPackageManager());
                    if (app != null) asked = intent;
                    if (app != null) intent = new Intent(intent).setComponent(app);
                }
                // An intent with no resolved component falls through to be printed. The loop then
                // keeps running steps on the same screen.
                if (intent == null || intent.getComponent() != null) break;
                // no app answers it: the screen stays in front
                System.out.printf("START:   (%s %s)%n", intent.getAction(), intent.getDataString());
            }
        }
        if (!input.isEmpty()) System.out.println("START:   not found: " + input.peek());
    }

    /**
     * The screen in front: this one, or when it has closed without opening another, the one below
     * it, which gets the result it asked for if it started the closed one for a result.
     */
    private static Activity inFront(Deque<ActivityController<? extends Activity>> screens, Activity activity) {
        // A screen stays in front while it is open, or while it has closed after opening another
        // that still has to be built.
        if (!activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null) return activity;
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) screens.pop();
        if (screens.isEmpty()) return null;
        Activity below = screens.peek().get();
        System.out.println("START: back to " + below.getClass().getSimpleName());
        try {
            // The result is matched using the implicit intent the caller asked with, where there
            // is one. Robolectric's receiveResult throws when the screen below never started that
            // intent for a result. The empty catch makes a plain close just go back.
            shadowOf(below).receiveResult(askedWith.getOrDefault(activity, activity.getIntent()),
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
        }
        // The uncovered screen is started and resumed, as a real return to it would do.
        screens.peek().start().resume();
        settle();
        return below;
    }

    /** The user allows what the screen asks for, each time it asks. */
    private static void allow(Activity activity) {
        Intent next;
        // The loop repeats because granting one request can trigger the next request straight
        // away.
        while ((next = shadowOf(activity).peekNextStartedActivity()) != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            // The permission request is taken out of the started queue, so start() does not
            // mistake it for a screen to build.
            shadowOf(activity).getNextStartedActivity();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
            System.out.println("START:   allowed " + String.join(", ", ask.requestedPermissions));
            // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
            // every permission asked for is granted.
            activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
            settle();
        }
    }

    private static void settle() {
        // Gives waitFor a condition that becomes true only once three seconds of wall-clock time
        // have passed, which gives background work time to finish.
        long settled = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > settled);
    }

    private static boolean act(Activity activity, String step) {
        if (step.equals("back")) {
            System.out.println("START:   back");
            activity.onBackPressed();
            return true;
        }
        // An "@" step is looked up by its shown text. Any other step is looked up as a resource id
        // name.
        View view = step.startsWith("@") ? withText(activity, step.substring(1)) : null;
        if (!step.startsWith("@")) {
            // The limit of 2 keeps later "=" signs in the typed text, so "etPassword=a=b" types
            // "a=b".
            String[] parts = step.split("=", 2);
            // getIdentifier returns 0 for an unknown name, which the next line turns into a null
            // view.
            int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
            view = id == 0 ? null : activity.findViewById(id);
            if (view != null && parts.length > 1) {
                System.out.println("START:   " + step);
                ((TextView) view).setText(parts[1]);
                return true;
            }
        }
        // False leaves the step unconsumed, which ends the run.
        if (view == null) return false;
        System.out.println("START:   " + step);
        tap(view);
        return true;
    }

    /** The windows of this screen, its own first, then its dialogs and popups, the newest last. */
    private static List<View> windows(Activity activity) {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        // Every root window in the process is checked. Only those that are shown and belong to
        // this activity are kept, in the window manager's order.
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root != null && root.isShown() && (root == activity.getWindow().getDecorView()
                    || owner(root) == activity)) roots.add(root);
        }
        return roots;
    }

    private static Activity owner(View root) {
        android.content.Context c = root.getContext();
        // A dialog's context is usually a wrapper, such as a theme wrapper. The loop unwraps base
        // contexts until it reaches an Activity, or returns null if there is none.
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /**
     * The shown view with this text in the top-most window, preferring one that is on the screen;
     * else the lists are scrolled down, a screen at a time, as a user looks for it.
     */
    private static View withText(Activity activity, String text) {
        List<View> roots = windows(activity);
        // Scrolling is attempted at most 30 times before the text counts as not found.
        for (int page = 0; page < 30; page++) {
            // Pass 0 accepts only views with a visible rectangle. Pass 1 accepts any shown view,
            // so a match on screen wins over one scrolled out of sight.
            for (int pass = 0; pass < 2; pass++) {
                // The newest window is searched first, so an open dialog is searched before the
                // screen behind it.
                for (int i = roots.size() - 1; i >= 0; i--) {
                    View found = find(roots.get(i), text, pass == 0);
                    if (found != null) return found;
                }
            }
            boolean scrolled = false;
            // With |= every root is scrolled, even after one has already moved.
            for (View root : roots) scrolled |= scroll(root);
            if (!scrolled) return null;
            // Running the main looper lets the lists lay out the rows they just scrolled into
            // view.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return null;
    }

    private static boolean scroll(View view) {
        if (!view.isShown()) return false;
        // Each list moves down by half its height. Nested lists are not looked into, because the
        // search returns at the first scrollable one.
        if (view instanceof android.widget.AbsListView && view.canScrollVertically(1)) {
            ((android.widget.AbsListView) view).scrollListBy(view.getHeight() / 2);
            return true;
        }
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.canScrollVertically(1)) {
            view.scrollBy(0, view.getHeight() / 2);
            return true;
        }
        boolean scrolled = false;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scrolled |= scroll(((ViewGroup) view).getChildAt(i));
        }
        return scrolled;
    }

    private static View find(View view, String text, boolean onScreen) {
        if (!view.isShown() || (onScreen && !view.getGlobalVisibleRect(new Rect()))) return null;
        // The match ignores case and surrounding spaces, so "@speakers" finds " Speakers ". The
        // search is depth-first and the first match is returned.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static android.webkit.WebView webView(View view) {
        // Children are searched before the view itself, and the first WebView found in depth-first
        // order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof android.webkit.WebView ? (android.webkit.WebView) view : null;
    }

    /** Taps the view as a finger would: its own or a row's click, or the list's item click. */
    private static void tap(View view) {
        // Walks up from the view to the nearest ancestor with a click listener. If it reaches a
        // direct child of an AdapterView first, it fires the list's item click for that row
        // instead.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Fallback when no listener or list is found: the nearest clickable ancestor is clicked.
        // If there is none, the tap does nothing.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {  // a view that handles its own click, such as a tab
                v.performClick();
                return;
            }
        }
    }

    private void save(Activity activity, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows(activity)) {
            boolean own = root == activity.getWindow().getDecorView();
            // The screen's own window fills 480×800. A dialog or popup is 440 wide and at most 800
            // tall.
            root.measure(View.MeasureSpec.makeMeasureSpec(own ? 480 : 440, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, own ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            canvas.save();
            // Other windows are centred. The x offset is 20 = (480−440)/2, and a 300-tall dialog
            // is moved down (800−300)/2 = 250.
            if (!own) canvas.translate(20, (800 - root.getMeasuredHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/start/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("START:   screenshot " + out.getPath());
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("START:   toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (View root : windows(activity)) {
            if (root == activity.getWindow().getDecorView()) continue;
            StringBuilder said = new StringBuilder();
            for (String id : new String[]{"alertTitle", "message"}) {
                // The title and message views are looked up by the app's ids first and then by the
                // platform's, and their texts are joined with " | ".
                View v = root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
                if (v == null) v = root.findViewById(activity.getResources().getIdentifier(id, "id", "android"));
                if (v instanceof TextView && v.isShown()) said.append(said.length() > 0 ? " | " : "").append(((TextView) v).getText());
            }
            if (said.length() > 0) System.out.println("START:   dialog: " + said);
        }
    }
}
