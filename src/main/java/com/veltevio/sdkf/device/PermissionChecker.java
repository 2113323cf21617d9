/*
 * Reports whether the app's manifest requests a permission, by scanning requestedPermissions from
 * the package manager for an exact match. It does not tell whether the permission was granted at
 * run time, and null, blank or failed lookups all return false.
 */
package com.veltevio.sdkf.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.veltevio.sdkf.log.Logger2;

public final class PermissionChecker {

	/**
	 * 检查清单中是否申请了指定权限
	 */
	public static boolean hasPermission(Context pContext,String permission) {
		if (pContext == null || permission == null || permission.trim().length()<=0) {
			return false;
		}
		try {
			PackageInfo info = pContext.getPackageManager().getPackageInfo(
					pContext.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] permissions = info.requestedPermissions;
			if (permissions == null) {
				return false;
			}
			for (String perm : permissions) {
				if (permission.equals(perm)) {
					return true;
				}
			}
			return false;
		} catch (Throwable e) {
			Logger2.warn("Can not get packageInfo requested permissions");
		}
		return false;
	}
}
