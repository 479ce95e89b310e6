/*
 * Draws count dots in a horizontal row and paints the one at currentPos in the selected color. The
 * 4dp radius and 8dp gap are converted to pixels once, from screen density. onMeasure sizes the
 * view from dotsWidth plus padding, and onDraw centers the row in whatever width the view
 * received. setCount triggers both layout and redraw; setSeletion triggers only a redraw.
 */
package com.norvetra.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ihimee.chs.R;

/**
 * 页面指示器: 一排圆点, 当前页的圆点用另一种颜色
 */
public class FlowIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float space;
    private final int normalColor;
    private final int selectedColor;
    private int count;
    private int currentPos;

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 this gives a radius of 8px and a gap of 16px.
        radius = 4 * density;
        space = 8 * density;
        normalColor = ContextCompat.getColor(context, R.color.util_indicator_normal);
        selectedColor = ContextCompat.getColor(context, R.color.util_indicator_selected);
    }

    public void setCount(int count) {
        this.count = count;
        // Keeps the highlight on an existing dot when the count shrinks. setSeletion does no such
        // check, and an out-of-range position simply highlights no dot.
        if (currentPos >= count)
            currentPos = 0;
        requestLayout();
        invalidate();
    }

    public void setSeletion(int position) {
        currentPos = position;
        invalidate();
    }

    public int getCurrentPos() {
        return currentPos;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) dotsWidth() + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact parent size, or a smaller limit, take precedence over the
        // wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 圆点整体居中
        float x = (getWidth() - dotsWidth()) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPos ? selectedColor : normalColor);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + space;
        }
    }

    /**
     * 一排圆点的总宽度
     */
    private float dotsWidth() {
        // Example: 3 dots with radius 8 and gap 16 give 48 + 32 = 80. Math.max keeps a count of 0
        // at width 0 instead of producing a negative gap.
        return count * radius * 2 + Math.max(0, count - 1) * space;
    }
}
