/*
 * Binds each job-history entry to a row showing its text plus the year and month cut from its
 * story date. It reads rows straight from the list the activity passed in, so the activity's
 * in-place refills appear after notifyDataSetChanged.
 */
package com.garlevel.person;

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

public class PeopleJobAdapter extends BaseAdapter{
    Context context;
    List<PeopleJob> list;
    LayoutInflater inflater;
    Typeface typeface;
    
    
	public PeopleJobAdapter(Context context, List<PeopleJob> list) {
		super();
		this.context = context;
		this.list = list;
		inflater=LayoutInflater.from(context);
		typeface=Typeface.createFromAsset(context.getAssets(), SystemDataForApp.FONT_STYLE);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return (list!=null&&list.size()>0)?list.size():0;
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
		Holder holder;
		// New rows are inflated and get a fresh holder. Recycled rows reuse the holder stored in
		// their tag, which is set just before each return.
		if (convertView == null) {
			convertView=inflater.inflate(R.layout.people_job_detail, null);
			holder = new Holder();
			holder.job=(TextView) convertView.findViewById(R.id.people_xw);
			holder.year=(TextView) convertView.findViewById(R.id.year);
			holder.month=(TextView) convertView.findViewById(R.id.month);
		}else {
			holder=(Holder) convertView.getTag();
		}
		
        holder.job.setTypeface(typeface);
        holder.year.setTypeface(typeface);
        holder.month.setTypeface(typeface);
		holder.job.setText(list.get(position).getPhistory());
		// storyDate must be at least 7 characters long, or substring throws; for example
		// "2015-03-01" gives "2015年".
		holder.year.setText(list.get(position).getStoryDate().substring(0, 4)+"年");
		// Characters 5–6 are the month, so "2015-03-01" yields "03月" and "2015-11-01" yields "11月".
		holder.month.setText(list.get(position).getStoryDate().substring(5, 7)+"月");
		convertView.setTag(holder);
		return convertView;
	}
	class Holder{
		TextView year,month;
		TextView job;
	}
	
}
