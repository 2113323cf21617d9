// Stand-in for the game platform's sign-in SDK: told the result of initSdk.
package com.veltevio.sdk.access;

public interface IGPSDKInitObsv {
    void onInitFinish(GPSDKInitResult result);
}
