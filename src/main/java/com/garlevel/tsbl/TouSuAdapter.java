/*
 * Binds a list of TouSuBean to complaint row views. The list is the caller's own object, so the
 * caller's in-place changes appear after notifyDataSetChanged; getView reuses row views through a
 * Holder kept in each view's tag.
 */
package com.garlevel.tsbl;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlevel.systemdata.SystemDataForApp;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

public class TouSuAdapter extends BaseAdapter {
	
	Context context;
	List<TouSuBean> list;
	LayoutInflater inflater;
	Typeface typeface;
	
	
	public TouSuAdapter(Context context, List<TouSuBean> list) {
		
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// The font is loaded from assets once per adapter and applied to each row in getView.
		typeface = Typeface.createFromAsset(context.getAssets(), SystemDataForApp.FONT_STYLE);
	}

	@Override
	public int getCount() {
		
		// A null or empty list gives zero rows.
		return list!=null&&list.size()>0?list.size():0;
	}

	/**
	 * Rows are not exposed by position; callers index their own list instead, as the item click
	 * handlers do.
	 */
	@Override
	public Object getItem(int item) {	
		return null;
	}

	@Override
	public long getItemId(int item) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row view is inflated and its text views looked up once; a reused view brings its
		// Holder from the tag set at the end of the previous bind.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.baoliao_item, null);
			holder = new Holder();
			holder.date = (TextView) convertView.findViewById(R.id.baoliao_date);
			holder.id = (TextView) convertView.findViewById(R.id.baoliao_id);
			holder.time = (TextView) convertView.findViewById(R.id.baoliao_time);
			holder.title = (TextView) convertView.findViewById(R.id.baoliao_title);
			holder.digest = (TextView) convertView.findViewById(R.id.baoliao_digest);
			holder.flag = (TextView) convertView.findViewById(R.id.baoliao_flag);
			holder.type = (TextView) convertView.findViewById(R.id.type);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.id.setTypeface(typeface);
		holder.title.setTypeface(typeface);
		holder.digest.setTypeface(typeface);
		holder.flag.setTypeface(typeface);
		holder.type.setTypeface(typeface);
		
		// Number and type are shown in square brackets, e.g. number 12 gives "[12]"; digest shows
		// the user name and flag the status.
		holder.id.setText("["+list.get(position).getNum()+"]");
		holder.title.setText(list.get(position).getTitle());
		holder.digest.setText(list.get(position).getUsername());
		holder.flag.setText(list.get(position).getStatus());
		holder.type.setText("["+list.get(position).getType()+"]");
		
		// Tagging after each bind keeps the Holder attached for the next reuse.
		convertView.setTag(holder);
		return convertView;
	}
	
	/**
	 * Cached text views of one row, so reuse skips findViewById.
	 */
	class Holder{
		TextView type;
		TextView date;
		TextView time;
		TextView id;
		TextView title;
		TextView digest;
		TextView flag;
	}

}
