/*
 * Drives a minimal DashboardActivity subclass through Robolectric, with intent extras choosing
 * whether it hides the action bar and asks for a content ad, and checks the index it finds, the
 * content ad place, sharing and Up.
 */
package com.mivorio.dev730033.app845160;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /** A dashboard screen as an app that has one would write it. */
    public static class Dashboard extends DashboardActivity {
        /**
         * The screen's own simple name sits at position 1, which is the activityIndex the first
         * test expects.
         */
        @Override public String[] getActivityClasses() {
            return new String[]{"Gallery170549", "DashboardActivityTest$Dashboard"};
        }
        @Override protected boolean shouldHideActionBar() { return getIntent().getBooleanExtra("hideBar", false); }
        @Override protected boolean shouldShowContentAd() { return getIntent().getBooleanExtra("contentAd", false); }
        @Override protected boolean isHomeEnabled() { return true; }
        /**
         * With ads off, setupActivity skips loadAds, so no interstitial is readied.
         */
        @Override protected boolean shouldShowAds() { return false; }
        @Override protected String getSectionName() { return "Dashboard"; }
        @Override protected String getTitleText() { return "Dashboard"; }
        @Override protected void setLayout() { setContentView(R.layout.photo_index_main); }
    }

    private static Dashboard start(boolean hideBar, boolean contentAd) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class)
                .putExtra("hideBar", hideBar).putExtra("contentAd", contentAd);
        // setup runs create, start and resume and makes the activity visible, so views and the
        // action bar are ready.
        return Robolectric.buildActivity(Dashboard.class, intent).setup().get();
    }

    @Test
    public void findsItsIndexUnlessItHidesTheBar() {
        Dashboard shown = start(false, false);
        // 1 is the place of DashboardActivityTest$Dashboard in getActivityClasses.
        assertEquals(1, shown.activityIndex);
        assertTrue(shown.getSupportActionBar().isShowing());

        Dashboard hidden = start(true, false);
        assertFalse(hidden.getSupportActionBar().isShowing());
        // A hidden bar leaves the index at -1.
        assertEquals(-1, hidden.activityIndex);
    }

    @Test
    public void contentAdGoesToTheAdLoaderWhenAsked() {
        assertEquals(View.VISIBLE, start(false, false).findViewById(R.id.contentAdLayout).getVisibility());
        // No ad is served here, so the ad place that was handed on is hidden.
        assertEquals(View.GONE, start(false, true).findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void shareSharesTheAppAndUpGoesBack() {
        Dashboard dashboard = start(false, false);
        shadowOf(dashboard).clickMenuItem(R.id.share);
        // The started intent is the chooser; the send intent inside it is read from EXTRA_INTENT.
        Intent send = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.mivorio.dev730033.app845160"));

        // captions is not an item the dashboard handles, so the call reports false.
        assertFalse(dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.captions)));
        shadowOf(dashboard).clickMenuItem(android.R.id.home);
        // Up goes through AppIdProvider.handleOptionsItem, which finishes the activity.
        assertTrue(dashboard.isFinishing());
    }
}
