/*
 * Robolectric tests for the full-screen photo viewer. They cover where it opens, swiping to the
 * next photo, the caption toggle across live pages, later pages and recreation, sharing, copying a
 * wallpaper, the permission rationale, menu contents and Up. Before each test, setUp registers
 * GalleryTest's media store provider. open() keeps the activity controller, so a test can recreate
 * the very activity it opened. Pages are read through the pager adapter's fragment references, and
 * swipes are driven as fake drags whose settling scroll is stepped by hand.
 */
package com.mivorio.dev730033.app845160;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * This is the asset folder the viewer's photos come from. The shared URI and the wallpaper
     * copy are both checked against files under it.
     */
    private static final String PHOTOS = "Gallery170549/gallery_845160_730033_170549/";

    private Application app;
    private ActivityController<Gallery170549_Content> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers GalleryTest.LegacyMediaStore under the MediaStore authority, so any media
        // store call the viewer makes in these tests reaches that provider.
        Robolectric.setupContentProvider(GalleryTest.LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    private Gallery170549_Content open(Intent intent) {
        controller = Robolectric.buildActivity(Gallery170549_Content.class, intent).setup();
        return controller.get();
    }

    private Gallery170549_Content openAt(int index) {
        return open(new Intent(app, Gallery170549_Content.class).putExtra("index_position", index));
    }

    private static View page(Gallery170549_Content viewer, int position) {
        // The tests ask only for the current page or one next to it, which ViewPager keeps created
        // by default. A page that is not held makes this fail with a NullPointerException.
        Fragment fragment = viewer.pagerAdapter.fragmentRefs.get(position).get();
        return fragment.getView();
    }

    private static void swipeLeft(Gallery170549_Content viewer) {
        PhotoViewPager pager = viewer.pager;
        pager.beginFakeDrag();
        // The drag covers 60% of the page width to the left, which is more than half a page, so on
        // release the pager moves on instead of springing back.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        // Robolectric draws no frames, so the pager's settling scroll is stepped here as drawing would.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            pager.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int captionVisibility(Gallery170549_Content viewer, int position) {
        return page(viewer, position).findViewById(R.id.caption).getVisibility();
    }

    @Test
    public void opensAtTheGivenPhotoAndSwipesToTheNext() throws Exception {
        // With no index extra, the viewer opens at the first photo.
        assertEquals(0, open(new Intent(app, Gallery170549_Content.class)).pager.getCurrentItem());

        Gallery170549_Content viewer = openAt(1);
        assertEquals(1, viewer.pager.getCurrentItem());
        View page = page(viewer, 1);
        assertEquals(app.getResources().getStringArray(R.array.Gallery170549_photo_titles)[1],
                ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.Gallery170549_photo_captions)[1],
                ((TextView) page.findViewById(R.id.caption)).getText().toString());

        ImageView photo = page.findViewById(R.id.photo);
        TestImages.awaitImage(photo);
        // The extra idle lets the layout pass that follows the new image run before sizes are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The 480x360 photo fills the page's width and keeps its shape.
        assertEquals(page.getWidth(), photo.getWidth());
        // The expected height is 360/480 of the page width, so a 320-pixel page gives 240. The
        // delta of 1 allows for rounding.
        assertEquals(page.getWidth() * 360 / 480, photo.getHeight(), 1);
        assertTrue(photo.getHeight() <= page.getHeight());

        swipeLeft(viewer);
        assertEquals(2, viewer.pager.getCurrentItem());
    }

    @Test
    public void captionsToggleOnLivePagesLaterPagesAndAfterRecreation() {
        Gallery170549_Content viewer = openAt(0);
        assertEquals(View.VISIBLE, captionVisibility(viewer, 0));

        shadowOf(viewer).clickMenuItem(R.id.captions);
        // The toggle reaches both the current page and the neighbour already created next to it.
        assertEquals(View.GONE, captionVisibility(viewer, 0));
        assertEquals(View.GONE, captionVisibility(viewer, 1));

        swipeLeft(viewer);
        swipeLeft(viewer);
        // Page 2 did not exist when the toggle was used, so its hidden caption shows the setting
        // is applied to pages created afterwards.
        assertEquals(View.GONE, captionVisibility(viewer, 2));

        controller.recreate();
        viewer = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The current item is read back because these tests do not fix which position the
        // recreated pager opens at.
        assertEquals(View.GONE, captionVisibility(viewer, viewer.pager.getCurrentItem()));

        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(viewer, viewer.pager.getCurrentItem()));
    }

    @Test
    public void shareOptionAndLongPressOfferTheCurrentPhoto() {
        Gallery170549_Content viewer = openAt(2);
        // Index 2 is the third photo. The file names count from 1, so it is served as photo3.jpg
        // through the app's asset provider.
        Uri photo3 = Uri.parse("content://com.mivorio.dev730033.app845160.provider.FileAssetProvider/" + PHOTOS + "photo3.jpg");

        shadowOf(viewer).clickMenuItem(R.id.share);
        // The started activity is a chooser, and the send intent travels inside its EXTRA_INTENT.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(photo3, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // In the long-press list, choice 1 shares the photo and choice 0 (used below) sets it as
        // wallpaper.
        GalleryTest.longPressAndPick(page(viewer, 2).findViewById(R.id.photo), 1);
        send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(photo3, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wallpaperOptionCopiesTheCurrentPhotoAndOffersIt() throws Exception {
        // Granting storage access up front lets the copy go ahead without any permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery170549_Content viewer = openAt(1);

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lion Qoutes/wallpaper.jpg");
        try (InputStream photo2 = app.getAssets().open(PHOTOS + "photo2.jpg")) {
            // Index 1 is photo2.jpg, and the copy in the public Pictures folder must match it byte
            // for byte.
            assertArrayEquals(GalleryTest.readAll(photo2), Files.readAllBytes(copy.toPath()));
        }
        Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    }

    @Test
    public void wallpaperFromLongPressShowsTheViewersRationaleThenAsks() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery170549_Content viewer = openAt(0);

        GalleryTest.longPressAndPick(page(viewer, 0).findViewById(R.id.photo), 0);
        // Because a rationale should be shown, the viewer shows its own dialog first and asks for
        // nothing until the positive button is clicked.
        assertNull(shadowOf(viewer).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The request made after the dialog carries request code 2.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wallpaperOptionIsRemovedWhereWallpapersAreUnsupported() {
        RoboMenu menu = new RoboMenu(app);
        // onCreateOptionsMenu is called directly on a fresh RoboMenu, so the items can be
        // inspected without going through the action bar.
        openAt(0).onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));

        shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
        menu = new RoboMenu(app);
        openAt(0).onCreateOptionsMenu(menu);
        // Only the wallpaper item is removed, and the other items, such as captions, stay.
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.captions));
    }

    @Test
    public void upGoesBack() {
        Gallery170549_Content viewer = openAt(0);
        // Up is delivered as the android.R.id.home item, and the viewer answers it by finishing.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }
}
