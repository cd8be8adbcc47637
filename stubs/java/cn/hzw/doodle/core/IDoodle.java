// Stand-in for Doodle's IDoodle (not served): the drawing board the items belong to.
package cn.hzw.doodle.core;

public interface IDoodle {
    /** Redraws the board, e.g. after an item changed. */
    void refresh();
}
