/*
 * Drives the TurboAgent SDK from game events and defers its start until phone-state access is
 * settled. init stores the Application, registers lifecycle callbacks that restore the stored
 * permission flag and forward page resume and pause events, and subscribes to OAID updates.
 * startApp or onPermissionsResult then calls initMonitor, which returns early once the monitor
 * flag is set and replays a resume it missed. The report methods map JSON extras onto TurboAgent
 * calls and drop an event on any exception.
 */
package com.u2020.sdk.logging.ad.kuaishou;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.u2020.sdk.logging.ComberAgent;
import com.u2020.sdk.logging.OAIDObserver;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

class KsMonitor {
    public static String appId;
    public static String appName;
    private static boolean permissionsGranted;
    /**
     * Written by the OAID observer and read through the SDK's OAIDProxy, so it is volatile. Null
     * until an OAID is delivered.
     */
    private static volatile String oaid;
    /**
     * Set only after TurboAgent.init and onAppActive have run, so the lifecycle callbacks forward
     * page events only to a started SDK.
     */
    private static volatile boolean monitorInitialized;
    /**
     * Tracks whether an activity is currently resumed, so initMonitor can report a resume that
     * happened before the SDK started.
     */
    private static volatile boolean pageResumed;

    private static Application application;


    public static void init(final Application app) {
        application = app;

        app.registerActivityLifecycleCallbacks(new KsChannelProxy() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                // Restore the flag saved after a previous permission request
                if(!permissionsGranted&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    permissionsGranted = activity.getSharedPreferences("comber_stat", Context.MODE_PRIVATE).getBoolean("isPermissionsBack",false);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                Log.i("ChannelProxy","onActivityResumed");
                // Recorded even before the SDK starts, so initMonitor knows to replay the resume.
                pageResumed = true;
                if(monitorInitialized){
                    TurboAgent.onPageResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                pageResumed = false;
                if(monitorInitialized){
                    TurboAgent.onPagePause();
                }
            }
        });

        // The observer may fire before or after initMonitor. The proxy returns the field's current
        // value each time it is asked, so a late OAID still reaches the SDK.
        ComberAgent.registerOAIDObserver(new OAIDObserver() {
            @Override
            public void valid(String oid) {
                    oaid  = oid;
            }
        });

    }


    public static void startApp() {
        Log.i("ChannelProxy","monitor onstart");
        // On API 23 to 28, initialisation waits until READ_PHONE_STATE is granted or a permission
        // answer has been stored. On other versions it starts at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&Build.VERSION.SDK_INT<Build.VERSION_CODES.Q&&application!=null){
            if(application.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED||permissionsGranted){
               initMonitor();
            }
        }else {
            initMonitor();
        }
    }

    private static void initMonitor(){
        // Both startApp and onPermissionsResult can reach this point, so a second call returns
        // here.
        if(monitorInitialized) return;
        // If either value is missing, both are reloaded from the asset keys ksAppId and ksAppName.
        // A failed load leaves them null.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appName)) {
            Map<String, String> configMaps = loadProperties(application, "zx_developer_config.properties");
            appId = configMaps.get("ksAppId");
            appName = configMaps.get("ksAppName");
        }

        TurboAgent.init(TurboConfig.TurboConfigBuilder.create(application)
                .setAppId(appId)
                .setAppName(appName)
                .setAppChannel(String.valueOf(ComberAgent.getSiteId()))
                .setEnableDebug(true)
                .setOAIDProxy(new OAIDProxy() {
                    @Override
                    public String getOAID() {
                        return oaid;
                    }
                }).build());
        TurboAgent.onAppActive();
        // Stands in for the resume of the current activity, which onActivityResumed skipped
        // because the flag was still false. An activity not yet resumed reports its own resume.
        if (pageResumed) {
            TurboAgent.onPageResume();
        }
        // Set after the replay, so the page callbacks begin forwarding only once the SDK is
        // started.
        monitorInitialized = true;
    }

    public static void reportRegister(JSONObject exts) {
        Log.i("ChannelProxy","monitor onRegister");
        TurboAgent.onRegister();
    }

    /**
     * Only logs; no login event is sent.
     */
    public static void reportLogin(JSONObject exts) {
        Log.i("ChannelProxy","monitor onLogin");
    }

    public static void reportGameAction(JSONObject exts) {
        try {
            int actionId = exts.getInt("action_id");
            // Action id 2 reports role creation and 4 a role upgrade; other ids are ignored.
            if (actionId == 2) {
                TurboAgent.onGameCreateRole(exts.optString("role_name"));
            } else if (actionId == 4) {
                TurboAgent.onGameUpgradeRole(exts.getInt("role_level"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * No checkout event is sent.
     */
    public static void reportCheckout(JSONObject exts) {
    }

    public static void reportPurchase(JSONObject exts) {
        try {
            int orderStatusId = exts.getInt("order_status_id");
            // Only status 1 is reported. pay_money goes to onPay unscaled, so 6.5 stays 6.5. A
            // missing order_id or pay_money drops the event.
            if (orderStatusId == 1) {
                String oid = exts.getString("order_id");
                double value = exts.getDouble("pay_money");
                Log.i("ChannelProxy", "onPurchase orderId:" + oid + ",money(元by kuaishou):" + value);
                TurboAgent.onPay(value);
            }

        }catch (Exception e){

        }
    }

    public static void onPermissionsResult(int code, String[] grantPermissions, int[] results) {
        // Any call counts as answered; the results are not inspected, so initialisation proceeds
        // even after a denial.
        permissionsGranted = true;

        initMonitor();

        Log.i("ChannelProxy", "monitor onRequestPermissionResult");
        // Stored so that onActivityCreated can restore the flag in a later process, letting
        // startApp initialise without waiting.
        SharedPreferences.Editor editor = application.getSharedPreferences("comber_stat", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isPermissionsBack", permissionsGranted);
        editor.apply();
    }

    /**
     * Reads a properties asset into a map, trimming keys and values. When trimmed keys collide,
     * the first entry met in iteration wins. Any failure returns what was collected so far, or an
     * empty map.
     */
    private static Map<String, String> loadProperties(Context context, String asset) {
        Map<String, String> maps = new HashMap<>();
        try (InputStream is = context.getAssets().open(asset)) {
            Properties p = new Properties();
            p.load(is);
            Iterator<Map.Entry<Object, Object>> it = p.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<Object, Object> entry = it.next();
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                if (!maps.containsKey(key)) {
                    maps.put(key, value);
                }
            }
        } catch (Exception e) {
        }
        return maps;
    }
}
