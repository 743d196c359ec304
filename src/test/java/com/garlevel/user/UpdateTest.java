/*
 * Drives the update check against the stub server's MainArea.version while the app itself reports
 * version 1.0, from the check screen, from BackService and from the about screen. restore runs
 * after each test and resets the server version to 1.0 and haveNewsVision to false, since both are
 * static and would otherwise carry into later tests. The version parts must be compared as
 * numbers, so 1.10 counts as newer than 1.9.
 */
package com.garlevel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.AppTest;
import com.garlevel.tools.PublicValue;
import com.garlevel.ydhb.CheckUpdateActivity;
import com.garlevel.ydhb.OurInfoActivity;
import com.garlevel.ydhb.service.BackService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MainArea;

/** The update check (screen and background service) and the about screen. */
public class UpdateTest extends AppTest {

	@After
	public void restore() {
		MainArea.version = "1.0";
		PublicValue.haveNewsVision = false;
	}

	@Test
	public void checkUpdateEqualThenNewerVersion() {
		CheckUpdateActivity a = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
		assertEquals("当前版本号：v1.0", ((TextView) a.findViewById(R.id.vision)).getText().toString());
		a.findViewById(R.id.check_down).performClick();
		// Equal versions give only this toast and no dialog.
		AccountTest.toast("您当前使用的为最新版本");
		MainArea.version = "1.1";
		a.findViewById(R.id.check_down).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检查到新版本(1.1)是否更新", shadowOf(d).getMessage().toString());
		// the server has no apk signed like the app: the download is refused and says so
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountTest.toast("下载失败");
	}

	@Test
	public void backServiceNotifiesOnlyANewerVersion() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// lastVersion is cleared first, so the wait below passes only once this service run has
		// fetched the server version.
		PublicValue.lastVersion = null;
		Robolectric.buildService(BackService.class).create();
		waitFor(() -> "1.0".equals(PublicValue.lastVersion));
		// With equal versions the service records lastVersion but posts no notification.
		assertEquals(0, shadowOf(nm).size());
		MainArea.version = "1.1";
		Robolectric.buildService(BackService.class).create();
		waitFor(() -> shadowOf(nm).size() == 1);
		assertTrue(PublicValue.haveNewsVision);
		// The upgrade notification is looked up by its id, 10.
		assertEquals("升级提示", shadowOf(shadowOf(nm).getNotification(10)).getContentTitle());
	}

	@Test
	public void twoDigitPartIsNewerThanOneDigit() {
		Application app = RuntimeEnvironment.getApplication();
		// The installed versionName is changed through the shadow PackageManager, so the
		// comparison becomes 1.9 against 1.10, which a plain string comparison would rank the
		// other way round. Both the screen and BackService must still see an update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		MainArea.version = "1.10";
		CheckUpdateActivity a = Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
		a.findViewById(R.id.check_down).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("检查到新版本(1.10)是否更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildService(BackService.class).create();
		waitFor(() -> shadowOf(nm).size() == 1);
	}

	@Test
	public void aboutShowsTheVersion() {
		OurInfoActivity a = Robolectric.buildActivity(OurInfoActivity.class).setup().get();
		assertEquals("当前版本是V 1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}
}
