/*
 * Shows a fixed set of photos bundled as assets in a swipeable pager, one PhotoViewerFragment per
 * photo, with options to toggle captions, share a photo or set it as wallpaper. The photo file
 * names, titles and captions come from string array resources, and PhotoPagerAdapter keeps weak
 * references to the live pages so that caption changes can be pushed to them. Setting a wallpaper
 * first checks storage permission; once it is granted, the asset is copied into the public
 * pictures folder, looked up or registered in the media store, and offered through an "attach
 * data" chooser, with a direct WallpaperManager write as the fallback. A receiver registered in
 * onCreate and unregistered in onDestroy shows the success toast only for direct writes, which it
 * learns of through wallpaperSetPending. Sharing sends a content URI whose path is the asset path.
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

public class Gallery92377 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Created in onCreate; its getCount bounds every position check in refreshPageFragment and the
     * caption loop.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingIndex = -1;

    /**
     * Static, so one checker is shared by every instance of this activity; only isParentReachable
     * uses it.
     */
    private static MivorioActivity.ParentChecker navigationHelper = new MivorioActivity.ParentChecker();
    /**
     * Set to 2 just before a request so the rationale dialog's listener asks with the same code
     * that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;

    /**
     * While false, onCreate never reads the "index_position" extra and the pager opens on its
     * first page.
     */
    private boolean startAtIndex = false;
    /**
     * Worked out once per instance; it hides the wallpaper menu entries and short-circuits
     * setWallpaperFromPhoto.
     */
    private boolean wallpaperEnabled = !DeviceSupportChecker.isRestrictedDevice();
    private boolean shareEnabled = true;
    /**
     * When false, the captions menu item is removed and a fresh start shows no captions.
     */
    private boolean captionsAvailable = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private AdManager adManager = null;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by
     * WallpaperSetReceiver, so the success toast appears only for changes this activity made
     * itself.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Only a starting value: onCreate always overwrites it, from the saved bundle or from
     * captionsAvailable.
     */
    private boolean captionsShown = captionsAvailable;

    /**
     * Built in onCreate before the adapter is attached, because getItem hands it to every new
     * fragment.
     */
    private ImageLoader imageLoader = null;

    /**
     * Copies the photo at position into a "Bus Wallpaper" folder under the pictures directory and
     * returns its file URI, or null when the position has no asset path. Wallpaper exports use the
     * fixed base name described below; other exports use the asset's last path segment as the base
     * name.
     */
    private Uri exportPhotoToGallery(final int position, final boolean isWallpaper) {
        Uri outputFileUri = null;
        Uri inputFileUri = null;
        File outputFile = null;
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            inputFileUri = Uri.parse(assetPath);

            if (inputFileUri != null) {
                String fullFileName = inputFileUri.getLastPathSegment();
                String fileName = fullFileName;
                // The suffix starts at the last dot, so "bus_01.jpg" gives ".jpg".
                String fileSuffix = fullFileName.substring(fullFileName.lastIndexOf("."));
                if (isWallpaper) {

                    // A wallpaper copy is always named "wallpaper", so repeated exports
                    // give wallpaper.jpg, wallpaper1.jpg and so on.
                    fileName = "wallpaper";
                    if (fullFileName != null && !"".equals(fullFileName)) {
                        fileSuffix = fullFileName.substring(fullFileName.lastIndexOf("."));
                    } else {
                        fileSuffix = ".jpg";
                    }

                } else {
                    if (fullFileName == null || "".equals(fullFileName)) {
                        fileName = "image";
                        fileSuffix = ".jpg";
                    }
                }

                File downloadDir;

                // From API 8 the public pictures directory comes from the platform; older builds
                // assemble the same "Pictures" path on external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    downloadDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Bus Wallpaper");

                } else {
                    downloadDir = new File(Environment.getExternalStorageDirectory() + File.separator
                        + "Pictures" + File.separator + "Bus Wallpaper");
                }

                // The folder has to exist before uniqueFileUri probes it for free names.
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                String downloadFolder = downloadDir.getAbsolutePath();

                String finalUri = null;
                if (downloadFolder != null) {
                    finalUri = uniqueFileUri(downloadFolder, fileName, fileSuffix);
                }

                if (finalUri != null) {
                    outputFileUri = Uri.parse(finalUri);
                    if (outputFileUri != null) {
                        outputFile = new File(outputFileUri.getPath());
                    }
                }
            }
        }

        if (outputFile != null) {
            try {
                // openFd works only on assets stored uncompressed. After the copy, a media scanner
                // broadcast asks for the new file to be indexed so gallery apps and the media
                // store can find it.
                copyAssetToFile(getResources().getAssets().openFd(assetPath), outputFile);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    outputFileUri);
                sendBroadcast(mediaScanIntent);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // A partial copy is deleted, so it is never offered as the wallpaper.
                outputFile.delete();
            }
        }
        // The URI is still returned after a failed copy whose file was deleted;
        // setWallpaperFromPhoto only inserts a media store row when the file exists.
        return outputFileUri;
    }

    /**
     * Tries name+ext, then name1+ext, name2+ext and so on until no file has that name. For
     * example, with "image.png" and "image1.png" present, "image" and ".png" give "image2.png".
     */
    private static String uniqueFileUri(final String containerFolder, final String name, final String ext) {
        String fileName = name + ext;
        File fileObj = new File(containerFolder, fileName);

        int fileSuffix = 0;
        while (fileObj.exists()) {
            fileSuffix++;
            fileName = name + fileSuffix + ext;
            fileObj = new File(containerFolder, fileName);
        }

        return "file://" + containerFolder + File.separator + fileName;
    }

    /**
     * The export writes to shared storage, so WRITE_EXTERNAL_STORAGE is needed first. If it is
     * already granted, the wallpaper is set at once; otherwise the request, possibly after a
     * rationale dialog, continues in onRequestPermissionsResult under request code 2.
     */
    private void requestStorageAndSetWallpaper() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; the permission is requested again when they confirm.
                CharSequence message = getString(R.string.file_save_permission_request);
                // A single listener serves both buttons: only the positive one re-requests the
                // permission, and cancel just dismisses the dialog.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery92377.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                    2);
            }
        } else {
            // Do it right away!
            setWallpaperFromPhoto(pager.getCurrentItem());
        }
    }

    // Updates the caption state of the fragment at the given position
    private void refreshPageFragment(int position, boolean captionsShowing, boolean forced) {
        // The range check matters because onPageScrolled also passes i + 1, which on the last page
        // is past the end. For a position it already holds, instantiateItem returns the existing
        // fragment; otherwise it builds one through getItem.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment pvf = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (pvf != null) {
                // forced is true only from the captions menu toggle; scroll and selection updates
                // pass false.
                pvf.setCaptionVisible(captionsShowing, forced);
            }
        }
    }

    /**
     * Streams the asset into localFile in 8 KB chunks until read returns -1. Closing the
     * BufferedOutputStream flushes the last chunk, so an exception from close is rethrown as well,
     * and the caller treats the file as incomplete.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File localFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            byte[] buf = new byte[8192];

            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(localFile));

            int amountRead;
            while ((amountRead = is.read(buf)) != -1) {
                os.write(buf, 0, amountRead);
            }
        } catch (IOException ioe) {
            // Rethrown so that exportPhotoToGallery's catch deletes the partial file.
            ioe.printStackTrace();
            throw ioe;

        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Builds a chooser around an ACTION_SEND intent of type image/jpeg. It returns null when
     * sharing is off or the position has no asset path.
     */
    private Intent createShareIntent(int position) {
        Intent result = null;
        Intent shareIntent = null;

        if (shareEnabled) {

            shareIntent = null;
            if (shareEnabled) {
                // We were allowed to show a sharing intent
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    // The URI path is "/" plus the asset path, and FileAssetProvider strips that
                    // leading slash, so it opens exactly the same asset that getPhotoAssetPath
                    // names.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri
                        .parse("content://net.mivorio.dev588515.app612493.provider.FileAssetProvider/"
                            + assetPath));
                } else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                result = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return result;
    }

    /**
     * Maps a pager position to its asset path by prefixing the entry from the photo_files array.
     * Out-of-range positions give "", for example position 5 with five files. getItem builds the
     * same prefix on its own, so the two must stay in step.
     */
    private String getPhotoAssetPath(int position) {
        String resPath = "Gallery92377/gallery_612493_588515_92377/";

        String result = "";
        String[] files = getResources().getStringArray(R.array.Gallery92377_photo_files);
        if (position >= 0 && position < files.length && files[position] != "") {
            result = resPath + files[position];
        }
        return result;
    }

    /**
     * Takes one of two routes. Before Gingerbread, and when PermissionHelper reports no chooser
     * support, it writes the asset stream straight to WallpaperManager. Otherwise it exports a
     * copy, gets a media store content URI for it and lets the user pick a "set as" target.
     */
    private void setWallpaperFromPhoto(int position) {
        Uri outputFileUri = null;
        if (wallpaperEnabled) {

            // On older devices the wallpaper is set directly from the asset
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                && !PermissionHelper.isChooserSupported()) {
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    InputStream in = null;
                    try {
                        // Raised before setStream because the wallpaper-changed broadcast may
                        // arrive while the write is still finishing; the receiver toasts only
                        // while the flag is set.
                        wallpaperSetPending = true;
                        in = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }

                    } catch (IOException ioe) {
                        // Cleared so that a later wallpaper change made elsewhere does not show
                        // this activity's success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                            .show();
                    }
                }

            } else {
                outputFileUri = null;
                if (wallpaperEnabled) {
                    String assetPath = getPhotoAssetPath(position);
                    if (assetPath != "") {
                        // wallpaperEnabled is true on this path, so the copy is named wallpaper,
                        // wallpaper1 and so on.
                        outputFileUri = exportPhotoToGallery(position, wallpaperEnabled);
                        File finalFile = new File(outputFileUri.getPath());
                        String filePath = finalFile.getAbsolutePath();
                        Uri imageContentUri = null;
                        // Looks for a media store row whose DATA column is the copy's absolute
                        // path. The scan broadcast sent by the export runs asynchronously, so the
                        // row may not exist yet.
                        Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] {MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] {filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                            imageContentUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (finalFile.exists()) {
                            // With no row found, a row holding only the file path is inserted so
                            // that a content URI is available right away.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            imageContentUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (imageContentUri != null) {
                            // ACTION_ATTACH_DATA with an image content URI opens the system "set
                            // as" choice. The "mimeType" extra repeats the type for handlers that
                            // read it, and NEW_TASK starts the chooser in its own task.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageContentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No app handles the chooser, so fall back to setting the wallpaper directly
                                if (PermissionHelper.shouldRequestPermission()) {
                                    // PermissionHelper decides whether to request a permission
                                    // instead of writing the wallpaper directly.
                                    PermissionHelper.requestPermission(this);
                                } else {
                                    try {

                                        // The same direct stream write as the older-device route,
                                        // with the same handling of the pending flag.
                                        if (assetPath != "") {
                                            InputStream in = null;
                                            try {
                                                wallpaperSetPending = true;
                                                in = getResources().getAssets().open(assetPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(in);
                                                } finally {
                                                    in.close();
                                                }

                                            } catch (IOException ioe) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this,
                                                    R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // Ignored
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
    public final void onPageScrollStateChanged(final int i) {
    }

    /**
     * While dragging, the current page and the one sliding into view both receive the caption
     * state, without forcing it.
     */
    @Override
    public final void onPageScrolled(final int i, final float v, final int positionOffsetPixels) {
        refreshPageFragment(i, captionsShown, false);
        refreshPageFragment(i + 1, captionsShown, false);
	}

    @Override
    public final void onPageSelected(final int i) {
        pager.pendingPageState = null;
        // A settled page gets the current caption state in case it was built before the last
        // toggle.
        refreshPageFragment(i, captionsShown, false);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the "material" key.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
	}

    /**
     * Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares. Group
     * 2 is consumed without doing anything, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        final int position = pager.getCurrentItem();
        if (position != -1) {

            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        requestStorageAndSetWallpaper();
                    }
                    result = true;
                    break;
                case 2:
                    result = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);

        }
        return result;
    }

    /**
     * Caption state comes from the saved bundle, defaulting to true when the key is missing, and
     * otherwise from captionsAvailable. The wallpaper receiver registered here is paired with the
     * unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery92377_activity_title);

        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsAvailable;
        }

        imageLoader = ImageLoader.create(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);

        // Page margin in dp
        float horizontalGap = 20;
        // The 20 dp gap is converted with the display density; at density 2.0 it becomes 40 px.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            horizontalGap, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (startAtIndex) {
            Bundle b = getIntent().getExtras();
            int index = -1;
            if (b != null) {
                index = b.getInt("index_position", -1);
            }
            // -1 means the extra was absent, so the pager stays on its first page.
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        final LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        // Fills the content ad slot in the layout's ad container.
        AdManager.showAd(this, adContainer, ViewFinder.AdSlot.CONTENT);


    }

    /**
     * The group ids used here (1 for wallpaper, 3 for share) are what onContextItemSelected
     * switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                          View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // group_id, item_id, order, title
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the captions and wallpaper items when those features are off. Share is added in code
     * with the id R.id.share, so onOptionsItemSelected's share case handles it and it is always
     * shown as an action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Only if the captions were requested
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem shareItem;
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

        unregisterReceiver(wallpaperReceiver);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int position = -1;
        Intent shareIntent = null;

        switch (item.getItemId()) {
            // Flips the state, forces it onto the current page, then pushes it unforced to every
            // other page that is still alive.
            case R.id.captions:
                captionsShown = !captionsShown;
                position = pager.getCurrentItem();
                refreshPageFragment(position, captionsShown, true);

                // Positions that were never instantiated have no map entry, and destroyed pages
                // have cleared references; both give a null pvf and are skipped.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment pvf = null;
                    WeakReference<Fragment> ref = pagerAdapter.pageReferences.get(i);
                    if (ref != null) {
                        pvf = (PhotoViewerFragment) ref.get();
                    }
                    if (i != position && pvf != null) {
                        pvf.setCaptionVisible(captionsShown, false);
                    }
                }

                result = true;
                break;

            case R.id.share:
                position = pager.getCurrentItem();

                shareIntent = createShareIntent(position);
                startActivity(shareIntent);
                result = true;
                break;

            case R.id.set_as_wallpaper:
                requestStorageAndSetWallpaper();

                result = true;
                break;

            default:
                // Unhandled
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                               String permissions[], int[] grantResults) {
        // Case 2 matches the code set by requestStorageAndSetWallpaper; a denied or cancelled
        // request does nothing.
        switch (requestCode) {
            // User has acted on the permissions request for setting as wallpaper
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The user may have changed the page before getting to this point.
                    setWallpaperFromPhoto(pager.getCurrentItem());
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Uses the same key and default of true as onCreate.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stores the caption state under "CaptionState", which onCreate and onRestoreInstanceState
     * read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean("CaptionState", captionsShown);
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
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen pages and keeps their saved state.
     * pageReferences maps position to a weak reference, so the map never keeps a destroyed
     * fragment alive while still letting the captions toggle reach the live ones.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> pageReferences = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry stays in the map but is cleared, so the caption loop reads null for a
            // destroyed page.
            WeakReference<Fragment> ref = pageReferences.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        /**
         * Reads the resources on every call; the page count is the number of photo_files entries.
         */
        @Override
        public final int getCount() {
            Resources res = getResources();
            String[] photoFiles = res.getStringArray(R.array.Gallery92377_photo_files);
            return photoFiles.length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                // titles and captions are indexed with the same position, so each must have at
                // least as many entries as files.
                String[] files = res.getStringArray(R.array.Gallery92377_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery92377_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery92377_photo_captions);

                if (files != null && titles != null && captions != null) {
                    // Same folder prefix as getPhotoAssetPath.
                    String filePath = "Gallery92377/gallery_612493_588515_92377/"
                        + files[position];
                    fragment = PhotoViewerFragment.newInstance(filePath, titles[position],
                        captions[position], captionsShown, imageLoader);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it holds for this position or a new one; any
            // older reference for the position is cleared and replaced.
            Object object = super.instantiateItem(container, position);
            PhotoViewerFragment pvf = null;
            if (object != null) {
                pvf = (PhotoViewerFragment) object;
                WeakReference<Fragment> ref = pageReferences.get(position);
                if (ref != null) {
                    ref.clear();
                }
                pageReferences.put(position, new WeakReference<Fragment>(pvf));
            }
            return object;
        }
    }

    /**
     * Reacts to ACTION_WALLPAPER_CHANGED from any source, but shows the toast only when this
     * activity started a direct write, then clears the flag so the toast appears once.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                    .show();
                wallpaperSetPending = false;
            }
        }
    }
}
