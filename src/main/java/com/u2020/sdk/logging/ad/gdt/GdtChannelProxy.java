/*
 * Adapts the ChannelBase callbacks to static calls on GdtHelper. Each callback logs its name under
 * the "ChannelProxy" tag and passes its JSON extras on unchanged. The two-argument constructor
 * writes the credentials into GdtHelper's shared static fields, so it must run before onInit for
 * them to be used. The no-argument form leaves them to be read from the properties asset during
 * init.
 */
package com.u2020.sdk.logging.ad.gdt;

import android.app.Application;
import android.util.Log;

import com.u2020.sdk.logging.ad.ChannelBase;

import org.json.JSONObject;

public class GdtChannelProxy extends ChannelBase {
    private final String tag = "ChannelProxy";

    public GdtChannelProxy() {

    }

    /**
     * Overwrites the static credentials for every instance, not just this one. If either value is
     * null or empty, GdtHelper.init reloads both from the asset file.
     */
    public GdtChannelProxy(String actionSetId, String appSecretKey) {
        GdtHelper.actionSetId = actionSetId;
        GdtHelper.appSecret = appSecretKey;
    }

    @Override
    public void onInit(Application application) {
        Log.i(tag, "onInit");
        GdtHelper.init(application);
    }

    @Override
    public void onStart(JSONObject exts) {
        Log.i(tag, "onStart");
        GdtHelper.startApp();
    }

    @Override
    public void onRegister(JSONObject exts) {
        Log.i(tag, "onRegister");
        GdtHelper.reportRegister(exts);
    }

    @Override
    public void onLogin(JSONObject exts) {
        Log.i(tag, "onLogin");
        GdtHelper.reportLogin(exts);
    }

    @Override
    public void onGameAction(JSONObject exts) {
        Log.i(tag, "onGameAction");
        GdtHelper.reportGameAction(exts);
    }

    /**
     * All three arguments are forwarded, but GdtHelper treats any call as the permission dialog
     * having been answered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(tag, "onRequestPermissionsResult");
        GdtHelper.onPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onCheckout(JSONObject exts) {
        Log.i(tag, "onCheckout");
        GdtHelper.reportCheckout(exts);
    }

    @Override
    public void onPurchase(JSONObject exts) {
        Log.i(tag, "onPurchase");
        GdtHelper.reportPurchase(exts);
    }

    @Override
    public boolean onSelf() {
        return true;
    }

}
