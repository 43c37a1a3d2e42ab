/*
 * Shows a gallery's photos in a swipeable pager, builds one fragment per entry of the photo file
 * array, and lets the user share the current photo or set it as wallpaper. Caption visibility
 * lives in captionsVisible. It is saved across recreation and pushed to fragments from the
 * page-change callbacks, from the options toggle, and from getItem when a page is first built. A
 * wallpaper request goes through setWallpaperWithPermission, then onRequestPermissionsResult, then
 * applyWallpaper. applyWallpaper copies the asset to public storage and offers a "set as" chooser,
 * or falls back to WallpaperManager. wallpaperReceiver reports success only while wallpaperPending
 * is set. onCreate registers that receiver and onDestroy unregisters it.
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

public class Gallery92699 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Set to 2 by setWallpaperWithPermission; onRequestPermissionsResult only acts on code 2, so
     * this value and the literal 2 used elsewhere must stay equal.
     */
    private int permissionRequestCode;
    int currentIndex = -1;
    /**
     * Gates the "index_position" intent extra in onCreate; while false the pager always opens on
     * page 0.
     */
    private boolean useIntentIndex = false;
    /**
     * Computed once when the activity is constructed; it gates the wallpaper context item, the
     * wallpaper options item and all of applyWallpaper.
     */
    private boolean wallpaperSupported = !DeviceSupportChecker.isRestrictedDevice();
    private boolean shareEnabled = true;
    /**
     * With false, a fresh launch starts with captions hidden, and onCreateOptionsMenu removes the
     * captions toggle from the menu.
     */
    private boolean defaultCaptionState = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private AdManager adManager = null;
    /**
     * Raised just before WallpaperManager.setStream and lowered on failure or after the success
     * toast, so wallpaper changes made outside this screen produce no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Shared caption state read by getItem, the page-change callbacks and the options toggle, and
     * saved under "CaptionState".
     */
    private boolean captionsVisible = defaultCaptionState;
    /**
     * Created in onCreate and handed to each fragment that getItem builds.
     */
    private ImageLoader imageLoader = null;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentResolver = new MivorioActivity.ParentChecker();

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Shows the success toast at most once per pending request, then clears the flag so
            // later broadcasts stay silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri exportPhotoToGallery(int index, boolean wallpaper) {
        Uri contentUri = null;
        // Make a copy of the photo in a place where the gallery can be forced to rescan it.
        String assetName = getPhotoAssetPath(index);
        // An index outside the photo array yields an empty path, and the method then returns null.
        if (assetName != "")
        {
            Uri asset = Uri.parse(assetName);
            if (asset != null)
            {
                // Parse out the filename parts, so we can make a unique name.
                String lastSegment = asset.getLastPathSegment();
                // The extension keeps its dot: a last segment of "sunset.png" gives ".png".
                String photoExtension = lastSegment.substring(lastSegment.lastIndexOf("."));
                if (wallpaper) {
                    if (lastSegment != null && !"".equals(lastSegment))
                    {
                        photoExtension = lastSegment.substring(lastSegment.lastIndexOf("."));
                        lastSegment = "wallpaper";
                    }
                    else
                    {
                        lastSegment = "wallpaper";
                        photoExtension = ".jpg";
                    }
                }
                else
                {
                    if (lastSegment == null || "".equals(lastSegment))
                    {
                        lastSegment = "image";
                        photoExtension = ".jpg";
                    }
                }

                // Copy the file to a folder in the public pictures directory.
                File destFolder = null;
                // The public-directory call exists from Froyo onward; older releases build the
                // same Pictures path from the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bus Wallpaper");
                }
                else
                {
                    destFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bus Wallpaper");
                }

                // mkdirs also creates any missing parent folders.
                if (!destFolder.exists()) {
                    destFolder.mkdirs();
                }
                String absDestFolder = destFolder.getAbsolutePath();
                String destStr = null;
                if (absDestFolder != null)
                {
                    // Picks a name that does not collide with an earlier export in the same
                    // folder.
                    destStr = uniqueFileUri(absDestFolder, lastSegment, photoExtension);
                }

                Uri destUri = null;
                File destFile = null;
                if (destStr != null)
                {
                    destUri = Uri.parse(destStr);
                    if (destUri != null)
                    {
                        destFile = new File(destUri.getPath());
                    }
                }

                if (destFile != null)
                {
                    try
                    {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetName);
                        copyAssetToFile(afd, destFile);
                        // The scan broadcast lets the media provider index the new file, which
                        // applyWallpaper then looks up by its absolute path.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                        mediaScanIntent.setData(destUri);
                        sendBroadcast(mediaScanIntent);
                        contentUri = destUri;
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                        // A partial copy is deleted, so it is never offered as the wallpaper.
                        destFile.delete();
                        contentUri = destUri;
                    }
                }
            }
        }
        return contentUri;
    }

    private static String uniqueFileUri(String path, String name, String extension)
    {
        String checkedName = name + extension;
        File newFile = new File(path, checkedName);
        int attempt = 0;
        while(newFile.exists()) {
            checkedName = (name + ++attempt) + extension;
            newFile = new File(path,checkedName);
        }
        return "file://" + path + File.separator + checkedName;
    }

    /**
     * If storage write permission is held, the current page is applied at once. Otherwise it shows
     * a rationale dialog when the system asks for one, or requests directly. The grant arrives in
     * onRequestPermissionsResult, which then applies whatever page is current at that moment.
     */
    private void setWallpaperWithPermission()
    {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only OK starts the permission request; Cancel dismisses the dialog and
                        // no wallpaper is set.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery92699.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else
        {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Out-of-range indexes are ignored. instantiateItem returns the adapter's existing fragment
     * for that position or builds one, so the caption state reaches the page whether or not it was
     * already loaded.
     */
    private void setFragmentCaptions(int index, boolean visible, boolean animate)
    {
        if (index >= 0 && index < pagerAdapter.getCount())
        {
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (frag != null)
            {
                frag.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int index)
    {
    }

    /**
     * While dragging, both the page at index and the next page are on screen. Both get the current
     * caption state without animation, e.g. dragging from page 3 toward 4 updates pages 3 and 4.
     */
    @Override
    public final void onPageScrolled(int index, float scrollPosition, int positionOffsetPixels)
    {
        setFragmentCaptions(index, captionsVisible, false);
        setFragmentCaptions(index + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int index)
    {
        pager.pendingPageState = null;
        // The newly selected page is synced without animation; only the options toggle animates.
        setFragmentCaptions(index, captionsVisible, false);
    }

    /**
     * Streams the asset into toFile in 8192-byte chunks. An IOException is logged and rethrown, so
     * exportPhotoToGallery can delete the partial file. The output is buffered, so the last bytes
     * reach the file only when os.close runs; a failure there is rethrown to the caller too.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File toFile) throws IOException
    {
        byte[] buf = new byte[8192];
        InputStream is = null;
        OutputStream os = null;

        try {
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(toFile));

            int read;
            while ((read = is.read(buf)) != -1) {
                os.write(buf, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Always close the streams, even if exceptions were thrown
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns null when sharing is off or the index has no asset path. Otherwise it returns a
     * chooser around ACTION_SEND whose stream is a content URI made from the provider authority
     * followed by the asset path. The MIME type is image/jpeg whatever the file's extension.
     */
    private Intent createShareIntent(int index)
    {
        Intent shareIntent = null;

        if (shareEnabled)
        {
            if (shareEnabled)
            {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                String photoUri = getPhotoAssetPath(index);
                if (photoUri != "")
                {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://net.mivorio.dev588515.app612493.provider.FileAssetProvider/" + photoUri));
                }
                else
                {
                    shareIntent = null;
                }
            }

            if (shareIntent != null)
            {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /**
     * Maps a pager index to an asset-relative path by prefixing the gallery folder, e.g. entry
     * "p1.jpg" at index 0 gives "Gallery92699/gallery_612493_588515_92699/p1.jpg". Any index
     * outside the array returns an empty string, which callers check before touching the asset.
     */
    private String getPhotoAssetPath(int index)
    {
        String assetName = "";
        String[] files = getResources().getStringArray(R.array.Gallery92699_photo_files);
        if (index >= 0 && index < files.length)
        {
            String fileName = files[index];
            if (fileName != "")
            {
                assetName = "Gallery92699/gallery_612493_588515_92699/" + fileName;
            }
        }
        return assetName;
    }

    /**
     * Does nothing unless wallpaperSupported is set. On Gingerbread and later, or when
     * PermissionHelper reports chooser support, it exports a copy, finds or creates its
     * media-store row, and opens a "set as" chooser for that row. If no activity can handle the
     * chooser, it either asks for a permission through PermissionHelper or writes the asset
     * straight to WallpaperManager. Older releases without chooser support take the direct
     * WallpaperManager route at once.
     */
    private void applyWallpaper(int index)
    {
        Uri contentUri = null;
        if (wallpaperSupported)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || PermissionHelper.isChooserSupported())
            {
                String assetName = "";
                if (wallpaperSupported)
                {
                    assetName = getPhotoAssetPath(index);
                    if (assetName != "")
                    {
                        File photoFile = null;
                        Uri photoUri = exportPhotoToGallery(index, wallpaperSupported);
                        photoFile = new File(photoUri.getPath());

                        String path = photoFile.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        // Looks up the exported copy's row by its file path. If the scan has not
                        // created a row yet but the file exists, a row holding just the path is
                        // inserted so a content URI is still available.
                        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
                        if (cur != null && cur.moveToFirst()) {
                            int columnIndex = cur.getColumnIndex(MediaStore.Images.Media._ID);
                            int imageId = cur.getInt(columnIndex);
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        } else if (photoFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cur != null) {
                            cur.close();
                        }
                        // With no content URI there is nothing to attach, and the method ends
                        // without any message.
                        if (contentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            String title = getString(R.string.set_as_chooser_title);

                            Intent finalIntent = Intent.createChooser(intent, title);
                            // NEW_TASK makes the chooser's target start in its own task rather
                            // than on this activity's stack.
                            finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(finalIntent);
                            } catch (ActivityNotFoundException ex) {
                                if (PermissionHelper.shouldRequestPermission()) {
                                    PermissionHelper.requestPermission(this);
                                }
                                else {
                                    try {
                                        if (assetName != "") {
                                            try {
                                                // Raised before setStream, so the wallpaper-changed
                                                // broadcast that follows shows the success toast; an
                                                // IOException lowers it again and shows the failure
                                                // toast instead.
                                                wallpaperPending = true;
                                                InputStream is = getResources().getAssets().open(assetName);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(is);
                                                } finally {
                                                    is.close();
                                                }
                                            } catch (IOException e) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Direct route: the asset stream goes straight to WallpaperManager with no
                // exported copy and no chooser, and the same pending flag and toasts are used.
                String assetName = getPhotoAssetPath(index);
                if (assetName != "") {
                    try {
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(assetName);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            is.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Keeps weak references to the fragments it has instantiated, keyed by position, so the
     * caption toggle can reach live pages without keeping destroyed ones alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final int getCount() {
            // Re-reads the resource array on each call; the page count is the number of photo file
            // entries.
            return getResources().getStringArray(R.array.Gallery92699_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment result = null;
            Resources resources = getResources();
            if (resources != null)
            {
                String[]
                    photoFiles = resources.getStringArray(R.array.Gallery92699_photo_files),
                    photoTitles = resources.getStringArray(R.array.Gallery92699_photo_titles),
                    photoCaptions = resources.getStringArray(R.array.Gallery92699_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null)
                {
                    // The title and caption arrays are read at the same position as the file
                    // array, so each must have at least as many entries as the file array.
                    String assetName = "Gallery92699/gallery_612493_588515_92699/" + photoFiles[position];
                    // The fragment receives the current caption state when created, so pages built
                    // after a toggle already match it.
                    result = PhotoViewerFragment.newInstance(assetName, photoTitles[position], photoCaptions[position], captionsVisible, imageLoader);
                }
            }
            return result;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only the referent is cleared; the map entry stays until instantiateItem replaces it
            // for that position.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position, or builds
            // one through getItem. The weak reference is replaced on every call so it tracks the
            // current instance.
            Object result = super.instantiateItem(container, position);
            if (result != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                WeakReference<Fragment> fragmentWeakRef = fragmentRefs.get(position);
                if (fragmentWeakRef != null) {
                    fragmentWeakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Label this activity reports to the base class for analytics.
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent class names come from a shared resource array rather than from this class.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static checker with the "material" argument.
        return parentResolver.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids that onCreateContextMenu assigns: 1 starts the wallpaper flow
     * and 3 shares the current page. Group 2 is consumed with no action, and any other group goes
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        int index = pager.getCurrentItem();
        if (index != -1)
        {
            result = true;
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperSupported)
                    {
                        setWallpaperWithPermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled)
                    {
                        Intent shareIntent = createShareIntent(index);
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Order matters here. The caption state is restored first, the image loader is created before
     * the adapter is attached, and the receiver is registered before any wallpaper can be set.
     * Only then is the pager wired up and the ad shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Setup toolbar title and captions.
        setToolbarTitle(R.string.Gallery92699_activity_title);
        if (savedInstanceState != null)
        {
            // The default of true applies only when the bundle lacks the key; onSaveInstanceState
            // always writes it.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = defaultCaptionState;
        }

        // Must exist before setAdapter, because getItem hands imageLoader to every fragment it
        // creates.
        imageLoader = ImageLoader.create(this);

        // Register for wallpaper change broadcast
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // Setup the view pager widget.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);


        // Add margin to the pager
        pager.setPageMargin((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        20, getResources()
                                .getDisplayMetrics()));
        // The 20 dp margin is converted to pixels for the device, e.g. 40 px at a density of 2.0.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Open at the page position passed in the intent
        if (useIntentIndex)
        {
            int pageNum = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing extra leaves -1, so the pager stays on page 0.
                pageNum = extras.getInt("index_position", -1);
            }
            if (pageNum != -1) {
                pager.setCurrentItem(pageNum, false);
            }
        }

        // Show the content banner ad
        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        // The layout must contain a LinearLayout with id contentAdLayout for the banner.
        AdManager.showAd(this, adContainer, ViewFinder.AdSlot.CONTENT);
    }

    /**
     * The group ids 1 and 3 set here are the keys onContextItemSelected switches on; item ids are
     * all 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Inflates the menu resource and then removes what does not apply. The captions toggle goes
     * when defaultCaptionState is false, and the wallpaper item goes when wallpaper is
     * unsupported. A share item with id R.id.share is then added in code and always shown as an
     * action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            if (!defaultCaptionState)
            {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (menuItem != null)
            {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (menuItem != null)
                {
                    menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is active exactly for this
        // activity's lifetime.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * The captions toggle flips the shared state and animates the current page. Every other live
     * page reached through the adapter's weak references changes without animation. Pages not yet
     * built pick up the new state in getItem.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.captions:
            {
                captionsVisible = !captionsVisible;
                int currentItem = pager.getCurrentItem();
                setFragmentCaptions(currentItem, captionsVisible, true);

                // Set captions on all loaded fragments.
                for (int index = 0; index < pagerAdapter.getCount(); ++index) {
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(index);
                    PhotoViewerFragment frag = ref != null ? (PhotoViewerFragment) ref.get() : null;
                    if (index != currentItem && frag != null) {
                        frag.setCaptionVisible(captionsVisible, false);
                    }
                }
            }
            break;
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                break;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Code 2 matches the request made in setWallpaperWithPermission; the wallpaper is applied to
     * the page current when the result arrives. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pager.getCurrentItem());
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // Read before the superclass restores the view hierarchy, so pages restored with the
            // pager already see the saved state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            // Written under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must provide the PhotoViewPager with id pager and the ad container that
        // onCreate looks up.
        setContentView(R.layout.photo_main);
    }
}
