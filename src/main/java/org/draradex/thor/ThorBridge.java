/*
 * Declares the Java side of native calls for settings, input, motion, pause and away state.
 * ready() probes the link by making one native call, so callers can avoid UnsatisfiedLinkError
 * when the library is absent.
 */
package org.draradex.thor;

import android.view.SurfaceView;

/**
 * JNI into the native shell. {@link #ready()} tells whether the natives
 * are linked.
 */
public final class ThorBridge {

    /** The top surface view. */
    public static volatile SurfaceView top;

    /** Pass the away state to the natives, if they are linked. */
    public static void away(boolean shut) {
        // Guarded so that calling it without the natives does nothing instead of throwing.
        if (ready()) setAway(shut);
    }

    /**
     * Only static members, so no instances are made.
     */
    private ThorBridge() {}

    /** Whether the natives exist. */
    static boolean ready() {
        try {
            // The key and result do not matter; the call only tests whether a native method is
            // bound. Nothing is cached, so every ready() call makes this native call again.
            getInt("thor_l2_rear", 1);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    /**
     * Each native method throws UnsatisfiedLinkError if called before the library is linked.
     */
    public static native boolean fps();
    public static native void setFps(boolean on);
    public static native int menu();
    public static native int place();
    public static native void setPaused(boolean paused);
    public static native String ime();
    public static native void imeAnswer(int id, boolean accepted, String text);
    public static native void imeText(int id, String text);
    public static native void trigger(int padButton, float armed);
    public static native void rearTouch(int finger,
                                        float x, float y, boolean down);

    /** Integer setting by key. */
    public static native int getInt(String name, int fallback);

    /** Float setting by key. */
    public static native float getFloat(String name, float fallback);

    /** String setting by key. */
    public static native String getString(String name, String fallback);

    /** Change an integer by key. */
    public static native void setInt(String name, int value);

    /** Change a float by key. */
    public static native void setFloat(String name, float value);

    /** Change a string by key. */
    public static native void setString(String name, String value);

    /** The render scale level. */
    public static native int renderScale();

    public static native void setRenderScale(int level);


    /** Raw sensor sample: is it gyro, x, y, z, nanos. */
    public static native void motion(boolean gyro, float x, float y, float z,
                                    long nanos);


    /** Tell the natives whether the app is away. */
    public static native void setAway(boolean shut);
}
