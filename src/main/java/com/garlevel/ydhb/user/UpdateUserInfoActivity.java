/*
 * Shows the signed-in member's avatar and nickname, saves a new nickname, and logs the member out.
 * onCreate loads the member from Tools.getUserInfo and closes at once when there is none. One
 * click listener handles back, logout and save by comparing the clicked view. Saving runs SaveTask
 * off the main thread; on success the returned Member replaces the member in the field, in
 * PublicValue.USER and in saved storage, so all three stay in step.
 */
package com.garlevel.ydhb.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.domain.Member;
import com.garlevel.server.UserServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.Tools;
import com.caldemex.tiennews.hebei.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人信息：修改昵称、退出登录
 */
public class UpdateUserInfoActivity extends Activity {
	LinearLayout backBtn;
	ImageView head;
	TextView userName;
	EditText nickname;
	Button saveBtn, logoutBtn;
	/**
	 * Member shown here; set in onCreate and replaced by each successful save. SaveTask reads its
	 * uid.
	 */
	Member user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user_info);
		backBtn = (LinearLayout) findViewById(R.id.back);
		head = (ImageView) findViewById(R.id.head);
		userName = (TextView) findViewById(R.id.userName);
		nickname = (EditText) findViewById(R.id.nickname);
		saveBtn = (Button) findViewById(R.id.save);
		logoutBtn = (Button) findViewById(R.id.logout);
		user = Tools.getUserInfo(this);
		// Without a member there is nothing to show; returning here also skips wiring the buttons.
		if (user == null) {
			finish();
			return;
		}
		userName.setText(user.getNickname());
		nickname.setText(user.getNickname());
		String path = user.getAvatar_path();
		// The literal text "null" is treated like a missing path, so the default head image shows.
		if (path == null || path.equals("") || path.equals("null")) {
			head.setImageResource(R.drawable.right_head);
		} else {
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.right_head)
					.showImageForEmptyUri(R.drawable.right_head).showImageOnFail(R.drawable.right_head).build();
			ImageLoader.getInstance().displayImage(path.startsWith("http://") ? path
					: PublicValue.IMAGESERVERPATH + Tools.getPicSrc(path), head, options);
		}
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == backBtn) {
					finish();
				} else if (v == logoutBtn) {
					// Logout clears both the in-memory member and the saved one before closing.
					PublicValue.USER = null;
					Tools.saveUserInfo(null, UpdateUserInfoActivity.this);
					Toast.makeText(UpdateUserInfoActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
					finish();
				} else if (v == saveBtn) {
					String name = nickname.getText().toString().trim();
					if (name.equals("")) {
						Toast.makeText(UpdateUserInfoActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
					} else {
						new SaveTask().execute(name);
					}
				}
			}
		};
		backBtn.setOnClickListener(click);
		logoutBtn.setOnClickListener(click);
		saveBtn.setOnClickListener(click);
	}

	private class SaveTask extends AsyncTask<String, Integer, Member> {
		@Override
		protected Member doInBackground(String... params) {
			// Runs off the main thread; a null Member from the server counts as failure in
			// onPostExecute.
			return new UserServer().updateNickname(user.getUid().intValue(), params[0]);
		}

		@Override
		protected void onPostExecute(Member m) {
			if (m == null) {
				Toast.makeText(UpdateUserInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				return;
			}
			user = m;
			PublicValue.USER = m;
			Tools.saveUserInfo(m, UpdateUserInfoActivity.this);
			// Only the header text is refreshed; the edit field keeps what was typed.
			userName.setText(m.getNickname());
			Toast.makeText(UpdateUserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
		}
	}
}
