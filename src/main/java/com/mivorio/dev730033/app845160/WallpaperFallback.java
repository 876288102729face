/*
 * Checks whether any activity handles the set-wallpaper action and starts it; the check needs
 * MivorioApplication's instance to be set.
 */
package com.mivorio.dev730033.app845160;

import android.app.Activity;
import android.content.Intent;

/**
 * The system's wallpaper picker, used when no app takes the "Set as" chooser.
 */
final class WallpaperFallback {

    private WallpaperFallback() {
    }

    static boolean isAvailable() {
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    static void launch(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
