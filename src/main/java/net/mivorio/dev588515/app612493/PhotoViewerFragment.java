/*
 * Builds one gallery page from the arguments Bundle that newInstance fills. onCreateView inflates
 * photo_viewer, sets the title and caption, and applies the saved caption visibility. It then
 * hands the asset path to the ImageLoader, whose callback puts the drawable into the photo view.
 * Every value except the loader lives in the arguments, so the framework can rebuild the page
 * after recreation.
 */
package net.mivorio.dev588515.app612493;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One gallery page: the photo, loaded from the assets through an ImageLoader, with its title and
 * caption. A long press on the photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, onCreateView and setCaptionVisible.
     */
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_SHOWN = "captionsShown";

    private ImageLoader loader;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(final String assetPath, final String title,
                                                  final String caption, final boolean captionsShown,
                                                  final ImageLoader loader) {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_SHOWN, captionsShown);
        fragment.setArguments(args);
        // A plain field is not kept when the framework rebuilds the fragment, which is why
        // onCreateView may create its own loader.
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photo_viewer, container, false);
        final Bundle args = getArguments();
        final ImageView photo = view.findViewById(R.id.photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString(CAPTION));
        // Runs after captionView is assigned, so the visibility reaches the view and is not only
        // stored.
        setCaptionVisible(args.getBoolean(CAPTIONS_SHOWN), false);
        // A long press on the photo then calls the hosting activity's context menu callbacks.
        registerForContextMenu(photo);

        // A page restored by the pager after recreation was not handed a loader.
        if (loader == null) {
            loader = ImageLoader.create(getActivity());
        }
        loader.load(args.getString(ASSET_PATH), new ImageLoader.LoadCallback() {
            @Override
            public void onLoaded(final BitmapDrawable icon) {
                // ImageLoaderTest shows the callback runs on the main thread, so the view is
                // updated directly. A missing asset never calls back, which leaves the photo
                // empty.
                photo.setImageDrawable(icon);
            }
        });
        return view;
    }

    /**
     * Shows or hides the caption; the state is kept in the arguments, so it survives recreation.
     */
    public void setCaptionVisible(final boolean visible, final boolean forced) {
        // The arguments are written before the null check. A call made before onCreateView, while
        // captionView is still null, is therefore kept and applied when the view is created.
        getArguments().putBoolean(CAPTIONS_SHOWN, visible);
        if (captionView != null) {
            captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
