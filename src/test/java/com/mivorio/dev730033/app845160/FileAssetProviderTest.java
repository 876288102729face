/*
 * Reads assets back through the app's FileAssetProvider with a ContentResolver: a URI is the
 * provider authority followed by the asset path, and the tests compare what the provider reports
 * and serves with the asset read directly.
 */
package com.mivorio.dev730033.app845160;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    private static final String PHOTO = "Gallery170549/gallery_845160_730033_170549/photo1.jpg";
    /**
     * Appending an asset path such as PHOTO to this base gives the content URI for that asset.
     */
    private static final String BASE = "content://com.mivorio.dev730033.app845160.provider.FileAssetProvider/";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void queryGivesNameSizeAndTypeOfAnAsset() throws Exception {
        Uri uri = Uri.parse(BASE + PHOTO);
        try (Cursor row = resolver.query(uri, null, null, null, null);
             AssetFileDescriptor asset = app.getAssets().openFd(PHOTO)) {
            row.moveToFirst();
            // The display name is the last path segment, the size matches the asset's file
            // descriptor length, and the type is image/jpeg.
            assertEquals("photo1.jpg", row.getString(row.getColumnIndex("_display_name")));
            assertEquals(asset.getLength(), row.getLong(row.getColumnIndex("_size")));
            assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
        }
        assertEquals("image/jpeg", resolver.getType(uri));

        try (Cursor row = resolver.query(Uri.parse(BASE + "missing.jpg"), null, null, null, null)) {
            // For a missing asset the row has no _size column at all, rather than a size of zero.
            assertEquals(-1, row.getColumnIndex("_size"));
        }
    }

    @Test
    public void opensAnAssetAndRefusesAMissingOne() throws Exception {
        Uri uri = Uri.parse(BASE + PHOTO);
        byte[] photo;
        try (InputStream in = app.getAssets().open(PHOTO)) {
            photo = GalleryTest.readAll(in);
        }
        try (AssetFileDescriptor file = resolver.openAssetFileDescriptor(uri, "r");
             AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(uri, "image/*", null)) {
            assertArrayEquals(photo, GalleryTest.readAll(file.createInputStream()));
            assertArrayEquals(photo, GalleryTest.readAll(typed.createInputStream()));
        }

        Uri missing = Uri.parse(BASE + "missing.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message is the unable_to_open_file string formatted with the URI.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }
}
