/*
 * Draws a horizontal bar filled from the left in proportion to a progress percentage, in a paint
 * colour the owner can change.
 */
package com.rendarix.mone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {

    /**
     * 进度
     */
    private int progress;

    /**
     * 画笔
     */
    private Paint mPaint;

    /**
     * 控件宽度
     */
    private int mWidth;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10);
        mPaint.setColor(Color.RED);
    }

    /**
     * 布局发生变化时的回调的方法
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // onDraw takes the bar's extent from this stored size until the next layout change.
        this.mWidth = w;
        this.mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private int mHeight;

    /**
     * 绘制内容
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // progress is treated as a percentage: a width of 400 at progress 25 fills 100 pixels.
        // Values outside 0 to 100 are not clamped.
        canvas.drawRect(0, 0, mWidth * progress / 100f, mHeight, mPaint);
        super.onDraw(canvas);
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate schedules onDraw so the new width is shown.
        invalidate();
    }

    /**
     * 设置进度条颜色
     */
    public void setColor(int color) {
        // No invalidate here, so the new colour appears on the next draw.
        mPaint.setColor(color);
    }
}
