/*
 * Callback the countdown view calls when a started timer finishes uncancelled.
 */
package com.rendarix.mone.view.countdown;

public interface OnCountdownListener {
    void onFinish();
}
