// Stand-in for Doodle's IDoodleTouchDetector (not served): turns the board's touch events into
// gestures.
package cn.hzw.doodle.core;

import android.view.MotionEvent;

public interface IDoodleTouchDetector {
    boolean onTouchEvent(MotionEvent event);
}
