/*
 * Walks the app's start-up chain in one test. Each activity is built through Robolectric and run
 * to resumed. The main looper then runs for up to 8 s of real time until that activity starts
 * another, which is built next, up to 5 activities in all. Each activity's visible view tree is
 * printed as it stood when the wait ended. The last one's decor view is drawn into a bitmap at the
 * size the @Config qualifiers give. The server and the setting are undone in finally even when a
 * step throws.
 */
package com.ixlenor.fawholesale;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: `mvn -q test -Dtest=LaunchApp`. The host's part only: starts the replacement server, points the
 * app's API hosts at it (the setting fawholesale.api.url), resolves the launcher activity from the manifest, runs it
 * as Android would, starts each activity the app itself starts (until none follows), prints each screen's view tree
 * and writes target/screenshot.png of the last one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        System.setProperty("fawholesale.api.url", server.baseUrl());
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            // Takes the first launcher activity the package declares; an empty result throws here.
            Intent intent = main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
            System.out.println("server: " + server.baseUrl() + ", application: "
                    + RuntimeEnvironment.getApplication().getClass().getName());
            Activity shown = null;
            // hop caps the chain at 5 activities, so screens that keep starting one another still
            // end the run.
            for (int hop = 0; intent != null && hop < 5; hop++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                System.out.println("starting " + cls.getName());
                shown = Robolectric.buildActivity(cls, intent).setup().get();
                // Cleared so the wait below ends only on an activity started by the screen just
                // built.
                intent = null;
                long end = System.currentTimeMillis() + 8000;
                while (intent == null && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    // getNextStartedActivity takes the intent off the shadow's list, so each
                    // started intent is followed once.
                    intent = shadowOf(shown).getNextStartedActivity();
                    // Sleeping 25 ms only when nothing has started gives server replies time to
                    // arrive without a busy spin.
                    if (intent == null) Thread.sleep(25);
                }
                // An intent with no component names no class to build, so the chain stops there.
                if (intent != null && intent.getComponent() == null) intent = null;
                dump(shown.getWindow().getDecorView(), "  ");
            }
            View root = shown.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so its dimensions follow the
            // @Config qualifiers.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            // The system property launch.screenshot, when set, replaces the default output path.
            File out = new File(System.getProperty("launch.screenshot", "target/screenshot.png"));
            // Creates the output folder, e.g. target, if it does not exist yet.
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screenshot: " + out.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
        } finally {
            System.clearProperty("fawholesale.api.url");
            server.stop();
        }
    }

    private static void dump(View v, String indent) {
        // Views that are not VISIBLE are left out together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        // TextViews and their subclasses add their text in quotes after the class name.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are printed depth-first, indented two more spaces per level.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
