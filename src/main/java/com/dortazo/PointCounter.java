/*
 * Reads the stored point balance from the "myPoints" preferences under the key "PointValue". It
 * returns 15 when nothing has been saved yet.
 */
package com.dortazo;

import android.content.Context;
import android.content.SharedPreferences;

public final class PointCounter {

    private SharedPreferences prefs;
    private Context context;

    public PointCounter(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("myPoints", 0);
    }

    private final int defaultPoints = 15;
    private final String pointKey="PointValue";

    /**
     * 获取当前的积分值。如果是第一次运行的话，默认积分值为15
     */
    public final int getPoints() {
        return prefs.getInt(pointKey, defaultPoints);
    }
}
