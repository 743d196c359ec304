/*
 * Lists vote topics with a title, a description and an optional picture loaded through Universal
 * Image Loader. The constructor builds the loader options once: a placeholder drawable while
 * loading, for an empty URI and on failure, caching in memory and on disk, and EXIF-aware
 * decoding. getView reuses a Holder stored as the view tag, applies the asset typeface to both
 * texts, and hides the picture when the topic has no image. A nested listener fades each image URI
 * in the first time it finishes loading, recording the URIs in a static list shared by all
 * instances.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.domain.VoteTopic;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.FinalBitmapTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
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

public class VoteMainListAdapter extends BaseAdapter {
	List<VoteTopic> list;
	Context context;
	LayoutInflater inflater;
	FinalBitmapTools bitmapTools = null;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;
	Typeface typeface;
	ImageLoader loader;
	
	public VoteMainListAdapter(List<VoteTopic> list,Context context) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		bitmapTools = new FinalBitmapTools(context);
		bitmapTools.forVoteImageLoader();
		// The font is read from assets once per adapter instead of on every bind.
		typeface=Typeface.createFromAsset(context.getAssets(), SystemDataForApp.FONT_STYLE);
		loader=ImageLoader.getInstance();
		// RoundedBitmapDisplayer with radius 0 draws the bitmap with square corners.
		options=new DisplayImageOptions.Builder()
		 		.showImageOnLoading(R.drawable.image_start_error1)
		 		.showImageForEmptyUri(R.drawable.image_start_error1)
		 		.showImageOnFail(R.drawable.image_start_error1)
		 		.cacheInMemory(true)
		 		.cacheOnDisc(true)
		 		.considerExifParams(true)
		 		.displayer(new RoundedBitmapDisplayer(0))
		 		.build();
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		VoteTopic one = list.get(position);
		Holder holder = null;
		// The tag is not set in this branch but at the end of getView; that later setTag is what
		// lets a recycled view return this Holder.
		if(view==null){
			view = inflater.inflate(R.layout.vote_list_item, null);
			holder = new Holder();
			holder.digest = (TextView) view.findViewById(R.id.digest);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.faceImage = (ImageView) view.findViewById(R.id.image);
		}else{
			holder = (Holder) view.getTag();
		}
		holder.digest.setTypeface(typeface);
		holder.title.setTypeface(typeface);
		holder.digest.setText(""+one.getDescription());
		holder.title.setText(""+one.getTitle());
    	// A null image hides the picture view; any non-null value is passed on to the loader.
    	if(one.getImage()!=null){
    		holder.faceImage.setVisibility(View.VISIBLE);
    		// The URL is the server prefix joined to the path from Tools.getPicSrc; if the load
    		// fails, the options show the placeholder.
    		loader.displayImage(PublicValue.IMAGESERVERPATH+Tools.getPicSrc(one.getImage()), holder.faceImage, options);
    		System.err.println("*********************"+one.getImage());
			
		} else {
			holder.faceImage.setVisibility(View.GONE);
		}
		// This line must run for both branches: new views get their tag only here, and without it
		// getTag would return null when the view is reused.
		view.setTag(holder);
		return view;
	}

	class Holder {
		public ImageView faceImage;
		public TextView title;
		public TextView digest;

	}
	
	/**
	 * Fades an image in over 500 ms on its first successful load per URI, and shows later loads of
	 * the same URI without the fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    	/**
    	 * Because the list is static, a URI faded once is never faded again by any instance; the
    	 * synchronized wrapper guards each single call.
    	 */
    	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    	@Override
    	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    		// A null bitmap skips both the fade and the record, so a later successful load of that
    		// URI still fades in.
    		if (loadedImage != null) {
    			ImageView imageView = (ImageView) view;
    			boolean firstDisplay = !displayedImages.contains(imageUri);
    			if (firstDisplay) {
    				FadeInBitmapDisplayer.animate(imageView, 500);
    				displayedImages.add(imageUri);
    			}
    		}
    	}
    }
}
