/*
 * Keeps SplashActivity.activityCount as the number of activities created but not yet destroyed
 * since these callbacks were registered; every other callback does nothing. An activity created
 * before registration is never counted, but it still decrements the count when it is destroyed.
 * The count is a plain static int, updated only from lifecycle callbacks, which Android delivers
 * on the main thread.
 */
package com.veltevio.sdk.view;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's live activities in SplashActivity.activityCount.
 */
class SplashLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    SplashLifecycleCallbacks(SplashActivity splash) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        SplashActivity.activityCount++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SplashActivity.activityCount--;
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
}
