// Stand-in for Doodle's IDoodlePen (not served): what a touch on the board does.
package cn.hzw.doodle.core;

public interface IDoodlePen {
}
