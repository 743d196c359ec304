/*
 * Posts a tip with pictures from the camera and the gallery, then finds it in the user's own list
 * and first in the square list. pick taps add_image, picks a source in the dialog, and answers the
 * started picker with a made-up bitmap. fill types a title and fixed content and submits. Both
 * helpers are static so that TouSuTest can reuse them on its complaint form.
 */
package com.garlevel.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.tsbl.BaoLiaoActivity;
import com.garlevel.tsbl.MyBaoLiaoActivity;
import com.garlevel.tsbl.YaoBaoLiaoActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.TipsArea;

/** Posting a tip with pictures from the camera and the gallery, then seeing it listed. */
public class YaoBaoLiaoTest extends TipsTestBase {

	/**
	 * At 31 characters this fits the 20 to 200 range the form checks.
	 */
	static final String CONTENT = "建设街北口的路面塌陷了一个大坑，已经有电动车摔倒，请尽快修补。";

	@Test
	public void postsTipWithThreePicturesAndSeesItInListAndMyTips() {
		login(31, "报料人");
		YaoBaoLiaoActivity a = Robolectric.buildActivity(YaoBaoLiaoActivity.class).setup().get();
		// One camera picture and two gallery pictures give three thumbnails.
		pick(a, AlertDialog.BUTTON_POSITIVE, MediaStore.ACTION_IMAGE_CAPTURE);
		pick(a, AlertDialog.BUTTON_NEGATIVE, Intent.ACTION_GET_CONTENT);
		pick(a, AlertDialog.BUTTON_NEGATIVE, Intent.ACTION_GET_CONTENT);
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.imageLayout)).getChildCount());
		// a fourth picture is refused before any picker opens
		a.findViewById(R.id.add_image).performClick();
		// The negative button is the gallery.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs the click handler, which refuses with a toast and starts no picker.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("图片不能多于3张", toast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		final int before = TipsArea.tips.size();
		fill(a, "建设街路面塌陷");
		// Waits for the stub to grow by one and for the success toast.
		waitFor(() -> TipsArea.tips.size() == before + 1 && "成功提交".equals(toast()));
		// The stub puts the newest tip at index 0.
		assertEquals("建设街路面塌陷", TipsArea.tips.get(0).title);
		assertEquals(3, TipsArea.tips.get(0).pics.size());
		// A successful post moves on to the user's own tip list.
		assertEquals(MyBaoLiaoActivity.class.getName(), next(a).getComponent().getClassName());

		MyBaoLiaoActivity my = Robolectric.buildActivity(MyBaoLiaoActivity.class).setup().get();
		final ListView mine = (ListView) my.findViewById(R.id.baoliao_list);
		waitFor(() -> rows(mine) > 0);
		assertEquals("建设街路面塌陷", row(mine, 0, R.id.baoliao_title));
		BaoLiaoActivity square = Robolectric.buildActivity(BaoLiaoActivity.class).setup().get();
		final ListView all = (ListView) square.findViewById(R.id.baoliao_list);
		// The square list shows its first page of seven, with the new tip on top.
		waitFor(() -> rows(all) == 7);
		assertEquals("建设街路面塌陷", row(all, 0, R.id.baoliao_title));
	}

	@Test
	public void emptyTitleAndShortContentAreRefused() {
		login(31, "报料人");
		YaoBaoLiaoActivity a = Robolectric.buildActivity(YaoBaoLiaoActivity.class).setup().get();
		int before = TipsArea.tips.size();
		fill(a, "");
		assertEquals("请输入报料标题", toast());
		((EditText) a.findViewById(R.id.baoliao_title)).setText("标题");
		((EditText) a.findViewById(R.id.baoliao_detail)).setText("太短");
		// "太短" is 2 characters, under the 20 minimum.
		a.findViewById(R.id.baoliao_submit).performClick();
		assertEquals("内容在20与200之间", toast());
		assertEquals(before, TipsArea.tips.size());
	}

	static void fill(Activity a, String title) {
		((EditText) a.findViewById(R.id.baoliao_title)).setText(title);
		((EditText) a.findViewById(R.id.baoliao_detail)).setText(CONTENT);
		((EditText) a.findViewById(R.id.name)).setText("张三");
		// Submits without waiting. Callers wait for the result or check a refusal toast.
		a.findViewById(R.id.baoliao_submit).performClick();
	}

	/** Taps add_image, chooses 相机 or 相册 and answers the picker the code starts. */
	static void pick(Activity a, int button, String action) {
		// add_image opens a dialog whose buttons choose the source: the positive button is the
		// camera and the negative is the gallery, as the callers use them.
		a.findViewById(R.id.add_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the button's handler, so the picker intent is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		// A 40 by 30 bitmap is enough for a thumbnail.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		Intent result = new Intent();
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
			// For a camera result the bitmap travels in the data extra.
			result.putExtra("data", photo);
		} else {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, png);
			// nanoTime makes each URI unique, so repeated gallery picks do not share one
			// registered stream.
			Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
			shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
			result.setData(uri);
		}
		// Delivers the answer as if the picker returned RESULT_OK for the intent the activity
		// started.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
		// Idling lets the activity decode the picture and add its thumbnail before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
