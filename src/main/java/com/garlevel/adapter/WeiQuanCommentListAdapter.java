/*
 * Shows a list of NexposureComment entries, each row giving the comment text, the commenter's
 * memcode and its date, with row views reused through a Holder kept in the view tag.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlevel.domain.NexposureComment;
import com.caldemex.tiennews.hebei.R;

import java.util.List;


public class WeiQuanCommentListAdapter extends BaseAdapter {
	Context context;
	List<NexposureComment> list;
	LayoutInflater layoutInflater;
	int size;

	public WeiQuanCommentListAdapter(Context context,
			List<NexposureComment> comments) {
		super();
		this.context = context;
		this.list = comments;
		this.layoutInflater = LayoutInflater.from(context);
		// The count is taken once here, so comments must be non-null, and items added to or
		// removed from the list later are not reflected in getCount.
		size = comments.size();
	}

	@Override
	public int getCount() {
		return size;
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
	public View getView(int position, View view, ViewGroup arg2) {
		NexposureComment comment = list.get(position);
		Holder holder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.comment_item, null);
			holder = new Holder();

			holder.content = (TextView) view.findViewById(R.id.commentContent);
			holder.preson = (TextView) view.findViewById(R.id.commentPreson);
			holder.ptime = (TextView) view.findViewById(R.id.ptime);

		} else {
			holder = (Holder) view.getTag();
		}

		holder.content.setText(comment.getContent());
		holder.preson.setText(comment.getMemcode());
		holder.ptime.setText(comment.getDate());

		// Setting the tag on every call keeps the getTag lookup valid when the view is reused.
		view.setTag(holder);
		return view;
	}

	class Holder {
		TextView preson, ptime, content;
	}
}
