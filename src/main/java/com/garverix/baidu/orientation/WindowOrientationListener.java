/*
 * Turns accelerometer samples into a screen rotation index and reports changes to a
 * BaseValueSelector. Each sample updates a motion counter and a low-pass filtered tilt. If the
 * device is nearly flat, the heading is pinned and a cooldown starts. Otherwise a smoothed
 * in-plane angle is matched against per-rotation angle ranges to pick a new rotation. The tilt
 * must also stay within that rotation's limit. State carries over between samples, so results
 * depend on the order in which samples arrive.
 */
package com.garverix.baidu.orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

final class WindowOrientationListener implements SensorEventListener {

    /**
     * Maps the internal rotation index to the value passed to the callback. With this table, index
     * 2 is reported as 3 and index 3 as 2.
     */
    static private final int[] surfaceRotations = { 0, 1, 3, 2 };

    static private final int[] altSurfaceRotations = { 0, 1, 3, 2 };

    // 各旋转方向下，方向角区间
    static private final int[][][] thresholdRanges = {
        { { 60, 180 }, { 180, 300 } },
        { { 0, 30 }, { 195, 315 }, { 315, 360 } },
        { { 0, 45 }, { 45, 165 }, { 330, 360 } },
        { { 0, 45 }, { 45, 135 }, { 135, 225 }, { 225, 315 }, { 315, 360 } }
    };

    // 与thresholdRanges中的区间一一对应的新旋转方向
    static private final int[][] rotationIndices = {
        { 1, 2 },
        { 0, 2, 0 },
        { 0, 1, 0 },
        { 0, 1, 0, 2, 0 }
    };

    /**
     * Alternate range set, read instead of thresholdRanges when alternate is true. Each row is
     * indexed by the current rotation.
     */
    static private final int[][][] altThresholdRanges = {
        { { 60, 165 }, { 165, 195 }, { 195, 300 } },
        { { 0, 30 }, { 165, 195 }, { 195, 315 }, { 315, 360 } },
        { { 0, 45 }, { 45, 165 }, { 165, 195 }, { 330, 360 } },
        { { 0, 45 }, { 45, 135 }, { 225, 315 }, { 315, 360 } }
    };

    /**
     * Alternate target rotations, matched one to one with altThresholdRanges.
     */
    static private final int[][] altRotationIndices = {
        { 1, 3, 2 },
        { 0, 3, 1, 0 },
        { 0, 2, 3, 0 },
        { 0, 1, 2, 0 }
    };

    // 各旋转方向允许的最大倾斜角度
    static private final int[] maxTilt = { 75, 65, 65, 40 };

    /**
     * filterFactor(100) gives 200/300, about 0.667, so a new angle moves the smoothed value most
     * of the way in one sample.
     */
    static private final float smoothFast = filterFactor(100);
    /**
     * 200/700 is about 0.286.
     */
    static private final float smoothMedium = filterFactor(500);
    /**
     * 200/2200 is about 0.091, so a new value moves the smoothed value only about 9 percent per
     * sample.
     */
    static private final float smoothSlow = filterFactor(2000);

    /**
     * Chooses between the normal and alternate range tables; only the constructor-time default is
     * shown.
     */
    private boolean alternate = false;
    private int rotation = 0;
    private float smoothedTilt = 0;

    private float orientation = 0;
    /**
     * Rises by one, up to 5, for each sample whose magnitude is more than 1.5 away from standard
     * gravity. Falls by one, down to 0, for each sample near gravity. Larger values select slower
     * smoothing.
     */
    private int stableCount = 0;
    /**
     * Number of samples still to skip after the device was seen nearly flat. Set to 3 on each such
     * sample and counted down otherwise.
     */
    private int cooldown = 0;

    private BaseValueSelector callback;

    public WindowOrientationListener(BaseValueSelector callback) {
        this.callback = callback;
    }

    // 低通滤波
    private static float smooth(float newValue, float oldValue, float factor) {
        return factor * newValue + (1.0F - factor) * oldValue;
    }

    /**
     * Maps a time constant to a blend weight in (0, 1]. Larger constants give smaller weights and
     * slower response; for example, 0 gives 1.0, which is no smoothing.
     */
    private static float filterFactor(int timeConstant) {
        return 200.0F / (timeConstant + 200);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);

        // 加速度明显偏离重力加速度时，认为设备正在运动
        if (Math.abs(magnitude - SensorManager.STANDARD_GRAVITY) > 1.5F) {
            if (stableCount < 5) {
                stableCount++;
            }
        } else if (stableCount > 0) {
            stableCount--;
        }

        // Samples with a magnitude below 1.5 are skipped entirely. This also keeps the asin below
        // from dividing by a near-zero magnitude.
        if (!(magnitude < 1.5F)) {
            // Tilt is taken unsmoothed while stableCount is 0, and smoothed slowly once motion has
            // been counted.
            float tiltFactor = stableCount > 0 ? smoothSlow : 1.0F;
            // Tilt is the angle between the device plane and gravity in degrees: 0 when upright
            // and ±90 when lying flat.
            smoothedTilt = smooth((float) Math.asin(z / magnitude) * 57.29578F, smoothedTilt, tiltFactor);
            float tilt = Math.abs(smoothedTilt);

            // Near flat, the in-plane angle is unreliable. The heading is pinned to 0 for rotation
            // 0, 90 for rotation 1, and 270 for rotations 2 and 3, and the next 3 samples are
            // skipped.
            if (tilt > 75.0F) {
                if (rotation == 0) {
                    orientation = 0.0F;
                } else if (rotation == 1) {
                    orientation = 90.0F;
                } else {
                    orientation = 270.0F;
                }
                if (cooldown < 3) {
                    cooldown = 3;
                }
            } else if (cooldown > 0) {
                cooldown--;
            }

            if (cooldown <= 0) {
                // Converts the in-plane gravity direction to degrees in [0, 360); negative results
                // are shifted up by 360.
                float angle = (float) -Math.atan2(-x, y) * 57.29578F;
                if (angle < 0.0F) {
                    angle += 360.0F;
                }

                // Fast smoothing is the default. Slow smoothing applies when stableCount is above
                // 1, and medium smoothing applies at a tilt above 50 degrees or a stableCount of
                // exactly 1.
                float factor = smoothFast;
                if (stableCount > 1) {
                    factor = smoothSlow;
                } else if (tilt > 50.0F || stableCount == 1) {
                    factor = smoothMedium;
                }

                // 取与当前方向角最近的等价角度进行平滑
                float delta = angle - orientation;
                // Example: the heading is 350 and the new angle is 10, so delta is -340 and the
                // angle becomes 370. With a factor of 0.667 the result is about 363.3, which wraps
                // to 3.3 below instead of swinging through 180.
                if (delta > 180.0F) {
                    angle -= 360.0F;
                } else if (delta < -180.0F) {
                    angle += 360.0F;
                }

                orientation = smooth(angle, orientation, factor);
                if (orientation > 360.0F) {
                    orientation -= 360.0F;
                } else if (orientation < 0.0F) {
                    orientation += 360.0F;
                }

                float current = orientation;
                if (BaseValueSelector.DEBUG) {
                    Log.i("WindowOrientationListener", current + ", " + tilt + ", " + rotation);
                }

                boolean useAlternate = alternate;
                int[][] ranges;
                if (useAlternate) {
                    ranges = altThresholdRanges[rotation];
                } else {
                    ranges = thresholdRanges[rotation];
                }

                // Finds the first range whose lower bound is inclusive and whose upper bound is
                // exclusive. If no range matches, index is set to -1 and the rotation is kept. For
                // rotation 0 that happens at headings below 60 or at 300 and above.
                int index = 0;
                while (true) {
                    if (index >= ranges.length) {
                        index = -1;
                        break;
                    }
                    if (current >= ranges[index][0] && current < ranges[index][1]) {
                        break;
                    }
                    index++;
                }

                // Example: at rotation 0 with heading 100, range 0 {60,180} matches, giving new
                // rotation 1. It is applied only if the tilt is at most maxTilt[1], which is 65.
                if (index != -1) {
                    int newRotation;
                    if (useAlternate) {
                        newRotation = altRotationIndices[rotation][index];
                    } else {
                        newRotation = rotationIndices[rotation][index];
                    }
                    if (!(tilt > maxTilt[newRotation])) {
                        if (BaseValueSelector.DEBUG) {
                            Log.i("WindowOrientationListener",
                                    "orientation " + current + " gives new rotation = " + newRotation);
                        }
                        // The callback fires on every accepted match, even when newRotation equals
                        // the current rotation.
                        rotation = newRotation;
                        callback.onRotationChanged(surfaceRotations[rotation]);
                    }
                }
            }
        }
    }

}
