/*
 * Robolectric tests of the video news flow: a video story tapped in the video tab opens the detail
 * screen by its ID, and that screen shows the story, its comments and a playing video. The second
 * test checks when the comment bar shows and what a post needs. Before each test a device code is
 * stored in preferences. The helper open builds the detail screen and waits until its title is
 * filled. Every later assertion depends on the screen's background load having finished first.
 */
package com.garlevel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.UI.XListView;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.tools.Tools;
import com.garlevel.ydhb.Fragment.VideoNewsTab;
import com.garlevel.ydhb.detail.VideoNewsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class VideoNewsTest extends MediaTestBase {

	/**
	 * Runs before every test, so each detail load finds the device code in preferences and can
	 * send it with its request.
	 */
	@Before
	public void deviceCode() {
		// MainActivity writes the device code at start; the video page sends it
		SharedPreferencesTools.setValue(RuntimeEnvironment.getApplication(), "uid", "dev-1", "uid");
	}

	/**
	 * setup() carries the activity through create, start and resume. A non-empty title is taken as
	 * the sign that the story has arrived, so callers can read views straight after.
	 */
	static ActivityController<VideoNewsDetailActivity> open(int newsID) {
		ActivityController<VideoNewsDetailActivity> c = Robolectric.buildActivity(VideoNewsDetailActivity.class,
				new Intent().putExtra("newsID", newsID)).setup();
		final TextView title = (TextView) c.get().findViewById(R.id.title);
		waitFor(() -> title.getText().length() > 0);
		return c;
	}

	@Test
	public void videoPagePlaysShowsCommentsAndKeepsPosition() {
		fillCategories();
		VideoNewsTab tab = host(new VideoNewsTab());
		final XListView list = (XListView) tab.getView().findViewById(R.id.newsListView);
		// Waits until the background load has filled two story rows; before that, a click would
		// find no data.
		waitFor(() -> PhotoNewsTest.rows(list) == 2);
		// Position 1 is the row that the intent check below ties to story 4201.
		list.performItemClick(null, 1, 0);
		Intent i = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(4201, i.getIntExtra("newsID", 0));

		ActivityController<VideoNewsDetailActivity> c = open(4201);
		VideoNewsDetailActivity d = c.get();
		// The joined view texts let whole runs of neighbouring labels be matched with one
		// contains, separated by | as the expected strings show.
		String shown = texts(d.getWindow().getDecorView());
		assertTrue(shown, shown.contains("雪后石家庄|作者：视频记者 李明　　2026-12-10 18:00|昨夜一场大雪"));
		assertTrue(shown, shown.contains("李大姐|2026-12-12 08:00|雪景真好看|"));
		assertTrue(shown.contains("2跟帖"));
		VideoView v = (VideoView) d.findViewById(R.id.videoView);
		ShadowVideoView sv = shadowOf(v);
		// The video address is the image server path plus the media path; the request further down
		// proves that this address answers.
		String url = PublicValue.IMAGESERVERPATH + "/media/video1.mp4";
		assertEquals(url, sv.getVideoURIString());
		// START means the screen already began playback during setup, with no user tap.
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		assertNotNull(Tools.executeHttpGet(url));

		// Seeking to 1500 and then pausing checks that the screen keeps the playback position: the
		// video must stop on pause, start again on resume and still report 1500.
		v.seekTo(1500);
		c.pause();
		assertEquals(ShadowVideoView.STOP, sv.getCurrentVideoState());
		c.resume();
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		assertEquals(1500, v.getCurrentPosition());
	}

	/**
	 * Story 4202 carries the closed-comments flag, while 4201 keeps comments open.
	 */
	@Test
	public void commentRules() {
		// comments closed (flag 0): no write bar
		assertEquals(View.GONE, open(4202).get().findViewById(R.id.writerComment).getVisibility());
		// open: an empty comment is refused before any post
		VideoNewsDetailActivity d = open(4201).get();
		assertEquals(View.VISIBLE, d.findViewById(R.id.writerComment).getVisibility());
		// Signing in first sends the send button to the comment dialog rather than to the login
		// screen.
		signIn();
		d.findViewById(R.id.sendCommentButton).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming while the field is still empty must give the warning toast before anything is
		// posted.
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "请填写跟帖内容".equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.sendCommentButton).performClick();
		// Each press of send builds a new dialog, so the latest one is fetched again before text
		// is typed into it.
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dlg).getView()).setText("拍得好");
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "跟帖成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
