/*
 * Callback that ComberAgent invokes with the OAID when it is set or on late registration.
 */
package com.u2020.sdk.logging;

/**
 * Told the device's OAID once ComberAgent has one.
 */
public interface OAIDObserver {
    void valid(String oaid);
}
