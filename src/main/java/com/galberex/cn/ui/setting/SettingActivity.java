/*
 * Settings screen that opens the security center or the login screen and logs the member out.
 * Every branch reads SharedPreferencesUtils.chkLogin as true meaning "not logged in". onResume
 * hides the logout entry while logged out. toSecurityCenter sends a logged-out user to
 * LoginActivity. logout saves a null member, posts LoginEvent and closes the screen. ButterKnife
 * fills the view fields in onCreate, before any other method here touches them.
 */
package com.galberex.cn.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galberex.cn.R;
import com.galberex.cn.event.LoginEvent;
import com.galberex.cn.ui.member.LoginActivity;
import com.galberex.cn.ui.member.SecurityCenterActivity;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.gyf.barlibrary.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置：安全中心、退出登录
 */
public class SettingActivity extends AppCompatActivity {

    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.setting_logout)
    TextView logoutTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Binding must follow setContentView, because the ids are looked up in the inflated
        // layout; headTitle and logoutTv stay null until this line runs.
        ButterKnife.bind(this);

        ImmersionBar.with(this)
                .statusBarColor(R.color.white)     //状态栏颜色
                .statusBarDarkFont(true).init();    //状态栏字体是深色

        // The title is set in code, so the shared head layout can be reused with different text.
        headTitle.setText("设置");
    }

    /**
     * Runs again after returning from the login screen, so logout shows once logged in.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //是否未登录（true：未登录，false：已登录）
        logoutTv.setVisibility(SharedPreferencesUtils.chkLogin(this) ? View.GONE : View.VISIBLE);
    }

    // 返回
    @OnClick(R.id.public_head_back)
    void btnBack() {
        finish();
    }

    // 安全中心
    @OnClick(R.id.setting_security_center)
    void toSecurityCenter() {
        // A true result means the user is not logged in, so login comes before the security
        // center.
        if (SharedPreferencesUtils.chkLogin(this)) {
            //是否未登录（true：未登录，false：已登录）
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, SecurityCenterActivity.class));
        }
    }

    // 退出登录
    @OnClick(R.id.setting_logout)
    void logout() {
        // Acts only when logged in; a click while logged out does nothing, though the entry is
        // hidden then anyway.
        if (!SharedPreferencesUtils.chkLogin(this)) {
            // The stored member is replaced before LoginEvent is posted, so a subscriber that
            // rereads it sees the logged-out state.
            SharedPreferencesUtils.saveMember(this, null);
            // MeFragment re-renders on LoginEvent.
            EventBus.getDefault().post(new LoginEvent());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar set up in onCreate for this activity.
        ImmersionBar.with(this).destroy();
    }
}
