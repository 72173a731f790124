/*
 * Lets the user choose an area in two levels. The first list shows the top-level areas fetched
 * from getFirstAreaList, and the second shows the areaList of the first-level area last tapped.
 * Picking a second-level area posts a CanteenEvent with its areaId and closes the screen, and
 * BindCanteenActivity reloads its canteens from it. The field area2List is kept equal to what the
 * second adapter shows, so the tap handler indexes the rows on screen. The single fetch runs from
 * init with its own dialog and the tag that onDestroy cancels.
 */
package com.galberex.cn.ui.canteen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.galberex.cn.bean.Area;
import com.galberex.cn.bean.AreaBean;
import com.galberex.cn.event.CanteenEvent;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CityActivity extends AppCompatActivity {
    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.city_1_listview)
    ListView city1Listview;
    @BindView(R.id.city_2_listview)
    ListView city2Listview;

    CityAdapter city1Adapter;
    CityAdapter city2Adapter;
    /**
     * Replaced by the response data. CityAdapter then holds the same list, so flags set here are
     * on the adapter's own items.
     */
    ArrayList<Area> area1List = new ArrayList<>();
    ArrayList<Area> area2List = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        headTitle.setText("切换城市");
        city1Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Leaves isClick set on the tapped area only. That area's children become
                // area2List through the assignment inside the call, and they fill the second list.
                for (int i = 0; i < area1List.size(); i++) {
                    area1List.get(i).isClick = false;
                }
                area1List.get(position).isClick = true;
                setCity1Adapter();
                setCity2Adapter(area2List = area1List.get(position).areaList);
            }
        });
        city2Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes areaId from the visible second-level row. The post happens before finish;
                // BindCanteenActivity unregisters only in onDestroy, so its subscriber still
                // receives the event on the main thread.
                CanteenEvent canteenEvent = new CanteenEvent();
                canteenEvent.areaId = area2List.get(position).areaId;
                EventBus.getDefault().post(canteenEvent);
                finish();
            }
        });
        getCity();
    }

    @OnClick(R.id.public_head_back)
    void btnBack() {
        finish();
    }

    private void getCity() {
        // A local dialog captured by both callbacks. Each callback cancels it first, so the
        // spinner closes whatever the outcome.
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
        String url = UrlUtils.apiDomain + "canteen/canteen/getFirstAreaList";
        LogUtils.setTag("BindCanteenActivity","getCity："+url);
        JsonObjectRequest cityRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.cancel();
                        try {
                            Gson gson = new Gson();
                            AreaBean areaBean = gson.fromJson(response.toString(), AreaBean.class);
                            if (areaBean != null&&areaBean.data!=null) {
                                // An empty data array makes get(0) throw, and the catch turns that
                                // into the failure toast. The first area starts ticked, and
                                // setCity1Adapter fills the second list from it.
                                area1List = areaBean.data;
                                area1List.get(0).isClick = true;
                                setCity1Adapter();
                            } else {
                                Toast.makeText(CityActivity.this, "获取城市失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--City");
                            Toast.makeText(CityActivity.this, "获取城市失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                Toast.makeText(CityActivity.this, "获取城市失败", Toast.LENGTH_SHORT).show();
            }
        });
        cityRequest.setTag("City");
        // Same single-attempt policy as the canteen screen: a 500000 ms timeout and no retries.
        cityRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        DeboApp.getHttpQueues().add(cityRequest);
    }

    /**
     * Does nothing for a null or empty list. Only the first call, while the adapter is still null,
     * also loads the first area's children into the second list. Later calls just repoint and
     * notify, leaving the second list to the tap handler.
     */
    private void setCity1Adapter() {
        try {
            if (area1List != null && area1List.size() > 0) {
                if (city1Adapter == null) {
                    city1Listview.setAdapter(city1Adapter = new CityAdapter(this, getLayoutInflater(), area1List));
                    setCity2Adapter(area2List = area1List.get(0).areaList);
                } else {
                    city1Adapter.setCityList(area1List);
                    city1Adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.setTag("TAG", e.toString() + "catch--City");
        }
    }

    /**
     * The parameter shadows the field of the same name. A null or empty list creates no adapter,
     * and empties the second list once it has one, so no stale row stays tappable.
     */
    private void setCity2Adapter(ArrayList<Area> area2List) {
        try {
            if (area2List != null && area2List.size() > 0 || city2Adapter != null) {
                if (city2Adapter == null) {
                    city2Listview.setAdapter(city2Adapter = new CityAdapter(this, getLayoutInflater(), area2List));
                } else {
                    city2Adapter.setCityList(area2List != null ? area2List : new ArrayList<Area>());
                    city2Adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.setTag("TAG", e.toString() + "catch--City");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        // Cancels the area request if it is still pending, so its callbacks do not run after the
        // screen closes.
        DeboApp.getHttpQueues().cancelAll("City");
    }
}
