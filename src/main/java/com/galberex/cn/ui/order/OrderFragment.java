/*
 * One tab of an order list. On view creation it reads its status index from the arguments,
 * requests the member's orders filtered by that status, and shows the parsed result in a ListView
 * through a single reused adapter. The list is fetched again on swipe-to-refresh and whenever an
 * OrderEvent is posted on the EventBus. Tapping a row opens OrderDetailActivity with that order's
 * id. Pending requests and the EventBus registration are dropped in onDestroyView.
 */
package com.galberex.cn.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.Order;
import com.galberex.cn.bean.OrderBean;
import com.galberex.cn.event.OrderEvent;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class OrderFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key for the tab index 0 to 4, which getOrderList maps to a status filter.
     */
    public static final String INTENT_INT_POSITION = "intent_int_position";
    /**
     * Rows shown by the adapter. Each handled response replaces this reference and hands the same
     * list to the adapter, so click positions index the rows on screen.
     */
    ArrayList<Order> orderList=new ArrayList<>();
    OrderAdapter orderAdapter;
    /**
     * Tab index read from the arguments in init. Values outside 0 to 4 fall back to the ALL
     * filter.
     */
    int orderStatus;

    @BindView(R.id.refresh_order)
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.order_listview)
    ListView orderListview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    /**
     * Runs for each new view from onCreateView: it registers for OrderEvent (undone in
     * onDestroyView), sets up refresh and row clicks, then starts the first load. The arguments
     * must be set, as getFragmentForPage does, or getArguments() is null and reading the index
     * throws.
     */
    private void init() {
        //注册订阅EventBus
        EventBus.getDefault().register(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setOnRefreshListener(this);
        orderListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes straight from the ListView, which matches orderList as long
                // as the adapter was last given this list.
                LogUtils.setTag("TAG","position="+position+",orderId"+orderList.get(position).orderId);
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("orderId", orderList.get(position).orderId);
                startActivity(intent);
            }
        });
        orderStatus = getArguments().getInt(INTENT_INT_POSITION);
        getOrderList();
    }

    /**
     * A null list is ignored; an empty one clears the rows. The adapter is created once and only
     * has its list swapped after that.
     */
    private void setOrderAdapter(ArrayList<Order> orderList) {
        // Any exception while attaching or updating the adapter is only logged, and the old rows
        // stay.
        try {
            if (orderList != null) {
                // The first data creates the adapter and attaches it. Later data reuses it, so
                // setAdapter runs once per view.
                if(orderAdapter==null){
                    orderAdapter=new OrderAdapter(getContext(),orderList);
                    orderListview.setAdapter(orderAdapter);
                }else{
                    orderAdapter.setOrderList(orderList);
                    orderAdapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.setTag("TAG", e.toString() + "catch" + "--Order");
        }
    }

    //获取订单
    private void getOrderList() {
        // Maps the tab index to the status query value. For example, index 2 gives
        // status=UNRECEIVE, and any other index keeps the default ALL.
        String orderStatusStr = "ALL";
        if (orderStatus == 0) {
            orderStatusStr = "ALL";
        } else if (orderStatus == 1) {
            orderStatusStr = "UNPAID";
        } else if (orderStatus == 2) {
            orderStatusStr = "UNRECEIVE";
        } else if (orderStatus == 3) {
            orderStatusStr = "UNCOMMENTED";
        } else if (orderStatus == 4) {
            orderStatusStr = "SUCCESS";
        }

        // memberId comes from shared preferences. Both values are appended to the query without
        // encoding.
        String url = UrlUtils.apiDomain + "order/order/findOrderList?memberId=" + SharedPreferencesUtils.getMemberId(getContext()) + "&status=" + orderStatusStr;
        LogUtils.setTag("TAG", url + "--Order");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.setTag("TAG", response + "--Order");
                try {
                    Gson gson = new Gson();
                    OrderBean orderBean = gson.fromJson(response.toString(), OrderBean.class);
                    if (orderBean != null) {
                        // Code 100 is treated as success. A null or empty data array, and any
                        // other code, both clear the rows with a fresh empty list, while a null
                        // parsed bean changes nothing.
                        if (orderBean.code == 100) {
                            orderList = new ArrayList<>();
                            if (orderBean.data != null && orderBean.data.size() > 0) {
                                orderList = orderBean.data;
                            }
                            setOrderAdapter(orderList);
                        } else {
                            orderList = new ArrayList<>();
                            setOrderAdapter(orderList);
                        }
                    }

                } catch (Exception e) {
                    // Parse failures are only logged, and the previous rows stay on screen.
                    e.printStackTrace();
                    LogUtils.setTag("TAG", e.toString() + "catch" + "--Order");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, and the rows keep their last contents.
                LogUtils.setTag("TAG", error.toString() + "--Order");
            }
        });
        // Every tab uses the same tag, so the cancelAll in onDestroyView drops the requests of all
        // five tabs together; their views live as long as the order list.
        jsonObjectRequest.setTag("Order");
        // Waits up to 500000 ms (500 s) for a reply and is never retried, since the retry count is
        // 0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DeboApp.getHttpQueues().add(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        // The spinner stops right away rather than when the reload ends. A second pull while a
        // load is pending sends another request.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        getOrderList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled Volley requests do not call their listeners, so no response reaches a
        // destroyed view.
        DeboApp.getHttpQueues().cancelAll("Order");
        // Guarded so unregister runs only for an instance that is still registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread for every OrderEvent, so each tab with a live view reloads its own
     * filter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(OrderEvent orderEvent) {
        getOrderList();
    }
}
