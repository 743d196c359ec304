/*
 * Binds a list of Comment items to rows that show the comment text, the commenter and the time,
 * all in a font loaded once from assets. getView reuses rows through a Holder kept in the view
 * tag, and getCount treats a null list as empty.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlevel.domain.Comment;
import com.garlevel.systemdata.SystemDataForApp;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

/**
 * 新闻评论列表
 *
 */
public class NewsCommentListAdapter extends BaseAdapter {
    Context context;
    List<Comment> list;
    LayoutInflater layoutInflater;
    Typeface typeface;

    public NewsCommentListAdapter(Context ctx, List<Comment> list) {
        context = ctx;
        this.list = list;
        layoutInflater = LayoutInflater.from(ctx);
        // The font is created once here and shared by all three text views in every row.
        typeface = Typeface.createFromAsset(context.getAssets(), SystemDataForApp.FONT_STYLE);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never asks getView for a position.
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
        Comment c = list.get(position);
        Holder holder = null;
        // New rows are inflated without a parent and their three views are looked up once;
        // recycled rows take the Holder from their tag.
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
        holder.content.setTypeface(typeface);
        holder.preson.setTypeface(typeface);
        holder.ptime.setTypeface(typeface);
        holder.content.setText(c.getContent());
        holder.preson.setText(c.getCommentperson());
        holder.ptime.setText(c.getPtime());
        // The tag is stored on every call; for recycled rows it is the same holder again.
        convertView.setTag(holder);
        return convertView;
    }

    class Holder {
        TextView preson;
        TextView content;
        TextView ptime;
    }

}
