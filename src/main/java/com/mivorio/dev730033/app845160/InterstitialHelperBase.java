package com.mivorio.dev730033.app845160;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

// Base class for interstitial ad helpers, with shared state for audio player broadcasts.
public abstract class InterstitialHelperBase {
    private Runnable pendingAction;
    boolean ready = true;

    static Context appContext;
    static AudioItem audioItem;
    static LocalBroadcastManager localBroadcastManager;
    static AudioServiceReceiver audioServiceReceiver;
    static boolean awaitingAudioItem = false;

    // Receiver for audio player status broadcast changes.
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override public void
        onReceive(Context context, Intent intent)
        {
            if (intent != null && "".equals(intent.getAction())) {
                final String stateChange = intent.getStringExtra("");
                final AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(stateChange);

                switch (newState) {
                    case Preparing:
                    case Stopped:
                    case Playing:
                        break;
                    case Paused:
                        // audioItem is captured only on the first Paused broadcast after
                        // awaitingAudioItem is set.
                        if (awaitingAudioItem) {
                            audioItem = intent.getParcelableExtra("");
                            awaitingAudioItem = false;
                        }
                        break;
                }
            }
        }
    }

    // Unregister the audio player status broadcast receiver, if any.
    static void unregisterAudioReceiver() {
    if (audioServiceReceiver != null) {
        try {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
        }
        catch (IllegalArgumentException e) {
            Log.e("InterstitialHelperBase", "IllegalArgumentException calling unRegisterReceiver: " + e.getMessage());
            e.printStackTrace();
        }
        // The field is cleared even when unregistering throws, so a repeat call does nothing.
        audioServiceReceiver = null;
    }
}

    // Runs the pending action once, then clears it.
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            // Cleared after running so later finish calls do not repeat the action.
            pendingAction = null;
        }
    }

    protected abstract boolean isReady();

    protected abstract boolean canShow(Activity context);

    // Stores the action; runs it right away when the ad cannot be shown.
    public final boolean showAd(final Runnable action) {
        // A new action replaces any earlier one that has not run.
        pendingAction = action;

        final int state = getState();

        if (state == AdState.FAILED) {
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }

        // If the FAILED branch already ran, the action has been cleared and does not run twice
        // here.
        final boolean reallyCanShow = canShowNow();
        if (!reallyCanShow || getState() == AdState.SKIPPED) {
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }

        // The result reflects canShowNow only; it can be true even though a SKIPPED state already
        // ran the action.
        return reallyCanShow;
    }

    // Returns one of the AdState values.
    protected abstract int getState();

    protected abstract boolean isLoaded();

    protected abstract boolean canShowNow();

    protected abstract void loadAd();

    protected void onHidden() {}

    // Runs the pending action when the state is SHOWN or LOADING.
    protected final void finishShow() {
        if (getState() == AdState.SHOWN || getState() == AdState.LOADING) {
            runPendingAction();
        }

        // Called whether or not an action ran.
        AdLoader.onInterstitialFinished();
    }

    // Runs the pending action when the state is LOADING.
    protected final void finishLoad() {
        if (getState() == AdState.LOADING) {
            runPendingAction();
        }

        AdLoader.onInterstitialFinished();
    }
}
