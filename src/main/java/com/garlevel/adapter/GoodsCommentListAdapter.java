/*
 * A list adapter that shows one comment_item row per GoodsComment, with its text, author and time;
 * it reuses recycled rows and looks up the three TextViews on each bind.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlevel.domain.GoodsComment;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

/**
 * 商品评论列表
 */
public class GoodsCommentListAdapter extends BaseAdapter {
	List<GoodsComment> list;
	LayoutInflater inflater;

	public GoodsCommentListAdapter(Context context, List<GoodsComment> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives no rows.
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item, null);
		}
		// The list is read by reference, so changes to it appear after notifyDataSetChanged.
		GoodsComment c = list.get(position);
		((TextView) convertView.findViewById(R.id.commentContent)).setText(c.getContent());
		((TextView) convertView.findViewById(R.id.commentPreson)).setText(c.getCommentperson());
		((TextView) convertView.findViewById(R.id.ptime)).setText(c.getPtime());
		return convertView;
	}
}
