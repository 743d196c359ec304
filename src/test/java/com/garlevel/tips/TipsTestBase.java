package com.garlevel.tips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevel.AppTest;
import com.garlevel.domain.Member;
import com.garlevel.tools.PublicValue;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the tips and complaints tests. */
public abstract class TipsTestBase extends AppTest {

	/**
	 * Runs before and after each test, so every test starts signed out.
	 */
	@Before
	@After
	public void logout() {
		PublicValue.USER = null;
	}

	/**
	 * Sets only the static member; nothing is saved to storage.
	 */
	static void login(int uid, String nickname) {
		PublicValue.USER = new Gson().fromJson("{\"uid\":" + uid + ",\"nickname\":\"" + nickname
				+ "\",\"mobile\":\"13800000000\"}", Member.class);
	}

	/** Rows of an XListView, without its header and footer. */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	/** The text of view id in row i (0-based) of an XListView, as the row is drawn. */
	static String row(ListView list, int i, int id) {
		// i + 1 skips the header row; a null convertView gives a freshly drawn row.
		View v = list.getAdapter().getView(i + 1, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types text into the open comment dialog and taps 提交. */
	static void submitCommentDialog(String text) {
		// The dialog's whole content view is the EditText.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dlg).getView()).setText(text);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static Intent next(Activity a) {
		// Each call consumes one started intent; a second call returns the next one, or null.
		return shadowOf(a).getNextStartedActivity();
	}
}
