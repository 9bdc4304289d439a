/*
 * Shows a smart banner inside a FrameLayout that it adds to the caller's view group, and manages
 * interstitial ads through static fields that every instance shares. The constructor must run
 * first: it builds the hidden container and the listener that reveals the container and animates
 * the banner once an ad loads. loadBanner then replaces any earlier banner. showInterstitial does
 * its work on the UI thread, waits at least three minutes between counted shows, retries a minute
 * apart and counts each show. reset clears that shared state and removes the banner.
 */
package com.zalvabex.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Method;
import java.util.Random;

public final class AdHelper {
	private static final String tag = AdHelper.class.getSimpleName();

	public static String bannerUnitId = "YOUR_BANNER_AD_UNIT_ID";
	/**
	 * Static, so one interstitial and its load state are shared by every activity and AdHelper
	 * instance; reset() drops it.
	 */
	public static InterstitialAd interstitialAd;

	private Activity activity;
	private AdView bannerView;
	private ViewGroup container;
	private Random random = new Random();

	private AdListener adListener;
	/**
	 * Set once the current interstitialAd has been shown or given up on; while it is true, the
	 * next eligible call builds a fresh ad.
	 */
	private static boolean interstitialShown = false;
	/**
	 * Time in ms of the last counted show. Its starting value of 0 lets the first call pass the
	 * 180000 ms gate.
	 */
	private static long lastInterstitialTime = 0;
	private Handler handler;
	private static int interstitialShownCount = 0;
	/**
	 * Counts the checks that found no loaded ad; the third one in a row gives up.
	 */
	private static int failedLoadCount = 0;
	private static boolean allowRepeatInterstitials = false;
	@SuppressWarnings("UnusedParameters")
	public AdHelper(Activity activity, Bundle savedInstanceState,
			ViewGroup parent, String bannerUnitId) {
		this.activity = activity;
		this.handler = new Handler();
		AdHelper.bannerUnitId = bannerUnitId;
		container = new FrameLayout(this.activity);
		container.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		// Kept hidden until the listener's onAdLoaded makes it visible, so no empty strip shows
		// while the banner loads.
		container.setVisibility(View.GONE);
		parent.addView(container);
		enableHardwareAcceleration(container);
		adListener = new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				container.setVisibility(View.VISIBLE);
				animateIn(bannerView);
			}
		};
	}

	public final void loadBanner() {
		try {
			// Called first so that repeated loadBanner calls leave a single AdView in the
			// container.
			destroyBanner();
			bannerView = new AdView(activity);
			bannerView.setAdSize(AdSize.SMART_BANNER);
			bannerView.setAdUnitId(bannerUnitId);
			bannerView.setAdListener(adListener);
			container.addView(bannerView);
			bannerView.loadAd(new AdRequest.Builder().build());
		} catch (Throwable ignored) {
		}
	}

	public final void onPause() {
	}

	public final void onResume() {
	}

	public void destroyBanner() {
		handler.removeCallbacks(null);
		if (bannerView != null) {
			bannerView.destroy();
		}
		container.removeAllViews();
	}

	public void reset() {
		destroyBanner();
		interstitialAd = null;
		interstitialShown = false;
		lastInterstitialTime = 0;
		interstitialShownCount = 0;
		failedLoadCount = 0;
		allowRepeatInterstitials = false;
		// After reset this instance has no container, so it must not load or destroy a banner
		// again.
		container = null;
	}

	public static void showInterstitial(final Activity activity, final boolean showWhenLoaded) {
		// Once any interstitial has been counted, no more are shown unless allowRepeatInterstitials
		// is set, and nothing in this class sets it; reset() clears the count again.
		if (!allowRepeatInterstitials && interstitialShownCount > 0) return;

		if (!isActivityUsable(activity)) {
			return;
		}

		// The body runs on the UI thread, so the shared static fields are only changed there. The
		// activity is checked again because it may have finished before the runnable ran.
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override public void run() {
				if (!isActivityUsable(activity)) {
					return;
				}

				// 180000 ms is three minutes. With lastInterstitialTime at 0 the first call
				// passes; after a show at time t, every call before t+180000 does nothing.
				if (System.currentTimeMillis() - lastInterstitialTime > 180000) {
					// A new ad is built only when none exists or the current one was already
					// shown. A pending, unshown ad is kept and checked again on later calls rather
					// than reloaded.
					if (interstitialAd == null || interstitialShown) {
						interstitialAd = new InterstitialAd(activity.getApplicationContext());
						interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
						final AdRequest request = new AdRequest.Builder().build();
						interstitialAd.loadAd(request);
						interstitialAd.setAdListener(new AdListener() {});
						interstitialShown = false;
					}

					if (showWhenLoaded) {
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
							interstitialShown = true;
							lastInterstitialTime = System.currentTimeMillis();
							interstitialShownCount++;

							// The recursive call passes showWhenLoaded=false, so it only starts
							// loading the next ad and never shows it right away.
							showInterstitial(activity, false);
						}
						else {
							// Each call that finds the ad not yet loaded counts one failure.
							// Example: a call at 0 s creates the ad and counts 1, the retry at 60
							// s counts 2, and the one at 120 s counts 3 and gives up.
							failedLoadCount++;

							if (failedLoadCount >= 3) { // failed 3 times, 1 minutes each (3 minutes)
								failedLoadCount = 0;

								// Give up and treat the interstitial as shown
								interstitialShown = true;
								lastInterstitialTime = System.currentTimeMillis();
								interstitialShownCount++;
							}
							else {

								// The retry is posted on the decor view, so it runs on the UI
								// thread a minute later and passes through both activity checks
								// again.
								final Window window = activity.getWindow();
								// Try again in a minute
								window.getDecorView().postDelayed(new Runnable() {
									@Override
									public void run() {
										showInterstitial(activity, showWhenLoaded);
									}
								}, 60000);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * isDestroyed exists only from API 17, so older versions rely on isFinishing alone.
	 */
	private static boolean isActivityUsable(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			Log.e(tag, "Activity is Finishing or destroyed!");
			return false;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
			Log.e(tag, "Activity is Finishing or destroyed!");
			return false;
		}
		return true;
	}

	private void animateIn(View bannerView) {
		try {
			// Picks one of two 500 ms entrance animations at random: a scale from half size about
			// the centre, or a slide down from one banner height above its place.
			if (random.nextInt(2) == 0) {
				Animation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f,
						1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(500);
				bannerView.startAnimation(scaleAnimation);
			} else {
				Animation translationAnimation = new TranslateAnimation(0, 0,
						-bannerView.getHeight(), 0);
				translationAnimation.setDuration(500);
				bannerView.startAnimation(translationAnimation);
			}
		} catch (Throwable ignored) {
		}
	}

    /**
     * Looks up setLayerType reflectively and calls it twice, so the view ends with
     * LAYER_TYPE_SOFTWARE. Any failure, such as the method being absent, is only logged.
     */
    @SuppressWarnings({"JavaReflectionInvocation", "JavaReflectionMemberAccess"})
    public static void enableHardwareAcceleration(View view) {
        try {
            // Invokes View.setLayerType(int layerType, Paint paint) reflectively
            Method method = View.class.getMethod("setLayerType", int.class, Paint.class);
            method.invoke(view, View.LAYER_TYPE_HARDWARE, null);

            method.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable t) {
            Log.e("RD", "Hardware Acceleration not supported on API " + Build.VERSION.SDK_INT, t);
        }
    }

}
