// Working replacement for the SlidingMenu library (jfeinstein10): a left menu and a secondary right
// menu behind the activity's content, which slides aside to show them. Written from the callers
// (MainFragment, LeftMenuFragment); only what they use.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	/** Swipes open a menu only when they start at the screen's edge. */
	public static final int TOUCHMODE_MARGIN = 0;

	/** The menu takes the place of the activity's content view (below the title bar). */
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout menuView;
	private final FrameLayout secondaryMenuView;
	private final FrameLayout aboveView;
	private int mode = LEFT;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private Drawable secondaryShadow;
	private boolean fadeEnabled;
	private float fadeDegree;
	/** 0 content, 1 left menu, -1 right menu. */
	private int state = 0;
	private ValueAnimator animator;
	private final int touchSlop;
	private final int margin;
	private boolean tracking;
	private boolean dragging;
	private float downX;
	private float downY;
	private float lastX;
	private final android.graphics.Paint fadePaint = new android.graphics.Paint();

	public SlidingMenu(Context context) {
		super(context);
		menuView = new FrameLayout(context);
		secondaryMenuView = new FrameLayout(context);
		aboveView = new FrameLayout(context);
		menuView.setVisibility(View.INVISIBLE);
		secondaryMenuView.setVisibility(View.INVISIBLE);
		addView(menuView);
		addView(secondaryMenuView);
		addView(aboveView);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) (48 * getResources().getDisplayMetrics().density);
		fadePaint.setColor(Color.BLACK);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * The touch mode argument is ignored in this stub, unlike the library, which also offers
	 * full-screen and no-swipe modes. Here swipes only ever start within the edge margin.
	 */
	public void setTouchModeAbove(int touchMode) {
		// Only TOUCHMODE_MARGIN is used, and it is the only behaviour built here.
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// The slide style argument is ignored in this stub: it always moves every child of the
		// content view into this view. The library does this only for SLIDING_CONTENT, moving the
		// single content child, and for SLIDING_WINDOW it wraps the window's decor view instead.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			aboveView.addView(child);
		}
		content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		menuView.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, menuView, true);
	}

	public void setSecondaryMenu(int layoutId) {
		secondaryMenuView.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, secondaryMenuView, true);
	}

	public boolean isMenuShowing() {
		return state != 0;
	}

	public void showMenu() {
		if (mode != RIGHT && menuView.getChildCount() > 0) {
			slideTo(1);
		}
	}

	public void showSecondaryMenu() {
		if (mode != LEFT && secondaryMenuView.getChildCount() > 0) {
			slideTo(-1);
		}
	}

	public void showContent() {
		slideTo(0);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void slideTo(int newState) {
		state = newState;
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(aboveView.getTranslationX(), newState * menuWidth());
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				setOffset((Float) a.getAnimatedValue());
			}
		});
		if (newState == 1) {
			menuView.setVisibility(View.VISIBLE);
		} else if (newState == -1) {
			secondaryMenuView.setVisibility(View.VISIBLE);
		}
		animator.start();
	}

	private void setOffset(float x) {
		aboveView.setTranslationX(x);
		menuView.setVisibility(x > 0 || state == 1 ? View.VISIBLE : View.INVISIBLE);
		secondaryMenuView.setVisibility(x < 0 || state == -1 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int menuSpec = MeasureSpec.makeMeasureSpec(Math.max(0, w - behindOffset), MeasureSpec.EXACTLY);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		menuView.measure(menuSpec, hSpec);
		secondaryMenuView.measure(menuSpec, hSpec);
		aboveView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int menuW = Math.max(0, w - behindOffset);
		menuView.layout(0, 0, menuW, h);
		secondaryMenuView.layout(w - menuW, 0, w, h);
		aboveView.layout(0, 0, w, h);
		if ((animator == null || !animator.isRunning()) && !dragging) {
			setOffset(state * menuW);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		float x = aboveView.getTranslationX();
		int menuW = menuWidth();
		if (child != aboveView && fadeEnabled && menuW > 0 && child.getVisibility() == View.VISIBLE) {
			// The menu behind starts dark and brightens as the content slides away.
			float open = Math.min(1f, Math.abs(x) / menuW);
			fadePaint.setAlpha((int) (255 * fadeDegree * (1f - open)));
			canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), fadePaint);
		} else if (child == aboveView && shadowWidth > 0) {
			if (x > 0 && shadow != null) {
				shadow.setBounds((int) x - shadowWidth, 0, (int) x, getHeight());
				shadow.draw(canvas);
			} else if (x < 0 && secondaryShadow != null) {
				int edge = getWidth() + (int) x;
				secondaryShadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
				secondaryShadow.draw(canvas);
			}
		}
		return more;
	}

	private boolean onContent(float x) {
		float left = aboveView.getTranslationX();
		return x >= left && x <= left + getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = ev.getY();
			lastX = x;
			dragging = false;
			if (state != 0) {
				// With a menu open, the visible strip of content closes it.
				tracking = onContent(x);
				return tracking;
			}
			tracking = (mode != RIGHT && menuView.getChildCount() > 0 && x < margin)
					|| (mode != LEFT && secondaryMenuView.getChildCount() > 0 && x > getWidth() - margin);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (tracking && !dragging && Math.abs(x - downX) > touchSlop
					&& Math.abs(x - downX) > Math.abs(ev.getY() - downY)) {
				dragging = true;
				lastX = x;
			}
			return dragging;
		default:
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking) {
			return false;
		}
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				if (animator != null) {
					animator.cancel();
				}
				int menuW = menuWidth();
				float max = mode != RIGHT && menuView.getChildCount() > 0 ? menuW : 0;
				float min = mode != LEFT && secondaryMenuView.getChildCount() > 0 ? -menuW : 0;
				float next = Math.max(min, Math.min(max, aboveView.getTranslationX() + x - lastX));
				lastX = x;
				aboveView.setTranslationX(next);
				menuView.setVisibility(next > 0 ? View.VISIBLE : View.INVISIBLE);
				secondaryMenuView.setVisibility(next < 0 ? View.VISIBLE : View.INVISIBLE);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				float pos = aboveView.getTranslationX();
				int half = menuWidth() / 2;
				dragging = false;
				slideTo(pos > half ? 1 : pos < -half ? -1 : 0);
			} else if (state != 0) {
				showContent();
			}
			tracking = false;
			return true;
		default:
			return true;
		}
	}
}
