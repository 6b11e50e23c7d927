/*
 * Draws a centred row of dots with the current page highlighted and keeps it in step with either
 * pager type. Both bind methods set the dot count and route page changes into one listener, which
 * stores the page and redraws.
 */
package com.valtetor.flow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页码圆点：画count个圆点，突出当前页，跟随ViewPager或NavScrollLayout翻页
 */
public class CirclePageIndicator extends View {
	private int count = 0;
	private int current = 0;
	private float radius;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnViewChangeListener listener = new OnViewChangeListener() {
		@Override
		public void OnViewChange(int view) {
			current = view;
			invalidate();
		}
	};

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp in pixels, so at density 2 it is 8 px.
		radius = 4 * getResources().getDisplayMetrics().density;
	}

	public void bindScrollLayout(ViewPager pager, int count) {
		this.count = count;
		current = pager.getCurrentItem();
		// This replaces any listener set earlier through setOnPageChangeListener.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				listener.OnViewChange(position);
			}
		});
		// The measured size depends on count, so a layout pass is requested as well as a redraw.
		requestLayout();
		invalidate();
	}

	public void bindScrollLayout(NavScrollLayout layout, int count) {
		this.count = count;
		// current is left as it was until the layout reports its first change.
		layout.setOnViewChangeListener(listener);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is 4 radii per dot plus padding, so 3 dots at radius 8 want 96 px; the height
		// wants 32 px.
		setMeasuredDimension(resolveSize((int) (count * radius * 4)
				+ getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) (radius * 4) + getPaddingTop()
						+ getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float gap = radius * 4;
		// Dots sit one gap apart and are centred in the full width: a width of 96 with 3 dots
		// gives centres at 16, 48 and 80.
		float x = (getWidth() - count * gap) / 2 + gap / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.parseColor("#23b5bc")
					: Color.parseColor("#cccccc"));
			canvas.drawCircle(x + i * gap, y, radius, paint);
		}
	}
}
