/*
 * Lets the user turn a typed name into an art-signature image in a chosen style, show it, and save
 * it to storage. The name and the selected style's key are posted as a form, and the reply is
 * split to get an image URL that Glide loads into a bitmap. The bitmap is kept in signBitmap for
 * the save action. The style is first set from the launch intent. It can be changed in a lazily
 * built list dialog, which also re-requests the signature. Views are looked up through a small
 * per-activity cache.
 */
package com.rendarix.mone.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.rendarix.mone.R;
import com.rendarix.mone.adapter.BaseSignAdapter;
import com.rendarix.mone.ad.AdActivity;
import com.rendarix.mone.entity.ArtSignModel;
import com.rendarix.mone.util.ImageSaver;
import com.rendarix.mone.util.PermissionHelper;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 艺术签名
 */
public final class SignatureArtActivity extends AdActivity {

    /**
     * Index of the selected style in ArtSignModel's data list. It is seeded from the
     * "paramsPosition" extra in init and updated when a dialog item is picked.
     */
    private int checkPosition = 0;
    /**
     * Stays null until a signature image first loads. saveSignature refuses to run while it is
     * null, and each later successful load replaces it.
     */
    private Bitmap signBitmap;
    /**
     * The style whose key is sent with each request. It must be set before requestSignature runs,
     * which init does before any click handler can fire.
     */
    private ArtSignModel artSignModel;
    /**
     * Built on the first showDialog call and reused afterwards, so its adapter keeps the selection
     * state it was created with.
     */
    private Dialog artSignDialog;
    /**
     * Maps view ids to views for findCachedView; created on first use.
     */
    private HashMap viewCache;

    public static final Companion Companion = new Companion();

    /**
     * Shows a loading tip, and every path below dismisses it. The four colour fields are all sent
     * as black, and id2 carries the current style key. Both the success and error callbacks update
     * views, and the result is tied to this activity through RxLife.toMain.
     */
    private final void requestSignature(String name) {
        showLoadingTip("签名中...");
        RxHttpFormParam request = RxHttp.postForm("http://www.jiqie.com/a/re22.php");
        request.addHeader("User-Agent", "Switcher for Chrome");
        request.add("id", name);
        request.add("zhenbi", "20191123");
        request.add("id1", 0);
        request.add("id2", artSignModel.getKey());
        request.add("id3", "#000000");
        request.add("id4", "#000000");
        request.add("id5", "#000000");
        request.add("id6", "#000000");
        request.asString().to(RxLife.toMain(this)).subscribe(new Consumer<String>() {
            @Override
            public final void accept(String data) {
                // An empty or null reply counts as failure and falls through to the error tip
                // below.
                if (data != null && data.length() != 0) {
                    // The image URL is the quoted part of the response
                    List<String> parts = StringsKt.split(data, new String[]{"\""}, false, 0);
                    // Only a reply with exactly two quote characters is used. For example, a"b"c
                    // splits into [a, b, c], and the middle part b is loaded as the image URL. Any
                    // other split size falls through to failure.
                    if (parts != null && !parts.isEmpty() && parts.size() == 3) {
                        RequestBuilder<Bitmap> requestBuilder = Glide.with(SignatureArtActivity.this).asBitmap();
                        requestBuilder.load(parts.get(1));
                        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                dismissTip();
                                // Keeping the bitmap here is what enables saving. The placeholder
                                // text is hidden so the image takes its place.
                                signBitmap = resource;
                                findCachedView(R.id.tv_art_sign).setVisibility(View.GONE);
                                ((ImageView) findCachedView(R.id.iv_art_sign)).setImageBitmap(signBitmap);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                dismissTip();
                                showErrorTip("签名失败！");
                            }
                        };
                        requestBuilder.into(target);
                        // Returns so the failure tip below is not shown while Glide is still
                        // loading.
                        return;
                    }
                }
                dismissTip();
                showErrorTip("签名失败！");
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                it.printStackTrace();
                dismissTip();
                showErrorTip("签名失败！");
            }
        });
    }

    /**
     * The save happens on a worker thread after the permission is granted. Toasts, tips and finish
     * must then be posted back with runOnUiThread.
     */
    private final void saveSignature() {
        if (signBitmap == null) {
            showNormalTip("您还没有生成可保存的艺术签名！");
            return;
        }

        PermissionHelper.requestPermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public final void onGranted() {
                Function0<Unit> action = new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        try {
                            // Any exception from writing the bitmap is caught, and the user sees
                            // an error tip while the activity stays open.
                            ImageSaver.saveBitmap(SignatureArtActivity.this, signBitmap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    Toast
                                            .makeText(SignatureArtActivity.this, "保存成功~", Toast.LENGTH_SHORT)
                                            .show();
                                    // On success the activity reports RESULT_OK to its caller and
                                    // closes.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    showErrorTip("保存失败！");
                                }
                            });
                        }
                        return Unit.INSTANCE;
                    }
                };
                // Starts a non-daemon thread right away with default class loader, name and
                // priority to run the save action.
                ThreadsKt.thread(true, false, null, null, -1, action);
            }
        }, "android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    /**
     * Builds the dialog only once. Later calls just show it again if it is not already visible.
     */
    @SuppressLint("SetTextI18n")
    private final void showDialog() {
        if (artSignDialog == null) {
            artSignDialog = new Dialog(SignatureArtActivity.this, R.style.CustomDialog);
            artSignDialog.setContentView(R.layout.dialog_art_sign);
            ((QMUIAlphaImageButton) artSignDialog.findViewById(R.id.qib_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    if (artSignDialog != null) {
                        artSignDialog.dismiss();
                    }
                }
            });

            // The adapter starts highlighting the current checkPosition.
            final SignAdapter adapter = new SignAdapter(checkPosition);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public final void onItemClick(BaseQuickAdapter<?, ?> adapter1, View view, int position) {
                    // The selection is changed only when the adapter's select returns true for the
                    // tapped position. The label, stored style and dialog are updated first. If
                    // the name field is non-empty, the signature is then fetched again in the new
                    // style without waiting for another tap.
                    if (adapter.select(position)) {
                        checkPosition = position;
                        artSignModel = adapter.getItem(position);
                        ((QMUIAlphaTextView) findCachedView(R.id.qtv_art_sign)).setText("【" + artSignModel.getTitle() + "】");
                        if (artSignDialog != null) {
                            artSignDialog.dismiss();
                        }
                        EditText signEdit = (EditText) findCachedView(R.id.et_art_sign);
                        String signature = signEdit.getText().toString();
                        if (signature.length() > 0) {
                            requestSignature(signature);
                        }
                    }
                }
            });
            ((RecyclerView) artSignDialog.findViewById(R.id.recycler_art_sign)).setLayoutManager(new LinearLayoutManager(this));
            ((RecyclerView) artSignDialog.findViewById(R.id.recycler_art_sign)).setAdapter(adapter);
        }

        if (!this.artSignDialog.isShowing()) {
            this.artSignDialog.show();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_signature_art;
    }

    /**
     * Wires the top bar, so back finishes the activity and the right icon saves. It also wires the
     * generate button and the style label, then loads the initial style from the intent and shows
     * the banner ad.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void init() {
        ((QMUITopBarLayout) this.findCachedView(R.id.top_bar)).setTitle("艺术签名").setTextColor(Color.WHITE);
        ImageButton backButton = ((QMUITopBarLayout) this.findCachedView(R.id.top_bar)).addLeftBackImageButton();
        backButton.setColorFilter(Color.WHITE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        ((QMUITopBarLayout) this.findCachedView(R.id.top_bar)).addRightImageButton(R.mipmap.icon_save, R.id.top_bar_right_text)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                saveSignature();
            }
        });

        ((QMUIAlphaImageButton) this.findCachedView(R.id.qib_art_sign)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EditText signEdit = (EditText) findCachedView(R.id.et_art_sign);
                String signature = signEdit.getText().toString();
                // An empty name shows the field's hint as the error. A one-character name is
                // rejected. Two or more characters are sent to requestSignature.
                if (signature.length() > 0) {
                    if (signature.length() < 2) {
                        showErrorTip("姓名需要输入2-20个字！");
                    } else {
                        requestSignature(signature);
                    }
                } else {
                    EditText hintEdit = (EditText) findCachedView(R.id.et_art_sign);
                    showErrorTip(hintEdit.getHint().toString());
                }
            }
        });

        // Falls back to the field's default of 0 when the extra is absent. The value must be a
        // valid index into the style list used on the next line.
        this.checkPosition = this.getIntent().getIntExtra("paramsPosition", this.checkPosition);
        this.artSignModel = ArtSignModel.Companion.getData().get(this.checkPosition);
        ((QMUIAlphaTextView) this.findCachedView(R.id.qtv_art_sign)).setText("【" + this.artSignModel.getTitle() + "】");
        ((QMUIAlphaTextView) this.findCachedView(R.id.qtv_art_sign)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showDialog();
            }
        });
        FrameLayout bannerView = (FrameLayout) this.findCachedView(R.id.banner_view);
        this.showSecondPageAd(bannerView);
    }

    /**
     * Looks up each view by id once and serves later calls from the map. A null lookup result is
     * also stored, so it comes back as null and is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Lists every ArtSignModel style and marks the one at selectedPosition.
     */
    private static final class SignAdapter extends BaseSignAdapter<ArtSignModel, BaseViewHolder> {
        public SignAdapter(int position) {
            super(R.layout.item_art_sign, ArtSignModel.Companion.getData());
            // The initial selection comes from the activity's checkPosition when the dialog is
            // first built.
            selectedPosition = position;
        }

        @Override
        protected void convert(BaseViewHolder helper, ArtSignModel item) {
            final int position = getItemPosition(item);
            TextView tvItem = helper.getView(R.id.tv_item);
            tvItem.setText(item.getTitle());

            // The selected row is drawn in the accent colour and all other rows in the dark
            // default.
            String textColor = position == selectedPosition ? "#FF775C" : "#1A1A1A";
            tvItem.setTextColor(Color.parseColor(textColor));
            // Hides the divider view on the last row only.
            helper.setGone(R.id.v_item, position == getItemCount() - 1);
        }
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Ignores a null context. Otherwise it opens the activity with the style index under
         * "paramsPosition", which init reads.
         */
        public final void start(Context context, int checkPosition) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, SignatureArtActivity.class, new Pair[]{TuplesKt.to("paramsPosition", checkPosition)});
            }
        }
    }
}
