/*
 * Binds each tip-off entry to a row view showing its date, bracketed id, time since posting,
 * title, username and an adopted or not-adopted label. Rows are recycled through a Holder tag, and
 * every text view gets the app font loaded from assets. The row date and age are both taken from
 * the entry's ptime string.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BaoLiaoAdapter extends BaseAdapter{
	List<BaoLiaoBean> list;
	Context context;
	LayoutInflater inflater;
	Typeface typeface;

	public BaoLiaoAdapter(Context context,List<BaoLiaoBean> list){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		typeface = Typeface.createFromAsset(context.getAssets(), SystemDataForApp.FONT_STYLE);
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives a count of 0, so getView is never called for it.
		if(list != null && list.size()>0) {
			return list.size();
		}
		return 0;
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
		final Holder holder;
		// A new row is inflated only when there is no recycled view; a recycled one brings its
		// Holder back through the tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.baoliao_item, null);
			holder = new Holder();
			holder.date = (TextView) convertView.findViewById(R.id.baoliao_date);
			holder.id = (TextView) convertView.findViewById(R.id.baoliao_id);
			holder.time = (TextView) convertView.findViewById(R.id.baoliao_time);
			holder.title = (TextView) convertView.findViewById(R.id.baoliao_title);
			holder.digest = (TextView) convertView.findViewById(R.id.baoliao_digest);
			holder.flag = (TextView) convertView.findViewById(R.id.baoliao_flag);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.date.setTypeface(typeface);
		holder.id.setTypeface(typeface);
		holder.time.setTypeface(typeface);
		holder.title.setTypeface(typeface);
		holder.digest.setTypeface(typeface);
		holder.flag.setTypeface(typeface);
		holder.type.setTypeface(typeface);
		
		holder.date.setText(getDate(position));
		holder.id.setText("["+list.get(position).getId()+"]");
		holder.time.setText(getHour(position));
		holder.title.setText(list.get(position).getTitle());
		holder.digest.setText(list.get(position).getUsername());
		int flag = list.get(position).getFlag();
		// A flag of 0 shows the not-adopted label; any other value shows adopted.
		if(flag == 0) {
			holder.flag.setText("未采用");
		}else {
			holder.flag.setText("已采用");
		}
		
		return convertView;
	}
	
	
	class Holder {
		TextView date,id,time,title,digest,flag,type;
	}
	
	public String getDate(int position) {
		// Expects ptime to begin with a yyyy-MM-dd date; characters 0-3, 5-6 and 8-9 are joined
		// with slashes.
		String year = list.get(position).getPtime().substring(0, 4);
		String month = list.get(position).getPtime().substring(5, 7);
		String day = list.get(position).getPtime().substring(8, 10);
		
		return year+"/"+month+"/"+day;
	}

	public String getHour(int position) {
		Date date = new Date();
		String timeDes = "";
		
		//毫秒ms
		long endTime = date.getTime();
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		try {
			Date inDate = format.parse(list.get(position).getPtime());
			long startTime = 0;
			startTime = inDate.getTime();
			// Whole minutes between ptime, parsed as yyyy-MM-dd HH:mm:ss, and now, cast down from
			// long to int.
			int time = (int) ((endTime-startTime)/1000/60);//分钟
			
			// Under one minute, including a ptime later than now, still shows one minute ago.
			if(time<1) {
				timeDes = "1"+"分钟前";
			}else {
				if(1<=time && time<60) {
					timeDes = time+"分钟前";
				} else {
					// For example 90 minutes gives 1 hour ago, and 3000 minutes gives 50 hours, so
					// 2 days ago.
					int hour = time/60;//小时
					if(hour<24) {
						timeDes = hour+"小时前";
					} else {
						int day = hour/24;//天
						timeDes = day+"天前";
					}
				}
			}
		} catch (Exception e) {
			
		}
		
		
		
		// An empty string is returned when ptime fails to parse.
		return timeDes;
	}
}
