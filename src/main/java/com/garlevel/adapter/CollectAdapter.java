/*
 * Shows a list of saved news items, each a NewsPub or PeopleNews, as rows with a title and a
 * delete button, and reacts to taps, swipes and delete clicks on those rows. getView binds each
 * row and stores the row's position in the delete button's tag. The touch listener and the delete
 * click listener read that tag back to find the list item. A short tap opens the matching detail
 * screen, a horizontal swipe hides the delete button, and a delete click removes the item from the
 * shared list and redraws the rows.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garlevel.domain.NewsPub;
import com.garlevel.person.PeopleNews;
import com.garlevel.person.PeopleNewsDetail;
import com.garlevel.szb.ArticleDetailActivity;
import com.garlevel.ydhb.detail.ImgNewsDetailActivity;
import com.garlevel.ydhb.detail.NewsDetailActivity;
import com.garlevel.ydhb.detail.VideoNewsDetailActivity;
import com.garlevel.ydhb.radio.RadioDetailActivity;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

public class CollectAdapter extends BaseAdapter {
	/**
	 * Owned by the caller and changed in place by the delete click; it must hold only NewsPub or
	 * PeopleNews, since any item that is not a NewsPub is cast to PeopleNews when tapped or
	 * deleted.
	 */
	List<Object> list;
	Context context;
	LayoutInflater inflater;

	

	public CollectAdapter(Context context, List<Object> list) {
		super();
		this.context = context;
		this.list = list;
		 inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return this.list == null ? 0 : this.list.size();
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
		Holder holder;
		View view = convertView;
		if (view == null) {
			 view = inflater.inflate(R.layout.collect_item, null);
			 holder=new Holder();
			 holder.title=(TextView) view.findViewById(com.viewpagerindicator.R.id.title);
			 holder.delete=(Button) view.findViewById(R.id.delete);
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
		// The position is rewritten on every bind, so a recycled row always points at the item it
		// now shows; both listeners depend on this tag.
		holder.delete.setTag(position);
		// A recycled row may have had its button hidden by a swipe or a delete; each item starts
		// with it shown.
		holder.delete.setVisibility(View.VISIBLE);
		holder.delete.setOnClickListener(new DeleteBtnClick());
		// The touch listener fetches this holder from the row view, so the tag is set before the
		// view is returned and can receive touches.
		view.setTag(holder);
		// A fresh listener per bind keeps the press position of each gesture in that listener's
		// own field.
		view.setOnTouchListener(new TouchListener());
		
		return view;

	}
	class Holder {
		TextView title;
		Button delete;
	}
	class TouchListener implements View.OnTouchListener
	{
		float startX;
		float endX;
		
		/**
		 * Minimum horizontal travel, in raw screen pixels, for a release to count as a swipe
		 * rather than a tap.
		 */
		float swipeDistance=20f;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// true keeps the gesture for this row; it becomes false once a detail screen opens,
			// and for any action other than down, up and move.
			boolean flag=true;
			switch (event.getAction()) 
            { 
                case MotionEvent.ACTION_DOWN:
                    {
                    	Log.v("xxxx", "ACTION_DOWN");
                    	startX=event.getRawX();
                        break;
                    }
                case MotionEvent.ACTION_UP: 
                    { 
                    	Log.v("xxxx", "ACTION_UP");
                         endX=event.getRawX();
                         // For example, a press at x=100 released at x=125 travels 25, which is at
                         // least 20, and hides the button; a release at x=115 travels 15 and is
                         // handled as a tap.
                         if(Math.abs(startX-endX)>=swipeDistance)
                         {
                        	 Holder holder=(Holder)v.getTag();
                        	 if(holder.delete.getVisibility()!=View.GONE)
                        	 {
                        		 holder.delete.setVisibility(View.GONE);
                        	 }
                         }else {
                        	
                			int newsID=0;
                			int newsType=0;
                			Holder holder=(Holder)v.getTag();
                			 // The row position comes from the delete button's tag set in getView.
                			 if (list.get((Integer) holder.delete.getTag()) instanceof NewsPub) {
                				 NewsPub item = (NewsPub) list.get((Integer) holder.delete.getTag());
               					 newsID=item.getId();
               					 newsType=item.getStype();
								}else {
									PeopleNews item = (PeopleNews) list.get((Integer) holder.delete.getTag());
	               					 newsID=item.getId();
	               					 newsType=item.getStype();
								}

           					 

                          	// The detail screen gets the item's id under "newsID", and the item's
                          	// type picks which screen opens.
                          	Intent intent = new Intent();
           					intent.putExtra("newsID", newsID);
           					// Type 0 is text news, 1 images, 2 video, 5 audio, 6 people news and 8
           					// e-paper articles; any other value opens nothing.
           					switch (newsType)
           					{
           						case 0:
           							intent.setClass(context, NewsDetailActivity.class);
           							break;
           						case 6:
           							intent.setClass(context, PeopleNewsDetail.class);
           							break;
           						case 1:
           							intent.setClass(context, ImgNewsDetailActivity.class);
           							break;
           						case 2:
           							intent.setClass(context, VideoNewsDetailActivity.class);
           							break;
           						case 5:
           							intent.setClass(context, RadioDetailActivity.class);
           							break;
           						case 8:
           							intent.setClass(context, ArticleDetailActivity.class);
           							break;
           						default:
           							// An unknown type returns at once, starting nothing and
           							// leaving the event unconsumed.
           							return false;
           					}
           					context.startActivity(intent);
           					flag=false;
                         }
                         
                    	   
                        break; 
                    } 
                case MotionEvent.ACTION_MOVE: 
                    { 
                    	Log.v("xxxx", "ACTION_MOVE");
                        break; 
                    } 
                default:
                	flag=false;
                	break;
                     
            }
			return flag;
			
		}
		
	}
	class DeleteBtnClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			int position=(Integer)v.getTag();
			v.setVisibility(View.GONE);
			// The id is read while the item is still at this position; after the removal below,
			// the same index points at the next item.
			DeleteThread thread=new DeleteThread();
			if (list.get(position) instanceof NewsPub) {
				thread.setNewsID(((NewsPub)list.get(position)).getId());
			}
			else {
				thread.setNewsID(((PeopleNews)list.get(position)).getId());
			}
			thread.start();
			list.remove(position);
			// Redraws the rows so each delete button's position tag is renumbered after the
			// removal shifts later items up by one.
			notifyDataSetChanged();
		}
		
	}
	class DeleteThread extends Thread
	{
		int newsID;
		public void setNewsID(int newsID) {
			this.newsID = newsID;
		}
		@Override
		public void run() {
			
		}
		
	}
}
