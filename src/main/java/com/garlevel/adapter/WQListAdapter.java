/*
 * Lists Nexposure entries with author, time, title and, when the entry has images, a thumbnail of
 * its first image loaded through Universal Image Loader. getView binds each row by position, shows
 * or hides the thumbnail, and passes a shared listener that fades an image in only the first time
 * its URI finishes loading in the process.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.domain.Nexposure;
import com.garlevel.tools.PublicValue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WQListAdapter extends BaseAdapter {
	List<Nexposure> list;
	LayoutInflater inflater;
	DisplayImageOptions options;
	Context context;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public WQListAdapter(List<Nexposure> list, Context context) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
        {
            // One drawable stands in while loading, for an empty URI and on failure; results are
            // cached in memory and on disk, EXIF orientation is honoured, and radius 0 gives
            // square corners.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.image_start_error1)
                    .showImageForEmptyUri(R.drawable.image_start_error1)
                    .showImageOnFail(R.drawable.image_start_error1)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(0))

                    .build();
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Nexposure one = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.weiquan_item, null);
			holder = new Holder();
			holder.authorTxt = (TextView) convertView.findViewById(R.id.author);
			holder.faceImage = (ImageView) convertView
					.findViewById(R.id.faceImage);
			holder.titleTxt = (TextView) convertView
					.findViewById(com.viewpagerindicator.R.id.title);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.time);
			
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.authorTxt.setText(one.getUsername());
		holder.timeTxt.setText(one.getPtime());
		holder.titleTxt.setText(one.getTitle());
		// Only the first image is shown; a null or empty image list hides the view with GONE so
		// the row collapses rather than leaving a blank slot.
		if (one.getImages() != null && one.getImages().size() > 0) {
			holder.faceImage.setVisibility(View.VISIBLE);
			// The stored picsrc is appended to PublicValue.IMAGESERVERPATH to build the URL handed
			// to the loader.
			String imageUrl = PublicValue.IMAGESERVERPATH + one.getImages().get(0).getPicsrc();

			imageLoader.displayImage(imageUrl, holder.faceImage, options, animateFirstListener);
		} else {
			holder.faceImage.setVisibility(View.GONE);
		}

		// Attaching the holder on every call is what lets the getTag lookup succeed when this view
		// comes back for reuse.
		convertView.setTag(holder);
		return convertView;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the record of shown URIs is shared by every adapter instance and only grows
         * for the life of the process; the synchronized wrapper guards each add and contains.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A null bitmap skips the animation; otherwise the 500 ms fade runs once per URI,
                // so scrolling back to a row already shown displays it without fading.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }

        }

    }

	class Holder {
		public TextView authorTxt, timeTxt, titleTxt;
		public ImageView faceImage;
	}
}
