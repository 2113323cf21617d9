/*
 * Runs the SDK end to end inside a Robolectric-hosted app. GameApplication writes a one-entry APK
 * whose zip comment carries the channel's extraInfo, points sourceDir at it and calls
 * ComberAgent.init, so the channel is settled before any activity starts. The test then launches
 * whatever activity the manifest names as launcher and waits for it to start another. It resolves
 * that intent to GameActivity through the com.veltevio.sdk.MAIN filter it registered, starts that
 * screen, and sends one event of each kind through ComberAgent, which needs init to have run
 * first.
 */
package com.veltevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Log;

import com.u2020.sdk.logging.ComberAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK's start: a game's part, with Robolectric as the Android that hosts it. Run it with
 * mvn -B -ntp test -Dtest=ExampleGame -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGame.GameApplication.class)
public class ExampleGame {
    /** The game's Application: its APK carries a Kuaishou channel, then ComberAgent starts. */
    public static class GameApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            // The APK sits in the cache dir, so each run overwrites it; the classes.dex entry is
            // written because ZipOutputStream refuses to close a zip with no entries.
            File apk = new File(getCacheDir(), "game.apk");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry("classes.dex"));
                // Both ids are quoted strings here, but MCReader reads each value as text either
                // way.
                zip.setComment("{\"extraInfo\":{\"ksAppId\":\"90001\",\"ksAppName\":\"demo_game\"}}");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // Must come before init, because the channel is read from the APK at sourceDir when
            // the dispatcher's onInit runs.
            getApplicationInfo().sourceDir = apk.getPath();
            // The prefix "demo" names the ini entry used when the zip comment has no channel, as
            // the test's META-INF/abComberChannel.ini shows for prefix "ab".
            ComberAgent.init(this, 1001, "demo");
        }
    }

    /** The game's own screen, which answers com.veltevio.sdk.MAIN once the splash closes. */
    public static class GameActivity extends Activity {
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName game = new ComponentName(app, GameActivity.class);
        // The game screen exists only in the test's package manager, so it is added along with the
        // com.veltevio.sdk.MAIN filter that the splash's intent has to match.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, new IntentFilter("com.veltevio.sdk.MAIN"));

        // Android launches the manifest's launcher, the init splash.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is known only by its class name from the manifest, hence the unchecked
        // cast; setup drives it through create, start and resume.
        Activity splash = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        Intent main = null;
        // At most 500 rounds of a 10 ms real sleep plus a main-looper drain, about five seconds;
        // the sleeps let other threads run, and the first activity the app starts ends the loop.
        for (int i = 0; i < 500 && main == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            main = shadowOf(app).getNextStartedActivity();
        }
        // The started intent names an action, not a class, so the package manager maps it to the
        // activity that registered the filter.
        String screen = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        Log.i("ExampleGame", "splash closed: " + splash.isFinishing() + ", " + main.getAction() + " answered by " + screen);
        Robolectric.buildActivity((Class<Activity>) Class.forName(screen), main).setup();

        // Events are sent only after init and the screen's start; each forwards to the dispatcher
        // created in init.
        ComberAgent.onStart(new JSONObject());
        ComberAgent.onRegister(new JSONObject().put("reg_type", 1));
        ComberAgent.onLogin(new JSONObject().put("user_id", "u1001"));
        ComberAgent.onGameAction(new JSONObject().put("action_id", 2).put("role_id", "r1").put("role_name", "hero"));
        ComberAgent.onPurchase(new JSONObject().put("order_status_id", 1).put("order_id", "o1").put("product_id", "gems_60")
                .put("product_name", "60 gems").put("product_desc", "gems").put("pay_way_id", 1).put("pay_money", 6.0));
    }
}
