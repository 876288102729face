/*
 * Follows the manifest to the activity it marks for launch, checks that the grid lays out one cell
 * per photo in the index array, each with a loaded thumbnail and the expected spacing, and then
 * renders the screen to a PNG.
 */
package com.mivorio.dev730033.app845160;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its launcher icon does (the MAIN/LAUNCHER activity of the manifest) and saves
 * what the screen shows to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherShowsOneCellPerPhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The activity class is taken by name from the resolved info and loaded reflectively, so
        // no class is named in the test.
        String launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main)
                .setup().get();

        RecyclerView grid = activity.findViewById(R.id.recycler);
        int photos = app.getResources().getStringArray(R.array.Gallery170549_photo_index_files).length;
        // Every photo must have a child, so all cells are laid out at once on the test screen.
        assertEquals(photos, grid.getChildCount());
        for (int i = 0; i < photos; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // Thumbnails load in the background, so each is awaited before its drawable is
            // checked.
            TestImages.awaitImage(thumbnail);
            assertNotNull(thumbnail.getDrawable());
        }
        // Cells sit 4dp apart.
        float density = app.getResources().getDisplayMetrics().density;
        // Each neighbour adds half the spacing, so the gap is the full 4 dp in pixels: 4 px at
        // density 1.
        assertEquals(Math.round(4 * density), grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());

        View screen = activity.getWindow().getDecorView();
        // Native graphics mode makes drawing into this bitmap render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream(new File("target/launcher.png"))) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
