/*
 * Keeps the SDK's process-wide state in static fields. init stores the site id and hands the
 * channel file prefix to SdkConfig. It then creates the dispatcher, registers it for activity
 * callbacks and calls its onInit, in that order, so the prefix is in place before onInit runs.
 * Every event method forwards to that dispatcher, so calling one before init throws
 * NullPointerException. OAID observers are held in a list and told the id both when it is set and
 * when they register after it is known.
 */
package com.u2020.sdk.logging;

import android.app.Application;
import android.text.TextUtils;

import com.u2020.sdk.logging.ad.ChannelBase;
import com.u2020.sdk.logging.config.SdkConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The game's entry: init once from the Application, then one call per event. Each event goes to
 * the dispatcher, which hands it to the channel of this APK.
 */
public class ComberAgent {
    private static int siteId;
    private static String mediaChannel;
    private static ChannelBase dispatcher;
    /**
     * Nothing in this class removes an entry; an observer added twice is told twice.
     */
    private static final List<OAIDObserver> oaidObservers = new ArrayList<>();

    public static void init(Application application, int siteId, String channelFilePrefix) {
        ComberAgent.siteId = siteId;
        SdkConfig.setChannelFilePrefix(channelFilePrefix);
        dispatcher = ChannelBase.createDispatcher();
        // Registered before onInit, so the dispatcher also sees activities created from here on.
        application.registerActivityLifecycleCallbacks(dispatcher);
        dispatcher.onInit(application);
    }

    public static void onStart(JSONObject eventJo) {
        dispatcher.onStart(eventJo);
    }

    public static void onRegister(JSONObject eventJo) {
        dispatcher.onRegister(eventJo);
    }

    public static void onLogin(JSONObject eventJo) {
        dispatcher.onLogin(eventJo);
    }

    public static void onGameAction(JSONObject eventJo) {
        dispatcher.onGameAction(eventJo);
    }

    public static void onCheckout(JSONObject eventJo) {
        dispatcher.onCheckout(eventJo);
    }

    public static void onPurchase(JSONObject eventJo) {
        dispatcher.onPurchase(eventJo);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static int getSiteId() {
        return siteId;
    }

    public static void setMediaChannel(String channel) {
        mediaChannel = channel;
    }

    public static String getMediaChannel() {
        return mediaChannel;
    }

    /**
     * An observer registered after the OAID is known is told at once.
     */
    public static void registerOAIDObserver(OAIDObserver observer) {
        oaidObservers.add(observer);
        // Only a non-null, non-empty OAID is handed to a newly registered observer.
        if (!TextUtils.isEmpty(SdkConfig.oaid)) {
            observer.valid(SdkConfig.oaid);
        }
    }

    public static void setOAID(String oaid) {
        // Unlike registration, there is no emptiness check: every observer receives whatever value
        // is set, in registration order.
        SdkConfig.oaid = oaid;
        for (OAIDObserver observer : oaidObservers) {
            observer.valid(oaid);
        }
    }
}
