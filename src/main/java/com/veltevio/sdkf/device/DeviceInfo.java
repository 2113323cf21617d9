/*
 * Reads device identifiers, the CPU ABI, a ROM name, emulator-related properties, memory figures
 * and storage sizes through static methods. The ID readers return lower-cased strings or null. The
 * ID, ABI, emulator-property and storage readers catch failures and log or print them, leaving
 * null, zeros or a partial string instead of throwing. Property reads go through SystemProperties,
 * whose first call runs getprop and caches the whole output, so later reads are map lookups. Phone
 * identifiers are read only if PermissionChecker finds READ_PHONE_STATE requested in the manifest.
 */
package com.veltevio.sdkf.device;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.veltevio.sdkf.log.Logger2;

public final class DeviceInfo {

    /**
     * Property names reported by getEmulatorProps, in this order; each name here adds one
     * name=value pair to its output.
     */
    private static final String[] emulatorProps = new String[]{
            "ro.genymotion.version",
            "androVM.vbox_dpi",
            "qemu.sf.fake_camera"};

    public static double BYTES_PER_GB = 1024 * 1024 * 1024;


    /**
     * 获取设备唯一标识
     *
     * @return String
     */
    public static String getImei(Context pContext) {
        // The manifest check comes first: without READ_PHONE_STATE declared, the method logs a
        // warning and returns null. Any exception from the telephony service, including a
        // SecurityException when the permission is declared but not granted, is caught and also
        // gives null.
        if (pContext == null) {
            return null;
        }
        String deviceId = null;
        if (PermissionChecker.hasPermission(pContext, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    deviceId = telephonyManager.getDeviceId();
                    if (deviceId != null) {
                        // Lower-casing gives the returned ID one case whatever case the device
                        // reports.
                        deviceId = deviceId.toLowerCase();
                    }
                }
            } catch (Throwable e) {
                Logger2.error("[Device] Failed to get deviceId(IMEI).");
            }
        } else {
            Logger2.warn("[Device] Has no READ_PHONE_STATE permission to get IMEI");
        }
        return deviceId;
    }

    /**
     * 获取国际移动客户识别码
     *
     * @param pContext pContext
     * @return IMSI
     */
    public static String getImsi(Context pContext) {
        // Follows the same flow as getImei with the subscriber ID, returning null for a null
        // context, an undeclared permission, a missing service or any exception.
        if (pContext == null) {
            return null;
        }
        String subscriberId = null;
        if (PermissionChecker.hasPermission(pContext, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) pContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    subscriberId = telephonyManager.getSubscriberId();
                    if (subscriberId != null) {
                        subscriberId = subscriberId.toLowerCase();
                    }
                }
            } catch (Throwable e) {
                Logger2.error("[Device] Failed to get subscriberId(IMEI).");
            }
        } else {
            Logger2.warn("[Device] Has no READ_PHONE_STATE permission to get subscriberId(IMSI)");
        }
        return subscriberId;
    }

    /**
     * 获取AndroidId
     *
     * @param pContext pContext
     * @return AndroidId
     */
    public static String getAndroidId(Context pContext) {
        // No permission check is made here; the value is read from secure settings and
        // lower-cased, or null is returned if the lookup throws.
        if (pContext == null) {
            return null;
        }
        String androidID = null;
        try {
            androidID = Settings.Secure.getString(pContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (androidID != null) {
                androidID = androidID.toLowerCase();
            }
        } catch (Throwable e) {
            Logger2.warn("[Device] Failed to get AndroidID.");
        }
        return androidID;
    }

    /**
     * 获取CPU指令集
     *
     * @param pContext Context
     * @return CPU指令集
     */
    public static String getCpuAbi(Context pContext) {
        if (pContext == null) {
            return null;
        }
        String abi = null;
        try {
            // Three sources are tried in order: the first entry of the comma-separated
            // ro.product.cpu.abilist, then ro.product.cpu.abi, then the JVM's os.arch. For
            // example, an abilist of "arm64-v8a,armeabi-v7a" gives "arm64-v8a".
            String value = SystemProperties.getSystemProperty(pContext, "ro.product.cpu.abilist");
            if (value != null && value.length() > 0) {
                String[] values = value.split(",");
                if (values != null && values.length > 0) {
                    abi = values[0];
                }
            }

            if (abi == null) {
                abi = SystemProperties.getSystemProperty(pContext, "ro.product.cpu.abi");
            }

            if (abi == null) {
                abi = System.getProperty("os.arch");
            }
        } catch (Throwable e) {
            Logger2.warn("[Device] Failed to get CPU ABI.");
        }

        return abi;
    }

    /**
     * Treats null, empty and whitespace-only values as missing, since getSystemProperty returns an
     * empty string for a property listed with an empty value.
     */
    private static boolean isBlank(String str) {
        return (str == null || str.trim().length() <= 0);
    }

    /**
     * 获取RomName
     *
     * @param pContext Context
     * @return RomName
     */
    public static String getRomName(Context pContext) {
        // Checks vendor-specific properties in a fixed order and returns on the first non-blank
        // one, as vendor, ROM and version joined by slashes, so the order decides the result on a
        // device that sets more than one of these keys. Without a match the result is the
        // fingerprint, a slash and ro.build.rom.id, and an absent property shows up as the text
        // "null".
        String rom = SystemProperties.getSystemProperty(pContext, "ro.miui.ui.version.name");
        if (!isBlank(rom)) {
            return "XiaoMi/MIUI/" + rom;
        }
        rom = SystemProperties.getSystemProperty(pContext, "ro.build.version.emui");
        if (!isBlank(rom)) {
            return "HuaWei/EMOTION/" + rom;
        }
        rom = SystemProperties.getSystemProperty(pContext, "ro.lenovo.series");
        if (!isBlank(rom)) {
            // In this branch the detection key only marks the ROM; the returned text carries the
            // incremental build version instead, which may itself be null.
            rom = SystemProperties.getSystemProperty(pContext, "ro.build.version.incremental");
            return "Lenovo/VIBE/" + rom;
        }
        rom = SystemProperties.getSystemProperty(pContext, "ro.build.nubia.rom.name");
        if (!isBlank(rom)) {
            String tmpVer = SystemProperties.getSystemProperty(pContext, "ro.build.nubia.rom.code");
            return "Zte/NUBIA/" + rom + "_" + tmpVer;
        }
        rom = SystemProperties.getSystemProperty(pContext, "ro.meizu.product.model");
        if (!isBlank(rom)) {
            rom = SystemProperties.getSystemProperty(pContext, "ro.build.display.id");
            return "Meizu/FLYME/" + rom;
        }
        rom = SystemProperties.getSystemProperty(pContext, "ro.build.version.opporom");
        if (!isBlank(rom)) {
            return "Oppo/COLOROS/" + rom;
        }
        rom = SystemProperties.getSystemProperty(pContext, "ro.vivo.os.build.display.id");
        if (!isBlank(rom)) {
            return "vivo/FUNTOUCH/" + rom;
        }
        rom = SystemProperties.getSystemProperty(pContext, "ro.aa.romver");
        if (!isBlank(rom)) {
            String tmpVer = SystemProperties.getSystemProperty(pContext, "ro.build.description");
            return "htc/" + rom + "/" + tmpVer;
        }
        rom = SystemProperties.getSystemProperty(pContext, "ro.lewa.version");
        if (!isBlank(rom)) {
            String tmpVer = SystemProperties.getSystemProperty(pContext, "ro.build.display.id");
            return "tcl/" + rom + "/" + tmpVer;
        }
        rom = SystemProperties.getSystemProperty(pContext, "ro.gn.gnromvernumber");
        if (!isBlank(rom)) {
            String tmpVer = SystemProperties.getSystemProperty(pContext, "ro.build.display.id");
            return "amigo/" + rom + "/" + tmpVer;
        }
        rom = SystemProperties.getSystemProperty(pContext, "ro.build.tyd.kbstyle_version");
        if (!isBlank(rom)) {
            return "dido/" + rom;
        }
        String displayId = SystemProperties.getSystemProperty(pContext, "ro.build.fingerprint");
        String userId = SystemProperties.getSystemProperty(pContext, "ro.build.rom.id");
        return displayId + "/" + userId;
    }

    /**
     * 获取模拟器相关属性
     *
     * @param pContext Context
     * @return 属性名=值，以分号分隔
     */
    public static String getEmulatorProps(Context pContext) {
        // Joins name=value pairs with ";" and no trailing separator, writing NA for an absent
        // property; a property present with an empty value gives "name=" instead.
        StringBuilder result = new StringBuilder();
        try {
            for (int i = 0; i < emulatorProps.length; i++) {
                String prop = emulatorProps[i];
                String propValue = SystemProperties.getSystemProperty(pContext, prop);
                // 记录属性名和值，无值时记为NA
                result.append(prop).append("=").append((propValue == null) ? "NA" : propValue);
                if (i < emulatorProps.length - 1) {
                    result.append(";");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result.toString();
    }


    /**
     * 获取内存信息
     *
     * @return long[]
     */
    public static long[] getMemoryInfo() {
        // 获得系统可用内存，保存在MemoryInfo对象上
        MemoryReader.MemoryInfo info = MemoryReader.read();
        // A zero available figure is treated as not reported, and available memory is estimated as
        // free + buffers + cached instead; total is returned unchanged either way, in
        // MemoryReader's units.
        if (info.available != 0) {
            return new long[]{info.available, info.total};
        } else {
            return new long[]{
                    info.free + info.buffers + info.cached, info.total
            };
        }
    }

    /**
     * 获取手机data内部存储空间剩余和总空间
     *
     * @return data[0]：剩余大小，data[1]：总大小
     */
    public static long[] getDataSpace() {
        // Gives bytes as {free, total} for the data partition.
        return getSpace(Environment.getDataDirectory().getPath());
    }

    /**
     * 获取手机SD卡空间剩余和总空间
     *
     * @return data[0]：剩余大小，data[1]：总大小
     */
    public static long[] getExternalSpace() {
        // With no mounted external storage the result is {0, 0} without calling StatFs; getSpace
        // also returns {0, 0} if it fails.
        if (isExternalMounted()) {
            return getSpace(Environment.getExternalStorageDirectory().getPath());
        }
        return new long[]{0, 0};
    }

    /**
     * 判断SD卡是否可用
     */
    public static boolean isExternalMounted() {
        try {
            // Only MEDIA_MOUNTED counts, so storage mounted read-only is reported as not mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 外存存在
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取存储空间信息
     *
     * @param path path
     * @return long[]
     */
    public static long[] getSpace(String path) {
        // Both slots start at 0 and stay 0 if StatFs throws, for example on a missing path. The
        // int block figures are widened to long before they are multiplied, so 1,000,000 available
        // blocks of 4096 bytes give 4,096,000,000 bytes without overflow.
        long[] data = new long[2];
        try {
            StatFs statFs = new StatFs(path);
            long availableBlocks = statFs.getAvailableBlocks();
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            data[0] = availableBlocks * blockSize;// 剩余空间
            data[1] = blockCount * blockSize;// 总空间
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }
}
