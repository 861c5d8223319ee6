/*
 * Prints and saves the first two screens. It installs PlayServicesHost on the manifest's
 * Application before anything starts, launches the splash, and then moves to the menu through
 * Launcher. For each screen, show prints the visible texts and any showing dialog. It then draws
 * the decor view into a bitmap and writes it as a PNG, plus a second PNG with the dialog
 * composited over it.
 */
package com.torberix.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B test -Dtest=StartApp` (not part of the normal test run, its name matches no test
 * pattern). Starts the app as Android would, prints each screen's activity and what it shows, and writes
 * a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Done before launch, so it is in place when the splash is created.
        playservices.PlayServicesHost.install(app);

        Activity splash = Launcher.launch();
        // Shown before splashToMenu, which may destroy the splash.
        show(1, splash);
        show(2, Launcher.splashToMenu(splash));
    }

    private static void show(int number, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== screen " + number + ": " + activity.getClass().getName());
        for (String text : Launcher.texts(decor)) System.out.println("   " + text);
        Dialog dialog = Launcher.shownDialog();
        // shownDialog is the latest showing dialog anywhere, not necessarily one owned by this
        // activity.
        View dialogDecor = dialog == null ? null : dialog.getWindow().getDecorView();
        if (dialog != null) {
            System.out.println("   dialog:");
            for (String text : Launcher.texts(dialogDecor)) System.out.println("      " + text);
        }

        // createBitmap rejects a zero width or height, so the decor must already be laid out.
        // NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        String name = number + "-" + activity.getClass().getSimpleName();
        write(bitmap, name);
        // A dialog window that was never laid out has width 0 and is skipped.
        if (dialogDecor != null && dialogDecor.getWidth() > 0) {
            // The dialog has its own window, drawn centred over the activity's as the screen shows it.
            canvas.drawColor(0x99000000);
            // With a 720×1280 px decor (360×640 dp at xhdpi) and a 600×400 dialog, the origin
            // moves to (60, 440).
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f,
                    (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            // The bitmap is reused. The plain screen was already written before the dim and dialog
            // were drawn over it, so this order matters.
            write(bitmap, name + "-dialog");
        }
    }

    private static void write(Bitmap bitmap, String name) throws Exception {
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   png: " + file.getPath());
    }
}
