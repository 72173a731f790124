/*
 * Shows the canteen's product categories on two levels: a list of top-level categories and a grid
 * of the selected entry's subcategories. Tapping a subcategory opens ProductListActivity for it.
 * onCreateView binds the views and calls init, which registers with EventBus, sets the listeners
 * and sends a GET for the current canteen's categories. The response fills cpCategoryList, selects
 * the first entry and shows its children. A ChangeCanteenEvent runs the same request again, and
 * onDestroyView cancels pending requests and unregisters.
 */
package com.galberex.cn.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.CpCategory;
import com.galberex.cn.bean.CpCategoryBean;
import com.galberex.cn.event.ChangeCanteenEvent;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ProductFragment extends Fragment {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.category_1_listview)
    ListView category1Listview;
    @BindView(R.id.category_2_gridview)
    GridView category2GridView;

    /**
     * Each adapter is created on the first load that reaches its setter and reused afterwards;
     * later loads swap in a new list and notify.
     */
    CpCategory1Adapter cpCategory1Adapter;
    CpCategory2Adapter cpCategory2Adapter;

    /**
     * Top-level categories from the last successful load. Each entry's isClick marks the
     * highlighted row, and its cpCategoryList holds that entry's subcategories.
     */
    ArrayList<CpCategory> cpCategoryList = new ArrayList<CpCategory>();
    /**
     * Points at the selected entry's own child list, so the grid click handler indexes the same
     * list the grid adapter shows.
     */
    ArrayList<CpCategory> cpCategory2List = new ArrayList<CpCategory>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);

        // Binding has to come first, because init uses the toolbar and both category views.
        ButterKnife.bind(this, view);
        init();

        return view;
    }

    /**
     * Runs once for each created view. onDestroyView unregisters, so a recreated view can register
     * again without triggering EventBus's error for a subscriber registered twice.
     */
    private void init() {
        /**注册EventBus*/
        EventBus.getDefault().register(this);

        ImmersionBar.with(this)
                .titleBar(toolbar)
                .statusBarDarkFont(true,0.2f)
                .init();

        // Only one entry is selected at a time. Every isClick is cleared before the tapped one is
        // set, and then the adapter is refreshed to redraw the highlight. For example, tapping
        // position 2 after 0 leaves only entry 2 marked, and the grid switches to entry 2's
        // subcategories.
        category1Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i=0;i<cpCategoryList.size();i++){
                    cpCategoryList.get(i).isClick = false;
                }
                cpCategoryList.get(position).isClick = true;
                setCategory1Adapter(cpCategoryList);

                cpCategory2List = cpCategoryList.get(position).cpCategoryList;
                setCategory2Adapter(cpCategory2List);
            }
        });

        category2GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the subcategory's id and name. ProductListActivity uses the id in its
                // request and the name as its title.
                Intent intent = new Intent(getActivity(),ProductListActivity.class);
                intent.putExtra("categoryId",cpCategory2List.get(position).cpCategoryId);
                intent.putExtra("categoryName",cpCategory2List.get(position).cpCategoryName);
                startActivity(intent);
            }
        });

        getCategoryList();
    }

    //设置一级Adapter
    private void setCategory1Adapter(ArrayList<CpCategory> cpCategory1List) {
        try {
            if (cpCategory1List != null && cpCategory1List.size() > 0) {
                if (cpCategory1Adapter == null) {
                    cpCategory1Adapter = new CpCategory1Adapter(getContext(), getLayoutInflater(), cpCategory1List);
                    category1Listview.setAdapter(cpCategory1Adapter);
                } else {
                    cpCategory1Adapter.setCategoryList(cpCategory1List);
                    cpCategory1Adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(getContext(), "获取产品错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.setTag("TAG", e.toString() + "catch--Product");
            Toast.makeText(getContext(), "获取产品错误", Toast.LENGTH_SHORT).show();
        }
    }

    //设置二级Adapter
    private void setCategory2Adapter(ArrayList<CpCategory> cpCategory2List) {
        try {
            if (cpCategory2Adapter == null) {
                cpCategory2Adapter = new CpCategory2Adapter(getContext(), getLayoutInflater(), cpCategory2List);
                category2GridView.setAdapter(cpCategory2Adapter);
            } else {
                cpCategory2Adapter.setCategoryList(cpCategory2List);
                cpCategory2Adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取分类的请求
    private void getCategoryList() {
        // The canteen id is read from shared preferences on every call, so a reload after a
        // ChangeCanteenEvent fetches the newly chosen canteen's categories.
        String path = UrlUtils.apiDomain + "canteen/canteenProductCategory/getCanteenProductCategoryList?canteenId=" + SharedPreferencesUtils.getCanteenId(getContext());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, path,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.setTag("TAG", response + "--Product");
                        try {
                            Gson gson = new Gson();
                            // Gson maps the JSON onto CpCategoryBean. A code of 100 is the only
                            // value treated as success; any other code shows the error toast.
                            CpCategoryBean cpCategoryBean = gson.fromJson(response.toString(), CpCategoryBean.class);

                            if (cpCategoryBean != null) {

                                if (cpCategoryBean.code == 100) {
                                    // Resetting first means the lists the click handlers read are
                                    // empty when data is missing.
                                    cpCategoryList = new ArrayList<CpCategory>();
                                    // A null cpCategoryList throws here and ends in the catch
                                    // below with a toast. An empty one empties both adapters,
                                    // with no toast, so a tap reads the lists they show.
                                    if (cpCategoryBean.data != null && cpCategoryBean.data.cpCategoryList.size() > 0) {
                                        cpCategoryList = cpCategoryBean.data.cpCategoryList;
                                        // Preselects the first category; on every load the grid
                                        // shows its children.
                                        cpCategoryList.get(0).isClick = true;
                                        setCategory1Adapter(cpCategoryList);
                                        cpCategory2List = cpCategoryList.get(0).cpCategoryList;
                                        setCategory2Adapter(cpCategory2List);
                                    } else if (cpCategory1Adapter != null) {
                                        cpCategory1Adapter.setCategoryList(cpCategoryList);
                                        cpCategory1Adapter.notifyDataSetChanged();
                                        cpCategory2List = new ArrayList<CpCategory>();
                                        setCategory2Adapter(cpCategory2List);
                                    }
                                } else {
                                    Toast.makeText(getContext(), "获取产品错误", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(getContext(), "获取产品错误", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--Product");

                            Toast.makeText(getContext(), "获取产品错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts show the same toast as a bad response.
                Toast.makeText(getContext(), "获取产品错误", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG", error.toString() + "--Product");
            }
        });

        // ProductListActivity uses the same tag. A cancelAll("Product") from either one also
        // cancels the other's pending request on the shared queue; each cancels only at destroy.
        request.setTag("Product");
        // DefaultRetryPolicy takes its timeout in milliseconds: 500 * 1000 gives 500,000 ms (500
        // seconds). With 0 retries, the 1.0 backoff multiplier is never applied.
        request.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, 0, 1.0f));
        // Volley delivers onResponse and onErrorResponse on the main thread, so the adapters and
        // toasts can be used there directly.
        DeboApp.getHttpQueues().add(request);
    }

    //跳转到搜索
    @OnClick(R.id.public_search_head_layout)
    void toSearchUI() {
        startActivity(new Intent(getActivity(), SearchProductActivity.class));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled with the view that made the request; a new view sends it again.
        DeboApp.getHttpQueues().cancelAll("Product");
        /**反注册EventBus*/
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. It reloads the categories for the newly chosen canteen and
     * selects the first one again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ChangeCanteenEvent changeCanteenEvent) {
        getCategoryList();
    }
}
