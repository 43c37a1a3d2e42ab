/*
 * Shows a swipeable gallery of photos bundled as app assets, with file names, titles and captions
 * read by position from three parallel string-array resources. The pager adapter builds one viewer
 * fragment per page and keeps weak references to the live ones, so the captions toggle can reach
 * every page on screen. Caption visibility is a single activity-wide flag that is pushed to pages
 * as they scroll or are created, and it is kept across recreation under "CaptionState". The menus
 * offer sharing through a content URI and setting the current photo as wallpaper. The wallpaper
 * path runs through a storage-permission check, exports the asset to the public Pictures folder,
 * registers it in MediaStore and offers an ATTACH_DATA chooser, or falls back to WallpaperManager.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Photo detail screen; it is also the page-change listener of its own pager, which keeps the
 * caption state of neighbouring pages in step during swipes.
 */
public class Gallery92380 extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * The current item of this pager is the page that share, wallpaper and the caption toggle act
	 * on.
	 */
	PhotoViewPager photoPager;

	PhotoPagerAdapter pagerAdapter;

	int startIndex = -1;

	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static ParentChecker parentChecker = new ParentChecker();

    /**
     * The "index_position" extra is read in onCreate only when this is true.
     */
    private boolean hasIndexExtra = false;

    /**
     * Set to 2 by ensureStoragePermission before the rationale dialog opens, because the dialog's
     * anonymous listeners read it from here; 2 is also the case handled in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    /**
     * Worked out once when the instance is built; it gates the wallpaper options-menu item, the
     * wallpaper context-menu item and setAsWallpaper itself.
     */
    private boolean wallpaperSupported = !DeviceSupportChecker.isRestrictedDevice();
    private boolean shareEnabled = true;
    /**
     * Serves as the caption state on a fresh start and also decides whether the captions menu item
     * is kept at all.
     */
    private boolean captionsEnabledByDefault = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; it is final so both calls get the same
     * instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    private AdManager adManager = null;

    /**
     * Set to true just before a direct WallpaperManager.setStream call and reset to false on
     * IOException, so only a wallpaper change started here produces the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * The one caption state shared by all pages; new fragments receive it in getItem and scrolling
     * pushes it to visible pages.
     */
    private boolean captionsVisible = captionsEnabledByDefault;

    /**
     * Created in onCreate before the adapter is attached, because getItem hands this loader to
     * every fragment it builds.
     */
    private ImageLoader imageLoader = null;

	/**
	 * Runs on the main thread for each wallpaper change broadcast; it toasts and clears the
	 * pending flag only when this activity started the change.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }
	
	@Override
	protected boolean isParentReachable() {
		// Asks the shared static checker with the fixed key "material".
		return parentChecker.isReachable( this, "material" );
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery92380_activity_title);

        if(savedInstanceState != null) {
            // A saved bundle without the key turns captions on, because the default passed here is
            // true.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsVisible = captionsEnabledByDefault;
        }

        imageLoader = ImageLoader.create(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registration lasts until onDestroy, so a wallpaper change made through the chooser while
        // the activity is stopped can still reach the receiver.
        registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		photoPager = findViewById(R.id.pager);

        // Turns 20 dp into pixels for the gap between pages; at a density of 2.0 this is 40 px,
        // and the int cast truncates fractions.
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        photoPager.setPageMargin(margin);

		photoPager.setAdapter(pagerAdapter);
        // Registered so that onPageScrolled and onPageSelected can push captionsVisible to the
        // pages coming into view.
        photoPager.setOnPageChangeListener(this);

		// -1 is the "no index given" sentinel, so the pager stays on page 0 unless a real position
		// was passed; false jumps there without a smooth scroll.
		if(hasIndexExtra) {
			Bundle extras = getIntent().getExtras();
			int photoIndex = -1;
			
			if(extras != null) {
				photoIndex = extras.getInt("index_position", -1);
			}
			
			if(photoIndex != -1) {
				photoPager.setCurrentItem(photoIndex, false);
			}
		}

		AdManager.showAd(this,
				findViewById(R.id.contentAdLayout),
				ViewFinder.AdSlot.CONTENT);
	}

    @Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 2 is the request code that ensureStoragePermission passes, both directly and through
            // its dialog.
            case 2: {
                // An empty result array means the request was interrupted; only an explicit grant
                // goes on to set the current page as wallpaper, and a denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(photoPager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		// Call superclass first
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		// Call superclass first
		super.onStop();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Hide menu items disabled by configuration
        if (menu != null) {
            // The inflated menu carries every item, and those that the configuration turns off are
            // removed here.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Share is not in the menu resource; it is added in code and always shown as an action
        // with its icon.
        if (shareEnabled) {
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
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Items are told apart by group id rather than item id: Menu.FIRST is the wallpaper action
        // and Menu.FIRST + 2 is share, matching the switch in onContextItemSelected.
        if(wallpaperSupported) {
            menu.add(Menu.FIRST, Menu.NONE, Menu.NONE,  R.string.photo_context_menu_wallpaper);
        }
        if(shareEnabled) {
            menu.add(Menu.FIRST + 2, Menu.NONE, Menu.NONE,  R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean processed = true;
        // Both actions work on the page that is showing, not on the view that opened the menu.
        int position = photoPager.getCurrentItem();

        if(position != -1) {
            switch (item.getGroupId()) {
                case Menu.FIRST:
                    if(wallpaperSupported) {
                        // Wallpaper goes through the permission check, which sets it at once if
                        // storage access is already granted and otherwise asks for it first.
                        ensureStoragePermission();
                    }
                    break;
                case Menu.FIRST + 1:
                    break;
                case Menu.FIRST + 2:
                    if(shareEnabled) {
                        Intent intent = createShareIntent(position);
                        // createShareIntent returns null when the page has no asset path, and in
                        // that case nothing is started.
                        if(intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    processed = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Same key and default as in onCreate; the value is read before super restores the
            // fragments.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(outState != null) {
            // Written under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * instantiateItem hands back the fragment already attached at that position or creates one
     * through getItem. The bounds check drops out-of-range calls, such as position + 1 while
     * scrolling on the last page: with 5 photos, a scroll at position 4 asks for 5, which is
     * skipped.
     */
    private void applyCaptionState(int pageIndex, boolean captionsVisible, boolean alterState) {

        if(pageIndex >= 0 && pageIndex < pagerAdapter.getCount()) {
            PhotoViewerFragment photoFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, pageIndex);
            if (photoFragment != null)
                photoFragment.setCaptionVisible(captionsVisible, alterState);
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A drag shows both the current page and the next one, so both get the shared state
        // without changing the fragments' own stored state.
        applyCaptionState(position, captionsVisible, false);
        applyCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        photoPager.pendingPageState = null;
        // alterState is false here as well; only the menu toggle passes true, and only for the
        // current page.
        applyCaptionState(position, captionsVisible, false);
    }

    /**
     * Pages come from three parallel string arrays indexed by position, so the titles and captions
     * arrays must be at least as long as the files array.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Position to fragment, held weakly so the map does not keep alive fragments that the
         * state adapter has released; the captions toggle walks this map.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows the files array alone.
            return getResources().getStringArray(R.array.Gallery92380_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            String filePath = null;
            String title = null;
            String caption = null;
            PhotoViewerFragment fragment = null;

            Resources res = getResources();

            if(res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery92380_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery92380_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery92380_photo_captions);

                if(photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Same asset-relative prefix as getPhotoPath, so share, wallpaper and the
                    // viewer all resolve the same asset.
                    filePath = "Gallery92380/gallery_612493_588515_92380/" + photoFiles[position];
                    title = photoTitles[position];
                    caption = photoCaptions[position];

                    // Each new fragment starts with the current caption state, so pages created
                    // after a toggle already match it.
                    fragment = PhotoViewerFragment.newInstance(filePath, title, caption, captionsVisible, imageLoader);
                }
            }

            // Returns null if resources or any of the arrays are unavailable.
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // super either reuses a fragment the manager still holds or calls getItem; both
            // results are recorded below.
            Object object = super.instantiateItem(container, position);
            if(object != null) {
                PhotoViewerFragment disposableFragment = (PhotoViewerFragment)object;
                // Any older reference for this position is cleared before it is replaced, which
                // leaves one live entry per position.
                WeakReference<Fragment> prevRef = fragmentRefs.get(position);
                if(prevRef != null) {
                    Fragment prev = prevRef.get();
                    if(prev != null) {
                        prevRef.clear();
                    }
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(disposableFragment));
            }
            return object;
        }

        @Override
        public void destroyItem (ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The entry is cleared, not removed: the key stays but get() returns null, so the
            // caption loop skips destroyed pages.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if(ref != null) {
                ref.clear();
            }
        }

    }

    /**
     * Builds an ACTION_SEND for image/jpeg whose stream is the FileAssetProvider content URI
     * followed by the asset-relative path, then wraps it in a chooser. It returns null when
     * sharing is off or the position has no file.
     */
    private Intent createShareIntent(int position) {
        Intent sendIntent = null;

        if (shareEnabled) {
            sendIntent = null;
            if (shareEnabled) {
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");
                String srcUri = getPhotoPath(position);
                if (srcUri != "") {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://net.mivorio.dev588515.app612493.provider.FileAssetProvider/" + srcUri));
                } else {
                    sendIntent = null;
                }
            }

            if (sendIntent != null) {
                sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }

        return sendIntent;
    }

    /**
     * Has two paths: on old platforms without chooser support it streams the asset straight into
     * WallpaperManager; otherwise it exports a copy to public storage and lets the user choose a
     * "set as" handler.
     */
    private void setAsWallpaper(int position) {

        if (wallpaperSupported) {
            String srcUri = null;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isChooserSupported()) {
                srcUri = getPhotoPath(position);
                if (srcUri != "") {
                    try {
                        // Set before setStream so that the wallpaper-changed broadcast produces
                        // the success toast.
                        wallpaperPending = true;
                        InputStream ims = getResources().getAssets().open(srcUri);
                        try {
                            WallpaperManager.getInstance(Gallery92380.this).setStream(ims);
                        } finally {
                            // Closed in finally so the asset stream is released even when
                            // setStream throws.
                            ims.close();
                        }
                    }
                    catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery92380.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                if (wallpaperSupported) {
                    srcUri = getPhotoPath(position);
                    if (srcUri != "") {
                        Uri wallpaperUri;
                        File saveFile;

                        wallpaperUri = exportPhotoUri(position, wallpaperSupported);
                        saveFile = new File(wallpaperUri.getPath());

                        // Look up the exported file in the MediaStore, or add it if it is not there yet.
                        Uri contentUri = null;
                        String filePath = saveFile.getAbsolutePath();
                        // Looks for an existing MediaStore row whose DATA column equals the
                        // exported path, so a file indexed earlier is reused rather than inserted
                        // again.
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);
                        if (c != null && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            contentUri = Uri.withAppendedPath(baseUri, "" + id);
                        } else if (saveFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (c != null) {
                            c.close();
                        }

                        // With no row found and no file on disk there is no content URI, and the
                        // method ends silently.
                        if (contentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // The chooser is started as a new task, so the chosen app runs outside
                            // this activity's task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                this.startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // When no activity can handle the chooser, the helper either asks
                                // for a permission or the asset is set directly through
                                // WallpaperManager, as on the old-platform path.
                                if (PermissionHelper.shouldRequestPermission()) {
                                    PermissionHelper.requestPermission(Gallery92380.this);
                                }
                                else {
                                    try {

                                        if (srcUri != "") { // No activity for the chooser, so set the wallpaper directly
                                            try {
                                                wallpaperPending = true;
                                                InputStream ims = getResources().getAssets().open(srcUri);
                                                try {
                                                    WallpaperManager.getInstance(Gallery92380.this).setStream(ims);
                                                } finally {
                                                    ims.close();
                                                }
                                            } catch (IOException ie) {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery92380.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException ne) {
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


    /**
     * Sets the wallpaper at once if WRITE_EXTERNAL_STORAGE is already granted. Otherwise it shows
     * an explanation dialog before requesting, or requests directly, and the grant comes back
     * through onRequestPermissionsResult with code 2.
     */
    private void ensureStoragePermission() {
        final int requestCode = 2;

        // Determine if permission needed for WRITE_EXTERNAL_STORAGE
        permissionRequestCode = requestCode;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True when the user has declined before without choosing to stop being asked; then
            // the prompt explains why storage access is needed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String prompt = getString(R.string.file_save_permission_request);

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(prompt)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // The OK button delivers BUTTON_POSITIVE, so this listener requests
                            // the permission with the stored code.
                            public void onClick(DialogInterface dialog, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:  // Yes
                                        ActivityCompat.requestPermissions(Gallery92380.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:  // No
                                        break;
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            // The cancel button delivers BUTTON_NEGATIVE, so this listener closes
                            // the dialog without requesting.
                            public void onClick(DialogInterface dialog, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:  // Yes
                                        ActivityCompat.requestPermissions(Gallery92380.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:  // No
                                        break;
                                }
                            }
                        })
                        .create()
                        .show();
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        }
        else {
            // Already granted, so the current page goes straight to setAsWallpaper.
            setAsWallpaper(photoPager.getCurrentItem());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;

        switch (item.getItemId()) {
            case R.id.share: {
                int position = photoPager.getCurrentItem();
                // Same intent as the context-menu share, for the page that is showing.
                Intent intent = createShareIntent(position);
                startActivity(intent);
                break;
            }
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                break;
            case R.id.captions:
                // Flips the shared state; the current page gets alterState true, while other live
                // pages are updated with false.
                captionsVisible = !captionsVisible;
                final int position = photoPager.getCurrentItem();
                applyCaptionState(position, captionsVisible, true);
                // Only pages whose weak reference is still live are updated; pages created later
                // pick up the new state in getItem.
                for(int i=0; i<pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = ref != null ? (PhotoViewerFragment) ref.get() : null;
                    if(i != position && fragment != null)
                        fragment.setCaptionVisible(captionsVisible, false);
                }
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    /**
     * Returns the asset-relative path for a position, or "" when the position is outside the files
     * array; for example, position 3 with 3 files gives "".
     */
    private String getPhotoPath(int position) {
        String relativePath = "";
        String[] files = getResources().getStringArray(R.array.Gallery92380_photo_files);
        if(position >= 0 && position < files.length && files[position] != "") {
            relativePath = "Gallery92380/gallery_612493_588515_92380/" + files[position];
        }
        return relativePath;
    }

    /**
     * Copies in 8 KB chunks through buffered streams until read returns -1. Errors are printed and
     * rethrown, and both streams are closed in finally; closing the output also flushes its
     * buffer.
     */
    private static void copyStream(AssetFileDescriptor fd, File to) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(to));

            byte[] buf = new byte[8192];

            int lenRead;
            while((lenRead = in.read(buf)) != -1) {
                out.write(buf, 0, lenRead);
            }
        }
        catch(IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if(in != null) {
                    in.close();
                }
                if(out != null) {
                    out.close();
                }
            }
            catch(IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Uri exportPhotoUri(int position, boolean forWallpaper) {
        Uri resultUri = null;
        File photoFile = null;
        File exportRoot = null;

        String srcUri = getPhotoPath(position);
        if(srcUri != "") {
            Uri srcUriParsed = Uri.parse(srcUri);
            if(srcUriParsed != null) {

                // Keep the extension of the source asset
                String lastSegment = srcUriParsed.getLastPathSegment();
                // The extension runs from the last dot, so "sunset.jpg" gives ".jpg"; asset names
                // need a dot.
                String ext = lastSegment.substring(lastSegment.lastIndexOf("."));

                String filePrefix;
                String fileSuffix;

                // Wallpaper exports are named "wallpaper" plus the extension, and uniqueFileUri
                // numbers them when the name is taken: "wallpaper.jpg", then "wallpaper1.jpg", and
                // so on.
                if(forWallpaper) {
                    if (lastSegment != null && !"".equals(lastSegment)) {
                        ext = lastSegment.substring(lastSegment.lastIndexOf("."));
                        filePrefix = "wallpaper";
                        fileSuffix = ext;
                    } else {
                        filePrefix = "wallpaper";
                        fileSuffix = ".jpg";
                    }

                }
                else {
                    if (lastSegment != null && !"".equals(lastSegment)) {
                        filePrefix = lastSegment;
                        fileSuffix = ext;
                    } else {
                        filePrefix = "image";
                        fileSuffix = ".jpg";
                    }

                }

                // From Froyo on, the platform's public Pictures directory is used; older versions
                // build the same location from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportRoot = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Bus Wallpaper" );
                }
                else {
                    exportRoot = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Bus Wallpaper");
                }

                if(!exportRoot.exists()) {

                    // Create directory for exported content
                    exportRoot.mkdirs();
                }

                String exportRootPath = exportRoot.getAbsolutePath();

                if(exportRootPath != null) {
                    // Only picks a free name; the file itself is created by copyStream below.
                    exportRootPath = uniqueFileUri(exportRootPath, filePrefix, fileSuffix);
                }

                if(exportRootPath != null) {
                    resultUri = Uri.parse(exportRootPath);
                    if(resultUri != null) {
                        // Target file within the export folder
                        photoFile = new File(resultUri.getPath());
                    }
                }

                if(photoFile != null) {
                    try {
                        AssetFileDescriptor fd = getResources().getAssets().openFd(srcUri);
                        copyStream(fd, photoFile);
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        Intent scanIntent = new android.content.Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
                        sendBroadcast(scanIntent);
                    }
                    catch (IOException io) {
                        io.printStackTrace();
                        // A partial copy is deleted, so it is never offered as the wallpaper.
                        photoFile.delete();
                    }
                }
            }
        }

        return resultUri;
    }

    private static String uniqueFileUri(String rootPath, String filePrefix, String fileSuffix) {

        String fileName = filePrefix + fileSuffix;
        File file = new File(rootPath, fileName);

        String uri = null;

        int counter = 0;
        while(file.exists()) {
            counter++;
            fileName = filePrefix + counter + fileSuffix;
            file = new File(rootPath, fileName);
        }

        uri = "file://" + rootPath + File.separator + fileName;
        return uri;
    }

}
