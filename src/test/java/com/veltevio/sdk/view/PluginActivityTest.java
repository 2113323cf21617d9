/*
 * Tests PluginActivity's two modes, picked by intent extras. In one it keeps a loading overlay
 * until GPSplashActivity's init finishes it. In the other it requests permissions, running
 * loadedCallback when all are granted or permissionCallback when one is denied. Both callbacks
 * append to ran, so each test reads which one fired, and static state is reset as in
 * GPSplashActivityTest.
 */
package com.veltevio.sdk.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.sdkf.loading.LoadingState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {
    private Application app;
    /**
     * JUnit makes a new test instance for each test, so ran starts empty every time.
     */
    private final StringBuilder ran = new StringBuilder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GPSplashActivityTest.resetStatics();
        PluginActivity.loadedCallback = () -> ran.append("loaded");
        PluginActivity.permissionCallback = () -> ran.append("permission");
    }

    private static PluginActivity loading() {
        return Robolectric.buildActivity(PluginActivity.class, new Intent().putExtra("GP_SDK_LOADINGACTIVITY", true)).setup().get();
    }

    private static PluginActivity permissions(String... wanted) {
        return Robolectric.buildActivity(PluginActivity.class, new Intent().putExtra("GP_SDK_REQUEST_PERMISSION", true)
                .putExtra("GP_SDK_REQUEST_PERMISSION_LIST", wanted)).create().get();
    }

    @Test
    public void loadingOverlayShowsUntilInitCloses() throws Exception {
        PluginActivity activity = loading();
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay is read from a field; its child at index 1 holds the loading text.
        LinearLayout overlay = ReflectionHelpers.getField(activity, "loadingView");
        assertTrue(overlay.isAttachedToWindow());
        assertEquals("正在加载...", ((TextView) overlay.getChildAt(1)).getText().toString());
        assertFalse(activity.isFinishing());

        Robolectric.buildActivity(GPSplashActivity.class).setup();
        GPSplashActivityTest.awaitInit();
        assertTrue(activity.isFinishing());
        // Finishing from init also takes the overlay out of its parent.
        assertNull(overlay.getParent());

        // With loading already finished, a new loading activity finishes at once.
        assertTrue(loading().isFinishing());
    }

    @Test
    public void permissionsAllGrantedRunLoadedCallback() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With every permission granted, the activity finishes during creation and only the loaded
        // callback runs.
        assertTrue(permissions(Manifest.permission.READ_PHONE_STATE).isFinishing());
        assertEquals("loaded", ran.toString());
        // The permission callback is cleared after use.
        assertNull(PluginActivity.permissionCallback);
    }

    @Test
    public void permissionDeniedRunsPermissionCallback() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PluginActivity activity = permissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(activity.isFinishing());
        // Only the permission not yet granted is requested.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the request but never answers it, so the result is delivered by
        // hand. A denial runs the permission callback and then finishes the activity.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("permission", ran.toString());
        assertTrue(activity.isFinishing());
    }
}
