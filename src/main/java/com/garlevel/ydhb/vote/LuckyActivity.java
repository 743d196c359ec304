/*
 * Shows the text passed under the "lucky" extra, which LuckyLogonActivity fills with the string
 * returned by VoteServer.submitString.
 */
package com.garlevel.ydhb.vote;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;

public class LuckyActivity extends Activity {

	TextView luckyTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luckyitem);
		Bundle bundle = this.getIntent().getExtras();
		String tex = bundle.getString("lucky");
		luckyTextView=(TextView) findViewById(R.id.lucky);
		luckyTextView.setText(tex);
	}
	

}
