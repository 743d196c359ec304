/*
 * Activity that only calls the base onCreate and sets no layout.
 */
package com.garlevel.huodong;

import android.app.Activity;
import android.os.Bundle;

public class HDCJActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
