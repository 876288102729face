/*
 * Exercises the photo grid of Gallery170549 under Robolectric: taps open the viewer, and the
 * long-press context menu either shares a photo through FileAssetProvider or copies it for use as
 * wallpaper. The wallpaper path is followed through the permission request, the MediaStore entry,
 * the Set as chooser and the fallbacks when no app takes that chooser. Each test starts from a
 * freshly set-up activity and a fake MediaStore.
 */
package com.mivorio.dev730033.app845160;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The only permission the wallpaper entry asks for.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private Gallery170549 activity;
    private RecyclerView grid;
    private LegacyMediaStore mediaStore;

    @Before
    public void startGrid() {
        app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume and lays out the grid, so its cells are children of
        // the RecyclerView.
        activity = Robolectric.buildActivity(Gallery170549.class).setup().get();
        grid = activity.findViewById(R.id.recycler);
        // Registered after the activity starts but before any menu pick, so every MediaStore call
        // the wallpaper copy makes lands here.
        mediaStore = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * The MediaStore as target 28's legacy storage has it on a device: it files a picture under the
     * path the app gives. Robolectric's own MediaStore refuses paths.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * A picture's id is its place in this list plus one, so the first path inserted gets id 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // The first selection argument is taken as the file path; an unknown path gives an
            // empty cursor.
            if (paths.contains(args[0])) {
                rows.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // Returns the collection URI with the new id, the list size after adding, so the
            // second insert ends in /2.
            return ContentUris.withAppendedId(uri, paths.size());
        }
    }

    /** Long-presses the cell and picks the context menu entry at the given place. */
    static void longPressAndPick(android.view.View view, int entry) {
        // A long press opens the context menu, which Robolectric shows as a dialog once the main
        // looper runs.
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Entry 0 is the wallpaper action and entry 1 is share, as the tests below use them.
        shadowOf(list).performItemClick(entry);
        // Idling again runs whatever the pick posted, such as permission requests or started
        // intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOpensViewerAtThatPhoto() {
        // The second cell stands for index 1, which the viewer receives as index_position.
        grid.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, Gallery170549_Content.class), started.getComponent());
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void shareOffersThePhotoThroughTheProvider() throws Exception {
        // Cell 2 is the third photo, photo3.jpg, as the asset name below shows.
        longPressAndPick(grid.getChildAt(2), 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String asset = "Gallery170549/gallery_845160_730033_170549/photo3.jpg";
        assertEquals("content://com.mivorio.dev730033.app845160.provider.FileAssetProvider/" + asset, stream.toString());
        // Bytes read through the provider must equal the asset itself.
        try (InputStream shared = app.getContentResolver().openInputStream(stream);
             InputStream original = app.getAssets().open(asset)) {
            assertArrayEquals(readAll(original), readAll(shared));
        }
    }

    @Test
    public void aRecycledCellKeepsTheImageItNowShows() throws Exception {
        String first = "Gallery170549/gallery_845160_730033_170549/photo1.jpg";
        ImageView cell = new ImageView(activity);
        cell.setTag("Gallery170549/gallery_845160_730033_170549/photo2.jpg");
        // The cell's tag names another photo, as after recycling; get waits for the background
        // decode, and idling runs onPostExecute.
        new ImageLoadTask(cell, first).execute(ImageCache.getInstance(activity)).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cell.getDrawable());
        // The image did not go on the cell, yet it was cached, so this load returns it without
        // starting the new task.
        assertTrue(ImageCache.getInstance(activity).load(first, new ImageLoadTask(cell, first)) != null);
    }

    @Test
    public void wallpaperAsksForStorageFirst() {
        longPressAndPick(grid.getChildAt(0), 0);
        // 2 is the request code the activity uses for the storage permission and expects back in
        // onRequestPermissionsResult.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void wallpaperRationaleAsksAgainFromItsPositiveButton() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        longPressAndPick(grid.getChildAt(0), 0);
        // With a rationale due, a dialog shows first and nothing is requested until its positive
        // button is pressed.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantedWallpaperIsCopiedAndOfferedToSetAs() throws Exception {
        longPressAndPick(grid.getChildAt(1), 0);
        // Granting in the shadow and then calling the result callback with code 2 imitates the
        // user accepting the request.
        shadowOf(app).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The copies go to a folder under the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lion Qoutes");
        try (InputStream photo = app.getAssets().open("Gallery170549/gallery_845160_730033_170549/photo2.jpg")) {
            assertArrayEquals(readAll(photo), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attached picture is the MediaStore entry with id 1, the first insert into the fake
        // store.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), attach.getData());

        longPressAndPick(grid.getChildAt(1), 0);
        // A second pick does not overwrite: it writes wallpaper1.jpg and files a second MediaStore
        // entry.
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
        assertEquals(2, mediaStore.paths.size());

        // A copy deleted by hand is written again under its old name and found in the MediaStore.
        new File(folder, "wallpaper.jpg").delete();
        // Drops the chooser from the second pick so the next one read comes from the third.
        shadowOf(activity).clearNextStartedActivities();
        longPressAndPick(grid.getChildAt(1), 0);
        // No new insert: the rewritten file's path is found by query, keeping id 1.
        assertEquals(2, mediaStore.paths.size());
        Intent again = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(attach.getData(), again.getData());
    }

    @Test
    public void withNoSetAsAppTheWallpaperIsSetAndOnlyThatChangeIsToasted() {
        shadowOf(app).grantPermissions(WRITE);
        // checkActivities makes starting an intent that no activity resolves throw, so no Set as
        // app is available.
        shadowOf(app).checkActivities(true);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A wallpaper change the app did not make yields no toast.
        assertNull(ShadowToast.getLatestToast());

        longPressAndPick(grid.getChildAt(0), 0);
        // The app set the system wallpaper itself.
        assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoSetAsAppTheSystemPickerIsUsedWhenThere() {
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        // Registering a resolver for the set-wallpaper action makes WallpaperFallback.isAvailable
        // true.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);

        longPressAndPick(grid.getChildAt(0), 0);
        // With a picker present, the pick starts that picker.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Reads the stream to its end in 8 KB chunks and leaves closing it to the caller.
     */
    static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
