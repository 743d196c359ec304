/*
 * A ListView with a pull-down header that grows with the finger and a footer that starts loading
 * more rows. onTouchEvent turns downward drags at the top of the list into header height. On
 * release it either starts a refresh or collapses the header. setHeaderHeight keeps the arrow,
 * spinner and hint text in step with that height and the pullRefreshing flag. Loading more starts
 * from a footer click or, when moreOpen is set, when scrolling stops at the last row. Callers end
 * each request with stopRefresh or stopLoadMore, which clear the flags that block new requests.
 */
package com.garlevel.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldemex.tiennews.hebei.R;

/**
 * 下拉刷新、加载更多的ListView。第0行是下拉头，所以调用方的数据下标是 position-1。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means no touch is being tracked; the next event seeds it.
	 */
	private float lastY = -1;
	private IXListViewListener listener;

	private View headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * Pulling past this height (60 dp) shows the ready hint, and releasing past it starts a
	 * refresh; the header stays at this height during the refresh.
	 */
	private int headerHeight; // 松开即刷新的高度
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	private View footerView;
	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;
	private boolean footerAdded = false;
	private boolean moreOpen = false; // 滑到底部自动加载

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The list is its own scroll listener; a later setOnScrollListener call would replace it
		// and stop auto-loading.
		super.setOnScrollListener(this);
		View header = inflate(context, R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header starts at height 0, so it is hidden until pulled.
		setHeaderHeight(0);
		// Not selectable, and it occupies row 0, which shifts adapter positions by one.
		addHeaderView(header, null, false);

		footerView = inflate(context, R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer stays in the list, but its content is hidden until setPullLoadEnable(true).
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the adapter, so repeated setAdapter calls keep a single
		// footer; older Android releases required footers to be added before setAdapter.
		if (!footerAdded) { // 加载更多放在最后一行
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// Turning refresh off during a refresh leaves the header open until stopRefresh.
		if (!enable && !pullRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Enabling clears any loading state, so the footer shows its normal hint again.
		if (enable) {
			pullLoading = false;
			setFooterLoading(false);
		}
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setMoreOpen(boolean moreOpen) {
		this.moreOpen = moreOpen;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		// Only acts during a refresh, so a stray call does not collapse a header the user is still
		// pulling.
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterLoading(false);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Negative heights from an upward drag are clamped to 0 for layout, but ready is still
		// judged on the raw value.
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
		// Example: with headerHeight 120 px, a height of 130 turns the arrow 180 degrees and shows
		// the ready hint; 120 itself does not.
		boolean ready = height > headerHeight;
		// During a refresh the spinner replaces the arrow and the hint shows the loading string.
		headerArrow.setVisibility(pullRefreshing ? View.GONE : View.VISIBLE);
		headerArrow.setRotation(ready ? 180 : 0);
		headerProgress.setVisibility(pullRefreshing ? View.VISIBLE : View.GONE);
		headerHint.setText(pullRefreshing ? R.string.xlistview_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setFooterLoading(boolean loading) {
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		footerHint.setText(loading ? R.string.xlistview_loading : R.string.xlistview_footer_hint_normal);
	}

	private void startRefresh() {
		// The flag is set before resizing, so setHeaderHeight shows the spinner rather than the
		// arrow.
		pullRefreshing = true;
		setHeaderHeight(headerHeight);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Refuses while loading is disabled, a load is running or a refresh is under way, so
		// onLoadMore is not called again before stopLoadMore.
		if (!enablePullLoad || pullLoading || pullRefreshing) {
			return;
		}
		pullLoading = true;
		setFooterLoading(true);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was seen for this gesture, its first event seeds lastY.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates keep the delta unaffected by the list moving under the
			// finger.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int visible = headerContent.getLayoutParams().height;
			// The header only changes at the top of the list, and only when it is already open or
			// the finger moves down; once open, an upward move shrinks it again.
			if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
					&& (visible > 0 || deltaY > 0)) {
				// Dividing by 1.8 adds resistance: a 90 px drag grows the header by 50 px.
				setHeaderHeight((int) (visible + deltaY / 1.8f));
				// Keeps row 0 at the top, so the growing header shows instead of the list
				// scrolling.
				setSelection(0);
			}
			break;
		// Any action besides DOWN and MOVE, including UP and CANCEL, ends the gesture.
		default: // 松开
			lastY = -1;
			int height = headerContent.getLayoutParams().height;
			if (!pullRefreshing && height > 0) {
				// Releasing above the threshold starts a refresh. A shorter pull, or one made
				// after refresh was disabled, collapses the header.
				if (enablePullRefresh && height > headerHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event is always passed on, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Auto-loading needs the list idle, moreOpen set, the last row (the footer) visible, and
		// at least one data row besides the header and footer.
		if (scrollState == SCROLL_STATE_IDLE && moreOpen
				&& getLastVisiblePosition() >= getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 刷新、加载更多回调
	 */
	public interface IXListViewListener {
		/**
		 * Called once per refresh, after the header is held open; the implementer calls
		 * stopRefresh to close it.
		 */
		void onRefresh();

		/**
		 * Called when a load starts; stopLoadMore must follow before another load can begin.
		 */
		void onLoadMore();
	}
}
