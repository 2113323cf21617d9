/*
 * Builds the SDK's directory layout from the channel id, creates each directory, and stores each
 * path in a public static field. init must run before those fields are read, since they stay null
 * until then. The external paths sit under shared storage when write permission is granted,
 * otherwise under the app's data directory; the plugin paths always sit under the app's data
 * directory.
 */
package com.veltevio.sdkf.storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class StoragePaths {
	public static String appDir; // 外部存储下的应用目录 如sdcard/{渠道}/sdk/{包名}
	public static String sdkDir; // 内部存储下的sdk目录 如data/data/{包名}/{渠道}/sdk
	public static String pluginDir; // plugin加载的根目录 如/data/data/{包名}/{渠道}/sdk/plugin
	public static String dexDir; // plugin的dex目录 如/data/data/{包名}/{渠道}/sdk/plugin/dex
	public static String dexOptDir; // plugin的opt目录 如/data/data/{包名}/{渠道}/sdk/plugin/dex/opt
	public static String dexLibDir; // plugin的lib目录 如/data/data/{包名}/{渠道}/sdk/plugin/dex/lib
	public static String logDir; // 日志目录 如sdcard/{渠道}/sdk/{包名}/log
	public static String pluginBackupDir; // plugin的下载备份目录
										  // sdcard/{渠道}/sdk/plugin_backup
	public static String gameDir; //游戏的根目录，用于拼接存储游戏其他目录，如sdcard/{渠道}

	//外部存储写权限
	private static String writePermission = "android.permission.WRITE_EXTERNAL_STORAGE";

	public static void init(Context context) {
		// The channel id selects the folder name used in every path, and ids other than 1, 2 and 3
		// fall back to the default name.
		String agentFlag = "guopan";
		if (SdkConfig.getInstance().getChannelId() == 1) {
			agentFlag = "llgame";
		} else if (SdkConfig.getInstance().getChannelId() == 2) {
			agentFlag = "xsdk";
		} else if (SdkConfig.getInstance().getChannelId() == 3) {
			agentFlag = "lmgame";
		}

		// 外储
		String root = externalRoot(context);
		appDir = root + File.separator + agentFlag + "/sdk/" + context.getPackageName();
		logDir = appDir + "/log";
		pluginBackupDir = root + File.separator + agentFlag + "/sdk/plugin_backup";
		gameDir = root + File.separator + agentFlag;
		ensureDir(appDir);
		ensureDir(logDir);
		ensureDir(pluginBackupDir);

		// plugin
		File filesDir = context.getDir("images", Context.MODE_PRIVATE);
		sdkDir = filesDir.getParentFile().getAbsolutePath() + File.separator + agentFlag + "/sdk";
		pluginDir = sdkDir + "/plugin";
		dexDir = pluginDir + "/dex";
		dexOptDir = dexDir + "/opt";
		dexLibDir = dexDir + "/lib";
		ensureDir(sdkDir);
		ensureDir(pluginDir);
		ensureDir(dexDir);
		ensureDir(dexOptDir);
		ensureDir(dexLibDir);
		ensureDir(gameDir);
	}

	/**
	 * mkdirs also creates any missing parents, so each call stands on its own whatever order init
	 * uses; its boolean result is not checked.
	 */
	public static void ensureDir(String path) {
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 有外部存储写权限时返回外部存储根目录，否则返回应用私有目录
	 */
	private static String externalRoot(Context context) {
		// The check covers the calling process and this app itself; without the grant, the same
		// getDir-parent approach puts the external paths under the app's data directory.
		if (context.checkCallingOrSelfPermission(writePermission) == PackageManager.PERMISSION_GRANTED) {
			return Environment.getExternalStorageDirectory().getPath();
		}

		// 无权限时，就将外部存储设置到 data/data 目录下
		File filesDir = context.getDir("temp_external", Context.MODE_PRIVATE);
		return filesDir.getParentFile().getAbsolutePath();
	}

}
