/*
 * Tests signing up for an activity with pictures and the gallery's pick limit, against stub data
 * in ActivityArea. The sign-up test walks the screen chain by hand. Each intent the join screen
 * starts is run as its own activity, and that activity's result is fed back through receiveResult,
 * as the system would on return. picture copies a placeholder PNG into the app's temp image folder
 * so the screens get a real file path.
 */
package com.garlevel.hd;

import static com.garlevel.hd.VoteTest.next;
import static com.garlevel.hd.VoteTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.AppTest;
import com.garlevel.huodong.HDJoinActivity;
import com.garlevel.huodong.HDJoinViewPagerActivity;
import com.garlevel.huodong.HDSelectPicActivity;
import com.garlevel.huodong.ImageDisplayActivity;
import com.garlevel.tools.PublicValue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import stubserver.ActivityArea;

public class HdJoinTest extends AppTest {

	static String picture(String name) throws Exception {
		File f = new File(PublicValue.tempImage, name);
		f.getParentFile().mkdirs();
		// REPLACE_EXISTING lets a rerun copy over a file left by an earlier run.
		Files.copy(new File("stubs/server/data/img/placeholder.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f.getPath();
	}

	/** Signing up (logged in) with pictures from the gallery; one is viewed and deleted before sending. */
	@Test
	public void signUpWithPictures() throws Exception {
		VoteTest.login(41);
		HDJoinActivity a = start(HDJoinActivity.class, new Intent().putExtra("hdId", 2));
		a.findViewById(R.id.add_pic).performClick();
		Intent select = next(a);
		HDSelectPicActivity chooser = start(HDSelectPicActivity.class, select);
		chooser.findViewById(R.id.pic).performClick();
		// Only the result code is passed back; the chooser's pic button leads the join screen to
		// open the gallery with a limit of 3.
		shadowOf(a).receiveResult(select, shadowOf(chooser).getResultCode(), null);
		Intent gallery = next(a);
		assertEquals(ImageDisplayActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(3, gallery.getIntExtra("maxnum", 0));
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(picture("hd_a.png"));
		picked.add(picture("hd_b.png"));
		// Result code 2 with the imagelist extra is the gallery's reply; two paths give two
		// thumbnails.
		shadowOf(a).receiveResult(gallery, 2, new Intent().putStringArrayListExtra("imagelist", picked));
		LinearLayout images = (LinearLayout) a.findViewById(R.id.imageLayout);
		assertEquals(2, images.getChildCount());

		images.getChildAt(0).performClick();
		Intent view = next(a);
		HDJoinViewPagerActivity pager = start(HDJoinViewPagerActivity.class, view);
		pager.findViewById(R.id.delete).performClick();
		// The pager's delete result removes the viewed picture, leaving one of the two.
		shadowOf(a).receiveResult(view, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
		assertEquals(1, images.getChildCount());

		a.findViewById(R.id.submit).performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.name)).setText("王小明");
		// The size before submitting is the index the new sign-up takes in JOINS.
		int before = ActivityArea.JOINS.size();
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> join = ActivityArea.JOINS.get(before);
		assertEquals("王小明", join.get("name"));
		// The phone was never typed; it comes from the mobile that login set.
		assertEquals("13800000000", join.get("phone"));
		assertEquals(1, ((List<?>) join.get("pics")).size());

		// the same member again, and an activity that takes no sign-ups: refused by the server
		for (int hd : new int[] { 2, 3 }) {
			HDJoinActivity b = start(HDJoinActivity.class, new Intent().putExtra("hdId", hd));
			((EditText) b.findViewById(R.id.name)).setText("王小明");
			b.findViewById(R.id.submit).performClick();
			final String expected = hd == 2 ? "您已报过名了" : "该活动不接受报名";
			waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	/** The gallery grid refuses more pictures than maxnum less those already held. */
	@Test
	public void galleryRefusesTooMany() throws Exception {
		final MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
		cursor.addRow(new Object[] { 1, picture("hd_c.png") });
		cursor.addRow(new Object[] { 2, picture("hd_d.png") });
		// A fake MediaStore provider hands back the two-row cursor, so the gallery lists these two
		// pictures.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return cursor; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		// maxnum 3 less num 2 already held leaves room for one, so the first click is taken and
		// the second refused.
		ImageDisplayActivity a = start(ImageDisplayActivity.class, new Intent().putExtra("maxnum", 3).putExtra("num", 2));
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 0);
		assertEquals("图片不能多于3张", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.ok_btn).performClick();
		// Only the one accepted picture is returned, under result code 2.
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getStringArrayListExtra("imagelist").size());
	}
}
