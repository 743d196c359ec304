/*
 * Collects a phone number for a lucky submission and sends it off the main thread. The field is
 * prefilled from the logged-in member's mobile, and the confirm button checks the entry.
 * SubmitLuckyThread then submits phone, member id and lucky id to VoteServer, opens LuckyActivity
 * with the returned string and closes this screen.
 */
package com.garlevel.ydhb.vote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garlevel.domain.Member;
import com.garlevel.server.VoteServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.ValidateTools;
import com.caldemex.tiennews.hebei.R;

public class LuckyLogonActivity extends Activity {
	Button confirm;
	EditText editText;
	String luckyid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_layout);
		luckyid = getIntent().getStringExtra("luciyid");
		editText = (EditText) findViewById(R.id.edit);
		confirm = (Button) findViewById(R.id.confirm);
        // PublicValue.USER must already hold a member here; its mobile is shown only when it is
        // neither null nor empty.
        Member user=PublicValue.USER;
        String phone=user.getMobile();
        Log.i("tag","++++++++++++++"+phone);
        if(phone!=null&&!phone.equals(""))
        {
        	editText.setText(phone);
        }
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputPhone = editText.getText().toString();
				// Empty input gets its own toast before the format check runs.
				if(inputPhone!=null&&!"".equals(inputPhone))
				{
					if(!ValidateTools.phoneValidate(inputPhone)){
						Toast.makeText(LuckyLogonActivity.this.getApplicationContext(),"请填写合法手机号",Toast.LENGTH_SHORT).show();
					}
					else
					{
						Member u = PublicValue.USER;
						Integer uid=u.getUid();
						// luckyid comes from the "luciyid" extra and must parse as an int; the uid
						// is passed on as a string.
						SubmitLuckyThread submitLuckyThread = new SubmitLuckyThread( 
								Integer.parseInt(luckyid), uid+"", inputPhone);
						submitLuckyThread.start();	
					}

					
				}
				else{
					Toast.makeText(LuckyLogonActivity.this.getApplicationContext(),"请填写手机号",Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}

	class SubmitLuckyThread extends Thread {

		private Integer  luckyid;
		private String memberid;
		private String phone;

		public SubmitLuckyThread( Integer luckyid, String memberid,
				String phone) {
			super();
			this.luckyid = luckyid;
			this.memberid = memberid;
			this.phone = phone;
		}

		public void run() {
			VoteServer voteServer = new VoteServer();
			String lukey = voteServer.submitString(phone, memberid, luckyid);
			// The result is forwarded under the "lucky" key that LuckyActivity reads, and finish()
			// runs right after the start request.
			Intent intent = new Intent();
			intent.setClass(LuckyLogonActivity.this, LuckyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("lucky", lukey);
			intent.putExtras(bundle);
			startActivity(intent);
			LuckyLogonActivity.this.finish();
		}
	}
}
