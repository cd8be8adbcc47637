/*
 * Reports whether a click comes within 200 ms of the previous call, using one shared static
 * timestamp that every call overwrites, even calls judged fast.
 */
package com.rendarix.mone.util.click;

public class NoFastClickUtils {

    private static long lastClickTime;
    private static final int spaceTime = 200; // in ms

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean isFastClick;
        if (currentTime - lastClickTime > spaceTime) {
            isFastClick = false;
        }else {
            isFastClick = true;
        }
        lastClickTime = currentTime;
        return isFastClick;
    }
}
