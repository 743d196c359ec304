/*
 * Robolectric tests of GoodsIusseActivity, the two-step goods publishing form. Step one takes the
 * name, summary and at least one photo; step two takes address, phone, number and price; then
 * publish. seedCategories writes the category preference and logs member 4 in before every test.
 * addPhoto stands in for the camera by returning a bitmap as the activity result. The tests check
 * the published goods through GoodsServer and ShopArea, the toasts for missing fields, and a
 * failed upload to an unreachable address.
 */
package com.garlevel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlevel.domain.GoodsPub;
import com.garlevel.server.GoodsServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.ydhb.consume.GoodsDetailActivity;
import com.garlevel.ydhb.consume.GoodsIusseActivity;
import com.caldemex.tiennews.hebei.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ShopArea;

public class PublishGoodsTest extends ShopTestBase {

	/** As the start leaves it: the categories of getFrontPageAd.do in the "goods_category" preference, and one without sub-categories. */
	@Before
	public void seedCategories() {
		// Three top categories: 食品 with two sub-categories, 家居 with one, and 其他 (id 33) with none.
		SharedPreferencesTools.setValue(RuntimeEnvironment.getApplication(), "goods_category",
				"[{\"id\":31,\"title\":\"食品\",\"categories\":[{\"id\":311,\"title\":\"特产\"},{\"id\":312,\"title\":\"酒水\"}]},"
						+ "{\"id\":32,\"title\":\"家居\",\"categories\":[{\"id\":321,\"title\":\"家电\"}]},"
						+ "{\"id\":33,\"title\":\"其他\",\"categories\":[]}]", "goods_category");
		login(4);
	}

	@Test
	public void publishGoodsWithAPicture() {
		GoodsIusseActivity a = Robolectric.buildActivity(GoodsIusseActivity.class, fromRightMenu(R.id.goods_issue)).setup().get();
		text(a, R.id.goodsName, "自家腌菜");
		text(a, R.id.goods_summary, "农家坛子腌制，一斤装。");
		addPhoto(a);
		// With the fields and photo present, next_step1 hides step one and shows step two.
		a.findViewById(R.id.next_step1).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.step1).getVisibility());
		a.findViewById(R.id.publish).performClick();
		// Publishing with the step-two fields empty is refused on the address first.
		waitToast("请输入所在地点");
		text(a, R.id.address, "江龙市东街3号");
		text(a, R.id.phone, "13900000004");
		text(a, R.id.goods_number, "5");
		text(a, R.id.goods_price, "15");
		a.findViewById(R.id.publish).performClick();
		waitToast("发布成功");
		// After publishing, the form's dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The newest goods is taken from the first page of GoodsServer's list and opened to check
		// its name and single picture.
		GoodsPub latest = new GoodsServer().getGoodsData(-1, 12).get(0);
		GoodsDetailActivity page = openGoods(latest.getId());
		assertEquals("自家腌菜", ((TextView) page.findViewById(R.id.goodsName)).getText().toString());
		assertEquals(1, ((LinearLayout) page.findViewById(R.id.goodsImagesLayout)).getChildCount());
	}

	/** A category without sub-categories, picked after one with them: the goods go up under it. */
	@Test
	public void categoryWithoutSubCategories() {
		GoodsIusseActivity a = Robolectric.buildActivity(GoodsIusseActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle(); // 食品 and its 特产 picked
		((Spinner) a.findViewById(R.id.goodsType)).setSelection(2);
		// Setting selection 2 picks 其他; idling runs the Spinner's selection callback before the
		// form is filled.
		shadowOf(Looper.getMainLooper()).idle();
		text(a, R.id.goodsName, "手工皂");
		text(a, R.id.goods_summary, "草木灰手工制作。");
		addPhoto(a);
		a.findViewById(R.id.next_step1).performClick();
		secondStep(a, "2", "8");
		a.findViewById(R.id.publish).performClick();
		waitToast("发布成功");
		try {
			// The goods just published are at index 0 of ShopArea.goods; categoryid must be 33,
			// the top category itself, since it has no sub-category to use.
			assertEquals(33, ShopArea.goods.get(0).get("categoryid").getAsInt());
		} finally {
			ShopArea.goods.remove(0); // the shop tab test counts on the seeded goods
		}
	}

	@Test
	public void missingFieldsAndFailedUploadAreRefused() {
		GoodsIusseActivity a = Robolectric.buildActivity(GoodsIusseActivity.class).setup().get();
		// Empty fields stop step one at the name; the photo check comes after the name and summary
		// are filled.
		a.findViewById(R.id.next_step1).performClick();
		waitToast("请输入商品名");
		text(a, R.id.goodsName, "旧书");
		text(a, R.id.goods_summary, "九成新。");
		a.findViewById(R.id.next_step1).performClick();
		waitToast("请填加商品图片");
		addPhoto(a);
		a.findViewById(R.id.next_step1).performClick();
		secondStep(a, "1", "5");
		String address = PublicValue.ADDRESS;
		// Port 9 on localhost is unreachable, so the upload fails.
		PublicValue.ADDRESS = "http://127.0.0.1:9/";
		PublicValue.ToTestModle();
		try {
			a.findViewById(R.id.publish).performClick();
			waitToast("发布失败");
		} finally {
			PublicValue.ADDRESS = address;
			// ToTestModle runs again after ADDRESS is restored, so later tests do not keep the
			// unreachable address.
			PublicValue.ToTestModle();
		}
		// The dialog is closed even when publishing fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void secondStep(Activity a, String number, String price) {
		text(a, R.id.address, "江龙市");
		text(a, R.id.phone, "13900000004");
		text(a, R.id.goods_number, number);
		text(a, R.id.goods_price, price);
	}

	static void addPhoto(GoodsIusseActivity a) {
		final LinearLayout thumbs = (LinearLayout) a.findViewById(R.id.imageLayout);
		int before = thumbs.getChildCount();
		// The add-image click opens a choice dialog; its positive button leads to the camera
		// intent that is then answered.
		a.findViewById(R.id.addImage).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the camera activity is started for a result before the shadow is
		// asked for it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// The 40x30 bitmap in the "data" extra takes the place of a camera thumbnail.
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, result);
		// Success is one more thumbnail in imageLayout than before the call, so addPhoto works
		// whether or not photos were added earlier.
		waitFor(() -> thumbs.getChildCount() == before + 1);
	}
}
