// Stand-in for Doodle's IDoodleListener (not served): what the board reports to its owner.
package cn.hzw.doodle;

import android.graphics.Bitmap;

import cn.hzw.doodle.core.IDoodle;

public interface IDoodleListener {
    /** A saved picture, at the background bitmap's size; the listener runs callback when done. */
    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    /** The board has been laid out and can take items. */
    void onReady(IDoodle doodle);
}
