/*
 * A Runnable that asks the held main activity to refresh its ad on each run and keeps no other
 * state.
 */
package com.garverix.baidu;

/**
 * MainActivity界面更新任务
 */
final class MainActivityUpdateTask implements Runnable {

    private MainActivity activity;
    
    MainActivityUpdateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.refreshAD();
    }
}
