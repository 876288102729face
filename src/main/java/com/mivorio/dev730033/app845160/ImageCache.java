/*
 * Holds decoded asset images in a process-wide LRU cache; load returns a hit at once or hands a
 * miss to an ImageLoadTask, which decodes off the main thread and calls put.
 */
package com.mivorio.dev730033.app845160;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's one cache of decoded asset images, keyed by asset path and bounded to an eighth of the
 * heap.
 */
public final class ImageCache {

    private static ImageCache instance;

    /**
     * Sizes are counted in bytes: with a 256 MB heap the limit is 32 MB, and a 1000 by 1000 bitmap
     * at 4 bytes per pixel takes 4,000,000 of it.
     */
    private final LruCache<String, BitmapDrawable> images =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable image) {
                    return image.getBitmap().getByteCount();
                }
            };

    private ImageCache() {
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached image, or starts the task that decodes and caches it and returns null.
     */
    public BitmapDrawable load(String path, ImageLoadTask task) {
        // Each miss executes the given task, and an AsyncTask runs only once, so callers pass a
        // new task on every call.
        BitmapDrawable image = images.get(path);
        if (image == null) {
            task.execute(this);
        }
        return image;
    }

    void put(String path, BitmapDrawable image) {
        images.put(path, image);
    }
}
