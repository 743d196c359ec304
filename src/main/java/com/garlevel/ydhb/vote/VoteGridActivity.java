/*
 * Reuses the base sub-topic vote screen but shows the options in a two-column grid through
 * VoteGridAdapter.
 */
package com.garlevel.ydhb.vote;

import android.widget.BaseAdapter;

import com.garlevel.adapter.VoteGridAdapter;
import com.garlevel.domain.VoteItem;
import com.garlevel.domain.Votesubtopic;

import java.util.Map;

/**
 * 一个子投票的图片选项（两列网格，显示各项票数），其余同 VotetextActivity_bak
 */
public class VoteGridActivity extends VotetextActivity_bak {

	@Override
	BaseAdapter makeAdapter(Votesubtopic subtopic) {
		gridview.setNumColumns(2);
		return new VoteGridAdapter(this, subtopic, handler, subtopic_type);
	}

	@Override
	Map<Integer, VoteItem> chosen() {
		// The cast matches the adapter type that makeAdapter builds.
		return ((VoteGridAdapter) adapter).chooseData;
	}
}
