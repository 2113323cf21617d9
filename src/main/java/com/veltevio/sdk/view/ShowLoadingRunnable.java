/*
 * Holds one PluginActivity and, when run, passes it a fixed message through showLoading; whoever
 * posts this runnable decides when that happens.
 */
package com.veltevio.sdk.view;

/**
 * Shows PluginActivity's loading overlay once its window is up.
 */
class ShowLoadingRunnable implements Runnable {
    private final PluginActivity activity;

    ShowLoadingRunnable(PluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showLoading("正在加载...");
    }
}
