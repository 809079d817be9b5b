/*
 * A full-screen view that turns the device's second screen into a rear touch pad and a settings
 * drawer for a game reached through ThorBridge. Touches inside the pad rectangle go into four
 * finger slots and are sent on as coordinates from 0 to 1. Four round buttons, or a change in the
 * engine's menu counter seen by an 80 ms poll, open a drawer of pages. The same poll shows an
 * on-screen keyboard when the engine posts a text request. The background is painted into a cached
 * bitmap whenever size, theme, picture or colour changes, and the previous one fades out over it.
 * onDraw then adds buttons, finger glows, drawer, keyboard and first-run card on top. Static
 * fields keep the open page and pending picture, level and report operations across re-creation of
 * the view, and onAttachedToWindow restores them.
 */
package org.draradex.thor;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/** Rear touch pad: each finger leaves a glow, up to four at once. */
public class FeltPadView extends View {
  /**
   * Number of finger slots, which sizes every finger array. While four fingers are held on the
   * pad, a fifth gets no slot from slot(-1), and its touch is swallowed without being sent.
   */
  private static final int MAX = 4;
  private static final int SW_ROW = 6;
  /**
   * Drawer page codes. Page 0 is the tabbed main page whose content depends on tab; the others are
   * single screens reached from its rows, the round buttons or the look page.
   */
  private static final int PAGE_LANG = 1;
  private static final int PAGE_LOOK = 2;
  private static final int PAGE_TWEAKS = 3;
  private static final int PAGE_COMMUNITY = 4;
  private static final int PAGE_ADJUST = 5;
  private static final int PAGE_COLOR = 6;
  /**
   * Press codes stored in drawerPress next to plain row indices 0 to 4; TAB + i marks tab i, and
   * the ADJ_ codes mark the controls of the framing screen.
   */
  private static final int TAB = 200;
  private static final int ASK_YES = 300;
  private static final int ASK_NO = 301;
  private static final int ADJ_DONE = 400;
  private static final int ADJ_PICK = 401;
  private static final int ADJ_REMOVE = 402;
  private static final int ADJ_CANCEL = 403;
  private static final int RESTART = 100;
  /**
   * Icon ids for the four round buttons, left to right, passed on to craft.button and reused for
   * the preview on the colour page.
   */
  private static final int[] ICONS =
      {Craft.ICON_PAD, Craft.ICON_TWEAKS, Craft.ICON_GLOBE, Craft.ICON_COG};
  /**
   * Page opened by each round button when it is released; the last opens page 0 with whatever tab
   * was last selected.
   */
  private static final int[] OPENS = {PAGE_LOOK, PAGE_TWEAKS, PAGE_COMMUNITY, 0};
  private static int reopen = -1;        // page the drawer returns to after an outside round trip
  /**
   * Entry page saved with reopen, so that after the round trip the back button still leads to the
   * page the drawer was first opened to.
   */
  private static int reopenEntry;
  /**
   * Text ids of the three tab labels on page 0, looked up through tr.
   */
  private static final int[] TAB_NAMES = {Lang.TAB_GENERAL, Lang.TAB_PICTURE, Lang.TAB_HELP};
  /**
   * Number of tappable rows on each tab of page 0. The third tab shows help cards only, so nothing
   * on it reacts to taps.
   */
  private static final int[] ROWS = {5, 4, 0};
  /**
   * Being static, the flag is still set when the levelsBack of a re-created view formats the
   * result, and it picks which of two texts is used.
   */
  private static boolean saving;                     // the pending result is an export
  private String levelsSaid;                         // last import/export result
  /**
   * Moves forward by three per paging tap and returns to 0 past the end, or when a reload leaves
   * it beyond the list.
   */
  private int levelsAt;                              // first level shown on screen
  private List<Community.Level> levels = new ArrayList<>();
  /**
   * Set on ACTION_DOWN in colorTouch and cleared on up or cancel, so a drag can leave its card
   * without losing the slider.
   */
  private int slide;                     // bar being dragged: 1 hue, 2 tone

  private static String pickedFor;              // "pad" or "board" while a picture is being picked
  private static String adjusting;              // "pad" or "board" while its picture is being framed
  private static boolean adjNew;                // a picked picture waiting to replace the old one
  /**
   * During framing this same array is also handed to Craft.PAD_FRAME or boardFrame by look(), so
   * adjustTouch's writes show at once without copying.
   */
  private static float[] adjF;                  // live frame: zoom, x, y, rotation
  /**
   * Finger spread, zoom, finger angle and rotation captured whenever the number of fingers
   * changes; pinch and twist are measured against them.
   */
  private float pinchD, pinchZ, pinchA, pinchR; // gesture baselines
  /**
   * Centroid of the fingers at the previous event; each move pans by the difference from it.
   */
  private float lastX, lastY;
  private final RectF adjPick = new RectF();
  private final RectF adjRemove = new RectF();

  /**
   * Drawing helper built with the display density; every size below is scaled by craft.dp.
   */
  private final Craft craft;
  private final SharedPreferences prefs;
  private final RectF pad = new RectF();
  /**
   * Centres of the four round buttons, filled in onSizeChanged; the last one equals btnX.
   */
  private final float[] buttonX = new float[ICONS.length];
  private float btnX, btnY, btnR;
  /**
   * Index of the round button held down, -1 for none.
   */
  private int btnDown = -1;

  private final float[] fingerX = new float[MAX];
  private final float[] fingerY = new float[MAX];
  private final boolean[] fingerDown = new boolean[MAX];
  /**
   * Pointer id owning each slot; -1 marks a free slot, while its glow may still be fading.
   */
  private final int[] fingerId = new int[MAX];
  private final float[] fingerAlpha = new float[MAX];   // eased in, out on lift

  private int lang;
  private int started;                           // language the app started in
  /**
   * True while the drawer covers the pad; the engine is paused for that time by openDrawer.
   */
  private boolean drawer;
  private int page;
  /**
   * Target of the back button: leaving this page closes the drawer, while any other page returns
   * here first.
   */
  private int entry;                             // page the drawer was opened to
  /**
   * Row, tab or control under the finger at ACTION_DOWN; an action only fires when ACTION_UP lands
   * on the same one.
   */
  private int drawerPress = -1;
  /**
   * Five full-width row rectangles shared by the main, look, tweaks, community and colour pages.
   */
  private final RectF[] tags = new RectF[5];
  private int tab;
  private int place;                             // engine's screen, seen from here
  private final RectF[] tabs = new RectF[] {new RectF(), new RectF(), new RectF()};
  private final RectF tabBar = new RectF();
  private final RectF[] helps = new RectF[] {
      new RectF(), new RectF(), new RectF(), new RectF(), new RectF()};
  private final RectF[] langs = new RectF[Lang.KEYS.length];
  private final RectF restart = new RectF();
  /**
   * Theme values in the order the theme row steps through them; themeAt maps a value to its place
   * here.
   */
  private static final int[] THEMES =
      {Craft.THEME_ADAPTIVE, Craft.THEME_PIANO, Craft.THEME_WHITE};
  private int theme;
  private float touchX;
  /**
   * Small target for PixelCopy. read() sizes its pixel buffer from the same 32 by 18 dimensions.
   */
  private final Bitmap look = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
  /**
   * A PixelCopy request is in flight, so lookUp does not start another.
   */
  private boolean looking;
  private float[] mood;                  // hue, saturation and lightness of the top screen
  private int[] cols;                    // three lights, left to right
  private int pending;                   // changed reads in a row
  private Bitmap boardPic;
  /**
   * Zoom, x, y and rotation of the board picture, laid out like adjF.
   */
  private float[] boardFrame = {1f, 0.5f, 0.5f, 0f};
  /**
   * Slider positions of the colour page: hue in degrees from 0 to 360, tone from 0 to 1 with 0.5
   * as the plain hue.
   */
  private float cogHue, cogTone = 0.5f;
  private String reportSaid;
  /**
   * Called back when an import or export ends. null and "!" each map to a fixed text; any other
   * result is formatted into the success text after its first character is dropped, and the list
   * is then reloaded.
   */
  private final Consumer<String> levelsBack = said -> {
    levelsSaid = said == null ? tr(Lang.DIDNT_WORK)
        : said.equals("!") ? tr(Lang.NOT_LEVEL)
        : String.format(tr(saving ? Lang.SAVED : Lang.IMPORTED), said.substring(1));
    loadLevels();
    invalidate();
  };
  /**
   * Called back when saving a report ends; the flag picks between a success and a failure text,
   * shown on the report row.
   */
  private final Consumer<Boolean> reportBack = ok -> {
    reportSaid = tr(ok ? Lang.REPORT_SAVED : Lang.DIDNT_WORK);
    invalidate();
  };

  private final RectF askYes = new RectF();
  private final RectF askNo = new RectF();

  // A picked picture comes back: frame it, or just reload what is saved.
  private final Runnable pictureIn = new Runnable() {
    // Called when the picker returns, possibly into a newer view that onAttachedToWindow
    // registered. pickedFor is cleared first, so a later callback cannot reuse it.
    @Override public void run() {
      String what = pickedFor;
      pickedFor = null;
      // A staged file for the picked surface means a picture arrived and needs framing; otherwise,
      // for example after a cancelled pick, the saved look is only reloaded.
      if (what != null && pictureFile(what + ".new").isFile()) {
        // Framing draws as a drawer page, so a closed drawer is opened to the look page first.
        if (!drawer) openDrawer(true, PAGE_LOOK);
        startAdjust(what, true);
      } else {
        look();
      }
      // Repaints the cached board so a new board picture or frame shows.
      drawBoard();
    }
  };

  /**
   * Saves page and entry in static fields before handing off to another screen, so
   * onAttachedToWindow can reopen the drawer where it was.
   */
  private void remember() { reopen = page; reopenEntry = entry; }
  private void loadLevels() {
    // The list is read fresh each time; levelsAt is put back to 0 when the list has shrunk below
    // it.
    levels = Community.list(getContext());
    if (levelsAt >= levels.size()) levelsAt = 0;
  }
  // Three level rows once a paging row is needed.
  private int levelRows() { return levels.size() > 4 ? 3 : 4; }

  /**
   * While true, drawerTouch only serves the two answer buttons and drawDrawer paints the question
   * over the page.
   */
  private boolean asking;                // a yes-or-no is on screen
  private boolean btnPressed;

  /**
   * Fetched on first use in buzz() and kept.
   */
  private Vibrator buzz;
  private int black;                     // near-black reads in a row
  /**
   * Menu counter from the previous poll; -1 until the first poll, which only records it, so a
   * value already there at start does not toggle the drawer.
   */
  private int menus = -1;
  private final Runnable menuPoll = new Runnable() {
    // Runs every 80 ms from attach to detach, also while the bridge is not ready, since the repost
    // is outside the check.
    @Override public void run() {
      if (ThorBridge.ready()) {
        // Two near-black reads in a row from read() force place to 3 whatever the engine reports.
        int now = black >= 2 ? 3 : ThorBridge.place();
        if (now != place) {
          place = now;
          // Entering place 3 restarts the clock of the wave drawn on the pad.
          if (place == 3) loadAt = SystemClock.uptimeMillis();
          // The automatic palette passes place into Craft.PLACE, so it is rebuilt whenever place
          // changes.
          if (theme == Craft.THEME_ADAPTIVE) { palette(); drawBoard(); }
        }
        // On the first ready poll a gyro setting stored as 0 is switched back to 1.
        if (menus < 0 && ThorBridge.getInt("gyro", 1) == 0) ThorBridge.setInt("gyro", 1);
        int m = ThorBridge.menu();
        // A change of the engine's menu counter toggles the drawer, except while the keyboard is
        // up; on a subpage it first returns to the entry page instead of closing.
        if (menus >= 0 && m != menus && kbSeq < 0) {
          if (drawer && page != entry) { page = entry; invalidate(); }
          else openDrawer(!drawer, 0);
        }
        imePoll();
        menus = m;
      }
      postDelayed(this, 80);
    }
  };
  private long loadAt;

  /**
   * Keyboard request state: kbSeq is the request on screen (-1 for none), kbAnswered the last one
   * answered, kbType the engine's input type, kbMax the length limit, kbPage the KB_ROWS page.
   */
  private int kbSeq = -1, kbAnswered = -1, kbType, kbMax, kbPage;
  private String kbTitle = "";
  private boolean kbShift, kbPass;
  private final StringBuilder kb = new StringBuilder();
  private final ArrayList<Key> keys = new ArrayList<>();
  private final RectF kbField = new RectF();
  /**
   * Key index held by each pointer id, -1 for none; keyboardTouch ignores pointer ids of 10 and
   * above.
   */
  private final int[] kbDown = new int[10];
  /**
   * Signature of the built layout from page, shift and numeric mode; -1 forces layoutKeys to
   * rebuild.
   */
  private int kbBuilt = -1;
  /**
   * Per page: a digit row, two long rows, a shorter row set between shift and backspace, and two
   * characters placed on each side of space. Every character becomes one key.
   */
  private static final String[][] KB_ROWS = {
      {"1234567890", "qwertyuiop", "asdfghjkl'", "zxcvbnm", ",."},
      {"1234567890", "àáâãäåæçèé", "êëìíîïñòóô", "õöøùúûü", "ßœ"},
      {"1234567890", "!?@#&*()-_", "+=/:;\"%€$~", "<>[]{}^", ",."},
      {"1234567890", "йцукенгшщзхъ", "фывапролджэё", "ячсмитьбю", ",."},
  };
  /**
   * Key kinds: K_CHAR and K_SPACE append their text, the others act on keyboard state or answer
   * the request.
   */
  private static final int K_CHAR = 0, K_SHIFT = 1, K_BACK = 2, K_PAGE = 3,
      K_SPACE = 4, K_OK = 5, K_CANCEL = 6;

  // Backspace repeats while held.
  private final Runnable backRepeat = new Runnable() {
    // Runs 450 ms after a backspace press, then every 70 ms, and stops once no pointer in kbDown
    // is on a backspace key or the keyboard is gone.
    @Override public void run() {
      boolean held = false;
      for (int h : kbDown) held |= h >= 0 && h < keys.size() && keys.get(h).kind == K_BACK;
      if (held && kbSeq >= 0) { backspace(); postDelayed(this, 70); }
    }
  };
  /**
   * Labels of the page key, indexed by the page it leads to.
   */
  private static final String[] KB_PAGE_NAME = {"ABC", "ÀÉ", "?!#", "АБВ"};

  /**
   * One keyboard key: its rectangle, set by layoutKeys, its kind, its output text and its share of
   * the row width in units.
   */
  private static final class Key {
    final RectF r = new RectF();
    int kind;
    String out;
    float units;
    Key(int kind, String out, float units) { this.kind = kind; this.out = out; this.units = units; }
  }

  public FeltPadView(Context context) {
    super(context);
    // Sizes are derived from the display density, so the layout scales with the screen.
    craft = new Craft(context.getResources().getDisplayMetrics().density);
    prefs = context.getSharedPreferences("thor", Context.MODE_PRIVATE);
    // The first-run card shows until a lift dismisses it and stores welcome_seen.
    welcome = !prefs.getBoolean("welcome_seen", false);
    // All slots start free.
    for (int i = 0; i < MAX; i++) fingerId[i] = -1;
    for (int i = 0; i < tags.length; i++) tags[i] = new RectF();
    for (int i = 0; i < langs.length; i++) langs[i] = new RectF();
    // started stays fixed for the life of the view; once lang differs from it, the drawer shows
    // the restart tag.
    lang = started = Lang.chosen(context.getApplicationContext());
    theme = prefs.getInt("theme", Craft.THEME_ADAPTIVE);
    look();
    // Any stored theme other than 2 or 3 is treated as 0, the automatic theme that follows the top
    // screen.
    if (theme != Craft.THEME_PIANO && theme != Craft.THEME_WHITE) theme = Craft.THEME_ADAPTIVE;
    palette();
  }

  /** The first-run explanation, until dismissed. */
  private boolean welcome;

  /**
   * Loads the look from preferences into Craft's static fields and the board fields, and it runs
   * again after each change of look. Pictures are decoded from files each time it runs.
   */
  private void look() {
    Craft.SYMBOLS = prefs.getBoolean("pad_symbols", true);
    // Older installs stored a swatch index instead of a colour.
    if (prefs.contains("cog_rgb")) {
      // A colour of 0 means no colour chosen.
      Craft.COG = prefs.getInt("cog_rgb", 0);
    } else {
      // The old index maps as follows: 10 becomes a fixed dark colour, 1 to 9 index Craft.COGS,
      // and anything else gives no colour.
      int legacy = prefs.getInt("cog_color", 0);
      Craft.COG = legacy == 10 ? 0xFF26262B
          : legacy > 0 && legacy < 10 ? Craft.COGS[legacy] : 0;
    }
    // Without a saved slider hue, the hue is taken from the colour itself.
    cogHue = prefs.getFloat("cog_h", hueOf(Craft.COG));
    cogTone = prefs.getFloat("cog_t", 0.5f);
    Craft.PAD_PIC = picture("pad");
    boardPic = picture("board");
    Craft.PAD_FRAME = frame("pad");
    boardFrame = frame("board");
    // While framing, the surface being framed wears the candidate.
    if (adjusting != null) {
      // A staged picture that has gone or fails to decode ends the framing, and the saved look
      // loaded above stays.
      Bitmap staged = adjNew ? picture(adjusting + ".new") : null;
      if (adjNew && staged == null) { adjusting = null; adjNew = false; return; }
      if ("pad".equals(adjusting)) {
        if (staged != null) Craft.PAD_PIC = staged;
        // The shared adjF array, not a copy, so the frame on screen follows the gestures.
        Craft.PAD_FRAME = adjF;
      } else {
        if (staged != null) boardPic = staged;
        boardFrame = adjF;
      }
    }
  }

  private float[] frame(String which) {
    // Keys have the form pic_<which>_z, _x, _y and _r; a missing frame is zoom 1, centred and
    // unrotated.
    return new float[] {
        prefs.getFloat("pic_" + which + "_z", 1f),
        prefs.getFloat("pic_" + which + "_x", 0.5f),
        prefs.getFloat("pic_" + which + "_y", 0.5f),
        prefs.getFloat("pic_" + which + "_r", 0f),
    };
  }

  private void keepFrame(String which, float[] f) {
    // Written asynchronously with apply(), in the same key layout that frame() reads.
    prefs.edit()
        .putFloat("pic_" + which + "_z", f[0]).putFloat("pic_" + which + "_x", f[1])
        .putFloat("pic_" + which + "_y", f[2]).putFloat("pic_" + which + "_r", f[3])
        .apply();
  }

  private void forgetFrame(String which) {
    // With the keys gone, frame() falls back to the centred, unzoomed default.
    prefs.edit().remove("pic_" + which + "_z").remove("pic_" + which + "_x")
        .remove("pic_" + which + "_y").remove("pic_" + which + "_r").apply();
  }

  private File pictureFile(String which) {
    // "pad.new", for example, maps to thor_pad.new.jpg in the app's private files directory.
    return new File(getContext().getFilesDir(), "thor_" + which + ".jpg");
  }

  private Bitmap picture(String which) {
    File f = pictureFile(which);
    if (!f.isFile()) return null;
    // Throwable is caught so that running out of memory on a large picture also just gives no
    // picture.
    try { return BitmapFactory.decodeFile(f.getAbsolutePath()); }
    catch (Throwable oom) { return null; }
  }

  private void startAdjust(String which, boolean fresh) {
    // A fresh picture starts centred and unzoomed; re-framing an existing one starts from its
    // saved frame. look() then puts the candidate and live frame on the surface.
    adjusting = which;
    adjNew = fresh;
    adjF = fresh ? new float[] {1f, 0.5f, 0.5f, 0f} : frame(which);
    look();
    page = PAGE_ADJUST;
    drawBoard();
  }

  private void endAdjust(boolean keep) {
    // Keeping a new picture deletes the live file and renames the staged one over it, then saves
    // the frame. Discarding deletes only the staged file and leaves the saved frame as it was.
    // adjusting is cleared before look(), so the saved state is reloaded rather than the
    // candidate.
    if (adjusting == null) return;
    if (keep) {
      if (adjNew) { File live = pictureFile(adjusting);
        live.delete(); pictureFile(adjusting + ".new").renameTo(live); }
      keepFrame(adjusting, adjF);
    } else {
      pictureFile(adjusting + ".new").delete();
    }
    adjusting = null;
    adjNew = false;
    look();
    drawBoard();
    page = PAGE_LOOK;
  }

  private void palette() {
    // Themes 2 and 3 use fixed palettes. The automatic theme builds its palette from the last
    // mood, or a neutral grey of middle lightness when none has been read, plus confetti colours,
    // place and lights.
    if (theme == Craft.THEME_PIANO) Craft.palette(Craft.PIANO, true);
    else if (theme == Craft.THEME_WHITE) Craft.palette(Craft.WHITE, true);
    else {
    float[] m = mood != null ? mood : new float[] {0f, 0f, 0.5f};
    Craft.palette(Craft.pop(m[0], m[1], m[2]));
    Craft.POP = true;
    Craft.POPC = Craft.confetti(m[0], m[1]);
    Craft.PLACE = place;
    if (cols != null) {
      Craft.AMB = cols;
      // cols and mood are set and cleared together, so mood is present here. Lightness 0.4 gives
      // 0.22 + 0.18 = 0.40; the cap of 0.52 is reached from lightness of about 0.67 up.
      Craft.AMB_K = Math.min(0.52f, 0.22f + mood[2] * 0.45f);
    }
    }
  }

  /** Takes on a newly read mood and lights. */
  private void light(float[] m, int[] c) {
    // pending goes back to 0, so the next change again needs two reads in a row.
    mood = m; cols = c; pending = 0;
    palette();
    drawBoard();
  }

  @Override protected void onSizeChanged(int w, int h, int ow, int oh) {
    // All rectangles come from the view size here, and the touch code tests against them, so
    // nothing is hit-testable before the first layout.
    float m = 22 * craft.dp;
    btnR = 34 * craft.dp;
    float right = w - m;
    float bottom = h - m;
    // The pad fills the space above the row of round buttons, leaving 10 dp between them.
    pad.set(m, m, right, bottom - btnR * 2 - 10 * craft.dp);
    btnX = right - btnR - 6 * craft.dp;
    btnY = bottom - btnR + 2 * craft.dp;
    for (int i = 0; i < buttonX.length; i++) {
      // Buttons step left from btnX by a diameter plus 16 dp; i = 0 sits three steps left, i = 3 at
      // btnX.
      buttonX[i] = btnX - (buttonX.length - 1 - i) * (btnR * 2 + 16 * craft.dp);
    }
    // Both bitmaps are dropped, so drawBoard allocates at the new size and, with no old board,
    // starts no fade.
    old = null;
    board = null;     // the cached board belongs to the old size
    drawBoard();

    float lTop = m + 34 * craft.dp;
    float gap = 10 * craft.dp;
    float listBottom = btnY - btnR - 12 * craft.dp;
    float barBottom = m + 46 * craft.dp;
    float tabTop = barBottom + gap + 2 * craft.dp;
    float listH = listBottom - tabTop;
    // Five equal rows with four gaps between them fill the list height.
    float h5 = (listH - gap * 4) / 5;
    float tabGap = 4 * craft.dp;
    float inner = w - m * 2;
    // Three tabs share the inner width with a gap before, between and after them.
    float tabW = (inner - (tabs.length + 1) * tabGap) / tabs.length;
    tabBar.set(m, m, right, barBottom);
    for (int i = 0; i < tabs.length; i++) {
      float x = m + tabGap + i * (tabW + tabGap);
      tabs[i].set(x, m + tabGap, x + tabW, barBottom - tabGap);
    }
    float hh = (listH - gap * (helps.length - 1)) / helps.length;
    for (int i = 0; i < helps.length; i++) {
      float ty = tabTop + i * (hh + gap);
      helps[i].set(m, ty, right, ty + hh);
    }
    for (int i = 0; i < tags.length; i++) {
      float ty = tabTop + i * (h5 + gap);
      tags[i].set(m, ty, right, ty + h5);
    }
    // Languages in a three-column grid of five rows.
    float lH = (listBottom - lTop - gap * 4) / 5;
    float lW = (inner - gap * 2) / 3;
    // Index modulo 3 gives the column and index divided by 3 the row; language 7 sits in column 1
    // of row 2.
    for (int i = 0; i < langs.length; i++) {
      float cx = m + i % 3 * (lW + gap);
      float cy = lTop + i / 3 * (lH + gap);
      langs[i].set(cx, cy, cx + lW, cy + lH);
    }
    // The restart tag sits at the left of the bottom row, opposite the back button.
    restart.set(m + 6 * craft.dp, btnY - 24 * craft.dp, m + 206 * craft.dp, btnY + 24 * craft.dp);

    // Two answer buttons under the question.
    float panel = Math.min(inner, 560 * craft.dp);
    // Two answer buttons share the panel width, with a gap at each side and between them.
    float half = (panel - gap * 3) / 2;
    // The question box in drawAsk ends at 0.68 of the height; starting 70 dp above that, a 50 dp
    // button ends 20 dp inside it.
    float ay = h * 0.44f + h * 0.24f - 70 * craft.dp;
    float ax = w / 2f - panel / 2 + gap;
    askNo.set(ax, ay, ax + half, ay + 50 * craft.dp);
    askYes.set(askNo.right + gap, ay, askNo.right + gap + half, ay + 50 * craft.dp);

    // Pick and Remove sit between the two round buttons of the adjust screen.
    float left = w - btnX + btnR + 18 * craft.dp;
    // The span runs from just right of the cancel button, which mirrors btnX at w - btnX, to just
    // left of the done button.
    float end = btnX - btnR - 18 * craft.dp;
    // Each tag is at most 190 dp wide, and narrower when two tags and a gap would not fit.
    float width = Math.min(190 * craft.dp, (end - left - gap) / 2);
    float c = (left + end) / 2;
    adjRemove.set(c - gap / 2 - width, btnY - 22 * craft.dp, c - gap / 2, btnY + 22 * craft.dp);
    adjPick.set(c + gap / 2, btnY - 22 * craft.dp, c + gap / 2 + width, btnY + 22 * craft.dp);
  }

  /** The previous board, faded out over the new one. */
  private Bitmap old;
  /** Everything under the controls, painted once per change. */
  private Bitmap board;
  private void drawBoard() {
    // Before the first layout there is nothing to paint; onSizeChanged calls again once the size
    // is known.
    int w = getWidth(), h = getHeight();
    if (w <= 0 || h <= 0) return;
    // The bitmap left over from the last fade is reused when it fits, so the two boards take turns
    // instead of a new one being allocated on each change.
    Bitmap fresh = old != null && old.getWidth() == w && old.getHeight() == h
        ? old : Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    old = board;
    // A fade runs only when a previous board exists; onDraw clears fadeAt after 1100 ms.
    fadeAt = old != null ? SystemClock.uptimeMillis() : 0;
    paintBoard(new Canvas(fresh), w, h);
    board = fresh;
    invalidate();
  }

  private void paintBoard(Canvas c, int w, int h) {
    // Layers from bottom to top: cardboard, then the board picture if any, set by its frame and
    // shaded over the full view, then the felt pad.
    craft.cardboard(c, w, h);
    if (boardPic != null) {
      RectF r = new RectF(0, 0, w, h);
      craft.cover(c, boardPic, r, boardFrame);
      craft.shade(c, r, 0f, 0.45f);
    }
    craft.felt(c, pad, 26 * craft.dp);
  }

  private void setTheme(int t) {
    // A theme change is saved, and the old mood and lights are dropped so the automatic theme
    // starts again from neutral.
    theme = t;
    prefs.edit().putInt("theme", theme).apply();
    mood = null;
    cols = null;
    pending = 0;
    palette();
    drawBoard();
    if (theme == Craft.THEME_ADAPTIVE) {
      // Removing the callback first leaves a single sampling loop running after a restart.
      removeCallbacks(lookUp);
      post(lookUp);
    }
  }

  // Samples the top screen every 1.5 s while the automatic theme is on.
  private final Runnable lookUp = new Runnable() {
    @Override public void run() {
      // The loop ends itself once another theme is chosen; setTheme starts it again on return to
      // 0.
      if (theme != Craft.THEME_ADAPTIVE) return;
      // Rescheduled before any early return, so a missing surface or a copy in flight only skips
      // this round.
      postDelayed(this, 1500);
      SurfaceView t = ThorBridge.top;
      if (looking || t == null || !t.getHolder().getSurface().isValid()) return;
      looking = true;
      try {
        // The result arrives on this view's handler, so read() and the looking flag are touched on
        // the UI thread.
        PixelCopy.request(t, look, result -> {
          looking = false;
          if (result == PixelCopy.SUCCESS) read();
        }, getHandler());
      } catch (RuntimeException e) {
        // A request that throws still frees the slot for the next round.
        looking = false;
      }
    }
  };

  private void read() {
    // The buffer is sized for the 32 by 18 sample; luminance uses 0.299, 0.587 and 0.114 weights,
    // and the loop fills three colour bins.
    int[] px = new int[32 * 18];
    int w = look.getWidth(), h = look.getHeight(), n = px.length;
    look.getPixels(px, 0, w, 0, 0, w, h);
    double lum = 0, sx = 0, sy = 0, st = 0;
    double[][] col = new double[3][4];
    for (int i = 0; i < n; i++) {
      int c = px[i];
      int red = c >> 16 & 255, green = c >> 8 & 255, blue = c & 255;
      int hi = Math.max(red, Math.max(green, blue)), lo = Math.min(red, Math.min(green, blue));
      float[] hs = new float[3];
      Color.RGBToHSV(red, green, blue, hs);
      // Mean hue as a chroma-weighted vector, so grey pixels do not pull it.
      double rad = Math.toRadians(hs[0]), s = (hi - lo) / 255f;
      // Saturation is the mean of max minus min over 255 per pixel, and the hue comes from atan2
      // of the summed vectors, in degrees from -180 to 180.
      sx += Math.cos(rad) * s; sy += Math.sin(rad) * s; st += s;
      // Three vertical bands, lower rows weighted more.
      double wgt = 0.4 + (double) (i / w) / (h - 1);
      // Row weight runs from 0.4 on the top row to 1.4 on the bottom. Column x goes to bin x*3/32:
      // columns 0 to 10 to bin 0, 11 to 21 to bin 1, 22 to 31 to bin 2.
      double[] bin = col[Math.min(2, i % w * 3 / w)];
      bin[0] += red * wgt; bin[1] += green * wgt; bin[2] += blue * wgt; bin[3] += wgt;
      lum += (0.299 * red + 0.587 * green + 0.114 * blue) / 255.0;
    }
    float lightness = (float) (lum / n);
    float saturation = (float) (st / n);
    float hue = (float) Math.toDegrees(Math.atan2(sy, sx));
    // A near-black frame is not a mood.
    if (lightness < 0.035f) { if (lightness < 0.012f) black++; return; }
    // Only dark frames below 0.012 count towards black; any frame at 0.035 or above resets the
    // count.
    black = 0;
    int[] raw = new int[3];
    for (int i = 0; i < 3; i++) {
      float[] hs = new float[3];
      Color.RGBToHSV((int) (col[i][0] / col[i][3]), (int) (col[i][1] / col[i][3]),
          (int) (col[i][2] / col[i][3]), hs);
      // Each light is the bin's mean colour at full value. Saturation under 0.08 becomes white;
      // others are boosted, for example 0.4 to 0.4*1.5 + 0.15 = 0.75, capped at 1.
      hs[1] = hs[1] < 0.08f ? 0 : Math.min(1f, hs[1] * 1.5f + 0.15f);
      hs[2] = 1f;
      raw[i] = Color.HSVToColor(hs);
    }
    float[] candidate = {hue, saturation, lightness};
    // A changed mood or a light moving more than 56 in any of its blue, green or red channels
    // counts as a change.
    boolean move = mood == null || cols == null || !same(mood, candidate);
    if (!move) {
      for (int i = 0; i < 3 && !move; i++)
        for (int k = 0; k < 24; k += 8)
          if (Math.abs((raw[i] >> k & 255) - (cols[i] >> k & 255)) > 56) { move = true; break; }
    }
    // A reading that matches resets pending, so only consecutive changed reads add up.
    if (!move) { pending = 0; return; }
    // A change must be seen twice before it is taken on.
    if (mood != null && ++pending < 2) return;
    // The very first mood is taken at once, since the pending check only applies once a mood
    // exists.
    light(candidate, raw);
  }

  /** Whether two moods are close enough to count as the same. */
  private static boolean same(float[] a, float[] b) {
    // Crossing lightness 0.3 counts only with a step above 0.04: 0.29 against 0.32 stays the same,
    // 0.25 against 0.35 differs.
    if ((a[2] < 0.3f) != (b[2] < 0.3f) && Math.abs(a[2] - b[2]) > 0.04f) return false;
    boolean ga = a[1] < 0.06f, gb = b[1] < 0.06f;
    // Grey carries no hue.
    if (ga || gb) return ga == gb;
    // Hue distance wraps around the circle: 170 and -170 differ by 340 on paper but by 20 as seen
    // here, so they match under the 25 degree limit.
    float dh = Math.abs(a[0] - b[0]) % 360;
    return Math.min(dh, 360 - dh) < 25;
  }

  @Override protected void onDraw(Canvas c) {
    // The language of the letters is set at each frame, before any text is drawn.
    craft.letters(lang);
    if (board != null) c.drawBitmap(board, 0, 0, null);
    // Fade the previous board out over the new one.
    if (fadeAt != 0 && old != null) {
      // Linear fade over 1100 ms; at 550 ms the old board is drawn at alpha 128, and frames keep
      // coming until it ends.
      float t = (SystemClock.uptimeMillis() - fadeAt) / 1100f;
      if (t < 1f) {
        fadePaint.setAlpha(Math.round(255 * (1f - t)));
        c.drawBitmap(old, 0, 0, fadePaint);
        postInvalidateOnAnimation();
      } else {
        fadeAt = 0;
      }
    }

    // Round buttons and caption only show on the bare pad, not under the drawer or keyboard.
    if (!drawer && kbSeq < 0) {
      for (int i = 0; i < buttonX.length; i++) {
        craft.button(c, buttonX[i], btnY, btnR, btnDown == i, false, ICONS[i]);
      }
    }

    if (!drawer && kbSeq < 0) drawCaption(c);

    long now = SystemClock.uptimeMillis();
    // Frame time for the easing, 16 ms on the first frame and at most 48 ms, so a stall does not
    // jump the glows.
    float dtMs = drawn == 0 ? 16 : Math.min(48, now - drawn);
    drawn = now;
    // The keyboard covers glows and drawer; only the first-run card is drawn over it.
    if (kbSeq >= 0) { drawKeyboard(c, now); if (welcome) drawWelcome(c); return; }
    boolean alive = false;
    // The wave runs only with the drawer closed, in the automatic theme, at place 3 and with pad
    // symbols on, and it keeps frames coming.
    boolean lit = !drawer && theme == Craft.THEME_ADAPTIVE && place == 3
        && Craft.SYMBOLS;
    if (lit) {
      craft.wave(c, pad, 26 * craft.dp, (now - loadAt) / 1000f);
      alive = true;
    }

    if (!drawer)
    for (int i = 0; i < MAX; i++) {
      // Ease in quickly, ease out slowly.
      boolean settled = (fingerDown[i] ? 1f : 0f) == fingerAlpha[i];
      // A glow rises to full in 90 ms and fades in 360 ms, moving only while it is off its target.
      if (!settled) {
        fingerAlpha[i] = fingerDown[i]
            ? Math.min(1f, fingerAlpha[i] + dtMs / 90f)
            : Math.max(0f, fingerAlpha[i] - dtMs / 360f);
        alive = true;
      }
      if (fingerAlpha[i] <= 0f) continue;
      // Smoothstep on the alpha: 0.5 stays 0.5, 0.25 becomes about 0.16.
      float a = fingerAlpha[i] * fingerAlpha[i] * (3f - 2f * fingerAlpha[i]);
      craft.glow(c, pad, 26 * craft.dp, fingerX[i], fingerY[i], a);
    }

    if (drawer) drawDrawer(c);
    if (welcome) drawWelcome(c);
    // Frames are only requested while something moves, so a still pad draws nothing more.
    if (alive) postInvalidateOnAnimation();
  }

  private String version;

  /**
   * The version name is read once and cached, empty if the lookup fails. The caption uses the
   * space from the pad's left edge to the first round button and is skipped under 80 dp.
   */
  private void drawCaption(Canvas c) {
    if (!prefs.getBoolean("pad_label", true)) return;
    if (version == null) {
      try {
        version = "v" + getContext().getPackageManager()
            .getPackageInfo(getContext().getPackageName(), 0).versionName;
      } catch (Exception e) { version = ""; }
    }
    float x = pad.left + 6 * craft.dp;
    float room = buttonX[0] - btnR - 14 * craft.dp - x;
    if (room < 80 * craft.dp) return;
    String word = tr(Lang.PAD);
    word = word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1);
    String line2 = "SELECT + START  ·  " + tr(Lang.SETTINGS);
    // White over a picked picture.
    int ink = boardPic != null ? Color.WHITE : Craft.POP ? Craft.PAPER : Craft.LABEL;
    // Over a board picture the text is white; otherwise the palette picks its colour.
    craft.text.setTextAlign(Paint.Align.LEFT);
    craft.text.setColor(ink);
    craft.text.setAlpha(Craft.POP ? 235 : 200);
    // Word and version share one line, the word fitted with 44 dp kept free for the version.
    craft.fit(word, 15 * craft.dp, room - 44 * craft.dp);
    c.drawText(word, x, btnY - 4 * craft.dp, craft.text);
    float w = craft.text.measureText(word);
    craft.text.setAlpha(Craft.POP ? 170 : 110);
    craft.text.setTextSize(11 * craft.dp);
    c.drawText(version, x + w + 8 * craft.dp, btnY - 4 * craft.dp, craft.text);
    // The shared text paint's letter spacing, alpha and alignment are put back at the end, since
    // other drawing code relies on them.
    craft.text.setLetterSpacing(0.06f);
    craft.fit(line2, 11.5f * craft.dp, room);
    c.drawText(line2, x, btnY + 15 * craft.dp, craft.text);
    craft.text.setLetterSpacing(0f);
    craft.text.setAlpha(255);
    craft.text.setTextAlign(Paint.Align.CENTER);
  }

  private void drawDrawer(Canvas c) {
    // Reaching any other page while a frame is in progress discards it, staged picture included.
    if (adjusting != null && page != PAGE_ADJUST) endAdjust(false);
    // The framing page draws over the whole screen and needs none of the drawer's chrome.
    if (page == PAGE_ADJUST) { drawAdjust(c); return; }
    c.drawColor(Craft.BG);

    craft.text.setColor(Craft.LABEL);
    craft.text.setTextSize(22 * craft.dp);
    craft.text.setTextAlign(Paint.Align.LEFT);
    // Single pages show a heading in place of the tab bar; the language page puts its heading and
    // a hint above the grid instead.
    if (page == PAGE_LOOK || page == PAGE_TWEAKS || page == PAGE_COMMUNITY) {
      c.drawText(tr(page == PAGE_LOOK ? Lang.PAD_LOOK
          : page == PAGE_TWEAKS ? Lang.TAB_MORE : Lang.COMMUNITY),
          tags[0].left + 4 * craft.dp, craft.middle(tabBar.centerY()), craft.text);
    } else if (page == PAGE_COLOR) {
      c.drawText(tr(Lang.COG), tags[0].left + 4 * craft.dp,
          craft.middle(tabBar.centerY()), craft.text);
    } else if (page == PAGE_LANG) {
      c.drawText(tr(Lang.LANGUAGE), tags[0].left + 4 * craft.dp,
          langs[0].top - 14 * craft.dp, craft.text);
      float lw = craft.text.measureText(tr(Lang.LANGUAGE));
      craft.text.setTextAlign(Paint.Align.RIGHT);
      craft.fit(tr(Lang.LOSS), 13 * craft.dp, tags[0].width() - lw - 30 * craft.dp);
      c.drawText(tr(Lang.LOSS), tags[0].right - 4 * craft.dp,
          langs[0].top - 14 * craft.dp, craft.text);
    } else {
      // Page 0 draws the tab bar, with a backing strip in the flat skin.
      if (Craft.FLAT) {
        craft.fill.setStyle(Paint.Style.FILL);
        craft.fill.setColor(Craft.TAB_OFF);
        c.drawRoundRect(tabBar, 14 * craft.dp, 14 * craft.dp, craft.fill);
      }
      for (int i = 0; i < tabs.length; i++) drawTab(c, i);
    }
    craft.text.setTextAlign(Paint.Align.CENTER);

    if (page == PAGE_LANG) {
      for (int i = 0; i < langs.length; i++)
        craft.pick(c, langs[i], drawerPress == i, lang == i, Lang.NAMES[i]);
    } else if (page == PAGE_LOOK) {
      row(c, 0, tr(Lang.SYMBOLS), tr(Lang.SYMBOLS_NOTE),
          null, Craft.SYMBOLS ? 1 : 0);
      row(c, 1, tr(Lang.PAD_PIC), tr(Lang.PAD_PIC_NOTE),
          tr(Craft.PAD_PIC != null ? Lang.ADJUST : Lang.CHOOSE_PIC), -1);
      row(c, 2, tr(Lang.BOARD_PIC), tr(Lang.BOARD_PIC_NOTE),
          tr(boardPic != null ? Lang.ADJUST : Lang.CHOOSE_PIC), -1);
      row(c, 3, tr(Lang.COG), tr(Lang.COG_NOTE),
          Craft.COG != 0 ? "      " : tr(Lang.THEME), -1);
      row(c, 4, tr(Lang.PAD_NAME), tr(Lang.PAD_NAME_NOTE),
          null, prefs.getBoolean("pad_label", true) ? 1 : 0);
      if (Craft.COG != 0) {
        // The chosen colour is drawn as a disc in the value slot.
        craft.text.setTextSize(15 * craft.dp);
        // The disc sits where a value label would, centred in a slot at least 50 dp wide at the
        // right of row 3, and it drops with the row when pressed.
        float w = Math.max(50 * craft.dp,
            craft.text.measureText("      ") + 24 * craft.dp);
        float dx = tags[3].right - 16 * craft.dp - w / 2;
        float dy = tags[3].centerY()
            + (drawerPress == 3 && !Craft.FLAT ? (Craft.POP ? 4 : 2) * craft.dp : 0);
        craft.fill.setStyle(Paint.Style.FILL);
        craft.fill.setColor(Craft.COG);
        c.drawCircle(dx, dy, 10 * craft.dp, craft.fill);
        craft.line.setPathEffect(null);
        craft.line.setColor(Craft.INK);
        craft.line.setAlpha(110);
        craft.line.setStrokeWidth(1.2f * craft.dp);
        c.drawCircle(dx, dy, 10 * craft.dp, craft.line);
        craft.line.setAlpha(255);
      }
    } else if (page == PAGE_COLOR) {
      drawColors(c);
    } else if (page == 0 && tab == 0) {
      // The hint changes once a different language is chosen, since the change takes effect after
      // the restart.
      row(c, 0, tr(Lang.LANGUAGE), tr(lang == started ? Lang.LANGUAGE_NOTE : Lang.LOSS),
          Lang.NAMES[lang], -1);
      row(c, 1, tr(Lang.VOLUME), tr(Lang.VOLUME_NOTE),
          Math.round(ThorBridge.getFloat("volume", 1f) * 100) + "%", -1);
      // The theme row marks the swatch at the current theme's place in THEMES.
      craft.row(c, tags[2], drawerPress == 2, tr(Lang.THEME),
          tr(themeName(theme)), null, -1, themeAt(theme));
      row(c, 3, tr(Lang.BUZZ), tr(Lang.BUZZ_NOTE),
          null, ThorBridge.getInt("thor_buzz", 1));
      row(c, 4, tr(Lang.MOTION), tr(Lang.MOTION_NOTE), tiltName(), -1);
    } else if (page == 0 && tab == 1) {
      row(c, 0, tr(Lang.RES), tr(Lang.RES_NOTE),
          ThorBridge.renderScale() + "x", -1);
      row(c, 1, tr(Lang.SHARP), tr(Lang.SHARP_NOTE),
          sharpName(), -1);
      row(c, 2, tr(Lang.SMOOTH), tr(Lang.SMOOTH_NOTE),
          null, ThorBridge.getInt("frame_gen", 0));
      row(c, 3, tr(Lang.FPS), tr(Lang.FPS_NOTE),
          null, ThorBridge.fps() ? 1 : 0);
    } else if (page == PAGE_COMMUNITY) {
      // Row 0 is always the import row, followed by up to levelRows() saved levels.
      row(c, 0, tr(Lang.IMPORT_LEVEL), levelsSaid != null ? levelsSaid
          : tr(Lang.IMPORT_NOTE), tr(Lang.CHOOSE_PIC), -1);
      if (levels.isEmpty()) {
        craft.text.setTextAlign(Paint.Align.CENTER);
        craft.text.setColor(Craft.LABEL);
        craft.fit(tr(Lang.NO_LEVELS), 16 * craft.dp, tags[1].width() - 24 * craft.dp);
        c.drawText(tr(Lang.NO_LEVELS), tags[1].centerX(),
            craft.middle(tags[2].centerY()), craft.text);
      }
      int cap = levelRows();
      for (int i = 0; i < cap && levelsAt + i < levels.size(); i++) {
        Community.Level l = levels.get(levelsAt + i);
        // Times below 1e11 are in seconds.
        String when = DateFormat.getDateFormat(getContext())
            .format(new Date(l.time < 100_000_000_000L ? l.time * 1000L : l.time));
        // A level with no name shows its id; the author part is left out when empty.
        row(c, 1 + i, l.name.isEmpty() ? "#" + l.id : l.name,
            (l.author.isEmpty() ? "" : String.format(tr(Lang.LEVEL_BY), l.author) + "  ·  ") + when,
            tr(Lang.EXPORT), -1);
      }
      // The paging row shows the page out of the total at three per page: eight levels give pages
      // 1 to 3, with levelsAt at 0, 3 and 6.
      if (levels.size() > 4) row(c, 4, tr(Lang.MORE_LEVELS),
          (levelsAt / 3 + 1) + " / " + (levels.size() + 2) / 3, "›", -1);
    } else if (page == PAGE_TWEAKS) {
      row(c, 0, tr(Lang.SKIP_INTRO), tr(Lang.SKIP_INTRO_NOTE),
          null, ThorBridge.getInt("thor_skip_intro", 0));
      row(c, 1, tr(Lang.SKIP), tr(Lang.SKIP_NOTE),
          null, ThorBridge.getInt("thor_skip", 0));
      row(c, 2, tr(Lang.UNLOCK), tr(Lang.UNLOCK_NOTE),
          null, ThorBridge.getInt("thor_unlock_all", 0));
      // The moon row shows one of two fixed texts depending on whether the setting is on.
      row(c, 3, tr(Lang.MOON), tr(Lang.MOON_NOTE),
          tr(ThorBridge.getInt("thor_moon", 0) != 0 ? Lang.UNLOCKED
              : Lang.UNLOCK_IT), -1);
      row(c, 4, tr(Lang.CRASH_REPORT), reportSaid != null ? reportSaid
          : tr(Lang.CRASH_NOTE), tr(Lang.SAVE), -1);
    } else if (page == 0) {
      craft.helpCard(c, helps[0], 0, "L2", null,
          tr(Lang.H_L2), tr(Lang.H_L2_A),
          tr(Lang.H_L2_B));
      craft.helpCard(c, helps[1], 0, "R2", null,
          tr(Lang.H_TILT), tr(Lang.H_TILT_A),
          tr(Lang.H_TILT_B));
      craft.helpCard(c, helps[2], 3, "L2", "R2",
          tr(Lang.H_SHAKE), tr(Lang.H_SHAKE_A),
          tr(Lang.H_SHAKE_B));
      craft.helpCard(c, helps[3], 1, null, null,
          tr(Lang.H_FELT), tr(Lang.H_FELT_A),
          tr(Lang.H_FELT_B));
      craft.helpCard(c, helps[4], 2, "SELECT", "START",
          tr(Lang.SETTINGS), tr(Lang.H_MENU_A),
          tr(Lang.H_MENU_B));
    }

    // Whenever the language differs from the one at start, the restart tag appears in the bottom
    // row.
    if (lang != started) {
      craft.tag(c, restart.centerX(), restart.centerY(), restart.width(),
          restart.height(), drawerPress == RESTART ? 0 : -2,
          drawerPress == RESTART ? Craft.RED_DARK : Craft.RED, 0xFFFFFFFF, tr(Lang.RESTART), null);
    }

    craft.button(c, btnX, btnY, btnR, btnPressed, true);
    craft.text.setColor(Craft.LABEL);
    craft.text.setTextAlign(Paint.Align.RIGHT);
    // The label says one thing on the entry page, where the button closes the drawer, and another
    // on subpages, where it goes back.
    String back = page == entry ? tr(Lang.TO_GAME) : tr(Lang.BACK);
    craft.fit(back, 17 * craft.dp,
        (btnX - btnR - 28 * craft.dp) - restart.right);
    c.drawText(back, btnX - btnR - (Craft.FLAT ? 6 : 14) * craft.dp,
        craft.middle(btnY), craft.text);
    craft.text.setTextAlign(Paint.Align.CENTER);

    // The question is drawn last so it covers the whole page.
    if (asking) drawAsk(c);
  }

  private void drawAsk(Canvas c) {
    // The question box is centred at 0.44 of the height and spans 0.48 of it, matching the answer
    // buttons laid out in onSizeChanged.
    int w = getWidth(), h = getHeight();
    float panel = Math.min(w - 44 * craft.dp, 600 * craft.dp);
    RectF box = new RectF(w / 2f - panel / 2, h * 0.44f - h * 0.24f,
        w / 2f + panel / 2, h * 0.44f + h * 0.24f);

    // The screen is darkened with the background colour at a fixed high alpha.
    c.drawColor(Craft.BG & 0x00FFFFFF | 0xD8000000);

    craft.fill.setStyle(Paint.Style.FILL);
    craft.fill.setColor(Craft.PAPER);
    c.drawRoundRect(box, 18 * craft.dp, 18 * craft.dp, craft.fill);
    craft.line.setPathEffect(null);
    craft.line.setColor(Craft.PAPER_EDGE);
    craft.line.setAlpha(255);
    craft.line.setStrokeWidth(1 * craft.dp);
    c.drawRoundRect(box, 18 * craft.dp, 18 * craft.dp, craft.line);

    craft.text.setTextAlign(Paint.Align.CENTER);
    craft.text.setColor(Craft.INK);
    craft.fit(tr(Lang.MOON_ASK_TITLE), 22 * craft.dp, panel - 40 * craft.dp);
    c.drawText(tr(Lang.MOON_ASK_TITLE), w / 2f, box.top + 56 * craft.dp, craft.text);

    craft.text.setColor(Craft.LABEL);
    craft.text.setTextSize(16 * craft.dp);
    float tx = box.top + 104 * craft.dp;
    // The body text is wrapped to the panel and stepped down 25 dp per line.
    for (String line : wrap(tr(Lang.MOON_ASK), panel - 56 * craft.dp)) {
      c.drawText(line, w / 2f, tx, craft.text);
      tx += 25 * craft.dp;
    }
    craft.tag(c, askNo.centerX(), askNo.centerY(), askNo.width(), askNo.height(), 0,
        drawerPress == ASK_NO ? Craft.PAPER_EDGE : Craft.OFF, Craft.INK, tr(Lang.CANCEL), null);
    craft.tag(c, askYes.centerX(), askYes.centerY(), askYes.width(), askYes.height(), 0,
        drawerPress == ASK_YES ? Craft.ACCENT_DARK : Craft.ACCENT, Craft.ON_ACCENT, tr(Lang.UNLOCK_IT), null);
  }

  /** Breaks text into lines no wider than the given width. */
  private List<String> wrap(String text, float width) {
    // Greedy wrap on single spaces: words are added while the line fits. A single word wider than
    // the limit stays whole on its own line, and empty text gives one empty line.
    ArrayList<String> out = new ArrayList<>();
    StringBuilder line = new StringBuilder();
    for (String w : text.split(" ")) {
      String next = line.length() == 0 ? w : line + " " + w;
      if (craft.text.measureText(next) > width && line.length() > 0) {
        out.add(line.toString());
        line.setLength(0);
        line.append(w);
      } else {
        line.setLength(0);
        line.append(next);
      }
    }
    if (line.length() > 0) out.add(line.toString());
    return out;
  }

  private void drawTab(Canvas c, int t) {
    // The POP skin draws a tilted hard slab and returns; the flat skin fills only selected or
    // pressed tabs; otherwise all tabs are filled and the selected one is stitched.
    boolean on = tab == t;
    RectF r = tabs[t];
    // A pressed tab sinks, except in the flat skin.
    float depth = !Craft.FLAT && drawerPress == TAB + t && !on ? 2 * craft.dp : 0;
    // Flat tabs get slightly tighter corners.
    float corner = (Craft.FLAT ? 10 : 12) * craft.dp;
    RectF box = new RectF(r.left, r.top + depth, r.right, r.bottom + depth);
    craft.fill.setStyle(Paint.Style.FILL);
    if (Craft.POP) {
      c.save();
      // The selected tab is tilted, alternating direction.
      if (on) c.rotate(t % 2 == 0 ? -2.2f : 2.2f, r.centerX(), r.centerY());
      // Tabs 0 and 2 lean -2.2 degrees and tab 1 +2.2; the selected slab is raised 3 dp and takes
      // confetti colour t & 3.
      RectF slab = on ? new RectF(r.left, r.top - 3 * craft.dp, r.right, r.bottom) : box;
      craft.hard(c, slab, corner, on ? Craft.POPC[t & 3] : Craft.TAB_OFF, on, (on ? 2.8f : 2f) * craft.dp);
      craft.text.setTextAlign(Paint.Align.CENTER);
      craft.text.setColor(Craft.INK);
      craft.fit(tr(TAB_NAMES[t]), 17 * craft.dp, r.width() - 20 * craft.dp);
      c.drawText(tr(TAB_NAMES[t]), box.centerX(),
          craft.middle(box.centerY() - (on ? 1.5f * craft.dp : 0)), craft.text);
      c.restore();
      return;
    }
    if (Craft.FLAT) {
      // Flat tabs only get a fill when selected or pressed.
      if (on || drawerPress == TAB + t) {
        // A pressed tab that is not selected shows the off colour.
        craft.fill.setColor(on ? Craft.ACCENT : Craft.OFF);
        c.drawRoundRect(box, corner, corner, craft.fill);
      }
    } else {
      craft.fill.setColor(on ? Craft.ACCENT : Craft.TAB_OFF);
      c.drawRoundRect(box, corner, corner, craft.fill);
      if (on) craft.stitch(c, new RectF(box.left + 6 * craft.dp, box.top + 6 * craft.dp,
          box.right - 6 * craft.dp, box.bottom - 6 * craft.dp), 7 * craft.dp, Craft.THREAD);
    }
    craft.text.setTextAlign(Paint.Align.CENTER);
    craft.text.setColor(on ? Craft.ON_ACCENT : Craft.LABEL);
    craft.fit(tr(TAB_NAMES[t]), (Craft.FLAT ? 15 : 17) * craft.dp, r.width() - 20 * craft.dp);
    c.drawText(tr(TAB_NAMES[t]), box.centerX(), craft.middle(box.centerY()), craft.text);
  }

  private static int themeAt(int theme) {
    // A value missing from THEMES falls back to the first entry.
    for (int i = 0; i < THEMES.length; i++) if (THEMES[i] == theme) return i;
    return 0;
  }

  private static int themeName(int theme) {
    return theme == Craft.THEME_PIANO ? Lang.THEME_PIANO
        : theme == Craft.THEME_WHITE ? Lang.THEME_WHITE
        : Lang.THEME_ADAPT;
  }

  private String tr(int id) { return Lang.tr(lang, id); }

  private void row(Canvas c, int i, String name, String hint, String value, int toggle) {
    // A negative toggle means a row with no switch; any other value shows as on or off, so a
    // stored 5 shows on.
    craft.row(c, tags[i], drawerPress == i, name, hint, value,
        toggle < 0 ? -1 : toggle != 0 ? 1 : 0, -1);
  }

  private void drawWelcome(Canvas c) {
    // The card is centred at 0.44 of the height with 62% of it, and the dismiss tag hangs 34 dp
    // below it.
    int w = getWidth(), h = getHeight();
    RectF card = new RectF(w * 0.08f, h * 0.44f - h * 0.62f / 2,
        w * 0.92f, h * 0.44f + h * 0.62f / 2);
    craft.fill.setStyle(Paint.Style.FILL);
    if (Craft.FLAT) {
      c.drawColor(Craft.BG & 0x00FFFFFF | 0xE6000000);
      craft.fill.setColor(Craft.PAPER);
      c.drawRoundRect(card, 18 * craft.dp, 18 * craft.dp, craft.fill);
      craft.line.setPathEffect(null);
      craft.line.setColor(Craft.PAPER_EDGE);
      craft.line.setAlpha(255);
      craft.line.setStrokeWidth(1 * craft.dp);
      c.drawRoundRect(card, 18 * craft.dp, 18 * craft.dp, craft.line);
    } else {
      c.drawColor(Craft.POP ? Craft.INK & 0x00FFFFFF | 0xC0000000 : 0xB0302014);
      c.save();
      // The card hangs slightly tilted.
      c.rotate(-1.2f, w / 2f, h * 0.44f);
      // The card is drawn rotated about the view's centre; the canvas is restored after the text
      // so the text tilts with it.
      if (Craft.POP) craft.hard(c, card, 18 * craft.dp, Craft.PAPER, true, 3 * craft.dp);
      else {
      craft.fill.setColor(0x44000000);
      c.drawRoundRect(card.left + 3 * craft.dp, card.top + 6 * craft.dp,
          card.right + 3 * craft.dp, card.bottom + 6 * craft.dp, 14 * craft.dp, 14 * craft.dp, craft.fill);
      craft.fill.setColor(Craft.PAPER);
      c.drawRoundRect(card, 14 * craft.dp, 14 * craft.dp, craft.fill);
      craft.stitch(c, new RectF(card.left + 10 * craft.dp, card.top + 10 * craft.dp,
          card.right - 10 * craft.dp, card.bottom - 10 * craft.dp), 10 * craft.dp, Craft.PAPER_EDGE);
      }
    }

    craft.text.setTextAlign(Paint.Align.CENTER);
    craft.text.setColor(Craft.INK);
    craft.text.setTextSize((Craft.FLAT ? 21 : 24) * craft.dp);
    c.drawText(tr(Lang.HELP_TITLE), w / 2f, card.top + 52 * craft.dp, craft.text);
    if (Craft.FLAT) craft.text.setColor(Craft.LABEL);

    String[] lines = {tr(Lang.HELP1), tr(Lang.HELP2), "",
        tr(Lang.HELP3), "", tr(Lang.HELP4)};
    float tx = card.top + 96 * craft.dp;
    for (String line : lines) {
      craft.fit(line, (Craft.FLAT ? 15 : 16) * craft.dp, w * 0.84f - 40 * craft.dp);
      c.drawText(line, w / 2f, tx, craft.text);
      tx += 24 * craft.dp;
    }

    // Only the non-flat branch saved the canvas, so only it restores.
    if (!Craft.FLAT) c.restore();

    craft.tag(c, w / 2f, card.bottom + 34 * craft.dp, 160 * craft.dp, (Craft.FLAT ? 44 : 50) * craft.dp,
        2, Craft.FLAT ? Craft.ACCENT : Craft.RED,
        Craft.FLAT ? Craft.ON_ACCENT : 0xFFFFFFFF,
        tr(Lang.GOT_IT), null);
  }

  private String tiltName() {
    // 2.0 shows as "2x" and 1.5 as "1.5x".
    float g = ThorBridge.getFloat("gyro_gain", 1f);
    // Whole numbers without ".0".
    return (g == Math.round(g) ? String.valueOf(Math.round(g)) : String.valueOf(g)) + "x";
  }

  private String sharpName() {
    // Three steps: at or under 0.01, below 0.5, and the rest; choose() cycles through the same
    // three.
    float s = ThorBridge.getFloat("sharpen", 0.35f);
    return tr(s <= 0.01f ? Lang.OFF
        : s < 0.5f ? Lang.SOFT : Lang.STRONG);
  }

  @Override public boolean onTouchEvent(MotionEvent e) {
    // Touches go to the first of: first-run card, keyboard, drawer, pad. Each handler consumes the
    // event.
    int action = e.getActionMasked();
    int index = e.getActionIndex();
    // While the card shows, every touch is swallowed, and any lift dismisses it for good.
    if (welcome) {
      if (action == MotionEvent.ACTION_UP) {
        welcome = false;
        prefs.edit().putBoolean("welcome_seen", true).apply();
        invalidate();
      }
      return true;
    }
    if (kbSeq >= 0) return keyboardTouch(e, action, index);
    if (drawer) return drawerTouch(e, action);
    switch (action) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN: {
        float x = e.getX(index), y = e.getY(index);
        for (int i = 0; i < buttonX.length; i++) {
          // A press within 1.25 radii of a round button takes it and does not reach the pad.
          if (Math.hypot(x - buttonX[i], y - btnY) < btnR * 1.25f) {
            btnDown = i;
            invalidate();
            return true;
          }
        }
        // Presses outside the pad are ignored, but a finger that started inside is followed
        // anywhere.
        if (!pad.contains(x, y)) return true;
        int s = slot(-1);
        if (s < 0) return true;
        fingerId[s] = e.getPointerId(index);
        fingerDown[s] = true;
        fingerX[s] = x;
        fingerY[s] = y;
        // The glow restarts from 0 so each new touch eases in.
        fingerAlpha[s] = 0;
        buzz();
        send(s);
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_POINTER_UP: {
        // A round button opens only on a final lift within 1.5 radii, looser than the press area
        // so a small slip still counts.
        if (btnDown >= 0 && action != MotionEvent.ACTION_POINTER_UP) {
          int b = btnDown;
          btnDown = -1;
          if (action == MotionEvent.ACTION_UP
              && Math.hypot(e.getX(index) - buttonX[b], e.getY(index) - btnY) < btnR * 1.5f) {
            openDrawer(true, OPENS[b]);
          }
        }
        // A cancel releases every held finger and tells the engine.
        if (action == MotionEvent.ACTION_CANCEL) {
          for (int i = 0; i < MAX; i++) {
            if (fingerDown[i]) { fingerDown[i] = false; send(i); fingerId[i] = -1; }
          }
          break;
        }
        // Any other lift releases only that pointer's slot.
        int s = slot(e.getPointerId(index));
        if (s >= 0) { fingerDown[s] = false; send(s); fingerId[s] = -1; }
        break;
      }
      case MotionEvent.ACTION_MOVE:
        for (int i = 0; i < e.getPointerCount(); i++) {
          int s = slot(e.getPointerId(i));
          if (s >= 0) {
            // Moves are clamped to the pad, so a finger dragged outside reports the nearest edge,
            // still within 0 to 1.
            fingerX[s] = clamp(e.getX(i), pad.left, pad.right);
            fingerY[s] = clamp(e.getY(i), pad.top, pad.bottom);
            send(s);
          }
        }
        break;
      default:
        break;
    }
    invalidate();
    return true;
  }

  private boolean drawerTouch(MotionEvent e, int action) {
    // Only the first pointer is used, so a second finger is seen through the coordinates of the
    // first.
    float x = e.getX(), y = e.getY();
    touchX = x;
    if (asking) {
      // The question is modal: only its two buttons respond, and only yes on both down and up
      // turns the moon setting on.
      int hit = askYes.contains(x, y) ? ASK_YES : askNo.contains(x, y) ? ASK_NO : -1;
      if (action == MotionEvent.ACTION_DOWN) {
        drawerPress = hit;
      } else if (action == MotionEvent.ACTION_UP) {
        if (hit >= 0 && hit == drawerPress) {
          asking = false;
          if (hit == ASK_YES) ThorBridge.setInt("thor_moon", 1);
        }
        drawerPress = -1;
      } else if (action == MotionEvent.ACTION_CANCEL) {
        drawerPress = -1;
      }
      invalidate();
      return true;
    }
    if (page == PAGE_ADJUST) return adjustTouch(e, action);
    // On the colour page, sliders and swatch rows are served first; other touches fall through to
    // the back button.
    if (page == PAGE_COLOR && colorTouch(e, action, x, y)) { invalidate(); return true; }
    RectF[] targets = page == PAGE_LANG ? langs : tags;
    // Rows tested per page. On the community page it is the import row plus the level rows shown,
    // or all five rows when there are more than four levels, so that the paging row (row 4) is
    // tested on a short last page too; chooseLevel ignores level rows past the list.
    int count = page == PAGE_LANG ? targets.length
        : page == PAGE_LOOK || page == PAGE_TWEAKS ? 5
        : page == PAGE_COLOR ? 0
        : page == PAGE_COMMUNITY
            ? levels.size() > 4 ? 5 : Math.min(levelRows(), Math.max(0, levels.size() - levelsAt)) + 1
        : ROWS[tab];
    int hit = -1;
    // Later matches override earlier ones: restart beats rows and, on page 0, tabs beat both.
    for (int i = 0; i < count; i++) if (targets[i].contains(x, y)) hit = i;
    if (lang != started && restart.contains(x, y)) hit = RESTART;
    if (page == 0) {
      for (int i = 0; i < tabs.length; i++) if (tabs[i].contains(x, y)) hit = TAB + i;
    }
    if (action == MotionEvent.ACTION_DOWN) {
      drawerPress = hit;
    } else if (action == MotionEvent.ACTION_UP) {
      if (hit == RESTART && drawerPress == RESTART) {
        restart();
      } else if (hit >= TAB && hit == drawerPress) {
        tab = hit - TAB;
      } else if (hit >= 0 && hit == drawerPress && page == PAGE_LANG) {
        lang = hit;
        ThorBridge.setString("game_language", Lang.KEYS[hit]);
      } else if (hit >= 0 && hit == drawerPress && page == PAGE_LOOK) {
        chooseLook(hit);
      } else if (hit >= 0 && hit == drawerPress && page == PAGE_TWEAKS) {
        chooseTweak(hit);
      } else if (hit >= 0 && hit == drawerPress && page == PAGE_COMMUNITY) {
        chooseLevel(hit);
      } else if (hit >= 0 && hit == drawerPress) {
        choose(hit);
      } else if (hit < 0 && y > btnY - btnR * 1.3f && x > btnX - 230 * craft.dp) {
        // The back button and its label.
        if (page == PAGE_COLOR) page = PAGE_LOOK;
        else if (page != entry) page = entry;
        else openDrawer(false, 0);
      }
      drawerPress = -1;
    } else if (action == MotionEvent.ACTION_CANCEL) {
      drawerPress = -1;
    }
    invalidate();
    return true;
  }

  private void choose(int i) {
    // Tab and row combined into one key, 0 to 4 for the first tab and 10 to 13 for the second.
    switch (tab * 10 + i) {
      case 0:
        page = PAGE_LANG;
        break;
      case 1: {
        // Volume steps by quarters and wraps from full back to a quarter.
        float v = ThorBridge.getFloat("volume", 1f);
        // Quarter steps that wrap: 0.5 goes to 0.75, 0.75 to 1, full to 0.25; an odd 0.3 rounds to
        // 0.5.
        ThorBridge.setFloat("volume",
            v > 0.99f ? 0.25f : Math.min(1f, Math.round(v * 4f + 1f) / 4f));
        break;
      }
      case 2: {
        // A tap on a swatch picks that theme, anywhere else steps to the next.
        int at = -1;
        // Swatches come from craft.swatchX for the theme row, not this view's swatchX, and count
        // within 20 dp.
        for (int j = 0; j < THEMES.length; j++) {
          if (Math.abs(touchX - craft.swatchX(tags[2], j)) < 20 * craft.dp) at = j;
        }
        // Without a swatch hit, the theme steps to the next one in THEMES, wrapping after the
        // last.
        setTheme(THEMES[at < 0 ? (themeAt(theme) + 1) % THEMES.length : at]);
        break;
      }
      case 3:
        flip("thor_buzz", 1);
        buzz();
        break;
      // Gain cycles 1, 1.5, 2, 3 and back to 1; any value of 2.5 or more returns to 1, and the
      // gyro is switched on as well.
      case 4: {
        float g = ThorBridge.getFloat("gyro_gain", 1f);
        ThorBridge.setInt("gyro", 1);
        float next = 1f;
        if (g < 1.25f) next = 1.5f;
        else if (g < 1.75f) next = 2f;
        else if (g < 2.5f) next = 3f;
        ThorBridge.setFloat("gyro_gain", next);
        break;
      }
      case 10:
        // Cycles 1 up to the maximum: with a maximum of 3, 3 becomes 1, 1 becomes 2 and 2 becomes
        // 3.
        ThorBridge.setRenderScale(ThorBridge.renderScale() % maxScale() + 1);
        break;
      case 11: {
        float s = ThorBridge.getFloat("sharpen", 0.35f);
        // Cycles 0.35, 0.7, 0 and back to 0.35.
        ThorBridge.setFloat("sharpen", s <= 0.01f ? 0.35f : s < 0.5f ? 0.7f : 0f);
        break;
      }
      case 12:
        flip("frame_gen", 0);
        break;
      case 13:
        ThorBridge.setFps(!ThorBridge.fps());
        break;
      default:
        break;
    }
  }

  private void chooseLevel(int i) {
    // Row 0 imports a level. remember() runs first and the callback is set on ThorBottom before
    // the import starts; nothing happens if no importer is registered.
    if (i == 0) {
      levelsSaid = null;
      saving = false;
      if (ThorBottom.importLevel != null) {
        remember();
        ThorBottom.levelsChanged = levelsBack;
        ThorBottom.importLevel.run();
      }
      return;
    }
    // Row 4 is the paging row only with more than four levels; otherwise it is a fourth level row.
    if (levels.size() > 4 && i == 4) {
      levelsAt += 3;
      if (levelsAt >= levels.size()) levelsAt = 0;
      return;
    }
    // Row 1 is the first level shown, so row i exports level levelsAt + i - 1; rows past the list
    // do nothing.
    int at = levelsAt + i - 1;
    if (at >= levels.size()) return;
    Community.Level l = levels.get(at);
    levelsSaid = null;
    if (ThorBottom.exportLevel != null) {
      saving = true;
      remember();
      ThorBottom.levelsChanged = levelsBack;
      // Unnamed levels get a name built from their id.
      ThorBottom.exportLevel.accept(l.id, l.name.isEmpty() ? "level " + l.id : l.name);
    }
  }

  private void chooseTweak(int i) {
    switch (i) {
      case 0:
        flip("thor_skip_intro", 0);
        break;
      case 1:
        flip("thor_skip", 0);
        break;
      case 2:
        flip("thor_unlock_all", 0);
        break;
      // The row only turns the setting on, after the question; once it is on, tapping does
      // nothing.
      case 3:
        // Only switched on, after confirmation.
        if (ThorBridge.getInt("thor_moon", 0) == 0) asking = true;
        break;
      case 4:
        // The old result text is cleared so the hint shows until reportBack reports the new one.
        reportSaid = null;
        if (ThorBottom.saveReport != null) {
          remember();
          ThorBottom.reportDone = reportBack;
          ThorBottom.saveReport.run();
        }
        break;
      default:
        break;
    }
  }

  private void chooseLook(int i) {
    switch (i) {
      case 0:
        // Written to preferences, then applied to Craft.SYMBOLS by the look() call below.
        prefs.edit().putBoolean("pad_symbols", !Craft.SYMBOLS).apply();
        break;
      case 1:
      case 2: {
        String which = i == 1 ? "pad" : "board";
        // An existing picture opens framing; without one the picker opens. Both return early, as
        // they handle their own redraw.
        if ((i == 1 ? Craft.PAD_PIC : boardPic) != null) {
          startAdjust(which, false);
          return;
        }
        pick(which);
        return;
      }
      case 3:
        page = PAGE_COLOR;
        return;
      case 4:
        prefs.edit().putBoolean("pad_label", !prefs.getBoolean("pad_label", true)).apply();
        break;
      default:
        break;
    }
    look();
    drawBoard();
  }

  private void pick(String which) {
    // pickedFor is static so the picked picture still reaches pictureIn when the view has been
    // re-created meanwhile.
    pickedFor = which;
    remember();
    if (ThorBottom.pickPicture != null) ThorBottom.pickPicture.accept(which);
  }

  private Bitmap adjBitmap() {
    // Anything other than the pad is taken as the board.
    return "pad".equals(adjusting) ? Craft.PAD_PIC : boardPic;
  }

  private RectF adjRect() {
    // The board frame covers the whole view.
    return "pad".equals(adjusting) ? pad : new RectF(0, 0, getWidth(), getHeight());
  }

  // Done sits where the back button is, cancel mirrored on the other side.
  private float adjX(boolean done) {
    return done ? btnX : getWidth() - btnX;
  }

  private void drawAdjust(Canvas c) {
    // Framing state that no longer holds returns to the look page and draws it in place.
    if (adjusting == null || adjBitmap() == null || adjF == null) {
      adjusting = null;
      page = PAGE_LOOK;
      drawDrawer(c);
      return;
    }
    // The board is painted straight into the frame rather than from the cache, so frame changes
    // show on each redraw.
    paintBoard(c, getWidth(), getHeight());
    boolean onPad = "pad".equals(adjusting);
    float inset = 3 * craft.dp;
    if (onPad) {
      // Dim everything but the pad.
      c.save();
      // Framing the pad darkens everything outside its rounded shape; framing the board darkens
      // the pad so the picture behind it is seen.
      Path hole = new Path();
      hole.addRoundRect(pad, 26 * craft.dp, 26 * craft.dp, Path.Direction.CW);
      c.clipOutPath(hole);
      c.drawColor(0xB0000000);
      c.restore();
    } else {
      craft.fill.setStyle(Paint.Style.FILL);
      craft.fill.setColor(0x66000000);
      c.drawRoundRect(pad, 26 * craft.dp, 26 * craft.dp, craft.fill);
    }
    RectF outline = onPad
        ? new RectF(pad.left - inset, pad.top - inset, pad.right + inset, pad.bottom + inset)
        : new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
    craft.line.setPathEffect(null);
    craft.line.setColor(0xFFFFFFFF);
    craft.line.setAlpha(235);
    craft.line.setStrokeWidth(2.5f * craft.dp);
    c.drawRoundRect(outline, (onPad ? 26 : 8) * craft.dp + inset, (onPad ? 26 : 8) * craft.dp + inset,
        craft.line);
    craft.line.setAlpha(255);

    String hint = tr(Lang.PLACE_HINT);
    craft.text.setTextAlign(Paint.Align.CENTER);
    craft.fit(hint, 16 * craft.dp, getWidth() - 120 * craft.dp);
    float bw = craft.text.measureText(hint) + 40 * craft.dp;
    float by = 22 * craft.dp + 24 * craft.dp;
    craft.fill.setStyle(Paint.Style.FILL);
    craft.fill.setColor(0xC0000000);
    c.drawRoundRect(getWidth() / 2f - bw / 2, by - 20 * craft.dp, getWidth() / 2f + bw / 2,
        by + 20 * craft.dp, 20 * craft.dp, 20 * craft.dp, craft.fill);
    craft.text.setColor(0xFFFFFFFF);
    c.drawText(hint, getWidth() / 2f, craft.middle(by), craft.text);

    // Cancel sits on the left and done on the right, a little smaller than the normal round
    // buttons.
    float r = btnR * 0.92f;
    roundIcon(c, adjX(false), btnY, r, drawerPress == ADJ_CANCEL, false);
    roundIcon(c, adjX(true), btnY, r, drawerPress == ADJ_DONE, true);
    smallTag(c, adjPick, tr(Lang.CHOOSE_PIC), drawerPress == ADJ_PICK);
    smallTag(c, adjRemove, tr(Lang.REMOVE), drawerPress == ADJ_REMOVE);
  }

  /** A round button with a tick (done) or a cross. */
  private void roundIcon(Canvas c, float cx, float cy, float r, boolean pressed, boolean done) {
    // A light disc with a dark tick marks done and a dark ringed disc with a white cross marks
    // cancel. The stroke cap goes back to BUTT at the end, since the paint is shared.
    craft.fill.setStyle(Paint.Style.FILL);
    craft.fill.setColor(0x55000000);
    c.drawCircle(cx, cy + 3 * craft.dp, r, craft.fill);
    craft.fill.setColor(done ? (pressed ? 0xFFDADADF : 0xFFFFFFFF)
        : (pressed ? 0xF0303036 : 0xE01C1C20));
    c.drawCircle(cx, cy, r, craft.fill);
    if (!done) {
      craft.line.setPathEffect(null);
      craft.line.setColor(0x66FFFFFF);
      craft.line.setStrokeWidth(1.2f * craft.dp);
      c.drawCircle(cx, cy, r, craft.line);
    }
    craft.line.setPathEffect(null);
    craft.line.setColor(done ? 0xFF111114 : 0xFFFFFFFF);
    craft.line.setAlpha(255);
    craft.line.setStrokeWidth(3.6f * craft.dp);
    craft.line.setStrokeCap(Paint.Cap.ROUND);
    craft.line.setStrokeJoin(Paint.Join.ROUND);
    float s = r * 0.36f;
    if (done) {
      Path tick = new Path();
      tick.moveTo(cx - s, cy + 0.05f * s);
      tick.lineTo(cx - 0.25f * s, cy + 0.75f * s);
      tick.lineTo(cx + 1.05f * s, cy - s * 0.7f);
      c.drawPath(tick, craft.line);
    } else {
      c.drawLine(cx - s, cy - s, cx + s, cy + s, craft.line);
      c.drawLine(cx - s, cy + s, cx + s, cy - s, craft.line);
    }
    craft.line.setStrokeCap(Paint.Cap.BUTT);
  }

  private void smallTag(Canvas c, RectF r, String label, boolean pressed) {
    // A dark pill with a thin light outline and white text fitted inside.
    craft.fill.setStyle(Paint.Style.FILL);
    craft.fill.setColor(pressed ? 0xF0303036 : 0xC8000000);
    c.drawRoundRect(r, r.height() / 2, r.height() / 2, craft.fill);
    craft.line.setPathEffect(null);
    craft.line.setColor(0x55FFFFFF);
    craft.line.setStrokeWidth(1 * craft.dp);
    c.drawRoundRect(r, r.height() / 2, r.height() / 2, craft.line);
    craft.text.setTextAlign(Paint.Align.CENTER);
    craft.text.setColor(0xFFFFFFFF);
    craft.fit(label, 15 * craft.dp, r.width() - 20 * craft.dp);
    c.drawText(label, r.centerX(), craft.middle(r.centerY()), craft.text);
  }

  private int adjHit(float x, float y) {
    // Round buttons take touches within 1.15 radii; the two tags take touches inside their
    // rectangles.
    float reach = btnR * 1.15f;
    if (Math.hypot(x - adjX(true), y - btnY) < reach) return ADJ_DONE;
    if (Math.hypot(x - adjX(false), y - btnY) < reach) return ADJ_CANCEL;
    return adjPick.contains(x, y) ? ADJ_PICK : adjRemove.contains(x, y) ? ADJ_REMOVE : -1;
  }

  private boolean adjustTouch(MotionEvent e, int action) {
    // Pinch and twist with two fingers set zoom and rotation; any finger count pans. Taps on the
    // four controls act on lift.
    Bitmap bm = adjBitmap();
    float[] live = adjF;
    if (bm == null || live == null) {
      adjusting = null;
      page = PAGE_LOOK;
      invalidate();
      return true;
    }
    // Centroid of up to two fingers, leaving out one that is lifting.
    int used = 0;
    // The centroid leaves out the lifting pointer, so it is already the new centre when the count
    // drops.
    float cx = 0, cy = 0;
    for (int i = 0; i < e.getPointerCount() && used < 2; i++) {
      if (action != MotionEvent.ACTION_POINTER_UP || i != e.getActionIndex()) {
        cx += e.getX(i);
        cy += e.getY(i);
        used++;
      }
    }
    if (used > 0) { cx /= used; cy /= used; }
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // A fresh gesture has no pinch baseline until a second finger lands.
        drawerPress = adjHit(e.getX(), e.getY());
        lastX = cx;
        lastY = cy;
        pinchD = 0;
        break;
      case MotionEvent.ACTION_UP: {
        int hit = adjHit(e.getX(), e.getY());
        if (hit >= 0 && hit == drawerPress) {
          if (hit == ADJ_DONE) {
            endAdjust(true);
          } else if (hit == ADJ_CANCEL) {
            endAdjust(false);
          } else if (hit == ADJ_PICK) {
            pick(adjusting);
          } else {
            // Remove deletes live and staged files and the saved frame, then shows the surface
            // without a picture.
            String which = adjusting;
            pictureFile(which).delete();
            pictureFile(which + ".new").delete();
            forgetFrame(which);
            adjusting = null;
            adjNew = false;
            look();
            drawBoard();
            page = PAGE_LOOK;
          }
        }
        drawerPress = -1;
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        // A touch that began on a control never pans the picture.
        if (drawerPress >= 0) break;
        if (pinchD > 0 && used >= 2) {
          // Zoom follows the spread against the baseline and is clamped from 1 to 5; baseline 1.2
          // with the spread going from 200 to 300 px gives 1.8.
          live[0] = Math.max(1f, Math.min(5f, pinchZ * spread(e, action) / pinchD));
          // The twist is wrapped to within half a turn so crossing the atan2 seam does not flip
          // the picture.
          float turn = angle(e, action) - pinchA;
          while (turn > 180f) turn -= 360f;
          while (turn < -180f) turn += 360f;
          float rot = pinchR + turn;
          while (rot > 180f) rot -= 360f;
          while (rot <= -180f) rot += 360f;
          // Snap to right angles within five degrees.
          float snap = Math.round(rot / 90f) * 90f;
          // Within 5 degrees of a right angle the rotation snaps: 93 becomes 90, 176 becomes 180,
          // and -178 snaps to -180, stored as 180.
          live[3] = Math.abs(rot - snap) < 5f ? (snap != -180f ? snap : 180f) : rot;
        }
        RectF area = adjRect();
        RectF placed = Craft.placed(bm, area, live);
        float[] size = Craft.box(area, live[3]);
        double rad = Math.toRadians(live[3]);
        float dx = cx - lastX;
        float dy = cy - lastY;
        // The drag in the picture's own rotated axes.
        float u = (float) (dx * Math.cos(rad) + Math.sin(rad) * dy);
        // The drag is rotated into the picture's axes so panning follows the picture, not the
        // screen.
        float v = (float) (-dx * Math.sin(rad) + dy * Math.cos(rad));
        // Overflow is how far the placed picture exceeds the frame area; the pan moves by that
        // span.
        float spanX = placed.width() - size[0];
        float spanY = placed.height() - size[1];
        // Position moves against the drag as a share of the overflow: 400 px overflow and a 100 px
        // drag right at 0 degrees lowers x by 0.25. An axis with no overflow stays put.
        if (spanX > 1f) live[1] = clamp(live[1] - u / spanX, 0f, 1f);
        if (spanY > 1f) live[2] = clamp(live[2] - v / spanY, 0f, 1f);
        lastX = cx;
        lastY = cy;
        break;
      }
      case MotionEvent.ACTION_CANCEL:
        drawerPress = -1;
        break;
      // Rebaselining on every finger change keeps the picture from jumping when a finger lands or
      // lifts.
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_POINTER_UP:
        // The finger count changed: start the gesture over from here.
        lastX = cx;
        lastY = cy;
        pinchD = used >= 2 ? spread(e, action) : 0f;
        pinchZ = live[0];
        pinchA = angle(e, action);
        pinchR = live[3];
        break;
      default:
        break;
    }
    invalidate();
    return true;
  }

  private static float spread(MotionEvent e, int action) {
    float[] p = two(e, action);
    // At least 1 px when two fingers are found, so the zoom ratio never divides by zero; 0 with
    // fewer fingers.
    return p == null ? 0f : (float) Math.max(1.0, Math.hypot(p[0] - p[2], p[1] - p[3]));
  }

  private static float angle(MotionEvent e, int action) {
    float[] p = two(e, action);
    // Direction from the first finger to the second in degrees, -180 to 180.
    return p == null ? 0f : (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
  }

  /** The first two fingers that stay down, as x0, y0, x1, y1. */
  private static float[] two(MotionEvent e, int action) {
    // Skips the pointer lifting in this event, matching the centroid in adjustTouch; null with
    // fewer than two fingers.
    float[] p = new float[4];
    int n = 0;
    for (int i = 0; i < e.getPointerCount() && n < 2; i++) {
      if (action != MotionEvent.ACTION_POINTER_UP || i != e.getActionIndex()) {
        p[n * 2] = e.getX(i);
        p[n * 2 + 1] = e.getY(i);
        n++;
      }
    }
    return n < 2 ? null : p;
  }

  private static void flip(String key, int unset) {
    // Any nonzero value turns to 0 and 0 turns to 1; unset gives the value read when the key is
    // missing.
    ThorBridge.setInt(key, ThorBridge.getInt(key, unset) != 0 ? 0 : 1);
  }

  /**
   * Render scale tops out at 2 in the lite mode and at 3 otherwise.
   */
  private static int maxScale() { return ThorBottom.lite() ? 2 : 3; }

  private void buzz() {
    // A 14 ms pulse at amplitude 70 of 255, skipped when the buzz setting is off; any failure is
    // swallowed.
    if (ThorBridge.getInt("thor_buzz", 1) == 0) return;
    try {
      if (buzz == null) buzz = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
      if (buzz == null || !buzz.hasVibrator()) return;
      buzz.vibrate(VibrationEffect.createOneShot(14, 70));
    } catch (Exception ignored) {}
  }

  private void openDrawer(boolean open, int target) {
    // Closing while framing discards the frame in progress.
    if (!open && adjusting != null) endAdjust(false);
    drawer = open;
    // Opening lands on the target page, which also becomes the entry page for the back button.
    page = entry = open ? target : 0;
    asking = false;
    if (open && target == PAGE_COMMUNITY) { levelsSaid = null; loadLevels(); }
    if (open) {
      // Release every finger so the engine does not keep a touch held under the drawer.
      for (int i = 0; i < MAX; i++) {
        // Every glow is zeroed too, so nothing fades in after the drawer closes.
        if (fingerDown[i]) { fingerDown[i] = false; send(i); fingerId[i] = -1; }
        fingerAlpha[i] = 0;
      }
    }
    // The engine is paused for as long as the drawer is open.
    ThorBridge.setPaused(open);
    invalidate();
  }

  /** Relaunches the app on display 0 and ends this process. */
  private void restart() {
    // makeRestartActivityTask clears the task before the activity starts again, and exit(0)
    // follows at once so the new language loads in a fresh process.
    Context app = getContext().getApplicationContext();
    Intent relaunch = Intent.makeRestartActivityTask(
        new ComponentName(app.getPackageName(),
            ImportActivity.class.getName()));
    app.startActivity(relaunch, ActivityOptions.makeBasic().setLaunchDisplayId(0).toBundle());
    Runtime.getRuntime().exit(0);
  }

  @Override protected void onAttachedToWindow() {
    // Hooks up the picture callback and starts the menu poll, plus screen sampling for the
    // automatic theme. Pending level and report callbacks are pointed at this view so their
    // results land on screen.
    super.onAttachedToWindow();
    ThorBottom.pictureChanged = pictureIn;
    post(menuPoll);
    if (theme == Craft.THEME_ADAPTIVE) post(lookUp);
    // A pending result from before this view was recreated comes back to this one.
    if (ThorBottom.levelsChanged != null) ThorBottom.levelsChanged = levelsBack;
    if (ThorBottom.reportDone != null) ThorBottom.reportDone = reportBack;
    // A saved page reopens the drawer at its entry, then moves to the saved page, since openDrawer
    // always lands on the entry; reopen is cleared first so this happens once.
    if (reopen >= 0) {
      int at = reopen;
      reopen = -1;
      openDrawer(true, reopenEntry);
      page = at;
      if (at == PAGE_COMMUNITY || reopenEntry == PAGE_COMMUNITY) loadLevels();
    }
  }

  @Override protected void onDetachedFromWindow() {
    // The picture callback is cleared only if it is still this view's, so a newer view's
    // registration stays.
    if (ThorBottom.pictureChanged == pictureIn) ThorBottom.pictureChanged = null;
    removeCallbacks(menuPoll);
    removeCallbacks(lookUp);
    super.onDetachedFromWindow();
  }

  private int slot(int id) {
    // A known pointer id finds its slot, or -1. An id of -1 asks for a free slot for a new finger.
    if (id >= 0) {
      for (int i = 0; i < MAX; i++) if (fingerId[i] == id) return i;
      return -1;
    }
    // A new finger takes the free slot whose glow has faded most.
    int best = -1;
    // Among free slots the one with the faintest glow wins: with alphas 0.3 and 0, the one at 0 is
    // taken so a fading glow is not cut short.
    for (int i = 0; i < MAX; i++) {
      if (fingerId[i] >= 0) continue;
      if (best < 0 || fingerAlpha[i] < fingerAlpha[best]) best = i;
    }
    return best;
  }

  private void send(int slot) {
    // The slot number doubles as the engine's touch id, and coordinates are sent as fractions of
    // the pad from 0 to 1.
    ThorBridge.rearTouch(slot, (fingerX[slot] - pad.left) / pad.width(),
        (fingerY[slot] - pad.top) / pad.height(), fingerDown[slot]);
  }

  private static float clamp(float v, float lo, float hi) {
    return v < lo ? lo : v > hi ? hi : v;
  }

  /**
   * fadeAt of 0 means no fade is running; drawn is the time of the last frame, used for easing.
   */
  private final Paint fadePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private long fadeAt, drawn;

  /**
   * Types 2 and 3 get the number pad instead of the letter pages.
   */
  private boolean numeric() { return kbType == 2 || kbType == 3; }

  // Type 1 only switches between letters and symbols.
  private int nextPage() {
    // Other types cycle 0, 1, 2, 3 and back to 0.
    return kbType == 1 ? (kbPage == 0 ? 2 : 0) : (kbPage + 1) % 4;
  }

  private void imePoll() {
    String state;
    // Without the native method the keyboard simply never shows.
    try { state = ThorBridge.ime(); } catch (UnsatisfiedLinkError e) { return; }
    // A null state means no request is open, so any keyboard on screen is taken down.
    if (state == null) {
      if (kbSeq >= 0) { kbSeq = -1; invalidate(); }
      return;
    }
    // seq, type, max length, -, password flag, title, text
    String[] f = state.split("\t", -1);
    // The -1 limit on split keeps trailing empty fields, so an empty title or text still counts as
    // a field; short or broken states are ignored.
    if (f.length < 7) return;
    int seq;
    try { seq = Integer.parseInt(f[0]); } catch (NumberFormatException e) { return; }
    // A request already shown, or just answered but still reported, is ignored.
    if (seq == kbSeq || seq == kbAnswered) return;
    // A new request closes the drawer and releases all fingers, then starts clean from the
    // engine's text; the fourth field is not used.
    if (drawer) openDrawer(false, 0);
    for (int i = 0; i < MAX; i++) {
      if (fingerDown[i]) { fingerDown[i] = false; send(i); fingerId[i] = -1; }
    }
    kbSeq = seq;
    kbType = parse(f[1]);
    kbMax = Math.max(1, parse(f[2]));
    kbPass = parse(f[4]) != 0;
    kbTitle = f[5];
    kb.setLength(0);
    kb.append(f[6]);
    kbPage = 0;
    kbShift = false;
    kbBuilt = -1;
    Arrays.fill(kbDown, -1);
    invalidate();
  }

  /**
   * Unreadable numbers count as 0, so kbMax becomes at least 1 and kbType falls back to the letter
   * keyboard.
   */
  private static int parse(String s) { try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; } }

  /** Key widths are in units, shared out across each row. */
  private void layoutKeys() {
    // Rebuilds only when page, shift or mode changed: letter page 2 shifted gives 5, and numeric
    // mode adds 100.
    int want = kbPage * 2 + (kbShift ? 1 : 0) + (numeric() ? 100 : 0);
    if (want == kbBuilt && !keys.isEmpty()) return;
    kbBuilt = want;
    keys.clear();

    float w = getWidth(), h = getHeight();
    float m = 22 * craft.dp, gap = 8 * craft.dp;
    // The text field sits under the title, 62 dp tall; five key rows with four gaps share the
    // height below it.
    kbField.set(m, 46 * craft.dp + m, w - m, 46 * craft.dp + m + 62 * craft.dp);
    float top = kbField.bottom + 20 * craft.dp;
    float rowH = (h - m - top - gap * 4) / 5;

    ArrayList<ArrayList<Key>> rows = new ArrayList<>();
    for (int i = 0; i < 5; i++) rows.add(new ArrayList<>());

    if (numeric()) {
      // The number pad is a 3 by 3 grid plus a row of minus, zero and a separator; type 3 uses a
      // comma and adds a point as a fourth key.
      String[] g = {"123", "456", "789", kbType == 3 ? "-0," : "-0."};
      for (int r = 0; r < 4; r++)
        for (char ch : g[r].toCharArray())
          rows.get(r).add(new Key(K_CHAR, String.valueOf(ch), 1));
      if (kbType == 3) rows.get(3).add(new Key(K_CHAR, ".", 1));
      rows.get(4).add(new Key(K_BACK, "⌫", 1));
      rows.get(4).add(new Key(K_CANCEL, null, 1));
      rows.get(4).add(new Key(K_OK, "OK", 1));
    } else {
      String[] g = KB_ROWS[kbPage];
      for (int r = 0; r < 3; r++)
        for (int i = 0; i < g[r].length(); i++)
          rows.get(r).add(new Key(K_CHAR, cased(g[r].substring(i, i + 1)), 1));
      rows.get(3).add(new Key(K_SHIFT, "⇧", 1.5f));
      for (int i = 0; i < g[3].length(); i++)
        rows.get(3).add(new Key(K_CHAR, cased(g[3].substring(i, i + 1)), 1));
      rows.get(3).add(new Key(K_BACK, "⌫", 1.5f));
      // The page key shows the name of the page it leads to, not the current one.
      rows.get(4).add(new Key(K_PAGE, KB_PAGE_NAME[nextPage()], 1.5f));
      rows.get(4).add(new Key(K_CHAR, cased(g[4].substring(0, 1)), 1));
      rows.get(4).add(new Key(K_SPACE, " ", 2.5f));
      rows.get(4).add(new Key(K_CHAR, cased(g[4].substring(1, 2)), 1));
      rows.get(4).add(new Key(K_CANCEL, null, 2));
      rows.get(4).add(new Key(K_OK, "OK", 2));
    }

    for (int r = 0; r < 5; r++) {
      ArrayList<Key> rr = rows.get(r);
      float units = 0;
      for (Key k : rr) units += k.units;
      // A unit is the smaller of span over the row's units and span over 10 units (3 in numeric
      // mode). With 1000 px to share, a 7-unit row gets 100 per unit and is centred at 700 px; a
      // 12-unit row gets about 83, so it still fits.
      float span = w - m * 2;
      // Short rows keep a normal key size and are centered instead of stretched.
      float unit = Math.min((span + gap) / Math.max(units, numeric() ? 3 : 10), (span + gap) / units);
      float x = (w - (units * unit - gap)) / 2;
      float y = top + r * (rowH + gap);
      for (Key k : rr) {
        // Each key takes its share minus one gap, so the gaps fall between keys.
        k.r.set(x, y, x + k.units * unit - gap, y + rowH);
        x += k.units * unit;
        keys.add(k);
      }
    }
  }

  private String cased(String s) {
    // A letter whose uppercase form is more than one character keeps its own form: "ß" would
    // become "SS" and stays "ß".
    if (!kbShift) return s;
    String up = s.toUpperCase(Locale.ROOT);
    return up.length() == 1 ? up : s;
  }

  private void drawKeyboard(Canvas c, long now) {
    // The layout is checked each frame, since shift, page and mode changes only reset kbBuilt.
    layoutKeys();
    c.drawColor(Craft.BG);

    craft.text.setTextAlign(Paint.Align.LEFT);
    craft.text.setColor(Craft.LABEL);
    craft.fit(kbTitle.isEmpty() ? tr(Lang.TYPE) : kbTitle,
        19 * craft.dp, getWidth() - 44 * craft.dp);
    c.drawText(kbTitle.isEmpty() ? tr(Lang.TYPE) : kbTitle,
        26 * craft.dp, craft.middle(22 * craft.dp + 22 * craft.dp), craft.text);

    // A password shows one bullet per UTF-16 unit of the text.
    String shown = kbPass ? new String(new char[kb.length()]).replace('\0', '•') : kb.toString();
    // The caret blinks every 530 ms.
    craft.field(c, kbField, shown, (now / 530) % 2 == 0, kb.length() + " / " + kbMax);

    for (int i = 0; i < keys.size(); i++) {
      Key k = keys.get(i);
      boolean down = false;
      for (int d : kbDown) if (d == i) down = true;
      String label = k.kind == K_CANCEL ? tr(Lang.CANCEL)
          : k.kind == K_SPACE ? tr(Lang.SPACE_KEY) : k.out;
      boolean act = k.kind == K_OK
          || (k.kind == K_SHIFT && kbShift);
      craft.key(c, k.r, down, label, act, (k.kind == K_CHAR ? 22 : 16) * craft.dp);
    }
    // The next redraw is timed to the next 530 ms step: at 200 ms into a step it comes 330 ms
    // later.
    postInvalidateDelayed(530 - now % 530);
  }

  private void backspace() {
    if (kb.length() == 0) return;
    // A surrogate pair is removed whole.
    int n = kb.length();
    // Deleting only the low half of a pair would leave a broken character behind.
    int take = n >= 2 && Character.isLowSurrogate(kb.charAt(n - 1)) ? 2 : 1;
    kb.setLength(n - take);
    changed();
  }

  private void changed() {
    // The whole text is sent after each edit, not the change alone.
    try { ThorBridge.imeText(kbSeq, kb.toString()); } catch (UnsatisfiedLinkError e) {}
    invalidate();
  }

  private void press(Key k) {
    switch (k.kind) {
      case K_CHAR:
      case K_SPACE: {
        String s = k.out;
        // Type 1 takes ASCII only.
        if (kbType == 1 && s.charAt(0) >= 0x80) return;
        // The limit counts UTF-16 units; a key that would pass it does nothing, and so does a
        // non-ASCII key when the type takes ASCII only.
        if (kb.length() + s.length() > kbMax) return;
        kb.append(s);
        // Shift applies to one letter.
        if (kbShift && k.kind == K_CHAR) { kbShift = false; kbBuilt = -1; }
        // Shift drops after one character and the layout returns to lowercase.
        changed();
        break;
      }
      case K_SHIFT:
        kbShift = !kbShift;
        kbBuilt = -1;
        break;
      case K_BACK:
        backspace();
        // The first repeat comes 450 ms after the press.
        removeCallbacks(backRepeat);
        postDelayed(backRepeat, 450);
        break;
      case K_PAGE:
        kbPage = nextPage();
        kbShift = false;
        kbBuilt = -1;
        break;
      case K_OK:
      case K_CANCEL:
        boolean ok = k.kind == K_OK;
        // Cancel answers with empty text; the keyboard closes at once without waiting for the next
        // poll.
        try { ThorBridge.imeAnswer(kbSeq, ok, ok ? kb.toString() : ""); } catch (UnsatisfiedLinkError e) {}
        // Ignore this request if it is still reported on the next poll.
        kbAnswered = kbSeq;
        // kbDown is cleared too, so no held key carries into the next request.
        kbSeq = -1;
        Arrays.fill(kbDown, -1);
        break;
    }
    invalidate();
  }

  private boolean keyboardTouch(MotionEvent e, int action, int i) {
    int id = e.getPointerId(i);
    // Pointer ids from 10 up have no cell in kbDown and are ignored.
    if (id >= kbDown.length) return true;
    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
      float x = e.getX(i), y = e.getY(i);
      int hit = -1;
      // Keys act on press, not release. Hit areas reach 4 dp past each key, and where two overlap
      // the later key wins.
      for (int k = 0; k < keys.size(); k++) {
        RectF r = keys.get(k).r;
        if (x >= r.left - 4 * craft.dp && x <= r.right + 4 * craft.dp
            && y >= r.top - 4 * craft.dp && y <= r.bottom + 4 * craft.dp) hit = k;
      }
      kbDown[id] = hit;
      if (hit >= 0) { buzz(); press(keys.get(hit)); }
    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
      kbDown[id] = -1;
    } else if (action == MotionEvent.ACTION_CANCEL) {
      Arrays.fill(kbDown, -1);
    }
    invalidate();
    return true;
  }

  private boolean colorTouch(MotionEvent e, int action, float tx, float ty) {
    // A drag that starts on a slider stays with it until the finger lifts.
    if (action == MotionEvent.ACTION_DOWN) slide =
        tags[3].contains(tx, ty) ? 1 : tags[4].contains(tx, ty) ? 2 : 0;
    // Hue follows the finger across the bar: a touch at 25% gives 90 degrees. Tone maps 0 to 1 the
    // same way, keeping the current hue.
    if (slide != 0) {
      RectF bar = bar(slide == 1 ? tags[3] : tags[4], false);
      float t = clamp((tx - bar.left) / bar.width(), 0f, 1f);
      if (slide == 1) { float h = t * 360f; setCog(hueColor(h, cogTone), h, cogTone); }
      else setCog(hueColor(cogHue, t), cogHue, t);
      if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) slide = 0;
      return true;
    }
    int tap = -1;
    for (int i = 0; i < 2; i++) if (tags[1 + i].contains(tx, ty)) tap = i;
    // Touches off both swatch rows and sliders are left to drawerTouch, which handles the back
    // button.
    if (tap < 0) return false;
    if (action == MotionEvent.ACTION_DOWN) drawerPress = 1 + tap;
    else if (action == MotionEvent.ACTION_UP) {
      if (drawerPress == 1 + tap) {
        float w = (tags[1].width() - 24 * craft.dp) / SW_ROW;
        // Six swatch cells per row; row 0 holds indexes 0 to 5 and row 1 holds 6 to 11, so the
        // fourth cell of row 1 is 9. Cells beyond Craft.COGS pick nothing.
        int s = tap * SW_ROW + (int) clamp((tx - tags[1].left - 12 * craft.dp) / w, 0, 5);
        if (s < Craft.COGS.length) {
          int p = Craft.COGS[s];
          // A swatch resets tone to 0.5. Picking no colour keeps the current hue so the sliders
          // stay where they were.
          setCog(p, p == 0 ? cogHue : hueOf(p), 0.5f);
        }
      }
      drawerPress = -1;
    }
    return true;
  }

  /**
   * Swatch radius is a third of the row height at most, capped at 21 dp.
   */
  private float swatchR(RectF r) { return Math.min(r.height() * 0.32f, 21 * craft.dp); }
  private float swatchX(RectF cell, int i) {
    // Six equal cells inside a 12 dp inset each side; this is the centre of cell i.
    float w = (cell.width() - 24 * craft.dp) / SW_ROW;
    return cell.left + 12 * craft.dp + w * (i + 0.5f);
  }
  private RectF bar(RectF card, boolean below) {
    // A 16 dp bar with 24 dp insets, centred in the card or set near its bottom.
    float cy = below ? card.bottom - 26 * craft.dp : card.centerY();
    return new RectF(card.left + 24 * craft.dp, cy - 8 * craft.dp,
        card.right - 24 * craft.dp, cy + 8 * craft.dp);
  }

  // Tone below 0.5 mixes towards white, above towards black.
  private static int hueColor(float hue, float tone) {
    // Tone below 0.5 mixes in white, up to 80% at 0; above 0.5 mixes in black, up to 78% at 1.
    // Tone 0.25 gives 40% white.
    int base = Color.HSVToColor(new float[] {hue, 0.78f, 0.93f});
    return tone < 0.5f
        ? Craft.mix(base, 0xFFFFFFFF, (0.5f - tone) / 0.5f * 0.8f)
        : Craft.mix(base, 0xFF000000, (tone - 0.5f) / 0.5f * 0.78f);
  }
  private static float hueOf(int argb) {
    // The hue in degrees from the HSV form of the colour.
    float[] hs = new float[3];
    Color.colorToHSV(argb, hs);
    return hs[0];
  }
  private void setCog(int rgb, float hue, float tone) {
    // Applied to Craft at once and saved, so look() later reads it back through cog_rgb.
    Craft.COG = rgb;
    cogHue = hue;
    cogTone = tone;
    prefs.edit().putInt("cog_rgb", rgb)
        .putFloat("cog_h", hue).putFloat("cog_t", tone).apply();
  }

  private void drawColors(Canvas c) {
    // Card 0 previews the round buttons in the current colour, rows 1 and 2 hold the swatches, and
    // rows 3 and 4 hold the hue and tone sliders.
    RectF card = tags[0];
    craft.fill.setStyle(Paint.Style.FILL);
    craft.fill.setColor(Craft.CARDBOARD);
    c.drawRoundRect(card, 14 * craft.dp, 14 * craft.dp, craft.fill);
    craft.line.setPathEffect(null);
    craft.line.setColor(Craft.PAPER_EDGE);
    craft.line.setAlpha(255);
    craft.line.setStrokeWidth(1 * craft.dp);
    c.drawRoundRect(card, 14 * craft.dp, 14 * craft.dp, craft.line);

    // A preview of the pad's buttons in the current colour.
    float r = Math.min(card.height() * 0.4f, btnR);
    float gap = r * 2 + 22 * craft.dp;
    for (int i = 0; i < ICONS.length; i++) craft.button(c,
        card.centerX() + (i - (ICONS.length - 1) / 2f) * gap,
        card.centerY() - 2 * craft.dp, r, false, false, ICONS[i]);

    for (int row = 0; row < 2; row++) {
      RectF cell = tags[1 + row];
      craft.panel(c, cell);
      for (int i = 0; i < SW_ROW && row * SW_ROW + i < Craft.COGS.length; i++) {
        float cx = swatchX(cell, i);
        float cy = cell.centerY();
        float s = swatchR(cell);
        int col = Craft.COGS[row * SW_ROW + i];
        craft.fill.setStyle(Paint.Style.FILL);
        // The no-colour entry is drawn as a labelled pill, not a disc; the current choice gets a
        // ring of matching shape.
        if (col == 0) {
          // No colour is a labelled pill.
          craft.fill.setColor(Craft.FLAT ? Craft.OFF : Craft.RED);
          float hw = s * 1.5f;
          c.drawRoundRect(cx - hw, cy - s, cx + hw, cy + s, s, s, craft.fill);
          craft.text.setTextAlign(Paint.Align.CENTER);
          craft.text.setColor(Craft.FLAT ? Craft.INK : 0xFFFFFFFF);
          craft.fit(tr(Lang.COLOR_THEME), 14 * craft.dp, s * 2.6f);
          c.drawText(tr(Lang.COLOR_THEME), cx, craft.middle(cy), craft.text);
        } else {
          craft.fill.setColor(col);
          c.drawCircle(cx, cy, s, craft.fill);
          craft.line.setColor(Craft.INK);
          craft.line.setAlpha(60);
          craft.line.setStrokeWidth(1 * craft.dp);
          c.drawCircle(cx, cy, s - 0.5f * craft.dp, craft.line);
          craft.line.setAlpha(255);
        }
        if (col == Craft.COG) {
          craft.line.setColor(Craft.INK);
          craft.line.setStrokeWidth(2.2f * craft.dp);
          if (col == 0) {
            float hw = s * 1.5f;
            c.drawRoundRect(cx - hw - 5 * craft.dp, cy - s - 5 * craft.dp,
                cx + hw + 5 * craft.dp, cy + s + 5 * craft.dp,
                s + 5 * craft.dp, s + 5 * craft.dp, craft.line);
          } else c.drawCircle(cx, cy, s + 5 * craft.dp, craft.line);
        }
      }
    }

    // Hue and tone sliders.
    RectF hueCard = tags[3];
    RectF toneCard = tags[4];
    craft.panel(c, hueCard);
    craft.panel(c, toneCard);
    craft.text.setTextSize(22 * craft.dp);
    float lw = craft.text.measureText(tr(Lang.COG));
    craft.text.setTextAlign(Paint.Align.RIGHT);
    craft.text.setColor(Craft.LABEL);
    // The hint is fitted into the space left beside the page heading drawn by drawDrawer.
    craft.fit(tr(Lang.COLOR_ANY), 13.5f * craft.dp,
        tags[0].width() - lw - 30 * craft.dp);
    c.drawText(tr(Lang.COLOR_ANY), tags[0].right - 4 * craft.dp,
        craft.middle(tabBar.centerY()), craft.text);
    craft.text.setTextAlign(Paint.Align.CENTER);

    RectF hueBar = bar(hueCard, false);
    RectF toneBar = bar(toneCard, false);
    int[] wheel = new int[13];
    // Thirteen stops at 30 degree steps, so both ends of the hue bar show the same hue.
    for (int i = 0; i < wheel.length; i++) wheel[i] = hueColor(i * 30f, 0.5f);
    craft.fill.setShader(new LinearGradient(hueBar.left, 0, hueBar.right, 0,
        wheel, null, Shader.TileMode.CLAMP));
    c.drawRoundRect(hueBar, 8 * craft.dp, 8 * craft.dp, craft.fill);
    craft.fill.setShader(new LinearGradient(toneBar.left, 0, toneBar.right, 0,
        new int[] {hueColor(cogHue, 0f), hueColor(cogHue, 0.5f), hueColor(cogHue, 1f)},
        null, Shader.TileMode.CLAMP));
    c.drawRoundRect(toneBar, 8 * craft.dp, 8 * craft.dp, craft.fill);
    craft.fill.setShader(null);

    // Knobs are filled only while the current colour came from the sliders.
    boolean picked = Craft.COG != 0 && Craft.COG == hueColor(cogHue, cogTone);
    // A swatch colour seldom equals its slider colour exactly, so after a swatch pick the knobs
    // show as plain rings.
    knob(c, hueBar.left + hueBar.width() * cogHue / 360f, hueBar.centerY(),
        hueColor(cogHue, 0.5f), picked);
    knob(c, toneBar.left + toneBar.width() * cogTone, toneBar.centerY(),
        hueColor(cogHue, cogTone), picked);
  }

  /** A slider knob: a filled disc when active, otherwise a white ring. */
  private void knob(Canvas c, float cx, float cy, int fill, boolean active) {
    // The filled form puts the knob's colour inside a white disc with a soft drop shadow.
    craft.fill.setStyle(Paint.Style.FILL);
    if (!active) {
      craft.line.setPathEffect(null);
      craft.line.setColor(0xFFFFFFFF);
      craft.line.setAlpha(200);
      craft.line.setStrokeWidth(3 * craft.dp);
      c.drawCircle(cx, cy, 13 * craft.dp, craft.line);
      craft.line.setAlpha(255);
      return;
    }
    craft.fill.setColor(0x55000000);
    c.drawCircle(cx, cy + 2 * craft.dp, 15 * craft.dp, craft.fill);
    craft.fill.setColor(0xFFFFFFFF);
    c.drawCircle(cx, cy, 15 * craft.dp, craft.fill);
    craft.fill.setColor(fill);
    c.drawCircle(cx, cy, 11 * craft.dp, craft.fill);
  }

}
