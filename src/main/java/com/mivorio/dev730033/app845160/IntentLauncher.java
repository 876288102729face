/*
 * One static helper that readies the interstitial for the activity and passes it a runnable
 * starting the intent, so the start waits on the ad.
 */
package com.mivorio.dev730033.app845160;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity behind the interstitial: the intent starts once the ad is done, or at once
 * when no ad can show.
 */
final class IntentLauncher {

    private IntentLauncher() {
    }

    static void launch(final Activity activity, final Intent intent) {
        AdLoader.loadInterstitial(activity).showAd(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
