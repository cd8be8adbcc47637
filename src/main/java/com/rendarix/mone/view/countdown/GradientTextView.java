/*
 * Builds a centered, padded TextView whose background is a GradientDrawable. Each chained setter
 * writes either to the text view or to the drawable. build attaches the drawable and returns the
 * view, and every call returns the same view and drawable.
 */
package com.rendarix.mone.view.countdown;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Builds one countdown digit box: a TextView on a rounded, outlined GradientDrawable. A builder
 * rather than a TextView subclass, so the setters can return this. Sizes are in pixels.
 */
public class GradientTextView {

    private final TextView mTextView;
    private final GradientDrawable mBackground = new GradientDrawable();
    private final int mStrokeWidth;

    public GradientTextView(Context context, int paddingH, int paddingV) {
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setPadding(paddingH, paddingV, paddingH, paddingV);
        // A 1 dp outline.
        mStrokeWidth = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    public GradientTextView setTextColor(int color) {
        mTextView.setTextColor(color);
        return this;
    }

    public GradientTextView setStrokeColor(int color) {
        // The outline uses the width fixed in the constructor. For example, density 2.75 rounds to
        // 3 px, and any density under 0.5 rounds to 0 and is raised to 1.
        mBackground.setStroke(mStrokeWidth, color);
        return this;
    }

    public GradientTextView setBackgroundColor(int color) {
        mBackground.setColor(color);
        return this;
    }

    public GradientTextView setCornerRadius(int radius) {
        mBackground.setCornerRadius(radius);
        return this;
    }

    public GradientTextView setTextSize(float px) {
        // The size is taken as raw pixels, not sp, so it does not follow the user's font scale.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        return this;
    }

    public GradientTextView setLabelText(String text) {
        mTextView.setText(text);
        return this;
    }

    /**
     * Until build is called, the text view has no background.
     */
    public TextView build() {
        mTextView.setBackground(mBackground);
        return mTextView;
    }
}
