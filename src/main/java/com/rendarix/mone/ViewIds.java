package com.rendarix.mone;

/**
 * The view ids SignatureArtActivity looks up by name (activity_signature_art and dialog_art_sign).
 */
public final class ViewIds {
    public static final int top_bar = R.id.top_bar;
    public static final int et_art_sign = R.id.et_art_sign;
    public static final int qib_art_sign = R.id.qib_art_sign;
    public static final int qtv_art_sign = R.id.qtv_art_sign;
    public static final int tv_art_sign = R.id.tv_art_sign;
    public static final int iv_art_sign = R.id.iv_art_sign;
    public static final int banner_view = R.id.banner_view;
    public static final int qib_close = R.id.qib_close;
    public static final int recycler_art_sign = R.id.recycler_art_sign;
}
