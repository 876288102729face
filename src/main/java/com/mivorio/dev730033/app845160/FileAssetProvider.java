/*
 * Content provider that serves files from the app's assets, addressed by the URI path without its
 * leading slash. Both open methods map that path to an asset file descriptor and turn any
 * IOException into FileNotFoundException with a localized message. query reports the name, an
 * optional size, a fixed JPEG type and the name again as _data. Write operations change nothing:
 * delete and update report 0 rows and insert returns null.
 */
package com.mivorio.dev730033.app845160;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Builds the message from the unable_to_open_file string, with the URI as its argument,
     * through the application instance.
     */
    private static String getOpenErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assetManager;

    @Override
    public int delete(Uri uri, String arg0, String[] arg1) {

        return 0;
    }

    @Override
    public String getType(Uri uri) {

        // Every URI is reported as JPEG, whatever its extension.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues arg1) {

        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return (true);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Example: the path /images/cover.jpg becomes the asset path images/cover.jpg. openFd
        // works only on assets stored uncompressed in the package; others fail here with
        // IOException.
        String path = uri.getPath().substring(1);

        if (path == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        } else {
            try {
                return assetManager.openFd(path);
            } catch (IOException e) {
                throw new FileNotFoundException(getOpenErrorMessage(uri));
            }
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {

        return null;
    }

    /**
     * Ignores the MIME filter and options and opens the same asset as openAssetFile.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String path = uri.getPath().substring(1);

        if (path == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        } else {
            try {
                return assetManager.openFd(path);
            } catch (IOException e) {
                throw new FileNotFoundException(getOpenErrorMessage(uri));
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
        MatrixCursor matrixReturnCursor = null;

        String path = uri.getPath().substring(1);

        // Size stays 0 if the asset cannot be opened or reports a length of 0. The descriptor is
        // opened only to read its length and is closed straight away.
        long size = 0;
        if (path != null) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(path);
                if (afd != null) {
                    size = afd.getLength();

                    try {
                        afd.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
            }
        }

        // Without a known size, the _size column is left out rather than set to 0.
        if (size == 0) {
            matrixReturnCursor = new MatrixCursor(new String[]{"_display_name", "mime_type", "_data"});
            matrixReturnCursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            matrixReturnCursor = new MatrixCursor(new String[]{"_display_name", "_size", "mime_type", "_data"});
            matrixReturnCursor.addRow(new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
        }

        return (matrixReturnCursor);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
