/*
 * A singleton for the manifest's settings. load overwrites all four fields from one Bundle; before
 * load, channelType is NORMAL, the id and key are null and channelId is 0.
 */
package com.veltevio.sdkf.storage;

import android.os.Bundle;

/**
 * The game's settings from the manifest's meta-data, loaded by SdkBootstrap.
 */
public class SdkConfig {

    public enum ChannelType {
        NORMAL, PPTV
    }

    private static final SdkConfig instance = new SdkConfig();

    private ChannelType channelType = ChannelType.NORMAL;
    private String appId;
    private String appKey;
    private int channelId;

    public static SdkConfig getInstance() {
        return instance;
    }

    /**
     * metaData must not be null, since every read goes through it. The fields are set in order, so
     * if the channel type read throws, the id, key and channel id have already been replaced.
     */
    public void load(Bundle metaData) {
        appId = text(metaData, "GP_SDK_APP_ID");
        appKey = text(metaData, "GP_SDK_APP_KEY");
        // Numeric meta-data arrives as an Integer.
        channelId = metaData.getInt("GP_SDK_CHANNEL_ID");
        // A missing GP_SDK_CHANNEL_TYPE gives a null name, which valueOf rejects with
        // NullPointerException; any name other than NORMAL or PPTV throws
        // IllegalArgumentException.
        channelType = ChannelType.valueOf(metaData.getString("GP_SDK_CHANNEL_TYPE"));
    }

    // An id or key of digits alone arrives as a number, so it is read whatever its type.
    private static String text(Bundle metaData, String key) {
        Object value = metaData.get(key);
        // An Integer 90001 becomes "90001"; a missing key stays null.
        return value == null ? null : value.toString();
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getChannelId() {
        return channelId;
    }
}
