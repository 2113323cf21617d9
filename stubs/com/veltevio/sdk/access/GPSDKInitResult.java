// Stand-in for the game platform's sign-in SDK: the result of initSdk, 0 for success.
package com.veltevio.sdk.access;

public class GPSDKInitResult {
    public int mInitErrCode;
}
