/*
 * Shows people as a grid of name, title and avatar cells, and opens a person's detail page when a
 * cell is tapped. onCreate binds PeopleAdaper to the shared PeopleBean.peopleList and starts a
 * background thread for the people JSON. Back on the UI thread, the parsed "data" array replaces
 * the list's contents and the adapter is notified. OpenPerson copies the tapped person's fields
 * into Intent extras for PeopleDetailActivity. In this file the list is only changed in place, so
 * the adapter and the listener always see one list object.
 */
package com.garlevel.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.garlevel.UI.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.caldemex.tiennews.hebei.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Shows a grid of people: PeopleServer.getPeopleBean() is called once and its people fill
 * PeopleBean.peopleList.
 */
public class PeopleActivity extends Activity{

	GridView gridView;
	/**
	 * The same object as PeopleBean.peopleList. The adapter and the click listener keep this
	 * reference, so its contents must be refilled in place, never reassigned.
	 */
	List<PeopleBean> list;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	PeopleServer server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_view);
		imageLoader = ImageLoader.getInstance();
		// Every load state (loading, empty URI, failure) shows the default head picture. A corner
		// radius of 0 keeps the avatar square, and images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.userhead) 
				.showImageForEmptyUri(R.drawable.userhead) 
				.showImageOnFail(R.drawable.userhead) 
				.cacheInMemory(true) 
				.cacheOnDisc(true)
				.considerExifParams(true) 
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
		server = new PeopleServer();
		list = PeopleBean.peopleList;
		gridView = (GridView) findViewById(R.id.people_grid);
		final PeopleAdaper adapter = new PeopleAdaper(this, list);
		gridView.setAdapter(adapter);
		// getPeopleBean() is a network request returning the JSON text: it runs off the UI thread,
		// and the people it returns fill the list on the UI thread.
		new Thread() {
			public void run() {
				final String json = server.getPeopleBean();
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Gson maps the response object's "data" array to PeopleBeans. A null
							// or malformed response throws, and the catch below only logs it, so
							// the list keeps its old contents.
							List<PeopleBean> people = new Gson().fromJson(new JSONObject(json).getJSONArray("data").toString(),
									new TypeToken<List<PeopleBean>>() {}.getType());
							// clear then addAll keeps the list object the adapter holds; assigning
							// a new list here would leave the grid showing the old one.
							list.clear();
							list.addAll(people);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							Tools.debugLog("people " + e);
						}
					}
				});
			}
		}.start();
		// The listener is set after the thread starts, but it reads list at tap time, so it sees
		// whatever the thread has put there by then.
		gridView.setOnItemClickListener(new OpenPerson(this, list));
	}

	/** A tap on a person opens the person's page; the 人事 tab's grid (PeopleFragment) uses it too. */
	static class OpenPerson implements AdapterView.OnItemClickListener {
		Context context;
		List<PeopleBean> list;

		OpenPerson(Context context, List<PeopleBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String sex;
			// A sex of 0 shows as 男; every other value, including any unexpected code, shows as 女.
			if (list.get(position).getSex() == 0) {
				sex = "男";
			} else {
				sex = "女";
			}
			// position is used unchanged as the index into list, so grid cell 0 is list.get(0).
			String name = list.get(position).getName();
			String degree = list.get(position).getDegree();
			String joinParty = list.get(position).getJointhePartyDay();
			String joinWork = list.get(position).getJoinInWorkDay();
			String school = list.get(position).getGraduateSchool();
			int Id = list.get(position).getId();
			// The extra keys must match the ones PeopleDetailActivity reads.
			Intent intent = new Intent(context, PeopleDetailActivity.class);
			intent.putExtra("sex", sex);
			intent.putExtra("name", name);
			intent.putExtra("degree", degree);
			intent.putExtra("joinParty", joinParty);
			intent.putExtra("joinWork", joinWork);
			intent.putExtra("school", school);
			intent.putExtra("id", Id);
			intent.putExtra("pic", list.get(position).getPic());
			context.startActivity(intent);
		}
	}


	class PeopleAdaper extends BaseAdapter {

		Context context;
		List<PeopleBean> list;
		LayoutInflater inflater;

		public PeopleAdaper(Context context, List<PeopleBean> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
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
			Holder holder;
			// Views are recycled. A new view gets a Holder filled with its three child views; a
			// reused one gets its Holder back from the tag set at the end of this method.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.people_grid_item, null);
				holder = new Holder();
				holder.name = (TextView) convertView.findViewById(R.id.people_name);
				holder.des = (TextView) convertView.findViewById(R.id.people_des);
				holder.imageButton = (CircleImageView) convertView.findViewById(R.id.imageButton);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (list != null) {
				holder.name.setText(list.get(position).getName());
				holder.des.setText(list.get(position).getPtitle());
				// The URL is TESTURL, then "publiccenter/zhb/rsgl", then pic with no separator; a
				// pic of "p1.jpg" gives TESTURL + "publiccenter/zhb/rsglp1.jpg".
				imageLoader.displayImage(PublicValue.TESTURL + "publiccenter/zhb/" + "rsgl" + list.get(position).getPic(),
						holder.imageButton, options);
				Tools.debugLog("@@@@" + PublicValue.TESTURL + "publiccenter/zhb/" + "rsgl" + list.get(position).getPic());
			}
			// The tag is set on every call, for new and reused views alike, so the next reuse of
			// this view finds its Holder.
			convertView.setTag(holder);
			return convertView;
		}

		class Holder {
			TextView name, des;
			CircleImageView imageButton;
		}
	}

}
