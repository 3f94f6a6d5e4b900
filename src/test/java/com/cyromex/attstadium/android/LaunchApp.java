/*
 * Picks the component to start with launchIntent, from the activity property or the manifest, then
 * builds it with start, which also drains the main looper. The loop in launch advances real and
 * looper time in 200 ms steps until RUN_MILLIS has passed. After each step it takes the intent the
 * current activity last started, dumps the screen being left and switches to the new one. It also
 * keeps the most recent dialog it has seen showing. When time runs out it prints the final screen,
 * and the dialog only if that dialog still shows.
 */
package com.cyromex.attstadium.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start command: does the host's part and no more. Starts the stand-in server, then the
 * manifest's launcher activity (or the one named by -Dactivity=...) under Robolectric, runs its
 * looper, follows each activity that the app starts, and prints every screen's view tree with its
 * texts, and any dialog shown. With -Drobolectric.graphicsMode=NATIVE (x86_64) it also writes a PNG
 * of each screen to target/screenshots.
 * Run: mvn -B -q test -Dtest=LaunchApp [-Dactivity=MainActivity] [-Drobolectric.graphicsMode=NATIVE]
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /**
     * Total wall-clock length of the polling loop in launch, read from the run.millis property and
     * 8000 ms when unset. Each round costs at least 200 ms, so the default allows at most about 40
     * rounds.
     */
    private static final long RUN_MILLIS = Long.getLong("run.millis", 8000);

    public static void main(String[] args) {
        // Runs the test through JUnitCore so the Robolectric runner still sets up the Android
        // environment outside Maven. The exit code is 0 only when the run succeeded.
        System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Both the server and the media info provider are set before the first activity is built,
        // so its setup already sees them.
        StandInServer.startInProcess();
        TestHost.playMedia();
        Intent intent = launchIntent();
        System.out.println("Starting " + intent.getComponent().getClassName());
        Activity activity = start(intent);
        Dialog shownDialog = null;
        long end = System.currentTimeMillis() + RUN_MILLIS;
        while (System.currentTimeMillis() < end) {
            TestHost.runFor(200);
            // getNextStartedActivity removes the intent from the activity's queue, so each start
            // is followed once. Intents without a component, such as implicit views, are skipped
            // because start needs a class name.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // Dumps the screen being left before switching, so every visited screen is printed
                // once.
                print(activity);
                System.out.println("\n" + activity.getClass().getSimpleName() + " started " + next.getComponent().getClassName());
                activity = start(next);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Compares by identity: a dialog already recorded is not taken again, and a newer
            // showing dialog replaces it.
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
            }
        }
        print(activity);
        if (shownDialog != null && shownDialog.isShowing()) {
            System.out.println("\nDialog shown:");
            dump(shownDialog.getWindow().getDecorView(), "  ");
            screenshot(shownDialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
        }
    }

    private static Intent launchIntent() throws PackageManager.NameNotFoundException {
        String name = System.getProperty("activity");
        android.content.Context context = RuntimeEnvironment.getApplication();
        if (name != null && !name.isEmpty()) {
            // A name with a dot is used as the full class name, any other name is placed under the
            // activity subpackage. For example, MainActivity becomes the package name plus
            // ".activity.MainActivity".
            String cls = name.contains(".") ? name : context.getPackageName() + ".activity." + name;
            return new Intent().setClassName(context, cls);
        }
        // The first launcher activity in the manifest's order.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        // Walks the manifest's activity list rather than the resolver's result, so the first
        // launcher in manifest order wins whatever order queryIntentActivities returns.
        for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            for (ResolveInfo launcher : launchers) {
                if (launcher.activityInfo.name.equals(info.name)) {
                    // Copying main keeps ACTION_MAIN and the launcher category, as a home-screen
                    // launch would send.
                    return new Intent(main).setClassName(context, info.name);
                }
            }
        }
        throw new IllegalStateException("no launcher activity");
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the lifecycle through resume and makes the window visible. idle() then
        // runs what those steps posted to the main looper, without moving the clock.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(Activity activity) {
        System.out.println("\nScreen " + activity.getClass().getName() + " (title \"" + activity.getTitle() + "\")");
        View root = activity.getWindow().getDecorView();
        dump(root, "  ");
        screenshot(root, activity.getClass().getSimpleName());
    }

    private static void dump(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Generated ids can be negative and are left out. getResourceEntryName throws
        // Resources.NotFoundException for an id without a name, and the line is then printed
        // without a #name.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // an id without a resource name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Position relative to the parent, then size, for example " [0,48 1080x200]".
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void screenshot(View view, String name) {
        // A zero width means the view was never laid out, and createBitmap would reject it.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode")) || view.getWidth() == 0) {
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = new File("target/screenshots");
            dir.mkdirs();
            // Files are named by the activity's simple name, so a second visit to the same screen
            // overwrites its PNG.
            File file = new File(dir, name + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } catch (Exception e) {
            System.out.println("No screenshot: " + e);
        }
    }
}
