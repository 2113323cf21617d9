/*
 * Wraps the map that MCReader builds; the reference is kept as given, so the getter returns that
 * same map.
 */
package com.u2020.sdk.mc;

import java.util.Map;

/**
 * The channel info written into the APK.
 */
public class Channel {
    private final Map<String, Object> extraInfo;

    /**
     * Package-private, so only code in this package, such as MCReader, creates a Channel.
     */
    Channel(Map<String, Object> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }
}
