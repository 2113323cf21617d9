/*
 * Picks one ad-attribution channel implementation at startup from channel metadata, then relays
 * every event to it. onInit first asks MCReader for a Channel object and reads its extra-info map.
 * If none comes back, it reads a prefixed ini entry under META-INF as JSON whose extraInfo field
 * is Base64-encoded JSON. Both paths check the keys in the same priority order and leave the
 * delegate null when no complete key set is found. Each override calls the superclass first and
 * then the delegate, if one is set.
 */
package com.u2020.sdk.logging.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.u2020.sdk.logging.ad.channel.ChannelProxy;
import com.u2020.sdk.logging.ad.gdt.GdtChannelProxy;
import com.u2020.sdk.logging.ad.kuaishou.KsChannelProxy;
import com.u2020.sdk.logging.config.SdkConfig;
import com.u2020.sdk.mc.Channel;
import com.u2020.sdk.mc.MCReader;

import java.util.Map;

import org.json.JSONObject;

class ChannelDispatcher extends ChannelBase {

    /**
     * Holds the chosen implementation, or null when no channel keys matched; every forwarding
     * method checks for null, so in that case events are simply not relayed.
     */
    ChannelBase delegate;

    void setDelegate(ChannelBase channel) {
        delegate = channel;
    }

    @Override
    public void onInit(Application application) {
        super.onInit(application);
        // The Channel object path wins when present; the ini fallback is read only when this
        // returns null.
        Channel channel = MCReader.getChannel(application);
        if (null == channel) {
            // With a prefix of "x" the path becomes META-INF/xComberChannel.ini; an empty or null
            // result leaves the delegate unset.
            String jsonStr =
                    MCReader.getChannel(application, String.format("META-INF/%sComberChannel.ini", SdkConfig.getChannelFilePrefix()));
            if (!TextUtils.isEmpty(jsonStr)) {
                applyChannelJson(jsonStr);
            }
        } else {
            applyChannel(channel);
        }

        // This runs after the channel is resolved so that the newly chosen delegate receives its
        // own onInit.
        if (null != delegate) {
            delegate.onInit(application);
        }
    }

    @Override
    public void onStart(JSONObject eventJo) {
        // Every forwarding override keeps this order: the base class handles the event first, then
        // the delegate gets the same arguments.
        super.onStart(eventJo);
        if (null != delegate) {
            delegate.onStart(eventJo);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != delegate) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRegister(JSONObject eventJo) {
        super.onRegister(eventJo);
        if (null != delegate) {
            delegate.onRegister(eventJo);
        }
    }

    @Override
    public void onLogin(JSONObject eventJo) {
        super.onLogin(eventJo);
        if (null != delegate) {
            delegate.onLogin(eventJo);
        }
    }

    @Override
    public void onGameAction(JSONObject eventJo) {
        super.onGameAction(eventJo);
        if (null != delegate) {
            delegate.onGameAction(eventJo);
        }
    }

    @Override
    public void onCheckout(JSONObject eventJo) {
        super.onCheckout(eventJo);
        if (null != delegate) {
            delegate.onCheckout(eventJo);
        }
    }

    @Override
    public void onPurchase(JSONObject eventJo) {
        super.onPurchase(eventJo);
        if (null != delegate) {
            delegate.onPurchase(eventJo);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        if (null != delegate) {
            delegate.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        if (null != delegate) {
            delegate.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        if (null != delegate) {
            delegate.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        if (null != delegate) {
            delegate.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        if (null != delegate) {
            delegate.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        super.onActivitySaveInstanceState(activity, outState);
        if (null != delegate) {
            delegate.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        if (null != delegate) {
            delegate.onActivityDestroyed(activity);
        }
    }

    @Override
    public boolean onSelf() {
        return true;
    }

    /**
     * Priority: jrttAppId alone selects ChannelProxy; otherwise ksAppId plus ksAppName select
     * KsChannelProxy; otherwise userActionSetId plus appSecretKey select GdtChannelProxy. Values
     * are cast to String, and if nothing matches the delegate is left unchanged.
     */
    private void applyChannel(Channel channel) {
        Map<String, Object> map = channel.getExtraInfo();
        String jrttAppId = (String) map.get("jrttAppId");
        if (!TextUtils.isEmpty(jrttAppId)) {
            setDelegate(new ChannelProxy(jrttAppId));
        } else {
            String ksAppId = (String) map.get("ksAppId");
            // A ksAppId without ksAppName does not end the search: extras {ksAppId:"a",
            // userActionSetId:"b", appSecretKey:"c"} fall through to GdtChannelProxy.
            if (!TextUtils.isEmpty(ksAppId)) {
                String appName = (String) map.get("ksAppName");
                if (!TextUtils.isEmpty(appName)) {
                    setDelegate(new KsChannelProxy(ksAppId, appName));
                    // Returning here keeps the later userActionSetId check from replacing the
                    // KsChannelProxy delegate.
                    return;
                }
            }
            String userActionSetId = (String) map.get("userActionSetId");
            if (!TextUtils.isEmpty(userActionSetId)) {
                String appSecretKey = (String) map.get("appSecretKey");
                if (!TextUtils.isEmpty(appSecretKey)) {
                    setDelegate(new GdtChannelProxy(userActionSetId, appSecretKey));
                }
            }
        }
    }

    /**
     * Mirrors applyChannel for the ini fallback with the same key priority; optString gives an
     * empty string for absent keys, so TextUtils.isEmpty covers both missing and blank values.
     */
    private void applyChannelJson(String json) {
        // Malformed JSON or invalid Base64 throws inside this block and is swallowed, which leaves
        // the delegate as it was.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String extraInfo = jsonObject.optString("extraInfo");
            if (!TextUtils.isEmpty(extraInfo)) {
                // The decoded bytes become a String in the platform default charset before they
                // are parsed.
                String s = new String(Base64.decode(extraInfo, Base64.DEFAULT));
                JSONObject extraInfoJsonObject = new JSONObject(s);
                String jrttAppId = extraInfoJsonObject.optString("jrttAppId");
                if (!TextUtils.isEmpty(jrttAppId)) {
                    delegate = new ChannelProxy(jrttAppId);
                } else {
                    String ksAppId = extraInfoJsonObject.optString("ksAppId");
                    if (!TextUtils.isEmpty(ksAppId)) {
                        String ksAppName = extraInfoJsonObject.optString("ksAppName");
                        if (!TextUtils.isEmpty(ksAppName)) {
                            delegate = new KsChannelProxy(ksAppId, ksAppName);
                            return;
                        }
                    }
                    String userActionSetId = extraInfoJsonObject.optString("userActionSetId");
                    if (!TextUtils.isEmpty(userActionSetId)) {
                        String appSecretKey = extraInfoJsonObject.optString("appSecretKey");
                        if (!TextUtils.isEmpty(appSecretKey)) {
                            delegate = new GdtChannelProxy(userActionSetId, appSecretKey);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
