/*
 * A Service that forwards onStart, onStartCommand, onBind and onConfigurationChanged to the
 * ServiceDispatcher singleton; onCreate and onDestroy are only logged.
 */
package com.veltevio.sdk.plugin.proxy;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import com.veltevio.sdkf.service.ServiceDispatcher;

public class ProxyService extends Service {

	public void onCreate() {
		Log.d("ProxyService", "onCreate() called");
		super.onCreate();
	}

	public void onStart(Intent intent, int startId) {
		Log.d("ProxyService", "onStart() called with intent = [" + intent + "], startId = [" + startId + "]");
		ServiceDispatcher.getInstance().onStart(intent, startId);
		super.onStart(intent, startId);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		ServiceDispatcher.getInstance().onStartCommand(intent, flags, startId);
		// The dispatcher's call is made only for its effect; the restart mode returned is
		// Service's default.
		return super.onStartCommand(intent, flags, startId);
	}

	public IBinder onBind(Intent intent) {
		// The binder comes wholly from the dispatcher, so whatever it returns is what binding
		// clients get.
		return ServiceDispatcher.getInstance().onBind(intent);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The base class handles the change first, then the dispatcher sees it.
		ServiceDispatcher.getInstance().onConfigurationChanged(newConfig);
	}

	public void onDestroy() {
		Log.d("ProxyService", "onDestroy() called");
		super.onDestroy();
	}
}
