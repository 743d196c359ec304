/*
 * Lists every image path in the external MediaStore in a grid and lets the user toggle picks up to
 * a cap. Paths already picked elsewhere count toward the cap. The finish button returns the chosen
 * paths under "imagelist" with result code 2. list and selectBoolean are parallel by index, while
 * selectImage holds the chosen paths in tap order.
 */
package com.garlevel.huodong;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garlevel.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldemex.tiennews.hebei.R;

import java.util.ArrayList;
import java.util.List;

//显示sd卡内图片
public class ImageDisplayActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	LinearLayout backLayout;
	Button ok_btn;

	private GridView gridView;
	List<String> list = new ArrayList<String>();
	Cursor cursor;
	ImageAdapter adapter;

	/**
	 * One flag per entry in list at the same index, filled in step with it in getImageUrl.
	 */
	private List<Boolean> selectBoolean = new ArrayList<Boolean>();
	private ArrayList<String> selectImage = new ArrayList<String>();

	/**
	 * num counts images already chosen before this screen, and nummax is the overall cap. Both
	 * default to 0, so with no "maxnum" extra every pick is refused.
	 */
	int num, nummax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_image_display_activity);

		gridView = (GridView) findViewById(R.id.gridview);
		backLayout = (LinearLayout) findViewById(R.id.back);
		ok_btn = (Button) findViewById(R.id.ok_btn);

		nummax = getIntent().getIntExtra("maxnum", 0);
		num = getIntent().getIntExtra("num", 0);
		// With maxnum 9 and num 3, the label starts as 完成3/9.
		ok_btn.setText("完成" + (selectImage.size() + num) + "/" + nummax);

		getImageUrl();
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(this);
		backLayout.setOnClickListener(this);
		ok_btn.setOnClickListener(this);
	}

	public void getImageUrl() {
		ContentResolver resolver = getContentResolver();
		// Column 1 is _data, the file path. The null selection and sort order return all rows in
		// the provider's default order.
		cursor = resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						"_id", "_data" }, null, null, null);

		while (cursor.moveToNext()) {
			Tools.debugLog("####### cursor   " + cursor.getString(1));
			list.add(cursor.getString(1));
			// Keeps selectBoolean the same length as list so position lookups line up.
			selectBoolean.add(false);
		}
		cursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!selectBoolean.get(position)) {
			// With nummax 9 and num 3, six taps add images, and the seventh shows the toast
			// instead.
			if (selectImage.size() + num < nummax) {
				selectImage.add(list.get(position));
				selectBoolean.set(position, true);
			} else {
				Toast.makeText(this, "图片不能多于" + nummax + "张", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			selectBoolean.set(position, false);
			// Removes the path by value, which drops its first occurrence from the selection.
			if (selectImage.contains(list.get(position))) {
				selectImage.remove(list.get(position));
			}
		}
		// Redraws the grid so the check marks follow selectBoolean.
		adapter.notifyDataSetChanged();

		ok_btn.setText("完成" + (selectImage.size() + num) + "/" + nummax);

	}

	@Override
	public void onClick(View v) {
		if (v == backLayout) {
			finish();
		}
		if (v == ok_btn) {
			Intent picIntent = new Intent();
			picIntent.putStringArrayListExtra("imagelist", selectImage);
			// Result code 2 tells the caller the list holds newly picked paths.
			setResult(2, picIntent);
			finish();
		}
	}

	class ImageAdapter extends BaseAdapter {
		ImageLoader loader;
		DisplayImageOptions options;

		public ImageAdapter() {
			loader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.image_start_error1)
					.showImageOnFail(R.drawable.image_start_error1)
					.cacheInMemory(true).cacheOnDisc(true).build();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Unused by the click handler, which reads list by position directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Reuses recycled cells through the Holder stored in the view tag, so findViewById
			// runs only when a new cell is inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.hd_image_display_item, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageview);
				holder.selected = (ImageView) convertView
						.findViewById(R.id.selected);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Reloads on every bind because a recycled cell may still show another position's
			// image.
			loader.displayImage("file://" + list.get(position),
					holder.imageView, options);
			if (selectBoolean.get(position)) {
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
			return convertView;
		}

		class Holder {
			ImageView imageView, selected;

		}

	}

}
