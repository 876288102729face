/*
 * Shows a grid of photo thumbnails bundled as app assets and lets the user open a photo, or
 * long-press it to share it or set it as wallpaper. PhotoAdapter builds square thumbnail holders
 * from an asset-name array and loads them through ImageCache. It sends taps to openPhoto and
 * context-menu picks to onContextItemSelected, with the menu item id carrying the adapter
 * position. A wallpaper pick stores that position in pendingItemId and may first pass through a
 * storage-permission request; when granted, onRequestPermissionsResult resumes setAsWallpaper with
 * the stored index. wallpaperPending is shared with WallpaperReceiver, so the success toast
 * appears only while the flag is set by a direct setStream call.
 */
package com.mivorio.dev730033.app845160;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery170549 extends MivorioActivity implements PhotoClickListener {

    /**
     * -1 marks "not resolved yet"; onCreate fills it once from AppIdProvider.
     */
    int appId = -1;
    /**
     * Static, so the static ThumbnailHolder can read it to decide whether to attach a context menu
     * and add the wallpaper item; it is computed once, when the class loads.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private static boolean shareEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears wallpaper changes
     * while this activity exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call; cleared by the receiver after the
     * toast, or straight away when the stream cannot be opened.
     */
    private boolean wallpaperPending = false;
    /**
     * Set to 2 before a permission request and read by PermissionDialogListener, so the dialog
     * path and the direct path share one result branch.
     */
    int permissionRequestCode;
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Edge length in pixels of each square thumbnail, worked out in onCreate from the display
     * width.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid with spacing; 0 or any other value selects a plain vertical list.
     */
    private int layoutMode = 1;
    /**
     * Holds the chosen photo index across the asynchronous permission request, since the result
     * callback receives no item id.
     */
    private int pendingItemId;
    private static ContentRestriction contentRestriction = new ContentRestriction();

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any ACTION_WALLPAPER_CHANGED broadcast arrives here, including changes made
            // elsewhere; the flag limits the toast to changes this activity started directly.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri copyPhotoToPictures(int index, boolean setWallpaper) {
        Uri targetUri = null;
        String path = photoPath(index);
        if (path != "") {
            final Uri photoUri = Uri.parse(path);
            if (photoUri != null) {
                String fileName = photoUri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));
                String baseName;

                if (setWallpaper)   {
                    baseName = "wallpaper";
                    extension = (fileName != null && !"".equals(fileName)) ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                }
                else    {
                    baseName = (fileName != null && !"".equals(fileName)) ? fileName : "image";
                    extension = (fileName != null && !"".equals(fileName)) ? extension : ".jpg";
                }

                File dir = null;
                // FROYO and later ask the platform for the public Pictures folder; older builds
                // build the same path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Lion Qoutes");
                }
                else    {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Lion Qoutes");
                }
                // The folder must exist before uniqueFileUrl checks for name clashes inside it and
                // before the copy opens its output file.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String targetPath = dir.getAbsolutePath();
                if (targetPath != null) {
                    targetPath = uniqueFileUrl(targetPath, baseName, extension);
                }
                if (targetPath != null) {
                    targetUri = Uri.parse(targetPath);
                    if (targetUri != null) {
                        File target = new File(targetUri.getPath());
                        try {
                            // AssetManager.openFd works only for assets stored uncompressed in the
                            // package; otherwise it throws an IOException, which is handled below.
                            copyAsset(getResources().getAssets().openFd(path), target);
                            // broadcast change to gallery.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Removes a partly written copy so no broken image is left in the
                            // public folder.
                            target.delete();
                        }
                    }
                }
            }
        }
        return targetUri;
    }

    private static String uniqueFileUrl(String dir, String filename, String ext) {
        int counter = 0;
        String name = filename + ext;
        File file = new File(dir, name);
        while (file.exists()) {
            name = filename + (++counter) + ext;
            file = new File(dir, name);
        }
        return "file://" + dir + File.separator + name;
    }

    /**
     * Streams the asset into target in 8 KB chunks; IOExceptions are logged and rethrown so the
     * caller can delete the target.
     */
    private static void copyAsset(AssetFileDescriptor source, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buff = new byte[8192];
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));
            int bytes = 0;
            // read returns -1 at the end of the asset; each write passes only the count just read,
            // because the last chunk is usually shorter than the buffer.
            while ((bytes = in.read(buff)) != -1) {
                out.write(buff, 0, bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an index into Gallery170549_photo_files to an asset path, or "" for an empty entry.
     * Indexes come from adapter positions over Gallery170549_photo_index_files, so the two arrays
     * must line up by position.
     */
    private String photoPath(int index) {
        String path = "";
        CharSequence[] items = getResources().getStringArray(R.array.Gallery170549_photo_files);
        if (!"".equals(items[index])) {
            path = "Gallery170549/gallery_845160_730033_170549/" + items[index];
        }
        return path;
    }

    /**
     * Sets the photo at index as wallpaper by one of three routes: a direct asset stream on old
     * builds without WallpaperFallback, otherwise a "set as" chooser on a public copy, and if no
     * activity can take the chooser, WallpaperFallback or a direct stream.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            // On pre-GINGERBREAD builds without the fallback, the asset goes straight to
            // WallpaperManager with no copy and no chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isAvailable()) {
                // Set the wallpaper directly from the asset.
                String photoPath = photoPath(index);
                if (photoPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream ims = getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(ims);
                        ims.close();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Returning here keeps the copy-and-chooser route from also running.
                return;
            }
            String photo = photoPath(index);
            if (photo == "") {
                return;
            }
            // Copy the image to public storage and offer it to a "set as" chooser.
            Uri wallpaper = copyPhotoToPictures(index, wallpaperEnabled);
            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            ContentResolver cr = getContentResolver();
            // The plain file path built here must match the DATA column that the MediaStore query
            // below compares against.
            File wallpaperTemp = new File(wallpaper.getPath());
            String filePath = wallpaperTemp.getAbsolutePath();
            Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{filePath}, null);
            Uri uri = null;
            if (cur != null && cur.moveToFirst()) {
                int id = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (wallpaperTemp.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (cur != null) {
                cur.close();
            }
            // Without a content Uri no chooser is shown and the method ends silently.
            if (uri != null) {
                wallpaperIntent.setDataAndType(uri, "image/*");
            } else {
                return;
            }
            wallpaperIntent.putExtra("mimeType", "image/*");
            // Lets whichever app the user picks read and write the image behind the content Uri.
            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent intent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                // Reached when no activity can handle the chooser intent; the wallpaper is then
                // set without a chooser.
                if (WallpaperFallback.isAvailable()) {
                    WallpaperFallback.launch(this);
                }
                else    {
                    try {
                        if (photo != "") {
                            try {
                                wallpaperPending = true;
                                InputStream ims = getResources().getAssets().open(photo);
                                WallpaperManager.getInstance(this).setStream(ims);
                                ims.close();
                            } catch (IOException e) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException npe) {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void openPhoto(int i) {
        try {
            Class<?> target = Class.forName("com.mivorio.dev730033.app845160.Gallery170549_Content");
            Intent intent = new Intent(this, target);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", i);
            IntentLauncher.launch(this, intent);
        } catch (ClassNotFoundException cnfe) { /* ignored */ }
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isHomeEnabled() {
        return false;
    }

    @Override
    protected final boolean shouldShowAds()   {
        // Ads follow the shared ContentRestriction decision for the "none" key.
        return contentRestriction.isAllowed(this, "none");
    }

    @Override
    protected final String getSectionName() {
        return "Photo Index";
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.Gallery170549_activity_title);
    }

    @Override
    protected final void setLayout() {
        this.setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void loadAds()    {
        // The base class loads its own ads first; this then fills the layout's contentAdLayout
        // container.
        super.loadAds();
        LinearLayout adsLayout  = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adsLayout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int selectedItemId = item.getItemId();
        // An id of -1, which a holder with no adapter position would produce, goes to the default
        // handling.
        if (selectedItemId != -1) {
            switch (item.getGroupId()) {
                case 1: // Wallpaper
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        // Stored before the permission check so that every path, immediate or
                        // after the dialog or the system prompt, sets the same photo.
                        this.pendingItemId = selectedItemId;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // When the user has already refused once, an explanation dialog is
                            // shown first; its OK button makes the request through
                            // PermissionDialogListener.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                PermissionDialogListener permissionListener = new PermissionDialogListener(this);
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                                 .setPositiveButton(android.R.string.ok, permissionListener).setNegativeButton(android.R.string.cancel, permissionListener);
                                builder.create().show();
                                return true;
                            }
                            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            return true;
                        }
                        // Permission already granted, so the wallpaper is set straight away.
                        setAsWallpaper(pendingItemId);
                    }
                    break;
                case 2:
                    break;
                case 3: // Share
                    if (shareEnabled) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String photo = photoPath(item.getItemId());
                        if (photo != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev730033.app845160.provider.FileAssetProvider" + "/" + photo));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        else    {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before setup so wallpaper changes are heard from the start;
        // onDestroy pairs it with an unregister.
        super.onCreate(savedInstanceState);
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (this.appId == -1) {
            this.appId = AppIdProvider.resolve(this);
        }
        this.setupActivity();

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {

            Display ds    = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Tiles are at most a third of the shorter screen side, and the column count is
            // rounded up so the tiles fill the width. For 1080x1920, maxSize is 360, giving 3
            // columns of 360. For 1920x1080, maxSize is 360 and 1920/360 = 5.33, so 6 columns of
            // 320.
            int maxSize = Math.min(ds.getWidth() / 3, ds.getHeight() / 3);
            spanCount = ds.getWidth() / maxSize;
            if (spanCount < (double) ds.getWidth() / maxSize) {
                spanCount++;
            }
            itemSize = ds.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case 0: layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the computed tile size for its holders and this activity as the
            // listener for taps.
            adapter = new PhotoAdapter(this, itemSize, this);
            // add spacing if we are a grid
            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }
        LinearLayout adsLayout  = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adsLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving it registered would leak the receiver
        // past the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 2 is the wallpaper request from onContextItemSelected or PermissionDialogListener;
        // a denial or an empty result does nothing.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Supplies one square thumbnail per entry in Gallery170549_photo_index_files; the item count
     * is that array's length.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private int thumbnailSize;
        String[] photoFiles;
        int photoFilesRes = R.array.Gallery170549_photo_index_files;
        Resources resources;
        private PhotoClickListener clickListener;
        private ImageCache imageCache = null;

        public PhotoAdapter(Context context, int size, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesRes);
            thumbnailSize = size;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder == null) return;
            if (thumbnailHolder.thumbnail == null) return;
            // Uses the same asset folder as photoPath, but the file names come from the thumbnail
            // array.
            String path = "Gallery170549/gallery_845160_730033_170549/" + photoFiles[position];
            ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, path);
            // The view is tagged with the path while the load is pending. When the cache already
            // holds a drawable, it is shown at once and the tag is cleared.
            thumbnailHolder.thumbnail.setTag(path);
            BitmapDrawable image = imageCache.load(path, task);
            if (image != null)  {
                thumbnailHolder.thumbnail.setImageDrawable(image);
                thumbnailHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent's context; the inflater field built in the constructor is
            // not used here.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            final ThumbnailHolder thumbnailHolder = new ThumbnailHolder(itemView, thumbnailSize, clickListener);
            return thumbnailHolder;
        }

        /**
         * Forwards taps to the listener and builds the long-press menu. The menu listener is
         * attached only when wallpaper or share is enabled, so with both off a long press shows
         * nothing.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public ThumbnailHolder(View itemView, int size, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail to a size-by-size square so every cell in the grid has
                    // the same dimensions.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
                    // being removed; the value is passed on unchanged.
                    int pos = getAdapterPosition();
                    listener.openPhoto(pos);
                }

            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Each menu item carries the action in its group id and the photo position in its
                // item id, which onContextItemSelected decodes.
                final int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)   {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled)   {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
