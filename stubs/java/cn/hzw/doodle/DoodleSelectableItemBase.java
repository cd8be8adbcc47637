// Stand-in for Doodle's DoodleSelectableItemBase (not served): location (top-left, in the
// background bitmap's space), size and selection shared by DoodleBitmap and DoodleText.
package cn.hzw.doodle;

import android.graphics.PointF;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/**
 * Keeps an item's top-left location, size and selection state; each setter stores its value and
 * then asks the board to redraw.
 */
public abstract class DoodleSelectableItemBase implements IDoodleSelectableItem {
    private final IDoodle mDoodle;
    private float mX;
    private float mY;
    private float mSize;
    private boolean mSelected;

    protected DoodleSelectableItemBase(IDoodle doodle, float size, float x, float y) {
        mDoodle = doodle;
        mSize = size;
        mX = x;
        mY = y;
    }

    @Override
    public void setSize(float size) {
        mSize = size;
        mDoodle.refresh();
    }

    @Override
    public float getSize() {
        return mSize;
    }

    @Override
    public void setLocation(float x, float y) {
        mX = x;
        mY = y;
        mDoodle.refresh();
    }

    @Override
    public PointF getLocation() {
        return new PointF(mX, mY);
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        mDoodle.refresh();
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }
}
