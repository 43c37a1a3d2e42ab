/*
 * Shows a swipeable pager of photos bundled as app assets and lets the user toggle captions, share
 * a photo or set it as wallpaper. The file names, titles and captions come from three parallel
 * string-array resources; PhotoPagerAdapter builds one PhotoViewerFragment per index and keeps
 * weak references so the caption toggle can reach live pages. The wallpaper flow runs
 * requestStoragePermission, then setAsWallpaper (at once or from onRequestPermissionsResult), then
 * copyToPictures and the media store, and ends in an ATTACH_DATA chooser or a direct
 * WallpaperManager call. The shared flags captionsVisible and wallpaperPending link the menus, the
 * pages and the WALLPAPER_CHANGED receiver.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery92700 extends MivorioActivity implements ViewPager.OnPageChangeListener {

	PhotoViewPager photoPager;
	PhotoPagerAdapter pagerAdapter;
	int selectedPosition = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" intent extra. As initialised it
	 * is false, so the pager starts at page 0.
	 */
	private boolean useIndexExtra = false;
    /**
     * Computed once when the activity is constructed. It gates the context menu entry, the options
     * menu item and all of setAsWallpaper.
     */
    private boolean wallpaperSupported = !DeviceSupportChecker.isRestrictedDevice();
    private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the captions item, and captionsVisible starts out
	 * false for a fresh launch.
	 */
	private boolean captionsAvailable = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	private AdManager adManager = null;
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on failure or by
	 * WallpaperSetReceiver. The success toast therefore appears only for changes started through
	 * that direct path.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Read by getItem at fragment creation and pushed to live fragments by setFragmentCaption;
	 * onCreate overwrites it from saved state.
	 */
	private boolean captionsVisible = captionsAvailable;
	private ImageLoader imageLoader = null;

	/**
	 * Builds pages from the three parallel resource arrays by index. fragmentRefs lets the
	 * activity reach pages that are still alive without keeping destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keyed by page position; holds at most one reference per position because instantiateItem
		 * clears the old one before replacing it.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			Resources res = getResources();
			if (res != null) {
				// The files array sets the page count, so titles and captions need at least as
				// many entries as files for every position to resolve.
				String[] files = res.getStringArray(R.array.Gallery92700_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery92700_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery92700_photo_captions);

				if (files != null && titles != null && captions != null) {
					// Uses the same asset prefix as getPhotoPath, so the page, share and wallpaper
					// actions all resolve the same file. captionsVisible and imageLoader are
					// captured only at creation time.
					return PhotoViewerFragment.newInstance("Gallery92700/gallery_612493_588515_92700/" + files[position], titles[position], captions[position], captionsVisible, imageLoader);
				}
			}
			return null;
		}

		@Override
		public final int getCount() {
			Resources res = getResources();
			// One page per file entry; for example, 12 entries give positions 0 to 11.
			return res.getStringArray(R.array.Gallery92700_photo_files).length;
		}
	
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment already held for this position when there is
			// one, and otherwise creates one through getItem.
			Object fragment = super.instantiateItem(container, position);
			if (fragment != null) {
				PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				WeakReference<Fragment> newRef = new WeakReference<>(photoFragment);
				fragmentRefs.put(position, newRef);
			}
			return fragment;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// The map entry is kept but its referent is cleared, so the caption loop skips this
			// position until it is instantiated again. A recreated page reads captionsVisible
			// through getItem.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

	}

	@Override
	public final void onPageScrollStateChanged(int position) {

	}

	@Override
	public final void onPageScrolled(int scrollPos, float positionOffset, int positionOffsetPixels) {
		// While swiping, scrollPos is the left page and scrollPos + 1 the page coming in, so both
		// visible pages get the current caption state. Past the last page, the bounds check in
		// setFragmentCaption ignores the call.
		setFragmentCaption(scrollPos, captionsVisible, false);
		setFragmentCaption(scrollPos + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		// Selecting a page discards the pager's pending page state and applies the caption state,
		// unanimated, to the newly selected page.
		photoPager.pendingPageState = null;
		setFragmentCaption(position, captionsVisible, false);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		int currentPhoto = photoPager.getCurrentItem();
		if (currentPhoto != -1) {
			// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
			// Group 2 consumes the click with no action, and other groups go to the superclass.
			int viewId = item.getGroupId();
			switch (viewId) {
				case 1:
					// Setting a wallpaper starts with the storage permission check; setAsWallpaper
					// runs now if permission is already granted, otherwise after the permission
					// result.
					if (wallpaperSupported) {
						requestStoragePermission();
					}
					break;
				case 2:
					break;
				case 3:
					if (shareEnabled) {
						Intent intent = createShareIntent(currentPhoto);
						if (intent != null) {
							startActivity(intent);
						}
					}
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
     * Always set to 2 before use, matching the case handled in onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    /**
     * Three outcomes: permission already granted runs setAsWallpaper directly; a needed rationale
     * shows an OK/Cancel dialog first; otherwise the system request is made with code 2.
     */
    private void requestStoragePermission() {
        permissionRequestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog's OK button issues the same request; Cancel leaves the
            // wallpaper unset and shows nothing else.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    ) {
                String strPermissionRequestSaveFiles = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                ActivityCompat.requestPermissions(Gallery92700.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(strPermissionRequestSaveFiles).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setAsWallpaper(photoPager.getCurrentItem());
        }
    }

	/**
	 * Ignores positions outside 0 to count - 1. Going through instantiateItem returns the pager's
	 * existing fragment rather than building a separate one.
	 */
	private void setFragmentCaption(int position, boolean captionsVisible, boolean animate) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);
			if (f != null) {
				f.setCaptionVisible(captionsVisible, animate);
			}
		}
	}

	private Uri copyToPictures(int currentPhoto, boolean wallpaper) {
		File outputFile = null;
		String path = getPhotoPath(currentPhoto);
		if (path != "") {
			Uri uri = Uri.parse(path);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				// The extension keeps its leading dot and is taken from the last dot, so "a.b.png"
				// yields ".png".
				String ext = fileName.substring(fileName.lastIndexOf("."));
				String prefix;
				if (wallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						prefix = "wallpaper";
						ext = fileName.substring(fileName.lastIndexOf("."));
					} else {
						prefix = "wallpaper";
						ext = ".jpg";
					}
				} else {
					if (fileName != null && !"".equals(fileName)) {
						prefix = fileName;
					} else {
						prefix = "image";
						ext = ".jpg";
					}
				}

				File f;
				// From FROYO on, the public Pictures directory comes from the platform API; older
				// releases build the same location from the external storage root. Both end in the
				// same subfolder name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bus Wallpaper");
				} else {
					f = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bus Wallpaper");
				}

				// Creates the folder together with any missing parent folders before a unique name
				// is chosen in it.
				if (!f.exists()) {
					f.mkdirs();
				}
				String fileUri = null;
				final String folderPath = f.getAbsolutePath();
				if (folderPath != null) {
					fileUri = uniqueFileUri(folderPath, prefix, ext);
                    Uri fileUriUri = null;
					if (fileUri != null) {
						fileUriUri = Uri.parse(fileUri);
						if (fileUriUri != null) {
							outputFile = new File(fileUriUri.getPath());
						}
					}

					if (outputFile != null) {
						try {
							// AssetManager.openFd works only for assets stored uncompressed in the
							// package; otherwise it throws, and the catch below handles that as a
							// failed copy.
							copyAsset(getResources().getAssets().openFd(path), outputFile);
                            // The media scanner broadcast lets gallery apps index the new copy.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUriUri);
                            sendBroadcast(intent);
						} catch (IOException e) {
							e.printStackTrace();
							// A partial copy is deleted, so it is never offered as the wallpaper.
							outputFile.delete();
						}
					}
					// The URI is returned even after a failed copy deleted the file;
					// setAsWallpaper then finds neither a media row nor the file.
					return fileUriUri;
				}
			}
		}
		return null;
	}

	/**
	 * Streams the asset into the file in 8 KiB chunks until read returns -1. Any read or write
	 * error is logged and rethrown to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor assetFd, File outputFile) throws IOException {
		byte[] buf = new byte[8192];
		BufferedInputStream is = null;
		BufferedOutputStream os = null;
		try {
			is = new BufferedInputStream(assetFd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(outputFile));
			for (;;) {
				int len = is.read(buf);
				if (len == -1) {
					break;
				}
				os.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing sits in finally, so both streams are closed on success and on failure. An
			// error while closing propagates like a copy error, and closing the output stream also
			// flushes its buffer.
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException ie) {
				ie.printStackTrace();
				throw ie;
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

    /**
     * Shared by all instances; isParentReachable asks it with the "material" key.
     */
    static private ParentChecker parentChecker = new ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Registered in onCreate for ACTION_WALLPAPER_CHANGED. It toasts only while wallpaperPending
	 * is set, so wallpaper changes made elsewhere stay silent, and it resets the flag so each
	 * attempt gives at most one toast.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Builds an ACTION_SEND intent whose stream is a content URI: the provider authority followed
	 * by the asset path. It is wrapped in a chooser, and null is returned when the index has no
	 * path.
	 */
	private Intent createShareIntent(int currentPhoto) {
		Intent shareIntent = null;
		if (shareEnabled) {
			if (shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				// The MIME type is fixed to image/jpeg whatever the file's extension.
				shareIntent.setType("image/jpeg");

				String path = getPhotoPath(currentPhoto);
				if (path != "") {
					Uri shareUri = Uri.parse("content://net.mivorio.dev588515.app612493.provider.FileAssetProvider/" + path);
					shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
				} else {
					shareIntent = null;
				}
			}

			if (shareIntent != null) {
				shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return shareIntent;
	}

    /**
     * Maps a page index to its asset path, or returns an empty string for an index outside the
     * files array. For example, index 5 with 3 files returns "", and callers test for that before
     * using the path.
     */
    private String getPhotoPath(int currentPhoto) {
        String path = "";
        Resources res = getResources();
        String[] pathArray = res.getStringArray(R.array.Gallery92700_photo_files);
        if (currentPhoto >= 0 && currentPhoto < pathArray.length) {
            if (pathArray[currentPhoto] != "") {
                path = "Gallery92700/gallery_612493_588515_92700/" + pathArray[currentPhoto];
            }
        }
        return path;
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Group ids carry the action, and all item ids are 0; onContextItemSelected switches on
		// the group id.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
	}


	/**
	 * Two routes. Below GINGERBREAD without chooser support, the asset is streamed straight into
	 * WallpaperManager. Otherwise the photo is copied to Pictures, resolved to a media store URI
	 * and offered through an ATTACH_DATA chooser.
	 */
	private void setAsWallpaper(int currentPhoto) {
        if (wallpaperSupported) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isChooserSupported()) {
                if (wallpaperSupported) {
                    String path = getPhotoPath(currentPhoto);
                    if (path != "") {
                        // use the wallpaper manager directly on older devices
                        InputStream is = null;
                        try {
                            wallpaperPending = true;
							is = getResources().getAssets().open(path);
                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                            try {
                                wpm.setStream(is);
                            } finally {
                                is.close();
                            }
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                if (wallpaperSupported) {
                    String path = getPhotoPath(currentPhoto);
                    if (path != "") {
                        // wallpaperSupported is always true at this point, so the copy is named
                        // with the "wallpaper" prefix.
                        Uri uri = copyToPictures(currentPhoto, wallpaperSupported);
                        String absPath = null;
                        File file = new File(uri.getPath());

                        absPath = file.getAbsolutePath();
                        // Looks for an existing media store row whose DATA column equals the
                        // copy's absolute path. If one exists, its id gives a content URI; if not,
                        // a new row is inserted for the file.
                        Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[]{absPath}, null);
                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            int id = imageCursor.getInt(imageCursor
                                    .getColumnIndex(MediaStore.Images.Media._ID));

                            uri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absPath);
                            uri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        }
                        if (imageCursor != null) {
                            imageCursor.close();
                        }

                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");

                            Intent chooser = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException anf) {
                                // If no activity handles the chooser, PermissionHelper may ask for
                                // a permission first; otherwise the asset is streamed directly
                                // into WallpaperManager.
                                if (PermissionHelper.shouldRequestPermission()) {
                                    PermissionHelper.requestPermission(this);
                                } else {
                                    // No activity handles the chooser, so set the wallpaper directly
                                    try {
                                        if (path != "") {
                                            InputStream is = null;
                                            try {
                                                wallpaperPending = true;
                                                is = getResources().getAssets().open(path);
                                                WallpaperManager wpm2 = WallpaperManager.getInstance(this);
                                                try {
                                                    wpm2.setStream(is);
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
        }
	}

	/**
	 * Inflates the menu, then removes the captions and wallpaper items when their flags are off.
	 * The share item is added in code with its icon always shown as an action.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsAvailable) {
				menu.removeItem(R.id.captions);
			}
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
		}

		if (shareEnabled) {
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
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		// The wallpaper item shares the permission flow used by the context menu. The captions
		// item toggles captionsVisible for every live page.
		switch (item.getItemId()) {
			case R.id.set_as_wallpaper:
                requestStoragePermission();
				break;
			case R.id.share:
				startActivity(createShareIntent(photoPager.getCurrentItem()));
				break;
			case R.id.captions:
				// The current page animates the change; the other live pages, reached through
				// fragmentRefs, switch without animation. Destroyed pages pick up the new value
				// when getItem recreates them.
				captionsVisible = !captionsVisible;
				int currentItem = photoPager.getCurrentItem();
				setFragmentCaption(currentItem, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					PhotoViewerFragment fragment = null;
					if (ref != null) {
						Fragment tmpFragment = ref.get();
						if (tmpFragment != null) {
							fragment = (PhotoViewerFragment)tmpFragment;
						}
					}
					if (i != currentItem && fragment != null) {
						fragment.setCaptionVisible(captionsVisible, false);
					}
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// "CaptionState" is read back in both onCreate and onRestoreInstanceState, with true
			// as the default when the key is absent.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// onRestoreInstanceState runs after onCreate and onStart, so this reapplies the value
			// onCreate already read from the same bundle.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Order matters here: captionsVisible and imageLoader are read by getItem, so both must be set
	 * before setAdapter creates the first pages. The receiver registered here is unregistered in
	 * onDestroy.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery92700_activity_title);
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsAvailable;
		}
		imageLoader = ImageLoader.create(this);
		IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		photoPager = findViewById(R.id.pager);
		// Converts 20dp to pixels for the gap between pages; for example, at density 2.0 the gap
		// is 40px.
		int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		photoPager.setPageMargin(spacing);
		photoPager.setAdapter(pagerAdapter);
		photoPager.setOnPageChangeListener(this);
		
		if (useIndexExtra) {
			Bundle extras = getIntent().getExtras();
			int position = -1;
			if (extras != null) {
				position = extras.getInt("index_position", -1);
			}

			if (position != -1) {
				photoPager.setCurrentItem(position, false);
			}
		}

        // Places an ad in the content slot of this layout.
        AdManager.showAd(this, findViewById(R.id.contentAdLayout), ViewFinder.AdSlot.CONTENT);

	}

	// Appends a counter to the name until no file with that name exists
	private static String uniqueFileUri(String dirPath, String prefix, String ext) {
		String fileName = prefix + ext;
		File f = new File(dirPath, fileName);
		int i = 0;
		while (f.exists()) {
			i++;
			fileName = prefix + i + ext;
			f = new File(dirPath, fileName);
		}
		return "file://" + dirPath + File.separator + fileName;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(wallpaperReceiver);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// An empty result array means the request was interrupted. Both that and a denial
				// leave the wallpaper unset with no message.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(photoPager.getCurrentItem());
				}
				return;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}
}
