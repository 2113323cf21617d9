/*
 * Static store that ComberAgent and the channels share: the OAID set through ComberAgent.setOAID,
 * and the channel file prefix set in init.
 */
package com.u2020.sdk.logging.config;

/**
 * What ComberAgent keeps for the channels.
 */
public class SdkConfig {
    public static String oaid;
    /**
     * Empty rather than null until init sets it.
     */
    private static String channelFilePrefix = "";

    public static String getChannelFilePrefix() {
        return channelFilePrefix;
    }

    public static void setChannelFilePrefix(String prefix) {
        channelFilePrefix = prefix;
    }
}
