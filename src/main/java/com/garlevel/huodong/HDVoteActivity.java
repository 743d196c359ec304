/*
 * Shows the vote layout. The back row is the only wired control, and it finishes the screen
 * without setting a result.
 */
package com.garlevel.huodong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.caldemex.tiennews.hebei.R;

public class HDVoteActivity extends Activity{
	
	LinearLayout backLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_vote_activity);
		
		backLayout = (LinearLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new Click());
	}
	
	class Click implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v == backLayout){
				finish();
			}
		}
		
	}

}
