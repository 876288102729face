/*
 * Runs in two halves: doInBackground reads and decodes the asset and stores it in the cache passed
 * to execute, then onPostExecute on the main thread checks the view's tag before showing it.
 */
package com.mivorio.dev730033.app845160;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the main thread into the cache, and shows it on the view only while
 * the view's tag still holds the asset path, so a recycled view keeps the image it now shows.
 */
public class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {

    private final ImageView view;
    private final String path;
    private final Resources resources;

    public ImageLoadTask(ImageView view, String path) {
        this.view = view;
        this.path = path;
        // Resources are taken now so the background half never touches the view.
        this.resources = view.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... cache) {
        try (InputStream in = resources.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // An undecodable asset yields null; nothing is cached and onPostExecute leaves the
            // view alone.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable image = new BitmapDrawable(resources, bitmap);
            // Only the first cache passed to execute is used, so execute needs at least one.
            cache[0].put(path, image);
            return image;
        } catch (IOException e) {
            Log.e("ImageLoadTask", "Cannot read " + path, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable image) {
        if (image != null && path.equals(view.getTag())) {
            view.setImageDrawable(image);
            // Clearing the tag marks the view as done, so a later task for the same path no longer
            // matches it.
            view.setTag(null);
        }
    }
}
