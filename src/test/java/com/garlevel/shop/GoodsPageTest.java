/*
 * Robolectric tests of GoodsDetailActivity for goods 5: name, price and pictures, writing a
 * comment through the comment dialog, and seeing it in GoodsCommentListActivity. The same screen
 * refuses a comment when logged out or blank, and an unknown goods id ends in a failure toast.
 * comment() fills and confirms the latest dialog, so it must follow the click that opened that
 * dialog.
 */
package com.garlevel.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevel.ydhb.consume.GoodsCommentListActivity;
import com.garlevel.ydhb.consume.GoodsDetailActivity;
import com.garlevel.ydhb.user.LoginActivity;
import com.caldemex.tiennews.hebei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class GoodsPageTest extends ShopTestBase {

	@Test
	public void goodsPageCommentsAndWritingOne() {
		login(3);
		GoodsDetailActivity a = openGoods(5);
		assertEquals("江龙茶叶", ((TextView) a.findViewById(R.id.goodsName)).getText().toString());
		assertEquals("商品价格：88.0元", ((TextView) a.findViewById(R.id.goodsPrice)).getText().toString());
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.goodsImagesLayout)).getChildCount());

		// oterCtrl opens the controls that hold writeComment and seeComment.
		a.findViewById(R.id.oterCtrl).performClick();
		a.findViewById(R.id.writeComment).performClick();
		comment("好茶，下次还买。");
		waitToast("提交成功");

		a.findViewById(R.id.seeComment).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		// The comment list is opened with the goods id in the "gid" extra.
		assertEquals(5, list.getIntExtra("gid", 0));
		GoodsCommentListActivity c = Robolectric.buildActivity(GoodsCommentListActivity.class, list).setup().get();
		final ListView lv = (ListView) c.findViewById(R.id.list);
		// More than four rows are needed before reading, so the new comment has arrived along with
		// the earlier ones.
		waitFor(() -> lv.getAdapter().getCount() > 2 + 2);
		// Position 1 holds the comment just written.
		TextView first = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.commentContent);
		assertEquals("好茶，下次还买。", first.getText().toString());
	}

	@Test
	public void commentNeedsLoginAndText() {
		logout();
		GoodsDetailActivity a = openGoods(5);
		a.findViewById(R.id.writeComment).performClick();
		// Logged out, writing a comment opens LoginActivity instead of the dialog.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login(3);
		a.findViewById(R.id.writeComment).performClick();
		// A single space counts as no text, so the comment is refused.
		comment(" ");
		waitToast("提交失败");
		Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("gid", 99)).setup();
		waitToast("获取数据失败");
	}

	static void comment(String text) {
		// Takes the dialog the last click opened; its custom view is the EditText for the comment.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
