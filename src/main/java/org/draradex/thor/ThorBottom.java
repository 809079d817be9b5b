/*
 * Shows a full-screen touch pad on a second display while the activity runs, and moves it or takes
 * it down as displays come and go. start() registers for display events and shows the pad, stop()
 * undoes both, and away() hides or restores it. All three paths end in show(), which picks a
 * display with second() and rebuilds the Presentation only when the target display differs from
 * the one already used. The static helpers copy community levels to and from streams.
 */
package org.draradex.thor;

import android.app.Activity;
import android.app.Presentation;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

/**
 * The bottom screen: a {@link Presentation} holding a {@link FeltPadView}
 * on the first display that is not the activity's own.
 */
public final class ThorBottom implements DisplayManager.DisplayListener {
    private static final String TAG = "Thor";


    /**
     * Static hooks shared by every instance; the volatile ones make a write on one thread visible
     * to reads on another without locking.
     */
    public static Consumer<String> pickPicture;

    public static volatile Runnable pictureChanged;

    public static volatile Consumer<Boolean> reportDone;

    public static Runnable saveReport;

    public static volatile Consumer<String> levelsChanged;

    public static Runnable importLevel;

    /** Export a level by its id to a path. */
    public interface ExportLevel { void accept(int id, String path); }

    public static ExportLevel exportLevel;

    private final Activity activity;
    private final DisplayManager dm;
    private Presentation shown;
    /**
     * Set only by away(); while true, show() hides instead of showing, so display events cannot
     * bring the pad back.
     */
    private boolean away;

    /**
     * Export the community level with the given id to the stream, which is
     * closed afterwards. Returns "+name", or null if no level has that id.
     */
    public static String exportTo(Context context, int id, OutputStream stream)
            throws IOException {
        // Try-with-resources closes the stream on every exit: the early return, falling through to
        // null, or an exception from Community.
        try (OutputStream out = stream) {
            for (Community.Level level : Community.list(context)) {
                if (level.id == id) {
                    Community.export(context, level, out);
                    // The first level in list order with a matching id wins, so any duplicate ids
                    // after it are never exported.
                    return "+" + level.name;
                }
            }
            return null;
        }
    }

    /**
     * Import a community level from the stream, which is closed afterwards.
     * Returns "+name" on success, "!" on failure.
     */
    public static String importFrom(Context context, InputStream stream)
            throws IOException {
        try (InputStream in = stream) {
            String name = Community.importFrom(context, in);
            // A null name from Community counts as failure and becomes "!".
            return name == null ? "!" : "+" + name;
        }
    }

    public ThorBottom(Activity activity) {
        this.activity = activity;
        this.dm = (DisplayManager) activity.getSystemService(
                Context.DISPLAY_SERVICE);
    }

    /**
     * Whether this runs on a Snapdragon 865 (SM8250, "kona") device,
     * judged by the SoC model where available, else by board and hardware.
     */
    public static boolean lite() {
        // SOC_MODEL exists only from API 31, so older releases and a null model use an empty
        // string, which matches nothing and leaves the board and hardware checks to decide.
        String model = Build.VERSION.SDK_INT >= 31 && Build.SOC_MODEL != null
                ? Build.SOC_MODEL : "";
        return model.contains("8250")
                || Build.BOARD.contains("kona")
                || Build.HARDWARE.contains("kona");
    }

    public void start() {
        // Callbacks come on the main looper, where Presentation dialogs are shown and where shown
        // is read and written.
        dm.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
        // The listener reports only later changes, so any display already attached is handled
        // here.
        show();
    }

    public void stop() {
        dm.unregisterDisplayListener(this);
        hide();
    }

    /** The first display that is not the one we stand on. */
    private Display second() {
        // The first pass prefers displays in the presentation category. The fallback also skips
        // DEFAULT_DISPLAY, so with the activity on display 0 and displays 0 and 2 present, it
        // returns 2.
        int hereId = activity.getWindowManager().getDefaultDisplay()
                .getDisplayId();
        for (Display d : dm.getDisplays(
                DisplayManager.DISPLAY_CATEGORY_PRESENTATION)) {
            if (d.getDisplayId() != hereId) return d;
        }
        for (Display d : dm.getDisplays()) {
            if (d.getDisplayId() != hereId && d.getDisplayId() != Display.DEFAULT_DISPLAY)
                return d;
        }
        return null;
    }

    /**
     * While away the pad is taken down and the natives, if present, are
     * told to run unpaused; coming back shows the pad again.
     */
    public void away(boolean closed) {
        // Set before hide() or show() runs, because show() reads it.
        away = closed;
        if (closed) {
            hide();
            // The ready() check keeps setPaused from throwing UnsatisfiedLinkError when the
            // natives are not linked.
            if (ThorBridge.ready()) ThorBridge.setPaused(false);
        } else show();
    }

    private void show() {
        Display d = second();
        // No pad without a second display or while away.
        if (d == null || away) { hide(); return; }
        // Already showing on the chosen display, so repeated add events do not rebuild the view.
        if (shown != null
                && shown.getDisplay().getDisplayId() == d.getDisplayId()) {
            return;
        }
        // Moving to a different display dismisses the old pad first, so at most one is shown.
        hide();
        try {
            shown = new Pad(activity, d);
            shown.show();
            Log.i(TAG, "felt pad on display " + d.getDisplayId()
                    + " (" + d.getName() + ")");
        } catch (Exception e) {
            Log.e(TAG, "felt pad", e);
            shown = null;
        }
    }

    private void hide() {
        if (shown != null) {
            try { shown.dismiss(); } catch (Exception ignored) {}
            shown = null;
        }
    }

    @Override public void onDisplayAdded(int id) { show(); }
    /**
     * Changes to a display do not re-run the display choice; only add and remove events do.
     */
    @Override public void onDisplayChanged(int id) {}
    @Override public void onDisplayRemoved(int id) {
        // The removed display held the pad, so the reference is dropped without dismiss; show()
        // then moves the pad to another display if one remains.
        if (shown != null
                && shown.getDisplay().getDisplayId() == id) shown = null;
        show();
    }

    /** A blank full-bleed pad on the bottom display: a {@link FeltPadView}. */
    private static final class Pad extends Presentation {
        Pad(Context context, Display display) {
            super(context, display);
        }

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            Window w = getWindow();
            if (w != null) {
                // Keeps the bottom screen awake for as long as the pad is shown.
                w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // The pad never takes key focus; keys stay with the activity.
                w.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // These older flags hide the bars on releases before R; on R and later the insets
                // controller below also hides them.
                w.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                // full bleed: system bars hidden, layout into the cutout
                // on the short edges.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    w.setDecorFitsSystemWindows(false);
                    var c = w.getInsetsController();
                    if (c != null) {
                        c.hide(WindowInsets.Type.systemBars());
                        c.setSystemBarsBehavior(
                                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = w.getAttributes();
                    lp.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams
                                    .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    w.setAttributes(lp);
                }
            }
            // The view gets the Presentation's own context, which belongs to the target display,
            // so it takes that display's metrics.
            setContentView(new FeltPadView(getContext()));
        }
    }
}
