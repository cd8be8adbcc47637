/*
 * A signature pad. Each touch gesture builds one Path that onDraw shows live; on lift the path is
 * drawn into an off-screen ARGB bitmap, so finished strokes stay fixed. mStepCount counts the
 * committed strokes and backs canUndo and isEmpty. The step callback fires after each commit and
 * after reset. The bitmap is made in onSizeChanged, which keeps the earlier drawing when the view
 * resizes, and getBitmap makes one on demand if layout has not happened yet.
 */
package com.rendarix.mone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 功能介绍：签名画板。手指划过的路径以当前的笔宽和颜色画在透明的位图上。
 */
public class PaintView extends View {

    /** Told after every finished stroke and after reset. */
    public interface StepCallback {
        void onStepChange();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Path mPath = new Path();
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private float mLastX, mLastY;
    private int mStepCount = 0; // 已画的笔画数
    private StepCallback mStepCallback;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(10);
        mPaint.setColor(Color.BLACK);
    }

    public void setStepCallback(StepCallback callback) {
        mStepCallback = callback;
    }

    public void setPaintWidth(int width) {
        mPaint.setStrokeWidth(width);
    }

    public void setPaintColor(int color) {
        mPaint.setColor(color);
    }

    public boolean canUndo() {
        return mStepCount > 0;
    }

    public boolean isEmpty() {
        return mStepCount == 0;
    }

    /** The drawing, transparent where nothing was drawn. */
    public Bitmap getBitmap() {
        // Before the first layout the width and height are 0. Clamping them to 1 still yields a
        // 1×1 bitmap and a canvas, which the ACTION_UP path relies on.
        if (mBitmap == null) {
            onSizeChanged(Math.max(getWidth(), 1), Math.max(getHeight(), 1), 0, 0);
        }
        return mBitmap;
    }

    /** Clears the drawing. */
    public void reset() {
        mPath.reset();
        if (mBitmap != null) {
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
        mStepCount = 0;
        invalidate();
        onStep();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap throws on a zero size, so a zero size (for example, a GONE view) keeps the
        // old bitmap.
        if (w <= 0 || h <= 0) return;
        Bitmap old = mBitmap;
        // Shrinking clips the copied drawing: going from 1080×600 to 1080×400 keeps only the top
        // 400 rows.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        if (old != null) {
            mCanvas.drawBitmap(old, 0, 0, null); // 保留已画内容
            // Because the old bitmap is recycled here, a result from getBitmap is valid only until
            // the next size change.
            old.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        // The stroke in progress is drawn over the bitmap with the current paint until it is
        // committed on lift.
        canvas.drawPath(mPath, mPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 画板内的滑动不交给外层
                getParent().requestDisallowInterceptTouchEvent(true);
                // Each gesture starts from an empty path.
                mPath.reset();
                mPath.moveTo(x, y);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // 以中点作二次曲线，笔迹更平滑
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // 只点一下时画一个点
                mPath.lineTo(x == mLastX && y == mLastY ? x + 0.1f : x, y);
                // getBitmap makes sure mCanvas exists even when no size change has happened yet.
                getBitmap();
                mCanvas.drawPath(mPath, mPaint);
                // Once the path is baked into the bitmap it is cleared, so onDraw does not draw it
                // twice.
                mPath.reset();
                mStepCount++;
                onStep();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops its path without counting a step or calling back.
                mPath.reset();
                break;
            default:
                // Other actions, such as a second finger going down, are consumed without a
                // redraw.
                return true;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void onStep() {
        if (mStepCallback != null) {
            mStepCallback.onStepChange();
        }
    }
}
