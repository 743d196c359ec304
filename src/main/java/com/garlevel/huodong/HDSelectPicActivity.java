/*
 * Offers three choices: take a photo, pick a picture or cancel. Every button finishes the screen.
 * Photo returns result code 4 and picture returns 5, while cancel sets nothing, so the caller gets
 * the default RESULT_CANCELED.
 */
package com.garlevel.huodong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.caldemex.tiennews.hebei.R;

/**
 * 选择照片提示
 *  */
public class HDSelectPicActivity extends Activity{

	Button photoBtn, picBtn, cancelBtn;
	
	/**
	 * Result codes the caller must match to tell the two choices apart.
	 */
	int takePhoto = 4, selectPic = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_select_activity);
		
		photoBtn = (Button) findViewById(R.id.photo);
		picBtn = (Button) findViewById(R.id.pic);
		cancelBtn = (Button) findViewById(R.id.cancel);
		
		photoBtn.setOnClickListener(new Click());
		picBtn.setOnClickListener(new Click());
		cancelBtn.setOnClickListener(new Click());
	}
	
	class Click implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v == photoBtn){
				setResult(takePhoto);
			}
			if(v == picBtn){
				setResult(selectPic);
			}
			finish();
		}
		
	}

}
