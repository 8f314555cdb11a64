/*
 * Drives one activity through create, start, resume and visible, drains the main looper, then
 * prints the content view tree, any showing dialog and the next started intent. A start failure
 * other than BindException is thrown before the try block, so stop runs only once the activity
 * part begins.
 */
package launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a device: boots the app under Robolectric from its manifest, starts the activity
 * named by -Dactivity (default MainActivity; a simple name resolves against the manifest's
 * activities) with the stub server running, and prints what the screen shows, one view a line.
 * Its name keeps it out of normal test runs; start it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        try {
            StubServer.start();
        } catch (java.net.BindException e) {
            System.out.println("[launcher] port 443 is held by another run; its stub server answers instead");
        }
        try {
            Class<? extends Activity> type = resolve(System.getProperty("activity", "MainActivity"));
            System.out.println("[launcher] starting " + type.getName());
            Activity activity = Robolectric.buildActivity(type).create().start().resume().visible().get();
            shadowOf(getMainLooper()).idle();
            System.out.println("[launcher] screen of " + type.getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
            print(activity.getWindow().getDecorView().findViewById(android.R.id.content), 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[launcher] dialog");
                print(dialog.getWindow().getDecorView(), 0);
            }
            android.content.Intent started = shadowOf(activity).peekNextStartedActivity();
            if (started != null) {
                System.out.println("[launcher] started next: " + started);
            }
        } finally {
            StubServer.stop();
        }
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> resolve(String name) throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // A simple name such as MainActivity matches a manifest entry ending in
            // ".MainActivity", and a full name matches exactly; the first match in manifest order
            // wins.
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return (Class<? extends Activity>) Class.forName(info.name);
            }
        }
        throw new IllegalArgumentException("no activity " + name + " in the manifest");
    }

    static void print(View view, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName().isEmpty() ? view.getClass().getName() : view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        int visibility = view.getVisibility();
        line.append(visibility == View.VISIBLE ? " visible" : visibility == View.INVISIBLE ? " invisible" : " gone");
        line.append(" ").append(view.getWidth()).append('x').append(view.getHeight());
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
