/*
 * Prepares the game's files before the game starts, then launches NativActivity. onCreate reads
 * the bundled game_files.txt manifest and starts the game at once when the manifest can't be used,
 * or when every listed file is already present with its exact size. Otherwise the user picks a
 * document tree, and a background thread either copies the listed files into fs/app0.part,
 * verifies them and renames the folder to fs/app0, or, in pack mode without a manifest, hands .pkg
 * sources to Convert. Worker threads and the UI share the static volatile fields state, progress,
 * line1, line2 and begun, which Screen reads on every draw. state leaves 0 or 2 for 1 when work
 * starts, and moves to 2 on failure or 3 on success.
 */
package org.draradex.thor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Import screen: reads the game's manifest, lets the user pick the game folder
 * and copies the files to internal storage (or converts them on the device);
 * after that it hands over to NativActivity. The user sees what went wrong.
 */
public class ImportActivity extends Activity {

    private static final String TAG = "Thor";
    /**
     * Request code for the folder picker; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int PICK = 1;
    /**
     * readList rejects a manifest whose "abi" line carries any other number.
     */
    private static final int ABI = 2;

    // States; their numbers sit on the transitions below.
    private static volatile int state = 0;          // 0 idle, 1 work, 2 failed, 3 done
    /**
     * Fraction of the work done, from 0 to 1, written by worker threads and read by drawMoving for
     * the bar width and the percentage.
     */
    private static volatile float progress = 0f;
    /**
     * Headline text; Screen compares it with tr(Lang.COPYING) to tell whether file names are being
     * copied.
     */
    private static volatile String line1 = "";
    /**
     * Second text line, or the current file name while copying.
     */
    private static volatile String line2 = "";
    // Moment when the work started, for the elapsed-time display.
    private static volatile long begun = 0;
    /**
     * Stays null when onCreate launches the game directly; worker threads check it before asking
     * for a redraw.
     */
    private Screen screen;

    /**
     * Set only while reading the bundled manifest, when one of its lines is exactly "pack".
     */
    private boolean pack;
    /**
     * Index into Lang.NAMES, also used as the language for every tr lookup.
     */
    private int lang;

    // Manifest: relative path -> size, and their sum.
    private final List<String> paths = new ArrayList<String>();
    /**
     * Parallel to paths: the entry at index i is the expected byte length of paths[i].
     */
    private final List<Long> sizes = new ArrayList<Long>();
    /**
     * Sum of sizes; used as the progress denominator and in the free-space check.
     */
    private long total;

    private String tr(int id) { return Lang.tr(lang, id); }

    /** Cycles the language, saves the choice and redraws. */
    private void nextLang() {
        // Wraps back to 0 after the last name, so with three names index 2 goes to 0. The
        // following ask(null) returns to the start screen, which also clears a shown failure.
        lang = (lang + 1) % Lang.NAMES.length;
        Lang.choose(this, lang);
        ask(null);
    }

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Keeps the display awake during long copies and conversions.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        lang = Lang.chosen(this);

        // Skip this screen when the game files are already in place.
        if (!readList(null)) { play(); return; }
        // A reason to show on the first screen; it stays null unless the stored pack manifest
        // fails to parse.
        String why = null;
        // In pack mode the bundled asset lists no files, so completeness is judged against the
        // copy of code/files.txt that importFrom leaves inside fs/app0.
        if (pack) {
            File listTxt = new File(getFilesDir(), "fs/app0/code/files.txt");
            if (listTxt.isFile()) {
                try (InputStream in = new FileInputStream(listTxt)) {
                    // The stored list replaces the empty one; when every file it names is present
                    // with the right length, the game starts. An IOException is only logged, and
                    // the screen opens with no reason.
                    if (!readList(in)) why = tr(Lang.OLD);
                    else if (complete(new File(getFilesDir(), "fs/app0")) == null) { play(); return; }
                } catch (IOException e) { Log.e(TAG, "list", e); }
            }
        } else if (complete(new File(getFilesDir(), "fs/app0")) == null
                || complete(external()) == null) {
            // Non-pack mode accepts a complete set in either internal fs/app0 or the external
            // files directory's fs/app0, although importFrom writes only the internal one.
            play();
            return;
        }

        screen = new Screen(this);
        setContentView(screen);
        // From API 30 the system bars are hidden and come back briefly on a swipe; older versions
        // keep them.
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController w = getWindow().getInsetsController();
            if (w != null) {
                w.hide(WindowInsets.Type.systemBars());
                w.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
        // state is static, so an activity recreated while a thread works only attaches a new
        // Screen. That Screen keeps redrawing itself, because onDraw reschedules while state is 1.
        if (state == 1) return;               // Work is already running.
        // An interrupted conversion is resumed.
        if (pack && Convert.begun(this)) { convert(null, 0); return; }
        ask(why);
    }

    private File external() {
        File e = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; internal storage is
        // used instead.
        return new File(e == null ? getFilesDir() : e, "fs/app0");
    }

    private void play() {
        Intent i = new Intent();
        // The target is named by class name, the package name plus ".NativActivity"; finish
        // removes this screen from the back stack.
        i.setClassName(getPackageName(), getPackageName() + ".NativActivity");
        startActivity(i);
        finish();
    }

    /** Reads the manifest (the bundled one when in is null). A "pack" line sets pack; an "abi" line must match ABI. */
    private boolean readList(InputStream in) {
        // Cleared first so a second call, for example bundled asset then files.txt, replaces the
        // list instead of appending to it.
        paths.clear();
        sizes.clear();
        total = 0;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                in != null ? in : getAssets().open("game_files.txt"), "UTF-8"))) {
            String line;
            while ((line = r.readLine()) != null) {
                // "pack" counts only in the bundled asset; it returns true at once, leaving paths
                // empty and ignoring later lines.
                if (in == null && line.equals("pack")) { pack = true; return true; }
                if (line.startsWith("abi ")) {
                    // "abi 2" passes and "abi 3" rejects the whole manifest; a non-numeric value
                    // throws and the catch returns false.
                    if (Integer.parseInt(line.substring(4).trim()) != ABI) return false;
                    continue;
                }
                // Entries look like "1048576 data.farc": size, one space, then the relative path.
                // Only the first space splits, so paths may contain spaces. Lines with no space,
                // or a leading space, are skipped.
                int sp = line.indexOf(' ');
                if (sp <= 0) continue;
                // A non-numeric size throws, and the whole manifest then counts as unreadable.
                long size = Long.parseLong(line.substring(0, sp));
                paths.add(line.substring(sp + 1));
                sizes.add(size);
                total += size;
            }
        } catch (Exception e) { return false; }
        // A manifest with no entries counts as failure; only the "pack" case above returns true
        // with none.
        return !paths.isEmpty();
    }

    /** Is the manifest complete with the right sizes in dir? If not, the reason. */
    private String complete(File dir) {
        int missing = 0;
        String first = null;
        for (int i = 0; i < paths.size(); i++) {
            File f = new File(dir, paths.get(i));
            // A missing file and a file of the wrong length both count as missing.
            if (!f.isFile() || f.length() != sizes.get(i)) {
                missing++;
                if (first == null) first = paths.get(i);
            }
        }
        // null means complete. With two mismatches, the first at "a/b", the result is explain(2,
        // "a/b").
        return missing == 0 ? null : explain(missing, first);
    }

    private String explain(int missing, String first) {
        // The order matters: a first missing path under patch0 wins even when every file is
        // missing, and the all-missing text comes before the counted one.
        if (first != null && first.startsWith("patch0")) return tr(Lang.NO_UPDATE);
        if (missing == paths.size()) return tr(Lang.NO_GAME);
        return String.format(tr(Lang.MISSING), missing, first);
    }

    /** Word-wraps text to the given width. */
    static List<String> wrap(String text, float width, Paint p) {
        List<String> out = new ArrayList<String>();
        String line = "";
        for (String w : text.split(" ")) {
            String cand = line.isEmpty() ? w : line + " " + w;
            if (!line.isEmpty() && p.measureText(cand) > width) { out.add(line); line = w; }
            else line = cand;
        }
        if (!line.isEmpty()) out.add(line);
        return out;
    }

    /** Shows the start screen (null) or a failure; the reason's first line is the headline. */
    private void ask(String reason) {
        // 0 is the start screen and 2 a failure; any running state is left.
        state = (reason == null) ? 0 : 2;
        // The headline is the text before the first newline, for example "X" from "X\nY".
        line1 = reason == null ? tr(Lang.CHOOSE)
                : (reason.indexOf('\n') < 0 ? reason : reason.substring(0, reason.indexOf('\n')));
        line2 = reason == null ? tr(Lang.CHOOSE_NOTE)
                : (reason.indexOf('\n') >= 0
                ? (reason.indexOf('\n') + 1 < reason.length()
                ? reason.substring(reason.indexOf('\n') + 1) : tr(Lang.AGAIN_NOTE))
                : tr(Lang.AGAIN_NOTE));
        // postInvalidate rather than invalidate, because worker threads call ask.
        if (screen != null) screen.postInvalidate();
    }

    /** Opens the system folder picker. */
    void pick() {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no app can handle the tree-picker intent, the failure screen shows it.
        try { startActivityForResult(i, PICK); }
        catch (Exception e) { ask(tr(Lang.NO_PICKER)); }
    }

    @Override
    protected void onActivityResult(int rc, int res, Intent data) {
        super.onActivityResult(rc, res, data);
        // Cancelled picks and unrelated results return without changing the state or the text.
        if (rc != PICK || res != RESULT_OK || data == null || data.getData() == null) return;
        Uri tree = data.getData();
        // begun is set before state becomes 1, so the elapsed time shown starts from zero.
        begun = SystemClock.elapsedRealtime();
        state = 1;
        line1 = tr(Lang.LOOKING);
        line2 = "";
        progress = 0f;
        if (screen != null) screen.postInvalidate();
        // Querying the provider and copying block, so the work runs on its own thread.
        new Thread(() -> importFrom(tree), "import").start();
    }

    /** A document in the chosen tree: its URI and size. */
    private static final class Doc {
        final Uri uri; final long size;
        Doc(Uri u, long s) { uri = u; size = s; }
    }

    /**
     * Walks the tree recursively and records each file under its path relative to the chosen
     * folder, with "/" separators. A folder "game" holding data.farc gives the key
     * "game/data.farc". depth starts at 0, so files inside more than eight nested folders are not
     * listed.
     */
    private void list(ContentResolver cr, Uri tree, String docId, String prefix,
                      Map<String, Doc> out, int depth) {
        if (depth > 8) return;
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, docId);
        try (Cursor c = cr.query(children, new String[]{
                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                DocumentsContract.Document.COLUMN_MIME_TYPE,
                DocumentsContract.Document.COLUMN_SIZE}, null, null, null)) {
            // A null cursor is treated as an empty folder.
            while (c != null && c.moveToNext()) {
                String id = c.getString(0), name = c.getString(1);
                // Folders are recognised by the directory MIME type; everything else is recorded
                // as a file with the size column.
                if (DocumentsContract.Document.MIME_TYPE_DIR.equals(c.getString(2)))
                    list(cr, tree, id, prefix + name + "/", out, depth + 1);
                else out.put(prefix + name,
                        new Doc(DocumentsContract.buildDocumentUriUsingTree(tree, id), c.getLong(3)));
            }
        }
    }

    /**
     * Copies the game files from the chosen tree. Finds the folder holding
     * data.farc, checks every manifest file and its size, checks free space,
     * copies into fs/app0.part, verifies it and renames it to fs/app0.
     */
    private void importFrom(Uri tree) {
        // Any exception in the steps below ends on the failure screen with tr(Lang.STOPPED) and the
        // exception's message or class name.
        try {
            ContentResolver cr = getContentResolver();
            Map<String, Doc> all = new HashMap<String, Doc>();
            // The whole tree is listed once, before anything is checked or written.
            list(cr, tree, DocumentsContract.getTreeDocumentId(tree), "", all, 0);

            // Pack mode: the manifest comes from the tree; without one, the sources are converted.
            if (pack) {
                // A TreeMap keeps the sources sorted by name.
                Map<String, Uri> sources = new TreeMap<String, Uri>();
                long amount = 0;
                boolean app = false, game = false;
                String list = null;
                for (String name : all.keySet()) {
                    if (name.equals("code/files.txt") || name.endsWith("/code/files.txt"))
                        list = name;
                    if (name.equals("data.farc") || name.endsWith("/data.farc")) game = true;
                    // Convert.source chooses which names are sources; their sizes add up to the
                    // amount passed to convert.
                    if (Convert.source(name)) {
                        sources.put(name, all.get(name).uri);
                        amount += all.get(name).size;
                        // app becomes true when any source name ends in .pkg, ignoring case.
                        app |= name.toLowerCase(Locale.ROOT).endsWith(".pkg");
                    }
                }
                if (list == null) {
                    // No manifest: convert .pkg sources when possible, otherwise report.
                    if (app && Convert.has(this)) convert(sources, amount);
                    else ask(tr(game ? Lang.OLD : Lang.NO_GAME));
                    return;
                }
                // The tree's files.txt replaces paths, sizes and total; pack stays set, because
                // readList changes it only for the bundled asset.
                try (InputStream in = cr.openInputStream(all.get(list).uri)) {
                    if (!readList(in)) { ask(tr(Lang.OLD)); return; }
                }
            }

            // Root: the shortest folder prefix holding data.farc.
            String root = null;
            // For "data.farc" the prefix is "" and for "x/data.farc" it is "x/"; the shortest
            // prefix becomes the root, so the shallowest copy wins.
            for (String name : all.keySet()) {
                if (name.equals("data.farc") || name.endsWith("/data.farc")) {
                    String r = name.substring(0, name.length() - "data.farc".length());
                    if (root == null || r.length() < root.length()) root = r;
                }
            }
            if (root == null) { ask(tr(Lang.NO_GAME)); return; }

            // Manifest check: notice all missing files before writing a single byte.
            int missing = 0;
            String first = null;
            // Each manifest path is looked up under root, and the size the provider reported must
            // equal the manifest's size exactly.
            for (int i = 0; i < paths.size(); i++) {
                Doc d = all.get(root + paths.get(i));
                if (d == null || d.size != sizes.get(i)) {
                    missing++;
                    if (first == null) first = paths.get(i);
                }
            }
            // Failing here leaves storage untouched, since nothing has been written yet.
            if (missing > 0) { ask(explain(missing, first)); return; }

            // Write into fs/app0.part, then rename it to fs/app0. The space held
            // by the existing fs/app0 counts as free, since it is replaced.
            File fs = new File(getFilesDir(), "fs");
            File part = new File(fs, "app0.part");
            File real = new File(fs, "app0");
            // Any leftover app0.part from an interrupted run is removed first, so its bytes don't
            // count against free space.
            delete(part);
            // With 3 GB available and 2 GB in the old fs/app0, free is 5 GB.
            long free = new StatFs(getFilesDir().getAbsolutePath()).getAvailableBytes() + size(real);
            // Keep a 64 MiB margin.
            if (free < total + 64L * 1024 * 1024) {
                // Both amounts are shown in decimal gigabytes.
                ask(String.format(tr(Lang.SPACE), total / 1e9, free / 1e9));
                return;
            }
            // The old copy is deleted only after the space check has passed.
            delete(real);
            delete(Convert.work(this));       // leftover conversion work

            // One 1 MiB buffer is reused for every file.
            byte[] buf = new byte[1 << 20];
            long done = 0;
            for (int i = 0; i < paths.size(); i++) {
                String rel = paths.get(i);
                // inside rejects manifest paths such as "../x" that would land outside app0.part.
                File out = inside(part, rel);
                out.getParentFile().mkdirs();
                // line1 equal to tr(Lang.COPYING) tells Screen to draw line2, the file name, live above
                // the bar.
                line1 = tr(Lang.COPYING);
                line2 = rel;
                try (InputStream in = cr.openInputStream(all.get(root + rel).uri);
                     OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                        done += n;
                        // Measured against the manifest total, so 500 MB copied of 2 GB gives
                        // 0.25.
                        progress = (float) done / total;
                        if (screen != null) screen.postInvalidate();
                    }
                }
            }
            // Pack mode also copies the tree's files.txt, so that onCreate can later check fs/app0
            // against it.
            if (pack) {
                try (InputStream in = cr.openInputStream(all.get(root + "code/files.txt").uri);
                     OutputStream os = new FileOutputStream(new File(part, "code/files.txt"))) {
                    int n;
                    while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
                }
            }

            // Verify after copying.
            String still = complete(part);
            // The written folder is checked against the manifest again; a mismatch removes it and
            // shows why.
            if (still != null) { delete(part); ask(still); return; }
            // real was deleted above, so the rename's target name is free.
            if (!part.renameTo(real)) { ask(tr(Lang.NOT_DONE)); return; }

            // State 3 turns the button and the A, START or ENTER keys into launching the game.
            state = 3;
            line1 = tr(Lang.READY);
            line2 = String.format(tr(Lang.FREE_IT), total / 1e9);
            if (screen != null) screen.postInvalidate();
        } catch (Exception e) {
            Log.e(TAG, "import", e);
            // Also logged, so the stack trace reaches the log while the user sees the message.
            ask(tr(Lang.STOPPED) + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
        }
    }

    /**
     * Runs the conversion on a background thread. With sources it first copies
     * them in; with null it resumes an interrupted conversion.
     */
    private void convert(Map<String, Uri> sources, long size) {
        // A fresh start restarts the clock. A resume keeps begun unless it is 0, which happens in
        // a new process, so the elapsed time continues.
        if (sources != null || begun == 0) begun = SystemClock.elapsedRealtime();
        state = 1;
        progress = 0f;
        line1 = tr(sources != null ? Lang.LOOKING : Lang.S_BUILD);
        line2 = tr(Lang.KEEP_OPEN);
        // The application context lets the thread keep working without holding this activity.
        Context app = getApplicationContext();
        final int who = lang;    // The thread may outlive the activity.
        // Convert reports a fraction and a step name; "copy", "open" and "read" pick their own
        // headline, and any other step uses S_BUILD.
        Convert.Says says = (p, step) -> {
            progress = p;
            line2 = Lang.tr(who, Lang.KEEP_OPEN);
            line1 = Lang.tr(who, step.equals("copy") ? Lang.COPYING
                    : step.equals("open") ? Lang.S_OPEN
                    : step.equals("read") ? Lang.S_READ : Lang.S_BUILD);
        };
        new Thread(() -> {
            try {
                if (sources != null) {
                    // Free space counts what fs/app0 and earlier conversion work occupy.
                    long free = new StatFs(getFilesDir().getAbsolutePath()).getAvailableBytes()
                            + size(new File(getFilesDir(), "fs/app0"))
                            + size(Convert.work(app));
                    // With 2e9 bytes of sources, need is 9.0 GB; it is compared with free in
                    // bytes.
                    double need = size / 1e9 + 7d;   // sources plus 7 GB
                    if (free < need * 1e9) { ask(String.format(tr(Lang.SPACE), need, free / 1e9)); return; }
                    // Copies the sources in before the conversion proper.
                    Convert.copyIn(app, sources, size, says);
                }
                // Runs after copyIn, or directly when resuming.
                Convert.run(app, says);
                state = 3;
                line1 = Lang.tr(who, Lang.READY);
                line2 = "";
            } catch (Convert.Stopped s) {
                String why;
                if (s.code.equals("need")) why = String.format(tr(Lang.NEED), s.detail);
                else if (s.code.equals("space"))
                    why = String.format(tr(Lang.SPACE), 7d,
                            new StatFs(getFilesDir().getAbsolutePath()).getAvailableBytes() / 1e9);
                else if (s.code.equals("net")) why = tr(Lang.NET);
                else if (s.code.equals("files")) why = tr(Lang.F_FILES) + "\n" + s.detail;
                else if (s.code.equals("version")) why = tr(Lang.F_VERSION) + "\n" + s.detail;
                else if (s.code.equals("memory")) why = tr(Lang.F_MEMORY);
                else if (s.code.equals("app")) why = tr(Lang.F_APP) + "\n" + s.detail;
                else why = tr(Lang.FAILED) + s.detail;
                // Every Stopped code, including unknown ones, ends on the failure screen.
                ask(why);
            } catch (Exception e) {
                // Any other exception is logged and shown with tr(Lang.FAILED) and its message or
                // class name.
                Log.e(TAG, "convert", e);
                ask(tr(Lang.FAILED) + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
            }
        }, "convert").start();
    }

    /** The file rel below base; a path that leads out of base is refused. */
    private static File inside(File base, String rel) throws IOException {
        // The resolved path is compared after canonicalisation, which removes ".." parts and
        // resolves links.
        File f = new File(base, rel);
        // The trailing separator matters: with base /a/app0.part, a path resolving to
        // /a/app0.part2/x would otherwise pass the prefix test.
        String b = base.getCanonicalPath() + File.separator;
        if (!f.getCanonicalPath().startsWith(b)) throw new IOException(rel);
        return f;
    }

    /**
     * Adds up file lengths recursively. A missing path gives 0, and a folder whose listing fails
     * counts as empty.
     */
    private static long size(File f) {
        if (!f.exists()) return 0;
        if (f.isFile()) return f.length();
        long s = 0;
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) s += size(k);
        return s;
    }

    /**
     * Deletes depth-first, because a folder is removed only once it is empty. listFiles returns
     * null for a plain file or a missing path, and delete failures are ignored.
     */
    static void delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) delete(k);
        //noinspection ResultOfMethodCallIgnored
        f.delete();
    }

    @Override public boolean onKeyUp(int code, KeyEvent e) {
        // Gamepad A, START or ENTER act like the on-screen button.
        if (code == KeyEvent.KEYCODE_BUTTON_A || code == KeyEvent.KEYCODE_BUTTON_START
                || code == KeyEvent.KEYCODE_ENTER) {
            // While working (state 1) the key is consumed but does nothing; in state 0 or 2 it
            // opens the picker.
            if (state == 3) play(); else if (state != 1) pick();
            return true;
        }
        return super.onKeyUp(code, e);
    }

    // ---------------------------------------------------------------------

    /**
     * The import screen: static parts are cached in a bitmap, the progress
     * parts are drawn live while working.
     */
    private static final class Screen extends View {
        private final ImportActivity a;
        private final Craft k;
        /**
         * Set empty while working, so taps can't hit a button that isn't drawn.
         */
        private final RectF btn = new RectF();
        /**
         * Bounds of the language tag; empty except in states 0 and 2.
         */
        private final RectF langTag = new RectF();
        private Bitmap still;
        /**
         * The key of the content drawn into still; onDraw compares it with a fresh key.
         */
        private String stillOf = "";
        Screen(ImportActivity a) { super(a); this.a = a; k = new Craft(a.getResources().getDisplayMetrics().density); }

        /**
         * The key leaves out line2 while file names are copying, so a new name doesn't repaint the
         * cached bitmap; drawMoving draws the name live. progress isn't in the key either.
         */
        @Override protected void onDraw(Canvas c) {
            // The cached bitmap is redrawn only when its key changes.
            String tag = state + "|" + line1 + "|"
                    + (state == 1 && line1.equals(a.tr(Lang.COPYING))
                            && !line2.equals(a.tr(Lang.KEEP_OPEN)) ? "" : line2)
                    + "|" + a.lang + "|" + getWidth() + "x" + getHeight();
            if (still == null || still.getWidth() != getWidth() || still.getHeight() != getHeight()) {
                if (still != null) still.recycle();
                // Math.max(1, …) because createBitmap rejects zero dimensions before layout.
                still = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                        Bitmap.Config.ARGB_8888);
                // Clearing the key forces the new bitmap to be painted.
                stillOf = "";
            }
            if (!tag.equals(stillOf)) { drawStill(new Canvas(still)); stillOf = tag; }
            c.drawBitmap(still, 0, 0, null);
            // While working, a redraw every 100 ms shows progress even when the writer never posts
            // a redraw itself, as with the convert callback.
            if (state == 1) { drawMoving(c); postInvalidateDelayed(100); }
        }

        private void drawStill(Canvas c) {
            float w = getWidth(), h = getHeight(), d = k.dp;
            k.cardboard(c, w, h);
            k.letters(a.lang);

            // Table: a felt panel in the center; the text sits on it.
            float tw = Math.min(w * 0.70f, 760 * d), th = h * 0.62f;
            // Centred horizontally, with its vertical centre at 42% of the screen height.
            RectF table = new RectF(w / 2 - tw / 2, h * 0.42f - th / 2, w / 2 + tw / 2, h * 0.42f + th / 2);
            k.felt(c, table, 22 * d);

            // Text unit, scaled down on short screens.
            float u = Math.min(d, th / 250f);
            float cx = w / 2;

            // Title.
            k.text.setColor(Craft.THREAD); k.text.setTextSize(30 * u); k.text.setAlpha(255);
            // Picks the title by state: one for done (3), another for all other states.
            c.drawText(a.tr(state == 3 ? Lang.ALL_SET : Lang.FILES), cx, table.top + th * 0.25f,
                    k.text);

            // Top of the second line; a long wrapped failure pushes it further down.
            float msgTop = table.top + th * 0.56f;
            if (state == 2) {
                // Failure messages may be long: wrap them, shrinking the text
                // until they fit in four lines or reach the minimum size.
                float size = 16 * u;
                List<String> lines;
                // size drops by u after each attempt and stops at four lines or fewer, or at 9u.
                // With u = 1, six lines at 16 try 15, then 14, and so on.
                do {
                    k.text.setTextSize(size);
                    lines = wrap(line1, tw * 0.88f, k.text);
                    size -= u;
                } while (lines.size() > 4 && size > 9 * u);
                // size was already lowered once past the size used, so size + u is the text size
                // actually applied.
                float lh = (size + u) * 1.28f;
                // The block of lines is centred around 45% of the table height.
                float y = table.top + th * 0.45f - lh * (lines.size() - 1) / 2;
                for (String s : lines) { c.drawText(s, cx, y, k.text); y += lh; }
                // Keeps the second line at least 4u below the last wrapped line.
                msgTop = Math.max(msgTop, y + 4 * u);
            } else {
                // Other screens are short: big centered text.
                k.fit(line1, 18 * u, tw * 0.9f);
                c.drawText(line1, cx, table.top + th * 0.44f, k.text);
            }

            // Second line.
            k.text.setTextSize(state == 2 ? 12 * u : 14 * u);
            // The second line is drawn slightly transparent.
            k.text.setAlpha(210);
            // While copying, the file name is drawn above the bar instead.
            if (!(state == 1 && line1.equals(a.tr(Lang.COPYING))
                    && !line2.equals(a.tr(Lang.KEEP_OPEN)))) {
                c.drawText(ellipsize(line2, tw * 0.85f), cx, msgTop, k.text);
            }
            k.text.setAlpha(255);

            // Language tag: tapping it cycles the language.
            langTag.setEmpty();
            // The tag is drawn, and tappable, only on the start and failure screens.
            if (state == 0 || state == 2) {
                // A 196 by 46 dp box near the top-right corner.
                langTag.set(w - 220 * d, 16 * d, w - 24 * d, 62 * d);
                k.tag(c, langTag.centerX(), langTag.centerY(), langTag.width(), langTag.height(),
                        2, Craft.PAPER, Craft.INK, Lang.NAMES[a.lang], null);
            }

            // Progress bar while working, otherwise the action button.
            if (state == 1) {
                // drawMoving reads this rectangle. Because state is part of the cache key,
                // entering state 1 repaints the bitmap and sets it before the first moving frame.
                bar.set(table.left + tw * 0.10f, table.top + th * 0.63f,
                        table.right - tw * 0.10f, table.top + th * 0.745f);
                btn.setEmpty();
            } else {
                // Picks the label by state: one for done (3), one for failed (2), one for the
                // start screen.
                String label = a.tr(state == 3 ? Lang.PLAY
                        : state == 2 ? Lang.CHOOSE_AGAIN : Lang.CHOOSE_FOLDER);
                // A 240 by 60 dp button centred 30 dp below the table.
                btn.set(cx - 120 * d, table.bottom + 30 * d, cx + 120 * d, table.bottom + 90 * d);
                k.tag(c, btn.centerX(), btn.centerY(), btn.width(), btn.height(), 1.5f,
                        Craft.RED, 0xFFFFFFFF, label, null);
            }
        }

        private final RectF bar = new RectF();

        /**
         * Animated parts: the progress bar with sliding stripes, the percentage
         * and elapsed time, a spinning spool and the current file name.
         */
        private void drawMoving(Canvas c) {
            float d = k.dp;
            // A radius of half the height gives the bar rounded pill ends.
            float r = bar.height() / 2;
            float u = Math.min(d, bar.height() / 30f);
            float cx = bar.centerX();
            // uptimeMillis drives the stripe and spool animations.
            long t = SystemClock.uptimeMillis();
            k.letters(a.lang);

            k.fill.setStyle(Paint.Style.FILL);
            k.fill.setColor(Craft.FELT_DARK); c.drawRoundRect(bar, r, r, k.fill);
            // The fill is never narrower than the bar's height, so a round cap shows at 0%. For a
            // 300 px bar 30 px high at 5%, 15 px becomes 30 px.
            RectF fill = new RectF(bar.left, bar.top,
                    bar.left + Math.max(bar.height(), bar.width() * progress), bar.bottom);
            k.fill.setColor(Craft.RED); c.drawRoundRect(fill, r, r, k.fill);

            // Stripes slide within the filled part, one cycle every 1.4 seconds.
            c.save();
            Path p = new Path();
            p.addRoundRect(fill, r, r, Path.Direction.CW);
            // Clipping keeps the stripes inside the filled rounded shape.
            c.clipPath(p);
            float sw = bar.height() * 1.1f;
            // off goes from 0 to 2·sw every 1400 ms, the same as the stripe spacing, so the
            // pattern loops without a jump.
            float off = (t % 1400) / 1400f * sw * 2;
            k.line.setStyle(Paint.Style.STROKE);
            k.line.setColor(0x38FFFFFF);
            k.line.setStrokeWidth(sw * 0.55f);
            // Starting 3·sw to the left covers the slanted stripes entering from the left edge.
            for (float x = fill.left - 3 * sw + off; x < fill.right + sw * 2; x += sw * 2) {
                // Each stripe reaches r beyond the bottom and top, so its clipped ends leave no
                // gaps.
                c.drawLine(x, fill.bottom + r, x + bar.height() * 1.4f, fill.top - r, k.line);
            }
            c.restore();
            k.stitch(c, bar, r, Craft.THREAD);

            // Percentage and elapsed time on one line, with a spinning spool before them.
            float ty = bar.bottom + bar.height() * 0.95f, ts = bar.height() * 0.42f;
            // Whole seconds since begun, or 0 when begun was never set.
            long sec = begun > 0 ? (SystemClock.elapsedRealtime() - begun) / 1000 : 0;
            // 125 s shows as "2:05" and 3725 s as "1:02:05".
            String left = Math.round(progress * 100) + "%"
                    + "   ·   " + (sec >= 3600 ? String.format("%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60)
                    : String.format("%d:%02d", sec / 60, sec % 60));
            k.text.setColor(Craft.THREAD); k.text.setAlpha(255); k.text.setTextSize(16 * u);
            c.drawText(left, cx, ty + 6 * u, k.text);
            c.save();
            float lw2 = k.text.measureText(left);
            // Turns the spool about its own centre, one turn every 3 seconds.
            c.rotate((t % 3000) / 3000f * 360,
                    cx - lw2 / 2 - ts - 14 * u, ty);
            k.fill.setColor(Craft.RED); c.drawCircle(cx - lw2 / 2 - ts - 14 * u, ty, ts, k.fill);
            k.fill.setColor(Craft.RED_DARK);
            c.drawCircle(cx - lw2 / 2 - ts - 14 * u, ty, ts * 0.72f, k.fill);
            // Four thread holes.
            k.fill.setColor(Craft.THREAD);
            // i from 0 to 3 gives the offsets (−,−), (+,−), (−,+), (+,+), each 0.28·ts from the
            // centre.
            for (int i = 0; i < 4; i++)
                c.drawCircle(cx - lw2 / 2 - ts - 14 * u + (i % 2 * 2 - 1) * ts * 0.28f,
                        ty + (i / 2 * 2 - 1) * ts * 0.28f, ts * 0.13f, k.fill);
            c.restore();

            // Current file name above the bar.
            if (line1.equals(a.tr(Lang.COPYING)) && !line2.equals(a.tr(Lang.KEEP_OPEN))) {
                // Shown only while copying files, in the same case the cached bitmap leaves out.
                k.text.setTextSize(14 * u); k.text.setAlpha(210);
                c.drawText(ellipsize(line2, bar.width()), cx, bar.top - bar.height() * 0.7f, k.text);
                k.text.setAlpha(255);
            }
        }

        /**
         * Cuts characters from the front until "…" plus the rest fits, so the end of a path stays
         * visible. It stops at four characters even if the text is still too wide.
         */
        private String ellipsize(String s, float max) {
            if (s == null) return "";
            if (k.text.measureText(s) <= max) return s;
            while (s.length() > 4 && k.text.measureText("…" + s) > max) s = s.substring(1);
            return "…" + s;
        }

        @Override public boolean onTouchEvent(MotionEvent ev) {
            // Checked first; on the start and failure screens a tap on the tag only changes the
            // language.
            if (ev.getAction() == MotionEvent.ACTION_UP && !langTag.isEmpty()
                    && langTag.contains(ev.getX(), ev.getY())) { a.nextLang(); return true; }
            if (ev.getAction() == MotionEvent.ACTION_UP && !btn.isEmpty()
                    && btn.contains(ev.getX(), ev.getY())) {
                // A tap on the button launches the game when done and opens the picker otherwise.
                if (state == 3) a.play(); else a.pick();
            }
            // Every event is consumed; a view that doesn't take ACTION_DOWN receives no ACTION_UP.
            return true;
        }
    }
}
