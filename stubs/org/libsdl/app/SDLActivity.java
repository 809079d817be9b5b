/*
 * Stand-in for SDL's Java side (org.libsdl.app.SDLActivity), which can't be had here. It keeps
 * only what NativActivity uses: it loads the game's native library (the stand-in built from
 * stubs/native/game.c), shows a SurfaceView in mSurface, asks for the orientation once that surface
 * has its size, then runs the native main with getArguments() on its own thread, as SDL does.
 * Keys and joystick motion that reach it go to the native side.
 */
package org.libsdl.app;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;

public class SDLActivity extends Activity {

    /** The game's surface, made in onCreate. */
    protected SurfaceView mSurface;

    private Thread main;
    private static boolean loaded;

    private static native void nativeInit(String settings);
    private static native int nativeMain(String[] args);
    private static native void onNativeKey(int keyCode, boolean down);
    private static native void onNativeJoy(float x, float y);

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        load();
        nativeInit(new File(getFilesDir(), "settings.ini").getAbsolutePath());
        // SDL's own surface view holds the surface it draws into.
        mSurface = new SurfaceView(this) {
            final Surface surface = new Surface(new SurfaceTexture(false));
            final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
                    SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                    (p, m, a) -> m.getName().equals("getSurface") ? surface
                            : m.invoke(super.getHolder(), a));

            @Override
            public SurfaceHolder getHolder() { return holder; }
        };
        // SDL starts the game once its surface has a size.
        mSurface.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (main != null || r - l <= 0 || b - t <= 0) return;
            setOrientationBis(r - l, b - t, false, "");
            String[] args = getArguments();
            main = new Thread(() -> nativeMain(args), "SDLThread");
            main.start();
        });
        setContentView(mSurface);
    }

    /**
     * Loads libgame. A copy is loaded when the library lies on java.library.path, since a JVM loads
     * one file into one class loader only.
     */
    private static void load() {
        if (loaded) return;
        loaded = true;
        String name = System.mapLibraryName("game");
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File lib = new File(dir, name);
            if (!lib.isFile()) continue;
            try {
                File copy = File.createTempFile("game", name);
                copy.deleteOnExit();
                try (InputStream in = new FileInputStream(lib);
                     OutputStream out = new FileOutputStream(copy)) {
                    in.transferTo(out);
                }
                System.load(copy.getAbsolutePath());
                return;
            } catch (java.io.IOException e) {
                break;
            }
        }
        System.loadLibrary("game");
    }

    /** SDL's request for an orientation. */
    public void setOrientationBis(int w, int h, boolean resizable, String hint) {}

    /** The native main's arguments. */
    protected String[] getArguments() {
        return new String[0];
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (e.getRepeatCount() == 0 && (e.getAction() == KeyEvent.ACTION_DOWN
                || e.getAction() == KeyEvent.ACTION_UP)) {
            onNativeKey(e.getKeyCode(), e.getAction() == KeyEvent.ACTION_DOWN);
        }
        return super.dispatchKeyEvent(e);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent e) {
        if ((e.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                && e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            onNativeJoy(e.getAxisValue(MotionEvent.AXIS_X), e.getAxisValue(MotionEvent.AXIS_Y));
            return true;
        }
        return super.dispatchGenericMotionEvent(e);
    }
}
