/*
 * Pages horizontally through children laid side by side, each sized to the container. A horizontal
 * drag is intercepted and followed with scrollBy. On release a screen is chosen by fling speed or
 * by nearest position, then reached by a Scroller animation that computeScroll applies frame by
 * frame, and a change of screen is reported to the listener.
 */
package com.valtetor.flow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：子视图各占满一屏，左右滑动翻页，翻页时通知OnViewChangeListener
 */
public class NavScrollLayout extends ViewGroup {
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int curScreen = 0;
	private float downX;
	private float lastX;
	private boolean dragging;
	private int touchSlop;
	private OnViewChangeListener onViewChangeListener;

	public NavScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		this.onViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed) {
			// After a size change the offset is reset to the current screen at the new width, so
			// the page shown does not shift.
			scrollTo(curScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 横向拖动超过触摸阈值时由本容器接管，否则交给子视图（如按钮）
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// lastX is set here because onTouchEvent may first see the gesture at a later MOVE,
			// and the first scrollBy then includes the distance already moved.
			downX = lastX = ev.getX();
			// A touch that lands while a snap is still animating is taken over at once.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger 30 px left raises scrollX by 30, pulling the next screen in.
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float vx = velocityTracker.getXVelocity();
			// A positive velocity is a rightward fling, which goes back one screen.
			if (vx > SNAP_VELOCITY) {
				snapToScreen(curScreen - 1);
			} else if (vx < -SNAP_VELOCITY) {
				snapToScreen(curScreen + 1);
			} else if (getWidth() > 0) {
				// Otherwise the nearest screen wins: at width 720, scrollX 500 gives (500+360)/720
				// = 1 and scrollX 300 gives 0; the width check avoids dividing by zero.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/**
	 * 滚动到第whichScreen屏，屏号改变时通知监听器
	 */
	private void snapToScreen(int whichScreen) {
		// The target is clamped to existing screens; with no children it becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// Duration in ms equals the distance in px, so a 720 px move animates for 720 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		if (whichScreen != curScreen) {
			curScreen = whichScreen;
			if (onViewChangeListener != null) {
				onViewChangeListener.OnViewChange(curScreen);
			}
		}
	}
}
