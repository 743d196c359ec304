/*
 * Plays audio for a list of news items through one MediaPlayer that the adapter owns. Each row's
 * play button carries a Temp holding that row's seek bar and item. A click builds the stream URL
 * from the item's first image path, then either toggles pause on the loaded stream or resets the
 * player and prepares the new stream asynchronously. While the stream plays, a Timer fires each
 * second and posts to a Handler, which moves the seek bar of the row clicked last. The click,
 * completion and error callbacks all read and change the shared currentURL and mTimer.
 */
package com.garlevel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.domain.NewsPub;
import com.garlevel.tools.PublicValue;
import com.garlevel.ydhb.proxy.RadioProxy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.hebei.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RadioAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener{

	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private String currentURL = "";
	private Timer mTimer = null;
	/**
	 * Seek bar of the most recently clicked row; the timer and handler update only this one.
	 */
	SeekBar currentBar = null;
	    	
	private class Temp {
		SeekBar bar;
		NewsPub news;
	}

	
	/**
	 * Runs on the Timer thread, so it only posts a message, and it skips while the bar is pressed
	 * so progress does not move under the user's finger.
	 */
	TimerTask mTimerTask = new TimerTask() {
		
	    @Override  
	    public void run() {  
	    	if(player != null && player.isPlaying() && !currentBar.isPressed())
	        mhandler.sendEmptyMessage(0);//发送消息  
	    }  
	};  

	/**
	 * Created on the thread that builds the adapter, so the progress update runs on that thread's
	 * looper and not on the Timer thread.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage (Message msg) {

    		int position = player.getCurrentPosition();
			int duration = player.getDuration();

			if(duration > 0) {
				// Scales play time to the bar's range: max 100, position 30000 ms and duration
				// 120000 ms give 25. A duration of 0 or less leaves the bar as it is.
				long pos = (long)(currentBar.getMax()*position)/duration;
				currentBar.setProgress((int)pos);
			}
    	};
    };	
	Context context;
	List<NewsPub> list;
	LayoutInflater inflater;
	RadioProxy proxy;
	private MediaPlayer player;
	DisplayImageOptions options;
	public RadioAdapter(List<NewsPub> list , Context context , RadioProxy proxy) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.proxy = proxy;
		// One player serves the whole list, so starting another row's stream stops the current
		// one.
		player = new MediaPlayer(); 
		player.setOnCompletionListener(this);
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.image_start_error1)			// 设置图片下载期间显示的图片
						.showImageForEmptyUri(R.drawable.image_start_error1)		// 设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(R.drawable.image_start_error1)	    		// 设置图片加载或解码过程中发生错误显示的图片		
						.cacheInMemory(true)										// 设置下载的图片是否缓存在内存中
						.cacheOnDisc(true)											// 设置下载的图片是否缓存在SD卡中
						.considerExifParams(true)									// 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.displayer(new RoundedBitmapDisplayer(0))					// 设置成圆角图片
						.build();													// 构建完成
	}

	public int getCount() {
		return this.list == null ? 0 : this.list.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		
		final NewsPub one = this.list.get(position);
		Holder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.radio_list_item, null);
			holder = new Holder();
			holder.titleTxt = (TextView)convertView.findViewById(R.id.title);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.playBtn = (Button)convertView.findViewById(R.id.paly);
			holder.bar = (SeekBar)convertView.findViewById(R.id.seekbar);
		} else {
			holder = (Holder)convertView.getTag();
		}
		holder.titleTxt.setText(one.getTitle());
		holder.content.setText(one.getBody());
		holder.playBtn.setOnClickListener(new OnClick());
		
		
		// Temp ties each button to its own bar and item, so one listener class can serve every
		// row; the tag is rebuilt on each bind because rows are recycled.
		Temp temp = new Temp();
		temp.bar = holder.bar;
		temp.news = one;
		holder.playBtn.setTag(temp);
		convertView.setTag(holder);
		return convertView;
	}

	private class Holder {
		public Button playBtn;
		public SeekBar bar;
		public TextView titleTxt;
		public TextView content;
	}
	
	public void onCompletion(MediaPlayer player) {
		player.stop();  
        player.reset();  
        // Nulling the timer lets the next click create and schedule a new one.
        mTimer.cancel();
        this.mTimer = null;
        // The player is reset, so the next click on the same item loads it again.
        currentURL = "";
	}

	/**
	 * Stops the seek bar timer and frees the player. The screen that shows the list calls this
	 * when it is destroyed; nothing plays after it.
	 */
	public void release() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		player.release();
	}

	public void onPrepared(MediaPlayer player) {
		// Called once prepareAsync from onClick finishes, so playback starts only when the stream
		// is ready.
		player.start();
	}

	/**
	 * A stream that fails to load resets the player and says so; the next click on the same item
	 * loads it again.
	 */
	public boolean onError(MediaPlayer player, int what, int extra) {
		player.reset();
		currentURL = "";
		Toast.makeText(context.getApplicationContext(), R.string.unplay, Toast.LENGTH_SHORT).show();
		// Returning true marks the error as handled, so the completion callback is not also
		// called.
		return true;
	}
	
	class OnClick implements View.OnClickListener {

		public OnClick(SeekBar bar) {
			currentBar = bar;
		}

		public OnClick() {
			
		}

		public void onClick(View v) {

			Temp temp = (Temp)(v.getTag());
			currentBar = temp.bar;
			NewsPub one = temp.news;
			String url = PublicValue.IMAGESERVERPATH + one.getImages().get(0).getPicsrc();
			if(mTimer == null) {
				mTimer = new Timer();
				// A TimerTask can be scheduled only once, so each new Timer gets a fresh wrapper
				// that calls the shared mTimerTask, first at once and then every 1000 ms.
				mTimer.schedule(new TimerTask() { public void run() { mTimerTask.run(); } }, 0, 1000);
			}
			// Clicking the item that is already loaded toggles pause and resume. Any other item
			// stops and resets the player and then prepares the new URL off the UI thread;
			// onPrepared starts it.
			if(currentURL.equals(url)) {
				if(player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
			} else {
				try {
					// stop and reset return the player to its idle state, so setDataSource is
					// allowed whatever the player was doing before.
					player.stop();
					player.reset();
					player.setDataSource(url);
					player.prepareAsync();
					// currentURL changes only once loading has begun. If loading fails, the next
					// click on the same item retries the full load.
					currentURL = url; 
				} catch (Exception e) {
					// A failure here only logs and shows the unplay message; the timer started
					// above keeps running.
					e.printStackTrace();
					Toast.makeText(context.getApplicationContext(), R.string.unplay, Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and only ever added to, so a URI fades in only on its first completed load across
		 * all instances.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
