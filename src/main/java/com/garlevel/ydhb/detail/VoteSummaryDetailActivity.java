/*
 * Shows one vote sub-topic's title, HTML description and image, and leads on to a voting screen.
 * onCreate runs initView first, because getIntentData writes into the title and detail views and
 * initImage uses the loader and options built there. getIntentData must also come before
 * initImage, since isHd decides how the image URL is built. The vote button picks a screen by
 * topic_type. The arrow fetches answer items, then opens a screen picked by action and closes this
 * one.
 */
package com.garlevel.ydhb.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.server.VoteServer;
import com.garlevel.systemdata.SystemDataForApp;
import com.garlevel.systemdata.SystemIntentData;
import com.garlevel.tools.FinalBitmapTools;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.vote.VoteActivity;
import com.garlevel.ydhb.vote.VoteGridActivity;
import com.garlevel.ydhb.vote.VotepieActivity;
import com.garlevel.ydhb.vote.VotetextActivity;
import com.garlevel.ydhb.vote.VotetextActivity_bak;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.caldemex.tiennews.hebei.R;

public class VoteSummaryDetailActivity extends Activity {
    private TextView title;
    private TextView detail;
    private Button voteBtn;
    Typeface typeface;
    private FinalBitmapTools bitmapTools;
    private ImageView t1_next;
    private Animation animationBottom, animationBottom1;
    private ImageView img;
    private String img_url, title_str, detail_str;
    ImageLoader loader;
    DisplayImageOptions options;
    private int votetopic_id;//投票主题id
    private int votesubtopic_id;//子主题id
    private int subtopic_type;//子主题类别
    private int topic_type;//主题类别
    /**
     * Read from the "action" extra. It selects which screen the arrow opens.
     */
    private int action = 0;
    /**
     * Read from the "postion" extra and forwarded unchanged to the next screen.
     */
    private int postion = 0;
    private VoteServer voteServer;
    /**
     * 0 builds the image URL through Tools.getPicSrc, and 1 joins the server path and img_url with
     * "/".
     */
    int isHd=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeface=Typeface.createFromAsset(getAssets(), SystemDataForApp.FONT_STYLE);
		setContentView(R.layout.vote_summary_detail);
		voteServer=new VoteServer();
		initView();
		getIntentData();
		initImage();
		initAnim();
		initListener();
	}

	private void initListener() {
    	voteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A topic_type other than 0 or 1 makes the button do nothing.
				if (topic_type==0) {
					Intent intent = new Intent(
							VoteSummaryDetailActivity.this,
							VotetextActivity_bak.class);
					// Only the topic_type 0 branch also forwards action and postion.
					intent.putExtra(SystemDataForApp.vote_action, action);
					intent.putExtra(SystemIntentData.intent_vote_postion,
							postion);

					intent.putExtra("img_url", img_url);
					intent.putExtra("title", title_str);
					intent.putExtra("des", detail_str);
					intent.putExtra("votetopic_id", votetopic_id);//传递主题id，用于获取子主题
					intent.putExtra("votesubtopic_id", votesubtopic_id);
					intent.putExtra("subtopic_type", subtopic_type);
					intent.putExtra("isHd", isHd);
					startActivity(intent);
					
				}
				
				else if(topic_type==1){
					Intent intent = new Intent(
							VoteSummaryDetailActivity.this, VoteGridActivity.class);

					intent.putExtra("img_url", img_url);
					intent.putExtra("title", title_str);
					intent.putExtra("des", detail_str);
					intent.putExtra("votetopic_id", votetopic_id);//传递主题id，用于获取子主题
					intent.putExtra("votesubtopic_id", votesubtopic_id);
					intent.putExtra("subtopic_type", subtopic_type);
					intent.putExtra("isHd", isHd);
					startActivity(intent);
				}
				
			}
		});
    	
		final View.OnClickListener openPager = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Action 0 opens VotetextActivity, 2 opens VotepieActivity, and 1 and 3 both open
				// VoteActivity. Any other value opens nothing but still finishes this screen.
				if (action == 0) {
					Intent intent = new Intent(VoteSummaryDetailActivity.this,
							VotetextActivity.class);
					intent.putExtra(SystemDataForApp.vote_action, action);
					intent.putExtra(SystemIntentData.intent_vote_postion,
							postion);
					startActivity(intent);
				} else if (action == 2) {
					Intent intent = new Intent(VoteSummaryDetailActivity.this,
							VotepieActivity.class);
					intent.putExtra(SystemDataForApp.vote_action, action);
					intent.putExtra(SystemIntentData.intent_vote_postion,
							postion);
					startActivity(intent);
				}
				if (action == 1) {
					Intent intent = new Intent(VoteSummaryDetailActivity.this,
							VoteActivity.class);
					intent.putExtra(SystemDataForApp.vote_action, action);
					intent.putExtra(SystemIntentData.intent_vote_postion,
							postion);
					startActivity(intent);
				}
				if (action == 3) {
					Intent intent = new Intent(VoteSummaryDetailActivity.this,
							VoteActivity.class);
					intent.putExtra(SystemDataForApp.vote_action, action);
					intent.putExtra(SystemIntentData.intent_vote_postion,
							postion);
					startActivity(intent);
				}

				// This screen is closed after the pager opens, so Back from the pager skips it.
				finish();
			}
		};
		// The pager reads the sub-topic's items from SystemDataForApp.voteItems: the arrow fetches
		// them off the UI thread, then opens it.
		t1_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Each tap starts its own thread, so quick repeated taps each fetch and each open
				// a screen.
				new Thread() {
					public void run() {
						// The return value is not used.
						voteServer.getAnswerItem(votetopic_id, votesubtopic_id);
						// The listener that starts the pager runs back on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								openPager.onClick(v);
							}
						});
					}
				}.start();
			}
		});
	}

	private void initAnim() {
	        animationBottom = AnimationUtils.loadAnimation(this, R.anim.tutorail_bottom);
	        animationBottom1 = AnimationUtils.loadAnimation(this, R.anim.tutorail_bottom1);
	        // Only the first animation is started, once, when the screen is created.
	        t1_next.startAnimation(animationBottom);
    }

	
	private void initImage() {
	        img = (ImageView) findViewById(R.id.img);
	        try {        	
	            // img_url comes from the intent here, not in getIntentData, so it is set only once
	            // initImage runs.
	            img_url = getIntent().getStringExtra("img_url");
	            if (img_url != null && !img_url.equals("")) {
	            	// If isHd is neither 0 nor 1, no image is requested and the view stays
	            	// visible.
	            	if (isHd==0) {
	            		loader.displayImage(PublicValue.IMAGESERVERPATH+Tools.getPicSrc(img_url), img,options);
					}else if(isHd==1){
						loader.displayImage(PublicValue.IMAGESERVERPATH+"/"+img_url, img,options);
					}
	            	
				}else{
					
					img.setVisibility(View.GONE);
				}
	        } catch (Exception e) {
	        	img.setVisibility(View.GONE);
	        }
    }

	private void getIntentData() {    	
	    	
	        title_str = getIntent().getStringExtra("title");
	        
	        detail_str = getIntent().getStringExtra("detail");
	        
	        votetopic_id=getIntent().getIntExtra("votetopic_id", 0);
	        votesubtopic_id=getIntent().getIntExtra("votesubtopic_id", 0);
	        // subtopic_type defaults to 1, while the other ids default to 0.
	        subtopic_type=getIntent().getIntExtra("subtopic_type", 1);
	        topic_type=getIntent().getIntExtra("topic_type", 0);
	        isHd=getIntent().getIntExtra("isHd", 0);
	        
	        title.setText(title_str);
	        // The description is rendered as HTML, so tags sent by the list screen show as
	        // formatting.
	        detail.setText(Html.fromHtml(detail_str));
	       
	        action = getIntent().getIntExtra("action", 0);
	       
	        postion = getIntent().getIntExtra("postion", 0);

	        // Logs action and postion at error level under the tag "http_url".
	        Log.e("http_url", action + "    " + postion);
	    
    }
	

	private void initView() {
		title=(TextView) findViewById(R.id.title);
		detail=(TextView) findViewById(R.id.detail);
		t1_next = (ImageView) findViewById(R.id.t1_next);
		voteBtn = (Button) findViewById(R.id.share);

		title.setTypeface(typeface);
		detail.setTypeface(typeface);
		voteBtn.setTypeface(typeface);

		loader = ImageLoader.getInstance();

		// These options match the sub-topic list: one placeholder for every state, memory and disk
		// caching, and square corners.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_start_error1)
		.showImageForEmptyUri(R.drawable.image_start_error1)
		.showImageOnFail(R.drawable.image_start_error1)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
	}

	public void goBack(View v){
		super.onBackPressed();
	}

}
