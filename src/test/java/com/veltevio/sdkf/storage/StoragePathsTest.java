/*
 * Checks the directories StoragePaths holds after SdkBootstrap.init. Without external storage
 * permission they sit under the app's private data directory. Part of each path follows
 * GP_SDK_CHANNEL_ID, and some move to external storage once write permission is granted. init is
 * called again after each metadata or permission change, because the fields are read only as they
 * were left by the last init.
 */
package com.veltevio.sdkf.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.veltevio.sdkf.common.SdkBootstrap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {

    @Test
    public void foldersPerChannelUnderPrivateOrExternalRoot() {
        Application app = RuntimeEnvironment.getApplication();
        // The parent of a private getDir folder is the app's data directory, which serves as the
        // private root.
        String data = app.getDir("images", Context.MODE_PRIVATE).getParent();
        SdkBootstrap.init(app);
        assertEquals(data + "/guopan/sdk/com.veltevio.sdk", StoragePaths.appDir);
        assertEquals(data + "/guopan/sdk/com.veltevio.sdk/log", StoragePaths.logDir);
        assertEquals(data + "/guopan/sdk/plugin/dex/lib", StoragePaths.dexLibDir);
        assertTrue(new File(StoragePaths.dexLibDir).isDirectory());
        assertTrue(new File(StoragePaths.pluginBackupDir).isDirectory());

        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Entry i is the folder expected for channel id i. The loop starts at 1, and id 4 expects
        // the same folder as the default.
        String[] names = {"guopan", "llgame", "xsdk", "lmgame", "guopan"};
        for (int id = 1; id < names.length; id++) {
            metaData.putInt("GP_SDK_CHANNEL_ID", id);
            SdkBootstrap.init(app);
            assertEquals(data + "/" + names[id], StoragePaths.gameDir);
            assertEquals(data + "/" + names[id] + "/sdk/plugin", StoragePaths.pluginDir);
        }

        // Channel id 4 is still set from the loop, which expects the default folder again. With
        // write permission, appDir and pluginBackupDir move to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SdkBootstrap.init(app);
        String external = Environment.getExternalStorageDirectory().getPath();
        assertEquals(external + "/guopan/sdk/com.veltevio.sdk", StoragePaths.appDir);
        assertEquals(external + "/guopan/sdk/plugin_backup", StoragePaths.pluginBackupDir);
        // sdkDir stays under the private data directory even with the permission granted.
        assertEquals(data + "/guopan/sdk", StoragePaths.sdkDir);
    }
}
