/*
 * Shows a paged product search for the current canteen in a grid, with a keyword box, pull to
 * refresh and load more. init wires the editor, refresh and load-more listeners and starts a first
 * load with an empty keyword. Every path ends in getProductList, which posts the keyword, fixed
 * price bounds, sort order and currentPages, and on a code-100 answer appends the page to
 * productList. productList, currentPages and totalPages are shared by all these paths: a new
 * search or a refresh replaces the list and resets the page to 1 before loading, while load more
 * only advances the page. Tapping a grid cell opens the product at that position in productList,
 * or the login screen.
 */
package com.galberex.cn.ui.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.Product;
import com.galberex.cn.bean.SearchProductBean;
import com.galberex.cn.net.CustomJsonObjectRequest;
import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.ui.member.LoginActivity;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索商品
 */
public class SearchProductActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.product_gridview)
    GridView productGridview;

    /**
     * Created on the first non-empty page. Until then it is null, which is why every other update
     * of the grid checks it first.
     */
    ProductAdapter productAdapter;
    /**
     * Backs both the grid and item taps: the adapter is always handed this same list, so a tapped
     * position indexes it directly. Searches and refreshes swap in a new list rather than clearing
     * this one.
     */
    ArrayList<Product> productList = new ArrayList<>();

    @BindView(R.id.search_edit)
    EditText searchEdit;
    /**
     * Sent as is with each request, and empty until the first search, so the first load asks with
     * an empty keyword.
     */
    String keyword = "";
    /**
     * The price range and sort order are never changed here, so every request sends 0 to 10000 and
     * FromHighToLow.
     */
    private double minPrice = 0;
    private double maxrice = 10000;
    private String sortEnum = "FromHighToLow";
    /**
     * Set to 1 by a search or refresh, raised by load more, and overwritten with the page number
     * the server reports in each code-100 answer.
     */
    private int currentPages = 1;     //当前页
    /**
     * Starts at 1, so load more sends nothing until an answer reports more pages. For example,
     * with totalPages 3 and currentPages 3, load more makes currentPages 4 and sends no request.
     */
    private int totalPages = 1;       //总页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);
        ButterKnife.bind(this);

        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();

        init();
    }

    private void init() {
        productGridview.setOnItemClickListener(this);
        productList = new ArrayList<>();

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Other editor actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)
                            searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closes the keyboard so the grid is visible while results load.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // trim drops outer spaces, so a box holding only spaces searches with an empty
                    // keyword.
                    keyword = searchEdit.getText().toString().trim();
                    currentPages = 1;
                    productList = new ArrayList<>();
                    // The grid is handed the new list at once, so a tap before the answer reads
                    // the list it shows.
                    if (productAdapter != null) {
                        productAdapter.setProductList(productList);
                        productAdapter.notifyDataSetChanged();
                    }
                    getProductList();
                    // Returning true tells the editor the search action was handled.
                    flag = true;
                }
                return flag;
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A refresh keeps the current keyword and restarts from page 1 with a fresh list.
                productList = new ArrayList<>();
                if (productAdapter != null) {
                    productAdapter.setProductList(productList);
                    productAdapter.notifyDataSetChanged();
                }
                currentPages = 1;
                getProductList();
                // The pull indicator closes after 2000 ms, whatever state the request is in.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is advanced before the check. Past the last page the counter keeps
                // rising with each pull and no request is sent, until a search or refresh sets it
                // back to 1.
                currentPages++;
                if (currentPages <= totalPages) {
                    getProductList();
                }
                refreshlayout.finishLoadMore(2000);
            }
        });

        getProductList();

    }

    /**
     * Posts one page request for the current keyword and page. The response listener updates
     * totalPages and currentPages from the answer and appends its products to whichever
     * productList is current, so callers reset the list first when a fresh result set is wanted.
     */
    private void getProductList() {
        // A new dialog is built on every call; only the request's own listeners dismiss it, so the
        // request is cancelled only in onDestroy.
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        String url = UrlUtils.apiDomain + "canteen/canteenProductCategory/findCanteenProductListData";
        Map<String, String> requestMap = new HashMap<>();
        // canteenId is read from stored preferences, so results are limited to the canteen saved
        // on this device.
        requestMap.put("canteenId", SharedPreferencesUtils.getCanteenId(this));
        requestMap.put("keyword", keyword);
        requestMap.put("minPrice", "" + minPrice);
        requestMap.put("maxrice", "" + maxrice);
        requestMap.put("sortEnum", sortEnum);
        // Carries currentPages, which load more has already advanced before calling.
        requestMap.put("page", "" + currentPages);

        CustomJsonObjectRequest jsonObjectRequest =
                new CustomJsonObjectRequest(Request.Method.POST, url,
                        ParamsUtils.appendParameter(url, requestMap),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                                LogUtils.setTag("TAG", response + "--Product");
                                try {
                                    Gson gson = new Gson();
                                    // Gson maps the whole JSON answer onto SearchProductBean. A
                                    // malformed answer throws and is only logged by the catch,
                                    // leaving the grid unchanged.
                                    SearchProductBean productBean = gson.fromJson(response.toString(), SearchProductBean.class);
                                    if (productBean != null) {
                                        // Only code 100 is acted on. Any other code just closes
                                        // the dialog and changes nothing on screen.
                                        if (productBean.code == 100) {
                                            if (productBean.data != null) {
                                                // The server's page numbers replace the local ones,
                                                // so the next load more advances from the page
                                                // actually served.
                                                totalPages = productBean.data.totalPages;
                                                currentPages = productBean.data.currentPages;
                                            }
                                            // An empty or missing page adds nothing, but the grid is
                                            // still handed productList: a search with no match shows
                                            // an empty grid, and an empty load-more page leaves it as
                                            // it is.
                                            if (productBean.data != null && productBean.data.productList != null && productBean.data.productList.size() > 0) {
                                                // Appends rather than replaces. For example, with 10
                                                // products shown and a load-more page of 10, the
                                                // grid is handed all 20.
                                                productList.addAll(productBean.data.productList);
                                                setProductAdapter(productList);
                                            } else if (productAdapter != null) {
                                                productAdapter.setProductList(productList);
                                                productAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.setTag("TAG", e.toString() + "catch--Product");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        LogUtils.setTag("TAG", error.toString() + "--Product");
                    }
                });
        // Matches the cancelAll("Product") in onDestroy.
        jsonObjectRequest.setTag("Product");
        // A 500000 ms timeout with 0 retries and a 1.0 backoff multiplier: a slow answer is waited
        // on for up to 500 seconds and is never resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                1.0f)
        );
        DeboApp.getHttpQueues().add(jsonObjectRequest);
    }

    /**
     * Creates the adapter on first use and attaches it to the grid. After that it only swaps in
     * the list and redraws. The toast covers a null or empty list and any exception raised while
     * building or updating the adapter.
     */
    private void setProductAdapter(ArrayList<Product> productList) {
        try {
            if (productList != null && productList.size() > 0) {
                if (productAdapter == null) {
                    productAdapter = new ProductAdapter(this, getLayoutInflater(), productList);
                    productGridview.setAdapter(productAdapter);
                } else {
                    productAdapter.setProductList(productList);
                    productAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, "获取商品错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.setTag("TAG", e.toString() + "catch--Product");
            Toast.makeText(this, "获取商品错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // When chkLogin returns true, the login screen opens and no product is shown. Otherwise
        // the tapped Product goes to the detail screen as the "product" extra.
        if (SharedPreferencesUtils.chkLogin(this)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("product", productList.get(position));
            startActivity(intent);
        }
    }

    @OnClick(R.id.public_head_back)
    void btnBack() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled Volley requests deliver no callbacks, so no response reaches a destroyed
        // activity.
        DeboApp.getHttpQueues().cancelAll("Product");
    }
}
