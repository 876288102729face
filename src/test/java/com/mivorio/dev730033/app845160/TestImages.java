/*
 * Polls at most 200 times, 10 ms apart (about two seconds). Each pass sleeps so the background
 * decode can finish, then idles the main looper so the posted image reaches the view. After the
 * limit it returns quietly and leaves the caller's assertions to fail.
 */
package com.mivorio.dev730033.app845160;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

/**
 * Waits for an ImageLoadTask, which decodes on a background thread and shows its image from the
 * main looper.
 */
final class TestImages {

    private TestImages() {
    }

    static void awaitImage(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
