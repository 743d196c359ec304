/*
 * Fills a grid with icon-and-label cells from two parallel arrays of resource ids, drawing each
 * label in a font loaded from the app's assets.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.systemdata.SystemDataForApp;
import com.caldemex.tiennews.hebei.R;

public class GridViewAdapter extends BaseAdapter {
 
	int[] images;
	int[] titles;
	Context context;
	LayoutInflater layoutInflater;
	GridViewHolder holder ;
	Typeface typeface;//设置字体
	public GridViewAdapter(Context context, int[] images, int[] titles) {
		super();
		this.images = images;
		this.titles = titles;
		this.context = context;
		layoutInflater=LayoutInflater.from(context);
		// The font is read from assets once, here, and reused for every cell.
		typeface=Typeface.createFromAsset(context.getAssets(), SystemDataForApp.FONT_STYLE);
	}

	@Override
	public int getCount() {
		// The cell count comes from images, so titles must hold at least as many entries.
		return images.length;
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
		View view=convertView;
		if(view==null){
				view=layoutInflater.inflate(R.layout.gridview_item, null);	
				holder=new GridViewHolder();
				holder.imageView=(ImageView) view.findViewById(R.id.gridview_image);
				holder.textView=(TextView) view.findViewById(R.id.gridview_text);
			}else {
				holder=(GridViewHolder) view.getTag();
			}
			// Both arrays are indexed by cell position: images holds drawable ids and titles holds
			// string ids.
			holder.imageView.setImageDrawable(context.getResources().getDrawable(images[position]));
			holder.textView.setTypeface(typeface);
			holder.textView.setText(titles[position]);
			view.setTag(holder);
		return view;
	}
 
	class GridViewHolder {

		ImageView imageView;
		TextView textView;
	}
}
