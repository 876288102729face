/*
 * Builds one viewer page from its arguments bundle, which holds path, title, caption and caption
 * visibility so they survive recreation; the image comes from the shared ImageCache, and
 * setCaptionVisibility lets the host toggle captions on pages that exist.
 */
package com.mivorio.dev730033.app845160;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo, its title and its caption. The photo is registered for the
 * activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String SHOW_CAPTIONS = "showCaptions";

    /**
     * Not kept in the arguments, so after recreation it is null until onCreateView fetches the
     * shared instance.
     */
    private ImageCache imageCache;
    /**
     * Set only while the page has a view; null before onCreateView and after onDestroyView.
     */
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean showCaptions, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(PATH, path);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(SHOW_CAPTIONS, showCaptions);
        fragment.setArguments(args);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View page = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) page.findViewById(R.id.title)).setText(args.getString(TITLE));
        captionView = (TextView) page.findViewById(R.id.caption);
        captionView.setText(args.getString(CAPTION));
        // update is true so the visibility is applied even though the recorded value is unchanged,
        // since the caption view is new.
        setCaptionVisibility(args.getBoolean(SHOW_CAPTIONS), true);

        // A page restored by the pager after recreation is not handed the cache again.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String path = args.getString(PATH);
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // The tag is set before load so a background ImageLoadTask can match it when it finishes.
        photo.setTag(path);
        BitmapDrawable image = imageCache.load(path, new ImageLoadTask(photo, path));
        // A cache hit is shown at once and the tag cleared; on a miss the task sets the image
        // later.
        if (image != null) {
            photo.setImageDrawable(image);
            photo.setTag(null);
        }
        getActivity().registerForContextMenu(photo);
        return page;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view so later setCaptionVisibility calls only record the state.
        captionView = null;
    }

    /**
     * Records whether the caption shows and applies it to the page; without update, a state that
     * is already recorded is left as it is.
     */
    public void setCaptionVisibility(boolean show, boolean update) {
        Bundle args = getArguments();
        // Example: with true recorded, show true and update false return early; show false records
        // false and hides the caption if the view exists.
        if (!update && args.getBoolean(SHOW_CAPTIONS) == show) {
            return;
        }
        args.putBoolean(SHOW_CAPTIONS, show);
        if (captionView != null) {
            captionView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
