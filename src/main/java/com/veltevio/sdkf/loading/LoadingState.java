/*
 * A process-wide flag that InitThread.finishLoading sets after a successful init and others read
 * through isLoadingFinished.
 */
package com.veltevio.sdkf.loading;

/**
 * Whether the SDK has finished loading, that is, its init succeeded.
 */
public class LoadingState {
    private static final LoadingState instance = new LoadingState();
    /**
     * Volatile, so a write made on the init callback's thread is seen by readers on other threads.
     */
    private volatile boolean loadingFinished;

    public static LoadingState getInstance() {
        return instance;
    }

    public boolean isLoadingFinished() {
        return loadingFinished;
    }

    public void setLoadingFinished(boolean loadingFinished) {
        this.loadingFinished = loadingFinished;
    }
}
