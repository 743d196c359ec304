/*
 * Shows saved news items as titled rows for a screen where several items are picked, with a marker
 * image on each row. getView takes the title from a NewsPub or PeopleNews item and sets the
 * "uncheck" image's visibility from the matching entry of checkList. The caller changes what is
 * shown by editing that list and refreshing the adapter.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.domain.NewsPub;
import com.garlevel.person.PeopleNews;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

public class DeleteCollectAdapter extends BaseAdapter{

	List<Object> list;
	Context context;
	LayoutInflater inflater;
	/**
	 * Holds one entry per row of list, at the same index; each value goes straight to
	 * setVisibility, so it must be View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	List<Integer> checkList;
	public DeleteCollectAdapter(Context context, List<Object> list,List<Integer> checkList) {
		super();
		this.context = context;
		this.list = list;
		this.checkList=checkList;
		 inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return this.list == null? 0 : this.list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		lastPosition=position;
		Holder holder;
		View view = convertView;
		if (view == null) {
			 view = inflater.inflate(R.layout.delete_collect, null);
			 holder=new Holder();
			 holder.title=(TextView) view.findViewById(com.viewpagerindicator.R.id.title);
			 holder.framLayout=(FrameLayout) view.findViewById(R.id.delete_layout);
			 holder.check=(ImageView) view.findViewById(R.id.check);
			 holder.uncheck=(ImageView) view.findViewById(R.id.uncheck);
		}else {
			holder=(Holder) view.getTag();
			
		}
		
		if (list.get(position) instanceof NewsPub) {
			NewsPub item = (NewsPub) this.list.get(position);
			holder.title.setText(item.getTitle());
		} else if (list.get(position) instanceof PeopleNews) {
			PeopleNews item = (PeopleNews) this.list.get(position);
			holder.title.setText(item.getTitle());
		}
		// A checkList shorter than list fails here with an index error; the check image is not
		// touched during binding.
		holder.uncheck.setVisibility(checkList.get(position));
		view.setTag(holder);
		
		return view;

	}
	class Holder {
		TextView title;
		FrameLayout framLayout;
		ImageView check;
		ImageView uncheck;
	}

	int lastPosition;
	class DeleteBtnClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
		}
		
	}
}
