/*
 * Runs the game activity under Robolectric and drives the pad, which start() finds as a
 * FeltPadView inside the newest dialog. The game's effects are read from nativ.log in the external
 * files folder: wait() rereads it while poll() sleeps, advances the main looper and redraws the
 * pad. Hit rectangles and button positions come from the pad's private fields by reflection, and
 * answer() completes the system dialogs that the game starts for a result. Tests that destroy the
 * activity and call start() again check what survives a restart.
 */
package org.draradex.thor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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

    /**
     * Holds the files that the tests pick in system dialogs.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so tests can pause, stop and destroy the running activity before starting a new one.
     */
    private ActivityController<? extends Activity> game;
    private FeltPadView pad;

    @Before
    public void setUp() throws Exception {
        // Sets up the handheld's screens and free space before any activity is built.
        Launch.host();
        // A new process: no page is waiting to be reopened.
        Field reopen = FeltPadView.class.getDeclaredField("reopen");
        // The field is static, so it is set with a null target.
        reopen.setAccessible(true);
        reopen.set(null, -1);
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // The game can find an accelerometer and a gyroscope only because they are registered
        // here; motionReachesTheGame sends its event through the accelerometer.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        start();
    }

    private void start() throws Exception {
        Intent i = new Intent().setClassName("org.draradex.pcsf00021",
                "org.draradex.pcsf00021.NativActivity");
        // The activity class is looked up by name from the intent, so this file never refers to
        // that class directly.
        game = Robolectric.buildActivity(
                Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup();
        // The pad is shown in a dialog, so it is searched for in the newest dialog's view tree.
        Dialog d = ShadowDialog.getLatestDialog();
        pad = find(d.getWindow().getDecorView());
        assertNotNull(pad);
        // A bitmap cannot be made with a zero width or height, so an unlaid pad gets a 1920x1080
        // layout before it is drawn.
        if (pad.getWidth() == 0) pad.layout(0, 0, 1920, 1080);
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(),
                Bitmap.Config.ARGB_8888)));
        // The first touch only dismisses the first-run card.
        tap(1, 1);
        // Nothing is touched until the game has logged this line.
        wait("arg 0");
    }

    /**
     * Depth-first search that returns the first FeltPadView found, or null.
     */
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
        // An empty string until the file exists, so contains() checks simply keep polling.
        return f.isFile() ? Files.readString(f.toPath()) : "";
    }

    /** Waits for the game to print the line. */
    private String wait(String line) throws Exception {
        // At most 50 polls: about one second of real time and five seconds of looper time.
        for (int i = 0; i < 50 && !log().contains(line); i++) poll();
        // On failure the message shows the whole log.
        assertTrue(line + " in\n" + log(), log().contains(line));
        return log();
    }

    /** Lets the pad's 80 ms poll run. */
    private void poll() throws InterruptedException {
        // The real sleep gives the game's own threads time to write. Idling the looper for 100 ms
        // covers more than one 80 ms poll, and the redraw lets the pad paint what changed.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sent straight to the pad view, with no window hit testing on the way.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void tap(RectF r) { tap(r.centerX(), r.centerY()); }

    private Object field(String name) throws Exception {
        // The name must match a declared field of FeltPadView exactly, or this throws
        // NoSuchFieldException.
        Field f = FeltPadView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(pad);
    }

    /** Taps round button b, or the drawer's back button for -1. */
    private void button(int b) throws Exception {
        // -1 takes btnX, any other b takes buttonX[b]; both share the btnY row.
        tap(b < 0 ? (float) field("btnX") : ((float[]) field("buttonX"))[b], (float) field("btnY"));
    }

    /**
     * Looks up the text in the language the pad is currently using.
     */
    private String tr(int id) throws Exception { return Lang.tr((int) field("lang"), id); }

    /** Answers the system dialog that the game opened with the picked place, or cancels it. */
    private void answer(Uri picked) {
        // Each call takes the next pending request, so a test must answer dialogs in the order
        // they were opened.
        Intent asked = shadowOf(game.get()).getNextStartedActivityForResult().intent;
        // A null pick answers with RESULT_CANCELED and an intent with no data.
        shadowOf(game.get()).receiveResult(asked,
                picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().setData(picked));
    }

    /** Answers the dialog with the file and waits for the text that the pad then shows. */
    private String said(String field, File picked) throws Exception {
        // The game receives a file URI, so it reads or writes the temporary file directly.
        answer(Uri.fromFile(picked));
        // Returns null if the field is still unset after 50 polls.
        for (int i = 0; i < 50 && field(field) == null; i++) poll();
        return (String) field(field);
    }

    private void key(int code) {
        long now = SystemClock.uptimeMillis();
        // Sent through the activity, so the key takes the same route as one from a controller.
        game.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        game.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
    }

    /** Opens the drawer from the controller's Select key. */
    private void drawer() throws Exception {
        key(KeyEvent.KEYCODE_BUTTON_SELECT);
        // Up to ten polls for the drawer flag to turn true.
        for (int i = 0; i < 10 && !(boolean) field("drawer"); i++) poll();
        assertTrue((boolean) field("drawer"));
    }

    @Test
    public void gameStartsWithItsArgumentsAndEnvironment() throws Exception {
        // The other two lines are checked in the same snapshot of the log.
        String log = wait("env RECOMP_TITLE=PCSF00021");
        assertTrue(log, log.contains("arg 1: 0x81006e8c"));
        assertTrue(log, log.contains("env RECOMP_THOR=1"));
    }

    @Test
    public void padTouchReachesRearTouch() throws Exception {
        RectF r = (RectF) field("pad");
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        // The pad's centre is logged as 0.500 0.500.
        wait("rear 0 0.500 0.500 down");
        touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
        wait("rear 0 0.500 0.500 up");
    }

    @Test
    public void drawerSettingSurvivesRestart() throws Exception {
        drawer();
        wait("paused 1");
        // The second tag in the drawer leaves volume at 0.25, as read back below.
        tap(((RectF[]) field("tags"))[1]);
        assertEquals(0.25f, ThorBridge.getFloat("volume", 1f), 0f);
        // A full teardown, so start() builds a new activity and finds a new pad.
        game.pause().stop().destroy();
        start();
        assertEquals(0.25f, ThorBridge.getFloat("volume", 1f), 0f);
    }

    @Test
    public void languagePickedInDrawerIsTheAppLanguage() throws Exception {
        drawer();
        tap(((RectF[]) field("tags"))[0]);
        // The eighth entry in the language list becomes the chosen language, 7.
        tap(((RectF[]) field("langs"))[7]);
        assertEquals(7, Lang.chosen(game.get()));
    }

    @Test
    public void triggersAndKeysReachTheGame() throws Exception {
        key(KeyEvent.KEYCODE_BUTTON_R2);
        // The log must show the trigger both at 0.000 and at 1.000.
        String log = wait("trigger 1 0.000");
        assertTrue(log, log.contains("trigger 1 1.000"));
        assertTrue(log, log.contains("key 105 down"));
    }

    @Test
    public void motionReachesTheGame() throws Exception {
        SensorManager sm = (SensorManager) game.get().getSystemService(Context.SENSOR_SERVICE);
        // Values are x 1, y 2 and z 9.5 on the accelerometer.
        SensorEvent e = SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {1f, 2f, 9.5f}).setTimestamp(5).build();
        shadowOf(sm).sendSensorEventToListeners(e);
        // The trailing space keeps the match to the whole first value.
        wait("motion accel 1.000 ");
    }

    @Test
    public void keyboardAnswersTheGame() throws Exception {
        key(KeyEvent.KEYCODE_BUTTON_Y);
        // Polls until kbSeq is no longer negative.
        for (int i = 0; i < 10 && (int) field("kbSeq") < 0; i++) poll();
        // Two passes: the first taps the key whose out is "a", the second the key whose kind is 5;
        // then the game must log "ime 1 ok a".
        for (String want : new String[] {"a", null}) {
            for (Object k : (List<?>) field("keys")) {
                Field out = k.getClass().getDeclaredField("out"), kind = k.getClass()
                        .getDeclaredField("kind"), r = k.getClass().getDeclaredField("r");
                out.setAccessible(true);
                kind.setAccessible(true);
                r.setAccessible(true);
                // Only the first matching key is tapped in each pass.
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
        // Paused and stopped but not destroyed; the log must then hold both "away 1" and "paused
        // 0".
        game.pause().stop();
        String log = wait("away 1");
        assertTrue(log, log.contains("paused 0"));
    }

    @Test
    public void globeButtonOpensTheCommunityPageAndItsDialogs() throws Exception {
        // Stores level 7, named Castle, among the game's own files.
        CommunityTest.level(game.get(), 7, "name = Castle\n");
        button(2);
        // On this page rows[1] saves the level to a picked file and rows[0] imports one, as the
        // asserts below check.
        RectF[] rows = (RectF[]) field("tags");
        tap(rows[1]);
        File zip = new File(tmp.getRoot(), "castle.zip");
        assertEquals(String.format(tr(Lang.SAVED), "Castle"), said("levelsSaid", zip));
        assertTrue(zip.length() > 0);
        tap(rows[0]);
        // Importing the saved zip adds a second copy, so the list holds 2.
        assertEquals(String.format(tr(Lang.IMPORTED), "Castle"), said("levelsSaid", zip));
        assertEquals(2, ((List<?>) field("levels")).size());
        tap(rows[0]);
        // An empty file is not a zip with level.ini, so the import is refused.
        assertEquals(tr(Lang.NOT_LEVEL), said("levelsSaid", tmp.newFile()));
        tap(rows[0]);
        // After a cancelled dialog no message is shown and the list is unchanged.
        answer(null);
        poll();
        assertNull(field("levelsSaid"));
        assertEquals(2, ((List<?>) field("levels")).size());
    }

    @Test
    public void moreLevelsGoesBackToTheFirstPageFromAShortLastPage() throws Exception {
        // Five levels, L1 to L5.
        for (int id = 1; id <= 5; id++) CommunityTest.level(game.get(), id, "name = L" + id);
        button(2);
        // tags[4] moves to the next page of levels.
        RectF more = ((RectF[]) field("tags"))[4];
        tap(more);
        // The first page starts at 0 and the second at 3.
        assertEquals(3, field("levelsAt"));
        tap(more);
        // The second page holds only levels 4 and 5, so the next tap goes back to the start, 0.
        assertEquals(0, field("levelsAt"));
    }

    @Test
    public void looksAreKeptAndAPickedPadPictureIsFramed() throws Exception {
        button(3);
        RectF[] rows = (RectF[]) field("tags");
        // Taps the swatch at index 1 in the third row.
        tap(((Craft) field("craft")).swatchX(rows[2], 1), rows[2].centerY());
        button(-1);
        button(0);
        tap(rows[3]);
        tap(rows[1]);
        // Read after the taps so it can be compared once the activity has restarted.
        int colour = Craft.COG;
        assertTrue(colour != 0);
        button(-1);
        tap(rows[1]);
        File photo = tmp.newFile("photo.png");
        // A 64x48 red PNG, picked below as the pad picture.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answer(Uri.fromFile(photo));
        // Waits up to 50 polls for page 5.
        for (int i = 0; i < 50 && (int) field("page") != 5; i++) poll();
        button(-1);
        // The picked picture is kept as thor_pad.jpg in the app's files folder.
        assertTrue(new File(game.get().getFilesDir(), "thor_pad.jpg").isFile());
        game.pause().stop().destroy();
        start();
        // theme, COG and PAD_PIC are all checked on a fresh activity.
        assertEquals(2, field("theme"));
        assertEquals(colour, Craft.COG);
        assertNotNull(Craft.PAD_PIC);
    }

    @Test
    public void reportRowSavesThisRunsLogAndSettings() throws Exception {
        button(1);
        RectF[] rows = (RectF[]) field("tags");
        tap(rows[0]);
        File zip = new File(tmp.getRoot(), "report.zip");
        // The first request is cancelled: no file may appear and no message may show.
        tap(rows[4]);
        answer(null);
        poll();
        assertFalse(zip.exists());
        assertNull(field("reportSaid"));
        tap(rows[4]);
        assertEquals(tr(Lang.REPORT_SAVED), said("reportSaid", zip));
        // Maps each zip entry's name to its text.
        Map<String, String> files = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                files.put(e.getName(), new String(in.readAllBytes()));
            }
        }
        assertTrue(files.get("nativ.log").contains("env RECOMP_TITLE=PCSF00021"));
        assertTrue(files.get("settings.ini").contains("thor_skip_intro = 1"));
        // The entry's text is printed if the check fails.
        assertTrue(files.get("device.txt"), files.get("device.txt").startsWith("app 1.0 (1)"));
    }
}
