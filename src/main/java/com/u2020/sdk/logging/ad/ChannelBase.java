/*
 * Gives every handler an empty body, so the dispatcher and the channel proxies override only the
 * events and activity callbacks they use. Because it is an ActivityLifecycleCallbacks, ComberAgent
 * can register the dispatcher directly on the Application.
 */
package com.u2020.sdk.logging.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Base of the dispatcher and the channel proxies: every event and activity callback, with empty
 * base handling.
 */
public abstract class ChannelBase implements Application.ActivityLifecycleCallbacks {

    /**
     * The dispatcher that picks the channel of this APK in onInit.
     */
    public static ChannelBase createDispatcher() {
        // Each call returns a new ChannelDispatcher, so two created dispatchers share no instance
        // state.
        return new ChannelDispatcher();
    }

    public void onInit(Application application) {
    }

    public void onStart(JSONObject eventJo) {
    }

    public void onRegister(JSONObject eventJo) {
    }

    public void onLogin(JSONObject eventJo) {
    }

    public void onGameAction(JSONObject eventJo) {
    }

    public void onCheckout(JSONObject eventJo) {
    }

    public void onPurchase(JSONObject eventJo) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onSelf() {
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
