/*
 * Shows a swipeable gallery of images bundled as app assets, with captions the user can toggle,
 * and lets the user share the current image or use it as the wallpaper. A
 * FragmentStatePagerAdapter builds one PhotoViewerFragment per entry in the photo file-name
 * resource array. It keeps weak references to the fragments it has created, so caption visibility
 * can be pushed to those pages. Setting a wallpaper first goes through the storage-permission
 * flow. It then either streams the asset straight to WallpaperManager, or copies it to public
 * Pictures storage, registers it with the media store and offers a "set as" chooser. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, shows a success toast when the
 * wallpaper changes while a direct set is pending.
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

public class Gallery92702 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Bundle key under which the caption toggle survives activity recreation; it is written in
     * onSaveInstanceState and read in both onCreate and onRestoreInstanceState.
     */
    private static final String STATE_CAPTIONS_SHOWN = "CaptionState";

    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int lastIndex = -1;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra;
     * it starts false and nothing shown here changes it.
     */
    private boolean useIndexExtra = false;

    private static final MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Evaluated once per activity instance; when false, wallpaper menu entries are removed and
     * setWallpaper does nothing.
     */
    private boolean wallpaperAllowed = !DeviceSupportChecker.isRestrictedDevice();
    private boolean shareAllowed = true;
    private boolean captionsAvailable = false;
    /**
     * Captions start hidden because captionsAvailable is false, unless saved state says otherwise.
     */
    private boolean captionsShown = captionsAvailable;

    private ImageLoader imageLoader = null;

    private AdManager adManager = null;

    /**
     * Request code passed to requestPermissions from the rationale dialog;
     * onRequestPermissionsResult only continues the wallpaper flow for code 2.
     */
    private int permissionRequestCode;

    private Uri createImageUri(int assetId, boolean wallpaper) {
        Uri retVal = null;

        String assetFilePath = getAssetPath(assetId);
        if (assetFilePath != "") {
            Uri uri = Uri.parse(assetFilePath);
            if (uri != null) {
                String assetFileName = uri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. "photo.png" gives ".png", which
                // uniqueFileUrl appends as is.
                String ext = assetFileName.substring(assetFileName.lastIndexOf("."));
                String fileName;
                if (wallpaper) {
                    if (assetFileName != null && !"".equals(assetFileName)) {
                        ext = assetFileName.substring(assetFileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (assetFileName != null && !"".equals(assetFileName)) {
                        fileName = assetFileName;
                    } else {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }
                File wallpaperDirectory;
                // FROYO and later use the public-pictures API; older releases build the same
                // Pictures path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    wallpaperDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bus Wallpaper");
                } else {
                    wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bus Wallpaper");
                }
                if (!wallpaperDirectory.exists()) {
                    // mkdirs also creates missing parent folders; its result is not checked, so a
                    // failure shows up as the IOException from the copy below.
                    wallpaperDirectory.mkdirs();
                }
                String path = wallpaperDirectory.getAbsolutePath();
                String filePath = null;
                if (path != null) {
                    // For example, if wallpaper.jpg and wallpaper1.jpg already exist here, the
                    // returned URL ends in wallpaper2.jpg.
                    filePath = uniqueFileUrl(path, fileName, ext);
                }
                if (filePath != null) {
                    retVal = Uri.parse(filePath);
                }
                File wallpaperFile = null;
                if (retVal != null) {
                    wallpaperFile = new File(retVal.getPath());
                }
                if (wallpaperFile != null) {
                    AssetFileDescriptor afd;
                    try {
                        // openFd only succeeds for assets stored uncompressed in the package; a
                        // compressed asset throws IOException here.
                        afd = getResources().getAssets().openFd(assetFilePath);
                        copyAsset(afd, wallpaperFile);
                        // The scan broadcast asks the media store to index the new file, which
                        // setWallpaper's later query looks it up by.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, retVal));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is deleted, so it is never offered as the wallpaper.
                        wallpaperFile.delete();
                    }
                }

            }
        }
        return retVal;
    }

    private static String uniqueFileUrl(String path, String fileName, String extension) {

        String candidate = fileName + extension;
        File f = new File(path, candidate);
        int index = 0;
        while (f.exists()) {
            index++;
            candidate = fileName + index + extension;
            f = new File(path, candidate);
        }
        return "file://" + path + File.separator + candidate;
    }

    /**
     * If write-external-storage is already granted, sets the current page as wallpaper right away.
     * Otherwise it either shows a rationale dialog whose OK button requests the permission, or
     * requests it directly; onRequestPermissionsResult resumes with setWallpaper once it is
     * granted.
     */
    private void requestWallpaperPermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(message);


                android.content.DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Cancel, or any other button, just dismisses the dialog without
                        // requesting anything.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery92702.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode
                                );
                                break;

                            default:
                                break;
                        }

                    }

                };

                builder.setPositiveButton(android.R.string.ok, clickListener);
                builder.setNegativeButton(android.R.string.cancel, clickListener);
                builder.create().show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);

            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }


    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static ParentChecker with this activity and the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is consumed with no action, and any other group falls through to super.
        boolean returnVal = true;
        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperAllowed) {
                        requestWallpaperPermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareAllowed) {
                            Intent intent = createShareIntent(position);
                            // createShareIntent returns null when the position has no asset path,
                            // so nothing is launched in that case.
                            if (intent != null) {
                                startActivity(intent);
                            }
                    }
                    break;
                default:
                    returnVal = super.onContextItemSelected(item);
                    break;
            }
        } else {
            returnVal = super.onContextItemSelected(item);
        }
        return returnVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery92702_activity_title);

        if (savedInstanceState != null) {
            // A saved bundle without the key gives true, so captions show.
            captionsShown = savedInstanceState.getBoolean(STATE_CAPTIONS_SHOWN, true);
        } else {
            captionsShown = captionsAvailable;
        }


        imageLoader = ImageLoader.create(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; each instance registers exactly once.
        registerReceiver(wallpaperSetReceiver, filter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // A 20 dp gap between pages, converted to pixels for this screen's density.
        pager.setPageMargin(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())
        );

        pager.setAdapter(adapter);
        // The activity itself gets the page events, so caption visibility stays in step while
        // swiping.
        pager.setOnPageChangeListener(this);

        if (useIndexExtra) {
            Bundle extras = getIntent().getExtras();
            int indexValue = -1;
            if (extras != null) {
                indexValue = extras.getInt("index_position", -1);
            }
            if (indexValue != -1) {
                // false jumps straight to the page without the scroll animation.
                pager.setCurrentItem(indexValue, false);
            }
        }

        // Content Ad setup
        AdManager.showAd(this, findViewById(R.id.contentAdLayout), ViewFinder.AdSlot.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperAllowed) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu is then pruned of the captions and wallpaper items whenever those
        // features are off.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareAllowed) {
            // Share is added in code and forced into the toolbar with the share icon.
            MenuItem shareAction = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareAction != null) shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


            if (shareAction != null) {
                shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareAction.setIcon(R.drawable.ic_share_black_24dp);
            }

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperSetReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                requestWallpaperPermission();
                break;
            case R.id.captions:
                captionsShown = !captionsShown;

                int currentIndex = pager.getCurrentItem();
                updateFragment(currentIndex, captionsShown, true);

                for (int i = 0; i < adapter.getCount(); i++) {
                    PhotoViewerFragment fragment = null;
                    // The map only has entries for pages the adapter has instantiated; entries
                    // cleared in destroyItem give null and are skipped.
                    WeakReference<Fragment> weakReference = adapter.fragments.get(i);
                    if (weakReference != null) {
                        fragment = (PhotoViewerFragment) weakReference.get();
                    }
                    if (i != currentIndex && fragment != null) {
                        fragment.setCaptionVisible(captionsShown, false);
                    }
                }
                break;
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }


    /**
     * Builds pages from three parallel string arrays (file names, titles, captions) read at the
     * same index. The title and caption arrays must be at least as long as the file-name array,
     * which alone sets getCount.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps page position to the fragment last instantiated there; weak references do not keep
         * pages alive after the FragmentManager drops them.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {

            super.destroyItem(container, position, object);

            // Clearing the reference makes later lookups for this position give null until the
            // page is instantiated again.
            WeakReference<Fragment> weakReference = fragments.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }

        }

        @Override
        public final int getCount() {

            Resources resources = getResources();
            return resources.getStringArray(R.array.Gallery92702_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {

            PhotoViewerFragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFileNamesArray = resources.getStringArray(R.array.Gallery92702_photo_files);
                String[] photoTitlesArray = resources.getStringArray(R.array.Gallery92702_photo_titles);
                String[] photoDescriptionsArray = resources.getStringArray(R.array.Gallery92702_photo_captions);
                if (photoFileNamesArray != null && photoTitlesArray != null && photoDescriptionsArray != null) {

                    // Uses the same asset folder prefix as getAssetPath, so the displayed, shared
                    // and wallpaper images resolve to the same asset.
                    fragment = PhotoViewerFragment.newInstance("Gallery92702/gallery_612493_588515_92702/" + photoFileNamesArray[position], photoTitlesArray[position], photoDescriptionsArray[position], captionsShown, imageLoader);

                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {

            // super may hand back an existing fragment from the FragmentManager instead of calling
            // getItem, so the map is refreshed on every call.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakReference = fragments.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }

                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }

    }

    /**
     * ACTION_WALLPAPER_CHANGED fires for any wallpaper change. The awaitingWallpaperResult flag
     * limits the toast to changes that follow this activity's own setStream calls, and it is reset
     * so the toast shows once.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (awaitingWallpaperResult) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                awaitingWallpaperResult = false;
            }
        }
    }

    private final BroadcastReceiver wallpaperSetReceiver = new WallpaperSetReceiver();

    /**
     * While dragging, the page at position and the one to its right are both on screen, so both
     * get the current caption state without animation.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        updateFragment(position, captionsShown, false);
        updateFragment(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {

        pager.pendingPageState = null;
        // Reapplies caption state once a page settles, covering pages created after the last
        // toggle.
        updateFragment(position, captionsShown, false);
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
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * adapter.instantiateItem returns the existing fragment for the position or creates one, and
     * refreshes the weak-reference map as well. Out-of-range positions are ignored, e.g. position
     * + 1 while on the last page.
     */
    private void updateFragment(int fragmentPosition, boolean captionsEnabled, boolean animateCaptionsTransition) {
        if (fragmentPosition >= 0 && fragmentPosition < adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, fragmentPosition);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsEnabled, animateCaptionsTransition);
            }
        }
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Runs after onCreate, so it reapplies the saved flag, again defaulting to true if the key is
     * missing.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean(STATE_CAPTIONS_SHOWN, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The caption flag is added after super, into the same bundle the framework saves.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(STATE_CAPTIONS_SHOWN, captionsShown);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Wraps an ACTION_SEND, carrying the asset as a content Uri built from its asset path, in a
     * chooser. The type is always image/jpeg whatever the file's extension. It returns null when
     * the index has no asset.
     */
    private Intent createShareIntent(int index) {

        Intent intent = null;
        Intent sender = null;
        if (shareAllowed) {
            if (shareAllowed) {
                sender = new Intent(Intent.ACTION_SEND);
                sender.setType("image/jpeg");

                String shareFilePath = getAssetPath(index);
                if (shareFilePath != "") {
                    sender.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://net.mivorio.dev588515.app612493.provider.FileAssetProvider/" + shareFilePath));
                } else {
                    sender = null;
                }

            }

        }
        if (sender != null) {
            intent = Intent.createChooser(sender, getString(R.string.share_using));
        }
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 2 matches the request code used by requestWallpaperPermission.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Uses the page current when the result arrives, which may differ from the
                    // page at request time.
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Returns the asset-relative path for a photo index, or "" for a negative index, an
     * out-of-range index or an empty entry; callers test for "" to skip missing images.
     */
    private String getAssetPath(int index) {
        String assetFilePath = "";
        String[] photoFileNamesArray = getResources().getStringArray(R.array.Gallery92702_photo_files);
        if (index >= 0 && (index < photoFileNamesArray.length && photoFileNamesArray[index] != "")) {
            assetFilePath = "Gallery92702/gallery_612493_588515_92702/" + photoFileNamesArray[index];
        }
        return assetFilePath;
    }

    /**
     * Set just before each direct setStream and reset if it fails; WallpaperSetReceiver reads and
     * clears it.
     */
    private boolean awaitingWallpaperResult = false;


    /**
     * Before GINGERBREAD, and only when PermissionHelper reports no chooser support, streams the
     * asset to WallpaperManager directly. Otherwise it copies the asset to public storage, finds
     * or inserts its media-store row to get a content Uri, and launches an ACTION_ATTACH_DATA
     * chooser. If no activity can handle that, it falls back to PermissionHelper's request or to
     * the direct stream.
     */
    private void setWallpaper(int position) {
        if (wallpaperAllowed) {
            String assetFilePath;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !PermissionHelper.isChooserSupported()) {

                assetFilePath = getAssetPath(position);
                if (assetFilePath != "") {
                    try {
                        awaitingWallpaperResult = true;
                        InputStream input = getResources().getAssets().open(assetFilePath);
                        try {
                            WallpaperManager.getInstance(Gallery92702.this)
                                    .setStream(input);
                        } finally {
                            // Closing in finally releases the asset stream whether or not
                            // setStream throws.
                            input.close();
                        }
                    } catch (IOException e) {
                        awaitingWallpaperResult = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {

                // Show only a image Chooser for setting image as wallpaper
                if (wallpaperAllowed) {
                    assetFilePath = getAssetPath(position);
                    if (assetFilePath != "") {
                        Uri contentUri = null;
                        Intent intent;
                        Intent chooser;
                        Uri uri = createImageUri(position, wallpaperAllowed);
                        File imageFile = new File(uri.getPath());
                        String filePath = imageFile.getAbsolutePath();

                        // Looks up an existing media-store row whose DATA column equals the copy's
                        // absolute path.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // For example, _ID 42 gives the external images content Uri with "/42"
                            // appended.
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (imageFile.exists()) {
                            // add image to media store
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            // If the scanner has not indexed the file yet, a row is inserted
                            // directly, so a content Uri is still available.
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (contentUri != null) {
                            intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            // Indicate the Uri is an image
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");

                            chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // The chooser is started with NEW_TASK, so the picked app runs in its
                            // own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex) {

                                if (PermissionHelper.shouldRequestPermission()) {
                                    PermissionHelper.requestPermission(this);
                                } else {

                                    try {
                                        if (assetFilePath != "") {
                                            awaitingWallpaperResult = true;
                                            InputStream input = getResources().getAssets().open(assetFilePath);
                                            try {
                                                WallpaperManager.getInstance(Gallery92702.this)
                                                        .setStream(input);
                                            } finally {
                                                input.close();
                                            }
                                        }
                                    } catch (NullPointerException ncpe) {
                                    } catch (IOException e) {
                                        awaitingWallpaperResult = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }


                            }

                        }
                    }
                }

            }

        }
    }

    /**
     * Copies the asset's bytes to dst in 8 KB chunks through buffered streams, logging and
     * rethrowing any IOException. Closing the output in finally flushes its buffer to the file.
     */
    private static void copyAsset(AssetFileDescriptor afd, File dst) throws IOException {

        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;
        try {
            InputStream in = afd.createInputStream();
            int count;
            byte data[] = new byte[8192];

            bin = new BufferedInputStream(in);
            bout = new BufferedOutputStream(new FileOutputStream(dst));

            while ((count = bin.read(data)) != -1) {
                bout.write(data, 0, count);
            }
        } catch (IOException ex) {

            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (bin != null) bin.close();
                if (bout != null) bout.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

}
