/*
 * Reads the app's meta-data into SdkConfig through PackageManager, then calls StoragePaths.init;
 * the storage step runs whether or not the read succeeded.
 */
package com.veltevio.sdkf.common;

import android.app.Application;
import android.content.pm.PackageManager;

import com.veltevio.sdkf.log.Logger2;
import com.veltevio.sdkf.storage.SdkConfig;
import com.veltevio.sdkf.storage.StoragePaths;

/**
 * Loads the SDK's settings from the manifest, then lays out its storage paths.
 */
public final class SdkBootstrap {

    public static void init(Application application) {
        try {
            SdkConfig.getInstance().load(application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA).metaData);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("[Bootstrap] Can not read the manifest's meta-data");
        }
        // Still runs after NameNotFoundException, in which case SdkConfig keeps its defaults.
        StoragePaths.init(application);
    }
}
