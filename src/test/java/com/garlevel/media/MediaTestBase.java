package com.garlevel.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevel.AppTest;
import com.garlevel.domain.Category;
import com.garlevel.domain.Member;
import com.garlevel.server.MainServer;
import com.garlevel.tools.PublicValue;
import com.garlevel.tools.SharedPreferencesTools;
import com.garlevel.ydhb.service.RadioService;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the media tests: a host for the tabs, the texts on screen, a signed-in user. */
public abstract class MediaTestBase extends AppTest {

	@Before
	public void loggedOut() {
		// Runs before each test so every one starts logged out, whatever ran before it.
		PublicValue.USER = null;
	}

	/** Hosts a tab the way MainFragment does (a FragmentActivity holding it). */
	static <F extends Fragment> F host(F f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Executing the transaction right away means the fragment has its view by the time host
		// returns.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	/** The host's part for the radio screen: a device uid, and the player service it binds. */
	public static RadioService bindRadioService() {
		Application app = RuntimeEnvironment.getApplication();
		// Saves a device uid before the service is set up.
		SharedPreferencesTools.setValue(app, "uid", "dev-1", "uid");
		RadioService svc = Robolectric.setupService(RadioService.class);
		// Binding to RadioService yields this instance's binder, so the screen and the test share
		// one service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), svc.onBind(null));
		return svc;
	}

	/** Every text shown under v, joined by "|". */
	static String texts(View v) {
		// Unlike the main screen's helper, this one includes hidden views. Each text ends with
		// "|", so "a|b|" matches adjacent texts in order.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Signs a user in as the login screen leaves it. */
	static void signIn() {
		PublicValue.USER = new Gson().fromJson("{\"uid\":7,\"nickname\":\"小王\"}", Member.class);
	}

	/** Fills the photo and video categories from the front-page reply, as MainFragment does. */
	static void fillCategories() {
		try {
			JSONObject j = new JSONObject(new MainServer().getNewsCategoryAndADPath());
			fill(PublicValue.IMGCATEGORYS, j.getJSONArray("img_news_category"));
			fill(PublicValue.VIDEOCATEGORYS, j.getJSONArray("vedio_news_category"));
		} catch (Exception e) {
			// A failed request or parse fails the test instead of leaving the categories empty.
			throw new AssertionError(e);
		}
	}

	private static void fill(List<Category> into, JSONArray arr) throws Exception {
		// Cleared first, so repeated calls never duplicate categories.
		into.clear();
		for (int i = 0; i < arr.length(); i++) {
			into.add(new Gson().fromJson(arr.getString(i), Category.class));
		}
	}
}
