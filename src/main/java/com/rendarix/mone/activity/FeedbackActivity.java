/*
 * Feedback form: init gives the top bar a title and a back button, and the submit button, wired by
 * FeedbackActivity_ViewBinding, checks both text fields. Only when the content and contact fields
 * both hold text does it show a success tip, clear the content and close the page. Otherwise it
 * shows an error tip and stays open.
 */
package com.rendarix.mone.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rendarix.mone.R;
import com.rendarix.mone.base.BaseActivity;

/**
 * 反馈页
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Back arrow and title, set in init.
     */
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    @BindView(R.id.etContent)
    EditText etContent;

    @BindView(R.id.etphonenum)
    EditText etphonenum;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init() {

        topBar.setTitle("建议反馈");
        topBar.addLeftImageButton(R.mipmap.back_new, R.id.top_bar_left_image).setOnClickListener(view -> onBackClick(view));
    }

    private void onBackClick(View view) {
        finish();
    }

    @OnClick(R.id.btnSubmit)
    public void onViewClick(View view){
        switch (view.getId()){
            case R.id.btnSubmit:{
                // isEmpty is true only for null or zero length, so a field of spaces passes.
                if(TextUtils.isEmpty(etphonenum.getText()) || TextUtils.isEmpty(etContent.getText())) {
                    showErrorTip("请先填写意见或者联系方式");
                }else {

                    showSuccessTip("提交成功");
                    etContent.setText("");
                    finish();
                }
                break;
            }
        }
    }
}
