// Stand-in for Doodle's IDoodleItem (not served): something drawn on the board.
package cn.hzw.doodle.core;

import android.graphics.Canvas;

public interface IDoodleItem {
    /** Draws the item; the canvas is in the background bitmap's coordinates. */
    void draw(Canvas canvas);
}
