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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Gallery activity
 *
 * This activity allows the user to control the interactions with the
 * wallpaper functions
 */
public class Gallery92384 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**********************************************************************
     * Inner class definitions
     *********************************************************************/

    /**
     * WallpaperReceiver
     *
     * This class receives broadcast messages relating to the fact that the
     * system wallpaper has changed.
     *
     * If we've sent a request to change the wallpaper, which we keep track
     * of in the "wallpaperPending" variable of the parent class, then we
     * notify the user in a Toast message that the change was successful.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED fires for any wallpaper change on the device, including
            // ones made by other apps. The flag limits the toast to changes this activity started,
            // and clearing it gives at most one toast per request.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * PhotoPagerAdapter
     *
     * Extends FragmentStatePagerAdapter
     *
     * We keep a hash map of the framents so that we can access them from
     * elsewhere in the activity for refreshing the display.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Weak references let the state adapter release fragments without
         * this map keeping them alive. Entries are cleared but never removed, so a present
         * reference may still return null from get().
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        /**
         * PhotoPagerAdapter
         *
         * Constructor
         */
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        /**
         * destroyItem
         *
         * This method is called when an previously added page is about
         * to be removed from the view.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Only the reference is cleared and the key stays in the map. Readers must check
            // ref.get() for null.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        /**
         * getCount
         *
         * This method returns the number of pages in the view pager.
         */
        @Override
        public final int getCount() {
            // The page count follows the file array. getItem indexes the title and caption arrays
            // with the same position, so those arrays must be at least as long.
            return getResources().getStringArray(R.array.Gallery92384_photo_files).length;
        }

        /**
         * getItem
         *
         * This method returns the fragment associated to a particular page
         */
        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment result = null;

            // get the resources singleton
            Resources res = getResources();
            if (res != null) {
                // get the photo information arrays from resources
                String filenames[] = res.getStringArray(R.array.Gallery92384_photo_files);
                // Titles and captions are read at the same index as filenames. An array shorter
                // than the file array throws ArrayIndexOutOfBoundsException for the later pages.
                String titles[] = res.getStringArray(R.array.Gallery92384_photo_titles);
                String captions[] = res.getStringArray(R.array.Gallery92384_photo_captions);

                // have arrays
                if (filenames != null && titles != null && captions != null) {
                  // compute the exact path to the file
                  String file = "Gallery92384/gallery_612493_588515_92384/" + filenames[position];

                  // create the photo viewer fragment
                  result = PhotoViewerFragment.newInstance(file, titles[position], captions[position], captionsShown, imageLoader);
                }
            }
            // Returns null when resources or any of the arrays are missing.
            return result;
        }

        /**
         * instantiateItem
         *
         * This method returns the fragment associated to a particular page.  This
         * version is overwritten to insert the fragment into the fragmentRefs
         * hash map.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // For a page that is already instantiated, the superclass returns the existing
            // fragment instead of calling getItem. This is what lets refreshFragment fetch the
            // live fragment through this method.
            Object p = super.instantiateItem(container, position);
            if (p != null) {
                // it is a photo viewer fragment
                PhotoViewerFragment fragment = (PhotoViewerFragment)p;

                // remove any existing entry
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                // The old reference for this position is cleared before being replaced, so only
                // the newest fragment is reachable by position.
                if (ref != null) {
                    ref.clear();
                }

                // add to weak reference list
                ref = new WeakReference<Fragment>(fragment);
                fragmentRefs.put(position, ref);
            }
            return p;
        }
    }


    /**********************************************************************
     * Member variables
     *********************************************************************/

    // parent navigation support
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    // interactivity configuration
    private boolean wallpaperEnabled = !DeviceSupportChecker.isRestrictedDevice();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = false;

    // broadcast receiver
    private final BroadcastReceiver receiver = new WallpaperReceiver();

    // support for ads
    private AdManager adManager = null;

    // support for index position
    private boolean hasIndexExtra = false;
    int pendingIndex = -1;

    // support for viewing
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;

    // support for transaction model
    private boolean wallpaperPending = false;

    // support for permissions
    private int permissionRequestCode;

    // support for prompt actions
    private boolean captionsShown = captionsEnabled;

    // image loading support
    private ImageLoader imageLoader = null;

    /**********************************************************************
     * Local methods
     *********************************************************************/

    /**
     * exportPhoto
     *
     * This method returns the uri to a public file that contains the
     * content of the specified photo.
     */
    private Uri exportPhoto(int photoId, boolean isWallpaper) {
        Uri file = null;
        File realFile = null;

        String photoPath = photoPath(photoId);
        // An empty path is photoPath's signal for an invalid or empty photo id. In that case null
        // is returned.
        if (photoPath != "") {
            // Convert scheme to file
            Uri uri = Uri.parse(photoPath);
            if (uri != null) {
                // Parse filename and extension
                String filename = uri.getLastPathSegment();
                String ext = filename.substring(filename.lastIndexOf("."));  // Photo[ww|pp](IMG_140).jpg => .jpg

                // Replace wallpaper filename
                if (isWallpaper) {
                    // Wallpaper exports keep the original extension but use the fixed base name
                    // "wallpaper". uniqueFileUri then numbers repeats, for example wallpaper.jpg,
                    // wallpaper1.jpg, wallpaper2.jpg.
                    if (filename != null && !"".equals(filename)) {
                        ext = filename.substring(filename.lastIndexOf(".")); // Photo[ww|pp](IMG_140).jpg => .jpg
                        filename = "wallpaper";                              // Photo[ww|pp](IMG_140).jpg => wallpaper.jpg
                    } else {
                        ext = ".jpg";
                        filename = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        ext = ".jpg";
                        filename = "image";
                    }
                }

                // Get public pictures directory
                File picsDir;
                // API 8 and later use the public Pictures directory. Older builds assemble the
                // same Pictures subfolder by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bus Wallpaper");
                } else {
                    picsDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bus Wallpaper");
                }

                // Check directory
                if (!picsDir.exists()) {
                    // The result of mkdirs is not acted on. If the folder is missing, the copy
                    // below fails with an IOException that is caught, and the uri is still
                    // returned.
                    picsDir.mkdirs();
                }

                String photoName = picsDir.getAbsolutePath();

                // Get unique filename
                String photoURI = null;
                if (photoName != null) {
                    photoURI = uniqueFileUri(photoName, filename, ext);
                }

                if (photoURI != null) {
                    file = Uri.parse(photoURI);
                    if (file != null) {
                        realFile = new File(file.getPath());
                    }
                }

                // Generate file
                if (realFile != null) {
                    try {
                        // Copy file
                        copyAsset(getResources().getAssets().openFd(photoPath), realFile);

                        // Notify media-scanning service in case it exists
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, file);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is deleted, so it is never offered as the wallpaper.
                        realFile.delete();
                    }
                }
            }
        }
        // Null only when the photo id is invalid. Otherwise the uri is returned even if the copy
        // failed.
        return file;
    }

    //-----------------------------------------------------------------
    // Returns unique URI filename on external storage
    //-----------------------------------------------------------------

    private static String uniqueFileUri(String baseDir, String filename, String extension) {
        File file = new File(baseDir, filename + extension);
        int num = 0;
        while (file.exists()) {
            num++;
            file = new File(baseDir, filename + num + extension);
        }
        return "file://" + baseDir + File.separator + file.getName();
    }

    /**
     * requestWallpaperPermission
     *
     * This method requests the storage permission if needed and
     * calls the wallpaper methods.
     */
    private void requestWallpaperPermission() {
        // request permission
        permissionRequestCode = 2;
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only when the platform asks for it, typically after an
            // earlier denial. Only the positive button requests the permission, and any other
            // button leaves the wallpaper unchanged.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // we should show some explanation as to why we want the permission
                String explanation = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // permissionRequestCode is 2 here, the same code as the direct
                                // request below. onRequestPermissionsResult handles only case 2,
                                // so all three places must keep the same value.
                                ActivityCompat.requestPermissions(Gallery92384.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;

                            default:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(explanation)
                       .setPositiveButton(android.R.string.ok, onClickListener)
                       .setNegativeButton(android.R.string.cancel, onClickListener);

                // show dialog
                builder.create().show();
            } else {
                // ask for permission (no explanation required)
                ActivityCompat.requestPermissions(Gallery92384.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // The permission is already held, so the wallpaper is set at once and no result
            // callback follows.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * refreshFragment
     *
     * This method updates the caption state of the fragment at the
     * specified position, if that position is valid.
     */
    private void refreshFragment(int position, boolean captions, boolean captionEdit) {
        // The bounds check lets callers pass -1 or the position after the last page without
        // effect.
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captions, captionEdit);
            }
        }

    }

    //-----------------------------------------------------------------
    // Copies a file from the APK to the SD card
    //-----------------------------------------------------------------

    private static void copyAsset(AssetFileDescriptor sourceDescriptor, File destFile) throws IOException {
        InputStream stream = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];

            // Both streams are buffered, and the 8192-byte buffer is copied until read returns -1
            // at end of stream.
            stream = new BufferedInputStream(sourceDescriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destFile));

            for(int size = stream.read(buffer); size != -1 ; size = stream.read(buffer)) {
                os.write(buffer, 0, size);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // The exception is logged and rethrown so that exportPhoto skips the media scan for a
            // failed copy.
            throw ex;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (os != null) {
                    // Closing the buffered output stream flushes it. The destination file is
                    // complete only after this close.
                    os.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    
    /**
     * createShareIntent
     *
     * This method creates a chooser intent for sharing the specified
     * photo with other apps
     */
    private Intent createShareIntent(int photoId) {
        // Returns null when sharing is disabled or the photo id is invalid.
        Intent shareChooser = null;

        if (shareEnabled) {
            // Create share intent
            Intent intent = null;
            if (shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");

                String photoPath = photoPath(photoId);
                if (photoPath != "") {
                    // The asset-relative path is appended to this app's FileAssetProvider
                    // authority. The MIME type is fixed to image/jpeg whatever the file extension
                    // is.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://net.mivorio.dev588515.app612493.provider.FileAssetProvider/" + photoPath));
                } else {
                    intent = null;
                }
            }

            // Create the intent chooser
            if (intent != null) {
                String chooserTitle = getString(R.string.share_using);
                shareChooser = Intent.createChooser(intent, chooserTitle);
            }
        }

        return shareChooser;
    }

    /**
     * photoPath
     *
     * This method returns the path, relative to the assets folder, of the
     * photo with the specified index value, or an empty string if there is
     * no such photo.
     */
    private String photoPath(int photoId) {
        // The path prefix must stay identical to the one in PhotoPagerAdapter.getItem, since both
        // address the same asset folder.
        String path = "";

        // get the resources
        Resources res = getResources();
        String photoFiles[] = res.getStringArray(R.array.Gallery92384_photo_files);

        // validate the photo id
        if (photoId >= 0 && photoId < photoFiles.length) {
            // check to see if we have a photo associated to this photo id
            if (photoFiles[photoId] != "") {
                // compute the exact path to the file
                path = "Gallery92384/gallery_612493_588515_92384/" + photoFiles[photoId];
            }
        }

        return path;
    }

    /**
     * setAsWallpaper
     *
     * This method sets the photo at the specified index value as the
     * wallpaper on the device's home screen
     */
    private void setAsWallpaper(int photoId) {
        // Check support
        if (wallpaperEnabled) {
            // The chooser path runs on API 9 and later, or when PermissionHelper reports chooser
            // support. It exports the photo to public storage, resolves a MediaStore uri and
            // offers ACTION_ATTACH_DATA. Otherwise the else branch sets the wallpaper directly
            // from the asset through WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || PermissionHelper.isChooserSupported()) {
                // Export photo
                if (wallpaperEnabled) {
                    String photoPath = photoPath(photoId);

                    if (photoPath != "") {
                        // wallpaperEnabled is true here, so the export is named as a wallpaper
                        // file.
                        Uri photoURI = exportPhoto(photoId, wallpaperEnabled);

                        File newFile = new File(photoURI.getPath());
                        String filename = newFile.getAbsolutePath();

                        Uri uri = null;
                        ContentResolver cr = getContentResolver();
                        // Looks up an existing MediaStore row by absolute file path so that an
                        // already indexed file is reused rather than inserted again.
                        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filename}, null);
                        if (cur != null && cur.moveToFirst()) {
                            int id = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (newFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filename);
                            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cur != null) {
                            cur.close();
                        }

                        if (uri != null) {
                            // Start the set wallpaper chooser
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(uri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            Intent wallpaperChooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                            wallpaperChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(wallpaperChooser);
                            } catch (ActivityNotFoundException ex) {
                                // This exception is thrown when there are no apps capable of handling this intent.
                                if (PermissionHelper.shouldRequestPermission()) {
                                    PermissionHelper.requestPermission(this);
                                } else {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // The flag is set before setStream so that the
                                                // WALLPAPER_CHANGED broadcast caused by this call
                                                // finds it true and shows the success toast. It is
                                                // reset on failure so a later unrelated change shows
                                                // nothing.
                                                wallpaperPending = true;
                                                InputStream inputStream = getResources().getAssets().open(photoPath);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                try {
                                                    wallpaperManager.setStream(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }
                                            } catch (IOException ex2) {
                                                wallpaperPending = false;
                                                // unable to set the wallpaper!  Notify user that an error has occured
                                                Toast toast = Toast.makeText(Gallery92384.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        }
                                    } catch (NullPointerException ex2) { }
                                }
                            }
                        }
                    }
                }
            } else {
                String photoPath = photoPath(photoId);

                if (photoPath != "") {
                    try {
                        // Same ordering as the fallback above: set the flag first, clear it again
                        // if the asset cannot be opened or applied.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery92384.this);
                        try {
                            wallpaperManager.setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                    } catch (IOException ex2) {
                        wallpaperPending = false;
                        // unable to set the wallpaper!  Notify user that an error has occured
                        Toast toast = Toast.makeText(Gallery92384.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        }
    }

    /**********************************************************************
     * Overridden parent-class methods
     *********************************************************************/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // nothing to do.
    }

    @Override
    public void onPageScrolled(int i, float v, int positionOffsetPixels) {
        // refresh the fragment for this position and the next position.
        refreshFragment(i,captionsShown,false);
        // Refreshes the page at i and the one after it. At the last page, i+1 is out of range and
        // refreshFragment ignores it.
        refreshFragment(i+1,captionsShown,false);
    }

    @Override
    public void onPageSelected(int i) {
        pager.pendingPageState = null;
        refreshFragment(i,captionsShown,false);
    }

    /**
     * getActivityTypeForAnalytics
     *
     * This method returns an identifier describing the type of activity
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * getHandleCustomWindowColor
     *
     * This method returns true if the activity should handle custom window
     * background settings
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * getParentClassNamesArray
     *
     * This method returns an array containing the full class names of
     * the parent pages.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * isDetailActivity
     *
     * This method returns true if the activity is a "detail" page
     */
    @Override
    protected boolean isDetailActivity() {
        // this page is always a detail page
        return true;
    }

    /**
     * isParentReachable
     *
     * This method returns true if the parent navigation should be
     * reachable.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * isToolbarEnabled
     *
     * This method returns true if the toolbar should be enabled for the
     * activity
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * onContextItemSelected
     *
     * This method is called when the user selects a context menu item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;
        int currIndex = pager.getCurrentItem();
        if (currIndex != -1) {
            // Group ids 1 and 3 match the items added in onCreateContextMenu. Group 2 is consumed
            // without any action.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    break;

                case 2:
                    break;

                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareIntent(currIndex);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * onCreate
     *
     * This method is called when the user selects the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call super class implementation
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery92384_activity_title);

        if (savedInstanceState != null) {
            // A missing key reads as true, not as captionsEnabled.
            captionsShown = savedInstanceState.getBoolean("CaptionState",true);
        } else {
            captionsShown = captionsEnabled;
        }

        // Set-up the image loader
        imageLoader = ImageLoader.create(this);

        // Register for wallpaper change notifications
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, or
        // onDestroy throws for an unregistered receiver.
        registerReceiver(receiver, filter);

        // Instantiate view pager and retrieve fragments from resources
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);

        // Set default page margin
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        pager.setPageMargin(px);

        // Set adapter
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        //-----------------------------------------------------------------
        // If referred by another activity, open a particular photo at first time load
        //-----------------------------------------------------------------

        if (hasIndexExtra) {
            Bundle extras = getIntent().getExtras();
            int index = -1;

            // Retrieve the non-string index from intent-extra
            if (extras != null) {
                // -1 means no index was passed, and the pager stays on its default page.
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // initialize ad-banner
        AdManager.showAd(this, findViewById(R.id.contentAdLayout), ViewFinder.AdSlot.CONTENT);
    }

    /**
     * onCreateContextMenu
     *
     * This method is called to enable the user to perform 'long press'
     * operations.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // All items use item id 0, so onContextItemSelected tells them apart by group id only.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * onCreateOptionsMenu
     *
     * This method is called to set up the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate our menu's xml
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // remove unused items
        if (menu != null) {
            if (!captionsEnabled){
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // add extra items
        if (shareEnabled) {
            // Added with R.id.share so that onOptionsItemSelected routes it to the share case.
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

    /**
     * onDestroy
     *
     * This method is called when user leaves the activity.
     */
    @Override
    public void onDestroy() {
        // Call super-class implementation
        super.onDestroy();

        // Unregister the broadcast receiver
        unregisterReceiver(receiver);
    }

    /**
     * onOptionsItemSelected
     *
     * This method is called when the user selects a menu option item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                break;

            case R.id.captions:
                // Only the current page gets captionEdit true. Other live pages are updated
                // through the weak map, and cleared references are skipped. Pages created later
                // pick up captionsShown from getItem.
                captionsShown = !captionsShown;
                int currIndex = pager.getCurrentItem() ;
                refreshFragment(currIndex, captionsShown, true);
                for (int i=0;i<adapter.getCount();i++) {
                    // Retrieve the fragment from the ref map
                    PhotoViewerFragment fragment = null;
                    WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = (PhotoViewerFragment) ref.get();
                    }

                    if (i != currIndex && fragment != null) {             // Update all fragments other than the current one
                        fragment.setCaptionVisible(captionsShown,false);
                    }
                }
                break;

            case R.id.set_as_wallpaper:
                requestWallpaperPermission();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * onPause
     *
     * This method is called when the user leaves the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * onRequestPermissionsResult
     *
     * This method is called when a permission request is finished.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // grantResults is empty when the request is cancelled, so the length check comes
                // before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * onRestoreInstanceState
     *
     * This method restores the caption state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore captions shown
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate. The value can be read twice, but both
            // reads give the same result.
            captionsShown = savedInstanceState.getBoolean("CaptionState",true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * onResume
     *
     * This method is called when the user returns to the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * onSaveInstanceState
     *
     * This method is called when the activity is being saved so we can store
     * whether captions are shown
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Persist captions shown
        if (savedInstanceState != null) {
            // The key "CaptionState" must match the reads in onCreate and onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState",captionsShown);
        }
    }

    /**
     * onStart
     *
     * This method is called when the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * onStop
     *
     * This method is called when the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * setContentView
     *
     * This method sets the layout of the activity.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }
}
