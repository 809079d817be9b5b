package org.draradex.thor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part, as Android does it: starts the launcher activity that the manifest names,
 * answers its folder picker with -Dgame (a folder holding the game), presses A to play, runs the
 * game activity on a handheld with a second screen, then prints what each shows and saves a
 * picture of each window (and the pad) under target/. Run with: mvn test -Dtest=Launch -Dgame=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        host();
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.draradex.pcsf00021");
        Activity first = start(main);
        Intent next = shadowOf(first).getNextStartedActivity();
        if (next == null) {
            press(first);
            Intent pick = shadowOf(first).getNextStartedActivity();
            String game = System.getProperty("game");
            if (pick != null && game != null) {
                shadowOf(first).receiveResult(pick, Activity.RESULT_OK,
                        new Intent().setData(Folder.tree(new File(game))));
            }
            for (int i = 0; i < 600 && (int) field(first, "state") == 1; i++) idle(100);
            show(first, "import");
            press(first);
            next = shadowOf(first).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null) return;
        Activity game = start(next);
        idle(1000);
        show(game, "game");
        android.app.Dialog pad = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (pad != null) save(pad.getWindow().getDecorView(), "pad");
        File log = new File(game.getExternalFilesDir(null), "nativ.log");
        if (log.isFile()) System.err.println(Files.readString(log.toPath()));
    }

    /** The handheld: xhdpi screens, a lower one below, and 64 GB free of its 128 GB. */
    static void host() {
        RuntimeEnvironment.setQualifiers("+xhdpi");
        ShadowDisplayManager.addDisplay("w480dp-h540dp-xhdpi");
        int blocks = 1 << 25;
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(),
                blocks, blocks / 2, blocks / 2);
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static void press(Activity a) {
        a.onKeyUp(KeyEvent.KEYCODE_BUTTON_A,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Activity a, String name) throws Exception {
        Field f = a.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Prints the screen's lines, if it has them, and saves its window as target/NAME.png. */
    private static void show(Activity a, String name) throws Exception {
        if (a instanceof ImportActivity) {
            System.err.println(name + ": " + field(a, "line1") + " / " + field(a, "line2"));
        }
        save(a.getWindow().getDecorView(), name);
    }

    private static void save(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
