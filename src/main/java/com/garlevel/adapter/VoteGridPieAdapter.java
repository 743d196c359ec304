/*
 * Binds a Votesubtopic's vote items as rows with a title, vote count, checkbox, and a horizontal
 * bar whose width shows the item's share of all counts. While Bimp.drr's size plus selectTotal is
 * below choose_num, a checkbox tap toggles the item. At or above that sum, only checked items can
 * be unchecked, and a tap on an unchecked item posts message 0 to the Handler. Each change updates
 * isSelected, selectTotal, chooseData by position and SystemDataForApp.vote_map by vote item id
 * together, then passes the new total to TextCallback.
 */
package com.garlevel.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevel.domain.VoteItem;
import com.garlevel.domain.Votesubtopic;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.Bimp;
import com.garlevel.tools.Tools;
import com.caldemex.tiennews.hebei.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投票子专题模块中的饼形统计的gridview适配器
 */
public class VoteGridPieAdapter extends BaseAdapter{
	final String TAG = getClass().getSimpleName();
	Activity act;
	private Votesubtopic data;
	private List<VoteItem> dataList;
	private Handler mHandler;
	/**
	 * Picks keyed by list position, kept in step with vote_map and selectTotal.
	 */
	public Map<Integer, VoteItem> chooseData=new HashMap<Integer, VoteItem>();
	
	private TextCallback textcallback = null;
	/**
	 * Counts only picks made through this adapter instance, starting from 0.
	 */
	private int selectTotal = 0;
	private int choose_num = 1;// 投票个数
	
	
	/**
	 * 参数
	 * @param currentActivity 上下文
	 */
	public VoteGridPieAdapter(Activity currentActivity, Votesubtopic data,
			Handler mHandler,int choose_num) {
		act = currentActivity;
		this.data = data;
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

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.vote_choose_item, null);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			holder.digest = (TextView) convertView.findViewById(R.id.digest);
			holder.viewpoint = (ImageView) convertView.findViewById(R.id.viewpoint);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Recycled rows reuse their Holder, so the checkbox image is set from the item on every bind.
		final VoteItem item = dataList.get(position);
		holder.digest.setText(""+item.getTitle());
		holder.selected.setImageResource(item.isSelected ? R.drawable.checkbox_on : -1);
		// Priority is shown as the vote count, and the same value drives the bar width below.
		holder.count.setText(""+item.getPriority());
		
		//计算比例view的宽度
		
		int width = getWidthForView(item);
		Log.e("vote_height", ""+width);
		RelativeLayout.LayoutParams para; 
		para = (RelativeLayout.LayoutParams) holder.viewpoint.getLayoutParams();   
			// The bar fills the row height, so only its width carries the proportion.
			para.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			// The value is divided by 100 and used as pixels.
			para.width = width/100;
			holder.viewpoint.setLayoutParams(para);
	
		
		
		holder.selected.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				final VoteItem chooseItenm = dataList.get(position);
				// Example: with choose_num 1 and Bimp.drr empty, the first tap checks its row (0 <
				// 1). After that, a tap on any unchecked row only posts the message until the
				// checked row is tapped again.
				if(Bimp.drr.size()+selectTotal < choose_num){
					item.isSelected = !item.isSelected;
					if (item.isSelected) {
						holder.selected.setImageResource(R.drawable.checkbox_on);
						selectTotal++;
						if(null != textcallback){
							textcallback.onListen(selectTotal);
						}
						chooseData.put(position, chooseItenm);
						// vote_map is keyed by vote item id, so the removal by the same id below
						// undoes exactly this put.
						SystemDataForApp.vote_map.put(chooseItenm.getVoteitem_id(), chooseItenm);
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
						SystemDataForApp.vote_map.remove(chooseItenm.getVoteitem_id());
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
						SystemDataForApp.vote_map.remove(chooseItenm.getVoteitem_id());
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
		private TextView count;
		private ImageView viewpoint;
		private ImageView selected;
	}
	
	
	public interface TextCallback   
    {   
        public void onListen(int selectTotal);   
    }
	
	
	
	/**
	 * The item's share of all votes (priority is its count) times 100 times a bar of 150dp.
	 */
	private int getWidthForView(VoteItem item){
		// Sums priority over every item on each call, so binding n rows costs n passes over the
		// whole list.
		int res = 0;
		int len = dataList.size();
		int total = 0;
		for (int i = 0; i < len; i++) {
			VoteItem thing = dataList.get(i);
			total += thing.getPriority();
			}
		// Multiplying by 100 before the integer division keeps two extra digits until getView
		// divides again. When every count is 0, the width stays 0 instead of dividing by zero.
		if (total > 0) res = item.getPriority() * 100 * Tools.dip2px(act, 150) / total;
		return res;
	}
	
}
