/*
 * Bridges game events to the GDTAction SDK through static methods that share one Application and
 * one permission flag. init must run first: it resolves the action set id and secret, starts the
 * SDK with a device-id provider, and registers lifecycle callbacks that restore the stored
 * permission flag. On API 23 to 28, startApp logs START_APP only once phone-state access is
 * settled; onPermissionsResult logs it without conditions and stores the flag in "comber_stat".
 * The report methods map JSON extras onto ActionUtils or GDTAction calls and catch every
 * exception. A missing required key drops that event, except in reportRegister, which falls back
 * to "unknown".
 */
package com.u2020.sdk.logging.ad.gdt;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.PrivateController;
import com.u2020.sdk.logging.ComberAgent;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

class GdtHelper {
    public static String actionSetId;
    public static String appSecret;
    /**
     * Set by onPermissionsResult, or restored from SharedPreferences in onActivityCreated. On API
     * 23 to 28 it lets startApp proceed even when READ_PHONE_STATE is denied, once a permission
     * answer has been recorded.
     */
    private static boolean permissionsGranted;
    /**
     * Null until init runs. startApp checks it, but onPermissionsResult uses it directly, so init
     * must come before any permission result.
     */
    private static Application application;


    public static void init(final Application app) {
        application = app;
        // If either credential is missing, both are reloaded from the asset. A missing file or key
        // leaves the value null, because loadProperties returns an empty map on failure.
        if (TextUtils.isEmpty(actionSetId) || TextUtils.isEmpty(appSecret)) {
            Map<String, String> configMaps = loadProperties(app, "zx_developer_config.properties");
            actionSetId = configMaps.get("userActionSetId");
            appSecret = configMaps.get("appSecretKey");
        }
        // The ComberAgent site id is passed as a string in the fourth argument.
        GDTAction.init(app, actionSetId, appSecret,String.valueOf(ComberAgent.getSiteId()));
        GDTAction.setPrivateController(new PrivateController() {
            @Override
            public boolean isCanUsePhoneState() {
                return true;
            }

            @Override
            public String getDevImei() {
                String imei = null;
                try {
                    // When running on Android 10 or later, or targeting it, the provider returns
                    // null before touching TelephonyManager.
                    if (app.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q || Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                        return null;
                    }

                    TelephonyManager mTelephonyMgr = (TelephonyManager) app
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // Runtime permission checks apply only above API 22. Older versions read the
                    // device id directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        int hasPermission = app.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid());
                        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                            imei = mTelephonyMgr.getDeviceId();
                        }
                    } else {
                        imei = mTelephonyMgr.getDeviceId();
                    }
                } catch (Exception e) {
                }
                // Stays null when the permission is missing or any exception is caught.
                return imei;
            }

        });

        GDTAction.init(app, actionSetId, appSecret,String.valueOf(ComberAgent.getSiteId()));

        // An anonymous GdtChannelProxy serves as the lifecycle callback. The no-argument
        // constructor leaves the static credentials untouched.
        app.registerActivityLifecycleCallbacks(new GdtChannelProxy(){
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                // Restore the flag saved after a previous permission request
                if(!permissionsGranted&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    permissionsGranted = activity.getSharedPreferences("comber_stat", Context.MODE_PRIVATE).getBoolean("isPermissionsBack",false);
                }
            }
        });
    }


    public static void startApp() {
        // Example: on API 26 with READ_PHONE_STATE denied and no stored answer, nothing is logged
        // here, and START_APP waits for onPermissionsResult. On API 21 or 30 it is logged at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&Build.VERSION.SDK_INT<Build.VERSION_CODES.Q&&application!=null){
            if(application.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED||permissionsGranted){
                GDTAction.logAction("START_APP");
                Log.i("ChannelProxy", "GDT START");
            }
        }else {
            GDTAction.logAction("START_APP");
            Log.i("ChannelProxy", "GDT START");
        }

    }

    public static void reportRegister(JSONObject exts) {
        // Sent as is when exts is null, lacks reg_type, or holds a value that is not an integer.
        String type = "unknown";
        try{
            type = String.valueOf(exts.getInt("reg_type"));
        }catch (Exception e){

        }
        ActionUtils.onRegister(type,true);

    }

    /**
     * exts is not read; the login is always reported as "unknown".
     */
    public static void reportLogin(JSONObject exts) {
        ActionUtils.onLogin("unknown",true);
    }

    public static void reportGameAction(JSONObject exts) {
        try{
            int actionId = exts.getInt("action_id");
            // Action id 2 reports role creation and 4 a level-up; other ids are ignored. A
            // role_level that is not an int drops the level event.
            if(actionId == 2) {
                ActionUtils.onCreateRole(exts.optString("role_name"));
            }else if(actionId ==4){
                ActionUtils.onUpdateLevel(exts.getInt("role_level"));
            }
        }catch (Exception e){
        }
    }

    public static void reportCheckout(JSONObject exts) {
        try{
            // product_desc fills both the first and sixth arguments, the count is fixed at 1 and
            // the currency at "CNY". If product_desc, product_name or product_id is missing, the
            // event is dropped.
            ActionUtils.onCheckout(exts.getString("product_desc"),exts.getString("product_name"),
                    exts.getString("product_id"),1,false,
                    exts.getString("product_desc"),"CNY",true);
        }catch (Exception e){
        }
    }

    public static void reportPurchase(JSONObject exts) {
        try {
            int orderStatusId = exts.getInt("order_status_id");
            // Only order status 1 is reported; other statuses do nothing.
            if(orderStatusId == 1) {
                JSONObject actionParam = new JSONObject();
                String oid = null, productId = null;
                // This inner catch still lets the purchase be sent with whatever fields were set
                // before a failure. A missing order_id throws first, which leaves oid null and
                // actionParam empty.
                try {
                    oid = exts.getString("order_id");
                    productId = exts.optString("product_id");
                    actionParam.putOpt("content_type", exts.optString("product_desc"));
                    actionParam.putOpt("content_name", exts.optString("product_name"));
                    actionParam.putOpt("content_id", productId);
                    actionParam.putOpt("order_id", oid);
                    actionParam.putOpt("content_number", 1);
                    actionParam.putOpt("payment_channel", String.valueOf(exts.optInt("pay_way_id")));
                    actionParam.putOpt("real_currency_type", "CNY");
                    actionParam.putOpt("is_success", true);
                    actionParam.put("outer_action_id", oid);
                }catch (Exception ee){

                }

                // pay_money is multiplied by 100, and the log labels the result in fen; for
                // example, 6.5 becomes 650.0. A missing pay_money throws to the outer catch, so
                // nothing is logged.
                double value = exts.getDouble("pay_money") * 100;
                actionParam.put("value", value);
                GDTAction.logAction("PURCHASE", actionParam);
                Log.i("ChannelProxy","onPurchase orderId:"+oid+",productId:"+productId+",money(分by GDT):"+value);
            }
        } catch (Exception e) {

        }
    }

    public static void onPermissionsResult(int code,String[] grantPermissions, int[] results){
        // Set to true whichever permissions were granted; the results are not inspected.
        permissionsGranted = true;
        Log.i("ChannelProxy", "GDT START");
        // Logs START_APP on every call, whether or not startApp has already logged it.
        GDTAction.logAction("START_APP");
        // Stored so that onActivityCreated can restore the flag in a later process.
        SharedPreferences.Editor editor = application.getSharedPreferences("comber_stat", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isPermissionsBack",permissionsGranted);
        editor.apply();
    }


    /**
     * Reads a properties asset into a map, trimming keys and values. When trimmed keys collide,
     * the first entry met in iteration wins. Any I/O or parse failure returns what was collected
     * so far, or an empty map.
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
