/*
 * Calls initSdk on a worker thread with the app id and key from the manifest's SdkConfig. It holds
 * only the application context, so the splash activity is not kept alive by the thread. Whatever
 * the result, the callback broadcasts it to this package. A zero error code first marks loading
 * finished and closes the overlay, so both are done before the broadcast goes out.
 */
package com.veltevio.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.veltevio.sdk.access.GPApiFactory;
import com.veltevio.sdk.access.GPSDKInitResult;
import com.veltevio.sdk.access.IGPSDKInitObsv;
import com.veltevio.sdkf.loading.LoadingState;
import com.veltevio.sdkf.storage.SdkConfig;

/**
 * The NORMAL channel's init, off the main thread. Its result goes out as the broadcast
 * GP_SDK_INIT_ACTION, which the splash's InitBroadcastReceiver waits for.
 */
class InitThread extends Thread {
    private final Context context;

    InitThread(GPSplashActivity activity) {
        context = activity.getApplicationContext();
    }

    @Override
    public void run() {
        GPApiFactory.getGPApi().initSdk(context, SdkConfig.getInstance().getAppId(),
                SdkConfig.getInstance().getAppKey(), new IGPSDKInitObsv() {
                    @Override
                    public void onInitFinish(GPSDKInitResult result) {
                        // Zero is the only success code; any other value skips finishLoading but
                        // is still broadcast in GP_SDK_INIT_RESULT.
                        if (result.mInitErrCode == 0) {
                            finishLoading();
                        }
                        Intent intent = new Intent("GP_SDK_INIT_ACTION");
                        intent.putExtra("GP_SDK_INIT_RESULT", result.mInitErrCode);
                        // Limits delivery to receivers in this app's own package.
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                });
    }

    /**
     * A successful init, on any channel: loading is finished, and the loading overlay that waited
     * for init is closed on the main thread.
     */
    static void finishLoading() {
        // Set before the post, so isLoadingFinished already reads true while the overlay is still
        // open.
        LoadingState.getInstance().setLoadingFinished(true);
        // The init callback may arrive on any thread, so the activity is finished from the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PluginActivity loading = PluginActivity.instance;
                // Nothing to close when PluginActivity.instance is null or is already finishing.
                if (loading != null && !loading.isFinishing()) {
                    loading.finish();
                }
            }
        });
    }
}
