/*
 * Fragment that shows one e-paper page image. It must be created with arguments holding a
 * Serializable PaperPage under obj, because onCreateView reads it from there without a check. The
 * page's picUrl is mapped through Tools.getPaperPicSrc and loaded with ImageLoader.
 */
package com.garlevel.szb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldemex.tiennews.hebei.R;

/**
 * 电子报的一版：显示参数 "obj"(PaperPage) 的版面图片
 */
public class DZBPicFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.paper_page, null);
		ImageView pic = (ImageView) view.findViewById(R.id.paper_page_pic);
		PaperPage page = (PaperPage) getArguments().getSerializable("obj");
		// One placeholder image covers loading, an empty URL and failure; the image is cached both
		// in memory and on disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error1)
				.showImageForEmptyUri(R.drawable.image_start_error1)
				.showImageOnFail(R.drawable.image_start_error1)
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(Tools.getPaperPicSrc(page.getPicUrl()), pic, options);
		return view;
	}
}
