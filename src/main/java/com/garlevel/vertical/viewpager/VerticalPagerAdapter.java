package com.garlevel.vertical.viewpager;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * Base class for a vertical PagerAdapter to write your own vertical PagerAdapter from. This class is
 * analogous to {@link android.widget.Adapter}. When you implement a PagerAdapter, you must override
 * the following methods at minimum:
 * 重写以下方法，默认最小实现方法完成PagerAdapter
 * <ul>
 * <li>{@link #instantiateItem(android.view.View, int)}</li>
 * <li>{@link #destroyItem(View, int, Object)}</li>
 * <li>{@link #getCount()}</li>
 * <li>{@link #isViewFromObject(android.view.View, Object)}</li>
 * </ul>
 * <p>
 * PagerAdapter is responsible for providing the views that represent items in a ViewPager.
 * Views provided by a PagerAdapter will be a direct child of a Container. 
 * PagerAdapter 创建的view将由ViewPager展示
 * Containers are required to implement {@link Container#requestLayout()} to properly respond
 * to children resizing/adding/removing.
 * 容器必须重写{@link Container#requestLayout()} 以适当的方式展示孩子们，
 * 
 * <p>
 * ViewPager will keep a minimum number of views in memory, adding them as the user scrolls
 * and removing them when they are no longer visible to the user. ViewPager 会加载所用view到内存中，
 * 当用户滚动时矫正view的展示及移除，
 * 
 * <p>PagerAdapter supports data set changes. Data set changes must occur on the main thread
 * and must end with a call to {@link VerticalPagerAdapter#notifyDataSetChanged()} similar to
 * AdapterView adapters derived from {@link android.widget.BaseAdapter}. 
 * 当给adapter设置数据源的时候必须放在主线程中，以{@link VerticalPagerAdapter#notifyDataSetChanged()} 
 * 结束，与BaseAdapter 相似
 * A data set change may involve pages being added, removed, or changing when that data set is
 * already being displayed.
 * ViewPager will detect most data set changes
 * automatically and will update the 
 * {@link ViewPager} display accordingly.
 * 下面的方法能检查则通知ViewPager 更新
 * {@link #getItemPosition(Object) getItemPosition}
 * for each item it knows about to see if the item can stay, if it has moved,
 * or whether it is gone.
 * When this method returns {@link #POSITION_UNCHANGED unchanged} for an item,
 * PagerAdapter will assume the item's position in the data set has not changed.
 * 当返回未变{@link #POSITION_UNCHANGED unchanged} 时，ViewPager 就认为位置未改变
 * <p>
 * ViewPager will always treat views it knows about as potentially changed and
 * rebind them.
 * ViewPager 重新绑定view 
 * Since ViewPagers only keep one page
 * of views that aren't visible off screen, this will only affect a few views at most.
 * 
 * <p>Note on threading: PagerAdapter can only be used and manipulated
 * on the UI thread.
 * 只能在主线程操作
 */
public abstract class VerticalPagerAdapter extends PagerAdapter {
	/**
	 * Only one observer is held; setting a new one replaces the previous one, and until one is set
	 * notifyDataSetChanged does nothing.
	 */
	private DataSetObserver mObserver;

	/**
	 * Return the number of views available.
	 * 
	 * @return The number of views available.
	 */
	@Override
	public abstract int getCount();

	/**
	 * Called when an instance of a Fragment should be displayed.
	 * <p>
	 * This does not imply that the pager will be showing this fragment yet - it
	 * is only "in the queue" to be shown. A fragment transaction will be
	 * started and committed to perform the work of adding the fragment as well
	 * as any future removal or replacement.
	 * 
	 * @param container
	 *            The containing View in which the fragment will be shown.
	 * @param position
	 *            The page position.
	 * @return An Object representing the selected fragment.
	 */
	@Override
	public abstract Object instantiateItem(View container, int position);

	/**
	 * Called to inform the adapter that a fragment is about to be presented for
	 * the given position.
	 * <p>
	 * This does not imply that the adapter's implementation will necessarily
	 * instantiate the view's fragment right away; only that it is acting to
	 * meet the contract of the ViewPager that a fragment is about to be
	 * displayed.
	 * 
	 * @param container
	 *            A container view that the fragments are attached to
	 */
	@Override
	public abstract void startUpdate(View container);

	/**
	 * Called when a fragment is about to be removed from the ViewPager and
	 * adapter.
	 * 
	 * 当一个Fragment将被ViewPager and adapter。移除时调用
	 * 
	 * @param container
	 *            The containing View from which the view will be removed.
	 * @param position
	 *            The page position.
	 * @param view
	 *            The Fragment to be destroyed.
	 */
	@Override
	public abstract void destroyItem(View container, int position, Object view);

	/**
	 * Called to inform the adapter that a fragment completed presenting for the
	 * given position.
	 * 
	 * 每次都会调用，告诉adapter 当前的方法已经完成
	 * 
	 * 
	 * @param container
	 *            A container view that the fragment is attached to
	 */
	@Override
	public abstract void finishUpdate(View container);

	/**
	 * Determines whether a page fragment produced by
	 * {@link #instantiateItem(android.view.View, int)} is associated with a given view
	 * object.
	 * <p>
	 * 决定是否页面view 是view 的对象
	 * 
	 * @param view
	 *            A fragment view returned by {@link #instantiateItem(android.view.View, int)}
	 *            , added as a child of the container view argument passed to
	 *            that method.
	 * @param object
	 *            An object returned by instantiateItem, may or may not be
	 *            associated with the given container view.
	 * 
	 * @return true, if fragment view is associated with the object.
	 */
	@Override
	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * Return the position of the passed item within the adapter's data set.
	 * 
	 * <p>
	 * This method MUST be implemented by all VerticalPagerAdapters used in a
	 * VerticalViewPager if that VerticalViewPager will ever change the contents
	 * of its data set from one instance state to another. Child views in a
	 * VerticalViewPager must be able to be moved from position to position or
	 * removed from the VerticalViewPager entirely.
	 * 
	 * ViewPager 中的所有绘制的view 子视图都将会影响pageadapter ，如果子View的位置要改变，或者被移除，那就需要重写这个方法
	 * 
	 * @param object
	 *            Bound Object to match - check instances using ==
	 * @return The position of the view within the adapter's data set, or
	 *         {@link #POSITION_UNCHANGED} if the object reference is unknown or
	 *         the view is flagged to be recycled by the VerticalPagerAdapter
	 */
	@Override
	public int getItemPosition(Object object) {
		// Default keeps every existing page where it is, so a data change never removes or moves
		// pages unless a subclass overrides this to return a position or POSITION_NONE.
		return POSITION_UNCHANGED;
	}

	/**
	 * Negative values so they can never collide with a real page position, which starts at 0.
	 */
	public static final int POSITION_UNCHANGED = -1;

	/**
	 * Returned from getItemPosition to mark an item as gone, as opposed to POSITION_UNCHANGED
	 * which keeps it in place.
	 */
	public static final int POSITION_NONE = -2;

	/**
	 * Overrides the base class without calling super, so observers registered through the base
	 * PagerAdapter are not notified; only the observer set through setDataSetObserver is.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Null when no pager has attached itself yet, in which case the change is silently
		// dropped.
		if (mObserver != null) {
			mObserver.onDataSetChanged();
		}
	}

	
	/**
	 * Package-private so only code in this package, such as VerticalViewPagerCompat, can attach
	 * the observer. Passing null detaches it.
	 */
	void setDataSetObserver(DataSetObserver observer) {
		mObserver = observer;
	}

	/**
	 * Save any instance state associated with this adapter and its pages that
	 * should be restored if the current UI state needs to be reconstructed.
	 * 
	 * @return Saved state for this adapter
	 */
	@Override
	public abstract Parcelable saveState();

	/**
	 * Restore any instance state associated with this adapter and its pages
	 * that was previously saved by {@link #saveState()}.
	 * 
	 * @param state
	 *            State previously saved by a call to {@link #saveState()}
	 * @param loader
	 *            A ClassLoader that should be used to instantiate any restored
	 *            objects
	 */
	@Override
	public abstract void restoreState(Parcelable state, ClassLoader loader);

	
	/**
	 * Package-private callback raised by notifyDataSetChanged; made reachable from outside the
	 * package through VerticalViewPagerCompat.DataSetObserver.
	 */
	interface DataSetObserver {

		void onDataSetChanged();
	}
}
