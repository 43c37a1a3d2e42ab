/*
 * Shows a fixed set of photos bundled as app assets in a swipeable pager, one fragment per photo,
 * and lets the user share the current photo or set it as wallpaper. File names, titles and
 * captions come from three parallel string arrays indexed by pager position, and each file name
 * becomes an asset path under one folder. Setting a wallpaper passes a storage-permission check
 * (request code 2), copies the asset into a Pictures subfolder, registers it with MediaStore and
 * offers it through a "set as" chooser, falling back to WallpaperManager. The wallpaperSetPending
 * flag links each wallpaper request to the receiver that confirms it, and captionsVisible is
 * shared by the menu toggle, page callbacks and new fragments.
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

/**
 * PhotoViewer screen (backed by Gallery92382)
 */
public class Gallery92382 extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Shared by every instance of this screen; isParentReachable asks it with the fixed key
	 * "material".
	 */
	private static MivorioActivity.ParentChecker navigationHelper = new MivorioActivity.ParentChecker();

	/**
	 * Starts at -1, the same value that means "no position given" when onCreate reads the intent
	 * extra.
	 */
	int selectedIndex = -1;
    /**
     * Gates the block in onCreate that reads "index_position" from the launching intent.
     */
    private boolean hasIndexExtra = false;
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager photoPager;

	/**
	 * Fixed when the activity is constructed; false on devices DeviceSupportChecker reports as
	 * restricted, which hides every wallpaper entry in both menus and makes setAsWallpaper do
	 * nothing.
	 */
	private boolean wallpaperAllowed = !DeviceSupportChecker.isRestrictedDevice();
	private boolean shareAllowed = true;
	private boolean captionsAllowed = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	private AdManager adManager = null;
	/**
	 * Set to 2 in requestStoragePermission; onRequestPermissionsResult matches on that same value,
	 * so the two must stay equal.
	 */
	private int permissionRequestCode;
	/**
	 * Raised just before a wallpaper is handed to WallpaperManager and cleared by the receiver or
	 * on failure, so only changes this screen asked for produce the success toast.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Starts from captionsAllowed (false); onCreate may overwrite it with the saved state before
	 * any page fragment is built.
	 */
	private boolean captionsVisible = captionsAllowed;
	private ImageLoader imageLoader = null;


	/**
	 * Receives ACTION_WALLPAPER_CHANGED from any source; it shows the toast only while a request
	 * from this screen is pending, and clearing the flag keeps that to one toast per request.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery92382_activity_title);


		// A saved bundle without the "CaptionState" key restores captions as visible (default
		// true), not as captionsAllowed.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsAllowed;
		}

		// Created before the adapter, because getItem passes this loader to every page fragment it
		// builds.
		imageLoader = ImageLoader.create(this);

		// Registered here and unregistered in onDestroy; WallpaperSetReceiver needs it to confirm
		// wallpapers set through WallpaperManager.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperReceiver, intentFilter);


		//content selection stuff
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		photoPager = findViewById(R.id.pager);	//ViewPager originally created in xml

		// Converts 20dp to pixels for the gap between pages, e.g. 40px on a screen with density
		// 2.0.
		photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics()));

		photoPager.setAdapter(pagerAdapter);
		photoPager.setOnPageChangeListener(this);

        // A missing extras bundle or a missing "index_position" key both leave indexPos at -1, so
        // the pager stays on page 0; the jump is made without animation.
        if (hasIndexExtra) {
            int indexPos = -1;

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                indexPos = extras.getInt("index_position", -1);
            }
            if (indexPos != -1) {
                photoPager.setCurrentItem(indexPos, false);
            }
        }

		//Configure content ads
		AdManager.showAd(this, findViewById(R.id.contentAdLayout), ViewFinder.AdSlot.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Stores the caption toggle under "CaptionState" so onCreate and onRestoreInstanceState can
	 * bring it back after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (bundle != null) {
			bundle.putBoolean("CaptionState", captionsVisible);
		}
	}

	/**
	 * Read before calling super so the value is in place before the superclass restores any state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		if (bundle != null) {
			captionsVisible = bundle.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(bundle);
	}

	/**
	 * The inflated menu holds the captions and wallpaper items; each is removed when its feature
	 * is off (captions are always off here, since captionsAllowed is false). Share is added in
	 * code as an always-visible action with an icon, and onOptionsItemSelected handles it through
	 * R.id.share.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsAllowed) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperAllowed) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareAllowed) {
			MenuItem shareItem = menu.add(0, R.id.share, Menu.NONE, R.string.options_menu_share);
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

	/**
	 * Wallpaper goes through the permission check first; share starts the chooser for the current
	 * page; any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.set_as_wallpaper: {
				requestStoragePermission();
				break;
			}
			case R.id.captions: {
				// The current page animates the change, while every other page whose fragment is
				// still held through a weak reference switches at once; pages not built yet pick
				// the new value up from getItem.
				captionsVisible = !captionsVisible;
				int currentIndex = photoPager.getCurrentItem();
				updateFragment(currentIndex, captionsVisible, true);

				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					PhotoViewerFragment frag = null;
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					if (ref != null) {
						frag = (PhotoViewerFragment) ref.get();
					}
					if (i != currentIndex && (frag != null)) {
						frag.setCaptionVisible(captionsVisible, false);
					}
				}



				break;
			}
			case R.id.share:
				startActivity(createShareIntent(photoPager.getCurrentItem()));
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * Ignores indexes outside 0..getCount()-1, so callers may pass position + 1 on the last page.
	 * instantiateItem of FragmentStatePagerAdapter returns the fragment it already holds for that
	 * position, or builds one through getItem.
	 */
	private void updateFragment(int index, boolean visible, boolean animated) {
		if ((index >= 0) && (index < pagerAdapter.getCount())) {
			Object item = pagerAdapter.instantiateItem(photoPager, index);
			PhotoViewerFragment frag = null;
			if (item != null) {
				frag = (PhotoViewerFragment) item;
				frag.setCaptionVisible(visible, animated);
			}
		}
	}

	/**
	 * Items are told apart by group id (1 = wallpaper, 3 = share), which onContextItemSelected
	 * switches on; each is added only when its feature is allowed.
	 */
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

	/**
	 * Acts on the page shown when the item is picked. Group 2 is claimed as handled but does
	 * nothing, and share checks for a null intent, which createShareIntent returns when the page
	 * has no asset path.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem mi) {
		boolean handled = false;

		int currentPagerItem = photoPager.getCurrentItem();
		if (currentPagerItem != -1) {
			handled = true;
			switch (mi.getGroupId()) {
				case 1:     //set as wallpaper
					if (wallpaperAllowed) {
						requestStoragePermission();
					}
					break;
				case 2:
					break;
				case 3:     //share
					if (shareAllowed) {
						Intent sharingIntent = createShareIntent(currentPagerItem);
						if (sharingIntent != null) {
							startActivity(sharingIntent);
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(mi);
					break;
			}

		} else {
			handled = super.onContextItemSelected(mi);
		}


		return handled;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Matches permissionRequestCode from requestStoragePermission; on a grant it sets the
			// wallpaper for the page shown when the result arrives, and a denial does nothing.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted, yay!
					setAsWallpaper(photoPager.getCurrentItem());
				}
				return;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}

		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	/**
	 * During a swipe both the page on the left and the one to its right are on screen, so both are
	 * synced without animation.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		updateFragment(position, captionsVisible, false);
		updateFragment(position + 1, captionsVisible, false);
	}


	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	/**
	 * Resets the pager's pendingPageState field before syncing captions on the newly selected
	 * page.
	 */
	@Override
	public void onPageSelected(int position) {
		photoPager.pendingPageState = null;
		updateFragment(position, captionsVisible, false);


	}


	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//PagerAdapter sub-class

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Weak references per position, so this map never keeps a fragment alive; destroyItem
		 * clears a reference but keeps its key, so lookups may yield a reference whose get() is
		 * null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Uses the same index in the files, titles and captions arrays, so the titles and captions
		 * arrays must be at least as long as the files array that getCount measures. A file entry
		 * "x.jpg" becomes the asset path "Gallery92382/gallery_612493_588515_92382/x.jpg".
		 */
		@Override
		public Fragment getItem(int index) {
			PhotoViewerFragment answer = null;
			Resources resources = getResources();
			if (resources != null) {
				String[] photoFiles = resources.getStringArray(R.array.Gallery92382_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery92382_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery92382_photo_captions);
				if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
					answer = PhotoViewerFragment.newInstance("Gallery92382/" + "gallery_612493_588515_92382" + "/" + photoFiles[index], photoTitles[index], photoCaptions[index], captionsVisible, imageLoader);
				}
			}
			return answer;
		}

		/**
		 * Replaces any older reference for this position, so the map tracks the fragment the pager
		 * is showing now.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object object = super.instantiateItem(container, position);

			if (object != null) {
				PhotoViewerFragment frag = (PhotoViewerFragment) object;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(frag));
			}
			return object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		/**
		 * Reads the string array again on each call; the page count is the number of file entries.
		 */
		@Override
		public int getCount() {
			return getResources().getStringArray(R.array.Gallery92382_photo_files).length;
		}
	}
	//end of PagerAdapter sub-class
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//utility
	private void requestStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {


			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String extraMessage = getString(R.string.file_save_permission_request);


				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery92382.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							default:
								break;
						}
					}
				};

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setMessage(extraMessage).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();

			} else {
				ActivityCompat.requestPermissions(Gallery92382.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionRequestCode);
			}
		} else {
			setAsWallpaper(photoPager.getCurrentItem());
		}
	}

	/**
	 * Returns "" for an index outside the files array or an empty entry; every caller tests for ""
	 * to mean there is no photo.
	 */
	private String getPhotoAssetPath(int index) {
		String path = "";

		String[] photoFiles = getResources().getStringArray(R.array.Gallery92382_photo_files);
		if ((index >= 0) && (index < photoFiles.length)) {
			if (photoFiles[index] != "") {
				path = "Gallery92382/" + "gallery_612493_588515_92382" + "/" + photoFiles[index];
			}
		}
		return path;
	}

	/**
	 * Export the photo out to device Gallery area
	 */
	private Uri exportPhotoToGallery(int position, boolean isWallpaper) {
		Uri answer = null;
		File targetDir;
		File targetFile = null;
		Uri targetUri = null;
		String assetPath = getPhotoAssetPath(position);
		if (assetPath != "") {
			Uri sourceUri = Uri.parse(assetPath);
			if (sourceUri != null) {
				String fileName = sourceUri.getLastPathSegment();
				String fileType = fileName.substring(fileName.lastIndexOf("."));


				if (isWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileType = ".jpg";
						fileName = "wallpaper";
					} else {
						fileType = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}


				} else {
					if (fileName == null || "".equals(fileName)) {
						fileType = ".jpg";
						fileName = "image";
					}
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bus Wallpaper");
				} else {
					targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bus Wallpaper");
				}
				if (!targetDir.exists()) {
					targetDir.mkdirs();
				}

				String targetFileUriStr = targetDir.getAbsolutePath();
				if (targetFileUriStr != null) {
					targetFileUriStr = buildUniqueFileUri(targetFileUriStr, fileName, fileType);
				}

				if (targetFileUriStr != null) {
					targetUri = Uri.parse(targetFileUriStr);
					if (targetUri != null) {
						targetFile = new File(targetUri.getPath());
					}
				}
				if (targetFile != null) {
					try {
						// openFd only works for assets stored uncompressed in the package; a
						// compressed asset throws IOException here. The media-scan broadcast runs
						// only after a full copy.
						copyAssetToFile(getResources().getAssets().openFd(assetPath), targetFile);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is deleted, so it is never offered as the wallpaper.
						targetFile.delete();
					}

				}
				answer = targetUri;
			}
		}

		return answer;
	}

	private static String buildUniqueFileUri(String containerPath, String fileName, String fileSuffix) {
		int counter = 0;
		String fullName = fileName + fileSuffix;
		File newFile = new File(containerPath, fullName);
		while (newFile.exists()) {
			counter += 1;
			fullName = fileName + counter + fileSuffix;
			newFile = new File(containerPath, fullName);
		}
		String answer = "file://" + containerPath + File.separator + fullName;
		return answer;
	}

	/**
	 * Returns null when the page has no asset path; otherwise a chooser around an ACTION_SEND
	 * image/jpeg intent whose stream is a content URI built from the app's file-asset provider
	 * authority followed by the asset path.
	 */
	private Intent createShareIntent(int position) {
		Intent answer = null;
		if (shareAllowed) {
			//now reconfirm that data is available to fit the expected action
			Intent sharingIntent = null;
			if (shareAllowed) {
				sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("image/jpeg");
				String photoFile = getPhotoAssetPath(position);
				if (photoFile != "") {
					sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + "net.mivorio.dev588515.app612493" + ".provider" + ".FileAssetProvider" + "/" + photoFile));
				} else {
					sharingIntent = null;
				}
			}
			if (sharingIntent != null) {
				answer = Intent.createChooser(sharingIntent, getString(R.string.share_using));
			}
		}
		return answer;
	}

	/**
	 * Copies in 8192-byte chunks until read returns -1. The finally block closes both streams even
	 * if the copy fails, and errors are logged and rethrown so exportPhotoToGallery can delete the
	 * partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File targetFile) throws IOException {


		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {
			byte[] buff = new byte[8192];
			in = new BufferedInputStream((assetFileDescriptor.createInputStream()));
			out = new BufferedOutputStream(new FileOutputStream((targetFile)));
			int read = 0;

			while ((read = in.read(buff)) != -1) {
				out.write(buff, 0, read);
			}
			in.close();
			out.close();


		} catch (IOException ioe) {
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

			} catch (IOException ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}

	/**
	 * Does nothing unless wallpapers are allowed or the page has an asset path. Before
	 * Gingerbread, when PermissionHelper reports no chooser support, the asset stream goes
	 * straight to WallpaperManager; otherwise the photo is exported and offered to other apps.
	 */
	private void setAsWallpaper(int position) {
		if (wallpaperAllowed) {
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !PermissionHelper.isChooserSupported()) {
				//fallback on using android built-in wallpaper manager
				String assetPath = getPhotoAssetPath(position);
				if (assetPath != "") {
					try {
						// Raised before setStream so the wallpaper-changed broadcast finds it set;
						// lowered again if opening or writing the asset fails.
						wallpaperSetPending = true;
						//copy the chosen asset's stream into WallpaperManager
						InputStream data = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(Gallery92382.this).setStream(data);
						} finally {
							data.close();
						}
					} catch (IOException ioe) {
						wallpaperSetPending = false;
						Toast.makeText(Gallery92382.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

			} else if (wallpaperAllowed) {
				String assetPath = getPhotoAssetPath(position);
				if (assetPath != "") {
					Uri exportedUri = exportPhotoToGallery(position, wallpaperAllowed);

					final File image = new File(exportedUri.getPath());
					String imageAbsolutePath = image.getAbsolutePath();
					Uri imagePermUri = null;

					// Looks up an existing MediaStore row by absolute file path; if none exists
					// and the export produced a file, a new row is inserted, so the chooser always
					// gets a content URI rather than a file URI.
					Cursor c = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[]{MediaStore.Images.Media._ID},
							MediaStore.Images.Media.DATA + "=? ",
							new String[]{imageAbsolutePath}, null);
					if (c != null && c.moveToFirst()) {
						int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
						imagePermUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
					} else if (image.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imageAbsolutePath);
						imagePermUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (c != null) {
						c.close();
					}


					if (imagePermUri != null) {
						// ACTION_ATTACH_DATA with an image MIME type lists the apps that accept a
						// picture, such as wallpaper or contact-photo pickers; the "mimeType"
						// extra repeats the type for receivers that read it.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(imagePermUri, "image/*");
						intent.putExtra("mimeType", "image/*");

						Intent chooser = Intent.createChooser(intent, getString
								(R.string.set_as_chooser_title));

						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException anfe) {

							// When no app can take the image, PermissionHelper may ask for a
							// permission instead; otherwise the asset stream is written straight
							// to WallpaperManager, with the same pending-flag handling as the
							// early branch.
							if (PermissionHelper.shouldRequestPermission()) {
								PermissionHelper.requestPermission(this);

							} else {
								try {
									try {
										wallpaperSetPending = true;
										//copy the chosen asset's stream into WallpaperManager
										InputStream data = getResources().getAssets().open(assetPath);
										try {
											WallpaperManager.getInstance(Gallery92382.this).setStream(data);
										} finally {
											data.close();
										}
									} catch (IOException ioe) {
										wallpaperSetPending = false;
										Toast.makeText(Gallery92382.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								} catch (NullPointerException npe) {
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
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

}
