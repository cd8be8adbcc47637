// Stand-in for Doodle's DoodleView (not served; the app's build of Doodle also had saveNoBg): a
// View that shows the background bitmap scaled to fit, centred, with the items over it. Item
// coordinates are in the bitmap's space. The board itself is not panned or zoomed; in edit mode
// its touch detector selects, moves and scales items.
package cn.hzw.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;
import cn.hzw.doodle.core.IDoodleTouchDetector;

public class DoodleView extends View implements IDoodle {
    private final Bitmap mBitmap;
    private final IDoodleListener mListener;
    // Drawing order: first is bottom. Undone items wait in mRedoItems, the last undone at the end.
    final List<IDoodleItem> mItems = new ArrayList<>();
    private final List<IDoodleItem> mRedoItems = new ArrayList<>();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IDoodleTouchDetector mTouchDetector;
    private IDoodlePen mPen;
    private float mSize;
    private boolean mEditMode;
    private boolean mReady;
    // Fit of the bitmap into the view: scale, then offset of the bitmap's top-left corner.
    private float mCenterScale = 1;
    private float mCenterTranslationX;
    private float mCenterTranslationY;

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context);
        mBitmap = bitmap;
        mListener = listener;
        mSelectionPaint.setStyle(Paint.Style.STROKE);
        mSelectionPaint.setColor(0xff2196f3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrap content is the bitmap fitted into what the parent allows.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = widthMode == MeasureSpec.UNSPECIFIED ? mBitmap.getWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = heightMode == MeasureSpec.UNSPECIFIED ? mBitmap.getHeight() : MeasureSpec.getSize(heightMeasureSpec);
        float scale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? width : Math.round(mBitmap.getWidth() * scale),
                heightMode == MeasureSpec.EXACTLY ? height : Math.round(mBitmap.getHeight() * scale));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width == 0 || height == 0) {
            return;
        }
        mCenterScale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
        mCenterTranslationX = (width - mBitmap.getWidth() * mCenterScale) / 2;
        mCenterTranslationY = (height - mBitmap.getHeight() * mCenterScale) / 2;
        if (!mReady) {
            mReady = true;
            mListener.onReady(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(mCenterTranslationX, mCenterTranslationY);
        canvas.scale(mCenterScale, mCenterScale);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        mSelectionPaint.setStrokeWidth(2 / mCenterScale);
        for (IDoodleItem item : mItems) {
            item.draw(canvas);
            if (item instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) item).isSelected()) {
                canvas.drawRect(((IDoodleSelectableItem) item).getBounds(), mSelectionPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mEditMode && mTouchDetector != null) {
            return mTouchDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setDefaultTouchDetector(IDoodleTouchDetector touchDetector) {
        mTouchDetector = touchDetector;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public void setPen(IDoodlePen pen) {
        mPen = pen;
    }

    public IDoodlePen getPen() {
        return mPen;
    }

    public void setSize(float size) {
        mSize = size;
    }

    public float getSize() {
        return mSize;
    }

    public void addItem(IDoodleItem item) {
        mItems.add(item);
        mRedoItems.clear();
        refresh();
    }

    public void removeItem(IDoodleItem item) {
        mItems.remove(item);
        mRedoItems.remove(item);
        refresh();
    }

    public void topItem(IDoodleItem item) {
        if (mItems.remove(item)) {
            mItems.add(item);
            refresh();
        }
    }

    public void bottomItem(IDoodleItem item) {
        if (mItems.remove(item)) {
            mItems.add(0, item);
            refresh();
        }
    }

    /** Takes back the last item added; false when there is none. */
    public boolean undo() {
        if (mItems.isEmpty()) {
            return false;
        }
        mRedoItems.add(mItems.remove(mItems.size() - 1));
        refresh();
        return true;
    }

    /** Puts back up to count undone items, the last undone first; false when there is none. */
    public boolean redo(int count) {
        if (mRedoItems.isEmpty()) {
            return false;
        }
        for (int i = 0; i < count && !mRedoItems.isEmpty(); i++) {
            mItems.add(mRedoItems.remove(mRedoItems.size() - 1));
        }
        refresh();
        return true;
    }

    public void clear() {
        mItems.clear();
        mRedoItems.clear();
        refresh();
    }

    public int getItemCount() {
        return mItems.size();
    }

    public int getRedoItemCount() {
        return mRedoItems.size();
    }

    /** Width on screen of the fitted bitmap. */
    public int getCenterWidth() {
        return Math.round(mBitmap.getWidth() * mCenterScale);
    }

    public int getCenterHeight() {
        return Math.round(mBitmap.getHeight() * mCenterScale);
    }

    /** The board is never panned, so there is no translation beyond the fit. */
    public float getDoodleTranslationX() {
        return 0;
    }

    public float getDoodleTranslationY() {
        return 0;
    }

    /** Screen pixels per bitmap pixel. */
    public float getAllScale() {
        return mCenterScale;
    }

    /** View x to bitmap x. */
    float toX(float touchX) {
        return (touchX - mCenterTranslationX) / mCenterScale;
    }

    float toY(float touchY) {
        return (touchY - mCenterTranslationY) / mCenterScale;
    }

    @Override
    public void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /** Renders background and items at the bitmap's size and hands the picture to onSaved. */
    public void save() {
        mListener.onSaved(this, render(true), this::refresh);
    }

    /** Like save(), but the items alone on a transparent picture of the bitmap's size. */
    public void saveNoBg() {
        mListener.onSaved(this, render(false), this::refresh);
    }

    private Bitmap render(boolean withBackground) {
        Bitmap result = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (withBackground) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        for (IDoodleItem item : mItems) {
            item.draw(canvas);
        }
        return result;
    }
}
