/*
 * Drives the splash activities through Robolectric. When init succeeds, GPSplashActivity finishes
 * itself and any loading PluginActivity, marks LoadingState finished and starts the
 * com.veltevio.sdk.MAIN intent. SplashActivity closes on two signals, holds back the back key, and
 * closes at once when another activity already lives. The tests also check layout sizes for the
 * default channel and for channel 3. Metadata is put on Robolectric's package info before each
 * build, and static state is reset in @Before; PluginActivityTest reuses resetStatics and
 * awaitInit.
 */
package com.veltevio.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.veltevio.sdkf.loading.LoadingState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GPSplashActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resetStatics();
    }

    /** The splash and loading state is process-wide, and outlives one test's application. */
    static void resetStatics() {
        // Starts at 1, so creating one plain Activity later brings it to 2, the value that
        // closesAtOnceWhenAnotherActivityLivesAndBlocksBack checks.
        SplashActivity.activityCount = 1;
        // Set through reflection because the test cannot assign this field directly.
        ReflectionHelpers.setStaticField(SplashActivity.class, "lifecycleCallbacks", null);
        GPSplashActivity.initSuccess = false;
        PluginActivity.instance = null;
        LoadingState.getInstance().setLoadingFinished(false);
    }

    /**
     * Edits to this bundle are what the package manager returns on later metadata reads, so a key
     * must be put before the activity that reads it is built.
     */
    static Bundle metaData(Application app) {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /** Runs the main looper until the init thread's broadcast has closed the splash. */
    static void awaitInit() throws InterruptedException {
        // Polls for up to 200 rounds of 10 ms, about two seconds. Each round idles the main looper
        // so a broadcast posted from the init thread can be delivered.
        for (int i = 0; i < 200 && !GPSplashActivity.initSuccess; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs whatever was posted after initSuccess turned true, such as finishing
        // the splash.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStartedMain() {
        // getNextStartedActivity removes the oldest recorded start. Checking the package as well
        // as the action shows the intent is limited to this app.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("com.veltevio.sdk.MAIN", main.getAction());
        assertEquals(app.getPackageName(), main.getPackage());
    }

    @Test
    public void normalChannelInitBroadcastClosesSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(GPSplashActivity.class).setup().get();
        awaitInit();
        assertTrue(GPSplashActivity.initSuccess);
        assertTrue(LoadingState.getInstance().isLoadingFinished());
        assertTrue(splash.isFinishing());
        assertStartedMain();
    }

    @Test
    public void pptvChannelClosesOnSuccessElseToasts() {
        metaData(app).putString("GP_SDK_CHANNEL_TYPE", "PPTV");
        // Built first so the test can see that a successful init also finishes a loading
        // PluginActivity.
        Activity loading = Robolectric.buildActivity(PluginActivity.class, new Intent().putExtra("GP_SDK_LOADINGACTIVITY", true)).setup().get();
        ActivityController<GPSplashActivity> first = Robolectric.buildActivity(GPSplashActivity.class).setup();
        // On this channel one idle of the main looper is enough, with no wait on another thread as
        // in awaitInit.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GPSplashActivity.initSuccess);
        assertTrue(first.get().isFinishing());
        // Init success also finishes loading, as on the NORMAL channel.
        assertTrue(LoadingState.getInstance().isLoadingFinished());
        assertTrue(loading.isFinishing());
        assertStartedMain();
        first.destroy();

        // Reset by hand because resetStatics runs only in @Before.
        GPSplashActivity.initSuccess = false;
        // An empty app key makes init fail. The failure toast is shown, the splash stays open and
        // the flag stays false.
        metaData(app).putString("GP_SDK_APP_KEY", "");
        Activity splash = Robolectric.buildActivity(GPSplashActivity.class).setup().get();
        assertEquals("初始化失败，请检查网络并重启游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertFalse(GPSplashActivity.initSuccess);
    }

    @Test
    public void twoSignalsCloseSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.signalSecondDone();
        // After the second signal alone the splash stays open; it finishes only after the first
        // signal arrives as well.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.isFinishing());
        splash.signalFirstDone();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertStartedMain();
    }

    @Test
    public void closesAtOnceWhenAnotherActivityLivesAndBlocksBack() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back key down is consumed while key up is not, and the splash does not finish, so back
        // cannot close it.
        assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());
        // The first splash counts as the one live activity.
        Robolectric.buildActivity(Activity.class).create();
        assertEquals(2, SplashActivity.activityCount);
        // With create() only, this second splash finishes during creation and starts MAIN because
        // another activity is already counted.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertTrue(second.isFinishing());
        assertStartedMain();
    }

    private static RelativeLayout.LayoutParams params(Activity splash, String view) {
        // Reads a view field of the activity by name. The cast holds only while that view's parent
        // is a RelativeLayout.
        return (RelativeLayout.LayoutParams) ReflectionHelpers.<View>getField(splash, view).getLayoutParams();
    }

    @Test
    public void defaultChannelPortraitLayout() {
        // At mdpi one dp is one pixel, so the asserted pixel values are dp on a 400 by 800
        // portrait screen.
        RuntimeEnvironment.setQualifiers("w400dp-h800dp-port-mdpi");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RelativeLayout.LayoutParams bg = params(splash, "backgroundView"), icon = params(splash, "iconView"), bottom = params(splash, "bottomView");
        assertEquals(400, bg.width);
        assertEquals(416, bg.height);
        assertEquals(156, icon.topMargin);
        assertEquals(214, icon.height);
        assertEquals(135, icon.width);
        assertEquals(RelativeLayout.TRUE, icon.getRule(RelativeLayout.CENTER_HORIZONTAL));
        assertEquals(87, bottom.bottomMargin);
        assertEquals(45, bottom.height);
        assertEquals(233, bottom.width);
        assertEquals(RelativeLayout.TRUE, bottom.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertTrue(ReflectionHelpers.<View>getField(splash, "iconView").getBackground() != null);
    }

    @Test
    public void channel3TurnedToLandscapeLayout() {
        // Channel id 3 changes the layout even in portrait: the icon is 270 tall here against 214
        // on the default channel.
        metaData(app).putInt("GP_SDK_CHANNEL_ID", 3);
        RuntimeEnvironment.setQualifiers("w400dp-h800dp-port-mdpi");
        ActivityController<GPSplashActivity> controller = Robolectric.buildActivity(GPSplashActivity.class).setup();
        assertEquals(270, params(controller.get(), "iconView").height);
        RuntimeEnvironment.setQualifiers("w800dp-h400dp-land-mdpi");
        // The activity is read again through controller.get() after the change, since the
        // controller may hold a recreated instance.
        controller.configurationChange(app.getResources().getConfiguration());
        RelativeLayout.LayoutParams bg = params(controller.get(), "backgroundView"), icon = params(controller.get(), "iconView"), bottom = params(controller.get(), "bottomView");
        assertEquals(450, bg.height);
        assertEquals(191, icon.height);
        assertEquals(299, icon.width);
        assertEquals(RelativeLayout.TRUE, icon.getRule(RelativeLayout.CENTER_VERTICAL));
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, bottom.width);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, bottom.height);
        // getRule gives 0 for a rule that is not set, so the bottom view is no longer pinned to
        // the parent's bottom in landscape.
        assertEquals(0, bottom.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
    }
}
