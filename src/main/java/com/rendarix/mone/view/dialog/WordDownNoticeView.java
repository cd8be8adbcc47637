/*
 * Bottom-sheet payment notice for a Word download order. onCreate prices the order as the model's
 * member or normal unit price times its image size, shows the total and stores it in payPrice. The
 * buy button sends payPrice and the chosen pay way to the caller, but only once the buy-notice
 * checkbox is ticked, either directly or through the BuyKnowDialog it opens.
 */
package com.rendarix.mone.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lxj.xpopup.core.BottomPopupView;
import com.rendarix.mone.R;
import com.rendarix.mone.activity.PrivacyActivity;
import com.rendarix.mone.entity.WordDownOrderModel;
import com.rendarix.mone.loginAndVip.UserManager;
import com.rendarix.mone.loginAndVip.ui.BuyKnowDialog;
import com.rendarix.mone.util.click.NoFastClickUtils;

import java.math.BigDecimal;

public class WordDownNoticeView extends BottomPopupView {
    private WordDownOrderModel payModel;
    protected OnWordDownCallBack onWordDownCallBack;
    @BindView(R.id.bt_buy_know)
    CheckBox buyKnowCheck;
    @BindView(R.id.single_wechat_radio)
    RadioButton payWayWechat;
    @BindView(R.id.total_price)
    TextView totalPrice;
    @BindView(R.id.tv_price_all)
    TextView tv_price_all;
    @BindView(R.id.tv_imagesize)
    TextView tv_imagesize;

    @BindView(R.id.tv_memberPrice)
    TextView tv_memberPrice;
    @BindView(R.id.tv_normalPrice)
    TextView tv_normalPrice;
    /**
     * Total price as text, computed once in onCreate and passed unchanged to payCall.
     */
    private String payPrice;

    public WordDownNoticeView(@NonNull Context context, WordDownOrderModel orderModel, OnWordDownCallBack onWordDownCallBack) {
        super(context);
        this.payModel = orderModel;
        this.onWordDownCallBack = onWordDownCallBack;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_word_down_notice;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ButterKnife.bind(this);
        String memberPrice = payModel.getData().getMemberPrice();
        String normalPrice = payModel.getData().getNormalPrice();
        BigDecimal bigDecimal;
        // VIP users pay memberPrice per unit of image size and other users pay normalPrice. For
        // example, a normal price of "0.50" and an image size of 12 give 6.00, because BigDecimal
        // keeps the scale of the unit price.
        if (UserManager.getInstance().isVip()) {
            // The BigDecimal constructor throws if the chosen price string is not a valid decimal,
            // so creating the popup would fail.
            bigDecimal = new BigDecimal(memberPrice)
                    .multiply(new BigDecimal(payModel.getImageSize()));
        } else {
            bigDecimal = new BigDecimal(normalPrice)
                    .multiply(new BigDecimal(payModel.getImageSize()));
        }
        // The same string fills both total fields and payPrice, so the amount shown matches the
        // amount sent.
        tv_price_all.setText(bigDecimal.toString());
        totalPrice.setText(bigDecimal.toString());
        payPrice = bigDecimal.toString();
        tv_imagesize.setText("当前文档为" + payModel.getImageSize() + "页，价格：");
        tv_normalPrice.setText(normalPrice);
        tv_memberPrice.setText(memberPrice);
    }


    @OnClick({R.id.iv_close, R.id.tv_privacy_rule, R.id.bt_to_buy})
    public void onClick(View view) {
        // Taps that NoFastClickUtils treats as too quick are dropped before any branch runs, the
        // close branch included.
        if (NoFastClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_privacy_rule:
                PrivacyActivity.showRule(getContext(), 2);
                break;
            case R.id.bt_to_buy:
                // If the box is unticked, nothing is paid yet: BuyKnowDialog is shown, and its
                // callback ticks the box and then runs the same payment and dismissal.
                if (buyKnowCheck.isChecked()) {
                    if (onWordDownCallBack != null) {
                        // The WeChat radio button decides the pay way; any other choice is sent as
                        // "alipay".
                        if (payWayWechat.isChecked()) {
                            onWordDownCallBack.payCall(payPrice, "wxpay");
                        } else {
                            onWordDownCallBack.payCall(payPrice, "alipay");
                        }
                    }
                    dismiss();
                } else {
                    new BuyKnowDialog(getContext(), () -> {
                        buyKnowCheck.setChecked(true);
                        if (onWordDownCallBack != null) {
                            if (payWayWechat.isChecked()) {
                                onWordDownCallBack.payCall(payPrice, "wxpay");
                            } else {
                                onWordDownCallBack.payCall(payPrice, "alipay");
                            }
                        }
                        dismiss();
                        return null;
                    }).show();

                }
                break;
            // iv_close ends here and closes the sheet without paying.
            default:
                dismiss();
                break;
        }
    }


    /**
     * Receives the price text and either "wxpay" or "alipay".
     */
    public interface OnWordDownCallBack {
        void payCall(String payPrice, String payWay);
    }
}
