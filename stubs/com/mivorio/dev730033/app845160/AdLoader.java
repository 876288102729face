package com.mivorio.dev730033.app845160;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network's loader, which is not rebuilt here: no ad is ever served. An ad
 * place that gets no ad is hidden, and every interstitial fails to load, so its pending action
 * runs at once.
 */
final class AdLoader {

    private static InterstitialHelperBase interstitial;

    private AdLoader() {
    }

    /**
     * Returns the interstitial to show next, loading one when there is none.
     */
    static InterstitialHelperBase loadInterstitial(Activity activity) {
        if (interstitial == null) {
            interstitial = new NoAdInterstitial();
            interstitial.loadAd();
        }
        return interstitial;
    }

    /**
     * The shown interstitial is spent; the next launch loads a new one.
     */
    static void onInterstitialFinished() {
        interstitial = null;
    }

    static void onActivityCreated() {
    }

    static void load(Activity activity, LinearLayout adLayout) {
        hide(adLayout);
    }

    static void load(Activity activity, LinearLayout adLayout, AdConfig.AdSize size) {
        hide(adLayout);
    }

    static void loadContentAd(Activity activity, LinearLayout adLayout) {
        hide(adLayout);
    }

    private static void hide(LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /** An interstitial whose load always fails: there is no ad network to load from. */
    private static final class NoAdInterstitial extends InterstitialHelperBase {
        private int state = AdState.LOADING;

        @Override protected boolean isReady() { return false; }
        @Override protected boolean canShow(Activity context) { return false; }
        @Override protected int getState() { return state; }
        @Override protected boolean isLoaded() { return false; }
        @Override protected boolean canShowNow() { return false; }
        @Override protected void loadAd() { state = AdState.FAILED; }
    }
}
