/*
 * Exposes the package-private VerticalPagerAdapter.setDataSetObserver to other packages through a
 * public observer subinterface and a static method that forwards to it.
 */
package com.garlevel.vertical.viewpager;

public final class VerticalViewPagerCompat {

	public interface DataSetObserver extends VerticalPagerAdapter.DataSetObserver {
	}

	private VerticalViewPagerCompat() {
	}

	public static void setDataSetObserver(VerticalPagerAdapter adapter,
			DataSetObserver observer) {
		adapter.setDataSetObserver(observer);
	}
}
