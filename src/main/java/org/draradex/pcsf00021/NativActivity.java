/*
 * Hosts a native game runtime inside SDL's activity and prepares everything it reads before it
 * starts. When SDL asks for launch arguments, getArguments first sends stdout and stderr to a
 * rotating log file. It then copies or locates the game and module images, sets RECOMP_*
 * environment variables, applies overrides from env.txt, and returns the image path, entry and a
 * fixed third argument. ThorBottom calls back through static hooks to open system file dialogs.
 * Their answers arrive in onActivityResult, are handled on worker threads, and are reported back
 * on the UI thread. Trigger input, full-screen mode, landscape orientation and refresh rate are
 * kept here as well.
 */
package org.draradex.pcsf00021;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.Consumer;

import org.libsdl.app.SDLActivity;
import org.draradex.thor.ThorBottom;
import org.draradex.thor.ThorBridge;
import org.draradex.thor.ThorMotion;

/**
 * The recompiler's host activity, built on SDLActivity. It supplies the launch arguments,
 * sets the environment the recompiler reads (RECOMP_FS / RECOMP_MODULES / RECOMP_TITLE /
 * RECOMP_GAME_NAME and more), keeps the app full-screen, and copies the per-title images
 * that ship as APK assets out to a real directory.
 *
 * One build per title: everything that differs is in the block below.
 */
public class NativActivity extends SDLActivity {

    /**
     * Log tag used for every Log call in this activity.
     */
    private static final String TAG = "Nativ";

    // ---- the only per-title values ----
    private static final String TITLE_ID = "PCSF00021";            // RECOMP_TITLE
    /**
     * Exported unchanged as RECOMP_GAME_NAME in getArguments.
     */
    private static final String GAME_NAME = "LittleBigPlanet PS Vita"; // RECOMP_GAME_NAME
    /**
     * Sets the asset name images/<BASE>.img, the copied file name <BASE>.img, and the first launch
     * argument.
     */
    private static final String BASE = "game";                     // stem of game.img
    /**
     * Each entry m stands for a file mod_m.img. Files that are missing are skipped, and the ones
     * found are joined in this order into RECOMP_MODULES.
     */
    private static final String[] MODULES = {                      // module images, in asset folder
            "libc", "libgxm_es4", "libgpu_es4", "libfios2", "libscemp4",
    };
    /**
     * Passed as the second launch argument exactly as written.
     */
    private static final String ENTRY = "0x81006e8c";              // program entry, hex
    /**
     * When false, the shader files are still deleted from disk but never copied again, so neither
     * RECOMP_SHADER_RECIPES_SHIPPED nor RECOMP_SPV_PACK is set.
     */
    private static final boolean HAS_SHADERS = true;               // ship shaders.txt + spv.pack?

    /**
     * SDL calls this with the size and orientation hint it wants. All arguments are ignored and
     * landscape is requested every time.
     */
    @Override
    public void setOrientationBis(int w, int h, boolean resizable, String hint) {
        // Landscape only, always.
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // THOR: the bottom screen, the picture picker and the level import/export all live in
    // ThorBottom. For exports we keep the level index until the system file dialog answers.
    private ThorBottom thor;
    /**
     * Created in onCreate, started in onStart and stopped in onStop, so it only runs while the
     * activity is visible.
     */
    private ThorMotion motion;
    /**
     * Index of the level being exported. It is read when the save dialog returns, and stays -1
     * until the first export.
     */
    private int exporting = -1;
    /**
     * Key of the picture being replaced, kept while the picker is open. It becomes part of the
     * output file names thor_<key>.new.jpg and thor_<key>.part.
     */
    private String picking;
    /**
     * The four request codes must differ, because onActivityResult sends each result to its
     * handler only by this code.
     */
    private static final int PICK_PICTURE = 4712;
    private static final int SAVE_LEVEL = 4713;
    private static final int OPEN_LEVEL = 4714;
    private static final int SAVE_REPORT = 4715;

    /**
     * Runs SDL's setup first. mSurface is read only after super.onCreate, so ThorBridge gets the
     * surface SDL created there.
     */
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        immersive(true);   // first call; onResume and focus changes repeat it
        displayRefresh();
        ThorBridge.top = mSurface;
        thor = new ThorBottom(this);
        thor.start();
        motion = new ThorMotion(this);   // started in onStart below
        // ThorBottom stores these static hooks and calls them to open the system dialogs owned by
        // this activity. Each dialog's result comes back through onActivityResult.
        ThorBottom.pickPicture = this::pickPicture;
        ThorBottom.exportLevel = this::exportLevel;
        ThorBottom.importLevel = this::importLevel;
        ThorBottom.saveReport = this::saveReport;
    }

    /**
     * Only the latest request is remembered. A second pick before the first answer replaces the
     * key that the result will use.
     */
    private void pickPicture(String key) {
        picking = key;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        // Pin the picker to the default display, like the level pickers below.
        try {
            startActivityForResult(pick, PICK_PICTURE, android.app.ActivityOptions.makeBasic()
                            .setLaunchDisplayId(android.view.Display.DEFAULT_DISPLAY).toBundle());
        } catch (Exception e) { Log.e(TAG, "no picture picker", e); }
    }

    /**
     * Routes results by request code. Level and report results go to their own handlers, unknown
     * codes go to SDL, and only picture results continue below.
     */
    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        if (req == SAVE_LEVEL || req == OPEN_LEVEL) { levelPicked(req, res, data); return; }
        if (req == SAVE_REPORT) { reportPicked(res, data); return; }
        if (req != PICK_PICTURE) { super.onActivityResult(req, res, data); return; }
        String key = picking;
        // A cancelled pick, an empty result, or no pending key does nothing, and no notification
        // is sent.
        if (res != RESULT_OK || data == null || data.getData() == null || key == null) return;
        android.net.Uri uri = data.getData();
        // Decoding, scaling and JPEG encoding run on a worker thread so the UI thread is not
        // blocked.
        new Thread(() -> {
            try {
                Bitmap bmp;
                if (Build.VERSION.SDK_INT >= 28) {
                    // Subsample large pictures while decoding instead of decoding them fully
                    // and shrinking afterwards.
                    bmp = ImageDecoder.decodeBitmap(
                            ImageDecoder.createSource(getContentResolver(), uri),
                            (decoder, info, src) -> {
                                // The software allocator keeps the decoded pixels in ordinary
                                // memory, where the scaling and compress calls below can use them.
                                decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                                int big = Math.max(info.getSize().getWidth(), info.getSize().getHeight());
                                // Example: a 4000 px long side is over 3200, so the sample size is
                                // 4000/1600 = 2 and it decodes at 2000 px. A 3200 px picture is
                                // decoded at full size and halved by the scaling step below.
                                if (big > 3200) decoder.setTargetSampleSize(big / 1600);
                            });
                } else {
                    // Before API 28 the picture is decoded at full size and only the scaling step
                    // below shrinks it.
                    bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                }
                // At most 1600 px on the long side.
                float scale = Math.min(1f, 1600f / Math.max(bmp.getWidth(), bmp.getHeight()));
                // Example: 2000x1500 gives scale 0.8, so the result is 1600x1200. Math.max(1, …)
                // keeps a very thin side from rounding down to 0 px.
                if (scale < 1f) bmp = Bitmap.createScaledBitmap(bmp,
                        Math.max(1, Math.round(bmp.getWidth() * scale)),
                        Math.max(1, Math.round(bmp.getHeight() * scale)), true);
                // The final name, which ThorBottom's picture code is told about once it appears.
                java.io.File f = new java.io.File(getFilesDir(), "thor_" + key + ".new.jpg");
                java.io.File tmp = new java.io.File(getFilesDir(), "thor_" + key + ".part");
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(tmp)) {
                    // JPEG at quality 92. The try block closes the stream, so the whole file is on
                    // disk before the rename.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 92, out);
                }
                // Publish whole or not at all: write to a temporary file, then rename.
                if (tmp.renameTo(f)) {
                    // The hook is read when the file is ready. If none is set, the file is still
                    // written but nobody is told.
                    Runnable notify = ThorBottom.pictureChanged;
                    if (notify != null) runOnUiThread(notify);
                }
            } catch (Throwable e) { Log.e(TAG, "picture", e); }
        }, "picture").start();
    }

    // ---- levels: export/import through the system file dialog ----

    private void exportLevel(int index, String name) {
        // Kept in a field because the slot number cannot travel through the dialog. levelPicked
        // reads it when the result comes back.
        exporting = index;
        // Replaces each of the characters \ / : * ? " < > | with an underscore before adding the
        // fixed suffix. Example: "a/b:c" becomes "a_b_c" followed by the suffix.
        String fn = name.replaceAll("[\\\\/:*?\"<>|]", "_") + " (LittleBigPlanet).zip";
        Intent doc = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .setType("application/zip").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_TITLE, fn);
        // Pin the picker to the default display.
        try { startActivityForResult(doc, SAVE_LEVEL,
                        android.app.ActivityOptions.makeBasic()
                                .setLaunchDisplayId(android.view.Display.DEFAULT_DISPLAY)
                                .toBundle()); }
        catch (Exception e) { Log.e(TAG, "no file picker", e); }
    }

    /**
     * Offers any file type but lists three zip-like MIME types, since some providers label zip
     * files as generic binary data.
     */
    private void importLevel() {
        Intent doc = new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
                        "application/zip", "application/x-zip-compressed", "application/octet-stream" });
        try { startActivityForResult(doc, OPEN_LEVEL,
                        android.app.ActivityOptions.makeBasic()
                                .setLaunchDisplayId(android.view.Display.DEFAULT_DISPLAY)
                                .toBundle()); }
        catch (Exception e) { Log.e(TAG, "no file picker", e); }
    }

    /**
     * Handles both level dialogs. A cancel returns quietly, and ThorBottom gets no callback in
     * that case.
     */
    private void levelPicked(int req, int res, Intent data) {
        if (res != RESULT_OK || data == null || data.getData() == null) return;
        android.net.Uri uri = data.getData();
        // Captured now, on the UI thread, so the worker uses the slot that was pending when the
        // dialog answered.
        int slot = exporting;
        new Thread(() -> {
            String msg = null;
            try {
                // The stream comes from the picked URI in write mode for export or read mode for
                // import. ThorBottom's result text is passed on to the callback.
                msg = req == SAVE_LEVEL
                        ? ThorBottom.exportTo(NativActivity.this, slot,
                                getContentResolver().openOutputStream(uri, "w"))
                        : ThorBottom.importFrom(NativActivity.this,
                                getContentResolver().openInputStream(uri));
            } catch (Throwable e) { Log.e(TAG, "level", e); }
            // Runs even after an exception. In that case msg is still null, and the callback
            // receives null.
            Consumer<String> back = ThorBottom.levelsChanged;
            String m = msg;
            if (back != null) runOnUiThread(() -> back.accept(m));
        }, "level").start();
    }

    /** THOR menu's Report button: ask where to save the diagnostics zip. The system dialog is
        pinned to the default display, same as the level pickers above. */
    private void saveReport() {
        // The name carries the local date and time to the minute. Locale.ROOT keeps the digits and
        // format the same on every device language.
        String fn = "LittleBigPlanet report " + new java.text.SimpleDateFormat(
                "yyyy-MM-dd HH-mm", java.util.Locale.ROOT).format(new java.util.Date()) + ".zip";
        Intent doc = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .setType("application/zip").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_TITLE, fn);
        // If no dialog can be started, the menu is told at once that the report failed.
        try { startActivityForResult(doc, SAVE_REPORT,
                        android.app.ActivityOptions.makeBasic()
                                .setLaunchDisplayId(android.view.Display.DEFAULT_DISPLAY)
                                .toBundle()); }
        catch (Exception e) { Log.e(TAG, "no file picker", e); reportBack(false); }
    }

    /**
     * Hands the outcome to ThorBottom's report callback on the UI thread, if one is set.
     */
    private void reportBack(boolean ok) {
        Consumer<Boolean> back = ThorBottom.reportDone;
        if (back != null) runOnUiThread(() -> back.accept(ok));
    }

    /**
     * A cancelled dialog returns here without calling reportBack.
     */
    private void reportPicked(int res, Intent data) {
        if (res != RESULT_OK || data == null || data.getData() == null) return;
        android.net.Uri uri = data.getData();
        // ok becomes true only after writeReport finishes and the output stream closes without an
        // exception. reportBack is always called from this thread afterwards.
        new Thread(() -> {
            boolean ok = false;
            try (java.io.OutputStream out = getContentResolver().openOutputStream(uri, "w")) {
                writeReport(out);
                ok = true;
            } catch (Throwable e) { Log.e(TAG, "report", e); }
            reportBack(ok);
        }, "report").start();
    }

    /** The report: the current and previous log, the crash folder, the launcher's settings,
        the exit reasons the OS recorded, device memory and storage, and a listing of the
        save folder. */
    private void writeReport(java.io.OutputStream out) throws java.io.IOException {
        // Logs and crash copies are read from the same folder redirectStdio writes to: external
        // app files if available, otherwise private files.
        java.io.File dir = getExternalFilesDir(null);
        if (dir == null) dir = getFilesDir();
        // Closing the zip writes its central directory and also closes the destination stream.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zipTail(zip, new java.io.File(dir, "nativ.log"), "nativ.log");
            zipTail(zip, new java.io.File(dir, "nativ-prev.log"), "nativ-prev.log");
            // listFiles returns null when the folder does not exist, and then no crash entries are
            // added.
            java.io.File[] crashes = new java.io.File(dir, "crashes").listFiles();
            if (crashes != null) for (java.io.File c : crashes)
                zipTail(zip, c, "crashes/" + c.getName());
            // Read from the private folder, not from the log folder used above.
            zipTail(zip, new java.io.File(getFilesDir(), "settings.ini"), "settings.ini");
            // Every exit the OS recorded (up to 16), each with its trace when there is one.
            StringBuilder exits = new StringBuilder();
            // Exit history is only available from API 30. On older systems the text entry says
            // "(none recorded)".
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                try {
                    int k = 0;
                    // Package name, pid 0 (every process of the package) and at most 16 records.
                    for (android.app.ApplicationExitInfo x : ((android.app.ActivityManager)
                            getSystemService(ACTIVITY_SERVICE)).getHistoricalProcessExitReasons(
                            getPackageName(), 0, 16)) {
                        // Reason codes inside the table get its name, and any other code is
                        // written as a plain number.
                        String name = x.getReason() >= 0 && x.getReason() < EXIT_REASONS.length
                                ? EXIT_REASONS[x.getReason()] : String.valueOf(x.getReason());
                        // pss and rss come in kilobytes, so dividing by 1024 gives MB. Each record
                        // is one summary line followed by an indented description line.
                        exits.append(k).append("  ").append(new java.util.Date(x.getTimestamp()))
                                .append("  ").append(name).append("  status ").append(x.getStatus())
                                .append("  importance ").append(x.getImportance())
                                .append("  pss ").append(x.getPss() / 1024).append(" MB")
                                .append("  rss ").append(x.getRss() / 1024).append(" MB")
                                .append("  ").append(x.getProcessName())
                                .append("\n    ").append(x.getDescription()).append('\n');
                        // The trace is capped at 32 MB.
                        try (java.io.InputStream trace = x.getTraceInputStream()) {
                            if (trace != null) {
                                // Example: record 0 ending as an ANR gives the entry
                                // exit/0-anr.txt, and a native crash gives
                                // exit/0-crash-native.trace.
                                zip.putNextEntry(new java.util.zip.ZipEntry(
                                        "exit/" + k + "-" + name + (x.getReason()
                                                == android.app.ApplicationExitInfo.REASON_ANR
                                                ? ".txt" : ".trace")));
                                // Stops reading once at least 32 MB (32 << 20 bytes) has been
                                // copied.
                                pump(trace, zip, 32L << 20);
                                zip.closeEntry();
                            }
                        } catch (Throwable e) {
                            // A failing trace is noted in the text and the loop goes on to the
                            // next record.
                            exits.append("    (trace: ").append(e).append(")\n");
                        }
                        k++;
                    }
                } catch (Throwable e) {
                    exits.append("exit reasons: ").append(e).append('\n');
                }
            }
            // Always written, so the zip always has this entry even when the list is empty.
            zipText(zip, "exit-reasons.txt", exits.length() > 0 ? exits.toString()
                    : "(none recorded)\n");
            // Device summary. Each lookup that may throw has its own try block, so one failure
            // still leaves the rest.
            StringBuilder info = new StringBuilder();
            try {
                android.content.pm.PackageInfo pi =
                        getPackageManager().getPackageInfo(getPackageName(), 0);
                info.append("app ").append(pi.versionName).append(" (")
                        .append(android.os.Build.VERSION.SDK_INT >= 28 ? pi.getLongVersionCode()
                                : pi.versionCode).append(")\n");
            } catch (Exception ignored) { }
            info.append("device ").append(android.os.Build.MANUFACTURER).append(' ')
                    .append(android.os.Build.MODEL)
                    .append("  board ").append(android.os.Build.BOARD)
                    .append("  hardware ").append(android.os.Build.HARDWARE);
            // SOC_MODEL exists only from API 31.
            if (android.os.Build.VERSION.SDK_INT >= 31)
                info.append("  soc ").append(android.os.Build.SOC_MODEL);
            info.append("\nandroid ").append(android.os.Build.VERSION.RELEASE)
                    .append(" (sdk ").append(android.os.Build.VERSION.SDK_INT)
                    .append(")  build ").append(android.os.Build.DISPLAY).append('\n');
            try {
                android.app.ActivityManager am = (android.app.ActivityManager)
                        getSystemService(ACTIVITY_SERVICE);
                android.app.ActivityManager.MemoryInfo mem =
                        new android.app.ActivityManager.MemoryInfo();
                am.getMemoryInfo(mem);
                // Byte counts shifted right by 20 give MB. Example: 8589934592 bytes becomes 8192
                // MB.
                info.append("memory ").append(mem.totalMem >> 20).append(" MB, free ")
                        .append(mem.availMem >> 20).append(" MB, low ").append(mem.lowMemory)
                        .append(", threshold ").append(mem.threshold >> 20).append(" MB\n");
                // Free and total space of the volume that holds the private files folder.
                android.os.StatFs sfs = new android.os.StatFs(getFilesDir().getAbsolutePath());
                info.append("storage free ").append(sfs.getAvailableBytes() >> 20).append(" MB of ")
                        .append(sfs.getTotalBytes() >> 20).append(" MB\n");
            } catch (Throwable e) { info.append(String.valueOf(e)).append('\n'); }
            info.append("\nsave folder (fs/savedata0):\n");
            // Starts at depth 0, so .community at the top of the save folder is summarised instead
            // of listed.
            list(new java.io.File(getFilesDir(), "fs/savedata0"), "", info, 0);
            zipText(zip, "device.txt", info.toString());
        }
    }

    /**
     * Adds a file's last 24 MB as a zip entry. A missing path or a path that is not a regular file
     * adds no entry.
     */
    private static void zipTail(java.util.zip.ZipOutputStream zip, java.io.File f, String name)
            throws java.io.IOException {
        if (!f.isFile()) return;
        // Only the last 24 MB, streamed rather than buffered.
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(f, "r")) {
            // Example: a 30 MB file starts at the 6 MB offset, and a 1 MB file starts at 0, so all
            // of it is copied.
            raf.seek(Math.max(0, raf.length() - (24L << 20)));
            zip.putNextEntry(new java.util.zip.ZipEntry(name));
            byte[] buf = new byte[65536];
            for (int n; (n = raf.read(buf)) > 0; ) zip.write(buf, 0, n);
            zip.closeEntry();
        }
    }

    /**
     * Adds one entry holding the text as UTF-8.
     */
    private static void zipText(java.util.zip.ZipOutputStream zip, String name, String text)
            throws java.io.IOException {
        zip.putNextEntry(new java.util.zip.ZipEntry(name));
        zip.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * Copies in 64 KB blocks until end of stream or until the running total reaches max. The last
     * block may take the total a little past max.
     */
    private static void pump(java.io.InputStream in, java.io.OutputStream out, long max)
            throws java.io.IOException {
        byte[] buf = new byte[65536];
        long total = 0;
        while (total < max) {
            int n = in.read(buf);
            if (n <= 0) break;
            out.write(buf, 0, n);
            total += n;
        }
    }

    /**
     * Position i names reason code i from ApplicationExitInfo, so the order must match those
     * codes. Codes past the end are printed as numbers.
     */
    private static final String[] EXIT_REASONS = {
        "unknown", "exit-self", "signaled", "low-memory", "crash", "crash-native", "anr",
        "initialization-failure", "permission-change", "excessive-resource-usage",
        "user-requested", "user-stopped", "dependency-died", "other", "freezer",
        "package-state-change", "package-updated",
    };

    /**
     * Appends one line per entry: folders with a slash, files with size and modification time.
     * Paths are given relative to the starting folder through pre.
     */
    private static void list(java.io.File dir, String pre, StringBuilder out, int depth) {
        java.io.File[] kids = dir.listFiles();
        // Stops at a depth greater than 4, so at most five levels of folders are listed. An
        // unreadable or missing folder adds nothing.
        if (kids == null || depth > 4) return;
        // Sorting by path makes the listing the same from one run to the next.
        java.util.Arrays.sort(kids);
        for (java.io.File k : kids) {
            // Only at the top level the level folder gets one summary line and is not walked.
            if (k.getName().equals(".community") && depth == 0) {
                out.append("  .community/ (levels)\n");
            } else if (k.isDirectory()) {
                out.append("  ").append(pre).append(k.getName()).append("/\n");
                list(k, pre + k.getName() + "/", out, depth + 1);
            } else {
                out.append("  ").append(pre).append(k.getName()).append("  ")
                        .append(k.length()).append("  ")
                        .append(new java.util.Date(k.lastModified())).append('\n');
            }
        }
    }

    // ---- triggers: ONE bridge (ThorBridge.trigger) ----
    // Analog axes and L2/R2 keys are merged so neither source can swallow the other, and an
    // unchanged value is not resent.
    private final float[] trigAxis = { 0f, 0f };
    /**
     * Digital L2/R2 state, 1 while pressed and 0 when released, kept apart from the analog values.
     */
    private final float[] trigKey = { 0f, 0f };
    /**
     * Last value sent for each trigger. -1 matches no real value, so the first call always sends.
     */
    private final float[] trigSent = { -1f, -1f };

    /**
     * Sends the larger of the analog and key values. Example: axis 0.4 with the key down sends 1;
     * after the key is released, 0.4 is sent again because it differs from the last value.
     */
    private void trigger(int i) {
        float v = Math.max(trigAxis[i], trigKey[i]);
        if (v == trigSent[i]) return;
        trigSent[i] = v;
        // trigSent was updated before the call, so it is reset here. Otherwise the next call would
        // see the same value and skip it.
        try { ThorBridge.trigger(i, v); } catch (UnsatisfiedLinkError e) {
            trigSent[i] = -1f;   // native side not loaded: send again next time
        }
    }

    /**
     * Reads trigger axes from joystick move events before SDL handles the same event.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent e) {
        // The mask test requires every joystick source bit, not just any one of them.
        if ((e.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                && e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Some controllers report triggers on the brake and gas axes instead of the trigger
            // axes, so the larger value of each pair is used.
            trigAxis[0] = Math.max(e.getAxisValue(MotionEvent.AXIS_LTRIGGER),
                    e.getAxisValue(MotionEvent.AXIS_BRAKE));
            trigAxis[1] = Math.max(e.getAxisValue(MotionEvent.AXIS_RTRIGGER),
                    e.getAxisValue(MotionEvent.AXIS_GAS));
            trigger(0); trigger(1);
        }
        return super.dispatchGenericMotionEvent(e);   // SDL's joystick handling still runs
    }

    /**
     * Turns L2/R2 button presses into full or zero trigger values. The key event still goes to
     * SDL.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        int kc = e.getKeyCode();
        // Auto-repeat events are ignored, so a held key sends once.
        if ((kc == KeyEvent.KEYCODE_BUTTON_L2 || kc == KeyEvent.KEYCODE_BUTTON_R2)
                && e.getRepeatCount() == 0) {
            int i = kc == KeyEvent.KEYCODE_BUTTON_R2 ? 1 : 0;
            // Any action other than down, such as up, counts as released.
            trigKey[i] = e.getAction() == KeyEvent.ACTION_DOWN ? 1f : 0f;
            trigger(i);
        }
        return super.dispatchKeyEvent(e);
    }

    /**
     * Brings the native side and ThorBottom back from the away state, then restarts motion input.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ThorBridge.away(false);
        if (thor != null) thor.away(false);
        if (motion != null) motion.start();
    }

    /**
     * The reverse of onStart: motion stops first, then the native side and ThorBottom are marked
     * away, all before SDL's own stop runs.
     */
    @Override
    protected void onStop() {
        if (motion != null) motion.stop();
        ThorBridge.away(true);
        if (thor != null) thor.away(true); // before super
        super.onStop();
    }

    /**
     * Stops ThorBottom before SDL tears down the activity.
     */
    @Override
    protected void onDestroy() {
        if (thor != null) thor.stop();
        super.onDestroy();
    }

    /**
     * Ask the display for the wanted refresh rate: 60 by default, 120 when RECOMP_DISPLAY_HZ
     * is "120" or the marker file display_hz_120 exists. The mode whose refresh rate is
     * closest to it is requested too. This only asks; the system decides.
     */
    private void displayRefresh() {
        // Without a window there is nothing to set.
        android.view.Window w = getWindow();
        if (w == null) return;
        String env = System.getenv("RECOMP_DISPLAY_HZ");
        // 120 only when the variable is exactly "120" after trimming, or when the marker file
        // exists. Anything else gives 60.
        float want = 120f;
        if (env == null || !env.trim().equals("120")) {
            // Persistent marker, so no environment variable is needed.
            java.io.File dir = getExternalFilesDir(null);
            if (dir == null) dir = getFilesDir();
            if (!new java.io.File(dir, "display_hz_120").exists()) want = 60f;
        }
        android.view.Display d = w.getWindowManager().getDefaultDisplay();
        int best = -1; float bestD = 1e9f;
        // Picks the mode with the smallest difference, and the first one listed on a tie. Example:
        // with modes 60 and 90 and a wanted 120, the 90 Hz mode is picked.
        for (android.view.Display.Mode m : d.getSupportedModes()) {
            float dr = Math.abs(m.getRefreshRate() - want);
            if (dr < bestD) { bestD = dr; best = m.getModeId(); }
        }
        android.view.WindowManager.LayoutParams lp = w.getAttributes();
        lp.preferredRefreshRate = want;                       // the hint; the system decides
        // best stays -1 only when the display lists no modes, and then only the rate hint is set.
        if (best >= 0) lp.preferredDisplayModeId = best;
        w.setAttributes(lp);
        Log.i(TAG, "display: refresh " + want + " Hz, mode id " + best);
    }

    /**
     * Hides the system bars again after returning, without repeating the one-time layout setup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        immersive(false);
    }

    /**
     * Dialogs and system UI can bring the bars back, so they are hidden again whenever focus
     * returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) immersive(false);
    }

    /** True full-screen: hide the status and navigation bars (an edge swipe shows them for a
     * moment). On the first call also draw edge to edge and into short-edge display cut-outs. */
    private void immersive(boolean first) {
        // Without a window there is nothing to change.
        android.view.Window w = getWindow();
        if (w == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The layout change is made only on the first call, from onCreate. Later calls only
            // hide the bars.
            if (first) {
                // Edge to edge: the window is not fitted inside the system bars.
                w.setDecorFitsSystemWindows(false);
            }
            android.view.WindowInsetsController wic = w.getInsetsController();
            if (wic != null) {
                wic.hide(android.view.WindowInsets.Type.systemBars());
                wic.setSystemBarsBehavior(
                        android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // The older flag API for sticky immersive mode, for systems before API 30. The layout
            // flags let content sit under the hidden bars.
            w.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Display cut-outs on the short edges may hold content from API 28 onward. This is set
        // only once.
        if (first && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            android.view.WindowManager.LayoutParams lp = w.getAttributes();
            lp.layoutInDisplayCutoutMode =
                    android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            w.setAttributes(lp);
        }
    }

    /** A persistent copy of everything the game prints to stdout and stderr (nativ.log). The
        previous session's log is kept as nativ-prev.log, and when that session ended in a
        crash a timestamped copy goes to the crashes folder, which keeps the last five. */
    private void redirectStdio() {
        // Rotates the log, then points the process's stdout and stderr file descriptors at a fresh
        // nativ.log, so native output goes there. Any failure is logged and the game starts
        // without the file.
        try {
            java.io.File log = getExternalFilesDir(null);
            if (log == null) log = getFilesDir();
            java.io.File out = new java.io.File(log, "nativ.log");
            // An empty log is not rotated, so it cannot push out the previous one.
            if (out.length() > 0) {
                java.io.File prev = new java.io.File(log, "nativ-prev.log");
                // Any earlier previous log is removed so the current one takes its name.
                prev.delete();
                out.renameTo(prev);
                if (crashed(prev)) {
                    java.io.File cdir = new java.io.File(log, "crashes");
                    cdir.mkdirs();
                    java.io.File[] old = cdir.listFiles();
                    // Example: with 5 crash copies, the loop deletes indexes 0..0, the oldest by
                    // name, leaving 4; the copy below brings it back to 5.
                    if (old != null && old.length >= 5) {
                        java.util.Arrays.sort(old);
                        for (int i = 0; i <= old.length - 5; i++) old[i].delete();
                    }
                    // The copy is named after the log's modification time, which is when that
                    // session last wrote to it.
                    copy(prev, new java.io.File(cdir, "crash-" + new java.text.SimpleDateFormat(
                            "yyyyMMdd-HHmmss", java.util.Locale.ROOT)
                            .format(new java.util.Date(prev.lastModified())) + ".log"));
                }
            }
            // Truncates or creates the file with mode 0666, which the process umask may reduce.
            java.io.FileDescriptor fd = android.system.Os.open(out.getAbsolutePath(),
                    android.system.OsConstants.O_WRONLY | android.system.OsConstants.O_CREAT
                            | android.system.OsConstants.O_TRUNC, 0666);
            // dup2 makes descriptors 1 and 2 refer to the file, so native printf and stderr writes
            // go to it.
            android.system.Os.dup2(fd, android.system.OsConstants.STDOUT_FILENO);
            android.system.Os.dup2(fd, android.system.OsConstants.STDERR_FILENO);
            // The original descriptor can be closed because the two duplicates keep the file open.
            android.system.Os.close(fd);
            // Tells the native side where its log is.
            put("RECOMP_LOG_FILE", out.getAbsolutePath());
        } catch (Exception e) {
            Log.e(TAG, "stdio redirect", e);                    // best effort: logcat still works
        }
    }

    /** Did this session end in a crash? Looks at the last 64 KB of the log. */
    private static boolean crashed(java.io.File log) {
        // Any read error counts as no crash.
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(log, "r")) {
            // 64 << 10 = 65536 bytes. Example: a 200000 byte log is read from offset 134464, and a
            // 10000 byte log is read whole.
            long start = Math.max(0, raf.length() - (64 << 10));
            byte[] tail = new byte[(int)(raf.length() - start)];
            raf.seek(start);
            raf.readFully(tail);
            String t = new String(tail, java.nio.charset.StandardCharsets.UTF_8);
            // Only these two marker texts count as a crash. Any other ending is treated as a
            // normal exit.
            return t.contains("== crash") || t.contains("Fatal signal");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies a file byte for byte in 64 KB blocks. Errors are ignored, so a failed crash copy can
     * leave a partial or missing file.
     */
    private static void copy(java.io.File src, java.io.File dst) {
        try (java.io.FileInputStream in = new java.io.FileInputStream(src);
             java.io.FileOutputStream out = new java.io.FileOutputStream(dst)) {
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (Exception ignored) { }
    }

    /** Set an environment variable for the recompiler. */
    private void put(String k, String v) {
        // The overwrite flag is true, so later calls replace earlier ones. This is how env.txt can
        // override the values set before it. A failure is only logged.
        try {
            android.system.Os.setenv(k, v, true);
        } catch (Exception e) {
            Log.e(TAG, "setenv " + k, e);
        }
    }

    /**
     * SDL calls this to get the native program's arguments. Each environment variable is set here,
     * before the values are returned.
     */
    @Override
    protected String[] getArguments() {
        redirectStdio();   // the persistent log first, so everything below lands in the file
        // Unpacked install: libgame.so sits under fs/app0/code and the APK ships no game image;
        // the images are then read from that folder.
        java.io.File code = new java.io.File(getFilesDir(), "fs/app0/code");
        // Unpacked mode needs libgame.so on disk and no game image among the assets. If both
        // exist, the asset image wins.
        boolean unpack = new java.io.File(code, "libgame.so").isFile()
                && !assetExists("images/" + BASE + ".img");
        // In unpacked mode the native side is also given the library path.
        if (unpack) put("RECOMP_GAME_PACK", new java.io.File(code, "libgame.so").getAbsolutePath());

        // Otherwise the images ship as assets and are copied to the private images folder.
        java.io.File imgDir = unpack ? code : images();

        if (!unpack) {
            // copyAsset keeps an existing non-empty copy. images() clears the folder after an app
            // update, so a new install copies again.
            copyAsset("images/" + BASE + ".img", new java.io.File(imgDir, BASE + ".img"));
        }
        // The module images; only those present are passed on.
        StringBuilder mods = new StringBuilder();
        for (String m : MODULES) {
            String name = "mod_" + m + ".img";
            java.io.File f = new java.io.File(imgDir, name);
            // Unpacked mode only checks for the file. Asset mode copies it, and a missing asset
            // returns false and leaves the module out.
            boolean ok = unpack ? f.isFile()
                    : copyAsset("images/" + name, f);
            if (ok) {
                // Comma-separated absolute paths, with no trailing comma. If none are found, the
                // value is empty.
                if (mods.length() > 0) mods.append(',');
                mods.append(f.getAbsolutePath());
            }
        }

        // fs: the game's emulated storage. The private one is used when it holds app0,
        // otherwise the one in the external app folder.
        java.io.File appData = getExternalFilesDir(null);
        if (appData == null) appData = getFilesDir();   // external storage unavailable: use app-private
        // The private fs is chosen only when it already holds an app0 folder. Otherwise the
        // external (or fallback) fs is used, and it is created if missing.
        java.io.File fs = new java.io.File(getFilesDir(), "fs");
        if (!new java.io.File(fs, "app0").isDirectory()) {
            fs = new java.io.File(appData, "fs");
        }
        // Creates the chosen folder and its parents so the path in RECOMP_FS exists.
        fs.mkdirs();

        put("RECOMP_FS", fs.getAbsolutePath());
        put("RECOMP_MODULES", mods.toString());
        put("RECOMP_TITLE", TITLE_ID);
        put("RECOMP_GAME_NAME", GAME_NAME);
        put("RECOMP_METRICS", "1");   // live stats overlay
        // ThorBottom decides the tier; only "lite" or "full" is passed on.
        put("RECOMP_THOR_TIER", ThorBottom.lite() ? "lite" : "full");
        // The shader cache lives in the external app folder.
        put("RECOMP_SHADER_CACHE", new java.io.File(appData, "shader_cache").getAbsolutePath());
        // Fixed online settings. env.txt below can still replace any of them.
        put("RECOMP_ONLINE", "1");
        put("RECOMP_ONLINE_NO_DHT", "1");
        put("RECOMP_ONLINE_OVERLAY", "0");
        put("RECOMP_THOR", "1");

        // Screens narrower than 16:10 fill the screen; 4:3 on request (env var or marker file).
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: 1600x1200 is 1.33, so it counts as tall. 16:10 is exactly 1.6 and does not, and
        // 2400x1080 does not either. A zero height counts as not tall.
        boolean tall = dm.heightPixels > 0 && (float) dm.widthPixels / dm.heightPixels < 1.6f;
        if (tall) put("RECOMP_ASPECT_MODE", "fill");
        // The marker is looked for in the external or fallback folder, the same place as the
        // refresh marker.
        boolean aspect43 = System.getenv("RECOMP_ASPECT_43") != null
                || new java.io.File(appData, "aspect_43").exists();
        // The 4:3 request takes effect only on tall screens, and it also switches the HUD drawing
        // mode.
        if (tall && aspect43) {
            put("RECOMP_ASPECT_43", "1");
            put("RECOMP_HUD_DRAWS", "2d");
        }
        Log.i(TAG, "aspect: tall=" + tall + " ext=" + appData + " aspect43=" + aspect43);

        // Shipped shader recipes: delete any stale on-disk copy first (copyAsset keeps an
        // existing file), then copy the current one.
        java.io.File staleRecipes = new java.io.File(getFilesDir(), "shaders.txt");
        // The copy is deleted first because copyAsset would keep an old file, so each launch takes
        // the version shipped in the APK.
        staleRecipes.delete();
        // The variable is set only when the copy succeeds. A missing asset leaves it unset.
        if (HAS_SHADERS && copyAsset("shaders.txt", new java.io.File(getFilesDir(), "shaders.txt"))) {
            put("RECOMP_SHADER_RECIPES_SHIPPED",
                    new java.io.File(getFilesDir(), "shaders.txt").getAbsolutePath());
        }
        // Shipped SPIR-V pack, refreshed the same way.
        java.io.File spvPack = new java.io.File(getFilesDir(), "spv.pack");
        // Deleted each launch for the same reason as shaders.txt.
        spvPack.delete();
        if (HAS_SHADERS && copyAsset("spv.pack", spvPack)) {
            put("RECOMP_SPV_PACK", spvPack.getAbsolutePath());
        }

        // env.txt in the private files dir: extra KEY=VALUE environment settings, one per line;
        // blank lines and lines starting with # are skipped.
        java.io.File envTxt = new java.io.File(getFilesDir(), "env.txt");
        // Read last, so its values override every variable set above.
        if (envTxt.isFile()) {
            try (java.io.BufferedReader r = new java.io.BufferedReader(new java.io.FileReader(envTxt))) {
                for (String line; (line = r.readLine()) != null; ) {
                    line = line.trim();
                    int eq = line.indexOf('=');
                    // Lines with no '=' or starting with '=' are skipped. Example: "A = b=c" sets
                    // A to "b=c", because only the first '=' splits the line.
                    if (line.isEmpty() || line.startsWith("#") || eq <= 0) continue;
                    put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    Log.i(TAG, "env.txt: " + line);
                }
            } catch (Exception e) {
                Log.e(TAG, "env.txt", e);
            }
        }

        Log.i(TAG, "game data goes in " + fs.getAbsolutePath() + "/app0");

        // Image path, entry address, then a fixed third argument.
        return new String[] {
                new java.io.File(imgDir, BASE + ".img").getAbsolutePath(),    // game image
                ENTRY,                                                         // entry
                "100000000000",
        };
    }

    /** Is there an asset by this name? No throw for an absent asset. */
    private boolean assetExists(String src) {
        // Only an IOException from open counts as absent. The stream is opened just to test it and
        // closed at once.
        try {
            java.io.InputStream in = getAssets().open(src);
            if (in != null) in.close();
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The private folder the asset images are copied to. */
    private java.io.File images() {
        // Creates the folder if needed. The path is returned even when the stamp check below
        // fails.
        java.io.File dir = new java.io.File(getFilesDir(), "images");
        dir.mkdirs();
        // Stamp the folder with the package's last update time and empty it when the stamp
        // differs, so images from an older install are copied again.
        try {
            long upd = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
            java.io.File mark = new java.io.File(dir, ".installed");
            String now = Long.toString(upd);
            // A missing stamp file leaves this empty, so the first run counts as a new install.
            String was = "";
            if (mark.isFile()) {
                try (java.io.BufferedReader r =
                             new java.io.BufferedReader(new java.io.FileReader(mark))) {
                    // An empty stamp file gives null here, which never equals the current time, so
                    // the folder is cleared.
                    was = r.readLine();
                }
            }
            // Any difference, whether an update or a downgrade, clears the folder.
            if (!now.equals(was)) {
                java.io.File[] old = dir.listFiles();
                // Deletes every file, the stamp included, so the stamp is written fresh right
                // after.
                if (old != null) for (java.io.File f : old) f.delete();
                try (java.io.FileWriter w = new java.io.FileWriter(mark)) { w.write(now); }
                Log.i(TAG, "images: new install, copied again");
            }
        } catch (Exception e) {
            Log.e(TAG, "images stamp", e);
        }
        return dir;
    }

    /** Copy an asset to dst, unless dst already holds a non-empty file. */
    private boolean copyAsset(String src, java.io.File dst) {
        // True means dst is ready to use, either copied now or already there. False means the copy
        // failed and was logged.
        try {
            // An existing non-empty file is trusted as is, without comparing it to the asset.
            // Callers that need a refresh delete the file first.
            if (dst.isFile() && dst.length() > 0) return true;
            java.io.File part = new java.io.File(dst.getPath() + ".part");
            try (java.io.InputStream in = getAssets().open(src);
                 java.io.OutputStream out = new java.io.FileOutputStream(part)) {
                // Copies through a 1 MB buffer, since the game images can be large.
                byte[] buf = new byte[1 << 20];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            // Publish whole or not at all, so an interrupted copy never stands under dst's name.
            if (!part.renameTo(dst)) throw new java.io.IOException("rename " + part);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "asset " + src, e);
            return false;
        }
    }
}
