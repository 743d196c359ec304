/*
 * Checks the radio tab and its screens against the stub server: the tab's four pages and their
 * titles, an album opening the album screen and a track opening the player. The player must play,
 * pause and handle phone calls through a bound RadioService. Calls are simulated by setting the
 * TelephonyManager shadow's state, broadcasting the phone state change and idling the main looper.
 * Unknown album and news ids must end in error toasts.
 */
package com.garlevel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.UI.XListView;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.ydhb.Fragment.RadioTab;
import com.garlevel.ydhb.Fragment.radioItem.RadioFragmentItem4Subject;
import com.garlevel.ydhb.detail.SubjectDetail4ListView;
import com.garlevel.ydhb.radio.RadioDetailActivity;
import com.garlevel.ydhb.service.RadioService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class RadioTest extends MediaTestBase {

	@Test
	public void radioTabAudioListAndAlbum() {
		RadioTab tab = (RadioTab) tabFromRightMenu(R.id.radio_tab);
		final ViewPager pager = (ViewPager) tab.getView().findViewById(PublicValue.VIWEPAGERID - 1); // the id the tab gave it
		waitFor(() -> pager.getAdapter() != null);
		PagerAdapter a = pager.getAdapter();
		// Four pages whose titles are joined in order; the first page lists three news briefs.
		assertEquals(4, a.getCount());
		assertEquals("新闻快读有声读物桃子嘚吧嘚Voice秀", "" + a.getPageTitle(0) + a.getPageTitle(1) + a.getPageTitle(2) + a.getPageTitle(3));
		waitFor(() -> texts(pager).contains("今日要闻速览|午间新闻快读|晚间新闻快读|"));

		// instantiateItem hands back page 1's fragment, the albums, without turning the pager to
		// it.
		RadioFragmentItem4Subject albums = (RadioFragmentItem4Subject) a.instantiateItem(pager, 1);
		final XListView list = (XListView) albums.getView().findViewById(R.id.listView);
		waitFor(() -> PhotoNewsTest.rows(list) == 3);
		// Position 2 opens album 4401, passing its picture path in picurl.
		list.performItemClick(null, 2, 0);
		Intent i = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(SubjectDetail4ListView.class.getName(), i.getComponent().getClassName());
		assertEquals(4401, i.getIntExtra("sid", 0));
		assertEquals("/media/s4401.jpg", i.getStringExtra("picurl"));

		SubjectDetail4ListView album = Robolectric.buildActivity(SubjectDetail4ListView.class, i).setup().get();
		assertEquals("红楼梦选读", ((TextView) album.findViewById(R.id.title)).getText().toString());
		final XListView tracks = (XListView) album.findViewById(R.id.listView);
		// Tracks are listed from 第三回 down to 第一回; position 2 opens news 4307 in the player.
		waitFor(() -> texts(tracks).contains("红楼梦选读 第三回|红楼梦选读 第二回|红楼梦选读 第一回|"));
		tracks.performItemClick(null, 2, 0);
		Intent play = shadowOf(album).getNextStartedActivity();
		assertEquals(RadioDetailActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(4307, play.getIntExtra("newsID", 0));
	}

	@Test
	public void playerPlaysPausesAndYieldsToPhoneCalls() {
		Application app = RuntimeEnvironment.getApplication();
		// the host's part: the bound service and what its decoder knows of the 2 s file, which takes 3 s to load
		final RadioService svc = bindRadioService();
		// Every data source reports a 2000 ms duration and a 3000 ms preparation delay, so
		// playback starts only once the looper has advanced 3 s.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 3000));

		ActivityController<RadioDetailActivity> c = Robolectric.buildActivity(RadioDetailActivity.class,
				new Intent().putExtra("newsID", 4301)).setup();
		RadioDetailActivity d = c.get();
		waitFor(() -> texts(d.getWindow().getDecorView()).contains("今日要闻速览|"));
		assertTrue(texts(d.getWindow().getDecorView()).contains("听众小陈|2026-12-11 08:00|每天都听|"));
		long tap = SystemClock.uptimeMillis();
		d.findViewById(R.id.play).performClick();
		assertEquals(tap, SystemClock.uptimeMillis()); // the tap returns while the file loads
		// Idling 3000 ms reaches the preparation delay, after which the service is playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(svc.isPlaying());
		// 1200 ms more of playback lets the time read 00:01 and the progress bar reach at least
		// 1000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		final TextView time = (TextView) d.findViewById(R.id.palyTime);
		waitFor(() -> "00:01".equals(time.getText().toString()));
		assertTrue(((ProgressBar) d.findViewById(R.id.pbar)).getProgress() >= 1000);
		// A second tap on play pauses.
		d.findViewById(R.id.play).performClick();
		assertFalse(svc.isPlaying());
		// a missed call while the user has paused: the line going idle does not resume
		call(TelephonyManager.CALL_STATE_RINGING);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(svc.isPlaying());
		// Playing again before the answered call.
		d.findViewById(R.id.play).performClick();
		assertTrue(svc.isPlaying());

		// an answered call: paused while ringing and talking, playing again once idle
		call(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(svc.isPlaying());
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(svc.isPlaying());
		call(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(svc.isPlaying());
		// An outgoing call broadcast also stops playback, which is awaited rather than checked at
		// once.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		waitFor(() -> !svc.isPlaying());

		// Destroying the player leaves exactly one unbound service connection.
		c.destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	/** The phone's line takes this state and says so, as the system does; its broadcasts are delivered. */
	private static void call(int state) {
		// Idling after the broadcast lets receivers act on the new state before the caller's next
		// assertion.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unknownIdsAreRefused() {
		// Id 9999 is unknown to the stub server: the album screen toasts 获取数据失败 and the player
		// 数据获取失败.
		Intent i = new Intent().putExtra("sid", 9999).putExtra("title", "无").putExtra("picurl", "");
		Robolectric.buildActivity(SubjectDetail4ListView.class, i).setup();
		waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// The player is given the same device uid that bindRadioService saves.
		SharedPreferencesTools.setValue(RuntimeEnvironment.getApplication(), "uid", "dev-1", "uid");
		Robolectric.buildActivity(RadioDetailActivity.class, new Intent().putExtra("newsID", 9999)).setup();
		waitFor(() -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
