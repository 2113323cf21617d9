package com.veltevio.sdk.view;

import android.widget.Toast;

import com.veltevio.sdk.access.GPSDKInitResult;
import com.veltevio.sdk.access.IGPSDKInitObsv;

/**
 * 初始化结果观察者
 */
/* package */ class InitResultObserver implements IGPSDKInitObsv {

    final GPSplashActivity activity;

    InitResultObserver(GPSplashActivity activity) {
        this.activity = activity;
    }

    /**
     * 初始化结果回调
     */
    public void onInitFinish(GPSDKInitResult result) {
        // Zero means success: loading is finished and the static flag is set before finish() runs.
        // Any other code only shows a toast and leaves the activity open.
        if (result.mInitErrCode == 0) {
            InitThread.finishLoading();
            GPSplashActivity.initSuccess = true;
            activity.finish();
        } else {
            //初始化失败处理逻辑
            Toast.makeText(activity, "初始化失败，请检查网络并重启游戏", Toast.LENGTH_SHORT).show();
        }
    }
}
