/*
 * Shows a vote item's title, detail text and image, all taken from the intent extras "title",
 * "detail" and "img". onCreate binds and fills the text views, then loads the image through
 * FinalBitmapTools. goBack behaves like the back key.
 */
package com.garlevel.ydhb.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.tools.FinalBitmapTools;
import com.caldemex.tiennews.hebei.R;

public class VoteDetailActivity extends Activity {

	private String title_str, detail_str, img_url;
	private TextView title, detail;
	private ImageView img;
	private FinalBitmapTools bitmapTools;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_detail);
		// This call finds the text views. It must come before initView, which writes into them.
		findViews();
		initView();
		initImage();
	}

	/**
	 * The image view is looked up here rather than in findViews. Any exception during loader setup
	 * or loading hides the image view instead of failing the screen.
	 */
	private void initImage() {
		img = (ImageView)findViewById(R.id.img);
		try {
			img_url = getIntent().getStringExtra("img");
			bitmapTools = new FinalBitmapTools(this);
			bitmapTools.forVoteImageLoader();
			bitmapTools.loadPicByUtils(img, img_url);
		}catch(Exception e) {
			img.setVisibility(View.GONE);
		}
	}

	private void initView() {
		title_str = getIntent().getStringExtra("title");
		detail_str = getIntent().getStringExtra("detail");
		title.setText(title_str);
		detail.setText(detail_str);
	}

	private void findViews() {
		title = (TextView)findViewById(com.viewpagerindicator.R.id.title);
		detail = (TextView)findViewById(R.id.detail);
	}
	
	public void goBack(View v) {
		super.onBackPressed();
	}

}
