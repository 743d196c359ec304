/*
 * Feeds JPush broadcasts straight into PushRecevier.onReceive and checks what the app does with
 * them. push builds such an intent with the payload as a JSON string in EXTRA_EXTRA (id 7, type 0
 * gives {"id":7,"type":0}) and the title in EXTRA_ALERT. A received notification must be stored,
 * so that PushNewsActivity lists it under 我的消息, loads the list page by page, and opens the detail
 * on a row click. An opened notification starts MainActivity while no running task is reported,
 * and otherwise opens the detail screen directly.
 */
package com.garlevel.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.AppTest;
import com.garlevel.UI.XListView;
import com.garlevel.ydhb.PushNewsActivity;
import com.garlevel.ydhb.detail.ImgNewsDetailActivity;
import com.garlevel.ydhb.detail.NewsDetailActivity;
import com.garlevel.ydhb.receiver.PushRecevier;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Received pushes are kept, listed in 我的消息 and open their screens. */
public class PushTest extends AppTest {

	static Intent push(String action, int id, int type, String title) {
		Intent i = new Intent(action);
		i.putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":" + id + ",\"type\":" + type + "}");
		i.putExtra(JPushInterface.EXTRA_ALERT, title);
		return i;
	}

	@Test
	public void receivedPushListsAndOpens() {
		Context c = RuntimeEnvironment.getApplication();
		new PushRecevier().onReceive(c, push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 7, 0, "推送新闻"));
		PushNewsActivity a = Robolectric.buildActivity(PushNewsActivity.class).setup().visible().get();
		assertEquals("我的消息", ((TextView) a.findViewById(R.id.goodsInfo)).getText().toString());
		final XListView list = (XListView) a.findViewById(R.id.listView);
		waitFor(() -> CollectTest.rows(list) == 1);
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(7, next.getIntExtra("newsID", -1));
	}

	@Test
	public void loadMoreAfterComingBackAddsNoRowTwice() {
		Context c = RuntimeEnvironment.getApplication();
		for (int id = 1; id <= 12; id++) {
			new PushRecevier().onReceive(c, push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, id, 0, "推送" + id));
		}
		ActivityController<PushNewsActivity> screen = Robolectric.buildActivity(PushNewsActivity.class).setup().visible();
		final XListView list = (XListView) screen.get().findViewById(R.id.listView);
		// Twelve pushes but ten rows: the first page shows ten, and the footer tap below loads the
		// other two.
		waitFor(() -> CollectTest.rows(list) == 10);
		View more = list.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		waitFor(() -> CollectTest.rows(list) == 12);
		screen.pause().stop().restart().resume(); // a detail screen opened, then back
		// A second load-more after coming back must add nothing new. The test waits for the
		// footer's progress bar to hide, meaning that load has ended, and then expects still 12
		// rows rather than the last two appended again.
		more.performClick();
		final View loading = list.findViewById(R.id.xlistview_footer_progressbar);
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(12, CollectTest.rows(list));
	}

	@Test
	public void openedPushStartsTheAppOrTheDetail() {
		Context c = RuntimeEnvironment.getApplication();
		new PushRecevier().onReceive(c, push(JPushInterface.ACTION_NOTIFICATION_OPENED, 8, 1, "图片"));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// With no running task set on the shadow ActivityManager, the receiver starts MainActivity
		// by class name and hands on newsID and type.
		assertEquals("com.garlevel.ydhb.MainActivity", next.getComponent().getClassName());
		assertEquals(8, next.getIntExtra("newsID", -1));
		assertEquals(1, next.getIntExtra("type", -10));
		// the app already running: the detail opens directly
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// A task whose top and base activity is PushNewsActivity makes the app look already
		// running, so the same payload with type 1 now opens ImgNewsDetailActivity directly.
		task.topActivity = task.baseActivity = new ComponentName(c, PushNewsActivity.class);
		shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		new PushRecevier().onReceive(c, push(JPushInterface.ACTION_NOTIFICATION_OPENED, 8, 1, "图片"));
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImgNewsDetailActivity.class.getName(), next.getComponent().getClassName());
	}
}
