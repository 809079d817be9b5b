/*
 * Reads the accelerometer and gyroscope on a background thread and passes each sample to
 * ThorBridge.motion. Gyro samples first feed the bias learner and then have the learned bias
 * removed. Every sample is then remapped to the display rotation and turned 35° about x. start()
 * and stop() each run once, whatever the number of calls, and the thread field tells which state
 * the object is in.
 */
package org.draradex.thor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

/**
 * Forwards accelerometer and gyroscope samples to the natives, mapped to
 * the display rotation and tilted into the lid frame. The gyro bias is
 * learned while the gyro reads still.
 */
public final class ThorMotion implements SensorEventListener {
    private final Activity activity;
    private final SensorManager sensorManager;
    private HandlerThread thread;
    /**
     * Cached result of ThorBridge.ready(); it is cleared again if a native call fails.
     */
    private boolean ready;

    // cos and sin of 35°: the tilt from the display frame into the lid frame.
    private static final float LID_COS = 0.8192f;
    private static final float LID_SIN = 0.5736f;
    // gyro bias, learned only over stretches the gyro itself reads as still
    private final float[] bias = new float[3];
    /**
     * Per-axis minimum, maximum and running sum over the current still stretch; count is its
     * length.
     */
    private final float[] lo = new float[3], hi = new float[3],
                          sum = new float[3];
    private int count;

    public ThorMotion(Activity a) {
        activity = a;
        sensorManager = (SensorManager) a.getSystemService(
                Context.SENSOR_SERVICE);
    }

    public void start() {
        // A non-null thread means the object is already started, so a second start does nothing.
        if (sensorManager == null || thread != null) return;
        Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // Both sensors are needed; if either is missing, no thread starts and no samples flow.
        if (accel == null || gyro == null) return;

        thread = new HandlerThread("motion");
        thread.start();
        // Events are delivered on this thread, so onSensorChanged and still() run off the main
        // thread, and only there.
        var h = new Handler(thread.getLooper());
        // 10 ms sampling period, in microseconds
        sensorManager.registerListener(this, accel,
                10000, h);
        sensorManager.registerListener(this, gyro,
                10000, h);
    }

    public void stop() {
        if (thread == null) return;
        sensorManager.unregisterListener(this);
        // Sets thread to null so that start() can run again.
        thread.quitSafely();
        thread = null;
    }

    /** Stillness learning, gyro-gated (see the bias fields). */
    private void still(float x, float y, float z) {
        float[] v = { x, y, z };
        for (int i = 0; i < 3; i++) {
            // The first sample of a tally seeds lo, hi and sum.
            if (count == 0) {
                lo[i] = hi[i] = v[i];
                sum[i] = 0f;
            }
            lo[i] = Math.min(lo[i], v[i]);
            hi[i] = Math.max(hi[i], v[i]);
            sum[i] += v[i];
        }
        ++count;
        boolean moving = false;
        for (int i = 0; i < 3; i++)
            moving |= hi[i] - lo[i] > 0.04f || Math.abs(v[i]) > 0.20f;
        if (!moving) {
            // Only 100 straight still samples update the bias, which becomes their per-axis mean.
            if (count < 100) return; // keep collecting until 100 still samples
            for (int i = 0; i < 3; i++) bias[i] = sum[i] / count;
        }
        // Reached on movement or after a bias update; either way the next sample seeds a fresh
        // tally.
        count = 0; // start a new tally
    }

    @Override public void onSensorChanged(SensorEvent event) {
        // Once ready, the probe is skipped; until then every event probes the natives and is
        // dropped if they are absent.
        if (!ready && !(ready = ThorBridge.ready())) return;
        // gyro samples teach the bias and have it removed
        float rx = event.values[0], ry = event.values[1], rz = event.values[2];
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            still(rx, ry, rz);
            // still() sees the raw reading, so the bias is learned from uncorrected data.
            rx -= bias[0]; ry -= bias[1]; rz -= bias[2];
        }
        float x, y, z;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            // Maps device axes to the display frame; for example, at ROTATION_90 a reading rx=1,
            // ry=0 becomes x=0, y=1.
            case Surface.ROTATION_90: x = -ry; y = rx; break;
            case Surface.ROTATION_180: x = -rx; y = -ry; break;
            case Surface.ROTATION_270: x = ry; y = -rx; break;
            default: x = rx; y = ry; break;
        }
        z = rz;
        // tilt y and z into the lid frame
        float ly = y * LID_COS + z * LID_SIN;
        float lz = z * LID_COS - y * LID_SIN;
        y = ly;
        z = lz;
        try {
            ThorBridge.motion(event.sensor.getType() == Sensor.TYPE_GYROSCOPE,
                    x, y, z, event.timestamp);
        } catch (UnsatisfiedLinkError e) {
            // Clearing ready makes later events probe the link again instead of throwing each
            // time.
            ready = false;
        }
    }

    @Override public void onAccuracyChanged(Sensor s, int a) {}
}
