/*
 * Builds one activity under Robolectric, drains the main looper, draws the window's decor view
 * into a bitmap and writes it out. If a dialog is still showing, it is then painted over that same
 * bitmap behind a dimming layer and written again. The launcher intent is resolved even when the
 * screen property names another class, since it is still the starting intent passed to
 * buildActivity.
 */
package com.obberio.antitheftalarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: the launcher intent from the manifest opens
 * the first screen, which is drawn into target/start-screen.png, and with any dialog over it into
 * target/start-dialog.png.
 * Run it with: mvn -q test -Dtest=StartApp
 * or, for another screen: mvn -q test -Dtest=StartApp -Dscreen=com.obberio.antitheftalarm.view.HomePage
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host's device state: Robolectric's default networks have no type names, which a device's always have
        TestHost.network(true);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obberio.antitheftalarm");
        // An overriding class that is not an Activity fails here with ClassCastException, before
        // anything is built.
        Class<? extends Activity> launcherClass = Class.forName(System.getProperty("screen", launcher.getComponent().getClassName()))
                .asSubclass(Activity.class);
        // setup() runs create, start, post-create and resume, then makes the window visible so the
        // decor gets laid out.
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // At w360dp-h640dp and xhdpi, two pixels per dp, the decor is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        save(bitmap, "target/start-screen.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Alpha 0x80 of 0xFF darkens the screen by about half; the first PNG was already
            // written, so only the second shows the dimming.
            canvas.drawARGB(0x80, 0, 0, 0);
            // Centres the dialog: a 720-pixel screen and a 600-pixel dialog give a left offset of
            // (720 - 600) / 2 = 60.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            save(bitmap, "target/start-dialog.png");
        }
    }

    private static void save(Bitmap bitmap, String path) throws Exception {
        // The parent folder must already exist, or FileOutputStream throws FileNotFoundException.
        File file = new File(path).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file);
    }
}
