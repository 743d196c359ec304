/*
 * Shows the fixed layout activity_wngz_detail and loads no data. goBack does what the Back key
 * does.
 */
package com.garlevel.ydhb.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.caldemex.tiennews.hebei.R;

public class WNGZDetailActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wngz_detail);
		
	}
	public void goBack(View view){
		
		super.onBackPressed();
	}

}
