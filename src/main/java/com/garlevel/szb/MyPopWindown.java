/*
 * Builds a full-screen popup that shows the entries of SystemDataForApp.list_ban in a grid, using
 * the app font. Tapping a cell dismisses the popup and broadcasts "receiver_action" with the cell
 * position as "item". A touch released above or below the grid, or any key event on the layout,
 * also dismisses it.
 */
package com.garlevel.szb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlevel.systemdata.SystemDataForApp;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

public class MyPopWindown extends PopupWindow {

	Typeface typeface;
	List<String> list = new ArrayList<String>();
	Context context;
	GridAdapter adapter = new GridAdapter();
	LayoutInflater inflater;

	public MyPopWindown(final Context context) {

		this.context = context;
		typeface = Typeface.createFromAsset(context.getAssets(),SystemDataForApp.FONT_STYLE);
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.num_pop, null);
		final GridView gridView = (GridView) view
				.findViewById(R.id.num_gridview);
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.pop_layout);
		GridAdapter adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		this.setContentView(view);
		// The popup fills the screen, so touches outside the grid land on linearLayout's touch
		// listener.
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The release point is checked only against the grid's vertical extent. With top
				// 200 and bottom 800, a release at y 900 dismisses, while one beside the grid at y
				// 500 does not. Returning true consumes every touch.
				int gridViewTop = gridView.getTop(); 
                int gridViewBottom = gridView.getBottom(); 
                int y = (int) event.getY(); 
                
                if(event.getAction() == MotionEvent.ACTION_UP){ 
                    if (y < gridViewTop || y > gridViewBottom) { 
                    	dismiss(); 
                    } 
                } 
                return true;
			}
		});
		// The layout must be focusable to receive key events. Both key down and key up dismiss,
		// and returning false leaves the event unconsumed.
		linearLayout.setFocusable(true);
		linearLayout.setFocusableInTouchMode(true);

		linearLayout.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				dismiss();
				return false;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				dismiss();
				Intent intent = new Intent();
				intent.setAction("receiver_action");

				// The position is an index into SystemDataForApp.list_ban, in the same order the
				// grid shows it.
				intent.putExtra("item", position);
				context.sendBroadcast(intent);
			}
		});

	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count and each cell's text are read from the static list_ban at call time, so
			// the grid shows that list's current contents.
			return SystemDataForApp.list_ban.size();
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
			View view = inflater.inflate(R.layout.popewindown_item, null);
			TextView textView = (TextView) view.findViewById(R.id.ban_num);
			textView.setTypeface(typeface);
			textView.setText(SystemDataForApp.list_ban.get(position));
			return view;
		}
	}

}
