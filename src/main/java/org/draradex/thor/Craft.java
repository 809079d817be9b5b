/*
 * Draws a craft-style interface onto an Android Canvas: cardboard backgrounds, felt or picture
 * pads with a grid of small symbols, paper cards, round buttons, tags, help cards and settings
 * rows. Colors live in static fields that palette() loads from a 22-entry array, so every instance
 * draws with the active theme. The FLAT and POP flags pick one of three styles in nearly every
 * method: flat, pop (hard INK outlines and solid offset shadows) or the default textured look.
 * ambient(), pop() and confetti() derive palettes from a hue, chroma and luma, and mix() blends
 * two palettes. All instance methods share and reconfigure the fill, line and text Paints, so each
 * call sets what it needs and puts back the alpha, cap and path effect it changed.
 */
package org.draradex.thor;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;

import java.util.Random;

/**
 * Instances hold the density and the reusable Paints, Paths and caches; the theme itself is
 * static.
 */
final class Craft {


  /**
   * Palette slots 0 to 2: the background base plus the two colors cardboard() scatters as flecks,
   * fibers and shapes.
   */
  static int CARDBOARD;
  static int CARDBOARD_DARK;
  static int CARDBOARD_FLECK;

  /**
   * Slots 3 to 6: pad face, pad highlight, pad shadow and rim, and the dashed stitching color.
   */
  static int FELT;
  static int FELT_LIGHT;
  static int FELT_DARK;
  static int THREAD;

  /**
   * Slots 7 to 9: card face, hairline card edge in FLAT, and the ink used for text, outlines and
   * pop shadows.
   */
  static int PAPER;
  static int PAPER_EDGE;
  static int INK;

  /**
   * Slots 10 to 21, in the order palette() reads them.
   */
  static int BG;
  static int TAB_OFF;
  static int OFF;
  static int LABEL;
  static int ACCENT;
  static int ACCENT_DARK;
  static int RED;
  static int RED_DARK;
  static int SYM;
  static int SYM_SHADOW;
  static int GLOW;
  static int ON_ACCENT;

  /**
   * COG, when nonzero, replaces RED as the button face. PLACE selects the pop pad emblem: 1 draws
   * a star, 2 a circle crossed by an arc, any other value draws none.
   */
  static int COG;
  static int PLACE;

  static final int THEME_ADAPTIVE = 0;
  static final int THEME_PIANO = 2;
  static final int THEME_WHITE = 3;

  /**
   * palette() sets FLAT and clears POP. POPC holds four colors picked by (i + j) & 3 in wave() and
   * glow(); AMB holds gradient stops for the horizontal wash over the felt and AMB_K sets its
   * strength.
   */
  static boolean FLAT;
  static boolean POP;
  static int[] POPC;
  static int[] AMB;
  static float AMB_K;

  /**
   * Kinds for icon(); ICON_TWEAKS and any value not matched there draw the three-slider icon.
   */
  static final int ICON_COG = 0, ICON_PAD = 1, ICON_TWEAKS = 2, ICON_GLOBE = 3;

  static final float SWATCH = 12.5f;
  static final float SWATCH_GAP = 15f;

  /**
   * tag() treats SUN like PAPER and gives it a PAPER_EDGE stitch instead of THREAD.
   */
  static final int SUN = 0xFFFFE08A;
  static final int[] COGS = {
      0, -1551046, -878024, -865222, -9585062, -13388376,
      -12808736, -7707959, -1545560, -1, -7434602, -14277077
  };

  /**
   * Each theme array lists 22 colors in the slot order palette() reads; BASE is loaded by the
   * static initializer below.
   */
  static final int[] BASE = {
      -3561606, -5207204, -6128304, -13664884, -12610138,
      -14325642, -792881, -792881, -8758726, -11914464,
      -11913436, -10401228, -3294308, -792881, -13664884,
      -14325642, -1551046, -4702681, -11163207, -14722458,
      -1, -1};
  static final int[] PIANO = {
      -16777216, -16777216, -16777216, -16777216, -14869215,
      -16777216, -7434602, -15790319, -14671836, -1184271,
      -16777216, -15790319, -14013905, -5723984, -1184271,
      -4605504, -1750963, -5228998, -14277077, -16777216, -1,
      -16777216};
  static final int[] WHITE = {
      -1, -1, -1, -1, -1907993,
      -1, -1, -723721, -1513235, -15000801,
      -1, -921100, -2763301, -10855838, -15000801,
      -12961216, -1750963, -5228998, -2039579, -1, -15000801,
      -1};

  // Start out with the default theme.
  static {
    palette(BASE);
  }

  /** Black or white, whichever reads better on the given color. */
  static int on(int k) {
    // Rec. 601 luma weights over the RGB bytes, compared against 165 of 255. Pure red gives 76 and
    // gets white; yellow gives 226 and gets the dark 0xFF1B1B1F.
    double l = ((k >> 16) & 0xFF) * 0.299 + ((k >> 8) & 0xFF) * 0.587 + (k & 0xFF) * 0.114;
    return l > 165 ? 0xFF1B1B1F : 0xFFFFFFFF;
  }

  private static int hsv(float h, float s, float v) {
    // Wraps any hue into [0, 360), so -30 becomes 330, and clamps s and v to [0, 1], which lets
    // callers add offsets like hue + 180 without range checks.
    return Color.HSVToColor(new float[] {
        ((h % 360) + 360) % 360, Math.max(0f, Math.min(1f, s)), Math.max(0f, Math.min(1f, v))});
  }

  /**
   * Builds a dark palette of deep tints of one hue. Chroma under 0.06 counts as gray and gives
   * saturation 0; otherwise 0.30 + 1.6 * chroma clamped to [0.35, 0.75], so chroma 0.2 gives 0.62.
   * Slot 9 (INK) is near-white so text reads on the dark grounds, and slots 16 to 21 are fixed
   * colors.
   */
  static int[] ambient(float hue, float chroma, float luma) {
    float s = chroma < 0.06f ? 0 : Math.max(0.35f, Math.min(0.75f, 0.30f + chroma * 1.6f));
    int dark = hsv(hue, s * 0.90f, 0.05f);
    int mid = hsv(hue, s * 0.70f, 0.10f);
    return new int[] {
        dark,
        dark,
        dark,
        hsv(hue, s, 0.075f),
        hsv(hue, s * 0.80f, 0.21f),
        dark,
        hsv(hue, s * 0.30f, 0.58f),
        mid,
        hsv(hue, s * 0.60f, 0.18f),
        0xFFF1F1F4,
        dark,
        mid,
        hsv(hue, s * 0.50f, 0.23f),
        hsv(hue, s * 0.20f, 0.74f),
        hsv(hue, Math.min(0.5f, s * 0.75f), 0.94f),
        hsv(hue, s * 0.60f, 0.70f),
        0xFFE5484D,
        0xFFB0363A,
        0x24FFFFFF,
        0xFF000000,
        0xFFFFFFFF,
        0xFF0A0A0C};
  }

  /**
   * Builds the bright pop palette; gray input (chroma under 0.06) falls back to hue 200.
   * Brightness v = 0.20 + 0.78 * luma clamped to [0.17, 0.86], so luma 0.5 gives 0.59. Slot 14
   * (ACCENT) sits 150 degrees round the wheel and slot 16 (RED) 180 degrees.
   */
  static int[] pop(float hue, float chroma, float luma) {
    if (chroma < 0.06f) hue = 200f;
    float v = Math.max(0.17f, Math.min(0.86f, 0.20f + luma * 0.78f));
    int color = hsv(hue, 0.60f, v);
    int shadow = hsv(hue, 0.55f, 0.15f);
    // Same luma test as on(), but a light base color gets the hue's own dark shadow for LABEL
    // instead of a fixed near-black.
    int label = ((color >> 16) & 0xFF) * 0.299f + ((color >> 8) & 0xFF) * 0.587f
        + (color & 0xFF) * 0.114f > 165 ? shadow : 0xFFFFFFFF;
    return new int[] {
        color,
        hsv(hue, 0.46f, Math.min(1f, 0.12f + v)),
        color,
        hsv(hue, 0.72f, 0.66f * v),
        color, shadow,
        0xFFFFFFFF, 0xFFFFFBF2,
        shadow, shadow,
        hsv(hue, 0.62f, 0.84f * v), hsv(hue, 0.28f, Math.min(1f, v + 0.24f)),
        0xFFDCD6C8, label,
        hsv(150f + hue, 0.62f, 1f), shadow,
        hsv(hue + 180f, 0.70f, 1f), shadow,
        0x66FFFFFF, shadow,
        0xFFFFFFFF, shadow};
  }

  /**
   * Four accents 60, 120, 180 and 240 degrees from the base hue, with the same gray fallback as
   * pop(); sized for POPC's & 3 indexing.
   */
  static int[] confetti(float hue, float chroma) {
    if (chroma < 0.06f) hue = 200f;
    return new int[] {
        hsv(hue + 180, 0.66f, 1f), hsv(hue + 60, 0.60f, 1f),
        hsv(hue + 240, 0.55f, 1f), hsv(hue + 120, 0.60f, 1f)};
  }

  /**
   * Pop-style block: an optional solid INK copy 4dp below, then the face, then an INK outline of
   * the given width. It leaves the line Paint opaque with no path effect.
   */
  void hard(Canvas c, RectF r, float radius, int color, boolean shadow, float stroke) {
    fill.setStyle(Paint.Style.FILL);
    if (shadow) {
      fill.setColor(INK);
      c.drawRoundRect(r.left, r.top + dp * 4, r.right, r.bottom + dp * 4, radius, radius, fill);
    }
    fill.setColor(color);
    c.drawRoundRect(r, radius, radius, fill);
    line.setPathEffect(null);
    line.setColor(INK);
    line.setAlpha(255);
    line.setStrokeWidth(stroke);
    c.drawRoundRect(r, radius, radius, line);
  }

  /**
   * Blends element by element; night must have at least day.length entries.
   */
  static int[] mix(int[] day, int[] night, float t) {
    int[] out = new int[day.length];
    for (int i = 0; i < day.length; i++) out[i] = mix(day[i], night[i], t);
    return out;
  }

  /**
   * Linear blend per RGB channel, with the result forced opaque; t = 0 gives day and t = 1 gives
   * night. mix(0xFFFF0000, 0xFF0000FF, .5f) rounds 127.5 to 128 in red and blue, giving
   * 0xFF800080.
   */
  static int mix(int day, int night, float t) {
    int r = 0xFF000000;
    // s takes 0, 8 and 16 (blue, green, red); the alpha byte is never read.
    for (int s = 0; s < 24; s += 8) {
      float a = (day >> s) & 0xFF, b = (night >> s) & 0xFF;
      r |= (Math.round(a * (1 - t) + b * t) << s);
    }
    return r;
  }


  /**
   * Shared by every draw method. A method that changes alpha, cap or path effect resets it before
   * returning, and the next method sets its own values.
   */
  final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
  final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
  final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * hand is the default label face; letters() swaps in plain for FLAT.
   */
  final Typeface hand = Typeface.create("casual", Typeface.BOLD);
  final Typeface plain = Typeface.create("sans-serif-medium", Typeface.NORMAL);

  /**
   * tinted is the washed-out copy of tintOf, matched by reference identity.
   */
  private Bitmap tinted, tintOf;
  /**
   * Unit radial gradient for the current GLOW color, rebuilt in glow() when haloOf no longer
   * equals GLOW.
   */
  private RadialGradient halo;
  private int haloOf;
  /**
   * path is rebuilt by shape(), emblem() and cog(); clip holds the rounded rect used to clip pad
   * interiors.
   */
  private final Path path = new Path(), clip = new Path();
  private final Paint pic = new Paint(Paint.FILTER_BITMAP_FLAG);

  /**
   * A non-null PAD_PIC replaces the felt with that picture. SYMBOLS turns the symbol grid on or
   * off on pads and in glow().
   */
  static Bitmap PAD_PIC;
  static boolean SYMBOLS = true;

  /**
   * Pad grid metrics in dp: symbol half-size, cell pitch, stroke width and inset from the pad
   * edge.
   */
  private static final float PAD_SIZE = 3.1f, PAD_STEP = 14f, PAD_LINE = 1.0f, PAD_M = 10f;

  /**
   * Frame layout read by placed() and turn(): {zoom, focus x, focus y, rotation in degrees}. The
   * default is no zoom, centered, unrotated.
   */
  static float[] PAD_FRAME = {1f, .5f, .5f, 0f};


  static void palette(int[] raw) { palette(raw, false); }

  /**
   * raw needs at least 22 entries. POP and AMB are cleared here, so a caller that wants the pop
   * style or an ambient wash must set them after loading the colors.
   */
  static void palette(int[] raw, boolean flat) {
    CARDBOARD = raw[0];
    CARDBOARD_DARK = raw[1];
    CARDBOARD_FLECK = raw[2];
    FELT = raw[3];
    FELT_LIGHT = raw[4];
    FELT_DARK = raw[5];
    THREAD = raw[6];
    PAPER = raw[7];
    PAPER_EDGE = raw[8];
    INK = raw[9];

    BG = raw[10];
    TAB_OFF = raw[11];
    OFF = raw[12];
    LABEL = raw[13];
    ACCENT = raw[14];
    ACCENT_DARK = raw[15];
    RED = raw[16];
    RED_DARK = raw[17];
    SYM = raw[18];
    SYM_SHADOW = raw[19];
    GLOW = raw[20];
    ON_ACCENT = raw[21];
    FLAT = flat;
    POP = false;
    AMB = null;
  }

  final float dp;

  /**
   * The line Paint is kept in STROKE style; methods change only its color, width, cap and effect.
   */
  Craft(float density) {
    dp = density;
    line.setStyle(Paint.Style.STROKE);
    line.setStrokeCap(Paint.Cap.ROUND);
    line.setStrokeJoin(Paint.Join.ROUND);
    text.setTypeface(hand);
    text.setTextAlign(Paint.Align.CENTER);
  }


  /**
   * The fixed seeds (11 for pop, 7 otherwise) make the random pattern identical on every frame, so
   * redraws don't flicker. FLAT draws only the base color.
   */
  void cardboard(Canvas c, float w, float h) {
    c.drawColor(CARDBOARD);
    if (FLAT) return;
    if (POP) {
      Random rnd = new Random(11);
      line.setPathEffect(null);
      line.setColor(CARDBOARD_DARK);
      line.setAlpha(255);
      line.setStrokeCap(Paint.Cap.ROUND);
      line.setStrokeJoin(Paint.Join.ROUND);
      // 38 outlined shapes, 11 to 31dp across, each tilted up to 45 degrees either way, with
      // stroke 30% of size; i cycles through triangle, circle, cross and square.
      for (int i = 0; i < 38; i++) {
        float x = rnd.nextFloat() * w, y = rnd.nextFloat() * h;
        float s = dp * (11 + rnd.nextFloat() * 20);
        line.setStrokeWidth(s * 0.30f);
        c.save();
        c.rotate(rnd.nextFloat() * 90 - 45, x, y);
        shape(c, i, x, y, s);
        c.restore();
      }
      fill.setStyle(Paint.Style.FILL);
      fill.setColor(CARDBOARD_DARK);
      for (int i = 0; i < 46; i++)
        c.drawCircle(rnd.nextFloat() * w, rnd.nextFloat() * h,
            dp * (2.5f + rnd.nextFloat() * 4.5f), fill);
      // Goes back to the BUTT cap the other methods leave behind.
      line.setStrokeCap(Paint.Cap.BUTT);
      return;
    }
    Random rnd = new Random(7);
    fill.setStyle(Paint.Style.FILL);
    // 260 flecks, randomly one of two colors, with alpha 60 to 139 and radius 0.6 to 2.2dp.
    for (int i = 0; i < 260; i++) {
      fill.setColor(rnd.nextBoolean() ? CARDBOARD_FLECK : CARDBOARD_DARK);
      fill.setAlpha(60 + rnd.nextInt(80));
      c.drawCircle(rnd.nextFloat() * w, rnd.nextFloat() * h,
          dp * (0.6f + rnd.nextFloat() * 1.6f), fill);
    }
    line.setColor(CARDBOARD_DARK);
    line.setAlpha(70);
    line.setStrokeWidth(dp * 1.2f);
    line.setPathEffect(null);
    // 40 short fibers, 8 to 26dp long, sloping at most 1.5dp up or down.
    for (int i = 0; i < 40; i++) {
      float x = rnd.nextFloat() * w, y = rnd.nextFloat() * h;
      c.drawLine(x, y, x + dp * (8 + rnd.nextFloat() * 18), y + (rnd.nextFloat() - .5f) * 3 * dp, line);
    }
    fill.setAlpha(255);
    line.setAlpha(255);
  }


  /**
   * Draws a pad in one of four ways: a picture pad when PAD_PIC is set, else pop, flat or default
   * felt. Each way clips the interior to the rounded rect and restores before stroking the border,
   * so the border is not cut in half by the clip.
   */
  void felt(Canvas c, RectF r, float radius) {
    fill.setStyle(Paint.Style.FILL);
    if (PAD_PIC != null) {
      if (POP) {
        fill.setColor(INK);
        c.drawRoundRect(r.left, r.top + dp * 5, r.right, r.bottom + dp * 5, radius, radius, fill);
      } else if (!FLAT) {
        fill.setColor(FELT_DARK);
        c.drawRoundRect(r.left, r.top + dp * 2, r.right, r.bottom + dp * 2, radius, radius, fill);
      }
      c.save();
      clip.reset();
      clip.addRoundRect(r, radius, radius, Path.Direction.CW);
      c.clipPath(clip);
      cover(c, PAD_PIC, r, PAD_FRAME);
      // Lays BG over the picture at 32% in FLAT or 28% otherwise (alpha 82 or 71) so the symbols
      // stand out.
      shade(c, r, 0f, FLAT ? .32f : 0.28f);
      if (SYMBOLS) {
        float d = dp * PAD_M;
        RectF inner = new RectF(r.left + d, r.top + d, r.right - d, r.bottom - d);
        // Symbols are stroked with a washed-out copy of the picture laid exactly over it.
        Bitmap soft = tint(PAD_PIC);
        BitmapShader sh = new BitmapShader(soft, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        float iw = soft.getWidth(), ih = soft.getHeight();
        // Maps the small tinted copy onto the same rect placed() gives the full picture, and
        // applies the same turn, so each stroke shows the washed-out pixels that sit under it.
        m.setRectToRect(new RectF(0, 0, iw, ih), placed(PAD_PIC, r, PAD_FRAME), Matrix.ScaleToFit.FILL);
        m.postRotate(turn(PAD_FRAME), r.centerX(), r.centerY());
        sh.setLocalMatrix(m);
        line.setPathEffect(null);
        line.setStrokeWidth(dp * 1.15f);
        line.setStrokeCap(Paint.Cap.ROUND);
        line.setStrokeJoin(Paint.Join.ROUND);
        line.setColor(0xFFFFFFFF);
        line.setShader(sh);
        // The color is opaque white, so this alpha alone scales the shader's output.
        line.setAlpha(FLAT ? 120 : 140);
        grid(c, inner, dp * PAD_STEP, dp * PAD_SIZE, 0f);
        line.setShader(null);
        line.setAlpha(255);
        line.setStrokeCap(Paint.Cap.BUTT);
      }
      c.restore();
      line.setPathEffect(null);
      line.setAlpha(255);
      // The border is drawn after restore() so it sits outside the clip.
      if (POP) {
        line.setColor(INK);
        line.setStrokeWidth(dp * 3.4f);
      } else if (FLAT) {
        line.setColor(FELT_LIGHT);
        line.setStrokeWidth(dp * 1.2f);
      } else {
        line.setColor(FELT_DARK);
        line.setStrokeWidth(dp * 1.4f);
      }
      c.drawRoundRect(r, radius, radius, line);
      return;
    }
    if (POP) {
      fill.setColor(INK);
      c.drawRoundRect(r.left, r.top + dp * 5, r.right, r.bottom + dp * 5, radius, radius, fill);
    } else if (!FLAT) {
      fill.setColor(FELT_DARK);
      c.drawRoundRect(r.left, r.top + dp * 2, r.right, r.bottom + dp * 2, radius, radius, fill);
    }
    fill.setColor(FELT);
    c.drawRoundRect(r, radius, radius, fill);
    c.save();
    clip.reset();
    clip.addRoundRect(r, radius, radius, Path.Direction.CW);
    c.clipPath(clip);
    if (POP) {
      // The ambient wash uses alpha min(0.8, 1.5 * AMB_K); AMB_K 0.4 gives 0.6, or 153. The second
      // pass lays FELT over it, clear at the top and 0xA8 opaque at the bottom, so the wash fades
      // downward.
      if (AMB != null) {
        // An opaque black color lets the shader supply the RGB while setAlpha scales it.
        fill.setColor(0xFF000000);
        fill.setShader(new LinearGradient(r.left, 0, r.right, 0,
            AMB, null, Shader.TileMode.CLAMP));
        fill.setAlpha(Math.round(255 * Math.min(0.8f, AMB_K * 1.5f)));
        c.drawRect(r, fill);
        fill.setAlpha(255);
        fill.setShader(new LinearGradient(0, r.top, 0, r.bottom,
            new int[] {FELT & 0x00FFFFFF, FELT & 0x00FFFFFF | 0x50000000,
                FELT & 0x00FFFFFF | 0xA8000000},
            new float[] {0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        c.drawRect(r, fill);
        fill.setShader(null);
      }
      emblem(c, r);
      float d = dp * PAD_M;
      if (SYMBOLS)
        symbols(c, new RectF(r.left + d, r.top + d, r.right - d, r.bottom - d),
            dp * PAD_STEP, dp * PAD_SIZE, dp * 1.3f);
      c.restore();
      line.setPathEffect(null);
      line.setColor(INK);
      line.setAlpha(255);
      line.setStrokeWidth(dp * 3.4f);
      c.drawRoundRect(r, radius, radius, line);
      line.setColor(THREAD);
      line.setAlpha(210);
      line.setStrokeWidth(dp * 2.4f);
      line.setStrokeCap(Paint.Cap.ROUND);
      // Dashed stitch inset 6.5dp, with corner radius cut by 5dp to follow the inset outline.
      line.setPathEffect(new DashPathEffect(new float[] {dp * 9, dp * 8}, 0));
      c.drawRoundRect(r.left + dp * 6.5f, r.top + dp * 6.5f,
          r.right - dp * 6.5f, r.bottom - dp * 6.5f,
          radius - dp * 5f, radius - dp * 5f, line);
      line.setPathEffect(null);
      line.setAlpha(255);
      line.setStrokeCap(Paint.Cap.BUTT);
      return;
    }
    // The flat wash uses AMB_K directly; the FELT overlay reaches full opacity at 86% of the
    // height, so the lowest strip is plain felt.
    if (FLAT) {
      if (AMB != null) {
        fill.setColor(0xFF000000);
        fill.setShader(new LinearGradient(r.left, 0, r.right, 0, AMB, null, Shader.TileMode.CLAMP));
        fill.setAlpha(Math.round(255 * AMB_K));
        c.drawRect(r, fill);
        fill.setAlpha(255);
        fill.setShader(new LinearGradient(0, r.top, 0, r.bottom,
            new int[] {FELT & 0x00FFFFFF, FELT & 0x00FFFFFF | 0x9A000000, FELT},
            new float[] {0f, 0.38f, 0.86f}, Shader.TileMode.CLAMP));
        c.drawRect(r, fill);
        fill.setShader(null);
      }
      float d = dp * PAD_M;
      if (SYMBOLS)
        symbols(c, new RectF(r.left + d, r.top + d, r.right - d, r.bottom - d),
            dp * PAD_STEP, dp * PAD_SIZE, dp * PAD_LINE);
      c.restore();
      line.setPathEffect(null);
      line.setStrokeWidth(dp * 1.2f);
      line.setColor(FELT_LIGHT);
      line.setAlpha(255);
      c.drawRoundRect(r.left + dp * .6f, r.top + dp * .6f, r.right - dp * .6f, r.bottom - dp * .6f,
          radius, radius, line);
      return;
    }
    // Default felt: a dark rim 0.7dp inside the edge and a faint SYM highlight (alpha 70) 2.1dp
    // inside it.
    float d = dp * PAD_M;
    if (SYMBOLS)
      symbols(c, new RectF(r.left + d, r.top + d, r.right - d, r.bottom - d),
          dp * PAD_STEP, dp * PAD_SIZE, dp * PAD_LINE);
    c.restore();
    line.setPathEffect(null);
    line.setStrokeWidth(dp * 1.4f);
    line.setColor(FELT_DARK);
    line.setAlpha(255);
    c.drawRoundRect(r.left + dp * .7f, r.top + dp * .7f, r.right - dp * .7f, r.bottom - dp * .7f,
        radius, radius, line);
    line.setColor(SYM);
    line.setAlpha(70);
    c.drawRoundRect(r.left + dp * 2.1f, r.top + dp * 2.1f, r.right - dp * 2.1f, r.bottom - dp * 2.1f,
        radius - dp * 1.4f, radius - dp * 1.4f, line);
    line.setAlpha(255);
  }

  /**
   * Faint white outline (alpha 52) centered on the pad, sized at 30% of the shorter side. The star
   * has 10 vertices every 36 degrees, starting at the top and alternating between full radius and
   * 0.52 of it, with rounded corners.
   */
  private void emblem(Canvas c, RectF r) {
    if (PLACE != 1 && PLACE != 2) return;
    float ex = r.centerX(), ey = r.centerY(), rad = Math.min(r.width(), r.height()) * .3f;
    line.setPathEffect(null);
    line.setColor(0xFFFFFFFF);
    line.setAlpha(52);
    line.setStrokeWidth(rad * .15f);
    line.setStrokeCap(Paint.Cap.ROUND);
    line.setStrokeJoin(Paint.Join.ROUND);
    c.save();
    if (PLACE == 1) {
      c.rotate(-9f, ex, ey);
      path.reset();
      for (int k = 0; k < 10; k++) {
        double a = Math.toRadians(-90 + k * 36);
        float rr = (k % 2 == 0) ? rad : rad * .52f;
        float px = ex + (float) Math.cos(a) * rr, py = ey + (float) Math.sin(a) * rr;
        if (k == 0) path.moveTo(px, py);
        else path.lineTo(px, py);
      }
      path.close();
      line.setPathEffect(new CornerPathEffect(rad * .12f));
      c.drawPath(path, line);
      line.setPathEffect(null);
    } else {
      // Circle of 0.62 rad crossed by a flat elliptical arc of 236 degrees, all tilted -18
      // degrees.
      c.rotate(-18f, ex, ey);
      c.drawCircle(ex, ey, rad * .62f, line);
      float w = rad * 1.25f, h = rad * .3f;
      c.drawArc(new RectF(ex - w, ey - h, ex + w, ey + h), -28f, 236f, false, line);
    }
    c.restore();
    line.setAlpha(255);
    line.setStrokeCap(Paint.Cap.BUTT);
  }

  /** A diagonal band of enlarged symbols sweeping across the pad as t grows. */
  void wave(Canvas c, RectF r, float radius, float t) {
    // front = (0.42 * t mod 1) * (cols + 11) - 5.5 sweeps from 5.5 columns before the grid to 5.5
    // past it, one pass each time t grows by about 2.38. With cols 10 and t 1.19, front = 0.5 * 21
    // - 5.5 = 5.
    float m = dp * PAD_M;
    float x0 = r.left + m, y0 = r.top + m;
    float w = r.width() - m * 2, h = r.height() - m * 2;
    float step = dp * PAD_STEP;
    int cols = Math.max(1, (int) (w / step)), rows = Math.max(1, (int) (h / step));
    float cw = w / cols, rh = h / rows;
    float front = 0.42f * t % 1f * (cols + 11f) - 5.5f;
    c.save();
    clip.reset();
    clip.addRoundRect(r, radius, radius, Path.Direction.CW);
    c.clipPath(clip);
    line.setPathEffect(null);
    line.setStrokeCap(Paint.Cap.ROUND);
    // Only columns within 5.5 of the front, widened by the largest row shift of rows / 2 * 0.35
    // columns either way, can have k above zero.
    float reach = 5.5f + rows / 2f * 0.35f;
    for (int i = Math.max(0, (int) (front - reach)); i <= Math.min(cols - 1, (int) (front + reach) + 1); i++) {
      for (int j = 0; j < rows; j++) {
        // k falls linearly to zero 5.5 columns from the front, and each row shifts the band by
        // 0.35 columns, so the band runs diagonally. With rows 6, front 5, i 4, j 3: k = 1 - 1/5.5
        // = 0.82, so alpha is about 158.
        float k = 1f - Math.abs(i + (j - rows / 2f) * 0.35f - front) / 5.5f;
        if (k <= 0) continue;
        line.setColor(POP ? POPC[(i + j) & 3] : GLOW);
        line.setAlpha(Math.round(k * k * 235));
        line.setStrokeWidth((1.1f * k + 1.3f) * dp);
        // Symbols grow by up to 70% at the band's center.
        shape(c, i + j, x0 + (i + .5f) * cw, y0 + (j + .5f) * rh,
            dp * PAD_SIZE * (0.7f * k * k + 1f));
      }
    }
    line.setAlpha(255);
    line.setStrokeCap(Paint.Cap.BUTT);
    c.restore();
  }


  /**
   * pattern & 3 picks a stroked triangle, circle, X or square, even for negative patterns; s is
   * the half-extent and the current line Paint does the stroking.
   */
  private void shape(Canvas c, int pattern, float cx, float cy, float s) {
    switch (pattern & 3) {
      case 0:
        path.reset();
        path.moveTo(cx, cy - s);
        path.lineTo(cx + s * .95f, cy + s * .7f);
        path.lineTo(cx - s * .95f, cy + s * .7f);
        path.close();
        c.drawPath(path, line);
        break;
      case 1:
        c.drawCircle(cx, cy, s * .85f, line);
        break;
      case 2:
        c.drawLine(cx - s * .72f, cy - s * .72f, cx + s * .72f, cy + s * .72f, line);
        c.drawLine(cx - s * .72f, cy + s * .72f, cx + s * .72f, cy - s * .72f, line);
        break;
      default:
        c.drawRect(cx - s * .7f, cy - s * .7f, cx + s * .7f, cy + s * .7f, line);
    }
  }

  void cover(Canvas c, Bitmap b, RectF r) {
    cover(c, b, r, null);
  }

  /**
   * Clips to r, rotates by the frame's turn about r's center, then scales the bitmap into
   * placed(). A null frame means centered, zoom 1, no rotation.
   */
  void cover(Canvas c, Bitmap b, RectF r, float[] f) {
    c.save();
    c.clipRect(r);
    c.rotate(turn(f), r.centerX(), r.centerY());
    c.drawBitmap(b, null, placed(b, r, f), pic);
    c.restore();
  }

  /**
   * Rotation is read only when the frame has a fourth entry.
   */
  static float turn(float[] f) {
    return (f == null || f.length <= 3) ? 0f : f[3];
  }

  /**
   * Size of the box that holds r when rotated by ang: 100 by 50 at 90 degrees gives 50 by 100, and
   * at 45 degrees about 106 by 106.
   */
  static float[] box(RectF r, float ang) {
    double a = Math.toRadians(ang);
    float cs = (float) Math.abs(Math.cos(a)), sn = (float) Math.abs(Math.sin(a));
    return new float[] {r.width() * cs + r.height() * sn, r.width() * sn + r.height() * cs};
  }

  /** Where the bitmap lands so it covers r (after rotation), given zoom and focus from the frame. */
  static RectF placed(Bitmap b, RectF r, float[] f) {
    // Zoom is clamped to at least 1, so the image always covers the rotated box. Scale k is the
    // larger of the two box-to-bitmap ratios; focus 0 lines up the left or top edges, 1 the right
    // or bottom, 0.5 centers. A 200 by 100 bitmap in a 100 by 100 rect gives k = 1 and left =
    // centerX - 100.
    float zoom = f != null ? Math.max(1f, f[0]) : 1f;
    float fx = f != null ? f[1] : .5f;
    float fy = f != null ? f[2] : .5f;
    float[] bb = box(r, turn(f));
    float k = Math.max(bb[0] / b.getWidth(), bb[1] / b.getHeight()) * zoom;
    float w = b.getWidth() * k, h = b.getHeight() * k;
    float left = r.centerX() - bb[0] / 2f - (w - bb[0]) * fx;
    float top = r.centerY() - bb[1] / 2f - (h - bb[1]) * fy;
    return new RectF(left, top, w + left, h + top);
  }


  /**
   * card() returns how far the pressed face moved, and the label moves with it; the label is
   * fitted to the card width minus 10dp.
   */
  void key(Canvas c, RectF r, boolean pressed, String label, boolean accentFill, float unitPx) {
    float lift = card(c, r, pressed, accentFill ? ACCENT : PAPER, !accentFill);
    text.setTextAlign(Paint.Align.CENTER);
    text.setColor(accentFill ? ON_ACCENT : INK);
    fit(label, unitPx, r.width() - dp * 10f);
    c.drawText(label, r.centerX(), middle(r.centerY() + lift), text);
  }

  /**
   * maxText leaves 40dp of padding plus 70dp for the right-hand label.
   */
  void field(Canvas c, RectF r, String value, boolean caret, String label) {
    card(c, r, false, PAPER, true);
    text.setTextAlign(Paint.Align.LEFT);
    text.setColor(INK);
    text.setTextSize(dp * 22f);
    float maxText = r.width() - dp * 40f - dp * 70f;
    // Drops leading characters until the text fits, so the end of a long value, where the caret
    // sits, stays visible.
    while (value.length() > 0 && text.measureText(value) > maxText) {
      value = value.substring(1);
    }
    float x = r.left + dp * 18f;
    float by = middle(r.centerY());
    c.drawText(value, x, by, text);
    if (caret) {
      // The caret sits 2dp after the visible text and spans 26dp around the center.
      float cx = x + text.measureText(value) + dp * 2f;
      line.setPathEffect(null);
      line.setColor(INK);
      line.setAlpha(255);
      line.setStrokeWidth(dp * 2f);
      c.drawLine(cx, r.centerY() - dp * 13f, cx, r.centerY() + dp * 13f, line);
    }
    text.setTextAlign(Paint.Align.RIGHT);
    text.setTextSize(dp * 13f);
    // FLAT uses the LABEL color; the other styles dim INK to alpha 160.
    if (FLAT) text.setColor(LABEL); else text.setAlpha(160);
    c.drawText(label, r.right - dp * 16f, by, text);
    text.setAlpha(255);
    text.setTextAlign(Paint.Align.CENTER);
  }

  /**
   * The default style draws two passes: SYM_SHADOW shifted up 0.7 stroke at alpha 150, then SYM
   * shifted down 0.35 stroke at alpha 175, for an embossed look. FLAT and POP draw only the SYM
   * pass, unshifted and at the color's own alpha.
   */
  void symbols(Canvas c, RectF r, float step, float size, float thin) {
    line.setPathEffect(null);
    line.setStrokeWidth(thin);
    line.setStrokeCap(Paint.Cap.ROUND);
    line.setStrokeJoin(Paint.Join.ROUND);
    int from = FLAT || POP ? 1 : 0;
    for (int layer = from; layer < 2; layer++) {
      line.setColor(layer == 0 ? SYM_SHADOW : SYM);
      if (from == 0) line.setAlpha(layer == 0 ? 150 : 175);
      grid(c, r, step, size, from != 0 ? 0f : (layer == 0 ? -.7f : .35f) * thin);
    }
    line.setAlpha(255);
    line.setStrokeCap(Paint.Cap.BUTT);
  }


  /**
   * Cell counts come from integer division, with at least one each way, then the cells stretch to
   * fill r; 100dp at a 14dp step gives 7 columns of about 14.3dp. Pattern i + j lines each shape
   * up along diagonals.
   */
  private void grid(Canvas c, RectF r, float step, float size, float dy) {
    int cols = Math.max(1, (int) (r.width() / step));
    int rows = Math.max(1, (int) (r.height() / step));
    float cw = r.width() / cols, rh = r.height() / rows;
    for (int j = 0; j < rows; j++)
      for (int i = 0; i < cols; i++)
        shape(c, i + j, r.left + (i + .5f) * cw,
            r.top + (j + .5f) * rh + dy, size);
  }

  /** Small, desaturated and brightened copy of src; cached for the last source. */
  private Bitmap tint(Bitmap src) {
    // Returns the cached copy when src is the same object as last time. The longest side is scaled
    // to at most 160 px (1200 by 800 becomes 160 by 107), copied to a mutable ARGB_8888 bitmap so
    // setPixels works, then saturation is cut to 80% and brightness mapped into 0.62 to 1.0.
    if (tintOf == src && tinted != null) return tinted;
    float scale = Math.min(1f, 160f / Math.max(src.getWidth(), src.getHeight()));
    Bitmap b = Bitmap.createScaledBitmap(src,
        Math.max(1, Math.round(src.getWidth() * scale)),
        Math.max(1, Math.round(src.getHeight() * scale)), true)
        .copy(Bitmap.Config.ARGB_8888, true);
    int w = b.getWidth(), h = b.getHeight();
    int[] px = new int[w * h];
    b.getPixels(px, 0, w, 0, 0, w, h);
    float[] hsv = new float[3];
    for (int i = 0; i < px.length; i++) {
      Color.colorToHSV(px[i], hsv);
      hsv[1] *= .8f;
      hsv[2] = hsv[2] * .38f + .62f;
      px[i] = Color.HSVToColor(hsv);
    }
    b.setPixels(px, 0, w, 0, 0, w, h);
    tinted = b;
    tintOf = src;
    return b;
  }

  /** Halo around a touch point at (gx, gy), lighting the nearby symbols with strength k. */
  void glow(Canvas c, RectF r, float radius, float gx, float gy, float k) {
    if (k <= 0) return;
    float reach = dp * 76f;
    // Treats GLOW as dark when its blue byte is under 128.
    boolean dark = (GLOW & 0xFF) < 128;
    c.save();
    clip.reset();
    clip.addRoundRect(r, radius, radius, Path.Direction.CW);
    c.clipPath(clip);
    if (halo == null || haloOf != GLOW) {
      haloOf = GLOW;
      int rgb = GLOW & 0x00FFFFFF;
      // The gradient has radius 1 at the origin and the canvas is translated and scaled by reach,
      // so one cached shader serves every touch point. The center is opaque, 0x50 at half radius
      // and transparent at the edge.
      halo = new RadialGradient(0, 0, 1, new int[] {rgb | 0xFF000000, 0x50000000 | rgb, rgb},
          new float[] {0f, .5f, 1f}, Shader.TileMode.CLAMP);
    }
    c.save();
    c.translate(gx, gy);
    c.scale(reach, reach);
    fill.setStyle(Paint.Style.FILL);
    fill.setColor(0xFF000000);
    fill.setShader(halo);
    // Base alpha depends on the style and scales with k; the next line replaces it with a stronger
    // value when no symbol grid is drawn.
    fill.setAlpha(Math.round((dark ? 16 : FLAT ? 30 : POP ? 70 : 44) * k));
    if (!SYMBOLS) fill.setAlpha(Math.round((PAD_PIC != null ? 120 : dark ? 60 : 110) * k));
    c.drawCircle(0, 0, 1, fill);
    fill.setShader(null);
    fill.setAlpha(255);
    c.restore();
    if (!SYMBOLS) {
      c.restore();
      return;
    }
    float m = dp * PAD_M;
    float x0 = r.left + m, y0 = r.top + m;
    float w = r.width() - m * 2, h = r.height() - m * 2;
    float step = dp * PAD_STEP;
    // Same inset and cell layout as grid() under felt(), so lit symbols land exactly on the drawn
    // ones; i0 to i1 and j0 to j1 bound the loops to the square within reach.
    int cols = Math.max(1, (int) (w / step)), rows = Math.max(1, (int) (h / step));
    float cw = w / cols, rh = h / rows;
    int i0 = Math.max(0, (int) ((gx - reach - x0) / cw));
    int i1 = Math.min(cols - 1, (int) ((gx + reach - x0) / cw));
    int j0 = Math.max(0, (int) ((gy - reach - y0) / rh));
    int j1 = Math.min(rows - 1, (int) ((gy + reach - y0) / rh));
    line.setPathEffect(null);
    line.setStrokeWidth(dp * 1.15f);
    line.setStrokeCap(Paint.Cap.ROUND);
    line.setColor(GLOW);
    for (int j = j0; j <= j1; j++) {
      for (int i = i0; i <= i1; i++) {
        float x = x0 + (i + .5f) * cw, y = y0 + (j + .5f) * rh;
        // d runs from 1 at the touch point to 0 at 76dp. The default style uses d squared for
        // alpha: d 0.5 with k 1 gives 56, or 43 on a dark glow.
        float d = 1f - (float) Math.hypot(x - gx, y - gy) / reach;
        if (d <= 0) continue;
        // Pop recolors each symbol from POPC and enlarges it and its stroke near the touch point.
        if (POP) {
          line.setColor(POPC[(i + j) & 3]);
          line.setAlpha(Math.round(Math.min(1f, 1.7f * d) * k * 255));
          line.setStrokeWidth((1.5f * d * k + 1.3f) * dp);
          shape(c, i + j, x, y, dp * PAD_SIZE * (d * d * k + 1f));
        } else {
          line.setAlpha(Math.round(k * d * d * (dark ? 170 : 225)));
          shape(c, i + j, x, y, dp * PAD_SIZE);
        }
      }
    }
    line.setAlpha(255);
    line.setStrokeCap(Paint.Cap.BUTT);
    c.restore();
  }

  /**
   * Dashes of 11dp on, 8dp off; the caller's color alpha is kept.
   */
  void stitch(Canvas c, RectF r, float radius, int color) {
    line.setColor(color);
    line.setStrokeWidth(dp * 3.2f);
    line.setPathEffect(new DashPathEffect(new float[] {dp * 11, dp * 8}, 0));
    c.drawRoundRect(r, radius, radius, line);
    line.setPathEffect(null);
  }

  /**
   * Draws at center (ex, ey) with half-size s; ink strokes the icon and dark fills the slider knob
   * centers.
   */
  private void icon(Canvas c, int kind, float ex, float ey, float s, int ink, int dark) {
    if (kind == ICON_COG) {
      cog(c, ex, ey, s, ink, dark);
      return;
    }
    line.setPathEffect(null);
    line.setColor(ink);
    line.setAlpha(255);
    line.setStrokeCap(Paint.Cap.ROUND);
    fill.setStyle(Paint.Style.FILL);
    fill.setColor(ink);
    if (kind == ICON_GLOBE) {
      line.setStrokeWidth(s * .17f);
      c.drawCircle(ex, ey, s * .92f, line);
      c.drawOval(new RectF(ex - s * .40f, ey - s * .92f, ex + s * .40f, ey + s * .92f), line);
      c.drawLine(ex - s * .92f, ey, ex + s * .92f, ey, line);
      line.setStrokeCap(Paint.Cap.BUTT);
      return;
    }
    if (kind == ICON_PAD) {
      line.setStrokeWidth(s * .20f);
      c.drawRoundRect(new RectF(ex - s, ey - s * .74f, ex + s, ey + s * .74f),
          s * .30f, s * .30f, line);
      c.drawCircle(ex + s * .20f, ey + s * .05f, s * .24f, fill);
      fill.setAlpha(110);
      c.drawCircle(ex + s * .20f, ey + s * .05f, s * .44f, fill);
      fill.setAlpha(255);
    } else {
      line.setStrokeWidth(s * .17f);
      for (int step = 0; step < 3; step++) {
        float y = ey + (step - 1) * s * .66f;
        float knob = ex + ((step == 0) ? .45f * s : (step == 1) ? -.40f * s : .15f * s);
        c.drawLine(ex - s, y, ex + s, y, line);
        c.drawCircle(knob, y, s * .26f, fill);
        fill.setColor(dark);
        c.drawCircle(knob, y, s * .11f, fill);
        fill.setColor(ink);
      }
    }
    line.setStrokeCap(Paint.Cap.BUTT);
  }

  /**
   * Overlays BG at opacity a, scaled to 0 to 255 (a 0.28 gives 71); radius 0 draws a plain rect.
   */
  void shade(Canvas c, RectF r, float radius, float a) {
    fill.setStyle(Paint.Style.FILL);
    fill.setColor((Math.round(a * 255) << 24) | (BG & 0x00FFFFFF));
    if (radius > 0) c.drawRoundRect(r, radius, radius, fill);
    else c.drawRect(r, fill);
  }

  /**
   * Eight teeth every 45 degrees, each traced by four points: root radius 0.75r at plus or minus
   * 13 degrees and tip radius r at plus or minus 8.5 degrees. Corners are rounded by 7% of r, and
   * a hub of 0.34r is filled with center.
   */
  private void cog(Canvas c, float cx, float cy, float r, int tooth, int center) {
    float root = r * .75f;
    path.reset();
    double[] slant = {-13, -8.5, 8.5, 13};
    for (int i = 0; i < 8; i++)
      for (int k = 0; k < 4; k++) {
        double a = Math.toRadians(i * 45 + slant[k]);
        float rad = (k == 1 || k == 2) ? r : root;
        float px = cx + (float) Math.cos(a) * rad, py = cy + (float) Math.sin(a) * rad;
        if (i == 0 && k == 0) path.moveTo(px, py); else path.lineTo(px, py);
      }
    path.close();
    fill.setStyle(Paint.Style.FILL);
    fill.setColor(tooth);
    fill.setPathEffect(new CornerPathEffect(r * .07f));
    c.drawPath(path, fill);
    fill.setPathEffect(null);
    fill.setColor(center);
    c.drawCircle(cx, cy, r * .34f, fill);
  }


  /**
   * Left-pointing arrow: shaft from x + 1.15half to the tip at x - 1.15half, with barbs back to x
   * - 0.1half, half above and below.
   */
  private void arrow(Canvas c, float x, float y, float half, float stroke, int color) {
    line.setPathEffect(null);
    line.setColor(color);
    line.setAlpha(255);
    line.setStrokeWidth(stroke);
    line.setStrokeCap(Paint.Cap.ROUND);
    float reach = half * 1.15f;
    float tip = x - reach, barb = x - half * .1f;
    c.drawLine(x + reach, y, tip, y, line);
    c.drawLine(tip, y, barb, y - half, line);
    c.drawLine(tip, y, barb, y + half, line);
    line.setStrokeCap(Paint.Cap.BUTT);
  }


  void button(Canvas c, float cx, float cy, float r, boolean held, boolean back) {
    button(c, cx, cy, r, held, back, ICON_COG);
  }

  void button(Canvas c, float cx, float cy, float r, boolean held, boolean back, int icon) {
    fill.setStyle(Paint.Style.FILL);
    // A nonzero COG supplies the face, a rim 30% toward black, and a black or white label from
    // on(); otherwise the RED slots and INK are used.
    int keyFace = (COG != 0 ? COG : RED);
    int keyRim = (COG != 0 ? mix(COG, 0xFF000000, .30f) : RED_DARK);
    int keyInk = (COG != 0 ? on(COG) : INK);
    // Flat: a circle of 0.76r. With COG set, the stamp is COG blended 55% toward PAPER and
    // darkened 15% toward INK when held.
    if (FLAT) {
      float R = r * .76f;
      int stamp = COG != 0 ? mix(COG, PAPER, .55f) : 0;
      int fillC = stamp != 0 ? (held ? mix(stamp, INK, .15f) : stamp) : (held ? OFF : TAB_OFF);
      int ink = stamp != 0 ? mix(on(stamp), stamp, .25f) : (held ? INK : LABEL);
      fill.setColor(fillC);
      c.drawCircle(cx, cy, R, fill);
      line.setPathEffect(null);
      line.setColor(stamp != 0 ? mix(stamp, INK, .12f) : (held ? OFF : PAPER_EDGE));
      line.setAlpha(255);
      line.setStrokeWidth(dp * 1.2f);
      c.drawCircle(cx, cy, R, line);
      if (back) arrow(c, cx, cy, R * .36f, R * .12f, ink);
      else icon(c, icon, cx, cy, R * .50f, ink, fillC);
      return;
    }
    if (POP) {
      // Pop: the shadow is drawn only when not held, and the held face drops 4dp onto it; the icon
      // is tilted -14 degrees.
      float nudge = held ? dp * 4 : 0;
      if (!held) {
        fill.setColor(INK);
        c.drawCircle(cx, cy + dp * 4.5f, r, fill);
      }
      fill.setColor(PAPER);
      c.drawCircle(cx, cy + nudge, r, fill);
      line.setPathEffect(null);
      line.setColor(INK);
      line.setAlpha(255);
      line.setStrokeWidth(dp * 3f);
      c.drawCircle(cx, cy + nudge, r, line);
      fill.setColor(keyFace);
      c.drawCircle(cx, cy + nudge, r * .76f, fill);
      line.setStrokeWidth(dp * 2.4f);
      c.drawCircle(cx, cy + nudge, r * .76f, line);
      c.save();
      c.rotate(-14f, cx, cy + nudge);
      if (back) arrow(c, cx, cy + nudge, r * .30f, r * .15f, keyInk);
      else icon(c, icon, cx, cy + nudge, r * .50f, keyInk, keyFace);
      c.restore();
      return;
    }
    // Default: the rim is offset 2dp right and 4dp down (1dp when held), and the held face moves
    // 3dp down.
    float step = held ? 3 * dp : 0;
    fill.setColor(keyRim);
    c.drawCircle(cx + dp * 2f, cy + (held ? 1 : 4) * dp, r, fill);
    cy += step;
    fill.setColor(keyFace);
    c.drawCircle(cx, cy, r, fill);
    line.setColor(THREAD);
    line.setAlpha(170);
    line.setStrokeWidth(dp * 1.8f);
    line.setPathEffect(new DashPathEffect(new float[] {dp * 5, dp * 4}, 0));
    c.drawCircle(cx, cy, r * .86f, line);
    line.setPathEffect(null);
    line.setAlpha(255);
    if (back) arrow(c, cx, cy, r * .34f, r * .17f, COG != 0 ? on(COG) : THREAD);
    else icon(c, icon, cx, cy, r * .56f, COG != 0 ? on(COG) : THREAD, keyFace);
  }

  /**
   * FLAT draws a plain rounded label and POP a tilted hard block; both ignore sub. The default
   * style adds a rotated soft shadow, a dashed inner stitch and a strip of tape.
   */
  void tag(Canvas c, float cx, float cy, float w, float h, float tilt, int color, int ink,
           String label, String sub) {
    float hw = w / 2f, hh = h / 2f;
    RectF r = new RectF(cx - hw, cy - hh, cx + hw, cy + hh);
    fill.setStyle(Paint.Style.FILL);
    if (FLAT) {
      fill.setColor(color);
      c.drawRoundRect(r, dp * 13f, dp * 13f, fill);
      text.setTextAlign(Paint.Align.CENTER);
      text.setColor(ink);
      fit(label, dp * 16f, w - dp * 28f);
      c.drawText(label, cx, middle(cy), text);
      return;
    }
    if (POP) {
      c.save();
      c.rotate(tilt, cx, cy);
      // The hard shadow appears only when the tag is tilted.
      hard(c, r, hh, color, tilt != 0, dp * 3f);
      text.setTextAlign(Paint.Align.CENTER);
      text.setColor(INK);
      fit(label, dp * 18f, w - dp * 32f);
      c.drawText(label, cx, middle(cy), text);
      c.restore();
      return;
    }
    c.save();
    c.rotate(tilt, cx, cy);
    fill.setColor(0x33000000);
    c.drawRoundRect(r.left + dp * 2, r.top + dp * 4, r.right + dp * 2, r.bottom + dp * 4,
        dp * 8, dp * 8, fill);
    fill.setColor(color);
    c.drawRoundRect(r, dp * 8, dp * 8, fill);
    // PAPER and SUN tags get the PAPER_EDGE stitch; every other color gets THREAD.
    line.setColor(color != PAPER && color != SUN ? THREAD : PAPER_EDGE);
    line.setAlpha(200);
    line.setStrokeWidth(dp * 2f);
    line.setPathEffect(new DashPathEffect(new float[] {dp * 7, dp * 6}, 0));
    c.drawRoundRect(new RectF(r.left + dp * 6, r.top + dp * 6, r.right - dp * 6, r.bottom - dp * 6),
        dp * 5, dp * 5, line);
    line.setPathEffect(null);
    line.setAlpha(255);
    // Strip of tape across the top edge.
    fill.setColor(0x55FFFFFF);
    c.drawRect(cx - dp * 22, r.top - dp * 7, cx + dp * 22, r.top + dp * 9, fill);
    text.setColor(ink);
    // With a sub, the label becomes a small dimmed heading and sub is drawn larger below it.
    if (sub == null) {
      fit(label, dp * 17f, w - dp * 28f);
      c.drawText(label, cx, cy + dp * 6f, text);
    } else {
      text.setTextSize(dp * 13f);
      text.setAlpha(190);
      c.drawText(label, cx, cy - dp * 8f, text);
      text.setAlpha(255);
      text.setTextSize(dp * 20f);
      c.drawText(sub, cx, cy + dp * 18f, text);
    }
    c.restore();
  }

  void helpCard(Canvas c, RectF r, int icon, String yes, String no,
                String face, String title, String body) {
    // s is dp scaled down for cards under 66dp tall: a 50dp card gives 0.76dp. The left 96dp
    // column shows an illustration chosen by icon: 1 a small pad with a touch ring, 2 two stacked
    // pills, 3 two side-by-side pills under chevrons and a handle, anything else one pill.
    float s = dp * Math.min(1f, r.height() / (66f * dp));
    card(c, r, false, PAPER, true);
    int ink = FLAT ? OFF : ACCENT, inkShadow = FLAT ? OFF : ACCENT_DARK;
    int mark = FLAT ? LABEL : ACCENT;
    float cardL = r.left + dp * 12, cardW = 96f * dp, ix = cardL + cardW / 2f, cy = r.centerY();
    fill.setStyle(Paint.Style.FILL);
    if (icon == 1) {
      float hw = 34f * s, hh = 22f * s;
      RectF z = new RectF(ix - hw, cy - hh, ix + hw, cy + hh);
      if (!FLAT) { fill.setColor(inkShadow); c.drawRoundRect(z.left, z.top + dp * 2, z.right, z.bottom + dp * 2, s * 9, s * 9, fill); }
      fill.setColor(ink);
      c.drawRoundRect(z, s * 9, s * 9, fill);
      // Swaps the static symbol colors for the small pad and puts them back right after, so later
      // drawing keeps the theme colors.
      int sym = SYM, symShadow = SYM_SHADOW;
      SYM = FLAT ? LABEL : 0xFFFFFFFF;
      SYM_SHADOW = inkShadow;
      float d = s * 4;
      symbols(c, new RectF(z.left + d, z.top + d, z.right - d, z.bottom - d),
          s * 12f, s * 2.6f, s * .9f);
      SYM = sym;
      SYM_SHADOW = symShadow;
      float sx = ix + 6 * s, sr = s * 11;
      fill.setColor(FLAT ? (INK & 0x00FFFFFF) | 0x33000000 : 0x55FFFFFF);
      c.drawCircle(sx, cy, sr, fill);
      line.setPathEffect(null);
      line.setColor(FLAT ? INK : 0xFFFFFFFF);
      line.setAlpha(255);
      line.setStrokeWidth((FLAT ? 1.6f : 2.2f) * dp);
      c.drawCircle(sx, cy, sr, line);
    } else if (icon == 2) {
      float g = s * 13;
      pill(c, ix, cy - g, 84f * dp, s * 22, yes, s * 11);
      pill(c, ix, cy + g, 84f * dp, s * 22, no, s * 11);
    } else if (icon == 3) {
      float bx = ix - 23f * dp;
      pill(c, bx, cy + 9f * s, 40f * dp, s * 26, yes, s * 13);
      pill(c, ix + 23f * dp, cy + 9f * s, 40f * dp, s * 26, no, s * 13);
      line.setPathEffect(null);
      line.setColor(mark);
      line.setAlpha(255);
      line.setStrokeWidth((FLAT ? 2f : 2.5f) * dp);
      line.setStrokeCap(Paint.Cap.ROUND);
      for (int o = -1; o <= 1; o += 2) {
        float lx = ix + o * 30 * dp, ly = cy - 15f * s;
        c.drawLine(lx - 4 * dp * o, ly - 7 * s, lx, ly, line);
        c.drawLine(lx, ly, lx - 4 * dp * o, ly + 7 * s, line);
      }
      line.setStrokeCap(Paint.Cap.BUTT);
      fill.setColor(mark);
      RectF handle = new RectF(ix - 17 * dp, cy - 23 * s, ix + 17 * dp, cy - 7 * s);
      c.drawRoundRect(handle, 8 * s, 8 * s, fill);
      fill.setColor(PAPER);
      c.drawRoundRect(new RectF(handle.left + 8 * dp, handle.top + 3 * s,
          handle.right - 8 * dp, handle.bottom - 3 * s), 2 * dp, 2 * dp, fill);
    } else {
      pill(c, ix, cy, 66f * dp, s * 40, yes, s * 20);
    }
    float tx = cardL + cardW + dp * 10;
    float top = r.centerY() - 30f * s, mid = top + 20f * s;
    text.setTextAlign(Paint.Align.LEFT);
    text.setColor(INK);
    fit(face, s * 17, r.right - dp * 14 - tx);
    c.drawText(face, tx, mid, text);
    float size = s * 13;
    // Title and body share the smaller of their two fitted sizes, so both lines match.
    fit(title, size, r.right - dp * 14 - tx);
    float titleSize = text.getTextSize();
    fit(body, size, r.right - dp * 14 - tx);
    text.setTextSize(Math.min(titleSize, text.getTextSize()));
    if (FLAT) text.setColor(LABEL); else text.setAlpha(185);
    c.drawText(title, tx, top + s * 39, text);
    c.drawText(body, tx, top + s * 56, text);
    text.setAlpha(255);
    text.setTextAlign(Paint.Align.CENTER);
  }

  /**
   * Capsule with corner radius h / 2; the default style adds a shadow 1dp right and 3dp down.
   */
  private void pill(Canvas c, float cx, float cy, float w, float h, String label, float ts) {
    RectF r = new RectF(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
    fill.setStyle(Paint.Style.FILL);
    if (!FLAT) {
      fill.setColor(ACCENT_DARK);
      c.drawRoundRect(r.left + dp, r.top + dp * 3, r.right + dp, r.bottom + dp * 3, h / 2f, h / 2f, fill);
    }
    fill.setColor(FLAT ? OFF : ACCENT);
    c.drawRoundRect(r, h / 2f, h / 2f, fill);
    text.setTextAlign(Paint.Align.CENTER);
    text.setColor(FLAT ? INK : ON_ACCENT);
    fit(label, ts, w - dp * 14);
    c.drawText(label, cx, middle(cy), text);
  }


  void letters(int lang) {
    // FLAT uses plain. Otherwise, if the language's Lang.KEYS entry is "russian" or "polish", the
    // platform bold face is used; any other entry gets hand.
    text.setTypeface(FLAT ? plain
        : (Lang.KEYS[lang].equals("russian") || Lang.KEYS[lang].equals("polish") ? Typeface.DEFAULT_BOLD : hand));
  }

  /**
   * Sets the size, then shrinks it in proportion to fit, never below half. Height 18 with width
   * 200 against max 150 gives 13.5; text that still overflows at half size is left as it is.
   */
  void fit(String s, float height, float maxWidth) {
    text.setTextSize(height);
    float w = text.measureText(s);
    if (w > maxWidth && w > 0) text.setTextSize(height * Math.max(.5f, maxWidth / w));
  }

  /**
   * Returns the baseline that centers the glyphs on cy; ascent is negative and descent positive,
   * so their mean is the offset.
   */
  float middle(float cy) {
    Paint.FontMetrics fm = text.getFontMetrics();
    return cy - (fm.ascent + fm.descent) / 2f;
  }


  /**
   * Returns the distance the face moved down, so callers can shift their content with it: 0 in
   * FLAT, 4dp held in POP, 2dp held otherwise. A held FLAT card is blended 55% toward OFF, and
   * edge adds a hairline edge only in FLAT.
   */
  private float card(Canvas c, RectF r, boolean held, int face, boolean edge) {
    fill.setStyle(Paint.Style.FILL);
    if (FLAT) {
      fill.setColor(held ? mix(face, OFF, .55f) : face);
      c.drawRoundRect(r, dp * 14f, dp * 14f, fill);
      if (edge) {
        line.setPathEffect(null);
        line.setColor(PAPER_EDGE);
        line.setAlpha(255);
        line.setStrokeWidth(dp * 1f);
        c.drawRoundRect(r.left + .5f * dp, r.top + .5f * dp, r.right - .5f * dp, r.bottom - .5f * dp,
            dp * 14f, dp * 14f, line);
      }
      return 0;
    }
    if (POP) {
      float lift = held ? dp * 4 : 0;
      hard(c, new RectF(r.left, r.top + lift, r.right, r.bottom + lift),
          14f * dp, face, !held, dp * 2.4f);
      return lift;
    }
    float lift = held ? dp * 2 : 0;
    if (!held) {
      fill.setColor(0x44000000);
      c.drawRoundRect(r.left + dp * 2, r.top + dp * 4, r.right + dp * 2, r.bottom + dp * 4,
          dp * 10, dp * 10, fill);
    }
    fill.setColor(face);
    c.drawRoundRect(r.left, r.top + lift, r.right, r.bottom + lift, dp * 10, dp * 10, fill);
    return lift;
  }

  void panel(Canvas c, RectF r) {
    card(c, r, false, PAPER, true);
  }

  void pick(Canvas c, RectF r, boolean held, boolean on, String label) {
    // A selected pick never shows as pressed; only the default style adds the inner stitch to it.
    float lift = card(c, r, held && !on, on ? ACCENT : PAPER, !on);
    RectF e = new RectF(r.left, r.top + lift, r.right, r.bottom + lift);
    if (on && !FLAT && !POP) stitchThin(c, new RectF(e.left + dp * 5, e.top + dp * 5,
        e.right - dp * 5, e.bottom - dp * 5));
    text.setTextAlign(Paint.Align.CENTER);
    text.setColor(on ? ON_ACCENT : INK);
    fit(label, dp * 18f, r.width() - dp * 24f);
    c.drawText(label, e.centerX(), middle(e.centerY()), text);
  }

  private void stitchThin(Canvas c, RectF r) {
    line.setColor(THREAD);
    line.setAlpha(200);
    line.setStrokeWidth(dp * 1.8f);
    line.setPathEffect(new DashPathEffect(new float[] {dp * 7, dp * 6}, 0));
    c.drawRoundRect(r, dp * 7, dp * 7, line);
    line.setPathEffect(null);
    line.setAlpha(255);
  }


  float swatchX(RectF e, int i) {
    // Three swatches 40dp apart, the rightmost centered 32.5dp from the right edge: i 2 gives
    // right - 32.5dp and i 0 gives right - 112.5dp.
    return e.right - 32.5f * dp - (2 - i) * 40f * dp;
  }

  /**
   * The right-hand control is chosen in order: dot of 0 or more draws swatches with that one
   * ringed, else toggle of 0 or more draws a switch, else a legend button. maxW keeps the title
   * and subtitle clear of that control.
   */
  void row(Canvas c, RectF r, boolean held, String title, String sub,
           String legend, int toggle, int dot) {
    float lift = card(c, r, held, PAPER, true);
    float ax = r.left + 16f * dp, ay = r.centerY() + lift;
    RectF e = new RectF(r.left, r.top + lift, r.right, r.bottom + lift);
    text.setTextAlign(Paint.Align.LEFT);
    float maxW = e.right - 24f * dp - ax;
    // Text stops 26.5dp before the first swatch center, past its 12.5dp radius.
    if (dot >= 0) maxW = swatchX(e, 0) - 26.5f * dp - ax;
    else if (toggle >= 0) maxW -= 50f * dp;
    else {
      text.setTextSize(dp * 15f);
      maxW -= Math.max(50f * dp, text.measureText(legend) + 24f * dp);
    }
    text.setColor(INK);
    fit(title, dp * 17f, maxW);
    c.drawText(title, ax, ay - dp * 2f, text);
    if (FLAT) text.setColor(LABEL); else text.setAlpha(170);
    fit(sub, dp * 12.5f, maxW);
    c.drawText(sub, ax, ay + dp * 16f, text);
    text.setAlpha(255);
    fill.setStyle(Paint.Style.FILL);
    if (dot >= 0) {
      for (int k = 0; k < 3; k++) {
        float x = swatchX(e, k), d = SWATCH * dp;
        if (k == 0) {
          fill.setColor(0xFF000000);
          // Sweep around the swatch; the first and last stops match, so there is no seam at 0
          // degrees.
          fill.setShader(new SweepGradient(x, ay,
              new int[] {0xFF3F95A6, 0xFF7B8A61, 0xFFE9B44C, 0xFFE8553A, 0xFF8A62C9, 0xFF3F95A6}, null));
          c.drawCircle(x, ay, d, fill);
          fill.setShader(null);
        } else {
          fill.setColor(k == 1 ? 0xFF000000 : 0xFFFFFFFF);
          c.drawCircle(x, ay, d, fill);
          line.setPathEffect(null);
          line.setColor(k == 1 ? 0xFF4A4A52 : 0xFFC4C4CC);
          line.setAlpha(255);
          line.setStrokeWidth(1.2f * dp);
          c.drawCircle(x, ay, d - .6f * dp, line);
        }
        if (k == dot) {
          line.setPathEffect(null);
          line.setColor(INK);
          line.setAlpha(255);
          line.setStrokeWidth(1.8f * dp);
          c.drawCircle(x, ay, d + 3.6f * dp, line);
        }
      }
    } else if (toggle >= 0) {
      float tw = 46f * dp, th = 26f * dp;
      float tx = e.right - 16f * dp - tw, tyc = ay - th / 2f;
      fill.setColor(toggle == 1 ? ACCENT : OFF);
      c.drawRoundRect(tx, tyc, tx + tw, tyc + th, th / 2f, th / 2f, fill);
      if (POP) {
        line.setPathEffect(null);
        line.setColor(INK);
        line.setAlpha(255);
        line.setStrokeWidth(2.2f * dp);
        c.drawRoundRect(tx, tyc, tx + tw, tyc + th, th / 2f, th / 2f, line);
      }
      // POP uses a PAPER knob outlined in INK; other styles color it by state.
      fill.setColor(POP ? PAPER : (toggle == 1 ? ON_ACCENT : (FLAT ? THREAD : 0xFFFFFFFF)));
      // The knob sits at the right end when toggle is 1 and at the left otherwise.
      c.drawCircle(toggle == 1 ? tx + tw - th / 2f : tx + th / 2f, ay,
          th / 2f - 3f * dp, fill);
      if (POP) c.drawCircle(toggle == 1 ? tx + tw - th / 2f : tx + th / 2f, ay,
          th / 2f - 3f * dp, line);
    } else {
      text.setTextAlign(Paint.Align.CENTER);
      text.setTextSize(dp * 15f);
      float bw = Math.max(50f * dp, text.measureText(legend) + 24f * dp), bh = 30f * dp;
      float bx = e.right - 16f * dp - bw, byc = ay - bh / 2f;
      fill.setColor(FLAT ? OFF : ACCENT);
      c.drawRoundRect(bx, byc, bx + bw, byc + bh, bh / 2f, bh / 2f, fill);
      if (POP) {
        line.setPathEffect(null);
        line.setColor(INK);
        line.setAlpha(255);
        line.setStrokeWidth(2.2f * dp);
        c.drawRoundRect(bx, byc, bx + bw, byc + bh, bh / 2f, bh / 2f, line);
      }
      text.setColor(FLAT ? INK : ON_ACCENT);
      c.drawText(legend, bx + bw / 2f, middle(ay), text);
    }
    text.setTextAlign(Paint.Align.CENTER);
  }


}
