/*
 * Drives the app from its launcher entry inside a Robolectric test. It starts the backend on the
 * port from the http.proxyPort system property, or 18089 when that is unset, and builds
 * SplashActivity with a launcher intent. It then builds whatever activity the current one started,
 * for up to five hops. Each hop polls for up to ten seconds for a started intent. The last
 * activity's decor view is walked for texts and drawn into a bitmap; NATIVE graphics mode is what
 * makes that drawing produce real pixels.
 */
package com.ralritia.physioonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: with the backend replacement running, launches SplashActivity as Android's launcher
 * would, follows the screens the app itself opens, then prints the activity it reached with its
 * visible texts and writes a PNG of its window to target/start-screen.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start(Integer.getInteger("http.proxyPort", 18089));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // At most five screens are followed, so activities that keep opening one another cannot
        // loop forever.
        for (int hop = 0; hop < 5; hop++) {
            Intent next = null;
            // The deadline is wall-clock time because work on other threads may start the next
            // screen. Idling runs queued main-thread work, and the 50 ms sleep gives those threads
            // time between checks.
            for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(50);
                }
            }
            // An intent with no component, such as an implicit one, cannot be built by class, so
            // the walk stops at the current screen.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // The named class is built with the started intent itself, so the new screen sees the
            // extras the app passed.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
        }
        // One more idle lets the last screen finish its queued layout work before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // createBitmap needs a positive width and height, so the decor view must already have been
        // laid out by setup and the idle above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }

    /**
     * A depth-first walk that stops at any view that is not VISIBLE, so texts under an invisible
     * or gone parent are skipped even when the children themselves are visible. Empty texts are
     * not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
