// Stand-in for Doodle's IDoodleSelectableItem (not served): an item that can be selected, moved
// and resized. Coordinates are in the background bitmap's space.
package cn.hzw.doodle.core;

import android.graphics.PointF;
import android.graphics.RectF;

public interface IDoodleSelectableItem extends IDoodleItem {
    void setSize(float size);

    float getSize();

    /** Top-left corner. */
    void setLocation(float x, float y);

    PointF getLocation();

    RectF getBounds();

    void setSelected(boolean selected);

    boolean isSelected();
}
