/*
 * Shows a splash screen built in code and hands off to the package's main activity when it closes.
 * onCreate bootstraps the SDK, registers lifecycle callbacks once per process, builds a white
 * RelativeLayout holding three views, sizes them through updateLayout and fades the layout in over
 * two seconds. updateLayout picks landscape or portrait images and sizes from the current screen
 * metrics and the configured channel id, and onConfigurationChanged reruns it with fresh metrics.
 * Two signals feed a handler, which finishes the activity only after both have arrived, in either
 * order, and finish then starts the main activity.
 */
package com.veltevio.sdk.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.veltevio.sdkf.common.DrawableLoader;
import com.veltevio.sdkf.common.SdkBootstrap;
import com.veltevio.sdkf.storage.SdkConfig;

import java.lang.ref.WeakReference;

/**
 * 闪屏Activity,展示闪屏,关闭时启动主Activity。
 */
public class SplashActivity extends Activity {

    /**
     * Read in onCreate, where any value above 1 makes the new instance finish at once; this class
     * never writes it.
     */
    static int activityCount = 1;
    protected Context context;
    private RelativeLayout relativeLayout;
    private View backgroundView;
    private View iconView;
    private View bottomView;
    private int screenWidth;
    private int screenHeight;
    /**
     * The handler holds the activity only weakly, so a pending message does not keep a destroyed
     * splash alive; its two flags belong to this one activity instance.
     */
    private Handler handler = new SplashHandler(this);
    /**
     * Static, so the callbacks are registered with the application at most once per process,
     * however many splash instances are created.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the duplicate check, so the SDK bootstrap happens even for an instance that
        // finishes straight away.
        SdkBootstrap.init(getApplication());
        // Activity lifecycle callbacks exist only from API 14, hence the version guard; the null
        // check keeps a later onCreate from registering a second copy.
        if (lifecycleCallbacks == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            lifecycleCallbacks = new SplashLifecycleCallbacks(this);
            this.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        Log.i("SplashActivity", "sActivityCount " + activityCount);
        // A duplicate instance finishes before any view is built; because finish() is overridden,
        // this path still starts the main activity.
        if (activityCount > 1) {
            this.finish();
            return;
        }

        // context stays null on the early-exit path above; updateLayout and onConfigurationChanged
        // use it, so it must be set before either runs.
        context = this;

        // Raw display pixels are cached in screenWidth and screenHeight, and every size in the
        // layout helpers is a fraction of these.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // 初始化view
        relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundColor(Color.WHITE);
        backgroundView = new View(this);
        iconView = new View(this);
        bottomView = new View(this);

        // Views added later draw above earlier ones, so the stacking is background, then icon,
        // then bottom image.
        relativeLayout.addView(backgroundView);
        relativeLayout.addView(iconView);
        relativeLayout.addView(bottomView);

        // 更新UI
        updateLayout();
        // Below API 14 the fade is skipped and the layout appears at full opacity; otherwise the
        // whole layout goes from alpha 0 to 1 over 2000 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(relativeLayout,
                    View.ALPHA, new float[]{0.0F, 1.0F});
            animator.setDuration(2000);
            animator.start();
        }
    }

    /**
     * 更新UI
     */
    private void updateLayout() {

        // 初始化参数
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // New params are made on every call, so rules added in an earlier pass never carry over
        // after a rotation; each starts as MATCH_PARENT, and any size a helper leaves alone fills
        // the layout.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // 设置contentView
        setContentView(relativeLayout);

        // 判断是否横屏
        boolean isLand = (screenWidth > screenHeight);
        // The channel id picks one of three icon and bottom geometries in the helpers: 1 or 2, 3,
        // or any other value.
        int channelId = SdkConfig.getInstance().getChannelId();

        // 设置backgroundView
        backgroundParams.width = screenWidth;
        if (isLand) {
            // Landscape keeps a 1280:720 ratio from the screen width, so 1920 px wide gives
            // 1920*720/1280 = 1080 px high; integer division rounds down.
            backgroundParams.height = backgroundParams.width * 720 / 1280;
            backgroundView.setBackgroundDrawable(DrawableLoader.load("gp_sdk_splash_bg_landscape.png", context, screenWidth, screenHeight));
            iconView.setBackgroundDrawable(DrawableLoader.load("gp_sdk_splash_icon_landscape.png", context, screenWidth, screenHeight));
        } else {
            // Portrait keeps 1080:1125, so 1080 wide gives 1125 high. backgroundView has no rules, so it
            // sits at the top-left.
            backgroundParams.height = backgroundParams.width * 1125 / 1080;
            backgroundView.setBackgroundDrawable(DrawableLoader.load("gp_sdk_splash_bg_portrait.png", context, screenWidth, screenHeight));
            iconView.setBackgroundDrawable(DrawableLoader.load("gp_sdk_splash_icon_portrait.png", context, screenWidth, screenHeight));
        }

        // 设置iconView
        layoutIcon(iconParams, isLand, channelId);

        // 设置bottomView
        layoutBottom(bottomParams, isLand, channelId);
        // The same bottom image is used in both orientations; only its size and position differ.
        bottomView.setBackgroundDrawable(DrawableLoader.load("gp_sdk_splash_icon_bottom.png", context, screenWidth, screenHeight));

        // The params are attached only after both helpers have filled them, and each view is then
        // asked to lay out again so that a rerun from onConfigurationChanged takes effect.
        backgroundView.setLayoutParams(backgroundParams);
        iconView.setLayoutParams(iconParams);
        bottomView.setLayoutParams(bottomParams);

        backgroundView.requestLayout();
        iconView.requestLayout();
        bottomView.requestLayout();
    }

    /**
     * The icon height is a fixed fraction of screen height and the width follows from a fixed
     * aspect ratio. For example, channel 1 in portrait on a 1920 px tall screen gives height
     * (int)(0.425*1920) = 816, width 816*262/272 = 786 and top margin (int)(0.21*1920) = 403.
     */
    private void layoutIcon(RelativeLayout.LayoutParams params, boolean isLand, int channelId) {
        if (channelId == 1 || channelId == 2) {
            if (isLand) {
                params.topMargin = (int) (0.15 * screenHeight);
                params.height = (int) (0.563 * screenHeight);
                params.width = params.height * 198 / 203;
            } else {
                params.topMargin = (int) (0.210 * screenHeight);
                params.height = (int) (0.425 * screenHeight);
                params.width = params.height * 262 / 272;
            }
        } else if (channelId == 3) {
            if (isLand) {
                params.height = (int) (0.478 * screenHeight);
                params.width = params.height * 270 / 172;
                // This is the only case that centres the icon vertically and sets no top margin;
                // every case then centres it horizontally.
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                params.topMargin = (int) (0.242 * screenHeight);
                params.height = (int) (0.338 * screenHeight);
                params.width = params.height * 231 / 216;
            }
        } else {
            if (isLand) {
                params.topMargin = (int) (0.300 * screenHeight);
                params.height = (int) (0.227 * screenHeight);
                params.width = params.height * 660 / 245;
            } else {
                params.topMargin = (int) (0.196 * screenHeight);
                params.height = (int) (0.268 * screenHeight);
                params.width = params.height * 326 / 515;
            }
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * Places bottomView centred on the parent's bottom edge, raised by a margin that is a fraction
     * of screen height. For example, the default channel in portrait at 1920 px gives height
     * (int)(0.057*1920) = 109, width 109*602/116 = 565 and bottom margin (int)(0.109*1920) = 209.
     */
    private void layoutBottom(RelativeLayout.LayoutParams params, boolean isLand, int channelId) {
        // For channel 3 the params stay MATCH_PARENT with no rules, so bottomView and its bottom image
        // span the whole layout.
        if (channelId == 3)
            return;
        if (channelId == 1 || channelId == 2) {
            if (isLand) {
                params.bottomMargin = (int) (0.108 * screenHeight);
                params.height = (int) (0.125 * screenHeight);
                params.width = params.height * 170 / 45;
            } else {
                params.bottomMargin = (int) (0.07 * screenHeight);
                params.height = (int) (0.067 * screenHeight);
                params.width = params.height * 162 / 43;
            }
        } else {
            if (isLand) {
                params.bottomMargin = (int) (0.263 * screenHeight);
                params.height = (int) (0.102 * screenHeight);
            } else {
                params.bottomMargin = (int) (0.109 * screenHeight);
                params.height = (int) (0.057 * screenHeight);
            }
            // Shared by both orientations of the default case, so the bottom image keeps a 602:116
            // ratio there.
            params.width = params.height * 602 / 116;
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /**
     * Runs only for configuration changes the activity declares it handles itself; for any other
     * change the system recreates the activity and onCreate runs again. Metrics are read again
     * before updateLayout so the landscape test and every size match the new screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 设置新的参数
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        updateLayout();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sends message 1001, which the handler records as the splash flag. A Handler built with no
     * looper argument posts to the thread it was created on, here the main thread, so the finish
     * runs there whichever thread calls this.
     */
    protected void signalFirstDone() {
        handler.sendEmptyMessage(1001);
    }

    /**
     * Sends message 1002, which the handler records as the init flag.
     */
    protected void signalSecondDone() {
        handler.sendEmptyMessage(1002);
    }

    /**
     * Every finish, including the early exit in onCreate, first starts the activity for action
     * com.veltevio.sdk.MAIN within this package.
     */
    @Override
    public void finish() {
        // The main activity is started before super.finish(), and setPackage limits the implicit
        // intent to this app's own package; overridePendingTransition(0, 0) removes the switch
        // animation.
        Intent intent = new Intent("com.veltevio.sdk.MAIN");
        intent.setPackage(this.getPackageName());
        startActivity(intent);
        overridePendingTransition(0, 0);
        super.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is consumed, so back cannot dismiss the splash; the up
        // event and all other keys pass through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // 闪屏期间屏蔽返回键
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 两个信号都收到后关闭闪屏
     */
    private static class SplashHandler extends Handler {
        /**
         * A weak reference lets the static handler outlive the activity without holding it, and
         * messages that arrive after it is collected are dropped when get() returns null.
         */
        private final WeakReference<Activity> activityRef;
        private boolean splashDone = false;
        private boolean initDone = false;

        public SplashHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = activityRef.get();
            if (activity == null)
                return;

            // Each message sets its own flag and finishes only if the other flag is already set,
            // so whichever of 1001 and 1002 arrives second closes the splash. For example, 1002
            // then 1001 sets initDone, then sets splashDone, finds initDone true and finishes.
            switch (msg.what) {
                case 1001: {
                    splashDone = true;
                    if (initDone) {
                        activity.overridePendingTransition(0, 0);
                        activity.finish();
                    }
                    break;
                }
                case 1002: {
                    initDone = true;
                    if (splashDone) {
                        activity.overridePendingTransition(0, 0);
                        activity.finish();
                    }
                    break;
                }
            }
        }
    }
}
