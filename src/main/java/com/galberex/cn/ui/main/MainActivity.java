/*
 * Hosts the four bottom-navigation tabs and hands all fragment switching and per-tab back stacks
 * to MainFragmentTabAdapter. On creation it binds views, shows the home tab, asks the server
 * whether a newer version exists, opens canteen binding if no canteen id is stored, and requests
 * storage, phone and location permissions. A version response with code 100 leads to a dialog and
 * then a DownloadManager download of the APK. Permission results post a CanteenEvent so listeners
 * can refresh, MainEvent from the EventBus selects a tab, and the back key pops the current tab's
 * stack or exits on a second quick press.
 */
package com.galberex.cn.ui.main;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.app.ManageApplication;
import com.galberex.cn.bean.VersionBean;
import com.galberex.cn.event.CanteenEvent;
import com.galberex.cn.event.MainEvent;
import com.galberex.cn.net.CustomJsonObjectRequest;
import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.ui.canteen.BindCanteenActivity;
import com.galberex.cn.utils.BottomNavigationViewHelper;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.galberex.cn.utils.StrUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements FragmentCallback {

    @BindView(R.id.navigation)
    BottomNavigationView navigationView;
    /**
     * Created in init; onBackPressed, changeFragment and the navigation listener all assume it
     * exists.
     */
    MainFragmentTabAdapter tabAdapter;

    //当前应用版本号
    int versionCode = 100;

    //多权限申请回调
    private static final int REQUEST_CODE_PERMISSION_MORE = 999;
    //设置页回调
    private static final int REQUEST_CODE_SETTING = 909;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        // Replaces the default before getNewVersion sends it to the server.
        versionCode = StrUtils.getVersionCode(MainActivity.this);
        setContentView(R.layout.activity_main);
        // Must run before init, which uses navigationView.
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        init();
        //定位更新界面用定位权限
        requestPermissions();
    }

    private void init() {
        BottomNavigationViewHelper.disableShiftMode(navigationView);
        navigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Registration is what delivers MainEvent to Event; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        tabAdapter = new MainFragmentTabAdapter(this, R.id.contentContainer);
        // Index 0 is the home tab; changeFragemt adds its root fragment to the container on first
        // use.
        tabAdapter.changeFragemt(0);
        toSignIn();
        //检测版本更新
        getNewVersion(versionCode);
        //未绑定食堂则打开绑定页面
        if (TextUtils.isEmpty(SharedPreferencesUtils.getCanteenId(this))) {
            // Opened when the stored canteen id is null or empty, on top of the main screen.
            startActivity(new Intent(this, BindCanteenActivity.class));
        }
    }

    private void toSignIn() {
    }

    private void getNewVersion(int appVersion){
        // The spinner is shown for the request and cancelled by either the success or the error
        // listener.
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY)
                .build();
        if (dialog != null && !dialog.isShowing())
            dialog.show();
        // The appVersion and platform values go through ParamsUtils.appendParameter together with
        // the url before being sent as a POST.
        String url = UrlUtils.apiDomain + "version/version/getNewVersion";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("appVersion", "" + appVersion);
        requestMap.put("platformEnum", "ANDROID");
        CustomJsonObjectRequest customJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, url, ParamsUtils.appendParameter(url, requestMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog != null)
                    dialog.cancel();
                LogUtils.setTag("TAG", response + "--Version");
                try {
                    Gson gson = new Gson();
                    VersionBean versionBean = gson.fromJson(response.toString(), VersionBean.class);
                    // Only code 100 opens the update dialog; other codes do nothing, and a parse
                    // failure or missing data is caught and logged.
                    if (versionBean != null && versionBean.code == 100) {
                        newVersionDialog(versionBean.data.desc, versionBean.data.url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.setTag("TAG", e.toString() + "catch--Version");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null)
                    dialog.cancel();
                LogUtils.setTag("TAG", error.toString() + "--Version");
            }
        });
        customJsonObjectRequest.setTag("Version");
        // A 50000 ms timeout with zero retries, so a failed check is reported once and never
        // resent.
        customJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag "Version" lets this request be cancelled by tag on the app-wide queue.
        DeboApp.getHttpQueues().add(customJsonObjectRequest);
    }

    /**
     * Only the positive button starts the download; the negative one just closes the dialog.
     */
    private void newVersionDialog(String desc,final String downLoadUrl){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("发现新版本")
                .setMessage("\n" + desc)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        down(downLoadUrl);
                    }
                }).create();// 创建
        // 显示对话框
        dialog.show();
    }

    /**
     * Enqueues the APK download into the public external directory "debo" as "debo.apk", with a
     * notification that stays after completion and the package-archive MIME type so the finished
     * file can be opened by the installer.
     */
    public void down(String url){
        DownloadManager dManager = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //设置下载路径和文件名
        request.setDestinationInExternalPublicDir("debo", "debo.apk");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        //设置为可被媒体扫描器找到
        request.allowScanningByMediaScanner();
        //设置为可见和可管理
        request.setVisibleInDownloadsUi(true);
        // The returned id identifies this download in DownloadManager.
        long refernece = dManager.enqueue(request);
        //把当前下载的ID保存起来
        SharedPreferences sPreferences = getSharedPreferences("dialog", Context.MODE_PRIVATE);
        // commit writes synchronously, so the id is stored under "is" in the "dialog" preferences
        // before down returns.
        sPreferences.edit().putLong("is",refernece).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        // The check prevents an exception if registration never happened.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity directly; it pops the top
        // fragment of the current tab, or on a tab's root goes to the double-press exit check.
        tabAdapter.closeFragment(tabAdapter.currentTab);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each case reapplies the status bar font, dark on the first three tabs and light on
            // the me tab, before switching; returning true marks the item as selected.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    ImmersionBar.with(MainActivity.this).statusBarDarkFont(true).init();
                    tabAdapter.changeFragemt(0);
                    return true;
                case R.id.navigation_product:
                    ImmersionBar.with(MainActivity.this).statusBarDarkFont(true).init();
                    tabAdapter.changeFragemt(1);
                    return true;
                case R.id.navigation_cart:
                    ImmersionBar.with(MainActivity.this).statusBarDarkFont(true).init();
                    tabAdapter.changeFragemt(2);
                    return true;
                case R.id.navigation_me:
                    ImmersionBar.with(MainActivity.this).statusBarDarkFont(false).init();
                    tabAdapter.changeFragemt(3);
                    return true;
            }
            // Unknown ids return false, so the item is not shown as selected.
            return false;
        }

    };

    private void requestPermissions() {
        // The three permissions are requested together under code 999, and callback(this) routes
        // the results to the methods annotated with that code.
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSION_MORE)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE,//sd
                        Manifest.permission.READ_PHONE_STATE,//手机状态
                        Manifest.permission.ACCESS_FINE_LOCATION)//定位
                .callback(this)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // 这里使用AndPermission默认的Rationale对话框。
                        AndPermission.rationaleDialog(MainActivity.this, rationale).show();
                    }
                })
                .start();
    }

    /**
     * 用同时申请多个权限的回调，来处理权限申请的回调结果。
     * 成功全部成功或者部分成功，失败相反。
     *
     * @param permissions 权限组，成功的权限。
     */
    @PermissionYes(REQUEST_CODE_PERMISSION_MORE)
    private void getMuchYes(@NonNull List<String> permissions) {
        // Posts a single refresh event with an empty areaId as soon as location is found among the
        // granted permissions; the break stops a second post.
        for (int i = 0; i < permissions.size(); i++) {
            LogUtils.setTag("MAIN", "YES" + permissions.get(i));
            if (TextUtils.equals(Manifest.permission.ACCESS_FINE_LOCATION, permissions.get(i))) {
                //发送定位之后的刷新
                CanteenEvent canteenEvent = new CanteenEvent();
                canteenEvent.areaId = "";
                EventBus.getDefault().post(canteenEvent);
                break;
            }
        }
    }

    /**
     * 用同时申请多个权限的回调，来处理权限申请的回调结果。
     * 成功全部成功或者部分成功，失败相反。
     *
     * @param permissions 权限组，失败的权限。
     */
    @PermissionNo(REQUEST_CODE_PERMISSION_MORE)
    private void getMuchNo(@NonNull List<String> permissions) {
        // A refresh is posted unless location is among the denied permissions: denying only phone
        // state still posts, denying location posts nothing here.
        boolean isRefersh = true;
        for (int i = 0; i < permissions.size(); i++) {
            LogUtils.setTag("MAIN", "No=" + permissions.get(i));
            if (TextUtils.equals(Manifest.permission.ACCESS_FINE_LOCATION, permissions.get(i))) {
                isRefersh = false;
            }
        }

        if (isRefersh) {
            CanteenEvent canteenEvent = new CanteenEvent();
            canteenEvent.areaId = "";
            EventBus.getDefault().post(canteenEvent);
        }

        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            // 用AndPermission默认的提示语。
            AndPermission.defaultSettingDialog(MainActivity.this, REQUEST_CODE_SETTING)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request code, including 909 returning from the settings screen; super is
        // not called.
        LogUtils.setTag("MAIN", "requestCode=" + requestCode);
    }

    @Override
    public void changeFragment(final Fragment from, Class<? extends android.support.v4.app.Fragment> targetClass) {
        // The new fragment is pushed onto tab 0's stack no matter which tab the caller belongs to.
        tabAdapter.turnToFragment(from, 0, targetClass, null);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MainEvent mainEvent){
        // pageIndex is a menu position; setting the selected id fires the navigation listener,
        // which switches the tab and status bar.
        navigationView.setSelectedItemId(navigationView.getMenu().getItem(mainEvent.pageIndex).getItemId());
    }
}
