/*
 * Reads the CountdownView styleable attributes from XML into final fields, falling back to
 * defaults, and hands them to BaseCountdownView through its styling getters. The constructor calls
 * init() last, after every field is assigned, because building the labels calls those getters.
 * dp2px() converts density-independent values to pixels for the separator padding.
 */
package com.rendarix.mone.view.countdown;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.rendarix.mone.R;

public class CountdownView extends BaseCountdownView {

    private final float timeTextSize;
    private final int timeTextColor;
    private final int timeStrokeColor;
    private final int timeBackgroundColor;
    private final int timeSeparatorColor;
    private final float timeSeparatorTextSize;
    private final int timeTextpaddingH, timeTextpaddingV;
    private final int timeSeparatorPaddingH, timeBackgroundRadius;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CountdownView);

        //边框色、字体大小、字体色、字体垂直padding、字体水平padding、背景色、分隔符颜色、分隔符大小、分隔符水平padding
        timeTextSize = attributes.getDimension(R.styleable.CountdownView_timeTextSize, 12);
        // Colours fall back to white for label text and stroke when the attribute is absent.
        timeTextColor = attributes.getColor(R.styleable.CountdownView_timeTextColor, Color.WHITE);
        // Read with getInt, so the value is a plain integer, not a dimension; the default dp2px(0)
        // is 0 and the value is passed to the labels unconverted.
        timeTextpaddingH = attributes.getInt(R.styleable.CountdownView_timeTextpaddingH, dp2px(0));
        timeTextpaddingV = attributes.getInt(R.styleable.CountdownView_timeTextpaddingV, dp2px(0));
        timeStrokeColor = attributes.getColor(R.styleable.CountdownView_timeStrokeColor, Color.WHITE);
        // The default is fully transparent, and the same holds for the separator colour.
        timeBackgroundColor = attributes.getColor(R.styleable.CountdownView_timeBackgroundColor, Color.TRANSPARENT);
        // Also a plain integer, passed to the labels as is.
        timeBackgroundRadius = attributes.getInt(R.styleable.CountdownView_timeBackgroundRadius, 0);
        timeSeparatorColor = attributes.getColor(R.styleable.CountdownView_timeSeparatorColor, Color.TRANSPARENT);
        timeSeparatorTextSize = attributes.getDimension(R.styleable.CountdownView_timeSeparatorTextSize, 12);
        // Stored as the raw integer; getSeparatorPaddingH() converts it from dp to pixels on each
        // read.
        timeSeparatorPaddingH = attributes.getInt(R.styleable.CountdownView_timeSeparatorPaddingH, dp2px(0));

        // Every attribute has been copied into fields, so the TypedArray can be recycled before
        // init() runs.
        attributes.recycle();
        // Must stay after the field assignments above, since init() reads them through the
        // getters.
        init();
    }

    @Override
    protected int getStrokeColor() {
        return timeStrokeColor;
    }

    @Override
    protected int getLabelTextColor() {
        return timeTextColor;
    }

    @Override
    protected int getSeparatorTextColor() {
        return timeSeparatorColor;
    }

    @Override
    protected int getSeparatorPaddingH() {
        // Example: a stored 4 at density 2.0 gives 8 px of padding on both sides of each colon.
        return dp2px(timeSeparatorPaddingH);
    }

    @Override
    protected int getCornerRadius() {
        return timeBackgroundRadius;
    }

    @Override
    protected float getTextSize() {
        return timeTextSize;
    }

    @Override
    protected float getSeparatorTextSize() {
        return timeSeparatorTextSize;
    }

    @Override
    protected int getBackgroundColor() {
        return timeBackgroundColor;
    }

    @Override
    protected int getTextpaddingH() {
        return timeTextpaddingH;
    }

    @Override
    protected int getTextpaddingV() {
        return timeTextpaddingV;
    }

    protected int dp2px(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for non-negative values, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * scale + 0.5f);
    }
}
