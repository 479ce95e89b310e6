/*
 * Lets a floating view be dragged vertically by changing its top margin, and treats a touch that
 * moves no more than the touch slop as a click. On down, onTouchEvent records the raw Y and the
 * current margin. Once dragging starts, it sets the margin to the starting margin plus the finger
 * movement. setViewTopMargin clamps the margin between 0 and the parent height minus this view's
 * height. Layout params must be MarginLayoutParams, since both places cast to that type.
 */
package com.norvetra.activity.study;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 可上下拖动的浮动布局（如正在播放的图标）：拖动改变它在父布局中的上边距，轻点为点击
 */
public class DragLayout extends FrameLayout {

	private final int touchSlop;
	private float downRawY;
	private int downTopMargin;
	private boolean dragging;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 最大上边距：父布局高度减去自身高度（未布局时为 0）
	 */
	public int getMaxTopMargin() {
		View parent = (View) getParent();
		if (parent == null) {
			return 0;
		}
		// Example: a parent 1000 px tall and this view 120 px gives 880. Before layout both
		// heights are 0, which gives 0.
		return Math.max(parent.getHeight() - getHeight(), 0);
	}

	/**
	 * 设置上边距，限制在父布局之内
	 */
	public void setViewTopMargin(int topMargin) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		int maxTopMargin = getMaxTopMargin();
		// A maximum of 0 means no measured room, so only the lower bound of 0 applies.
		if (maxTopMargin > 0) {
			topMargin = Math.min(topMargin, maxTopMargin);
		}
		params.topMargin = Math.max(topMargin, 0);
		setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downRawY = event.getRawY();
				downTopMargin = ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin;
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Raw screen coordinates are used because moving the view would shift coordinates
				// measured relative to it.
				float dy = event.getRawY() - downRawY;
				if (!dragging && Math.abs(dy) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					setViewTopMargin(downTopMargin + (int) dy);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					performClick();
				}
				break;
			default:
				break;
		}
		// Returning true for down is what lets the following move and up events reach this view.
		return true;
	}
}
