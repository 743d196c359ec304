/*
 * Shows the installed version on an about screen, with a back control that closes the screen.
 */
package com.garlevel.ydhb;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;

public class OurInfoActivity extends Activity {
	LinearLayout back;
	TextView textView;
	String version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.our_info);

		back = (LinearLayout)findViewById(R.id.back);
		textView = (TextView)findViewById(R.id.version);
		// Must run before setText below, because it fills the version field that setText reads.
		getVersionName();
		back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		textView.setText(version);
	}
	
	  /**
	   * Builds the label from the installed versionName; if the package lookup fails, it uses a
	   * fixed label instead.
	   */
	  public void getVersionName(){
		  PackageManager packageManager  = getPackageManager();
		  try {
	         PackageInfo packInfo=  packageManager.getPackageInfo(getPackageName(), 0);
	          version = "当前版本是V "+packInfo.versionName;
	      } catch (PackageManager.NameNotFoundException e) {
	        version = "当前版本是 V 2.2.1";
	      }

	}
}
