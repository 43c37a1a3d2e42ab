/*
 * Shows a swipeable gallery of bundled asset photos, one PhotoViewerFragment per page, with titles
 * and captions taken from three parallel string arrays. The pager adapter builds the pages and
 * keeps weak references to them, so the activity can push its shared captionsVisible flag to live
 * pages; that flag survives recreation under "CaptionState". Wallpaper requests from either menu
 * go through requestStoragePermission, which either prompts and resumes in
 * onRequestPermissionsResult or calls setAsWallpaper at once. setAsWallpaper either streams the
 * asset to WallpaperManager or copies it to Pictures and offers a MediaStore URI through an
 * ATTACH_DATA chooser. Sharing sends a content URI, and a broadcast receiver confirms wallpaper
 * changes this activity started.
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
import android.content.res.AssetManager;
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

public class Gallery92468 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so both places
     * must use the same value.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 2;

    /**
     * Static, so every instance of this activity shares one checker; only isParentReachable uses
     * it.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears wallpaper-change
     * broadcasts while the activity exists.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // The flag filters out wallpaper changes started elsewhere. Clearing it means a later
            // outside change shows no toast.
            if (Gallery92468.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery92468.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per entry of the photo file array and records each live page
     * so caption changes can reach pages already on screen.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. The references are weak, so this map never keeps a destroyed
         * fragment alive; the caption toggle in onOptionsItemSelected reads it.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final int getCount() {
            // The page count comes only from the file array, so the title and caption arrays must
            // be at least as long, or getItem indexes past their end.
            String[] imageFiles = getResources().getStringArray(R.array.Gallery92468_photo_files);
            return imageFiles.length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
            String photoAssetPath = null;
            String photoTitle = null;
            String photoCaption = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] imageFiles = resources.getStringArray(R.array.Gallery92468_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery92468_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery92468_photo_captions);
                if ((imageFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    // For example, file entry "a.jpg" becomes the asset path
                    // "Gallery92468/gallery_612493_588515_92468/a.jpg", the same prefix
                    // getPhotoPath builds.
                    photoAssetPath = "Gallery92468/gallery_612493_588515_92468/" + imageFiles[position];
                    photoTitle = photoTitles[position];
                    photoCaption = photoCaptions[position];
                    // The fragment gets the caption state current at creation time, so pages built
                    // after a toggle already match it without going through fragmentCache.
                    fragment = PhotoViewerFragment.newInstance(photoAssetPath, photoTitle, photoCaption,
                                    Gallery92468.this.captionsVisible, Gallery92468.this.imageLoader);
                }
            }
            // Null is returned only if the resources or one of the three arrays is null.
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already held for this position, or calls getItem
            // to make one. This is why updateFragmentCaptions can call it just to fetch a page.
            Object oItem = super.instantiateItem(container, position);
            if (oItem != null) {
                PhotoViewerFragment item = (PhotoViewerFragment) oItem;
                // Any older reference for the same position is cleared before being replaced, so
                // the map holds at most one live entry per page.
                WeakReference<Fragment> existingRef = fragmentCache.get(position);
                if (existingRef != null) {
                    existingRef.clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(item));
            }
            return oItem;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry stays in the map but now yields null from get(), so the caption loop skips
            // destroyed pages.
            WeakReference<Fragment> existingRef = fragmentCache.get(position);
            if (existingRef != null) {
                existingRef.clear();
            }
        }
    }

    PhotoViewPager photoPager;
    PhotoPagerAdapter pagerAdapter;

    private int permissionRequestCode;
    int initialIndex = -1;
    /**
     * While this stays false, onCreate ignores the "index_position" extra and the pager opens on
     * page 0.
     */
    private boolean restoreIndexFromExtras = false;
    /**
     * Computed once per activity instance. When false, the wallpaper menu items are hidden and the
     * wallpaper actions do nothing.
     */
    private boolean wallpaperSupported = !DeviceSupportChecker.isRestrictedDevice();
    private boolean shareEnabled = true;
    private boolean captionsAvailable = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private AdManager adManager = null;
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsAvailable (false); onCreate replaces it with the saved state or the
     * default.
     */
    private boolean captionsVisible = captionsAvailable;
    private ImageLoader imageLoader = null;

    private Uri savePhotoToGallery(int photoIndex, boolean wallpaperMode) {
        Uri resultUri = null;
        File photoFile = null;
        String assetPath = getPhotoPath(photoIndex);
        if (!assetPath.equals("")) {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. ".jpg", so uniqueFileUri can append it
                // directly to the base name.
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (wallpaperMode) {
                    if ((fileName == null) || ("".equals(fileName)))  {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else {
                    if ((fileName == null) || ("".equals(fileName)))  {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }
                File outFolderFile;
                // getExternalStoragePublicDirectory only exists from API 8 (Froyo); older builds
                // assemble the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outFolderFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bus Wallpaper");
                }
                else {
                    outFolderFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bus Wallpaper");
                }
                if (!outFolderFile.exists()) {
                    // If the folder cannot be created, the FileOutputStream later throws
                    // IOException and the catch below handles it.
                    outFolderFile.mkdirs();
                }
                String filePath = outFolderFile.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFileUri(filePath, fileName, extension);
                }
                if (filePath != null) {
                    resultUri = Uri.parse(filePath);
                    if (resultUri != null) {
                        photoFile = new File(resultUri.getPath());
                    }
                }
                if (photoFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the APK; a
                        // compressed asset throws IOException, which the catch below handles.
                        AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(assetDescriptor, photoFile);
                        // The media scanner broadcast asks the system to index the new file, so
                        // gallery apps and the MediaStore lookup in setAsWallpaper can find it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is deleted, so it is never offered as the wallpaper.
                        photoFile.delete();
                    }
                }
            }
        }
        return resultUri;
    }

    // Returns a file:// URI in the folder whose name is not yet taken, adding a counter if needed
    private static String uniqueFileUri(String path, String fileName, String extension) {
        String outFileName = fileName + extension;
        File outFile = new File(path, outFileName);
        int nameIndex = 0;
        while (outFile.exists()) {
            nameIndex++;
            outFileName = fileName + nameIndex + extension;
            outFile = new File(path, outFileName);
        }
        return "file://" + path + File.separator + outFileName;
    }

    /**
     * Gate for every wallpaper request. If write permission is already granted it sets the
     * wallpaper at once; otherwise the work resumes in onRequestPermissionsResult once the user
     * answers.
     */
    private void requestStoragePermission() {
        final String mExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Kept in a field because the dialog listener below reads it later, after this method has
        // returned.
        permissionRequestCode = REQUEST_STORAGE_PERMISSION;
        int result = android.support.v4.content.ContextCompat.checkSelfPermission(this, mExternalStorage);

        if (result != PackageManager.PERMISSION_GRANTED) {
            // True when the user has denied the permission before without blocking further
            // prompts, so an explanation is shown before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, mExternalStorage)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The negative button shares this listener and falls to the default case,
                        // so cancelling simply drops the request.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery92468.this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message)
                      .setPositiveButton(android.R.string.ok, listener)
                      .setNegativeButton(android.R.string.cancel, listener)
                      .create()
                      .show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            }
        }
        else {
            // The photo used is whichever page is showing when permission is confirmed, not when
            // the menu was opened.
            int photoIndex = photoPager.getCurrentItem();
            setAsWallpaper(photoIndex);
        }
    }

    /**
     * Range check lets onPageScrolled pass position + 1 on the last page safely. instantiateItem
     * hands back the fragment the pager already holds, or builds one through getItem.
     */
    private void updateFragmentCaptions(int position, boolean show, boolean userAction) {
        if (!((position < 0) || (position >= pagerAdapter.getCount()))) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(show, userAction);
            }
        }
    }

    /**
     * Streams the asset 8 KB at a time into destFile. IOExceptions are logged and rethrown so
     * savePhotoToGallery can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destFile));
            int bytesRead = 0;
            // read returns -1 at end of stream. Writing only bytesRead bytes keeps the last,
            // partly filled buffer from adding stale data.
            while ((bytesRead = is.read(buffer)) != -1) {
                 os.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    // Closing the buffered output stream flushes its remaining bytes; without it
                    // the end of the file would be lost.
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    protected void setContentView() {
        // Hook the base activity calls to set the layout, which must provide the pager
        // (R.id.pager) and the ad container used in onCreate.
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Returns null when sharing is off or the index has no photo. Otherwise it returns a chooser
     * around ACTION_SEND, whose stream URI is the FileAssetProvider authority followed by the
     * asset path, e.g. ".../FileAssetProvider/Gallery92468/gallery_612493_588515_92468/a.jpg". The
     * MIME type is always "image/jpeg", whatever the file extension.
     */
    private Intent createShareIntent(int photoIndex) {
        Intent shareIntent = null;
        if (shareEnabled) {
            Intent sharingIntent = null;
            if (shareEnabled) {
                Intent outIntent = new Intent(Intent.ACTION_SEND);
                outIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(photoIndex);
                if (photoPath != "") {
                    String prefix = "content://net.mivorio.dev588515.app612493.provider.FileAssetProvider/";
                    outIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(prefix + photoPath));
                    sharingIntent = outIntent;
                }
            }
            if (sharingIntent != null) {
                shareIntent = Intent.createChooser(sharingIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Returns "" for an index outside the array, such as -1; every caller treats "" as having no
     * photo to use.
     */
    private String getPhotoPath(int photoIndex) {
        String path = "";
        String[] imageFiles = getResources().getStringArray(R.array.Gallery92468_photo_files);
        if ((photoIndex >= 0) && (photoIndex < imageFiles.length)) {
            if (imageFiles[photoIndex] != "") {
                path = "Gallery92468/gallery_612493_588515_92468/" + imageFiles[photoIndex];
            }
        }
        return path;
    }

    /**
     * Before Gingerbread, unless PermissionHelper supports a chooser, the asset is written straight
     * to the WallpaperManager. Otherwise a copy is saved to Pictures, given a MediaStore URI, and
     * offered to other apps through an ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int photoIndex) {
        Uri newWallpaperUri = null;
        if (wallpaperSupported) {
            InputStream wallpaperInputStream = null;
            // This branch writes the asset straight to the system wallpaper. It runs only below
            // API 9 and only when PermissionHelper reports no chooser support.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !PermissionHelper.isChooserSupported()) {
                String sourceAssetPath = getPhotoPath(photoIndex);
                if (sourceAssetPath != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows is
                        // recognised by WallpaperReceiver as ours.
                        this.wallpaperPending = true;
                        AssetManager assets = this.getResources().getAssets();
                        wallpaperInputStream = assets.open(sourceAssetPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(wallpaperInputStream);
                        } finally {
                            // The inner finally closes the asset stream even if setStream throws;
                            // the outer catch then clears the pending flag and reports failure.
                            wallpaperInputStream.close();
                        }
                    } catch (IOException e1) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (wallpaperSupported) {
                String sourceAssetPath = getPhotoPath(photoIndex);
                if (sourceAssetPath != "") {
                    // wallpaperSupported is always true inside this branch, so the copy is saved
                    // in wallpaper mode under a "wallpaper" file name.
                    Uri outUri = savePhotoToGallery(photoIndex, wallpaperSupported);
                    File wallpaperFile = new File(outUri.getPath());
                    String absolutePath = wallpaperFile.getAbsolutePath();
                    String[] col = { MediaStore.Images.Media._ID };
                    // Looks for an existing MediaStore row whose _data column equals the saved
                    // file's path; the scanner broadcast may already have indexed it.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, col, "_data=? ", new String[] { absolutePath }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        newWallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    }
                    else if (wallpaperFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);
                        newWallpaperUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (newWallpaperUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(newWallpaperUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooseIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // The chooser and the target app start in a new task rather than on top of
                        // this activity.
                        chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooseIntent);
                        } catch (ActivityNotFoundException e) {
                            if (PermissionHelper.shouldRequestPermission()) {
                                PermissionHelper.requestPermission(this);
                            }
                            else {
                                try {
                                    if (sourceAssetPath != "") {
                                        try {
                                            this.wallpaperPending = true;
                                            AssetManager assets = this.getResources().getAssets();
                                            wallpaperInputStream = assets.open(sourceAssetPath);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            try {
                                                wallpaperManager.setStream(wallpaperInputStream);
                                            } finally {
                                                wallpaperInputStream.close();
                                            }
                                        } catch (IOException e1) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e1) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the page leaving and the page entering get the current caption
        // state; updateFragmentCaptions ignores position + 1 past the last page.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int position) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's pendingPageState once a page settles, then syncs that page's
        // captions.
        photoPager.pendingPageState = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int photoIndex = photoPager.getCurrentItem();
        if (photoIndex != -1) {
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper, 3 is share.
            // Group 2 is consumed without any action.
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (wallpaperSupported) {
                        requestStoragePermission();
                    }
                    // The item counts as handled even when wallpaper is unsupported, so it never
                    // reaches the superclass.
                    return true;
                }
                case 2: {
                    return true;
                }
                case 3: {
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(photoIndex);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                }
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setToolbarTitle(R.string.Gallery92468_activity_title);

        if (savedInstanceState != null) {
            // A saved bundle without the key defaults to showing captions, while a fresh start
            // uses captionsAvailable.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            this.captionsVisible = captionsAvailable;
        }
        // Created before the adapter because getItem hands this loader to every fragment it
        // builds.
        imageLoader = ImageLoader.create(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; registering here keeps the receiver active
        // for the whole life of the activity.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new Gallery92468.PhotoPagerAdapter(getSupportFragmentManager());

        photoPager = findViewById(R.id.pager);
        // A 20 dp gap between pages converted to pixels, e.g. 40 px on a display with density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, getResources().getDisplayMetrics());
        photoPager.setPageMargin(pageMargin);
        photoPager.setAdapter(pagerAdapter);
        // Routes scroll and selection events to this activity's onPageScrolled and onPageSelected.
        photoPager.setOnPageChangeListener(this);
        if (restoreIndexFromExtras) {
            int initialIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                initialIndex = extras.getInt("index_position", -1);
            }
            if (initialIndex != -1) {
                photoPager.setCurrentItem(initialIndex, false);
            }
        }

        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        AdManager.showAd(this, adContainer, ViewFinder.AdSlot.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported) {
            // Group ids 1 and 3 are what onContextItemSelected switches on; item id and order are
            // left at 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Menu items for features turned off are removed from the inflated menu rather than
            // hidden.
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Share is added in code rather than from the menu resource and always shown as a
            // toolbar action with the share icon.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handledOption = true;
        switch (menuItem.getItemId()) {
            // No wallpaperSupported check is needed here because onCreateOptionsMenu removes this
            // item when wallpaper is unsupported.
            case R.id.set_as_wallpaper: {
                requestStoragePermission();
                break;
            }
            case R.id.share: {
                int currentPhotoIndex = photoPager.getCurrentItem();
                Intent shareIntent = createShareIntent(currentPhotoIndex);
                // The share item is only added when shareEnabled, which is one of the conditions
                // createShareIntent needs to return a chooser.
                startActivity(shareIntent);
                break;
            }
            case R.id.captions: {
                captionsVisible = !captionsVisible;

                int currentPhotoIndex = photoPager.getCurrentItem();
                // Only the visible page gets userAction true; the loop below updates the other
                // live pages with false.
                updateFragmentCaptions(currentPhotoIndex, captionsVisible, true);

                // Pages not yet created need no update here, because getItem passes them the new
                // captionsVisible when it builds them.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> objRef = null;
                    objRef = pagerAdapter.fragmentCache.get(i);
                    PhotoViewerFragment piFragment = (PhotoViewerFragment)((objRef != null) ? objRef.get() : null);
                    if (!(i == currentPhotoIndex)) {
                        if (piFragment != null) {
                            piFragment.setCaptionVisible(captionsVisible, false);
                        }
                    }
                }
                break;
            }
            default: {
                handledOption = super.onOptionsItemSelected(menuItem);
            }
        }
        return handledOption;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION: {
                // grantResults is empty when the request is interrupted, so the length is checked
                // before reading the first result.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    int photoIndex = photoPager.getCurrentItem();
                    setAsWallpaper(photoIndex);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Same key and default as in onCreate, so a restore that skips onCreate still recovers
            // the caption state.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outBundle) {
        super.onSaveInstanceState(outBundle);

        if (outBundle != null) {
            // Written under "CaptionState", the key read back in onCreate and
            // onRestoreInstanceState.
            outBundle.putBoolean("CaptionState", this.captionsVisible);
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
