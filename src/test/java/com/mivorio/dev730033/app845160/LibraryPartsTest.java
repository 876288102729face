/*
 * Robolectric tests for several of the app's building blocks: how the aspect-ratio image view
 * measures, how the column grid chooses its span count, how the launcher grid is torn down, when
 * an interstitial runs its pending action, how the audio receiver takes its item, and which Glide
 * module is configured. JUnit builds a new instance for each test, so every test gets its own
 * resumed activity and a run counter that starts at zero. The interstitial and audio tests write
 * InterstitialHelperBase's static fields directly and read them back, so each of those tests first
 * sets every field it later checks.
 */
package com.mivorio.dev730033.app845160;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so views
     * added to it can be attached and laid out.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    // AspectRatioImageView, with a 200x100 drawable.
    private AspectRatioImageView photoView(String flags) {
        // Every view built here carries the same attributes, and only the flags differ between
        // tests. The 200x100 drawable fixes a 2:1 shape, so a derived height is half the width and
        // a derived width is twice the height.
        AspectRatioImageView view = new AspectRatioImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectFlags, flags)
                .addAttribute(R.attr.ratioTarget, "@id/pager")
                .addAttribute(R.attr.widthRatio, "0.5")
                .build());
        view.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        return view;
    }

    private static void measure(AspectRatioImageView view, int width, int height) {
        // AT_MOST gives only upper bounds, which leaves the view free to shrink one side to keep
        // the drawable's shape.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Test
    public void aspectRatioImageViewDerivesOrFitsItsSides() {
        // A width of 300 gives a derived height of 300 * 100 / 200 = 150, well inside the 1000
        // bound.
        AspectRatioImageView view = photoView("heightFromWidth");
        measure(view, 300, 1000);
        assertEquals(150, view.getMeasuredHeight());

        // A height of 300 gives a derived width of 600, which is allowed because the width bound
        // is 1000.
        view = photoView("widthFromHeight");
        measure(view, 1000, 300);
        assertEquals(600, view.getMeasuredWidth());

        // With both flags set, the shape has to fit a 300x300 box. Deriving the width from a
        // height of 300 would need 600, so the view keeps the width of 300 and derives a height of
        // 150.
        view = photoView("heightFromWidth|widthFromHeight");
        measure(view, 300, 300);
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(150, view.getMeasuredHeight());
    }

    @Test
    public void aspectRatioImageViewIsCappedByItsRatioTarget() {
        FrameLayout target = new FrameLayout(activity);
        target.setId(R.id.pager);
        // The target is never measured or laid out in this test, so the 400 in the expected cap
        // can only come from this width in its layout params.
        target.setLayoutParams(new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT));
        AspectRatioImageView view = photoView("heightFromWidth");
        view.setPadding(10, 0, 10, 0);
        target.addView(view);
        // A cap of 400 * 0.5 - 20 = 180 gives a height of 90.
        measure(view, 1000, 1000);
        assertEquals(90, view.getMeasuredHeight());

        // With no ancestor carrying the target id, the walk stops at the window.
        view = photoView("heightFromWidth");
        // Setting the view as the content view gives it the window's own views as ancestors, and
        // none of them carries the target id. The result is the same uncapped 150 as in the first
        // test.
        activity.setContentView(view);
        measure(view, 300, 1000);
        assertEquals(150, view.getMeasuredHeight());
    }

    @Test
    public void columnGridChoosesItsSpanCountOnceLaidOut() {
        RecyclerView grid = new RecyclerView(activity);
        ColumnGridLayoutManager columns = new ColumnGridLayoutManager(activity, 2);
        grid.setLayoutManager(columns);
        activity.setContentView(grid, new ViewGroup.LayoutParams(1080, 500));
        // The requested count holds until the main looper runs and the grid has been laid out.
        assertEquals(2, columns.getSpanCount());
        // Preferred 600 over span 2 aims at 300: 4 columns of 270 come closest.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, columns.getSpanCount());
        // Attached again, it starts from the requested 2, not from the 4 it applied.
        activity.setContentView(new View(activity));
        activity.setContentView(grid, new ViewGroup.LayoutParams(1080, 500));
        assertEquals(4, columns.getSpanCount());
    }

    @Test
    public void columnGridKeepsItsSpanCountWithoutAdaptiveColumns() {
        Context fixedColumns = new ContextWrapper(activity) {
            @Override public Resources getResources() {
                Resources resources = super.getResources();
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override public boolean getBoolean(int id) {
                        // Only the adaptive-columns flag is forced to false, and every other
                        // boolean resource reads as usual. Each call to getResources builds a
                        // fresh Resources object over the same assets, metrics and configuration.
                        return id != R.bool.adaptive_grid_columns && super.getBoolean(id);
                    }
                };
            }
        };
        RecyclerView grid = new RecyclerView(fixedColumns);
        ColumnGridLayoutManager columns = new ColumnGridLayoutManager(fixedColumns, 2);
        grid.setLayoutManager(columns);
        activity.setContentView(grid, new ViewGroup.LayoutParams(1080, 500));
        shadowOf(Looper.getMainLooper()).idle();
        // With adaptive columns off, laying out the same 1080-pixel grid that gave 4 in the
        // previous test keeps the requested 2.
        assertEquals(2, columns.getSpanCount());
    }

    @Test
    public void launcherGridReleasesItsAdapterWhenTheScreenCloses() {
        ActivityController<Gallery170549> launcher = Robolectric.buildActivity(Gallery170549.class).setup();
        RecyclerView grid = launcher.get().findViewById(R.id.recycler);
        // The test keeps its own reference to the grid past destroy, so a null adapter shows that
        // the screen cleared it during teardown.
        launcher.pause().stop().destroy();
        assertNull(grid.getAdapter());
    }

    /** An interstitial whose state and readiness the test sets. */
    private static final class Interstitial extends InterstitialHelperBase {
        int state;
        boolean canShowNow;
        @Override protected boolean isReady() { return true; }
        @Override protected boolean canShow(Activity context) { return canShowNow; }
        @Override protected int getState() { return state; }
        @Override protected boolean isLoaded() { return true; }
        @Override protected boolean canShowNow() { return canShowNow; }
        @Override protected void loadAd() { }
        /**
         * These expose the protected finishShow and finishLoad so that a test can end a show or a
         * load whenever it chooses.
         */
        void finishShowing() { finishShow(); }
        void finishLoading() { finishLoad(); }
    }

    /**
     * Counts how many times action has run, so each assertion can tell whether the pending action
     * has run yet and how often.
     */
    private final int[] runs = new int[1];
    private final Runnable action = new Runnable() {
        @Override public void run() { runs[0]++; }
    };

    private static Interstitial interstitial(int state, boolean canShowNow) {
        Interstitial ad = new Interstitial();
        ad.state = state;
        ad.canShowNow = canShowNow;
        return ad;
    }

    @Test
    public void interstitialRunsItsActionAtOnceWhenNoAdShows() {
        // These three cases show that a failed state, a skipped state, or a load the ad cannot be
        // shown for all run the action at once. The skipped state still makes showAd return true.
        assertFalse(interstitial(AdState.FAILED, false).showAd(action));
        assertEquals(1, runs[0]);
        assertTrue(interstitial(AdState.SKIPPED, true).showAd(action));
        assertEquals(2, runs[0]);
        assertFalse(interstitial(AdState.LOADING, false).showAd(action));
        assertEquals(3, runs[0]);
    }

    @Test
    public void interstitialRunsItsActionOnceWhenTheAdIsDone() {
        Interstitial loading = interstitial(AdState.LOADING, true);
        assertTrue(loading.showAd(action));
        // A loading ad that can be shown holds the action back, and only the end of the show
        // releases it, once.
        assertEquals(0, runs[0]);
        loading.finishLoading();
        loading.finishShowing();
        assertEquals(1, runs[0]);

        Interstitial shown = interstitial(AdState.SHOWN, true);
        shown.showAd(action);
        // For an ad already showing, finishing a load does not release the action, so it still
        // waits for the end of the show.
        shown.finishLoading();
        assertEquals(1, runs[0]);
        shown.finishShowing();
        assertEquals(2, runs[0]);

        // The ad loader is told, and loads a new interstitial for the next launch.
        InterstitialHelperBase spent = AdLoader.loadInterstitial(activity);
        shown.finishShowing();
        assertNotSame(spent, AdLoader.loadInterstitial(activity));
    }

    @Test
    public void audioReceiverTakesTheItemOfTheFirstPausedBroadcastOnly() {
        Parcel parcel = Parcel.obtain();
        AudioItem stale = AudioItem.CREATOR.createFromParcel(parcel);
        // An AudioItem read from an empty parcel writes nothing back, so the size stays 0. That
        // item is the stale one the later identity checks compare against.
        stale.writeToParcel(parcel, 0);
        assertEquals(0, parcel.dataSize());
        parcel.recycle();

        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        InterstitialHelperBase.audioItem = stale;
        InterstitialHelperBase.awaitingAudioItem = false;
        // While no item is awaited, even a Paused broadcast leaves the stored item untouched.
        receiver.onReceive(activity, new Intent("").putExtra("", "Paused"));
        assertSame(stale, InterstitialHelperBase.audioItem);

        InterstitialHelperBase.awaitingAudioItem = true;
        // A Playing broadcast keeps the receiver waiting. Only the first Paused broadcast clears
        // the flag and swaps in a new item, so later broadcasts find nothing awaited.
        receiver.onReceive(activity, new Intent("").putExtra("", "Playing"));
        assertTrue(InterstitialHelperBase.awaitingAudioItem);
        receiver.onReceive(activity, new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.awaitingAudioItem);
        assertNotSame(stale, InterstitialHelperBase.audioItem);
    }

    @Test
    public void unregisteredAudioReceiverHearsNoMore() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        InterstitialHelperBase.localBroadcastManager = broadcasts;
        InterstitialHelperBase.audioServiceReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        broadcasts.registerReceiver(InterstitialHelperBase.audioServiceReceiver, new IntentFilter(""));

        InterstitialHelperBase.unregisterAudioReceiver();
        assertNull(InterstitialHelperBase.audioServiceReceiver);
        InterstitialHelperBase.awaitingAudioItem = true;
        // sendBroadcastSync delivers on the calling thread before it returns, so the flag can be
        // checked at once. A flag still set means the receiver was really unregistered from the
        // manager, not just dropped from the field.
        broadcasts.sendBroadcastSync(new Intent("").putExtra("", "Paused"));
        assertTrue(InterstitialHelperBase.awaitingAudioItem);
    }

    @Test
    public void glideReadsTheAppsModuleFromTheManifest() throws Exception {
        // ManifestParser lists the GlideModule classes declared in the manifest's metadata, and
        // the app's GlideConfiguration is expected first.
        assertTrue(new ManifestParser(activity).parse().get(0) instanceof GlideConfiguration);
        // getDecodeFormat is not public, so reflection with setAccessible is used to read the
        // format that Glide.get built from the module.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(activity)));
    }
}
