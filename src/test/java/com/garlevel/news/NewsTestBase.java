package com.garlevel.news;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlevel.AppTest;
import com.garlevel.domain.Member;
import com.garlevel.tools.PublicValue;
import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the news tests. */
public abstract class NewsTestBase extends AppTest {

	@Before
	public void loggedOut() {
		PublicValue.USER = null;
	}

	/** The member the seed data knows as uid 1, as LoginActivity leaves it. */
	static void logIn() {
		PublicValue.USER = new Gson().fromJson("{\"uid\":1,\"nickname\":\"河北读者\"}", Member.class);
	}

	/** The list's own rows (without the pull header and the load-more footer). */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static void toast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void waitRows(final ListView list, final int n) {
		waitFor(() -> rows(list) != null && rows(list).getCount() == n);
	}

	/** Pulls the list down from its top and lets go, as a user refreshes it. */
	static void pull(ListView list) {
		while (list.getFirstVisiblePosition() > 0) {
			list.scrollListBy(-list.getHeight()); // back to the top first
		}
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}
}
