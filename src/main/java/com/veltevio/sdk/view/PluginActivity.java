/*
 * An activity whose mode is chosen by intent extras. In loading mode it puts a dimmed, rounded
 * overlay with a spinner and text onto the window manager and publishes itself in the static
 * instance. In permission mode it checks a list of runtime permissions, asks for the missing ones,
 * and then runs one of two static callbacks. Running either callback clears both, so at most one
 * runs per request. Any other intent finishes at once, and finish always removes the overlay
 * first.
 */
package com.veltevio.sdk.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltevio.sdkf.loading.LoadingState;
import com.veltevio.sdkf.log.Logger2;
import com.veltevio.sdkf.util.DimenUtil;
import com.veltevio.sdkf.util.DisplayUtil;

import java.util.ArrayList;

public class PluginActivity extends Activity {

	private LinearLayout loadingView;
	private float density;
	/**
	 * Set only in loading mode and cleared in onDestroy, and only if it still points at this
	 * activity.
	 */
	public static PluginActivity instance;
	/**
	 * Run when every listed permission is held or granted, or when there is nothing to ask;
	 * permissionCallback runs when any is refused.
	 */
	public static Runnable loadedCallback;
	public static Runnable permissionCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getIntent().getBooleanExtra("GP_SDK_LOADINGACTIVITY", false)){
			// finish() does not return, so the setup below still runs for an already-finished
			// load.
			if(LoadingState.getInstance().isLoadingFinished()){
				finish();
			}
			// Read before the overlay is built, since showLoading scales every size by it.
			density = DisplayUtil.getDensity();
			instance = this;
			Logger2.log("PluginActivity","onCreate");
			// The posted runnable runs once the decor view is attached to the window.
			getWindow().getDecorView().post(new ShowLoadingRunnable(this));
		}else if(getIntent().getBooleanExtra("GP_SDK_REQUEST_PERMISSION", false)){

			String[] permissions;
			// Before M permissions are granted at install time, so the loaded path is taken
			// straight away.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				permissions = getIntent().getStringArrayExtra("GP_SDK_REQUEST_PERMISSION_LIST");
				ArrayList<String> permissionList = new ArrayList<String>();
				if(permissions != null && permissions.length > 0){
					boolean hasAll = true;
					for (String permission : permissions) {
						// Only the missing ones are collected: for [A, B] with A held, only [B] is
						// requested.
						if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
							permissionList.add(permission);
							hasAll = false;
						}
					}
					if (hasAll) {
						runLoadedCallback();
						finish();
					} else {
						// Code 100 is the only code onRequestPermissionsResult acts on.
						requestPermissions(permissionList.toArray(new String[permissionList.size()]), 100);
					}
				}else{
					// A null or empty list means nothing to ask, which counts as success.
					runLoadedCallback();
					finish();
				}
			}else{
				runLoadedCallback();
				finish();
			}
		}else{
			// An intent with neither mode flag closes the activity without running either
			// callback.
			finish();
		}
	}

	private void runLoadedCallback(){
		if(loadedCallback != null){
			loadedCallback.run();
			// Both are cleared so a later result cannot also run the other callback.
			loadedCallback = null;
			permissionCallback = null;
		}
	}

	private void runPermissionCallback(){
		if(permissionCallback != null){
			permissionCallback.run();
			permissionCallback = null;
			loadedCallback = null;
		}
	}

	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Other request codes are ignored and the activity stays open.
		if(requestCode == 100) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// An interrupted request gives empty results: nothing was granted.
				boolean hasAll = grantResults.length > 0;
				// For [GRANTED, DENIED] the loop stops at DENIED and the permission callback runs
				// instead.
				for(int result : grantResults){
					if(result != PackageManager.PERMISSION_GRANTED){
						hasAll = false;
						break;
					}
				}
				if(hasAll){
					runLoadedCallback();
				}else{
					runPermissionCallback();
				}
				// The activity closes whatever the result.
				finish();
			}else{
				runLoadedCallback();
				finish();
			}
		}
	}

	public void finish(){
		if (loadingView != null) {
			// The overlay sits in the window manager, not in the content view, so it has to be
			// removed separately; errors are printed and ignored so super.finish() still runs.
			if (loadingView.getParent() != null) {
				try {
					getWindowManager().removeView(loadingView);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer PluginActivity may already have replaced instance, so only this activity's own
		// reference is cleared.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onBackPressed() {

	}

	protected void showLoading(String text) {
		Logger2.log("PluginActivity","showloading");
		ProgressBar pb = new ProgressBar(this);
		// 25dp square; at density 2 that is 50px.
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams((int) (25.0F * density),
				(int) (25.0F * density));
		pb.setLayoutParams(param);
		pb.setIndeterminate(false);

		// The pivot is in absolute pixels at 12.5dp, the centre of the 25dp spinner, so it spins
		// in place: at density 2 the pivot is (25, 25).
		RotateAnimation rotateAnimation = new RotateAnimation(0.0F,
				360.0F, (int) (12.5D * this.density),
				(int) (12.5D * this.density));
		// One full turn every 2 seconds at constant speed, repeated without end.
		rotateAnimation.setDuration(2000L);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		pb.startAnimation(rotateAnimation);

		TextView loadingText = new TextView(this);
		LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textParam.setMargins(0, (int) (12.0F * density), 0, 0);
		loadingText.setLayoutParams(textParam);
		loadingText.setText(text);
		loadingText.setTextSize(DimenUtil.getTextSize(30));
		loadingText.setTextColor(Color.parseColor("#ffffff"));

		loadingView = new LinearLayout(this);
		ViewGroup.LayoutParams loadingViewParam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loadingView.setLayoutParams(loadingViewParam);
		loadingView.setPadding((int)(25.0F * density),
				(int)(20.0F * density), (int)(25.0F * density),
				(int)(20.0F * density));

		float radius = 10.0F * density;
		// Eight values, an x and y radius per corner, so all four corners get the same 10dp
		// rounding: 30px at density 3.
		float[] radii = new float[8];
		radii[0] = radius;
		radii[1] = radius;
		radii[2] = radius;
		radii[3] = radius;
		radii[4] = radius;
		radii[5] = radius;
		radii[6] = radius;
		radii[7] = radius;
		RoundRectShape shape = new RoundRectShape(radii, null, null);
		ShapeDrawable drawable = new ShapeDrawable(shape);
		// Black at alpha 0x99, roughly 60 percent opaque.
		drawable.getPaint().setColor(Color.parseColor("#99000000"));
		loadingView.setBackgroundDrawable(drawable);
		loadingView.setOrientation(LinearLayout.VERTICAL);
		loadingView.setGravity(Gravity.CENTER);

		loadingView.addView(pb);
		loadingView.addView(loadingText);

		WindowManager windowMgr = getWindowManager();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// An application window shares the activity's window token, which is why finish removes it
		// before the activity goes away.
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// FLAG_DIM_BEHIND with 0.5 darkens everything behind the small overlay by half.
		layoutParams.dimAmount = 0.5F;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
		layoutParams.format = PixelFormat.RGBA_8888;
		// loadingView is kept in the field because finish needs it to remove the overlay.
		windowMgr.addView(loadingView, layoutParams);
	}
}
