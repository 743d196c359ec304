/*
 * Binds a Votesubtopic's vote items as tappable rows showing a title and a selection mark, and
 * limits how many can be picked. A tap anywhere on the row layout toggles the item's isSelected
 * flag while Bimp.drr's size plus selectTotal is below choose_num. At or above that sum, only
 * checked items can be unchecked, and a tap on an unchecked item posts message 0 to the Handler.
 * Picks are tracked only in selectTotal and in chooseData by position, and each change is reported
 * through TextCallback.
 */
package com.garlevel.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevel.domain.VoteItem;
import com.garlevel.domain.Votesubtopic;
import com.garlevel.tools.Bimp;
import com.caldemex.tiennews.hebei.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投票模块中子专题的listview的adapter
 */
public class VoteListViewAdapter extends BaseAdapter{
	private TextCallback textcallback = null;
	final String TAG = getClass().getSimpleName();
	Activity act;
	private Votesubtopic data;
	private List<VoteItem> dataList;
	private Handler mHandler;
	/**
	 * Public so the owner can read the picks, keyed by row position.
	 */
	public Map<Integer, VoteItem> chooseData=new HashMap<Integer, VoteItem>();
	
	/**
	 * Starts at 0 for each adapter, whatever isSelected flags the items already carry.
	 */
	private int selectTotal = 0;
	private int choose_num = 1;// 投票个数
	
	
	/**
	 * 参数
	 * @param currentActivity 上下文
	 */
	public VoteListViewAdapter(Activity currentActivity, Votesubtopic data,
			Handler mHandler,int choose_num) {
		act = currentActivity;
		this.data = data;
		// getCount treats a null list as empty.
		dataList = this.data.getVoteItems();
		this.mHandler = mHandler;
		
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
	 * Always null; items are reached by position in the subtopic's list.
	 */
	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.vote_choose_item, null);
			// The row's RelativeLayout is the tap target, so a tap anywhere on the row counts, not
			// just a tap on the icon.
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			holder.digest = (TextView) convertView.findViewById(R.id.digest);
			holder.vote_choose_rl=(RelativeLayout) convertView.findViewById(R.id.vote_choose_rl);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

   
		final VoteItem item = dataList.get(position);
		// The selection icon is set from the item on every bind, since rows are recycled.
		holder.digest.setText(""+item.getTitle());
		holder.selected.setImageResource(item.isSelected ? R.drawable.icon_data_select : -1);
		
		
		holder.vote_choose_rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				final VoteItem chooseItenm = dataList.get(position);
				// Example: with choose_num 2, Bimp.drr size 0 and selectTotal 1, the sum 1 < 2
				// lets a tap check an unchecked row, and selectTotal becomes 2. A later tap on
				// another unchecked row finds 2 >= 2 and posts the message.
				if(Bimp.drr.size()+selectTotal < choose_num){
					item.isSelected = !item.isSelected;
					if (item.isSelected) {
						holder.selected.setImageResource(R.drawable.icon_data_select);
						selectTotal++;
						if(null != textcallback){
							textcallback.onListen(selectTotal);
						}
						// Unlike the grid and pie adapters, this adapter records the pick only in
						// chooseData and leaves SystemDataForApp.vote_map untouched.
						chooseData.put(position, chooseItenm);
					} else if (!item.isSelected) {
						holder.selected.setImageResource(-1);
						selectTotal--;
						if(null != textcallback){
							textcallback.onListen(selectTotal);
						}
						if(null != textcallback){
							textcallback.onListen(selectTotal);
						}
						chooseData.remove(position);
					}
				}
				else if(Bimp.drr.size()+selectTotal >= choose_num){
					if (item.isSelected) {
						// Currently the item is selected state
						item.isSelected = !item.isSelected;
						holder.selected.setImageResource(-1);
						selectTotal--;
						if(null != textcallback){
							textcallback.onListen(selectTotal);
						}
						chooseData.remove(position);
					}else {
						// Currently the item is unselected state,send message to parent activity
						Message message = Message.obtain(mHandler, 0);
						message.sendToTarget();
					}
					
				}
			}
		});

		return convertView;
	}

	class Holder {
		private TextView digest;
		private RelativeLayout vote_choose_rl;
		private ImageView selected;
	}
	
	
	public interface TextCallback   
    {   
        public void onListen(int selectTotal);   
    }
}
