/*
 * Exercises the DeviceInfo readers, ProcessUtil.runCommand and the TaskScheduler singleton under
 * Robolectric. The IMEI check depends both on the runtime grant and on the permission being listed
 * in the manifest. The runCommand case floods standard error to show that the command finishes and
 * that its output comes back in full.
 */
package com.veltevio.sdkf.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void imeiNeedsThePermission() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("86ABC");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device id was set in mixed case, and the result comes back in lower case.
        assertEquals("86abc", DeviceInfo.getImei(app));
        // Not asked for in the manifest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        assertNull(DeviceInfo.getImei(app));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void propertiesFromGetprop() throws Exception {
        assertEquals("arm64-v8a", DeviceInfo.getCpuAbi(app));
        assertEquals("XiaoMi/MIUI/V12", DeviceInfo.getRomName(app));
        assertEquals("ro.genymotion.version=NA;androVM.vbox_dpi=NA;qemu.sf.fake_camera=NA", DeviceInfo.getEmulatorProps(app));
        // More error output than a pipe holds, written before standard output closes.
        List<String> lines = CompletableFuture.supplyAsync(() -> (List<String>) ProcessUtil.runCommand(app,
                new String[]{"/system/bin/sh", "-c", "yes err | head -n 50000 >&2; echo out"})).get(10, TimeUnit.SECONDS);
        // The 50000 error lines plus the one "out" line make 50001. "out" at index 0 shows
        // standard output is listed ahead of the error lines.
        assertEquals(50001, lines.size());
        assertEquals("out", lines.get(0));
    }

    @Test
    public void memoryAndSpace() {
        long[] memory = DeviceInfo.getMemoryInfo();
        assertTrue(memory[1] > 0);
        // Index 0 is positive and never above index 1.
        assertTrue(memory[0] > 0 && memory[0] <= memory[1]);
        // ShadowStatFs takes block count 100, free blocks 20 and available blocks 10, with blocks
        // of 4096 bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        // Index 0 is 10 times 4096, the available count rather than the free count of 20, and
        // index 1 is the total, 100 times 4096.
        assertArrayEquals(new long[]{10 * 4096L, 100 * 4096L}, DeviceInfo.getDataSpace());
    }

    @Test
    public void schedulerRunsNowDelayedAndRepeating() throws Exception {
        // The repeating latch needs three counts, so the 20 ms task must run at least three times.
        CountDownLatch now = new CountDownLatch(1), delayed = new CountDownLatch(1), repeating = new CountDownLatch(3);
        long start = System.nanoTime();
        TaskScheduler.getInstance().submitNow(now::countDown);
        TaskScheduler.getInstance().scheduleDelayed(delayed::countDown, 200);
        TaskScheduler.getInstance().scheduleRepeating(repeating::countDown, 20);
        assertTrue(now.await(5, TimeUnit.SECONDS));
        assertTrue(repeating.await(5, TimeUnit.SECONDS));
        assertTrue(delayed.await(5, TimeUnit.SECONDS));
        // Shows the delayed task did not run before 200 ms had passed since start.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));
    }
}
