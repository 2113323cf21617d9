/*
 * Exercises ComberAgent against the channel code inside Robolectric, taking each channel's logged
 * calls as evidence. Each test writes an APK whose zip comment or ini entry names a channel, calls
 * init and sends events, then reads ShadowLog. Because ComberAgent and the channels keep static
 * state, setUp resets it by reflection, and startedChannel resets it again after each run so that
 * several channels can be tried in one test. tearDown puts SDK_INT back after the tests that lower
 * it.
 */
package com.u2020.sdk.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;

import com.bytedance.hume.readapk.HumeSDK;
import com.u2020.sdk.logging.config.SdkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ComberAgentTest {
    /**
     * The test's Robolectric application; apk writes into its cache dir and repoints its
     * sourceDir.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The channels keep process-wide state, which outlives one test's application.
        for (String[] fields : new String[][]{
                {"com.u2020.sdk.logging.ad.channel.AppLogBridge", "appId", "initialized", "permissionsGranted", "currentActivityName"},
                {"com.u2020.sdk.logging.ad.gdt.GdtHelper", "actionSetId", "appSecret", "permissionsGranted"},
                {"com.u2020.sdk.logging.ad.kuaishou.KsMonitor", "appId", "appName", "permissionsGranted", "oaid", "monitorInitialized", "pageResumed"}}) {
            Class<?> c = Class.forName(fields[0]);
            for (int i = 1; i < fields.length; i++) {
                ReflectionHelpers.setStaticField(c, fields[i], c.getDeclaredField(fields[i]).getType() == boolean.class ? false : null);
            }
        }
        // Clears the existing list in place rather than replacing it, since the field is final.
        ReflectionHelpers.<List<?>>getStaticField(ComberAgent.class, "oaidObservers").clear();
        SdkConfig.oaid = null;
        HumeSDK.channel = null;
    }

    @After
    public void tearDown() {
        // Tests that set SDK_INT to 28 would otherwise leave that level for the next test; it is
        // set back to 35.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /** Writes the APK: extraInfo as its zip comment, or an ini entry, and points sourceDir at it. */
    private void apk(String comment, String entry, String text) throws Exception {
        // Always base.apk, so each call overwrites the previous APK.
        File file = new File(app.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // A named entry carries the ini text; with no name, a classes.dex entry is still
            // written, because the zip needs one entry before the comment can be set.
            zip.putNextEntry(new ZipEntry(entry == null ? "classes.dex" : entry));
            if (text != null) {
                zip.write(text.getBytes("UTF-8"));
            }
            if (comment != null) {
                zip.setComment(comment);
            }
        }
        // Must come before init, which reads the channel from the APK at sourceDir.
        app.getApplicationInfo().sourceDir = file.getPath();
    }

    /**
     * Puts every value as a string, so numeric ids need a hand-written comment, as in
     * channelFromApkCommentByPrecedence.
     */
    private static String extraInfo(String... pairs) throws Exception {
        JSONObject info = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            info.put(pairs[i], pairs[i + 1]);
        }
        return new JSONObject().put("extraInfo", info).toString();
    }

    /**
     * Values keep their Java types, so ints, doubles and strings reach the event methods as such.
     */
    private static JSONObject event(Object... pairs) throws Exception {
        JSONObject event = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            event.put((String) pairs[i], pairs[i + 1]);
        }
        return event;
    }

    /**
     * Returns everything logged since the last call and then clears it, so each assertion sees
     * only its own step's lines.
     */
    private static String log() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            text.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        ShadowLog.clear();
        return text.toString();
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, without any real
     * waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Site id 7 shows up as channel=7 in the logs, and prefix "ab" makes the ini entry
     * META-INF/abComberChannel.ini. Calling setUp after the capture wipes the channel statics, so
     * the next apk call picks its channel from scratch.
     */
    private String startedChannel() throws Exception {
        ComberAgent.init(app, 7, "ab");
        ComberAgent.onStart(new JSONObject());
        String log = log();
        setUp();
        return log;
    }

    @Test
    public void channelFromApkCommentByPrecedence() throws Exception {
        // With jrttAppId and the ksAppId pair both present, the AppLog channel is expected to win.
        apk(extraInfo("jrttAppId", "j1", "ksAppId", "k1", "ksAppName", "game"), null, null);
        assertTrue(startedChannel().contains("AppLog: init appId=j1, channel=7"));
        // A numeric id picks its channel as the quoted one does.
        apk("{\"extraInfo\":{\"jrttAppId\":318804}}", null, null);
        assertTrue(startedChannel().contains("AppLog: init appId=318804, channel=7"));
        // The ksAppId/ksAppName pair is expected to win over the userActionSetId/appSecretKey
        // pair, with no GDTAction line logged.
        apk(extraInfo("ksAppId", "k1", "ksAppName", "game", "userActionSetId", "u1", "appSecretKey", "s1"), null, null);
        String ks = startedChannel();
        assertTrue(ks.contains("TurboAgent: init appId=k1, appName=game, channel=7"));
        assertFalse(ks.contains("GDTAction"));
        // A ksAppId without its name falls through to the GDT pair.
        apk(extraInfo("ksAppId", "k1", "userActionSetId", "u1", "appSecretKey", "s1"), null, null);
        assertTrue(startedChannel().contains("GDTAction: init userActionSetId=u1, appSecretKey=s1, channel=7"));
    }

    @Test
    public void channelFromIniFileElseNone() throws Exception {
        // The ini's extraInfo is the channel JSON in Base64; NO_WRAP keeps line breaks out of the
        // string.
        String ks = Base64.encodeToString(new JSONObject().put("ksAppId", "k2").put("ksAppName", "g2").toString().getBytes(), Base64.NO_WRAP);
        // There is no zip comment here, so the channel has to come from the ini entry built from
        // the prefix "ab".
        apk(null, "META-INF/abComberChannel.ini", new JSONObject().put("extraInfo", ks).toString());
        // An OAID known before the channel registers for it is handed on at once.
        ComberAgent.setOAID("oaid-0");
        assertTrue(startedChannel().contains("TurboAgent: init appId=k2, appName=g2, channel=7, debug=true, oaid=oaid-0"));
        // Text that is not valid Base64 is expected to set up no channel proxy.
        apk(null, "META-INF/abComberChannel.ini", "{\"extraInfo\":\"%%not base64%%\"}");
        assertFalse(startedChannel().contains("ChannelProxy"));
        // An APK with neither a comment nor an ini entry is expected to give no channel either.
        apk(null, null, null);
        assertFalse(startedChannel().contains("ChannelProxy"));
    }

    @Test
    public void appLogStartsLateWithOaidAndReplaysResume() throws Exception {
        apk(extraInfo("jrttAppId", "j1"), null, null);
        // Set before init; getMediaChannel is expected to report it once init has run and an
        // activity is set up.
        HumeSDK.channel = "media_1";
        ComberAgent.init(app, 7, "");
        // Resumed before onStart, so the channel has to replay this resume when it starts.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("media_1", ComberAgent.getMediaChannel());
        ComberAgent.setOAID("oaid-1");
        SharedPreferences oaid = app.getSharedPreferences("device_register_oaid_refine", Context.MODE_PRIVATE);
        // Drops the log so far, so that started holds only what onStart produces.
        log();
        ComberAgent.onStart(new JSONObject());
        String started = log();
        assertTrue(started.contains("AppLog: init appId=j1"));
        assertTrue(started.contains("AppLog: onActivityResumed android.app.Activity, " + activity.get().hashCode()));
        // AppLog's start is expected only after a delay, which idle(1500) lets pass.
        assertFalse(started.contains("AppLog: start"));
        idle(1500);
        assertTrue(log().contains("AppLog: start"));
        // The OAID set before onStart is expected to be stored as the JSON {"id":"oaid-1"} in that
        // preferences file.
        assertEquals("oaid-1", new JSONObject(oaid.getString("oaid", "")).getString("id"));
        activity.pause();
        assertTrue(log().contains("AppLog: onPause"));

        // An id already stored is kept.
        setUp();
        ComberAgent.setOAID("oaid-2");
        // An id already stored before init is expected to survive the start, so the new OAID does
        // not replace it.
        oaid.edit().putString("oaid", "{\"id\":\"old\"}").commit();
        ComberAgent.init(app, 7, "");
        ComberAgent.onStart(new JSONObject());
        idle(1500);
        assertEquals("old", new JSONObject(oaid.getString("oaid", "")).getString("id"));
    }

    @Test
    public void appLogReports() throws Exception {
        apk(extraInfo("jrttAppId", "j1"), null, null);
        ComberAgent.init(app, 7, "");
        // reg_type 3 is expected to be reported as type=3, and the empty event right after it as
        // type=unknown.
        ComberAgent.onRegister(event("reg_type", 3));
        ComberAgent.onRegister(event());
        ComberAgent.onLogin(event());
        // action_id 2 is expected to report a role creation and 4 a level update, while 3 reaches
        // only the proxy, as the expected lines show.
        ComberAgent.onGameAction(event("action_id", 2, "role_id", "r1"));
        ComberAgent.onGameAction(event("action_id", 4, "role_level", 9));
        ComberAgent.onGameAction(event("action_id", 3, "role_level", 9));
        // The base order has no product_desc; the first checkout lacks it and is expected not to
        // be reported, while the second adds it.
        JSONObject order = event("order_id", "o1", "product_id", "p1", "product_name", "gems", "pay_money", 6.99, "pay_way_id", 2);
        ComberAgent.onCheckout(order);
        ComberAgent.onCheckout(new JSONObject(order.toString()).put("product_desc", "pack"));
        // Only order_status_id 1 is expected to report a purchase. The expected amount=6 shows
        // 6.99 cut to a whole number, and channel=2 comes from pay_way_id.
        ComberAgent.onPurchase(new JSONObject(order.toString()).put("product_desc", "pack").put("order_status_id", 2));
        ComberAgent.onPurchase(new JSONObject(order.toString()).put("product_desc", "pack").put("order_status_id", 1));
        String log = log();
        assertTrue(log.contains("onEventRegister type=3, success=true\nChannelProxy: onRegister\nGameReportHelper: onEventRegister type=unknown"));
        assertTrue(log.contains("onEventLogin type=unknown"));
        assertTrue(log.contains("onEventCreateGameRole roleId=r1\nChannelProxy: onGameAction\nGameReportHelper: onEventUpdateLevel level=9\nChannelProxy: onGameAction\nChannelProxy: onCheckout"));
        // Splitting on the marker and subtracting one counts its occurrences, so exactly one
        // checkout report is expected.
        assertEquals(1, log.split("onEventCheckOut").length - 1);
        assertTrue(log.contains("onEventCheckOut type=pack, name=gems, id=p1, num=1, virtualCurrency=true, virtualCurrencyName=gems, currency=RMB, success=true, amount=6"));
        assertEquals(1, log.split("onEventPurchase").length - 1);
        assertTrue(log.contains("onEventPurchase type=pack, name=gems, id=p1, num=1, channel=2, currency=RMB, success=true, amount=6"));
    }

    @Test
    public void appLogWaitsForPermissionOnApi23To28() throws Exception {
        // Level 28 falls in the 23 to 28 range in which AppLog's init is expected to wait for the
        // permission result.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        apk(extraInfo("jrttAppId", "j1"), null, null);
        ComberAgent.init(app, 7, "");
        ComberAgent.onStart(new JSONObject());
        assertFalse(log().contains("AppLog: init"));
        // A denied result (-1) still releases the wait, and isPermissionsBack is expected to be
        // saved in comber_stat.
        ComberAgent.onRequestPermissionsResult(1, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{-1});
        assertTrue(log().contains("AppLog: init appId=j1"));
        assertTrue(app.getSharedPreferences("comber_stat", Context.MODE_PRIVATE).getBoolean("isPermissionsBack", false));
    }

    @Test
    public void gdtGatesStartAndReportsPurchaseInCents() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        apk(extraInfo("userActionSetId", "u1", "appSecretKey", "s1"), null, null);
        ComberAgent.init(app, 7, "");
        ComberAgent.onStart(new JSONObject());
        assertFalse(log().contains("START_APP"));
        // Even an empty permission result is expected to let START_APP through, with imei=null.
        ComberAgent.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(log().contains("GDTAction: logAction START_APP, imei=null"));
        ComberAgent.onRegister(event("reg_type", 1));
        ComberAgent.onGameAction(event("action_id", 2, "role_name", "hero"));
        // pay_money 6.5 is expected to be logged as value 650, that is, in cents.
        ComberAgent.onPurchase(event("order_status_id", 1, "order_id", "o1", "product_id", "p1", "pay_money", 6.5));
        String log = log();
        assertTrue(log.contains("ActionUtils: onRegister method=1, success=true"));
        assertTrue(log.contains("ActionUtils: onCreateRole roleName=hero"));
        assertTrue(log.contains("logAction PURCHASE {") && log.contains("\"value\":650"));
    }

    @Test
    public void kuaishouStartsTurboAgentOnceWithOaid() throws Exception {
        apk(extraInfo("ksAppId", "k1", "ksAppName", "game"), null, null);
        ComberAgent.init(app, 7, "");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Setting the OAID before onStart is not enough to start TurboAgent.
        ComberAgent.setOAID("oaid-k");
        assertFalse(log().contains("TurboAgent"));
        ComberAgent.onStart(new JSONObject());
        // The second onStart must not init again; the split count below expects a single init
        // line.
        ComberAgent.onStart(new JSONObject());
        String log = log();
        assertEquals(1, log.split("TurboAgent: init").length - 1);
        // The resume from setup is expected to be replayed as onPageResume, right after init and
        // onAppActive.
        assertTrue(log.contains("init appId=k1, appName=game, channel=7, debug=true, oaid=oaid-k\nTurboAgent: onAppActive\nTurboAgent: onPageResume"));
        // A pause and resume after init are expected to be forwarded as onPagePause and
        // onPageResume.
        activity.pause().resume();
        ComberAgent.onRegister(event());
        ComberAgent.onGameAction(event("action_id", 4, "role_level", 5));
        ComberAgent.onPurchase(event("order_status_id", 1, "order_id", "o1", "pay_money", 6.0));
        log = log();
        assertTrue(log.contains("TurboAgent: onPagePause"));
        assertTrue(log.contains("TurboAgent: onPageResume"));
        assertTrue(log.contains("TurboAgent: onRegister"));
        assertTrue(log.contains("TurboAgent: onGameUpgradeRole level=5"));
        assertTrue(log.contains("TurboAgent: onPay amount=6.0"));
    }
}
