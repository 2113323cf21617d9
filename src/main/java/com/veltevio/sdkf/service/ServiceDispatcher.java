/*
 * Each call resolves its Service from the intent's plugin extra. The first time a name is seen,
 * the Service is created by reflection and its onCreate runs; the call is then forwarded.
 * Configuration changes go to every service created so far. Nothing removes a service from the
 * map, so each one lives for the rest of the process.
 */
package com.veltevio.sdkf.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.veltevio.sdkf.log.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the plugin services that ProxyService stands for. The intent's string extra "plugin" names
 * the service's class; each class is created once and kept.
 */
public class ServiceDispatcher {
    private static final ServiceDispatcher instance = new ServiceDispatcher();
    private final Map<String, Service> services = new HashMap<>();

    public static ServiceDispatcher getInstance() {
        return instance;
    }

    /**
     * Null when the intent names no plugin service or one that can not be created.
     */
    private Service service(Intent intent) {
        String name = intent == null ? null : intent.getStringExtra("plugin");
        if (name == null) {
            return null;
        }
        Service service = services.get(name);
        if (service == null) {
            try {
                // Needs a no-argument constructor; a class that is not a Service fails the cast,
                // and that failure is caught as well.
                service = (Service) Class.forName(name).newInstance();
            } catch (Exception e) {
                Logger2.warn("[Service] Can not create plugin service " + name);
                return null;
            }
            // onCreate runs before the service is stored or returned, so any start or bind call
            // comes after it.
            service.onCreate();
            services.put(name, service);
        }
        return service;
    }

    public void onStart(Intent intent, int startId) {
        Service service = service(intent);
        if (service != null) {
            service.onStart(intent, startId);
        }
    }

    public void onStartCommand(Intent intent, int flags, int startId) {
        Service service = service(intent);
        if (service != null) {
            service.onStartCommand(intent, flags, startId);
        }
    }

    public IBinder onBind(Intent intent) {
        Service service = service(intent);
        // Gives null when the intent names no usable plugin service.
        return service == null ? null : service.onBind(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only services already created receive the change; a service created later starts with
        // its own onCreate.
        for (Service service : services.values()) {
            service.onConfigurationChanged(newConfig);
        }
    }
}
