/*
 * Hosts TouSuFragment in its tab area and turns the first two tabs of a radio group into links to
 * other complaint screens. Either tab first requires a signed-in PublicValue.USER; without one it
 * opens the login screen and re-checks videoNewsTabe instead of leaving.
 */
package com.garlevel.tsbl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlevel.tools.PublicValue;
import com.garlevel.ydhb.user.LoginActivity;
import com.caldemex.tiennews.hebei.R;

public class TouSuActivity extends FragmentActivity{
	
	RadioGroup rgs;
	RadioButton videoNewsTabe;
	FragmentManager manager;
	FragmentTransaction transaction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tousu_activity);
		
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        videoNewsTabe = (RadioButton) findViewById(R.id.videoNewsTabe);

		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		TouSuFragment fragment = new TouSuFragment();
		// The fragment is added once in onCreate and committed straight away.
		transaction.add(R.id.tab_content, fragment).commit();
		
		rgs.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {		
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
												
						// The first tab opens YaoTouSuActivity and finishes this one; the return
						// after the login branch keeps it from going on.
						if(rgs.getChildAt(0).getId()==checkedId){
							if (PublicValue.USER==null){
								Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
								videoNewsTabe.setChecked(true);
								startActivity(intent);
								return;
							}
							Intent intent=new Intent(TouSuActivity.this,YaoTouSuActivity.class);
							startActivity(intent);
							finish();
						}
						 // The second tab opens MyTouSuActivity, whose load tasks read
						 // PublicValue.USER, so the null check comes first.
						 if(rgs.getChildAt(1).getId()==checkedId){
								if (PublicValue.USER==null){
									Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
									videoNewsTabe.setChecked(true);
									startActivity(intent);}
								else{
								Intent intent=new Intent(TouSuActivity.this,MyTouSuActivity.class);
								startActivity(intent);
								finish();}
								
								
							}

				
				
					}
				});
	}
	
}
