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
 * An {@link MivorioActivity} which uses a
 * {@link PhotoPagerAdapter} to create {@link PhotoViewerFragment} objects.
 */
public class Gallery92379 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	private static MivorioActivity.ParentChecker navigationHelper = new MivorioActivity.ParentChecker();
	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	int pendingPosition = -1;
	private boolean hasIndexExtra = false;
	private boolean wallpaperEnabled = !DeviceSupportChecker.isRestrictedDevice();
	private boolean shareEnabled = true;
	private boolean captionsDefault = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
	private AdManager adManager = null;
	private boolean wallpaperPending = false;
	private boolean captionState = captionsDefault;
	private ImageLoader imageLoader = null;
	private int permissionRequestCode;

	/**
	 * Prepare a FileAsset URI to be used with an Intent by creating a
	 * non-compressed copy in the Pictures directory.
	 *
	 * @param position position in the adapter for the photo to copy
	 * @param forSettingWallpaper whether the copy is named for use as a wallpaper
	 * @return a URI pointing to a non-compressed copy in the Pictures directory
	 */
	private Uri prepareShareUri(final int position, final boolean forSettingWallpaper) {
		Uri shareUri = null;
		File destination = null;
		String filename;
		String extension;
		final String filePath = getPhotoPath(position);
		if (filePath == "") {
			return shareUri;
		}
		final Uri assetUri = Uri.parse(filePath);
		if (assetUri != null) {
			filename = assetUri.getLastPathSegment();
			extension = filename.substring(filename.lastIndexOf("."));
			// A wallpaper copy keeps the asset's extension but replaces its name. For example,
			// "beach.png" becomes "wallpaper.png", or "wallpaper1.png" if that name is taken.
			if (forSettingWallpaper) {
				if (filename != null && !"".equals(filename)) {
					extension = filename.substring(filename.lastIndexOf("."));
					filename = "wallpaper";
				} else {
					filename = "wallpaper";
					extension = ".jpg";
				}
			} else {
				if (filename == null || "".equals(filename)) {
					filename = "image";
					extension = ".jpg";
				}
			}
			File picturesDir;
			// getExternalStoragePublicDirectory exists only from API 8. Older builds assemble the
			// same Pictures/Bus Wallpaper path by hand.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				picturesDir = new File(
				    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bus Wallpaper");
			} else {
				picturesDir = new File(
				    Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bus Wallpaper");
			}
			if (!picturesDir.exists()) {
				// The result of mkdirs is not checked. If the directory is missing, the copy's
				// FileOutputStream fails, and that IOException is caught below.
				picturesDir.mkdirs();
			}
			final String destinationDir = picturesDir.getAbsolutePath();
			if (destinationDir != null) {
				final String url = uniqueFileUrl(destinationDir, filename, extension);
				if (url != null) {
					shareUri = Uri.parse(url);
				}
				if (shareUri != null) {
					destination = new File(shareUri.getPath());
				}
			}
			if (destination != null) {
				try {
					// openFd only works for assets stored uncompressed in the package; a
					// compressed asset throws an IOException here, which is logged, and the URI of
					// the new destination file is still returned. Callers must not read a non-null
					// result as proof that the copy succeeded.
					copyAsset(getResources().getAssets().openFd(filePath), destination);
					// The media scanner broadcast lets gallery apps and MediaStore see the new
					// copy.
					final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shareUri);
					sendBroadcast(scanIntent);
				} catch (final IOException ioe) {
					ioe.printStackTrace();
					// A partial copy is deleted, so it is never offered as the wallpaper.
					destination.delete();
				}
			}
		}
		return shareUri;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Find a unique file name in a specified directory
	 *
	 * @param destinationDir path to the directory where the file should be found
	 * @param base             the base name for the filename that we're looking for
	 * @param extension     the extension for the filename that we're looking for
	 * @return a URL containing the unique file name
	 */
	private static String uniqueFileUrl(final String destinationDir, final String base, final String extension) {
		String filename = base + extension;
		File testFile = new File(destinationDir, filename);
		// Tries the bare name first, then appends 1, 2, 3 and so on until a name is free. For
		// example, with base "wallpaper" and ".png", if wallpaper.png and wallpaper1.png exist,
		// the result ends in wallpaper2.png. Existing files are never overwritten.
		for (int count = 1; testFile.exists(); count++) {
			filename = base + count + extension;
			testFile = new File(destinationDir, filename);
		}
		return "file://" + destinationDir + File.separator + filename;
	}

	/**
	 * Copy the given AssetFileDescriptor to the given destination.
	 *
	 * @param source file descriptor for the asset to be copied
	 * @param destination target file for the copied asset
	 * @throws IOException if there is an error reading from source or writing to destination
	 */
	private static void copyAsset(final AssetFileDescriptor source, final File destination) throws IOException {
		// Both streams are opened and closed here, and the caller keeps only the
		// AssetFileDescriptor. Any IOException is logged and then rethrown to the caller.
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(source.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destination));
			// Transfer bytes from in to out
			final byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (final IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (final IOException ioee) {
				ioee.printStackTrace();
				throw ioee;
			}
		}
	}

	/**
	* If the Photo with the given view index has share enabled then prepare to invoke
	* an intent for sharing it.  Photos without share enabled will be ignored.
	* @param current the current position in the PhotoPagerAdapter
	* @return an intent that allows the user to share the photo or <code>null</code>
	*         if there is no photo to share
	*/
	private Intent createShareIntent(final int current) {
		// Returns null when sharing is disabled or the position has no photo path. The MIME type
		// is always image/jpeg, whatever the file's extension.
		Intent sendIntent = null;
		Intent intent = null;
		if (shareEnabled) {
			if (shareEnabled) {
				sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("image/jpeg");
				
				final String filePath = getPhotoPath(current);

				if (filePath != "") {
					// Share the asset through the FileAssetProvider content URI
					sendIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("content://net.mivorio.dev588515.app612493.provider.FileAssetProvider/" + filePath));
				} else {
					sendIntent = null;
				}
			}
			if (sendIntent != null) {
				intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
			}
		}
		return intent;
	}

	/**
	 * Get the file path of the photo with the given position in the asset
	 * manager.
	 *
	 * @param position the position of the photo in the internal array in the asset manager
	 * @return the filename or an empty string if the position is invalid
	 */
	private String getPhotoPath(final int position) {
		// Returns an empty string for a negative or out-of-range position, and callers test for
		// that value. The path built here must stay identical to the one in
		// PhotoPagerAdapter.getItem.
		String filePath = "";
		final Resources resources = getResources();
		final String[] photoFiles = resources.getStringArray(R.array.Gallery92379_photo_files);
		if (position >= 0 && position < photoFiles.length && photoFiles[position] != "") {
			filePath = "Gallery92379" + "/" + "gallery_612493_588515_92379" + "/" + photoFiles[position];
		}
		return filePath;
	}
	
	private void updateFragmentCaption(final int position, final boolean visible, final boolean animateChange) {
		// The bounds check lets callers pass position + 1 on the last page; that value is simply
		// ignored. instantiateItem returns the existing fragment or creates one.
		if (position >= 0 && position < adapter.getCount()) {
			final PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(visible, animateChange);
			}
		}
	}

	/**
	 * This function sets an image in the asset manager as the wallpaper of the
	 * current application.
	 *
	 * @param position the position of the photo in the asset manager
	 */
	private void setAsWallpaper(final int position) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isChooserSupported()) {
				final String filePath = getPhotoPath(position);
				if (filePath != "") {
					try {
						// The flag is set before setStream, so the ACTION_WALLPAPER_CHANGED
						// receiver can tell this change apart from others and show the success
						// toast. It is reset on failure so a later unrelated change shows no
						// toast.
						wallpaperPending = true;
						final InputStream stream = getResources().getAssets().open(filePath);
						try {
							WallpaperManager.getInstance(this).setStream(stream);
						} finally {
							stream.close();
						}
					} catch (IOException ioe) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
						    Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperEnabled) {
				// Offer the image through an ACTION_ATTACH_DATA chooser
				final String filePath = getPhotoPath(position);
				if (filePath != "") {
					// Get a non-compressed version of the image that can be opened as a file
					final Uri wallpaperUri = prepareShareUri(position, wallpaperEnabled);
					Uri contentUri = null;

					final File imageFile = new File(wallpaperUri.getPath());
					final String filePathStr = imageFile.getAbsolutePath();

					// Get the image URI from MediaStore, inserting the file if it is not there yet.
					final Cursor cur = getContentResolver().query(
					    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					    new String[] { MediaStore.Images.Media._ID },
					    MediaStore.Images.Media.DATA + "=? ",
					    new String[] { filePathStr }, null);
					if (cur != null && cur.moveToFirst()) {
						final int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
						contentUri = Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (imageFile.exists()) {
						final ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePathStr);
						contentUri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cur != null) {
						cur.close();
					}

					if (contentUri != null) {
						final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(contentUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						
						final Intent chooserIntent = Intent.createChooser(intent,
						   getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						try {
							startActivity(chooserIntent);
						} catch (final ActivityNotFoundException anfe) {
						    // This runs when no activity can handle the chooser. A helper fallback
						    // is preferred; otherwise the asset stream is set directly, the same
						    // way as the pre-Gingerbread branch.
						    if (PermissionHelper.shouldRequestPermission()) {
						        PermissionHelper.requestPermission(this);
						    } else {
                                try {
                                    if (filePath != "") {
                                        try {
                                            wallpaperPending = true;
                                            final InputStream stream = getResources().getAssets().open(filePath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                        } catch (IOException ioe) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }catch(NullPointerException e){
                                    // ignored
                                }
                            }
                        }
					}
				}
			}
		}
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
		return (getResources().getStringArray(R.array.activity_000_classes));
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean success = false;
		final int position = pager.getCurrentItem();
		if (position != -1) {
			switch (item.getGroupId()) {
				// There is no break here, so this case falls into case 2's break and both end with
				// success set to true. Group ids 1 and 3 must match the ones added in
				// onCreateContextMenu.
				case 1:
					if (wallpaperEnabled) {
						setWallpaperWithPermission();
					}
				case 2: // Legacy for wallpaper-only context menu
					break;
				case 3:
					if (shareEnabled) {
						final Intent intent = createShareIntent(position); 
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			success = true;
		} else {
			success = super.onContextItemSelected(item);
		}
		return success;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery92379_activity_title);
		if (savedInstanceState != null) {
			// A restored bundle without the key defaults to true, unlike a fresh start, which uses
			// captionsDefault.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionState = captionsDefault;
		}
		imageLoader = ImageLoader.create(this);
		// Register the wallpaper change receiver
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// This registration is paired with unregisterReceiver in onDestroy. Moving either call on
		// its own leaves the receiver registered or makes the unregister call throw.
		registerReceiver(wallpaperReceiver, intentFilter);
		// Create an adapter that when requested, will return photos
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager, attaching the adapter.
		pager = findViewById(R.id.pager);
		// The 20 dp page margin is converted to pixels for the current screen density; for
		// example, 20 dp is 40 px at a density of 2.0.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		// Check for and use an index extra
		if (hasIndexExtra) {
			final Bundle args = getIntent().getExtras();
			int index = -1;
			if (args != null) {
				index = args.getInt("index_position", -1);
			}
			// -1 means the extra is absent, and the pager then stays on the first page.
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}
		// Banner ad
		AdManager.showAd(this, findViewById(R.id.contentAdLayout), ViewFinder.AdSlot.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		// Add the share item only when sharing is enabled
		if (shareEnabled) {
			final MenuItem itemShare = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (itemShare != null) {
				itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (itemShare != null) {
					itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					itemShare.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean success = true;
		switch (item.getItemId()) {
			// Captions - Toggle captions for current item
			case R.id.captions: {
				// Change the caption state
				captionState = !captionState;
				// Make the new caption state effective
				final int position = pager.getCurrentItem();
				updateFragmentCaption(position, captionState, true);
				// Synchronize the instantiated fragments
				for (int index = 0; index < adapter.getCount(); index++) {
					final WeakReference<Fragment> ref = adapter.fragmentRefs.get(index);
					final Fragment fragment = ref != null ? ref.get() : null;
					if (index != position && fragment != null) {
						final PhotoViewerFragment pofrag = ((PhotoViewerFragment) fragment);
						pofrag.setCaptionVisible(captionState, false);
					}
				}
				break;
			}
			case R.id.set_as_wallpaper: {
				setWallpaperWithPermission();
				break;
			}
			// Share - Share the current photo
			case R.id.share: {
				final int position = pager.getCurrentItem();
				final Intent intent = createShareIntent(position);
				startActivity(intent);
				break;
			}
			default: {
				success = super.onOptionsItemSelected(item);
			}
		}
		return success;
	}

	private void setWallpaperWithPermission() {
		// This code must match case 2 in onRequestPermissionsResult.
		permissionRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				String alertMsg = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery92379.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};
				// Instantiate a dialog builder with its constructor
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Gallery92379.this);

				// Chain together various setter methods to set the dialog characteristics
				android.support.v7.app.AlertDialog alertDialog = builder.setMessage(alertMsg).setPositiveButton(android.R.string.ok, positiveClickListener).setNegativeButton(android.R.string.cancel, positiveClickListener).create();
				alertDialog.show();
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// This uses the page that is current when the result arrives, not the page
					// that was current when the request was made.
					setAsWallpaper(pager.getCurrentItem());

				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// Runs after onCreate and re-reads the same key so the restored state wins.
		if (savedInstanceState != null) {
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// The "CaptionState" key must match the reads in onCreate and onRestoreInstanceState.
			savedInstanceState.putBoolean("CaptionState", captionState);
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
	public final void onPageSelected(final int position) {
		pager.pendingPageState = null;
		updateFragmentCaption(position, captionState, false);
	}

	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		// Updates both position and position + 1. On the last page, the range check in
		// updateFragmentCaption drops position + 1.
		updateFragmentCaption(position, captionState, false);
		updateFragmentCaption(position + 1, captionState, false);
	}

	@Override
	public final void onPageScrollStateChanged(final int position) {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * A private BroadcastReceiver that confirms a wallpaper change requested by this activity.
	 */
	private final class WallpaperResultReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(final Context context, final Intent data) {
			// Only changes started by this activity produce the toast; other wallpaper changes are
			// ignored.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}

		}

	}

	/**
	 * A {@link FragmentStatePagerAdapter} that returns a fragment representing an object in the
	 * collection.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The references are weak so this map never keeps a destroyed fragment alive. Keys are
		 * never removed; only their references are cleared.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(final ViewGroup container, final int position, final Object object) {
			super.destroyItem(container, position, object);
			final WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final int getCount() {
			// The count is re-read from resources on every call. The titles and captions arrays
			// are indexed by the same position in getItem, so they must be at least as long as the
			// photo files array.
			return (getResources().getStringArray(R.array.Gallery92379_photo_files).length);
		}

		@Override
		public final Fragment getItem(final int position) {
			Fragment rv = null;
			final Resources resources = getResources();
			if (resources != null) {
				final String[] photoFiles = resources.getStringArray(R.array.Gallery92379_photo_files);
				final String[] photoTitles = resources.getStringArray(R.array.Gallery92379_photo_titles);
				final String[] photoCaptions = resources.getStringArray(R.array.Gallery92379_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					final String assetPath = "Gallery92379" + "/" + "gallery_612493_588515_92379" + "/" + photoFiles[position];
					rv = PhotoViewerFragment.newInstance(assetPath, photoTitles[position], photoCaptions[position], captionState, imageLoader);
				}
			}
			return (rv);
		}

		@Override
		public final Object instantiateItem(final ViewGroup container, final int position) {
			final Object object = super.instantiateItem(container, position);
			if (object != null) {
				final Fragment f = ((PhotoViewerFragment) object);
				// The previous reference for this position is cleared before it is replaced, so it
				// can no longer reach the old fragment.
				final WeakReference<Fragment> oldRef = fragmentRefs.get(position);
				if (oldRef != null) {
					oldRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(f));
			}
			return object;
		}

	}

}
