/*
 * Shows a swipeable gallery of bundled asset photos and lets the user toggle captions, share the
 * current photo or set it as wallpaper. PhotoPagerAdapter builds one PhotoViewerFragment per entry
 * of the photo file, title and caption string arrays, and keeps weak references to live pages so a
 * caption toggle can reach pages other than the current one. The captionState flag is shared by
 * the adapter, the page-change callbacks and the options menu, and is kept across recreation
 * through the saved-instance bundle. Wallpaper requests pass a storage-permission check, copy the
 * asset into the public pictures folder, find or insert its MediaStore row and offer an
 * ACTION_ATTACH_DATA chooser, with WallpaperFallback or WallpaperManager used when no activity
 * handles it. A receiver for ACTION_WALLPAPER_CHANGED then reports success with a toast.
 */
package com.mivorio.dev730033.app845160;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery170549_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

  /**
   * Static, so it is shared by every instance of this activity; here it is only consulted by
   * shouldShowAds with the "none" key.
   */
  private static MivorioActivity.ContentRestriction contentRestriction = new MivorioActivity.ContentRestriction();
  /**
   * Bundle key for captionState; written in onSaveInstanceState and read back in both onCreate and
   * onRestoreInstanceState.
   */
  private static final String CAPTION_STATE_KEY = "CaptionState";

  /**
   * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy.
   */
  private final class WallpaperSetReceiver extends BroadcastReceiver
  {
    @Override public final void onReceive(final Context context, final Intent i)
    {
      // Only reports success for a request this activity made through WallpaperManager.setStream;
      // a wallpaper change from anywhere else arrives with the flag false and shows nothing.
      // Clearing the flag limits it to one toast per request.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    /**
     * Keyed by page position. The references are weak so the map does not keep pages alive after
     * the FragmentStatePagerAdapter drops them; onOptionsItemSelected walks this map to push a
     * caption change to loaded pages other than the current one.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }

    @Override
    public final Fragment getItem(int position)
    {
      Fragment ret = null;
      Resources r = getResources();
      if (r != null) {
        String[] fileNames = r.getStringArray(R.array.Gallery170549_photo_files);
        String[] titles = r.getStringArray(R.array.Gallery170549_photo_titles);
        String[] captions = r.getStringArray(R.array.Gallery170549_photo_captions);
        if (fileNames != null && titles != null && captions != null) {
          // The title and caption arrays are indexed in parallel with the file array, so each
          // needs at least getCount() entries. The path prefix is the same one getPhotoPath
          // builds, so the fragment shows the asset that share and wallpaper act on. Each new
          // fragment starts with the current captionState and the shared imageCache.
          ret = PhotoViewerFragment.newInstance("Gallery170549/gallery_845160_730033_170549/" + fileNames[position], titles[position], captions[position], captionState, imageCache);
        }
      }
      return ret;
    }

    @Override public final int getCount()
    {
      // The page count comes from the file-name array alone.
      return getResources().getStringArray(R.array.Gallery170549_photo_files).length;
    }

    @Override public final Object instantiateItem(ViewGroup container, int position)
    {
      // The superclass returns the fragment already held by the FragmentManager for this position
      // or a new one from getItem; the cast relies on getItem only ever producing
      // PhotoViewerFragment.
      Object fragment = super.instantiateItem(container, position);
      if (fragment != null) {
        PhotoViewerFragment pvf = (PhotoViewerFragment)fragment;
        WeakReference<Fragment> wr = fragmentRefs.get(position);
        if (wr != null) {
          // Clears the reference to any earlier fragment at this position before it is replaced
          // with the one just returned.
          wr.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(pvf));
      }
      return fragment;
    }

    @Override public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      // Only the reference is cleared; the map entry stays, so later lookups get null from get()
      // and skip this page.
      WeakReference<Fragment> wr = fragmentRefs.get(position);
      if (wr != null) {
        wr.clear();
      }
    }
  }

  int pendingIndex = -1;

  PhotoPagerAdapter pagerAdapter;

  PhotoViewPager pager;

  /**
   * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
   */
  private boolean useIntentIndex = true;

  /**
   * Gates the wallpaper context-menu item, the wallpaper options item and setWallpaper itself.
   */
  private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
  private boolean shareEnabled = true;

  private boolean captionsEnabled = true;

  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  private boolean wallpaperPending = false;

  /**
   * Replaced in onCreate by the saved value (default true) or by captionsEnabled for a fresh
   * start.
   */
  private boolean captionState = captionsEnabled;

  /**
   * Assigned in onCreate before the pager adapter is attached, so getItem hands the fragments the
   * cache obtained there.
   */
  private ImageCache imageCache = null;

  /**
   * Set to 2 by checkAndSetWallpaper and used by its rationale dialog; onRequestPermissionsResult
   * handles the same code 2.
   */
  private int permissionRequestCode;
  private Uri copyAssetToPictures(int position, boolean useWallpaperMethods) {
    Uri ret = null;
    String assetPath = getPhotoPath(position);
    if (assetPath != "") {
      final Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null) {
        final File targetFile;
        final String fileName = assetUri.getLastPathSegment();
        // The extension keeps its dot, so an asset named "sunset.png" gives ".png".
        String fileExt = fileName.substring(fileName.lastIndexOf("."));
        String baseName;
        // setWallpaper always passes wallpaperEnabled here, which is true on that path, so files
        // are named "wallpaper" plus the asset's extension, for example "wallpaper.png".
        if (useWallpaperMethods) {
          if (fileName == null || "".equals(fileName)) {
            baseName = "wallpaper";
            fileExt = ".jpg";
          }
          else {
            baseName = "wallpaper";
            fileExt = fileName.substring(fileName.lastIndexOf("."));
          }
        }
        else {
          if (fileName == null || "".equals(fileName)) {
            baseName = "image";
            fileExt = ".jpg";
          }
          else {
            baseName = fileName;
          }
        }

        // API 8 and later use the platform's public pictures directory; older builds assemble the
        // same folder by hand under the external storage root.
        File path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
          ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
          : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures");
        // Add in the folder for this app
        String directory = path + File.separator + "Lion Qoutes";
        File folder = new File(directory);
        if (!folder.exists()) {
          // Creates any missing parent directories so the copy below has somewhere to write.
          folder.mkdirs();
        }

        String fileUri = folder.getAbsolutePath();
        if (fileUri != null) {
          fileUri = uniqueFilePath(fileUri, baseName, fileExt);
        }

        if (fileUri != null) {
          ret = Uri.parse(fileUri);
          targetFile = ret != null ? new File(ret.getPath()) : null;
        }
        else {
          targetFile = null;
        }

        if (targetFile != null) {
          try {
            // openFd reads the asset through a file descriptor, which the platform only supports
            // for assets stored uncompressed; otherwise it throws an IOException, handled below.
            final AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);

            copyAssetToFile(afd, targetFile);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ret);
            // Lets the media scanner index the new file so it appears in gallery apps and in the
            // MediaStore query that setWallpaper runs next.
            sendBroadcast(mediaScanIntent);
          }
          catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written file so a later call does not see it as taken.
            targetFile.delete();
          }
        }
      }
    }
    return ret;
  }

  private static String uniqueFilePath(final String baseDir, final String baseName, final String fileExt) {
    String nextName = baseName + fileExt;
    File nextFile = new File(baseDir, nextName);
    int index = 0;
    while (nextFile.exists()) {
      index++;
      nextName = baseName + index + fileExt;
      nextFile = new File(baseDir, nextName);
    }
    return "file://" + baseDir + File.separator + nextName;
  }

  /**
   * Out-of-range indexes are ignored, which covers onPageScrolled passing position + 1 on the last
   * page. instantiateItem returns the existing fragment or creates one, and records it in
   * fragmentRefs.
   */
  private void updateFragmentCaptions(int index, boolean showCaptions, boolean update)
  {
    if (index >= 0 && index < pagerAdapter.getCount()) {
      PhotoViewerFragment pvf = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
      if (pvf != null) {
        pvf.setCaptionVisibility(showCaptions, update);
      }
    }
  }

  /**
   * Streams the asset into targetFile through an 8 KB buffer. Both streams are closed in finally,
   * and any IOException is logged and rethrown so copyAssetToPictures can delete the target.
   */
  private static void copyAssetToFile(final AssetFileDescriptor afd, final File targetFile) throws IOException {
    InputStream is = null;
    OutputStream os = null;
    try {
      final byte[] buffer = new byte[8192];
      is = new BufferedInputStream(afd.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(targetFile));
      int count;
      while ((count = is.read(buffer)) != -1) {
        os.write(buffer, 0, count);
      }
    }
    catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
    finally {
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
      }
      catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Returns null when sharing is off or the index has no asset path. Otherwise it returns a
   * chooser around an ACTION_SEND intent whose stream is a content Uri under the app's
   * FileAssetProvider authority followed by the asset path, so sharing needs no copy on external
   * storage.
   */
  private Intent createShareIntent(int index) {
    Intent ret = null;
    if (shareEnabled) {
      Intent share = new Intent(Intent.ACTION_SEND);
      share.setType("image/jpeg");

      String assetPath = getPhotoPath(index);
      if (assetPath != "") {
        Uri assetUri = Uri.parse("content://com.mivorio.dev730033.app845160.provider.FileAssetProvider/" + assetPath);
        share.putExtra(Intent.EXTRA_STREAM, assetUri);
        ret = share;
      }

      if (ret != null) {
        ret = Intent.createChooser(ret, getString(R.string.share_using));
      }
    }
    return ret;
  }

  /**
   * Returns "" when the index falls outside the file array or its entry is empty; every caller
   * checks for "" before using the path.
   */
  private String getPhotoPath(int index) {
    String[] fileNames = getResources().getStringArray(R.array.Gallery170549_photo_files);

    if (index >= 0 && index < fileNames.length && !"".equals(fileNames[index])) {
      return "Gallery170549/gallery_845160_730033_170549" + "/" + fileNames[index];
    }
    else {
      return "";
    }
  }

  /**
   * Has three routes. On Gingerbread and later, or when WallpaperFallback is available, the asset
   * is copied to a file, given a MediaStore content Uri and offered to other apps with
   * ACTION_ATTACH_DATA; if no activity accepts it, WallpaperFallback.launch or a direct
   * WallpaperManager.setStream is used. Older builds without the fallback always set the wallpaper
   * directly from the asset stream.
   */
  private void setWallpaper(final int position)
  {
    if (wallpaperEnabled) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.isAvailable()) {
        String assetPath = getPhotoPath(position);
        // Copy the asset to a file in the pictures folder, as we will need a Uri.
        if (assetPath != "") {
          final Uri assetUri = copyAssetToPictures(position, wallpaperEnabled);
          File wallpaperFile = new File(assetUri.getPath());
          String filePath = wallpaperFile.getAbsolutePath();

          // See if we already have the file in the MediaStore database.
          ContentResolver cr = getContentResolver();
          // Looks up an existing MediaStore row whose DATA column equals the file's absolute path,
          // so a file that is already indexed reuses its row.
          Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] {filePath}, null);

          Uri contentUri = null;

          if (cursor != null && cursor.moveToFirst()) {

            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // Builds the row's content Uri from its id, e.g. id 42 gives EXTERNAL_CONTENT_URI
            // followed by "/42".
            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          }
          else {
            // Add the file to the MediaStore.
            if (wallpaperFile.exists()) {
              // Inserts a row holding just the file path when none was found, and only if the file
              // was actually written.
              ContentValues values = new ContentValues();
              values.put(MediaStore.Images.Media.DATA, filePath);
              contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
          }
          if (cursor != null) {
            cursor.close();
          }

          if (contentUri != null) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(contentUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // Grants the receiving app access to the content Uri it is handed.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String chooserTitle = getString(R.string.set_as_chooser_title);
            Intent chooser = Intent.createChooser(intent, chooserTitle);
            // NEW_TASK lets the chosen app run in its own task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
              startActivity(chooser);

            } catch (ActivityNotFoundException e) {
              // Try to use some fallbacks
              if (WallpaperFallback.isAvailable()) {
                WallpaperFallback.launch(this);
              }
              else {
                try {
                  if (assetPath != "") {
                    try {
                      // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast it causes
                      // is turned into a success toast by WallpaperSetReceiver; cleared on failure
                      // so no success toast follows.
                      wallpaperPending = true;
                      InputStream wallpaperInputStream = getResources().getAssets().open(assetPath);
                      WallpaperManager.getInstance(this).setStream(wallpaperInputStream);
                      wallpaperInputStream.close();
                      // Wait for broadcast to confirm operation was successful.
                    } catch (IOException e2) {
                      wallpaperPending = false;
                      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                          .show();
                    }
                  }
                } catch (NullPointerException npe) {
                  // Do nothing
                }
              }
            }
          }
        }
      }
      else {
        // Route for builds older than Gingerbread with no fallback: the asset stream goes straight
        // to WallpaperManager with no file copy.
        String assetPath = getPhotoPath(position);
        if (assetPath != "") {
          try {
            wallpaperPending = true;
            InputStream wallpaperInputStream = getResources().getAssets().open(assetPath);
            WallpaperManager.getInstance(this).setStream(wallpaperInputStream);
            wallpaperInputStream.close();
            // Wait for broadcast to confirm operation was successful.
          }
          catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Sets the wallpaper now if WRITE_EXTERNAL_STORAGE is already granted, since setWallpaper writes
   * into shared storage. Otherwise it requests the permission, first showing an explanatory dialog
   * when the system says one is warranted; the result comes back in onRequestPermissionsResult
   * under code 2.
   */
  private void checkAndSetWallpaper() {
    permissionRequestCode = 2;
    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    int checkResult = ContextCompat.checkSelfPermission(this, permission);
    if (checkResult != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
        String message = getString(R.string.file_save_permission_request);
        // Used for both dialog buttons; only the positive button requests the permission.
        final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which)
          {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Gallery170549_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                break;
            }
          }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).create();
        dialog.show();
      }
      else {
        // The literal 2 matches permissionRequestCode and the case handled in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    }
    else {
      setWallpaper(pager.getCurrentItem());
    }
  }

  /**
   * During a swipe the page at position and the one to its right are both on screen, so both are
   * kept in line with captionState without the update flag.
   */
  @Override
  public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
  {
    updateFragmentCaptions(position, captionState, false);
    updateFragmentCaptions(position + 1, captionState, false);
  }

  @Override protected final boolean isHomeEnabled()
  {
    return true;
  }

  @Override
  public final void onPageScrollStateChanged(final int state)
  {

  }

  @Override public final void onPageSelected(final int position)
  {
    pager.activeView = null;
    updateFragmentCaptions(position, captionState, false);
  }

  @Override
  public final String[] getActivityClasses() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final String  getSectionName() {
    return "Photo";
  }

  @Override
  protected final String getTitleText() {
    return getString(R.string.Gallery170549_activity_title);
  }

  /**
   * Ads are shown only when contentRestriction allows this activity for the "none" key.
   */
  @Override
  protected final boolean shouldShowAds() {
    return contentRestriction.isAllowed(this, "none");
  }

  @Override
  protected final void setLayout()
  {
    setContentView(R.layout.photo_main);
  }

  /**
   * Swaps each unpinned detail theme for its pinned counterpart; any other theme is returned
   * unchanged.
   */
  @Override
  public final int getThemeResId() {
    int ret = super.getThemeResId();
    if (ret == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      ret = R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    else if (ret == R.style.DetailOverrides_UnpinnedNoImage) {
      ret = R.style.DetailOverrides_PinnedNoImage;
    }
    return ret;
  }

  /**
   * Loads the content-sized ad into contentAdLayout after the base class's own ad loading, the
   * same call that ends onCreate.
   */
  @Override
  public final void loadAds()
  {
    super.loadAds();

    final LinearLayout al = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdLoader.load(this, al, AdConfig.AdSize.CONTENT);
  }

  @Override public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Groups 1, 2 and 3 are
   * consumed and return true even when the matching feature is switched off; group 2 does nothing.
   */
  @Override public boolean onContextItemSelected(final MenuItem item)
  {
    boolean ret = false;
    final int index = pager.getCurrentItem();
    if (index != -1) {
      switch (item.getGroupId()) {
        case 3:
          if (shareEnabled) {
            ///////////////////////////
            //Photos, Share
            ///////////////////////////

            Intent share = createShareIntent(index);
            if (share != null) {
              startActivity(share);
            }
          }
          ret = true;
          break;
        case 1:
          if (wallpaperEnabled) {
            ///////////////////////////
            //Photos, Wallpaper
            ///////////////////////////

            checkAndSetWallpaper();
          }
          ret = true;
          break;
        case 2:
          /* none available */
          ret = true;
          break;
        default:
          ret = super.onContextItemSelected(item);
          break;
      }
    }
    else {
      ret = super.onContextItemSelected(item);
    }

    return ret;
  }

  /**
   * The order matters: captionState and imageCache are set before the adapter is attached, so the
   * first fragments get them, and the wallpaper receiver is registered here to pair with the
   * unregister in onDestroy.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
      super.onCreate(savedInstanceState);

    setupActivity();

    if (savedInstanceState != null) {
      // A bundle without the key falls back to showing captions.
      captionState = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
    }
    else {
      captionState = captionsEnabled;
    }

    imageCache = ImageCache.getInstance(this);

    IntentFilter instanceReceiverFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, instanceReceiverFilter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager)findViewById(R.id.pager);

    // A 16 dp gap between pages, converted to pixels for this screen; at a density of 2.0 that is
    // 32 px.
    pager.setPageMargin((int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);

    if (useIntentIndex) {
      int startIndex = -1;

      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        // Without the extra, startIndex stays -1 and the pager keeps its first page.
        startIndex = extras.getInt("index_position", -1);
      }

      if (startIndex != -1) {
        pager.setCurrentItem(startIndex, false);
      }
    }

    final LinearLayout al = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdLoader.load(this, al, AdConfig.AdSize.CONTENT);
  }

  /**
   * The group ids chosen here are the ones onContextItemSelected switches on.
   */
  @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    menu.setHeaderTitle(R.string.photo_context_menu_title);

    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  /**
   * Items for disabled features are removed from the inflated menu; share is added in code as an
   * always-visible action with its own icon.
   */
  @Override public boolean onCreateOptionsMenu(final Menu menu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }

      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled) {
      MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_share_black_24dp);
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override public void onDestroy()
  {
    super.onDestroy();

    // Pairs with registerReceiver in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override public boolean onOptionsItemSelected(final MenuItem item)
  {
    boolean ret = false;

    switch (item.getItemId()) {
      // The current page gets the update flag set to true; other loaded pages reached through
      // fragmentRefs get false; pages not yet created pick up captionState later from getItem.
      case R.id.captions:
        ///////////////////////////
        //Photos, Captions
        ///////////////////////////

        captionState = !captionState;
        int index = pager.getCurrentItem();
        updateFragmentCaptions(index, captionState, true);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          Fragment fragment = null;
          WeakReference<Fragment> wr = pagerAdapter.fragmentRefs.get(i);
          if (wr != null) {
            fragment = wr.get();
          }
          PhotoViewerFragment pvf = (PhotoViewerFragment)fragment;
          if (i != index) {
            if (pvf != null) {
              pvf.setCaptionVisibility(captionState, false);
            }
          }
        }

        ret = true;
        break;
      case R.id.set_as_wallpaper:
        ///////////////////////////
        //Photos, Wallpaper
        ///////////////////////////

        checkAndSetWallpaper();
        ret = true;
        break;
      case R.id.share:
        ///////////////////////////
        //Photos, Share
        ///////////////////////////

        startActivity(createShareIntent(pager.getCurrentItem()));
        ret = true;
        break;
      default:
        ret = super.onOptionsItemSelected(item);
        break;
    }

    return ret;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Code 2 comes from checkAndSetWallpaper. On a grant it sets the wallpaper for whichever page is
   * current at that moment; a denial does nothing.
   */
  @Override public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
  {
    switch (requestCode) {
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setWallpaper(pager.getCurrentItem());
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Restored here as well as in onCreate, with the same default of true when the key is
      // missing.
      captionState = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
    }

    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    if (outState != null) {
      // Saves the caption toggle so both restore paths can read it back under CAPTION_STATE_KEY.
      outState.putBoolean(CAPTION_STATE_KEY, captionState);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
