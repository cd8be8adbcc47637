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
import com.rendarix.mone.common.BaseActivity;
import com.rendarix.mone.common.NoticePrefs;

@SuppressLint("NonConstantResourceId")
public class SettingActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.qib_user_notice)
    ImageView qib_user_notice;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_ui;
    }

    @Override
    protected void initView() {
        topBar.v("我的");
        topBar.o().setOnClickListener(view -> onBackClick(view));

        // The icon shows the stored NoticePrefs state when the page opens.
        if(NoticePrefs.isEnabled())  qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
        else qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);

        // The notice toggle is visible only when the channel string equals "vivo", so on other
        // channels it cannot be tapped.
        if("vivo".equals(getString(R.string.channel)))qib_user_notice.setVisibility(View.VISIBLE);
        else qib_user_notice.setVisibility(View.GONE);


    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * All four ids are also wired in SettingActivity_ViewBinding, and each one calls viewClick.
     */
    @OnClick({R.id.qib_user_notice,R.id.feedback,R.id.policy,R.id.layoutPrivacy})
    public void viewClick(View view){

        int id = view.getId();
        switch (id){
            case R.id.qib_user_notice:{
                // The stored value is read again on every tap, so the icon and the preference
                // switch together.
                if(NoticePrefs.isEnabled()){
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
                    NoticePrefs.setEnabled(false);
                    Toast.makeText(this.activity,"个性化推荐已关闭",Toast.LENGTH_SHORT).show();
                }else{
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
                    NoticePrefs.setEnabled(true);
                    Toast.makeText(this.activity,"个性化推荐已开启",Toast.LENGTH_SHORT).show();
                }
                break;
            }
            
            case R.id.feedback:{
                Intent intent = new Intent(activity, FeedbackActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.policy:{

                // Both entries open PrivacyActivity and differ only in the number passed: 1 here,
                // 0 for layoutPrivacy.
                PrivacyActivity.start(activity,1);
                break;
            }

            case R.id.layoutPrivacy:{
                PrivacyActivity.start(activity,0);
                break;
            }
        }
    }
}
