package org.draradex.thor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** NativActivity with the pad on a second display, as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private ActivityController<? extends Activity> game;
    private FeltPadView pad;

    @Before
    public void setUp() throws Exception {
        Launch.host();
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        start();
    }

    private void start() throws Exception {
        Intent i = new Intent().setClassName("org.draradex.pcsf00021",
                "org.draradex.pcsf00021.NativActivity");
        game = Robolectric.buildActivity(
                Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup();
        Dialog d = ShadowDialog.getLatestDialog();
        pad = find(d.getWindow().getDecorView());
        assertNotNull(pad);
        if (pad.getWidth() == 0) pad.layout(0, 0, 1920, 1080);
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(),
                Bitmap.Config.ARGB_8888)));
        // The first touch only dismisses the first-run card.
        tap(1, 1);
        wait("arg 0");
    }

    private static FeltPadView find(View v) {
        if (v instanceof FeltPadView) return (FeltPadView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                FeltPadView p = find(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    private String log() throws Exception {
        File f = new File(game.get().getExternalFilesDir(null), "nativ.log");
        return f.isFile() ? Files.readString(f.toPath()) : "";
    }

    /** Waits for the game to print the line. */
    private String wait(String line) throws Exception {
        for (int i = 0; i < 50 && !log().contains(line); i++) poll();
        assertTrue(line + " in\n" + log(), log().contains(line));
        return log();
    }

    /** Lets the pad's 80 ms poll run. */
    private void poll() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void tap(RectF r) { tap(r.centerX(), r.centerY()); }

    private Object field(String name) throws Exception {
        Field f = FeltPadView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(pad);
    }

    private void key(int code) {
        long now = SystemClock.uptimeMillis();
        game.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        game.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
    }

    /** Opens the drawer from the controller's Select key. */
    private void drawer() throws Exception {
        key(KeyEvent.KEYCODE_BUTTON_SELECT);
        for (int i = 0; i < 10 && !(boolean) field("drawer"); i++) poll();
        assertTrue((boolean) field("drawer"));
    }

    @Test
    public void gameStartsWithItsArgumentsAndEnvironment() throws Exception {
        String log = wait("env RECOMP_TITLE=PCSF00021");
        assertTrue(log, log.contains("arg 1: 0x81006e8c"));
        assertTrue(log, log.contains("env RECOMP_THOR=1"));
    }

    @Test
    public void padTouchReachesRearTouch() throws Exception {
        RectF r = (RectF) field("pad");
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        wait("rear 0 0.500 0.500 down");
        touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
        wait("rear 0 0.500 0.500 up");
    }

    @Test
    public void drawerSettingSurvivesRestart() throws Exception {
        drawer();
        wait("paused 1");
        tap(((RectF[]) field("tags"))[1]);
        assertEquals(0.25f, ThorBridge.getFloat("volume", 1f), 0f);
        game.pause().stop().destroy();
        start();
        assertEquals(0.25f, ThorBridge.getFloat("volume", 1f), 0f);
    }

    @Test
    public void languagePickedInDrawerIsTheAppLanguage() throws Exception {
        drawer();
        tap(((RectF[]) field("tags"))[0]);
        tap(((RectF[]) field("langs"))[7]);
        assertEquals(7, Lang.chosen(game.get()));
    }

    @Test
    public void triggersAndKeysReachTheGame() throws Exception {
        key(KeyEvent.KEYCODE_BUTTON_R2);
        String log = wait("trigger 1 0.000");
        assertTrue(log, log.contains("trigger 1 1.000"));
        assertTrue(log, log.contains("key 105 down"));
    }

    @Test
    public void motionReachesTheGame() throws Exception {
        SensorManager sm = (SensorManager) game.get().getSystemService(Context.SENSOR_SERVICE);
        SensorEvent e = SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {1f, 2f, 9.5f}).setTimestamp(5).build();
        shadowOf(sm).sendSensorEventToListeners(e);
        wait("motion accel 1.000 ");
    }

    @Test
    public void keyboardAnswersTheGame() throws Exception {
        key(KeyEvent.KEYCODE_BUTTON_Y);
        for (int i = 0; i < 10 && (int) field("kbSeq") < 0; i++) poll();
        for (String want : new String[] {"a", null}) {
            for (Object k : (List<?>) field("keys")) {
                Field out = k.getClass().getDeclaredField("out"), kind = k.getClass()
                        .getDeclaredField("kind"), r = k.getClass().getDeclaredField("r");
                out.setAccessible(true);
                kind.setAccessible(true);
                r.setAccessible(true);
                if (want != null ? want.equals(out.get(k)) : (int) kind.get(k) == 5) {
                    tap((RectF) r.get(k));
                    break;
                }
            }
        }
        wait("ime 1 ok a");
    }

    @Test
    public void awayAndPauseReachTheGame() throws Exception {
        drawer();
        wait("paused 1");
        game.pause().stop();
        String log = wait("away 1");
        assertTrue(log, log.contains("paused 0"));
    }
}
