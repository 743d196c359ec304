/*
 * Adapts a list of report comments to rows showing content, author name and date, reusing each
 * row's views through a Holder kept as the view's tag.
 */
package com.garlevel.tsbl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;

import java.util.List;

public class BaoLiaoCommentAdapter extends BaseAdapter {
	Context context;
	List<BaoLiaoComment> list;
	LayoutInflater layoutInflater;

	/**
	 * Keeps the caller's list by reference, so the owner must call notifyDataSetChanged after
	 * changing it.
	 */
	public BaoLiaoCommentAdapter(Context context, List<BaoLiaoComment> list) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		BaoLiaoComment baoLiaoComment = list.get(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.comment_item, null);
			holder = new Holder();
			holder.content = (TextView) convertView
					.findViewById(R.id.commentContent);
			holder.preson = (TextView) convertView
					.findViewById(R.id.commentPreson);
			holder.ptime = (TextView) convertView.findViewById(R.id.ptime);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.content.setText(baoLiaoComment.getContent());
		holder.preson.setText(baoLiaoComment.getUsername());
		holder.ptime.setText(baoLiaoComment.getDate());
		// The tag is set on every call, after binding, so both new and recycled rows carry their
		// Holder.
		convertView.setTag(holder);
		return convertView;
	}

	class Holder {
		TextView content;
		TextView preson;
		TextView ptime;
	}
}
