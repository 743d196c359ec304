/*
 * Implements a two-pane slider. Child 0 is stretched to the full width and child 1 to three
 * quarters of it. The visible pane is chosen by moving child 0's leftMargin between 0, where the
 * left pane is fully shown, and minus three quarters of the width. Touches arrive through the view
 * passed to setScrollEvent, and a drag counts only when its down point or a move point lies within
 * slideinNumber pixels of either edge of this view's width. On release, drag distance or fling
 * speed picks a target, and ScrollTask animates the margin there, then records which pane is
 * visible.
 */
package com.garlevel.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.garlevel.tools.Tools;

@SuppressLint("ClickableViewAccessibility")
public class SlidingLayoutRight extends LinearLayout implements View.OnTouchListener {

    /**
     * 当前手势是否要进行左右滑动。
     */
    public boolean isWantToSliding=false;
    /**
     * 判断是否绑定真实布局后的第一次进行滑动
     */
    public boolean isFristMove=true;
    /**
     * 按下事件中的x坐标。
     */
    private float xDown;
    /**
     * 移动事件中的x坐标。
     */
    private float xMove;
    /**
     * 手指抬起事件中的x坐标。
     */
    private float xUp;

    private float yDown;
    private float yMove;
    private float yUP;
    /**
     * 在屏幕进出数调节敏感度
     */
    public int slideinNumber=20;

    /**
     * 屏幕宽度值。
     */
    private int screenWidth;

    /**
     * 界面可滚动的右边界。
     */
    private int rightEdge = 0;

    /**
     * 界面可滚动的左边界。
     */
    private int leftEdge = (int) (screenWidth * 0.75 * -1);

    /**
     * 左侧布局对象。
     */
    private View leftLayout;

    /**
     * 内容布局对象。
     */
    private View rightLayout;

    /**
     * 内容布局的参数。
     */
    private MarginLayoutParams rightLayoutParams;

    /**
     * 左侧布局当前的参数。
     */
    private MarginLayoutParams leftLayoutParams;

    /**
     * 左侧布局的留白宽度。
     */
    private int leftLayoutPadding = (int) (screenWidth * 0.25);

    /**
     * 记录当前左侧布局是否可见。
     */
    private boolean isLeftLayoutVisible = true;

    /**
     * 用于绑定需要添加滑动事件的view
     */
    private View mBindView;

    /**
     * 速度追踪器
     */
    private VelocityTracker mVelocityTracker;

    /**
     * 每秒移动200个像素就视为要滚动到下一个页面了。
     */
    public static final int SNAP_VELOCITY = 200;

    public SlidingLayoutRight(Context context, AttributeSet attrs) {
        // Sizes are unknown here: the screenWidth-based field initialisers yield 0, and onLayout
        // sets the real edge and padding values.
        super(context, attrs);
    }

    /**
     * 绑定view的滑动事件
     * @param bindView
     */
    public void setScrollEvent(View bindView){

        // Touch handling begins only after this call; the bound view gets this layout as its
        // single OnTouchListener, replacing any earlier one.
        mBindView = bindView;
        mBindView.setOnTouchListener(this);
    }

    /**
     * 滚动到左侧布局。
     */
    public void scrollToLeftLayout() {
        // A step of +50 moves the margin toward 0. For width 1080, starting from -810, ScrollTask
        // publishes 16 steps 20 ms apart, then clamps to 0 and marks the left pane visible.
        new ScrollTask().execute(50);
    }

    /**
     * 滚动到右侧内容布局。
     */
    public void scrollToRightLayout() {
        // A step of -50 runs the same loop toward leftEdge and marks the left pane hidden when it
        // finishes.
        new ScrollTask().execute(-50);
    }

    /**
     * 左侧布局当前是否可见。如果完全显示或部分显示都会返回true，完全隐藏才返回false。
     *
     * @return 左侧布局可见返回true，否则返回false。
     */
    public boolean isLeftLayoutVisible() {
        // Starts true and changes only when a ScrollTask finishes, so during a drag it reflects
        // the last completed scroll, not the current margin.
        return isLeftLayoutVisible;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);

            // Recomputed on every layout pass. For width 1080, leftEdge is -810 and
            // leftLayoutPadding is 270, while rightEdge stays 0.
            screenWidth = this.getWidth();
            leftEdge = (int) (screenWidth * 0.75 * -1);
            leftLayoutPadding = (int) (screenWidth * 0.25);

            if (changed) {

                // Child params are rewritten only when bounds change. The casts need two children
                // using MarginLayoutParams; a missing child or a different type ends in the catch
                // below.
                leftLayout = getChildAt(0);
                leftLayoutParams = (MarginLayoutParams) leftLayout.getLayoutParams();
                Log.e("debug", "before : " + leftLayoutParams.width + " margin : " + leftLayoutParams.leftMargin);

                // 设置左侧布局的宽度为屏幕的宽度
                leftLayoutParams.width = screenWidth;
                Log.e("debug", "after : " + leftLayoutParams.width);
                // Puts the left pane fully in view after each size change, regardless of the
                // visibility flag.
                leftLayoutParams.leftMargin = 0;
                leftLayout.setLayoutParams(leftLayoutParams);

                rightLayout = getChildAt(1);
                rightLayoutParams = (MarginLayoutParams) rightLayout.getLayoutParams();
                Log.e("debug", "before : " + rightLayoutParams.width + " margin : " + rightLayoutParams.leftMargin);

                // With the left child at full width and the content at 75%, a margin of leftEdge
                // leaves the left child's last quarter on screen beside the content.
                rightLayoutParams.width = (int) (screenWidth * 0.75);
                Log.e("debug", "after : " + rightLayoutParams.width);
                rightLayoutParams.leftMargin = 0;
                rightLayout.setLayoutParams(rightLayoutParams);
            }
        } catch (Exception e) {
            // Any exception here is logged through Tools.debugLog and swallowed, so later touches
            // use whatever fields were already set.
            Tools.debugLog(e.getMessage());
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is fed to the tracker, sliding or not, so the release velocity reflects the
        // whole gesture.
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Example for width 1080 and slideinNumber 20: a down at x = 15 or x = 1065 starts
                // a slide, but one at x = 500 does not.
                xDown = event.getRawX();
                // 如果手指按下的位置在屏幕的两边时才进行让左右页面移动
                if((xDown <=slideinNumber)|(xDown>=screenWidth-slideinNumber)){
                    isWantToSliding=true;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                xMove = event.getRawX();
                // A gesture that began outside the edge bands still becomes a slide once a move
                // enters one; isFristMove then stays false until release.
                if(!isWantToSliding&&isFristMove){
                    if((xMove <=slideinNumber)|(xMove>=screenWidth-slideinNumber)){
                        isWantToSliding=true;
                        isFristMove=false;
                    }
                }

                if(isWantToSliding) {
                    Log.v("yyyy", "want to left");
                    // The drag offset is applied from the last settled state: 0 when the left pane
                    // is visible, leftEdge when it is hidden. For width 1080 and a hidden pane
                    // dragged right 300, the margin is -810 + 300 = -510.
                    int distanceX = (int) ((xMove - xDown));
                    if (isLeftLayoutVisible) {
                        leftLayoutParams.leftMargin = distanceX;
                    } else {
                        leftLayoutParams.leftMargin = leftEdge + distanceX;

                    }
                    // The clamps keep the margin within leftEdge..0, so a drag past either end
                    // stops at that end.
                    if (leftLayoutParams.leftMargin < leftEdge) {
                        leftLayoutParams.leftMargin = leftEdge;
                    } else if (leftLayoutParams.leftMargin > rightEdge) {
                        leftLayoutParams.leftMargin = rightEdge;
                    }

                    leftLayout.setLayoutParams(leftLayoutParams);
                }

                break;
            case MotionEvent.ACTION_UP:
                if(isWantToSliding) {
                    // 手指抬起时进行判断当前手势的意图，从而决定是滚动到左侧布局，还是滚动到内容布局。
                    xUp = event.getRawX();
                    // A drag toward the pane already showing matches neither case, so the margin
                    // stays at its clamped position and no scroll starts.
                    if (wantToShowLeftLayout()) {
                        if (shouldScrollToLeftLayout()) {
                            scrollToLeftLayout();
                        } else {
                            scrollToRightLayout();
                        }
                    } else if (wantToShowRightLayout()) {
                        if (shouldScrollToContent()) {
                            scrollToRightLayout();
                        } else {
                            scrollToLeftLayout();
                        }
                    }
                    // The tracker and flags are reset only after a slide, and returning true
                    // consumes the release.
                    recycleVelocityTracker();
                    isWantToSliding=false;
                    isFristMove=true;
                    return true;
                }
                break;

            default:
                break;
        }
        // Returning true bypasses the bound view's own touch handling. Non-sliding events are
        // therefore claimed only when the bound view is a plain layout class; other views handle
        // them themselves.
        if(isWantToSliding)
            return true;
        else
        return isBindBasicLayout();
    }

    /**
     * 判断当前手势的意图是不是想显示右侧布局。如果手指移动的距离是负数，并且当前左侧布局是可见的，则认为当前手势是想要显示出右侧布局。
     *
     * @return 当前手势想显示右侧布局返回true，否则返回false。
     */
    private boolean wantToShowRightLayout() {
        // True for a leftward drag while the left pane is marked visible; xUp equal to xDown gives
        // false here and in wantToShowLeftLayout.
        return (xUp - xDown < 0) && isLeftLayoutVisible;
    }
    /**
     * 判断当前手势的意图是不是想显示左侧布局。如果手指移动的距离是正数，并且当前左侧布局是不可见的，则认为当前手势是想要显示出左侧布局。
     *
     * @return 当前手势想显示左侧布局返回true，否则返回false。
     */
    private boolean wantToShowLeftLayout() {
        return (xUp - xDown > 0) && !isLeftLayoutVisible;
    }
    /**
     * 判断是否应该滚动将左侧布局展示出来。如果手指移动距离大于屏幕的宽度的一半，或者手指移动速度大于{@link #SNAP_VELOCITY}，
     * 就认为应该将左侧布局展示出来。
     *
     * @return 左侧布局展示，则返回true，否则返回false。
     */
    private boolean shouldScrollToLeftLayout() {
        // For width 1080, a rightward drag of 600 passes the 540 half-width test; a drag of 200
        // needs a speed above 200 px/s.
        return xUp - xDown > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
    }
    /**
     * 判断是否应该滚动将右侧布局展示出来。如果手指移动距离加上左侧布局的留白宽度大于屏幕的宽度的一半，或者手指移动速度大于{@link #SNAP_VELOCITY}，
     * 就认为应该将右侧布局展示出来。
     *
     * @return 右侧布局展示，则返回true，否则返回false。
     */
    private boolean shouldScrollToContent() {
        // The padding accounts for the left-pane quarter still showing. For width 1080, a leftward
        // drag of 300 gives 300 + 270 = 570, which exceeds 540; a drag of 200 gives 470 and must
        // rely on velocity.
        return xDown - xUp + leftLayoutPadding > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
    }

    /**
     * 判断是否绑定了基本布局
     */
    private boolean isBindBasicLayout(){
        // Compares exact class names, so subclasses of these layouts, this class included, do not
        // count as basic layouts.
        String viewName = "";
        boolean isBasicLayout = false;

        if(mBindView != null) {
            viewName = mBindView.getClass().getName();

            if (viewName.equals(LinearLayout.class.getName()) || viewName.equals(RelativeLayout.class.getName())
                    || viewName.equals(FrameLayout.class.getName()) || viewName.equals(TableLayout.class.getName())) {

                isBasicLayout = true;
            }
        }

        return  isBasicLayout;
    }

    /**
     * 创建VelocityTracker对象，并将触摸内容加入到VelocityTracker当中。
     *
     * @param event
     *            右侧布局监听控件的滑动事件
     */
    private void createVelocityTracker(MotionEvent event) {
        // Obtained lazily on the first event after each recycle.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }
    /**
     * 获取手指在右侧布局的监听View上的滑动速度。
     *
     * @return 滑动速度，以每秒钟移动了多少像素值为单位。
     */
    private int getScrollVelocity() {
        // Units of 1000 give pixels per second; taking the absolute value drops direction, so a
        // fast drag either way passes SNAP_VELOCITY.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }
    /**
     * 回收VelocityTracker对象。
     */
    private void recycleVelocityTracker() {
        // Reached only after createVelocityTracker in the same onTouch call, so the tracker is
        // non-null here.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * 使当前线程睡眠指定的毫秒数。
     *
     * @param millis
     *            指定当前线程睡眠多久，以毫秒为单位
     */
    private void sleep(long millis) {
        try {
            // Runs on the AsyncTask worker thread, so it paces the animation without blocking the
            // UI thread.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Margins are computed in doInBackground, then applied on the UI thread in onProgressUpdate
     * and onPostExecute, because views may only be changed there.
     */
    class ScrollTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... speed) {
            // Starts from the margin the drag left, so the animation continues from the finger's
            // last position.
            int leftMargin = leftLayoutParams.leftMargin;
            // 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
            while (true) {
                leftMargin = leftMargin + speed[0];
                // The overshooting step is not published; the clamped edge value is returned
                // instead and applied in onPostExecute.
                if (leftMargin > rightEdge) {
                    leftMargin = rightEdge;
                    break;
                }
                if (leftMargin < leftEdge) {
                    leftMargin = leftEdge;
                    break;
                }
                publishProgress(leftMargin);
                //为了要有滚动效果产生，每次循环使线程睡眠20毫秒，这样肉眼才能够看到滚动动画。
                sleep(20);
            }
            // Visibility follows the sign of the step and is written on the worker thread before
            // onPostExecute sets the final margin.
            if (speed[0] > 0) {
                isLeftLayoutVisible = true;
            } else {
                isLeftLayoutVisible = false;
            }
            return leftMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... leftMargin) {
            leftLayoutParams.leftMargin = leftMargin[0];
            leftLayout.setLayoutParams(leftLayoutParams);
        }

        @Override
        protected void onPostExecute(Integer leftMargin) {
            leftLayoutParams.leftMargin = leftMargin;
            leftLayout.setLayoutParams(leftLayoutParams);
        }
    }
}
