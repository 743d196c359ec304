/*
 * A pager adapter for a news gallery. Each page inflates img_news_detail_item, shows an "n/total"
 * counter and the image caption, and loads the picture through Universal Image Loader. The
 * ViewPager creates and removes pages on demand, and each page view is its own key.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.domain.Image;
import com.garlevel.domain.NewsPub;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

/**
 * 图集详情：逐页显示新闻的图片及其说明
 */
public class ImgNewsDetailAdapter extends PagerAdapter {
	/**
	 * Taken from the news item's files; a null list gives zero pages.
	 */
	List<Image> files;
	LayoutInflater inflater;
	ImageLoader loader = ImageLoader.getInstance();
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.image_start_error1)
			.showImageForEmptyUri(R.drawable.image_start_error1)
			.showImageOnFail(R.drawable.image_start_error1)
			.cacheInMemory(true).cacheOnDisc(true).build();

	public ImgNewsDetailAdapter(NewsPub news, Context context) {
		this.files = news.getFiles();
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Image img = files.get(position);
		View v = inflater.inflate(R.layout.img_news_detail_item, null);
		ImageView pic = (ImageView) v.findViewById(R.id.image_item);
		TextView index = (TextView) v.findViewById(R.id.image_index);
		TextView digest = (TextView) v.findViewById(R.id.image_state);
		// Positions start at 0, so page 0 of 5 shows "1/5".
		index.setText((position + 1) + "/" + files.size());
		digest.setText(img.getDigest());
		// picsrc goes through Tools.getPicSrc before the server prefix is added.
		loader.displayImage(PublicValue.IMAGESERVERPATH + Tools.getPicSrc(img.getPicsrc()), pic, options);
		// The adapter must attach the page itself; ViewPager only keeps the returned key.
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view when the pager drops it outside its offscreen range.
		container.removeView((View) object);
	}
}
