/*
 * Lets the user pick a canteen. It reads the device location, requests the canteen list for that
 * point and the current area, ticks the saved canteen, and binds a tapped canteen to the member
 * account. Tapping the city label or icon opens CityActivity, whose CanteenEvent comes back
 * through the EventBus subscriber, sets cityId and reruns getLocation and then getCanteenList.
 * canteenList is shared with CanteenAdapter, so select flags set here show on the next redraw.
 * Both network calls use the same progress dialog and carry the tag that onDestroy cancels; each
 * ends in refreshDefaultCanteen or in finishing the screen.
 */
package com.galberex.cn.ui.canteen;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.BaseBean;
import com.galberex.cn.bean.Canteen;
import com.galberex.cn.bean.CanteenBean;
import com.galberex.cn.event.CanteenEvent;
import com.galberex.cn.event.CartEvent;
import com.galberex.cn.event.ChangeCanteenEvent;
import com.galberex.cn.event.LoginEvent;
import com.galberex.cn.net.CustomJsonObjectRequest;
import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LocationUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BindCanteenActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.city)
    TextView cityTv;
    @BindView(R.id.canteen_listview)
    ListView canteenListview;

    CanteenAdapter canteenAdapter;
    /**
     * Replaced wholesale by each successful list response. Once setCanteenAdapter has run,
     * CanteenAdapter holds the same reference, and the select flags on its items are the only
     * record of which row is ticked.
     */
    List<Canteen> canteenList = new ArrayList<>();
    private ACProgressFlower dialog = null;
    /**
     * Sent as areaId. It stays empty until a CanteenEvent from CityActivity arrives, then keeps
     * the last picked area for every later reload.
     */
    String cityId="";

    /**
     * Both stay 0.0 until a location fix arrives. getLocation only overwrites them on a non-null
     * fix, so a later call without a fix reuses the last coordinates, and getCanteenList treats
     * longitude 0 as no fix at all.
     */
    double latitude;
    double longitude;
    /**
     * Read once in init, and later saves do not update it. Every refreshDefaultCanteen call
     * therefore compares against the id stored when the screen opened, and while it is empty each
     * refresh saves and announces the first row again.
     */
    String selectCanteenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_canteen);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        headTitle.setText("食堂");
        // Registered before any load so that a CanteenEvent posted by CityActivity reaches Event;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        canteenListview.setOnItemClickListener(this);
        selectCanteenId = SharedPreferencesUtils.getCanteenId(this);
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        // Runs after the dialog is built because the response callbacks call dialog.cancel()
        // without checking for null.
        getLocation();
        cityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCity();
            }
        });
    }

    private void getLocation() {
        // showLocation may return null; the list request below still goes out, with the previous
        // or the default coordinates.
        Location location = LocationUtils.getInstance(this).showLocation();
        if (location != null) {
            String address = "纬度：" + location.getLatitude()
                    + "经度：" + location.getLongitude();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            LogUtils.setTag("TAG", address + "--Canteen");
        }
        getCanteenList();
    }

    private void getCanteenList() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        // With cityId "5" and a fix at latitude 23.1, longitude 113.3, this builds
        // ...getCanteenList?areaId=5&longitude=113.3&latitude=23.1, the doubles appended in Java's
        // default text form.
        String url = UrlUtils.apiDomain + "canteen/canteen/getCanteenList?areaId=" + cityId + "&longitude=" + longitude + "&latitude=" + latitude;
        // No location available: fall back to fixed default coordinates
        if(longitude==0){
            url = UrlUtils.apiDomain + "canteen/canteen/getCanteenList?areaId=" + cityId + "&longitude=113.39&latitude=23.13";
        }
        LogUtils.setTag("TAG", "path=" + url + "--Canteen");
        JsonObjectRequest canteenRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled before parsing so the spinner closes on every response,
                        // including ones that then fail to parse.
                        dialog.cancel();
                        LogUtils.setTag("TAG", response + "--Canteen");
                        try {
                            Gson gson = new Gson();
                            CanteenBean canteenBean = gson.fromJson(response.toString(), CanteenBean.class);
                            if (canteenBean!=null) {
                                if(canteenBean.code==100) {
                                    // Reset first, so a success with null data or no canteens
                                    // shows an empty list rather than the previous area's rows.
                                    canteenList = new ArrayList<>();
                                    if (canteenBean.data != null) {
                                        // The empty-string concatenation turns a null areaName
                                        // into the text "null" rather than throwing.
                                        cityTv.setText(""+canteenBean.data.areaName);
                                    }
                                    if(canteenBean.data!=null&&canteenBean.data.canteenList.size()>0){
                                        canteenList = canteenBean.data.canteenList;
                                    }
                                    // Ticks the stored canteen, or ticks, saves and announces the
                                    // first one when none is stored, then redraws.
                                    refreshDefaultCanteen();
                                }else {
                                    Toast.makeText(BindCanteenActivity.this, "获取食堂错误", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(BindCanteenActivity.this, "获取食堂错误", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--Canteen");
                            Toast.makeText(BindCanteenActivity.this, "获取食堂错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                Toast.makeText(BindCanteenActivity.this, "获取食堂错误", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG", error.toString() + "--Canteen");
            }
        });
        // Both requests on this screen share this tag, so onDestroy cancels whichever is still in
        // flight.
        canteenRequest.setTag("Canteen");
        // Volley's DefaultRetryPolicy with a 500000 ms timeout, zero retries and backoff 1.0: the
        // request is tried once and may wait a little over eight minutes.
        canteenRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        DeboApp.getHttpQueues().add(canteenRequest);
    }

    @OnClick(R.id.public_head_back)
    void btnBack() {
        finish();
    }

    /**
     * 选择食堂
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every flag so only one row is ticked, and redraws before binding so the tick
        // shows while the request runs. A failed bind calls refreshDefaultCanteen, which moves the
        // tick back to the stored canteen.
        for (int i = 0; i < canteenList.size(); i++) {
            canteenList.get(i).select = false;
        }
        canteenList.get(position).select = true;
        setCanteenAdapter();

        // position indexes canteenList directly, which matches the rows shown because the adapter
        // holds the same list.
        bindCanteen(canteenList.get(position).canteenId, canteenList.get(position).canteenName);
    }

    private void setCanteenAdapter() {
        // The first call creates the adapter around the current list. Each response may replace
        // canteenList with a new object, so later calls repoint the adapter before notifying.
        if (canteenAdapter == null) {
            canteenListview.setAdapter(canteenAdapter = new CanteenAdapter(this, getLayoutInflater(), canteenList));
        } else {
            canteenAdapter.setCanteenList(canteenList);
            canteenAdapter.notifyDataSetChanged();
        }
    }

    /**
     * All flags are cleared first. Then the row whose id matches the saved one is ticked, first
     * match only. With no saved id the first row is ticked, persisted as the current canteen and
     * handed on with ChangeCanteenEvent so Home and Product load it. With an empty list, or no
     * matching id, nothing is ticked.
     */
    private void refreshDefaultCanteen() {
        for (int i = 0; i < canteenList.size(); i++) {
            canteenList.get(i).select = false;
        }
        if (!TextUtils.isEmpty(selectCanteenId)) {
            for (int i = 0; i < canteenList.size(); i++) {
                if (TextUtils.equals(canteenList.get(i).canteenId, selectCanteenId)) {
                    canteenList.get(i).select = true;
                    break;
                }
            }
        } else if (!canteenList.isEmpty()) {
            canteenList.get(0).select = true;
            SharedPreferencesUtils.saveCanteen(this,canteenList.get(0).canteenId,canteenList.get(0).canteenName);
            EventBus.getDefault().post(new ChangeCanteenEvent());
        }
        setCanteenAdapter();
    }

    /**
     * When chkLogin returns true, the choice is only saved locally, ChangeCanteenEvent is posted so
     * Home and Product reload, and the screen closes without a request. Otherwise it is posted
     * with the member id. On success the canteen is saved, the stored cart is cleared, and
     * LoginEvent, CartEvent and ChangeCanteenEvent are posted for other screens.
     */
    private void bindCanteen(final String canteenId, final String canteenName) {
        if (SharedPreferencesUtils.chkLogin(this)) {
            SharedPreferencesUtils.saveCanteen(this,canteenId,canteenName);
            EventBus.getDefault().post(new ChangeCanteenEvent());
            finish();
        } else {
            // Reuses the list-loading dialog; the isShowing check keeps it from being shown twice.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            String path = UrlUtils.apiDomain + "canteen/canteen/bindingCanteen";
            Map<String, String> requestInfo = new HashMap<>();
            // The member id and the chosen canteen id are passed, together with the path, through
            // ParamsUtils.appendParameter to form the request parameters.
            requestInfo.put("id", SharedPreferencesUtils.getMemberId(this));
            requestInfo.put("canteenId", canteenId);
            CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, path,
                    ParamsUtils.appendParameter(path, requestInfo),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            dialog.cancel();
                            LogUtils.setTag("TAG", response.toString() + "onResponse--Canteen");
                            try {
                                Gson gson = new Gson();
                                BaseBean baseBean = gson.fromJson(response.toString(), BaseBean.class);
                                if (baseBean != null) {
                                    // Success needs both code 100 and non-null data. Any other
                                    // answer shows the server's reason and restores the tick
                                    // through refreshDefaultCanteen, which compares against
                                    // selectCanteenId rather than the canteen just tapped.
                                    if (baseBean.data != null && baseBean.code == 100) {
                                        Toast.makeText(BindCanteenActivity.this, "绑定食堂成功", Toast.LENGTH_SHORT).show();
                                        SharedPreferencesUtils.saveCanteen(BindCanteenActivity.this,canteenId,canteenName);
                                        // Cleared before the events below are posted, so anything
                                        // reacting to CartEvent reads the emptied cart.
                                        SharedPreferencesUtils.cleanProduct2Cart(BindCanteenActivity.this);
                                        EventBus.getDefault().post(new LoginEvent());
                                        EventBus.getDefault().post(new CartEvent());
                                        EventBus.getDefault().post(new ChangeCanteenEvent());
                                        // The screen closes only on success; every failure path
                                        // keeps it open with the previous tick restored.
                                        finish();
                                    } else {
                                        Toast.makeText(BindCanteenActivity.this, baseBean.reason, Toast.LENGTH_SHORT).show();
                                        refreshDefaultCanteen();
                                    }
                                } else {
                                    Toast.makeText(BindCanteenActivity.this, "绑定食堂失败", Toast.LENGTH_SHORT).show();
                                    refreshDefaultCanteen();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.setTag("TAG", e.toString() + "catch--Canteen");
                                Toast.makeText(BindCanteenActivity.this, "绑定食堂失败", Toast.LENGTH_SHORT).show();
                                refreshDefaultCanteen();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.cancel();
                    LogUtils.setTag("TAG", error.toString() + "catch--Canteen");
                    Toast.makeText(BindCanteenActivity.this, "绑定食堂失败", Toast.LENGTH_SHORT).show();
                    refreshDefaultCanteen();
                }
            });
            jsonObjectRequest.setTag("Canteen");
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
            DeboApp.getHttpQueues().add(jsonObjectRequest);
        }
    }

    /**
     * The city label's listener set in init also calls this, so both the label and the icon open
     * CityActivity. The chosen area returns as a CanteenEvent, not as an activity result.
     */
    @OnClick(R.id.city_icon)
    void changeCity(){
        Intent intent = new Intent(this,CityActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        // The isRegistered check keeps unregister from running for a subscriber that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Detaches the location listener.
        LocationUtils.getInstance(this).removeLocationUpdatesListener();
        // Volley skips the listeners of cancelled requests, so responses arriving after the screen
        // closes do not touch its views or dialog. While the screen is only stopped they still
        // arrive, so the list and the tick are current on return.
        DeboApp.getHttpQueues().cancelAll("Canteen");
    }

    /**
     * Delivered on the main thread because the reload touches views. cityId is set before
     * getLocation, so the refreshed request uses the new area together with fresh coordinates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(CanteenEvent canteenEvent) {
        cityId = canteenEvent.areaId;
        getLocation();
    }

}
