/*
 * Shows a countdown as three two-digit labels (hours, minutes, seconds) in a horizontal row, with
 * colon text views between them, driven by an Android CountDownTimer that ticks every 1000 ms.
 * Subclasses supply all styling through the abstract getters and must call init() once those
 * getters can return their values; init() builds the labels and lays them out. setDownTime()
 * stores the duration and startDownTimer() builds and starts a fresh timer from it. Each tick
 * writes the remaining time into the labels and records it for getCurrentMills(), and on finish
 * the optional listener is told.
 */
package com.rendarix.mone.view.countdown;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseCountdownView extends LinearLayout {
    private final Context mContext;
    private TextView mHourTextView, mMinTextView, mSecondTextView;
    private CountDownTimer mCountDownTimer;
    /**
     * mMillis is the full duration given to setDownTime; mCurrentMills is the remaining time from
     * the latest tick, and stays 0 until the first tick arrives.
     */
    private long mMillis, mCurrentMills;
    private OnCountdownListener mOnCountdownListener;

    public BaseCountdownView(Context context) {
        this(context, null);
    }

    public BaseCountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Not called from the constructors because createLabel() and createText() call the abstract
     * getters, and a subclass's fields are only assigned after super() returns; calling it from
     * here would read unset values.
     */
    protected void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        createView();
        addLabelViewForText();
    }

    private void createView() {
        mHourTextView = createLabel();
        mMinTextView = createLabel();
        mSecondTextView = createLabel();
    }

    private void addLabelViewForText() {
        // Clearing first means a second init() replaces the row instead of appending another five
        // children.
        removeAllViews();
        addView(mHourTextView);
        addView(createText());
        addView(mMinTextView);
        addView(createText());
        addView(mSecondTextView);
    }

    private TextView createText() {
        TextView textView = new TextView(mContext);
        textView.setTextColor(getSeparatorTextColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSeparatorTextSize());
        textView.setText(":");
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(getSeparatorPaddingH(), 0, getSeparatorPaddingH(), 0);
        return textView;
    }

    /**
     * Every label starts with the text "00" until the first tick overwrites it.
     */
    private TextView createLabel() {
        return new GradientTextView(mContext, getTextpaddingH(), getTextpaddingV()).
                setTextColor(getLabelTextColor()).
                setStrokeColor(getStrokeColor()).
                setBackgroundColor(getBackgroundColor()).
                setCornerRadius(getCornerRadius()).
                setTextSize(getTextSize()).
                setLabelText("00").
                build();
    }

    private void createCountDownTimer() {
        // The duration is read from mMillis when the timer is built, so a later setDownTime() only
        // affects the next start.
        mCountDownTimer = new CountDownTimer(mMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Kept so getCurrentMills() can report the remaining time; cancelling leaves the
                // last ticked value here.
                mCurrentMills = millisUntilFinished;
                setSecond(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The listener is optional; with none set, finishing does nothing beyond the last
                // tick's display.
                if (null != mOnCountdownListener) {
                    mOnCountdownListener.onFinish();
                }
            }
        };
    }

    private void setSecond(long millisUntilFinished) {
        // Example: 3725000 ms gives 3725 s, so seconds = 5, then 62 min gives minutes = 2, then
        // hours = 1, shown as 01:02:05.
        long second = millisUntilFinished / 1000;
        String seconds = (int) (second % 60) + "";
        second /= 60;
        String mins = (int) (second % 60) + "";
        second /= 60;
        // Hours are not reduced modulo anything, so 100 hours or more show three or more digits.
        String hours = (int) second + "";
        // Adding int 0 to a String concatenates, turning "5" into "05"; longer values are left as
        // they are.
        if (hours.length() == 1) hours = 0 + hours;
        if (mins.length() == 1) mins = 0 + mins;
        if (seconds.length() == 1) seconds = 0 + seconds;

        mHourTextView.setText(hours);
        mMinTextView.setText(mins);
        mSecondTextView.setText(seconds);
    }

    public void setOnCountdownListener(OnCountdownListener listener) {
        this.mOnCountdownListener = listener;
    }

    /**
     * Holds the value only; it takes effect on the next startDownTimer().
     */
    public void setDownTime(long millis) {
        this.mMillis = millis;
    }

    /**
     * Builds a new timer from mMillis each time, so a restart counts the full duration again,
     * not the remaining time. A timer still running is cancelled first.
     */
    public void startDownTimer() {
        cancelDownTimer();
        createCountDownTimer();
        if (null != mCountDownTimer) {
            mCountDownTimer.start();
        }
    }

    /**
     * A no-op before the first start; the timer object is kept, so startDownTimer() can replace
     * it.
     */
    public void cancelDownTimer() {
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * These getters are read only while init() builds the views, so values they return later do
     * not restyle existing labels.
     */
    protected abstract int getStrokeColor();

    protected abstract int getLabelTextColor();

    protected abstract int getSeparatorTextColor();

    protected abstract int getBackgroundColor();

    protected abstract int getTextpaddingH();

    protected abstract int getTextpaddingV();

    protected abstract float getTextSize();

    protected abstract int getCornerRadius();

    protected abstract float getSeparatorTextSize();

    protected abstract int getSeparatorPaddingH();

    /**
     * Returns 0 before any tick, otherwise the remaining milliseconds at the most recent tick.
     */
    public long getCurrentMills() {
        return mCurrentMills;
    }
}
