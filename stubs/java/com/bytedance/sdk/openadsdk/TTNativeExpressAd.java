// Stand-in for Pangle (CSJ) TTNativeExpressAd (not served): a template (banner) ad. render() builds a
// grey placeholder of the accepted size with the word "AD" and a close mark that opens the dislike
// dialog, and reports it through onRenderSuccess.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Builds a placeholder template ad when render() is called. The ad is a light grey frame whose
 * pixel size is the requested dp width and height times the screen density. It has a centred label
 * and a top-end close mark, which shows the dislike dialog only if one was set. The view is then
 * passed to the interaction listener's onRenderSuccess, if a listener is set.
 */
public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String message, int code);
    }

    private final Context context;
    private final float widthDp;
    private final float heightDp;
    private ExpressAdInteractionListener interactionListener;
    private TTDislikeDialogAbstract dislikeDialog;
    private final DislikeInfo dislikeInfo = new DislikeInfo(Arrays.asList(
            new FilterWord("1", "不感兴趣"), new FilterWord("2", "看过了"), new FilterWord("3", "内容质量差")));

    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        this.context = context;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** A single placeholder has nothing to rotate through, so the interval is not used. */
    public void setSlideIntervalTime(int intervalMillis) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        interactionListener = listener;
    }

    public DislikeInfo getDislikeInfo() {
        return dislikeInfo;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    public void render() {
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout adView = new FrameLayout(context);
        adView.setLayoutParams(new ViewGroup.LayoutParams(Math.round(widthDp * density), Math.round(heightDp * density)));
        adView.setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(context);
        label.setText("AD");
        label.setTextColor(Color.DKGRAY);
        adView.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText("×");
        close.setPadding(12, 0, 12, 0);
        close.setOnClickListener(v -> {
            if (dislikeDialog != null) dislikeDialog.show();
        });
        adView.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        if (interactionListener != null) interactionListener.onRenderSuccess(adView, widthDp, heightDp);
    }
}
