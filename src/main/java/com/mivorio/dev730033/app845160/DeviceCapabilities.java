/*
 * Static checks and intents about the device: whether a wallpaper can be set, and a chooser for
 * sharing the app's store link; neither keeps state.
 */
package com.mivorio.dev730033.app845160;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * What the device allows, and the intent that shares this app.
 */
final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    /**
     * True when the device has no wallpaper or does not let this app set it.
     */
    static boolean isWallpaperUnsupported() {
        // Before Android M there is no support query, so the wallpaper counts as supported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // Uses the stored application instance, so this must run after MivorioApplication.onCreate
        // has set it.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        // isSetWallpaperAllowed exists only from Android N, hence the second version check inside
        // the condition.
        return !wallpaperManager.isWallpaperSupported()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed());
    }

    /**
     * A chooser that shares the app's name and its store page.
     */
    static Intent createShareIntent(Context context) {
        String name = context.getString(R.string.app_name);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, name);
        share.putExtra(Intent.EXTRA_TEXT,
                name + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        // The chooser wraps the send intent, which callers read back from its EXTRA_INTENT extra.
        return Intent.createChooser(share, context.getString(R.string.share_using));
    }
}
