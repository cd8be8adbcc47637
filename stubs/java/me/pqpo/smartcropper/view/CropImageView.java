// Stand-in for SmartCropper's CropImageView (not served; upstream finds the document's edges with
// native code): an ImageView showing a bitmap with four corner points the user drags, starting at
// the whole image. crop() cuts out the points' bounding box (no perspective correction).
package me.pqpo.smartcropper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTouchRadius;
    private Bitmap mBitmap;
    // Corners in bitmap space, clockwise from the top-left.
    private PointF[] mPoints;
    private PointF mDragged;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * density);
        // Line and point colours are fixed here, and the styling attributes that SmartCropper's
        // CropImageView reads from attrs, such as line, point and magnifier settings, are ignored.
        mLinePaint.setColor(0xff00aaff);
        mPointPaint.setColor(0xff00aaff);
    }

    public void setImageToCrop(Bitmap bitmap) {
        mBitmap = bitmap;
        mPoints = bitmap == null ? null : new PointF[]{new PointF(0, 0), new PointF(bitmap.getWidth(), 0),
                new PointF(bitmap.getWidth(), bitmap.getHeight()), new PointF(0, bitmap.getHeight())};
        setImageBitmap(bitmap);
    }

    /** The bitmap inside the corner points' bounding box, or null without a bitmap. */
    public Bitmap crop() {
        if (mBitmap == null) {
            return null;
        }
        float left = mBitmap.getWidth(), top = mBitmap.getHeight(), right = 0, bottom = 0;
        for (PointF point : mPoints) {
            left = Math.min(left, point.x);
            top = Math.min(top, point.y);
            right = Math.max(right, point.x);
            bottom = Math.max(bottom, point.y);
        }
        int x = Math.min(Math.round(left), mBitmap.getWidth() - 1), y = Math.min(Math.round(top), mBitmap.getHeight() - 1);
        return Bitmap.createBitmap(mBitmap, x, y, Math.max(1, Math.round(right) - x), Math.max(1, Math.round(bottom) - y));
    }

    /** Bitmap space to view space. */
    private Matrix toView() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints == null) {
            return;
        }
        float[] view = new float[8];
        for (int i = 0; i < 4; i++) {
            view[2 * i] = mPoints[i].x;
            view[2 * i + 1] = mPoints[i].y;
        }
        toView().mapPoints(view);
        Path path = new Path();
        path.moveTo(view[0], view[1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(view[2 * i], view[2 * i + 1]);
        }
        path.close();
        canvas.drawPath(path, mLinePaint);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(view[2 * i], view[2 * i + 1], mTouchRadius / 2, mPointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPoints == null) {
            return super.onTouchEvent(event);
        }
        float[] touch = {event.getX(), event.getY()};
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragged = null;
                float nearest = mTouchRadius;
                for (PointF point : mPoints) {
                    float[] view = {point.x, point.y};
                    toView().mapPoints(view);
                    float distance = (float) Math.hypot(view[0] - touch[0], view[1] - touch[1]);
                    if (distance <= nearest) {
                        nearest = distance;
                        mDragged = point;
                    }
                }
                return mDragged != null;
            case MotionEvent.ACTION_MOVE:
                if (mDragged != null) {
                    Matrix toBitmap = new Matrix();
                    toView().invert(toBitmap);
                    toBitmap.mapPoints(touch);
                    mDragged.set(Math.max(0, Math.min(mBitmap.getWidth(), touch[0])),
                            Math.max(0, Math.min(mBitmap.getHeight(), touch[1])));
                    invalidate();
                }
                return mDragged != null;
            default:
                mDragged = null;
                return true;
        }
    }
}
