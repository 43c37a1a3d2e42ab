/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page,
 * with actions to toggle captions, share the current photo and set it as the wallpaper. Parallel
 * file, title and caption string arrays drive the pager adapter. The adapter keeps weak references
 * to the fragments it has created, so a caption toggle can reach pages that already exist. Caption
 * visibility lives in captionsShown and survives recreation under the "CaptionState" key. Setting
 * a wallpaper first checks storage write permission, then copies the asset into public Pictures,
 * finds or inserts a MediaStore row for the copy and offers a "set as" chooser, with a direct
 * WallpaperManager write as the fallback.
 */
package net.mivorio.dev588515.app612493;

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

/**
 * Also acts as the pager's page-change listener, so caption state is pushed into pages as they
 * scroll into view.
 */
public class Gallery92381 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * When true, onCreate opens the pager at the "index_position" intent extra; while false the
     * extra is ignored.
     */
    private boolean useIndexExtra = false;
    /**
     * Read once per instance from DeviceSupportChecker; when false the wallpaper entry is left out
     * of both the context menu and the options menu, and applyWallpaper does nothing.
     */
    private boolean wallpaperSupported = !DeviceSupportChecker.isRestrictedDevice();
    private boolean shareSupported = true;
    /**
     * Request code that the rationale dialog's OK button passes on; setWallpaperWithPermission
     * sets it to 2, the only code onRequestPermissionsResult handles itself.
     */
    private int permissionRequestCode;
    /**
     * Starting caption state on a fresh launch; it also decides whether the captions toggle stays
     * in the options menu at all, which is removed when this is false.
     */
    private boolean captionsDefault = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private AdManager adManager = null;
    /**
     * Set just before the activity writes the wallpaper stream itself, so the success toast
     * appears only for changes this activity started, not for changes from other apps or from the
     * chooser path.
     */
    private boolean wallpaperPending = false;

    /**
     * Current caption visibility, pushed into each fragment; restored from "CaptionState" in
     * onCreate and again in onRestoreInstanceState.
     */
    private boolean captionsShown = captionsDefault;
    private ImageLoader imageLoader = null;
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int pendingPosition = -1;

    /**
     * Handles ACTION_WALLPAPER_CHANGED; it clears the flag after toasting, so one direct write
     * gives at most one success message.
     */
    private class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Static, so every gallery instance shares one checker for the parent-reachability test.
     */
    private static MivorioActivity.ParentChecker navigationHelper = new MivorioActivity.ParentChecker();

    // -------------------------------------------------------------------  Override base methods ---------------------
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws, so the two calls must stay together.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        if( inState != null)
        {
            // Runs after onCreate and overrides the value read there from the same bundle; the
            // default true applies only when the key is missing.
            captionsShown = inState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(inState);
    }

    /**
     * Writes the key that onCreate and onRestoreInstanceState read back.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    protected boolean isDetailActivity()
    {
        return true;
    }
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected boolean isParentReachable() { return navigationHelper.isReachable(this, "material"); }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    // -------------------------------------------------------------------  onCreate ---------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery92381_activity_title);

        // A restored instance keeps the user's last toggle; a fresh launch starts from
        // captionsDefault.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsDefault;
        }

        // Created before the adapter, because getItem hands this loader to every new fragment.
        imageLoader = ImageLoader.create(this);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // 20 dp converted to pixels for the current screen, e.g. 40 px of gap between pages at a
        // density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIndexExtra) {
            Bundle extras = getIntent().getExtras();
            int position = -1;
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }

            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }


        // Fills the content ad slot after the pager is set up.
        AdManager.showAd(this, findViewById(R.id.contentAdLayout), ViewFinder.AdSlot.CONTENT);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
        // During a drag, both the page at pos and the one to its right can be visible, so both
        // receive the current caption state; for a pos+1 past the last page, refreshFragment's
        // bounds check skips the call.
        refreshFragment(pos, captionsShown, false);
        refreshFragment(pos + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.pendingPageState = null;
        refreshFragment(position, captionsShown, false);
    }

    /**
     * Gets the fragment through instantiateItem, which returns the existing page or creates one,
     * then applies the caption state. For example, with 5 photos, position 5 fails the range check
     * and nothing is touched. updateHide is true only for the page the user is looking at when
     * toggling.
     */
    private void refreshFragment(int position, boolean captionsShown, boolean updateHide) {
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsShown, updateHide);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The group id encodes the action: 1 is wallpaper and 3 is share. onContextItemSelected
        // switches on these ids, so both places must change together.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if( this.wallpaperSupported)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if( this.shareSupported)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The captions toggle is kept only when captionsDefault is true; with the current
            // false value the menu never offers it.
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareSupported) {
            // Added in code with R.id.share, so onOptionsItemSelected handles it like the inflated
            // items and it always appears as a toolbar action.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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
    public boolean onContextItemSelected(MenuItem item) {
        // A current item of -1 means there is no page, so the item goes to the default handling.
        final int position = pager.getCurrentItem();
        switch (position) {
            case -1:
                return super.onContextItemSelected(item);
        }

        boolean rval = false;

        switch (item.getGroupId()) {
            case 1:
                if (this.wallpaperSupported) {
                    setWallpaperWithPermission();
                }
                rval = true;
                break;
            // Group 2 is never added to the menu; if it were selected, it would be consumed
            // without any action.
            case 2:
                rval = true;
                break;
            case 3:
                if (this.shareSupported) {
                    // createShareIntent returns null when the page has no asset path, and then
                    // nothing is started.
                    final Intent intent = this.createShareIntent(position);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                rval = true;
                break;
            default:
                rval = super.onContextItemSelected(item);
        }

        return rval;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rval = false;
        switch (item.getItemId()) {
            case R.id.captions:
                // After the flip, the visible page is refreshed with updateHide true. Every other
                // page still reachable through its weak reference gets false. Pages not created
                // yet pick up captionsShown later in getItem.
                this.captionsShown = !this.captionsShown;

                final int currentItem = pager.getCurrentItem();
                refreshFragment(currentItem, this.captionsShown, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Positions never created have no entry, and destroyed pages hold a cleared
                    // reference; both give null and are skipped.
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);

                    PhotoViewerFragment fragment = null;

                    if (ref != null) {
                        fragment = (PhotoViewerFragment) ref.get();
                    }

                    if ((i != currentItem) && (fragment != null)) {
                        fragment.setCaptionVisible(this.captionsShown, false);
                    }
                }
                rval = true;
                break;
            case R.id.set_as_wallpaper:
                // Goes through the permission check, which either applies the wallpaper now or
                // after the permission result arrives.
                setWallpaperWithPermission();
                rval = true;
                break;
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                rval = true;
                break;
            default:
                rval = super.onOptionsItemSelected(item);
        }

        return rval;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // ------------------------------------------------------------  PhotoPagerAdapter class  ---------------------
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a position to the fragment shown there. Weak references keep this map from holding
         * fragments alive after the state adapter drops them; entries stay in the map but are
         * cleared in destroyItem.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the cached fragment or builds one through getItem; either way
            // the position's reference is replaced so it points at the fragment now in use.
            Object item = super.instantiateItem(container, position);

            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;

                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the reference so the caption loop stops reaching this page once it has been
            // torn down.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // Reads the array on every call, so the page count always equals the number of file
            // entries. The titles and captions arrays must be at least this long, because getItem
            // indexes all three with the same position.
            return getResources().getStringArray(R.array.Gallery92381_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;

            Resources res = getResources();
            if (res != null) {
                String[] files = res.getStringArray(R.array.Gallery92381_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery92381_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery92381_photo_captions);

                if ((files != null) && (titles != null) && (captions != null)) {
                    // The asset folder prefix must match the one in getPhotoAssetPath, or sharing
                    // and wallpaper would point at a different file than the one shown.
                    // captionsShown is passed so new pages start in the current state.
                    fragment = PhotoViewerFragment.newInstance("Gallery92381/gallery_612493_588515_92381/" + files[position], titles[position], captions[position], captionsShown, imageLoader);
                }
            }

            return fragment;
        }
    }

    // ------------------------------------------------------------  private methods ---------------------

    private String getPhotoAssetPath(int position) {
        // Returns "" for a position outside the file array, e.g. -1 or the array length; callers
        // test for "" to skip sharing and wallpaper work.
        String rval = "";

        Resources res = getResources();
        String[] files = res.getStringArray(R.array.Gallery92381_photo_files);

        if ((position >= 0) && (position < files.length)) {
            if (files[position] != "") {
                rval = "Gallery92381/gallery_612493_588515_92381/" + files[position];
            }
        }

        return rval;
    }

    // Share an image.
    private Intent createShareIntent(int position) {
        Intent intent = null;

        if (this.shareSupported) {
            if (this.shareSupported) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");

                // The MIME type is fixed as image/jpeg whatever the file's extension.
                final String assetPath = getPhotoAssetPath(position);
                if (!assetPath.equals("")) {
                    // The content URI is the FileAssetProvider authority followed by the asset
                    // path, so the receiving app reads the photo through that provider instead of
                    // a file path.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://net.mivorio.dev588515.app612493.provider.FileAssetProvider/" + assetPath));
                } else {
                    intent = null;
                }
            }
        }

        if (intent != null) {
            // Wrapped in a chooser so the user picks the target app each time.
            intent = Intent.createChooser(intent, getString(R.string.share_using));
        }

        return intent;
    }

    // Set device wallpaper
    private void applyWallpaper(int position) {

        if (this.wallpaperSupported) {
            // If API is less than 9 use the old method to set wallpaper
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !PermissionHelper.isChooserSupported()) {
                final String assetPath = getPhotoAssetPath(position);
                if (!assetPath.equals("")) {
                    try {
                        // Set before the write so the wallpaper-changed broadcast produces the
                        // success toast.
                        wallpaperPending = true;
                        final InputStream raw = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(raw);
                        } finally {
                            // The asset stream is closed even when setStream throws.
                            raw.close();
                        }
                    } catch (IOException e) {
                        // Cleared so a later wallpaper change from elsewhere is not reported as
                        // this one succeeding.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.wallpaperSupported) {

                final String photoPath = getPhotoAssetPath(position);
                if (!photoPath.equals("")) {

                    // The asset is copied into public Pictures so another app can read it through
                    // MediaStore; each call makes a new numbered copy.
                    Uri inUrl = exportPhotoToPictures(position, this.wallpaperSupported);
                    File destFile = new File(inUrl.getPath());
                    String newPath = destFile.getAbsolutePath();
                    String[] projection = {MediaStore.Images.Media._ID};

                    // The MediaStore DATA column holds the absolute file path, so a matching row
                    // means this copy is already indexed.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ", new String[]{newPath}, null);
                    Uri uri = null;

                    if (cursor != null && cursor.moveToFirst()) {

                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // The content URI is built from the row id, e.g. id 42 gives the external
                        // images URI with "/42" appended.
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                    } else if (destFile.exists()) {

                        // When no row exists yet but the copy is on disk, a row is inserted with
                        // just its path. If neither holds, uri stays null and nothing further
                        // happens.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, newPath);

                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (uri != null ) {

                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // Needed for the chooser to start as a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // Reached only when no activity can handle the chooser: either
                            // PermissionHelper asks for permission, or the asset is written
                            // straight to WallpaperManager.
                            if (PermissionHelper.shouldRequestPermission()) {
                                PermissionHelper.requestPermission(this);
                            } else {
                                try {
                                    if (!photoPath.equals("")) {
                                        try {
                                            // Same direct write as the old-build path, including
                                            // the pending flag for the success toast.
                                            wallpaperPending = true;
                                            final InputStream raw = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(raw);
                                            } finally {
                                                raw.close();
                                            }
                                        } catch (IOException ioe) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                    // Ignored; the wallpaper is left unchanged.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Storage write permission is required because the chooser path writes a copy into public
     * Pictures. A granted permission applies the wallpaper at once. Otherwise, a rationale dialog
     * whose OK asks again is shown when Android advises one, or the request is made directly. Both
     * requests use code 2 and continue in onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
        this.permissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Start request for this permision
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = getString(R.string.file_save_permission_request);

                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; no request is made and the wallpaper is
                        // left unchanged.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery92381.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery92381.this.permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 2 is the storage request from setWallpaperWithPermission; other codes go to the
        // base activity.
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Uses the page current when the answer arrives, which differs from the page
                    // at request time if the user swiped meanwhile.
                    applyWallpaper( this.pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private Uri exportPhotoToPictures(int position, boolean wallpaper) {
        Uri outUri = null;
        File outFile = null;
        final String photoPath = getPhotoAssetPath(position);
        if (!photoPath.equals("")) {
            Uri inUrl = Uri.parse(photoPath);
            if (inUrl != null) {
                String fileName = inUrl.getLastPathSegment();

                String prefix = fileName;
                // The extension keeps its leading dot, e.g. ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (wallpaper) {
                    prefix = "wallpaper";
                    if ((fileName != null) && (!fileName.equals(""))) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                } else {
                    if ((fileName == null) || (fileName.equals(""))) {
                        prefix = "image";
                        extension = ".jpg";
                    }
                }

                File sdCardPath;
                // Both branches end in the same subfolder of Pictures; newer builds ask
                // Environment for the public Pictures directory, and older builds build the path
                // by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    sdCardPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bus Wallpaper");
                } else {
                    sdCardPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bus Wallpaper");
                }

                if (!sdCardPath.exists()) {
                    // Creates the folder and any missing parents before a free file name is
                    // chosen.
                    sdCardPath.mkdirs();
                }

                String outFileNameUrl = sdCardPath.getAbsolutePath();
                if (outFileNameUrl != null) {
                    outFileNameUrl = uniqueFileUrl(outFileNameUrl, prefix, extension);
                }


                if (outFileNameUrl != null) {
                    // Parsed back into a Uri so the output file and the media scan refer to the
                    // same location.
                    outUri = Uri.parse(outFileNameUrl);
                    if (outUri != null) {
                        outFile = new File(outUri.getPath());
                    }

                } else {
                    outUri = null;
                }

                if (outFile != null) {
                    try {
                        AssetFileDescriptor assetFd = getResources().getAssets().openFd(photoPath);
                        copyDescriptorToFile(assetFd, outFile);
                        // Asks the media scanner to index the new file so it appears in gallery
                        // apps.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri);
                        sendBroadcast(scanIntent);

                    } catch (IOException e) {
                        // outUri is still returned after a failed copy. A partial copy is deleted,
                        // so the file it names is missing and never offered as the wallpaper.
                        e.printStackTrace();
                        outFile.delete();
                    }
                }
            }
        }
        return outUri;
    }

    private static String uniqueFileUrl(String path, String filename, String extension) {

        int uniqueIndex = 0;

        String destFilename = filename + extension;
        File outFile = new File(path, destFilename);

        while (outFile.exists()) {
            uniqueIndex++;
            destFilename = filename + String.valueOf(uniqueIndex) + extension;
            outFile = new File(path, destFilename);
        }

        return "file://" + path + File.separator + destFilename;
    }

    // Copies the data behind the asset descriptor into the given file
    private static void copyDescriptorToFile(AssetFileDescriptor afd, File dst) throws IOException {

        BufferedInputStream bufis = null;
        BufferedOutputStream bufos = null;
        // Copies in chunks of at most 8192 bytes until read returns -1; each write uses len so the
        // short final chunk is not padded.
        byte[] buf = new byte[8192];
        int len;

        try {
            bufis = new BufferedInputStream(afd.createInputStream());
            bufos = new BufferedOutputStream(new FileOutputStream(dst));

            while ((len = bufis.read(buf)) != -1) {
                bufos.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so exportPhotoToPictures can delete the partial copy.
            throw e;
        } finally {
            try {
                if (bufis != null) {
                    bufis.close();
                }

                if (bufos != null) {
                    // Closing the buffered output flushes its remaining bytes; without this the
                    // end of the file would be missing.
                    bufos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
