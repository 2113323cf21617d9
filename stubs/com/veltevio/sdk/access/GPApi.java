// Stand-in for the game platform's sign-in SDK: initSdk answers on the calling thread, code 0 when
// an app id and an app key are both given, 1 otherwise; it signs nobody in.
package com.veltevio.sdk.access;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class GPApi {

    public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv observer) {
        Log.i("GPApi", "initSdk appId=" + appId + ", appKey=" + appKey);
        GPSDKInitResult result = new GPSDKInitResult();
        result.mInitErrCode = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? 1 : 0;
        observer.onInitFinish(result);
    }
}
