/*
 * Walks the launch chain one screen at a time: each started intent is built into a real activity,
 * until no further screen starts within five seconds. The last screen's visible texts are then
 * printed, together with those of a showing dialog. Its decor view is also drawn into a PNG under
 * target.
 */
package com.jalnoria.eber.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README), not a test: runs the launcher against the stub server, follows the
 * app to the screen it lands on, prints that screen's name and texts and saves a picture of it.
 * Left out of the test run; `mvn -q test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The returned server is not needed here; the call matters because it resets the data and
        // points the app's server URL at the stub.
        TestBackend.start(app);
        Intent next = new Intent(app, SplashScreenActivity.class);
        Activity screen = null;
        while (next != null) {
            // Builds the activity from the intent itself, so extras set by the previous screen
            // reach the next one.
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            // The timed form returns false instead of throwing. A screen that starts nothing then
            // leaves next as null, which ends the loop.
            TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
            next = shadowOf(app).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("[dialog]\n");
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + texts);
        // The bitmap size comes from the decor view's layout after setup. The class-level native
        // graphics mode is what lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not visible is skipped along with its whole subtree, so only text that
        // appears on screen is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        // Walks depth first in child order, so texts print in the order they sit in the view
        // hierarchy.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
