/*
 * Shows a swipeable gallery of photos stored as app assets, with toggleable captions, sharing, and
 * setting a photo as wallpaper. PhotoPagerAdapter builds one PhotoViewerFragment per entry of the
 * photo file array and keeps weak references to live fragments by position, so the activity can
 * push caption visibility to pages already created. The caption flag lives in captionState,
 * survives recreation in the saved-instance bundle under "CaptionState", and is handed to each new
 * fragment when it is created. Wallpaper requests pass a storage-permission check, then either
 * write the asset straight to WallpaperManager or copy it into the public Pictures folder,
 * register it with MediaStore and offer a set-as chooser. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, shows a success toast only while a direct write by this
 * activity is pending.
 */
package net.mivorio.dev588515.app612493;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery92697 extends MivorioActivity implements ViewPager.OnPageChangeListener {
  /**
   * Shared by every instance of the activity; only isParentReachable consults it.
   */
  private static MivorioActivity.ParentChecker navigationHelper = new MivorioActivity.ParentChecker();

  /**
   * Page count and contents come straight from the photo file, title and caption arrays, which
   * must be the same length because one index reads all three.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Weak references to instantiated fragments keyed by page position; destroyed pages have their
     * reference cleared, not removed, so a lookup may yield a reference whose get() is null.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public final int getCount() {
      // Re-reads the resource array on every call, so the count always equals the number of photo
      // file entries.
      return getResources().getStringArray(R.array.Gallery92697_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position) {
      PhotoViewerFragment photoViewerFragment = null;
      Resources resources = getResources();
      if (resources != null) {
        String[] files = resources.getStringArray(R.array.Gallery92697_photo_files);
        String[] titles = resources.getStringArray(R.array.Gallery92697_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery92697_photo_captions);
        if (files != null && titles != null && captions != null) {
          // Each fragment receives the caption state current at creation time, so pages built
          // after a toggle already match it. The path is the asset folder prefix plus the file
          // name, the same form getPhotoPath produces.
          photoViewerFragment = PhotoViewerFragment.newInstance("Gallery92697/gallery_612493_588515_92697/" + files[position], titles[position], captions[position], captionState, imageLoader);
        }
      }
      // Null is returned only when the resources or one of the three arrays is missing.
      return photoViewerFragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Clearing the referent lets the caption loop in onOptionsItemSelected skip this page
      // without keeping the fragment alive.
      WeakReference<Fragment> ref = this.fragmentRefs.get(position);
      if (ref != null) {
        ref.clear();
      }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // The superclass returns the fragment it already holds for this position or creates one
      // through getItem; in both cases the stored reference is replaced so it points at the
      // current instance.
      Object createdItem = super.instantiateItem(container, position);
      if (createdItem != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment) createdItem;
        WeakReference<Fragment> ref = this.fragmentRefs.get(position);
        if (ref != null) {
          ref.clear();
        }
        this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }
      return createdItem;
    }
  }

  PhotoPagerAdapter pagerAdapter;

  PhotoViewPager pager;

  /**
   * Set to 2 before each permission request and matched by case 2 in onRequestPermissionsResult.
   */
  private int storagePermissionRequestCode;

  int pendingIndex = -1;
  /**
   * While false, onCreate ignores the index_position extra and the pager opens on its first page.
   */
  private boolean useIntentIndex = false;

  /**
   * Wallpaper menu items, context entries and setWallpaper itself are active only when the device
   * is not restricted.
   */
  private boolean wallpaperEnabled = !DeviceSupportChecker.isRestrictedDevice();
  private boolean shareEnabled = true;
  /**
   * When false, the captions menu item is removed and, without saved state, captions start hidden.
   */
  private boolean captionsEnabled = false;

  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  private AdManager adManager = null;

  /**
   * Set just before a direct WallpaperManager write, so the receiver reacts only to changes this
   * activity made.
   */
  private boolean wallpaperPending = false;

  /**
   * Overwritten in onCreate and onRestoreInstanceState; this initializer only matters before
   * onCreate runs.
   */
  private boolean captionState = captionsEnabled;
  private ImageLoader imageLoader = null;

  private final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      // Wallpaper changes made by other apps also arrive here; the flag filters them out, and
      // resetting it makes the toast appear once per request.
      if (Gallery92697.this.wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery92697.this.wallpaperPending = false;
      }
    }
  }

  @Override
  public final void onPageScrollStateChanged(int i) {
  }

  @Override
  public final void onPageScrolled(int i, float f, int positionOffsetPixels) {
    // Both the current page and the one to its right are updated during a drag, so the page
    // sliding into view already shows the right caption state; updateFragment ignores i + 1 when
    // it is past the last page.
    updateFragment(i, this.captionState, false);
    updateFragment(i + 1, this.captionState, false);
  }

  @Override
  public final void onPageSelected(int i) {
    this.pager.pendingPageState = null;
    updateFragment(i, this.captionState, false);
  }

  /**
   * Sets the wallpaper for the current page only if write-external-storage is already granted;
   * otherwise it asks for the permission, and onRequestPermissionsResult finishes the job after a
   * grant.
   */
  private void checkPermissionThenSetWallpaper() {
    String message;
    DialogInterface.OnClickListener listener;
    this.storagePermissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // When the system wants a rationale, a dialog explains the need first; only OK issues the
      // request, while Cancel ends the flow with nothing set.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        message = getString(R.string.file_save_permission_request);
        listener = new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int i) {
            switch (i) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Gallery92697.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery92697.this.storagePermissionRequestCode);
                return;
              default:
                return;
            }
          }
        };
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
        return;
      }
      // Uses the literal 2, equal to storagePermissionRequestCode, so the result lands in the same
      // case.
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      return;
    }
    setWallpaper(this.pager.getCurrentItem());
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int currentItem = this.pager.getCurrentItem();
    // With no valid position the event is passed to the superclass instead of being handled here.
    if (currentItem == -1) {
      return super.onContextItemSelected(item);
    }
    // Group ids match those given in onCreateContextMenu: 1 for wallpaper, 3 for share. Group 2 is
    // consumed without action, and any other group goes to the superclass.
    switch (item.getGroupId()) {
      case 1:
        if (this.wallpaperEnabled) {
          checkPermissionThenSetWallpaper();
        }
        break;
      case 2:
        break;
      case 3:
        if (this.shareEnabled) {
          Intent shareIntent = createShareIntent(currentItem);
          // createShareIntent returns null when the index has no asset path or sharing is off, and
          // nothing is started then.
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  /**
   * Out-of-range positions are ignored, e.g. position 10 with 10 photos. instantiateItem reuses
   * the adapter's fragment for the position, creating it through getItem if needed, and refreshes
   * its entry in fragmentRefs.
   */
  private void updateFragment(int position, boolean showCaptions, boolean isUserInitiated) {
    if (position >= 0 && position < this.pagerAdapter.getCount()) {
      PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
      if (photoViewerFragment != null) {
        photoViewerFragment.setCaptionVisible(showCaptions, isUserInitiated);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery92697_activity_title);
    if (savedInstanceState != null) {
      // After recreation the saved flag wins; a bundle without the key defaults to showing
      // captions.
      this.captionState = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      this.captionState = this.captionsEnabled;
    }
    // Created before the adapter, because getItem hands this loader to every fragment.
    this.imageLoader = ImageLoader.create(this);
    // Paired with unregisterReceiver in onDestroy.
    registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
    this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.pager = findViewById(R.id.pager);
    // Converts a 20dp gap between pages to pixels for this screen, e.g. 40 px at a density of 2.0;
    // the cast drops any fraction.
    this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics()));
    this.pager.setAdapter(this.pagerAdapter);
    this.pager.setOnPageChangeListener(this);
    int index = -1;
    if (this.useIntentIndex) {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        index = extras.getInt("index_position", -1);
      }
      // -1 means no extra was given, so the pager keeps its first page; false jumps without a
      // scroll animation.
      if (index != -1) {
        this.pager.setCurrentItem(index, false);
      }
    }
    AdManager.showAd(this, findViewById(R.id.contentAdLayout), ViewFinder.AdSlot.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // Items carry only a group id; onContextItemSelected dispatches on the group, not the item id.
    if (this.wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (this.shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuItem shareItem;
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      // Items from the inflated menu are removed outright when their feature is off, rather than
      // hidden.
      if (!this.captionsEnabled) {
        menu.removeItem(R.id.captions);
      }
      if (!this.wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (this.shareEnabled) {
      // Share is added in code with R.id.share so onOptionsItemSelected can route it, and is shown
      // in the toolbar as an icon action.
      shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Balances the registerReceiver call made in onCreate.
    unregisterReceiver(this.wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.captions:
        // The toggle is applied in two passes: the current page with isUserInitiated true, then
        // every other live fragment with false.
        this.captionState = !this.captionState;
        int currentItem = this.pager.getCurrentItem();
        updateFragment(currentItem, this.captionState, true);
        int i = 0;
        // Pages whose reference is missing or already cleared are skipped; they pick up
        // captionState through getItem when recreated.
        while (i < this.pagerAdapter.getCount()) {
          WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(i);
          PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) (ref != null ? ref.get() : null);
          if (i != currentItem && photoViewerFragment != null) {
            photoViewerFragment.setCaptionVisible(this.captionState, false);
          }
          i++;
        }
        return true;
      case R.id.set_as_wallpaper:
        checkPermissionThenSetWallpaper();
        return true;
      case R.id.share:
        startActivity(createShareIntent(this.pager.getCurrentItem()));
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2:
        // grantResults is empty when the request is interrupted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // The wallpaper is taken from whichever page is current when the result arrives, which
          // can differ from the page shown when the request began.
          setWallpaper(this.pager.getCurrentItem());
          return;
        }
        return;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        return;
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Same key and default as in onCreate, so both restore paths agree.
      this.captionState = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Saved under the key read back by onCreate and onRestoreInstanceState.
      outState.putBoolean("CaptionState", this.captionState);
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

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    return navigationHelper.isReachable(this, "material");
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected void setContentView() {
    // Supplies the layout holding R.id.pager and R.id.contentAdLayout, which onCreate looks up.
    setContentView(R.layout.photo_main);
  }

  /**
   * Copies the asset into the public Pictures "Bus Wallpaper" folder and announces it to the media
   * scanner. For a wallpaper the base name is always "wallpaper" with the asset's extension. A
   * failed copy is logged and deleted, and the URI is still returned.
   */
  private Uri copyToPictures(int index, boolean isWallpaper) {
    Uri uri = null;
    String photoPath = getPhotoPath(index);
    if (photoPath != "") {
      uri = Uri.parse(photoPath);
      if (uri != null) {
        String fileName = uri.getLastPathSegment();
        // The extension keeps its dot, e.g. "beach.png" gives ".png".
        String extension = fileName.substring(fileName.lastIndexOf("."));
        if (isWallpaper) {
          if (fileName == null || "".equals(fileName)) {
            fileName = "wallpaper";
            extension = ".jpg";
          } else {
            extension = fileName.substring(fileName.lastIndexOf("."));
            // For a wallpaper, "beach.png" becomes base name "wallpaper" with extension ".png".
            fileName = "wallpaper";
          }
        } else if (fileName == null || "".equals(fileName)) {
          fileName = "image";
          extension = ".jpg";
        }
        // From API 8 the platform's public Pictures directory is used; older releases build the
        // same Pictures/Bus Wallpaper path under external storage by hand.
        File picturesDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bus Wallpaper") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bus Wallpaper");
        if (!picturesDir.exists()) {
          // mkdirs also creates missing parents; its result is not checked, so a failure shows up
          // as an IOException when the copy opens the output file.
          picturesDir.mkdirs();
        }
        String fileUri = picturesDir.getAbsolutePath();
        if (fileUri != null) {
          // Picks a name not yet taken, so earlier copies are never overwritten.
          fileUri = uniqueFileUri(fileUri, fileName, extension);
        }
        uri = fileUri != null ? Uri.parse(fileUri) : null;
        File outputFile = uri != null ? new File(uri.getPath()) : null;
        if (outputFile != null) {
          try {
            // AssetManager.openFd throws for assets stored compressed in the package, which lands
            // in the catch below.
            copyStream(getResources().getAssets().openFd(photoPath), outputFile);
            // Scanning runs asynchronously, so setWallpaper may still find no MediaStore row and
            // inserts one itself.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
          } catch (IOException e) {
            e.printStackTrace();
            // A partial copy is deleted, so it is never offered as the wallpaper.
            outputFile.delete();
          }
        }
      }
    }
    return uri;
  }

  /**
   * Streams the asset through an 8 KB buffer into destFile, creating or truncating it.
   */
  private static void copyStream(AssetFileDescriptor afd, File destFile) throws IOException {
    BufferedInputStream bufferedInputStream = null;
    BufferedOutputStream outputStream = null;
    try {
      byte[] buffer = new byte[8192];
      bufferedInputStream = new BufferedInputStream(afd.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
      while (true) {
        int amountRead = bufferedInputStream.read(buffer);
        if (amountRead == -1) {
          break;
        }
        // Only amountRead bytes are written, so the last partial buffer is not padded: a
        // 20000-byte asset is written as 8192 + 8192 + 3616.
        outputStream.write(buffer, 0, amountRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
      // Rethrown after logging so copyToPictures can delete the partial file.
      throw e;
    } finally {
      try {
        // Closing the output stream flushes its buffered bytes, so an error there also means an
        // incomplete file and is rethrown too.
        if (bufferedInputStream != null) {
          bufferedInputStream.close();
        }
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (IOException e2) {
        e2.printStackTrace();
        throw e2;
      }
    }
  }

  // Appends a counter to the file name until no file of that name exists in dir.
  private static String uniqueFileUri(String dir, String filename, String ext) {
    // E.g. with wallpaper.jpg and wallpaper1.jpg present, the loop tries wallpaper1 and then
    // wallpaper2, and returns a file URI ending in /wallpaper2.jpg.
    String uniqueName = filename + ext;
    File file = new File(dir, uniqueName);
    int i = 0;
    while (file.exists()) {
      i++;
      uniqueName = filename + i + ext;
      file = new File(dir, uniqueName);
    }
    return "file://" + dir + File.separator + uniqueName;
  }

  /**
   * Returns a chooser wrapping an ACTION_SEND of the photo, or null when sharing is off or the
   * index has no asset path.
   */
  private Intent createShareIntent(int index) {
    Intent chooser;
    Intent intent = null;
    boolean streamAttached = false;
    if (this.shareEnabled) {
      Intent shareIntent = null;
      if (this.shareEnabled) {
        shareIntent = new Intent(Intent.ACTION_SEND);
        // The type is fixed to image/jpeg whatever the asset's extension.
        shareIntent.setType("image/jpeg");
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
          // The stream is a content URI on the app's own provider authority with the asset path
          // appended, so receiving apps get the asset from that provider rather than from a file.
          shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://net.mivorio.dev588515.app612493.provider.FileAssetProvider/" + photoPath));
          streamAttached = true;
        }
      }
      if (streamAttached) {
        intent = shareIntent;
      }
      if (intent != null) {
        chooser = Intent.createChooser(intent, getString(R.string.share_using));
      } else {
        chooser = null;
      }
      return chooser;
    }
    chooser = null;
    return chooser;
  }

  private String getPhotoPath(int index) {
    String[] files = getResources().getStringArray(R.array.Gallery92697_photo_files);
    // Returns "" for an out-of-range index, e.g. 4 with three files, or for an empty entry;
    // callers test for "" before using the path.
    return (index < 0 || index >= files.length || files[index] == "") ? "" : "Gallery92697/gallery_612493_588515_92697/" + files[index];
  }

  /**
   * Two routes: before API 9 without chooser support the asset goes straight to WallpaperManager;
   * otherwise a copy is offered to other apps through a set-as chooser, with the direct write as
   * fallback when no app handles it.
   */
  private void setWallpaper(int index) {
    if (this.wallpaperEnabled) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isChooserSupported()) {
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
          try {
            // Set before the write so the ACTION_WALLPAPER_CHANGED broadcast it triggers shows the
            // success toast; cleared again on failure.
            this.wallpaperPending = true;
            InputStream photoStream = getResources().getAssets().open(photoPath);
            try {
              WallpaperManager.getInstance(this).setStream(photoStream);
            } finally {
              // The asset stream is closed whether or not setStream succeeds.
              photoStream.close();
            }
          } catch (IOException e) {
            this.wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      } else if (this.wallpaperEnabled) {
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
          // wallpaperEnabled is true on this branch, so the copy's base name is wallpaper plus the
          // asset's extension.
          Uri imageUri = copyToPictures(index, this.wallpaperEnabled);
          File file = new File(imageUri.getPath());
          String absolutePath = file.getAbsolutePath();
          // Looks up an existing MediaStore row whose DATA column equals the copy's path, to build
          // a content URI from its id.
          Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
          if (cursor != null && cursor.moveToFirst()) {
            // E.g. row id 42 gives the external images content URI with /42 appended.
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))));
          } else if (file.exists()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
            // When the scanner has not indexed the copy yet, a row is inserted directly and the
            // URI it returns is used.
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
          } else {
            imageUri = null;
          }
          // Closed after the id was read, whichever branch ran above.
          if (cursor != null) {
            cursor.close();
          }

          if (imageUri != null) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            // FLAG_ACTIVITY_NEW_TASK lets the chosen app start in its own task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
              startActivity(chooser);
            } catch (ActivityNotFoundException e2) {
              if (PermissionHelper.shouldRequestPermission()) {
                PermissionHelper.requestPermission(this);
              } else {
                try {
                  if (photoPath != "") {
                    try {
                      this.wallpaperPending = true;
                      InputStream photoStream = getResources().getAssets().open(photoPath);
                      try {
                        WallpaperManager.getInstance(this).setStream(photoStream);
                      } finally {
                        photoStream.close();
                      }
                    } catch (IOException e3) {
                      this.wallpaperPending = false;
                      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                  }
                } catch (NullPointerException e4) {
                }
              }
            }
          }
        }
      }
    }
  }
}
