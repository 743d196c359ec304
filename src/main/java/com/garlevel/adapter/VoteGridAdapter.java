/*
 * Binds a Votesubtopic's vote items into grid cells with a picture, title, rank number and a
 * checkbox, and keeps the user's picks within a vote limit. Each checkbox tap toggles the item's
 * own isSelected flag and updates three records together: the per-adapter selectTotal counter,
 * chooseData keyed by position, and SystemDataForApp.vote_map keyed by vote item id. The limit
 * compares Bimp.drr's size plus selectTotal against choose_num. Once that limit is reached, a tap
 * on an unchecked item posts message 0 to the caller's Handler instead. A tap on the picture opens
 * VoteDetailActivity with the item's title, digest and image.
 */
package com.garlevel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.domain.VoteItem;
import com.garlevel.domain.Votesubtopic;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.Bimp;
import com.garlevel.tools.FinalBitmapTools;
import com.garlevel.ydhb.detail.VoteDetailActivity;
import com.caldemex.tiennews.hebei.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投票子专题模块中的gridview的适配器
 */
public class VoteGridAdapter extends BaseAdapter{
	/**
	 * Optional listener that receives the current selectTotal after changes; while it is null,
	 * nobody is told.
	 */
	private TextCallback textcallback = null;
	final String TAG = getClass().getSimpleName();
	Activity act;
	private Votesubtopic data;
	private List<VoteItem> dataList;
	private Handler mHandler;
	private FinalBitmapTools bitmapTools;
	/**
	 * Picks made through this adapter, keyed by grid position; entries are added and removed
	 * together with the vote_map entries.
	 */
	public Map<Integer, VoteItem> chooseData=new HashMap<Integer, VoteItem>();
	
	/**
	 * Counts only items checked through this adapter instance; it starts at 0 even when the items
	 * passed in already have isSelected set.
	 */
	private int selectTotal = 0;
	/**
	 * Upper bound on Bimp.drr's size plus selectTotal; the constructor overwrites the default of
	 * 1.
	 */
	private int choose_num = 1;// 投票个数
	
	
	/**
	 * 参数
	 * @param currentActivity 上下文
	 */
	public VoteGridAdapter(Activity currentActivity, Votesubtopic data,
			Handler mHandler,int choose_num) {
		act = currentActivity;
		this.data = data;
		// getCount treats a null list as empty, but getView reads the list directly for every
		// position it is asked for.
		dataList = this.data.getVoteItems();
		this.mHandler = mHandler;
		bitmapTools=new FinalBitmapTools(act);
		bitmapTools.forVoteImageLoader();
		this.choose_num = choose_num;
	}

	
	public void setTextCallback(TextCallback listener)   
	{   
		textcallback = listener;   
	} 
	
	
	public int getCount() {
		int count = 0;
		if (null != dataList) {
			count = dataList.size();
		}
		return count;
	}

	/**
	 * Returns null for every position, so an item has to be taken from the subtopic's list by
	 * position.
	 */
	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// The Holder caches the child views once per inflated cell and is stored as the view tag,
		// so recycled cells skip the findViewById calls.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.vote_grid_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.titles);
			holder.digest = (TextView) convertView.findViewById(R.id.digest);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.num_but = (TextView) convertView.findViewById(R.id.num_but);
			holder.isselected_1 = (ImageView) convertView
					.findViewById(R.id.isselected_1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

   
		final VoteItem item = dataList.get(position);
		bitmapTools.loadPicByUtils(holder.iv, item.getImage());
		holder.digest.setText(""+item.getTitle());
		holder.title.setText(""+item.getTitle());
		holder.num.setText(""+item.getPriority());
		holder.num_but.setText(""+item.getPriority());
		// The off image is set first so that a recycled cell never keeps a previous item's
		// checkmark.
		holder.isselected_1.setImageResource(R.drawable.checkbox_off);
		if (item.isSelected) {
			holder.isselected_1
					.setImageResource(R.drawable.icon_data_select);
			// Binding a checked item reports the unchanged selectTotal, so the listener hears the
			// same count again whenever such a cell is drawn.
			if (null != textcallback) {
				textcallback.onListen(selectTotal);
			}
		} else {
			holder.isselected_1
			.setImageResource(R.drawable.checkbox_off);
		}
		
		holder.isselected_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final VoteItem chooseItenm = dataList.get(position);
				// Example: with choose_num 3, a Bimp.drr size of 1 and selectTotal 1, the sum is 2
				// < 3, so the tap toggles freely. With selectTotal 2 the sum is 3, so the else
				// branch runs, where only unchecking is allowed.
				if (Bimp.drr.size() + selectTotal < choose_num) {
					item.isSelected = !item.isSelected;
					if (item.isSelected) {
						holder.isselected_1
								.setImageResource(R.drawable.icon_data_select);
						selectTotal++;
						if (null != textcallback) {
							textcallback.onListen(selectTotal);
						}
						// chooseData and vote_map change in step with selectTotal. Because
						// vote_map is keyed by vote item id, two items with the same id share one
						// entry.
						chooseData.put(position, chooseItenm);
						SystemDataForApp.vote_map.put(chooseItenm.getVoteitem_id(), chooseItenm);
					} else if (!item.isSelected) {
						holder.isselected_1
								.setImageResource(R.drawable.checkbox_off);
						selectTotal--;
						if (null != textcallback) {
							textcallback.onListen(selectTotal);
						}
						if (null != textcallback) {
							textcallback.onListen(selectTotal);
						}
						chooseData.remove(position);
						SystemDataForApp.vote_map.remove(chooseItenm.getVoteitem_id());
					}
				} else if (Bimp.drr.size() + selectTotal >= choose_num) {
					if (item.isSelected) {
						// Currently the item is selected state
						item.isSelected = !item.isSelected;
						holder.isselected_1
								.setImageResource(R.drawable.checkbox_off);
						selectTotal--;
						if (null != textcallback) {
							textcallback.onListen(selectTotal);
						}
						chooseData.remove(position);
						SystemDataForApp.vote_map.remove(chooseItenm.getVoteitem_id());
					} else {
						// Currently the item is unselected state,send message
						// to parent activity
						Message message = Message.obtain(mHandler, 0);
						message.sendToTarget();
					}

				}
			}
		});

		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// Details open when either the digest or the image is non-empty. A null field
					// throws inside the try, and the tap then does nothing.
					if (!item.getDigest().equals("")||!item.getImage().equals("")) {
						Intent intent=new Intent(act, VoteDetailActivity.class);
						intent.putExtra("title", item.getTitle());
						intent.putExtra("detail", item.getDigest());
						intent.putExtra("img", item.getImage());
						act.startActivity(intent);
					}
				}catch(Exception e){
					
				}
				
			}
		});

		return convertView;
	}

	class Holder {
		private TextView title;
		private TextView digest;
		private TextView count;
		private ImageView iv;
		private TextView num;
		private TextView num_but;
		private ImageView isselected_1;
	}
	
	
	public interface TextCallback   
    {   
        public void onListen(int selectTotal);   
    }
}
