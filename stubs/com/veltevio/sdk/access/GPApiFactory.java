// Stand-in for the game platform's sign-in SDK, which can't be had here: gives the one GPApi.
package com.veltevio.sdk.access;

public class GPApiFactory {
    private static final GPApi api = new GPApi();

    public static GPApi getGPApi() {
        return api;
    }
}
