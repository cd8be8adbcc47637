/*
 * Settings page titled 我的, with a back button and four entries: a personalised-recommendation
 * switch, feedback, the user agreement and the privacy policy. The switch icon is drawn from
 * TTAdManagerHolder.getNoticeState when the page opens. On each tap the icon is flipped together
 * with updateNotice, so the stored state, icon and toast match. All four taps arrive through
 * viewClick, which SettingActivity_ViewBinding wires and which branches on view id.
 */
package com.rendarix.mone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rendarix.mone.R;
import com.rendarix.mone.ad.TTAdManagerHolder;
import com.rendarix.mone.base.BaseActivity;

@SuppressLint("NonConstantResourceId")
public class SettingActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.qib_user_notice)
    ImageView qib_user_notice;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_setting_ui;
    }

    @Override
    protected void init() {
        topBar.setTitle("我的");
        topBar.addLeftBackImageButton().setOnClickListener(view -> onBackClick(view));

        // The icon shows the stored notice state when the page opens.
        if(TTAdManagerHolder.getNoticeState())  qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
        else qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);

        // Only an exact, case-sensitive match of the channel string shows the switch. Any other
        // value hides it with GONE, which also frees its space.
        if("vivo".equals(getString(R.string.channel)))qib_user_notice.setVisibility(View.VISIBLE);
        else qib_user_notice.setVisibility(View.GONE);


    }

    private void onBackClick(View view) {
        finish();
    }

    @OnClick({R.id.qib_user_notice,R.id.feedback,R.id.policy,R.id.layoutPrivacy})
    public void viewClick(View view){

        int id = view.getId();
        switch (id){
            case R.id.qib_user_notice:{
                // The state is read again from TTAdManagerHolder on each tap rather than from the
                // icon, and the new value is the opposite of what was read.
                if(TTAdManagerHolder.getNoticeState()){
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
                    TTAdManagerHolder.updateNotice(false);
                    Toast.makeText(mActivity,"个性化推荐已关闭",Toast.LENGTH_SHORT).show();
                }else{
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
                    TTAdManagerHolder.updateNotice(true);
                    Toast.makeText(mActivity,"个性化推荐已开启",Toast.LENGTH_SHORT).show();
                }
                break;
            }
            
            case R.id.feedback:{
                // FeedbackActivity opens on top, so back returns here.
                Intent intent = new Intent(mActivity, FeedbackActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.policy:{

                // Both entries open PrivacyActivity and differ only in the type passed: the user
                // agreement here, the policy for layoutPrivacy.
                PrivacyActivity.showRule(mActivity,PrivacyActivity.ShowUserAgreement);
                break;
            }

            case R.id.layoutPrivacy:{
                PrivacyActivity.showRule(mActivity,PrivacyActivity.ShowPolicy);
                break;
            }
        }
    }
}
