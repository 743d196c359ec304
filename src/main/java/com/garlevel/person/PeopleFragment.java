/*
 * Shows the people grid inside a tab. DataTask fetches the people JSON off the UI thread and keeps
 * each entry of its "data" array that parses to a PeopleBean. On success it replaces the
 * fragment's list and saves the raw response to shared preferences. When the fetch or parse fails,
 * getCatchData rebuilds the list from that saved response, and an error toast appears only if that
 * also yields nothing. Taps go through PeopleActivity.OpenPerson with the same list object.
 * Avatars are cropped square and fade in the first time each URL is shown.
 */
package com.garlevel.person;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.UI.CircleImageView;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.init.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleFragment extends Fragment {

	GridView gridView;
	List<PeopleBean> list;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	PeopleServer server;
	PeopleAdaper adapter;
	List<PeopleBean> tempList;
	DataTask task;

	/**
	 * The list exists from construction. The adapter and the click listener therefore receive one
	 * object, which DataTask and getCatchData later refill in place.
	 */
	public PeopleFragment() {
		list = new ArrayList<PeopleBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.people_view, null);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.userhead)
				.showImageForEmptyUri(R.drawable.userhead).showImageOnFail(R.drawable.userhead).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(1000)).build();
		server = new PeopleServer();
		// Starting the task before the adapter exists works: onPostExecute runs on the UI thread,
		// after this method has returned and adapter has been assigned.
		task = new DataTask();
		task.execute();
		gridView = (GridView) view.findViewById(R.id.people_grid);
		adapter = new PeopleAdaper(getActivity(), list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new PeopleActivity.OpenPerson(getActivity(), list));
		return view;
	}

	class DataTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... arg0) {
			String result = server.getPeopleBean();
			int ret;
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					// Only a "ret" of 1 counts as success; any other value gives -1, which makes
					// onPostExecute fall back to the cache.
					if (json.getInt("ret") == 1) {
						JSONArray array = json.getJSONArray("data");
						tempList = new ArrayList<>();
						Gson gson = new Gson();
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								// Each element is parsed on its own and null results are skipped,
								// so the outcome is 1 only if at least one bean is kept.
								PeopleBean people = gson.fromJson(array.getString(i), PeopleBean.class);
								if (people != null) {
									tempList.add(people);
								}
							}
							if (tempList.size() > 0) {
								ret = 1;
							} else {
								ret = 0;
							}
							// The whole response is cached whenever the array is non-empty, even
							// if no bean parsed. getCatchData later reads its "data" array again.
							SharedPreferencesTools.setValue(MyApplication.getInstance(), "people", result, "people");
						} else {
							ret = 0;
						}
					} else {
						ret = -1;
					}
				} catch (JSONException e) {
					ret = -1;
				}
			} else {
				ret = -1;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			// -1 covers a null response, a "ret" other than 1 and a JSON error. The cached people
			// are shown instead, and the error toast appears only if none are cached.
			case -1:
				if (!getCatchData()) {
					// Toasts use the application context, so they don't depend on the fragment
					// still being attached.
					Toast.makeText(MyApplication.getInstance(), "数据请求错误", Toast.LENGTH_SHORT).show();
				}
				break;
			// 0 leaves the current list and grid unchanged.
			case 0:
				Toast.makeText(MyApplication.getInstance(), "无人事数据", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (list.size() > 0) {
					list.clear();
				}
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				tempList.clear();
				tempList = null;
				break;
			default:
				break;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	};

	/**
	 * Replaces the people in list with the cached ones. Returns true only if list is non-empty
	 * afterwards; a JSON error returns false. The cache is read through the application, so a
	 * fragment that has left its activity still gets it.
	 */
	public boolean getCatchData() {
		boolean ret = false;
		// Reads the response that DataTask stored with the same "people" arguments.
		String json = SharedPreferencesTools.getValue(MyApplication.getInstance(), "people", "people");
		if (json != null && !json.equals("")) {
			try {
				JSONObject object = new JSONObject(json);
				Gson gson = new Gson();
				JSONArray array = object.getJSONArray("data");
				// The old entries are dropped before the cached ones are added, so on success the
				// list holds only cached people.
				list.clear();
				for (int i = 0; i < array.length(); i++) {
					PeopleBean bean = gson.fromJson(array.getString(i), PeopleBean.class);
					if (bean != null) {
						list.add(bean);
					}
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				return ret;
			}
			if (list.size() > 0) {
				ret = true;
			}
		}
		return ret;
	}

	class PeopleAdaper extends BaseAdapter {

		Context context;
		List<PeopleBean> list;
		LayoutInflater inflater;
		Typeface typeface;

		public PeopleAdaper(Context context, List<PeopleBean> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			// The font is loaded once per adapter, not on each getView call.
			typeface = Typeface.createFromAsset(context.getAssets(),SystemDataForApp.FONT_STYLE);
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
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
				holder.name.setTypeface(typeface);
				holder.des.setTypeface(typeface);
				holder.name.setText(list.get(position).getName());
				holder.des.setText(list.get(position).getPtitle());
				String pic;
				// A trailing slash is cut off before getPicSrc: "img/p1.jpg/" becomes
				// "img/p1.jpg".
				if (list.get(position).getPic().endsWith("/")) {
					pic = list.get(position).getPic().substring(0, list.get(position).getPic().length() - 1);
				} else {
					pic = list.get(position).getPic();
				}
				imageLoader.displayImage(PublicValue.IMAGESERVERPATH + Tools.getPicSrc(pic), holder.imageButton,
						options, displayListener);
			}
			convertView.setTag(holder);
			return convertView;
		}

		class Holder {
			TextView name, des;
			/**
			 * AnimateFirstDisplayListener casts the view it is given to ImageView, and this field
			 * is that view.
			 */
			ImageView imageButton;
		}
	}

	/**
	 * A single listener serves every cell, so all cells share one record of shown URLs.
	 */
	AnimateFirstDisplayListener displayListener = new AnimateFirstDisplayListener();

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so a URL counts as shown for the life of the process, even across newly created
		 * fragments.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				// crop to a square using the shorter side, then fade in on first display
				int sh = loadedImage.getHeight();
				int sw = loadedImage.getWidth();
				int h;
				int w;
				if (sh > sw) {
					h = sw;
					w = sw;
				} else {
					h = sh;
					w = sh;
				}
				int x = (sw - w) / 3;
				int y = (sh - h) / 6;
				Matrix matrix = new Matrix();
				matrix.postScale(1f, 1f); // 长和宽放大缩小的比例
				Bitmap resizeBmp = Bitmap.createBitmap(loadedImage, 0, 0, w, h, matrix, true);
				ImageView imageView = (ImageView) view;
				// This replaces the bitmap that the displayer has already placed on the view.
				imageView.setImageBitmap(resizeBmp);
				// A URL fades in over 500 ms the first time it is shown. Later displays, after
				// scrolling back or from cache, appear without the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
