/*
 * Extends the doodle canvas so that edits keep the selection and an external Listener in step.
 * Touches go through a gesture listener whose selection callback records the selected item and
 * forwards it to the Listener. Undo, redo, clear and removal clear the selection, and the mutating
 * overrides then report whether undo and redo should be enabled. Helper methods place a new bitmap
 * or text item centred on the visible area, using getCenterPoint to convert the view centre into
 * image coordinates, then add the item and select it.
 */
package com.rendarix.mone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import cn.hzw.doodle.DoodleBitmap;
import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleOnTouchGestureListener;
import cn.hzw.doodle.DoodleText;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.IDoodleListener;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;

import com.rendarix.mone.App;

/**
 * @Description 自定义绘图
 */
public class CustomDoodleView extends DoodleView {

    private static final String TAG = "CustomDoodleView";
    // 选中项
    private IDoodleSelectableItem mSelectableItem = null;
    // 手势监听器
    private final DoodleOnTouchGestureListener mTouchGestureListener = new DoodleOnTouchGestureListener(this,
            new DoodleOnTouchGestureListener.ISelectionListener() {
                @Override
                public void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected) {
                    Log.d(TAG, "onSelectedItem: ");
                    // removeSelectableItem acts on this field, not on getSelectItem(). It changes
                    // only through this callback, so it holds the item selected, or null once
                    // that item is deselected.
                    mSelectableItem = selected ? selectableItem : null;
                    if (mListener != null) {
                        mListener.selectItem(selectableItem, selected);
                    }
                }

                @Override
                public void onCreateSelectableItem(IDoodle doodle, float x, float y) {
                    Log.d(TAG, "onCreateSelectableItem: ");
                }
            });
    // 回调监听
    private Listener mListener;

    public CustomDoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context, bitmap, listener);
        setDefaultTouchDetector(new DoodleTouchDetector(context, mTouchGestureListener));
    }

    @Override
    public void setPen(IDoodlePen pen) {
        super.setPen(pen);
        mTouchGestureListener.setSelectedItem(null);
    }

    @Override
    public void setSize(float size) {
        super.setSize(size);
        // The item gets the size read back through getSize() after super.setSize, not the raw
        // argument, so it matches what the view now reports.
        if (mTouchGestureListener.getSelectedItem() != null) {
            mTouchGestureListener.getSelectedItem().setSize(getSize());
        }
    }

    public IDoodleSelectableItem getSelectItem() {
        // The null check covers calls made while DoodleView's constructor is still running, before
        // field initializers have run.
        if (mTouchGestureListener != null) {
            return mTouchGestureListener.getSelectedItem();
        }
        return null;
    }

    @Override
    public boolean undo() {
        Log.d(TAG, "undo: ");
        boolean ret = super.undo();
        // Undo, redo, clear and removeItem clear the selection after the change, since the
        // selected item may no longer be on the canvas; addItem, topItem and bottomItem keep it.
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
        return ret;
    }

    @Override
    public boolean redo(int count) {
        Log.d(TAG, "redo: ");
        boolean ret = super.redo(count);
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
        return ret;
    }

    @Override
    public void clear() {
        Log.d(TAG, "clear: ");
        super.clear();
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
    }

    @Override
    public void addItem(IDoodleItem item) {
        Log.d(TAG, "addItem: ");
        super.addItem(item);
        refreshUndoAnRedo();
    }

    @Override
    public void removeItem(IDoodleItem item) {
        Log.d(TAG, "removeItem: ");
        super.removeItem(item);
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
    }

    @Override
    public void topItem(IDoodleItem item) {
        Log.d(TAG, "topItem: ");
        super.topItem(item);
        refreshUndoAnRedo();
    }

    @Override
    public void bottomItem(IDoodleItem item) {
        Log.d(TAG, "bottomItem: ");
        super.bottomItem(item);
        refreshUndoAnRedo();
    }

    // 刷新撤销重做
    private void refreshUndoAnRedo() {
        // Redo is enabled while redo items remain. Undo is enabled whenever the canvas holds any
        // item, judged from getItemCount() rather than an undo history. With no Listener set,
        // nothing is reported.
        if (mListener != null) {
            mListener.redo(getRedoItemCount() > 0);
            mListener.undo(getItemCount() > 0);
        }
    }

    // 移除选中项
    public void removeSelectableItem() {
        // Removal goes through the removeItem override, so the selection is cleared and undo and
        // redo state is reported. Nothing happens when no item is selected.
        if (mSelectableItem != null) {
            removeItem(mSelectableItem);
        }
    }

    // 生成图片
    public IDoodleSelectableItem createDoodleBitmap(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }
        PointF p = getCenterPoint();
        return createDoodleBitmap(bmp, p.x, p.y);
    }

    public IDoodleSelectableItem createDoodleBitmap(Bitmap bmp, float x, float y) {
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }

        try {
            // w is the item width in image coordinates. It is the smaller bitmap side when that is
            // below the smaller of getCenterWidth() and getCenterHeight(), and half that minimum
            // otherwise. With a minimum of 1080, a 500x800 bitmap gets w=500, while a 2000x3000
            // bitmap gets w=540.
            float minWH = Math.min(bmp.getWidth(), bmp.getHeight());
            float minCenterWH = Math.min(getCenterWidth(), getCenterHeight());
            float w = minCenterWH;
            if (w > minWH) {
                w = minWH; // 图片太小，就不要放大那么多倍了
            } else {
                w = w / 2; // 默认放到屏幕一半大小
            }
            // The height follows the bitmap's aspect ratio, and the origin is shifted back by half
            // the width and half the height so that (x, y) becomes the item's centre. For
            // 2000x3000 at w=540, the height is 810 and the top-left is (x-270, y-405).
            DoodleBitmap bitmap = new DoodleBitmap(this, bmp, w, x - w / 2, y - bmp.getHeight() * w / bmp.getWidth() / 2);
            this.addItem(bitmap);
            mTouchGestureListener.setSelectedItem(bitmap);
            refresh();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    // 添加文本
    public void createDoodleText(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final PointF centerPoint = getCenterPoint();

        try {
            Paint paint = new Paint();
            // The measuring paint and the DoodleText get the same size and typeface, so the
            // measured width matches the drawn text.
            int textSize = 100;
            paint.setTextSize(textSize);
            paint.setTypeface(App.getContext().getSongTypeface());
            // x centres the text horizontally on the view centre, and y moves up by 50, half the
            // text size. With centre (540, 960) and a measured width of 400, the text starts at
            // (340, 910).
            DoodleText doodleText = new DoodleText(CustomDoodleView.this, text, textSize, new DoodleColor(Color.BLACK), App.getContext().getSongTypeface(), centerPoint.x - paint.measureText(text) / 2, centerPoint.y - 50);
            addItem(doodleText);
            mTouchGestureListener.setSelectedItem(doodleText);
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到控件的中心点. 这个点相对于图片的坐标.
     */
    public PointF getCenterPoint() {
        // Maps the view centre into image coordinates by removing the doodle translation and
        // dividing by the total scale. With half of getCenterWidth() at 500, translation 100 and
        // scale 2, x = (500 - 100) / 2 = 200.
        float x = (getCenterWidth() / 2.0f - getDoodleTranslationX()) / getAllScale();
        float y = (getCenterHeight() / 2.0f - getDoodleTranslationY()) / getAllScale();
        Log.d(TAG, "getCenterPoint: " + x + ", " + y);
        return new PointF(x, y);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void undo(boolean enable);

        void redo(boolean enable);

        void delItem();

        void selectItem(IDoodleSelectableItem selectableItem, boolean selected);
    }
}
