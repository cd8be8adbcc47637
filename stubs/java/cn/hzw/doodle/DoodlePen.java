// Stand-in for Doodle's DoodlePen (not served). Only BITMAP is used: the pen that places picture
// and text items and edits them; nothing is drawn free-hand.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodlePen;

public enum DoodlePen implements IDoodlePen {
    BITMAP
}
