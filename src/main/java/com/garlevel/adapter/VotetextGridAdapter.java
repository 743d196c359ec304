/*
 * Shows a vote subtopic's options as checkable text cells and caps how many may be picked. Each
 * cell's click handler toggles its VoteItem's isSelected flag, adjusts the running selectTotal,
 * reports the new count through the optional TextCallback, and adds or removes the item in the
 * shared SystemDataForApp.vote_map keyed by voteitem_id. At the cap, clicking an unchecked cell
 * posts a message with what 0 to the supplied Handler instead.
 */
package com.garlevel.adapter;

import android.app.Activity;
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
import com.caldemex.tiennews.hebei.R;

import java.util.List;

public class VotetextGridAdapter extends BaseAdapter {
	final String TAG = getClass().getSimpleName();
	Activity act;
	private Votesubtopic data;
	private List<VoteItem> dataList ;
	private Handler mHandler;
	private TextCallback textcallback = null;
	/**
	 * Counts picks made through this adapter instance only; it starts at 0 even if items arrive
	 * already flagged as selected.
	 */
	private int selectTotal = 0;
	/**
	 * The cap is compared against Bimp.drr.size() plus selectTotal, so entries in Bimp.drr use up
	 * the same allowance.
	 */
	private int choose_num = 1;
	
	public VotetextGridAdapter(Activity act, Votesubtopic data,Handler mHandler,int choose_num) {
		this.act = act;
		this.data = data;
		this.dataList= this.data.getVoteItems();
		this.mHandler = mHandler;
		this.choose_num = choose_num;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}
	@Override
	public int getCount() {
		
		return dataList==null?0:dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		 if(convertView == null){
			 holder = new Holder();
			 convertView = View.inflate(act, R.layout.vote_text_item, null);
			 holder.selected = (ImageView)convertView.findViewById(R.id.isselected);
			 holder.title = (TextView)convertView.findViewById(R.id.titles);
			 convertView.setTag(holder);
		 }else{
			 holder = (Holder)convertView.getTag();
		 }
		final VoteItem item = dataList.get(position);
		holder.title.setText(item.getTitle());
		// The image follows the bound item's own flag, so a recycled cell never keeps the previous
		// item's checked state.
		holder.selected.setImageResource(item.isSelected ? R.drawable.checkbox_on : -1);

		final Holder clickHolder = holder;
		holder.selected.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
                final VoteItem chooseItenm = dataList.get(position);

                // Example: with choose_num 3, Bimp.drr empty and selectTotal 2, the test is 2 < 3,
                // so an unchecked cell becomes checked and selectTotal goes to 3.
                if (Bimp.drr.size() + selectTotal < choose_num) {
                    item.isSelected = !item.isSelected;
                    if (item.isSelected) {
                        clickHolder.selected.setImageResource(R.drawable.checkbox_on);
                        selectTotal++;
                        if (textcallback != null)
                            textcallback.onListen(selectTotal);
                        SystemDataForApp.vote_map.put(chooseItenm.getVoteitem_id(), chooseItenm);
                    } else if (!item.isSelected) {
                        clickHolder.selected.setImageResource(-1);
                        selectTotal--;
                        if (textcallback != null)
                            textcallback.onListen(selectTotal);
                        if (textcallback != null)
                            textcallback.onListen(selectTotal);
                        SystemDataForApp.vote_map.remove(chooseItenm.getVoteitem_id());
                    }
                } else if (Bimp.drr.size() + selectTotal >= choose_num) {
                    if (item.isSelected) {
                        item.isSelected = !item.isSelected;
                        clickHolder.selected.setImageResource(-1);

                        selectTotal--;
                        if (textcallback != null)
                            textcallback.onListen(selectTotal);
                        SystemDataForApp.vote_map.remove(chooseItenm.getVoteitem_id());
                    } else {
                        // Message.obtain binds the message to mHandler, so sendToTarget delivers
                        // it there.
                        Message message = Message.obtain(mHandler, 0);
                        message.sendToTarget();
                    }
                }
            }
        });
		return convertView;
	}
	/**
	 * Receives the new selectTotal after a check or uncheck.
	 */
	public interface TextCallback {
		public void onListen(int count);
	}

	class Holder {
        private TextView title;
        private ImageView selected;
    }


}
