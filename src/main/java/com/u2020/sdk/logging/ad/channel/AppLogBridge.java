/*
 * Connects the SDK's event callbacks to the AppLog reporting library and keeps all of its state in
 * static fields. init registers an activity lifecycle listener and has to run first, because later
 * calls use the stored Application. start or a permission result leads to initAppLog, which
 * returns early once it has completed. Until then, resumes and pauses are not forwarded, and the
 * last resumed activity is remembered so its resume can be replayed. The report methods map
 * incoming JSON events onto GameReportHelper calls and log missing fields instead of throwing.
 */
package com.u2020.sdk.logging.ad.channel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.u2020.sdk.logging.ComberAgent;
import com.u2020.sdk.logging.config.SdkConfig;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class AppLogBridge {

    /**
     * ChannelProxy's constructor sets this; if it is still empty when initAppLog runs, it is read
     * from the jrttAppId entry of an asset properties file.
     */
    public static String appId;
    /**
     * Becomes true only at the end of initAppLog; lifecycle forwarding and the early return both
     * depend on it.
     */
    private static volatile boolean initialized = false;
    /**
     * True once a permission result has arrived or the saved isPermissionsBack flag has loaded; it
     * lets start proceed without READ_PHONE_STATE.
     */
    private static boolean permissionsGranted = false;
    private static Application application;

    private static String currentActivityName;
    private static int currentActivityHash;

    public static void init(Application application) {
        AppLogBridge.application = application;
        // The listener is an anonymous ChannelProxy built with the no-arg constructor, so
        // registering it leaves appId untouched.
        application.registerActivityLifecycleCallbacks(new ChannelProxy() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                super.onActivityCreated(activity, bundle);

                String channel = HumeSDK.getChannel(activity);
                Log.i("ChannelProxy", "media channel:" + channel);
                // 需要保存媒体渠道
                ComberAgent.setMediaChannel(channel);

                // The saved flag is loaded only on API 23 and above, the same range where start
                // applies its permission gate.
                if (!permissionsGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 读取上次保存的权限回调标记
                    SharedPreferences sp = activity.getSharedPreferences("comber_stat", Context.MODE_PRIVATE);
                    permissionsGranted = sp.getBoolean("isPermissionsBack", false);
                }
                Log.i("ChannelProxy", "register onActivityCreated");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                // Remembered until its pause so initAppLog can replay a resume for an activity that
                // was already in the foreground before init.
                currentActivityName = activity.getClass().getName();
                currentActivityHash = activity.hashCode();
                Log.i("ChannelProxy", "register onActivityResumed");
                // Before init, resumes are only recorded, and initAppLog later replays the latest
                // one.
                if (initialized) {
                    AppLog.onResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                // Clearing the name stops initAppLog from replaying a resume for an activity that
                // is no longer in front.
                currentActivityName = null;
                if (initialized) {
                    AppLog.onPause(activity);
                }
            }
        });
    }

    public static void start() {
        // The gate applies only on API 23 through 28. On API 28 with the permission denied and no
        // result seen, start returns and AppLog stays uninitialized until onPermissionsResult; on
        // API 29 it initializes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (application != null) {
                if (application.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // 未获取 READ_PHONE_STATE 权限
                    if (!permissionsGranted) {
                        return;
                    }
                }
            }
        }
        initAppLog();
    }

    public static void reportRegister(JSONObject eventJo) {
        String type = "unknown";
        try {
            // A missing or non-integer reg_type leaves "unknown"; reg_type 3 is reported as "3".
            type = String.valueOf(eventJo.getInt("reg_type"));
        } catch (Exception ignored) {
        }
        GameReportHelper.onEventRegister(type, true);
    }

    public static void reportLogin(JSONObject eventJo) {
        // The event object is ignored, and every login is reported with type "unknown".
        GameReportHelper.onEventLogin("unknown", true);
    }

    public static void reportGameAction(JSONObject eventJo) {
        try {
            int actionId = eventJo.getInt("action_id");
            // Only action 2 (role_id) and action 4 (role_level) are reported; other ids are
            // ignored, and a missing field is logged.
            if (actionId == 2) {
                GameReportHelper.onEventCreateGameRole(eventJo.getString("role_id"));
            } else if (actionId == 4) {
                GameReportHelper.onEventUpdateLevel(eventJo.getInt("role_level"));
            }
        } catch (JSONException e) {
            Log.i("ChannelProxy", "onGameAction", e);
        }
    }

    public static void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag is set whatever was granted, since any result counts. This needs init to have
        // stored the Application, which is used below.
        permissionsGranted = true;
        initAppLog();
        // 保存一个权限回来标记
        SharedPreferences sp = application.getSharedPreferences("comber_stat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isPermissionsBack", permissionsGranted);
        editor.apply();
    }

    public static void reportCheckout(JSONObject eventJo) {
        try {
            String productName = eventJo.optString("product_name");
            String orderId = eventJo.getString("order_id");
            String productId = eventJo.getString("product_id");
            double money = eventJo.getDouble("pay_money");
            Log.i("ChannelProxy", "onCheckout orderId:" + orderId + ",productId:" + productId + ",money(元):" + money);
            // pay_money is truncated to an int, so 6.9 is sent as 6. product_name may be absent
            // and becomes empty; a missing order_id, product_id, pay_money or product_desc aborts
            // the report, and the error is only logged.
            GameReportHelper.onEventCheckOut(eventJo.getString("product_desc"), productName, productId, 1, true, productName, "RMB", true, (int) money);
        } catch (Exception e) {
            Log.i("ChannelProxy", "onCheckout", e);
        }
    }

    public static void reportPurchase(JSONObject eventJo) {
        try {
            int orderStatusId = eventJo.getInt("order_status_id");
            // Only order_status_id 1 is reported, and other statuses are dropped silently;
            // pay_way_id is passed on as a string.
            if (orderStatusId == 1) {
                String orderId = eventJo.getString("order_id");
                String productId = eventJo.getString("product_id");
                int payWayId = eventJo.getInt("pay_way_id");
                double money = eventJo.getDouble("pay_money");
                Log.i("ChannelProxy", "onPurchase orderId:" + orderId + ",productId:" + productId + ",money(元):" + money);
                String productName = eventJo.optString("product_name");
                GameReportHelper.onEventPurchase(eventJo.getString("product_desc"), productName, productId, 1, String.valueOf(payWayId), "RMB", true, (int) money);
            }
        } catch (Exception e) {
            Log.i("ChannelProxy", "onPurchase", e);
        }
    }

    private static void initAppLog() {
        if (initialized) {
            return;
        }
        // 没有设置 从本APP配置里面读取
        if (TextUtils.isEmpty(appId)) {
            // A missing asset file yields an empty map, which leaves appId null.
            Map<String, String> map = readAssetProperties(application, "zx_developer_config.properties");
            appId = map.get("jrttAppId");
        }
        Log.i("ChannelProxy", String.valueOf(appId));
        InitConfig config = new InitConfig(appId, String.valueOf(ComberAgent.getSiteId()));
        config.setUriConfig(0);
        config.setLogger(new ILogger() {
            @Override
            public void log(String message, Throwable throwable) {
                Log.i("AppLog", String.valueOf(message), throwable);
            }
        });
        config.setEnablePlay(true);
        // Auto-start is off so that the delayed task below calls AppLog.start instead of init
        // doing it.
        config.setAutoStart(false);
        AppLog.init(application, config);
        // 延迟1.5秒启动
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                saveOaid();
                AppLog.start();
            }
        }, 1500);
        // 补一个 onResume
        if (currentActivityName != null) {
            // The replay uses the recorded name and hash, because the Activity object itself was
            // not kept.
            AppLog.onActivityResumed(currentActivityName, currentActivityHash);
        }
        // The flag is set last, so an exception from AppLog.init leaves it false and a later call
        // tries again.
        initialized = true;
    }

    /**
     * Writes SdkConfig.oaid into the device_register_oaid_refine preferences under key oaid as
     * JSON {"id": ...}. It never replaces an id that is already stored.
     */
    private static void saveOaid() {
        // 手动保存oaid
        if (!TextUtils.isEmpty(SdkConfig.oaid)) {
            SharedPreferences deviceInfo = application.getSharedPreferences("device_register_oaid_refine", Context.MODE_PRIVATE);
            if (deviceInfo != null) {
                String oaidStr = deviceInfo.getString("oaid", "");
                try {
                    if (TextUtils.isEmpty(oaidStr)) {
                        // 新建对象 并保存
                        JSONObject oaidJson = new JSONObject();
                        oaidJson.put("id", SdkConfig.oaid);
                        deviceInfo.edit().putString("oaid", oaidJson.toString()).apply();
                    } else {
                        // 读取 并保存
                        JSONObject oaidJson = new JSONObject(oaidStr);
                        String oldId = oaidJson.optString("id", "");
                        // A stored {"id":""} gets the current OAID filled in, while {"id":"abc"}
                        // is left untouched.
                        if (TextUtils.isEmpty(oldId)) {
                            oaidJson.put("id", SdkConfig.oaid);
                            deviceInfo.edit().putString("oaid", oaidJson.toString()).apply();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Trims keys and values and keeps the first value for each trimmed key; on any read error it
     * returns the map as filled so far.
     */
    private static Map<String, String> readAssetProperties(Context context, String fileName) {
        Map<String, String> map = new HashMap<>();
        try (InputStream is = context.getAssets().open(fileName)) {
            Properties properties = new Properties();
            properties.load(is);
            Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();
            for (Map.Entry<Object, Object> entry : entrySet) {
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                if (!map.containsKey(key)) {
                    map.put(key, value);
                }
            }
        } catch (Exception ignored) {
        }
        return map;
    }
}
