/*
 * Lets the user swipe through photos bundled as assets, list their names in a string-array
 * resource, and share a photo or set it as wallpaper. PhotoPagerAdapter builds one
 * PhotoViewerFragment per array entry and keeps weak references to the live fragments, so the
 * single captionsVisible flag can be pushed to them on scroll, on page selection and when captions
 * are toggled; the flag is saved and restored under "CaptionState". Share and wallpaper actions
 * come from both the context menu and the options menu. Setting a wallpaper goes through
 * ensureStoragePermission, then setAsWallpaper, which copies the asset to external storage,
 * resolves a MediaStore URI and opens an attach-data chooser, with WallpaperManager as a fallback.
 * A receiver registered in onCreate and unregistered in onDestroy shows a success toast only while
 * wallpaperPending is set.
 */
package net.mivorio.dev588515.app612493;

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
import android.view.MenuInflater;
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

/**
 * Photo gallery activity showing the photos in a ViewPager.
 */
public class Gallery92701 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    
    /**
     * ParentChecker for tracking reachability of the parent activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    
    /**
     * ViewPager adapter for this group.
     */
    PhotoPagerAdapter adapter;
    
    /**
     * ViewPager used for swiping through pages.
     */
    PhotoViewPager pager;
    
    int restoreIndex = -1;
    
    /**
     * The request code used when checking for permissions to export files.
     */
    private int permissionRequestCode;
    
    /**
     * Whether or not to open a page based on an extra passed into the Intent.
     */
    private boolean useIndexExtra = false;
    
    /**
     * Whether setting a photo as wallpaper is enabled.
     */
    private boolean wallpaperEnabled = !DeviceSupportChecker.isRestrictedDevice();
    
    /**
     * Whether sharing a photo is enabled.
     */
    private boolean shareEnabled = true;
    
    /**
     * Whether captions option should be enabled in menu.
     */
    private boolean captionsEnabled = false;
    
    /**
     * The BroadcastReceiver responsible for showing Toast message upon wallpaper set.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();

    private AdManager adManager = null;

    /**
     * Whether a wallpaper has recently been set and a Toast indicating success can be shown.
     */
    private boolean wallpaperPending = false;

    /**
     * Whether or not a caption should be in the visible state immediately after creation.
     */
    private boolean captionsVisible = captionsEnabled;
    
    /**
     * Image loader passed to each photo fragment.
     */
    private ImageLoader imageLoader = null;
    
    /**
     * Export photo to the external storage directory under the "Bus Wallpaper" directory.
     * @param index The index of the photo in the gallery.
     * @param wallpaper Whether or not the photo is going to be set as wallpaper.
     * @return The URI of the exported asset, null if an error occurred.
     */
    private Uri exportPhoto(final int index, final boolean wallpaper) {
        Uri uri;
        // getPhotoAssetPath returns the empty string for an index outside the array or an empty
        // entry, and then no file is exported and null is returned.
        String assetName = this.getPhotoAssetPath(index);
        if ((assetName == "") || ((uri = Uri.parse(assetName)) == null)) {
            return null;
        }
        
        // The last segment is the bare file name, e.g. ".../sunset.png" gives "sunset.png", and
        // substring from the last dot keeps the dot, giving ".png".
        String fileName = uri.getLastPathSegment();
        String extension = fileName.substring(fileName.lastIndexOf("."));
        
        // Build the name to use with the file in an attempt to make it at least kind of descriptive.
        if (wallpaper) {
            if ((fileName == null) || ("".equals(fileName))) {
                fileName = "wallpaper";
                extension = ".jpg";
            } else {
                extension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else {
            // Plain exports keep the asset's own file name; only a missing name falls back to
            // "image.jpg".
            if ((fileName == null) || ("".equals(fileName))) {
                fileName = "image";
                extension = ".jpg";
            }
        }
        
        File destPath = null;
        // getExternalStoragePublicDirectory exists only from API 8, so older devices build the
        // same Pictures subfolder by hand from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            destPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bus Wallpaper");
        } else {
            destPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bus Wallpaper");
        }
        // The result of mkdirs is not checked; a folder that could not be created shows up as an
        // IOException from the copy below, which is caught there.
        if (!destPath.exists()) {
            destPath.mkdirs();
        }
        
        String destDirectory = destPath.getAbsolutePath();
        String destPathString = null;
        
        if (destDirectory != null) {
            destPathString = uniqueFileUri(destDirectory, fileName, extension);
        }
        
        Uri result = null;
        File destFile = null;
        if (destPathString != null) {
            result = Uri.parse(destPathString);
            if (result != null) {
                destFile = new File(result.getPath());
            }
        }
        
        if (destFile != null) {
            try {
                // AssetManager.openFd only works for assets stored uncompressed in the package;
                // for a compressed asset it throws, and the catch below handles that like any
                // other copy failure.
                AssetFileDescriptor afd = this.getResources().getAssets().openFd(assetName);
                copyAsset(afd, destFile);
                // Asking the media scanner to index the new file lets it appear in MediaStore;
                // setAsWallpaper queries MediaStore by this path right after, and inserts a row
                // itself if the scan has not finished.
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is deleted, so it is never offered as the wallpaper.
                destFile.delete();
            }
        }
        // The destination URI is returned even when the copy failed; the caller then finds no
        // MediaStore row and, since the file was deleted, does not insert one.
        return result;
    }
    
    /**
     * Generate a URI with a unique file name for the specified directory.
     * @param directory The directory in which the file will be created.
     * @param baseName The base name to use for the file.
     * @param extension The file extension to use.
     * @return A URI for a unique file name.
     */
    private static String uniqueFileUri(final String directory, final String baseName, final String extension) {
        // Tries the plain name first, then appends an increasing counter until no file of that
        // name exists, e.g. with "wallpaper.jpg" and "wallpaper1.jpg" present the result is
        // ".../wallpaper2.jpg".
        String result = baseName + extension;
        File newFile = new File(directory, result);
        int i = 0;
        while (newFile.exists()) {
            i = i + 1;
            result = baseName + i + extension;
            newFile = new File(directory, result);
        }
        return "file://" + directory + File.separator + result;
    }
    
    /**
     * On device running Marshmallow or later check to see if WRITE_EXTERNAL_STORAGE permission has been granted;
     * If it has been granted proceed with setting the wallpaper.
     */
    private void ensureStoragePermission() {
        // Request code 2 is the value onRequestPermissionsResult switches on to resume the
        // wallpaper action after the user answers.
        this.permissionRequestCode = 2;
        boolean permissionGranted =
            (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        // When the permission is already held the wallpaper is set at once for the current page;
        // otherwise setAsWallpaper runs later from onRequestPermissionsResult, and only if the
        // user grants it.
        if (!permissionGranted) {
            // The platform reports that a rationale should be shown after an earlier denial; the
            // dialog then explains why the file must be saved before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener dialogClickListener = new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // Only the positive button re-requests the permission; cancel or dismissal
                        // leaves the wallpaper action abandoned, with no callback.
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery92701.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery92701.this.permissionRequestCode);
                            break;
                        default:
                            break;
                        }
                    }
                    };
                    
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, dialogClickListener)
                .setNegativeButton(android.R.string.cancel, dialogClickListener);
                builder.create().show();
            } else {
                // The literal 2 here must stay equal to permissionRequestCode and to the case in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(Gallery92701.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            //if we have permission set as wallpaper, otherwise wait for callback to handle further
            setAsWallpaper(pager.getCurrentItem());
        }
    }
    
    /**
     * Update a fragment's caption state.
     * @param position The position of the photo fragment to update.
     * @param visible Whether or not to show the caption.
     * @param animate Whether or not to animate the toggling of the caption.
     */
    private void updateFragmentCaption(final int position, final boolean visible, final boolean animate) {
        // Positions outside the adapter are ignored, so callers may pass position + 1 on the last
        // page or -1 without checking.
        if ((position >= 0) && (position < adapter.getCount())) {
            // FragmentStatePagerAdapter.instantiateItem returns the fragment already attached for
            // this position or creates one through getItem; the adapter override also records it
            // in fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Copy an asset to a file.
     * @param afd AssetFileDescriptor for underlying source asset.
     * @param destFile File object representing destination.
     * @throws IOException
     */
    private static void copyAsset(final AssetFileDescriptor afd, final File destFile) throws IOException {
        // Copies in 8 KiB chunks until read returns -1; a failure is logged and rethrown, so
        // exportPhoto can delete the partial file, and both streams are closed in finally.
        InputStream in = null;
        OutputStream out = null;
        try {

            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            byte[] buf = new byte[1024 * 8];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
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
     * Create a share Intent carrying the specified image.
     * @param index The index of the image.
     * @return A share Intent.
     */
    private Intent createShareIntent(final int index) {
        // Returns null when sharing is off or the index has no asset, and otherwise returns a
        // chooser around an ACTION_SEND intent.
        Intent shareIntent = null;
        if (this.shareEnabled) {
            if (this.shareEnabled) {
                shareIntent = new Intent (Intent.ACTION_SEND);
                // The MIME type is fixed to JPEG whatever the asset's extension.
                shareIntent.setType("image/jpeg");
                String assetName = this.getPhotoAssetPath(index);
                if (assetName != "") {
                    // The stream is a content URI made from the app's FileAssetProvider authority
                    // plus the asset path, so the receiving app reads the asset through that
                    // provider and no exported file is needed.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://net.mivorio.dev588515.app612493.provider.FileAssetProvider/" + assetName));
                } else {
                    shareIntent = null;
                }
            }
        }
        
        Intent intent = null;
        if (shareIntent != null) {
            intent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
        }
        return intent;
    }
    
    /**
     * Get the asset name for the photo in the specified position.
     * @param index the index of the asset to look up.
     * @return The asset name.
     */
    private String getPhotoAssetPath(final int index) {
        // Reads the string array again on every call and joins the gallery asset folder with the
        // entry, e.g. index 0 gives "Gallery92701/gallery_612493_588515_92701/" plus the first
        // file name; an index past the end gives "".
        String assetName = "";
        Resources resources = this.getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery92701_photo_files);
        if ((index >= 0) && (index < photoFiles.length)) {
            if (photoFiles[index] != "") {
                assetName = "Gallery92701" + "/gallery_612493_588515_92701/" + photoFiles[index];
            }
        }
        return assetName;
    }
    
    /**
     * Set the specified photo as wallpaper.
     * @param index The index of the photo to set.
     */
    private void setAsWallpaper(final int index) {
        if (this.wallpaperEnabled) {
            // On releases before Gingerbread, when PermissionHelper reports no chooser support,
            // the asset stream is written straight to WallpaperManager with no export step.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !PermissionHelper.isChooserSupported()) {
                String assetName = this.getPhotoAssetPath(index);
                if (assetName != "") {
                    try {
                        // wallpaperPending is raised before setStream so the
                        // ACTION_WALLPAPER_CHANGED broadcast that follows shows the success toast,
                        // and it is lowered again if opening or writing the asset fails.
                        this.wallpaperPending = true;
                        InputStream is = this.getResources().getAssets().open(assetName);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            is.close();
                        }
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (this.wallpaperEnabled) {
                    String assetName = this.getPhotoAssetPath(index);
                    if (assetName != "") {
                        // The chooser needs a URI that other apps can open, so the asset is first
                        // copied to a public Pictures file.
                        Uri uri = exportPhoto(index, true);
                        File file = new File(uri.getPath());
                        Uri wallpaperUri = null;
                            String fileName = file.getAbsolutePath();
                            ContentResolver resolver = getContentResolver();
                            // Looks for an existing MediaStore row whose DATA column equals the
                            // file's absolute path, so an image that was already indexed is reused
                            // rather than inserted twice.
                            Cursor cursor = resolver.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.ImageColumns._ID },
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] { fileName }, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                            } else if (file.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.ImageColumns.DATA, fileName);
                                wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        if (wallpaperUri != null) {
                            // ACTION_ATTACH_DATA with an image URI lets the user pick a wallpaper
                            // or crop app. wallpaperPending is not set on this path, so the
                            // receiver shows no toast for wallpapers set through the chooser.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent wallpaperIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                            // FLAG_ACTIVITY_NEW_TASK starts the chosen app in its own task rather
                            // than stacking it on this gallery.
                            wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                this.startActivity(wallpaperIntent);
                            } catch (ActivityNotFoundException e) {
                                // When no activity handles the chooser, PermissionHelper decides
                                // between requesting a permission and writing the asset directly
                                // through WallpaperManager, as on the old-release path above.
                                if (PermissionHelper.shouldRequestPermission()) {
                                    PermissionHelper.requestPermission(this);
                                } else {
                                    try {
                                        if (assetName != "") {
                                            try {
                                                this.wallpaperPending = true;
                                                InputStream is = this.getResources().getAssets().open(assetName);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(is);
                                                } finally {
                                                    is.close();
                                                }
                                            } catch (IOException ee) {
                                                this.wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch(NullPointerException ex)
                                    {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // During a swipe both the page at position and the one entering from the right are on
        // screen, so both get the current caption state without animation; position + 1 past the
        // end is filtered by updateFragmentCaption.
        updateFragmentCaption(position, captionsVisible, false);
        updateFragmentCaption(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(final int position) {
        // Once a page is selected the pager's saved pendingPageState is dropped, and the newly
        // selected page is brought in line with captionsVisible.
        pager.pendingPageState = null;
        updateFragmentCaption(position, captionsVisible, false);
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
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
      return true;
    }

    @Override
    protected boolean isParentReachable() {
        // parentChecker is static, so every instance of this activity shares one checker.
        return parentChecker.isReachable(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        
        int position = pager.getCurrentItem();
        // getCurrentItem returns -1 here only if the pager has no position, and then the item goes
        // to the superclass unhandled.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        // Group ids match those used in onCreateContextMenu: 1 for wallpaper and 3 for share. The
        // item id is always 0, so the group is what tells them apart.
        switch(item.getGroupId()) {
        case 1:
            // Set as wallpaper
            if (this.wallpaperEnabled) {
                // Goes through the permission check rather than setAsWallpaper directly, because
                // the export step writes to external storage.
                this.ensureStoragePermission();
            };
            return true;
        case 2:
            // No action
            return true;
        case 3:
            // Share the picture
            if (this.shareEnabled) {
                Intent shareIntent = this.createShareIntent(position);
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setToolbarTitle(R.string.Gallery92701_activity_title);
        
        if (savedInstanceState != null) {
            // A bundle without the key defaults to showing captions; a fresh start uses
            // captionsEnabled instead.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }
        
        // The loader must exist before the adapter is attached, because getItem hands it to every
        // fragment it creates.
        imageLoader = ImageLoader.create(this);
        
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);

        // Build the ViewPager adapter
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        
        // Set up the ViewPager
        pager = findViewById(R.id.pager);
        // Converts 20 dp to pixels for the gap between pages, e.g. 40 px on a screen with density
        // 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, this.getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        // useIndexExtra is initialised false and not changed in this class; when true, the
        // "index_position" extra opens that page without animation, and -1 means no extra.
        if (useIndexExtra) {
            // Check for an intent extra marked as the position and if found, go to it.
            int indexPosition = -1;
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                indexPosition = extras.getInt("index_position", -1);
            }
            if (indexPosition != -1) {
                pager.setCurrentItem(indexPosition, false);
            }
        }
        
        // Show the content ad
        LinearLayout adViewContainer = findViewById(R.id.contentAdLayout);
        AdManager.showAd(this, adViewContainer, ViewFinder.AdSlot.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Based on property settings, enable/disable the default set of context menu items
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group 1 and group 3 are the ids onContextItemSelected switches on; changing either
            // here requires the same change there.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions and wallpaper entries come from the inflated menu XML and are removed
            // when the feature flags are off; share is added below in code instead.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // Place the Share button in the action bar if desired
        if (shareEnabled) {
            // The share item reuses R.id.share, which is the id onOptionsItemSelected matches, and
            // is pinned to the action bar with its icon.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
        // Unregisters the receiver registered in onCreate, which is required once the activity is
        // destroyed.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.share:
        {
            int position = pager.getCurrentItem();
            // The share item is only added when shareEnabled is true, so this branch runs with
            // sharing on and createShareIntent builds the chooser for the current page.
            startActivity(createShareIntent(position));
        }
        break;
        case R.id.set_as_wallpaper:
        {
            ensureStoragePermission();
        }
        break;
        case R.id.captions:
        {
            // Toggling animates only the current page; the other live fragments switch
            // immediately. Pages created later pick the flag up through getItem.
            captionsVisible = !captionsVisible;
            int position = pager.getCurrentItem();
            updateFragmentCaption(position, captionsVisible, true);

            // Enable/disable all fragment captions other than the current fragment
            for (int i = 0; i < adapter.getCount(); i++) {
                // Only fragments still reachable through their weak reference are updated; entries
                // cleared by destroyItem or collected by the garbage collector give null and are
                // skipped.
                WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
                Fragment fragment = ref != null ? ref.get() : null;

                PhotoViewerFragment ft = null;
                if (fragment != null) {
                    ft = (PhotoViewerFragment) fragment;
                }
                if ((i != position) && (ft != null)) {
                    ft.setCaptionVisible(captionsVisible, false);
                }
            }
        }
        break;
        default:
            return super.onOptionsItemSelected(item);
        }
        
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult (final int requestCode, final String permissions[], final int[] grantResults) {
        
        switch(requestCode) {
        case 2:
            // Only one permission is requested, so only the first result is checked; a denial or
            // an empty, cancelled result does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(pager.getCurrentItem());
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // Reads the same key and default as onCreate, so the flag matches the saved state even
            // if it changed after creation.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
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
        if (null != outState) {
            // "CaptionState" is the key read back in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop(){
        super.onStop();
    }

    /**
     * Set the content view.
     */
    @Override
    protected void setContentView() {
        // The layout must provide R.id.pager and R.id.contentAdLayout, which onCreate looks up by
        // id.
        setContentView(R.layout.photo_main);
    }
    
    /**
     * BroadcastReceiver responsible for showing the "Wallpaper Set" Toast message.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // The pending check keeps wallpaper changes made outside this activity from showing
            // the toast, and clearing it afterwards limits it to one toast per set.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    /**
     * PagerAdapter for photos.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        
        /**
         * Maps each position to its fragment through a weak reference, so pages the state adapter
         * has destroyed can still be garbage collected while the caption toggle reaches the ones
         * that remain.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;
        
        /**
         * Constructor is the super constructor.
         * @param fragmentManager The FragmentManager for the fragments.
         */
        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but the map entry stays, so later lookups for this position
            // return a reference whose get() is null.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
        
        @Override
        public final int getCount() {
            // The page count is the length of the photo files array; the titles and captions
            // arrays are read at the same positions and must be at least as long.
            return getResources().getStringArray(R.array.Gallery92701_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int position) {
            PhotoViewerFragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery92701_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery92701_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery92701_photo_captions);
                
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    // Each new fragment gets the asset path, its title and caption, the current
                    // caption state and the shared image loader.
                    fragment = PhotoViewerFragment.newInstance("Gallery92701" + "/gallery_612493_588515_92701/" + photoFiles[position],
                        photoTitles[position], photoCaptions[position], captionsVisible, imageLoader);
                }
            }
            
            return fragment;
        }
        
        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            // The superclass returns either a fragment restored or kept by the FragmentManager or
            // a new one from getItem; the old reference for this position is cleared and replaced,
            // so the map always points at the latest fragment.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }
}
