// Stand-in for Doodle's DoodleOnTouchGestureListener (not served): the board's gestures in edit
// mode. Touching an item selects it, a drag moves the selected item, a pinch scales it about its
// centre; a tap on empty space drops the selection, or, with none and the BITMAP pen, asks the
// selection listener for a new item there.
package cn.hzw.doodle;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodleSelectableItem;

public class DoodleOnTouchGestureListener extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener {
    private final DoodleView mDoodle;
    private final ISelectionListener mSelectionListener;
    private IDoodleSelectableItem mSelectedItem;
    private boolean mDownOnItem;
    private boolean mScaling;

    public DoodleOnTouchGestureListener(DoodleView doodle, ISelectionListener selectionListener) {
        mDoodle = doodle;
        mSelectionListener = selectionListener;
    }

    /** Selects item (null: none), reporting the old one as deselected and the new one as selected. */
    public void setSelectedItem(IDoodleSelectableItem item) {
        IDoodleSelectableItem old = mSelectedItem;
        if (old == item) {
            return;
        }
        mSelectedItem = item;
        if (old != null) {
            old.setSelected(false);
            mSelectionListener.onSelectedItem(mDoodle, old, false);
        }
        if (item != null) {
            item.setSelected(true);
            mSelectionListener.onSelectedItem(mDoodle, item, true);
        }
    }

    public IDoodleSelectableItem getSelectedItem() {
        return mSelectedItem;
    }

    /** The topmost selectable item at a point in bitmap space, or null. */
    private IDoodleSelectableItem itemAt(float x, float y) {
        for (int i = mDoodle.mItems.size() - 1; i >= 0; i--) {
            IDoodleItem item = mDoodle.mItems.get(i);
            if (item instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) item).getBounds().contains(x, y)) {
                return (IDoodleSelectableItem) item;
            }
        }
        return null;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        IDoodleSelectableItem item = itemAt(mDoodle.toX(event.getX()), mDoodle.toY(event.getY()));
        mDownOnItem = item != null;
        if (item != null) {
            setSelectedItem(item);
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (mDownOnItem) {
            return true;
        }
        if (mSelectedItem != null) {
            setSelectedItem(null);
        } else if (mDoodle.getPen() == DoodlePen.BITMAP) {
            mSelectionListener.onCreateSelectableItem(mDoodle, mDoodle.toX(event.getX()), mDoodle.toY(event.getY()));
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent event, float distanceX, float distanceY) {
        if (mSelectedItem == null || mScaling) {
            return false;
        }
        PointF location = mSelectedItem.getLocation();
        float scale = mDoodle.getAllScale();
        mSelectedItem.setLocation(location.x - distanceX / scale, location.y - distanceY / scale);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mScaling = mSelectedItem != null;
        return mScaling;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (mSelectedItem == null) {
            return false;
        }
        RectF before = mSelectedItem.getBounds();
        mSelectedItem.setSize(mSelectedItem.getSize() * detector.getScaleFactor());
        RectF after = mSelectedItem.getBounds();
        PointF location = mSelectedItem.getLocation();
        mSelectedItem.setLocation(location.x + before.centerX() - after.centerX(),
                location.y + before.centerY() - after.centerY());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mScaling = false;
    }

    public interface ISelectionListener {
        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected);

        void onCreateSelectableItem(IDoodle doodle, float x, float y);
    }
}
