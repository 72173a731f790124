/*
 * Shows a paged grid of products for the category given by the intent extras "categoryId" and
 * "categoryName". init wires pull-to-refresh and load-more to getProductList, which sends a Volley
 * GET with the canteen id, category id and currentPages. On a reply with code 100 it appends the
 * products to productList and passes the list to the grid through setProductAdapter. Each such
 * reply also sets currentPages and totalPages, which decide whether load-more sends a request. A
 * grid tap opens LoginActivity when SharedPreferencesUtils.chkLogin returns true and
 * ProductDetailActivity otherwise, and onDestroy cancels requests still pending.
 */
package com.galberex.cn.ui.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.Product;
import com.galberex.cn.bean.ProductBean;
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

import org.json.JSONObject;

public class HomeProductActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {


    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.product_gridview)
    GridView productGridview;
    /**
     * Holds every page loaded so far; after the first load the grid's adapter reads this same
     * list, so a grid position indexes it directly.
     */
    ArrayList<Product> productList = new ArrayList<>();
    ProductAdapter productAdapter;
    String categoryId;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    private int currentPages = 1;
    /**
     * Starting at 1 means a load-more before any reply moves currentPages to 2 and sends nothing.
     */
    private int totalPages = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_product_list);
        // Must follow setContentView, since the bound views are looked up in the content just set.
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        init();
    }

    private void init() {
        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");
        headTitle.setText(intent.getStringExtra("categoryName"));
        productGridview.setOnItemClickListener(this);
        productList = new ArrayList<>();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh starts a fresh list at page 1 and hands it to the grid at once, so a
                // tap before the reply reads the list the grid shows.
                productList = new ArrayList<>();
                if (productAdapter != null) {
                    productAdapter.setProductList(productList);
                    productAdapter.notifyDataSetChanged();
                }
                currentPages=1;
                getProductList(categoryId);
                // The indicator is stopped 2000 ms later, whether or not the reply has come.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The counter is raised before the check. With currentPages 2 and totalPages 3 it
                // becomes 3, and the last page is requested; past it no request is sent.
                currentPages++;
                if(currentPages<=totalPages) {
                    getProductList(categoryId);
                }
                refreshLayout.finishLoadMore(2000);
            }
        });

        getProductList(categoryId);
    }

    private void getProductList(String categoryId) {

        // Each request gets its own progress dialog, which either callback cancels.
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        if(dialog!=null&&!dialog.isShowing()){
            dialog.show();
        }

        // Example: canteen id 5, categoryId 12 and currentPages 2 give apiDomain followed by
        // canteen/canteenProductCategory/getCanteenProductListByOneId?canteenId=5&cpCategoryId=12&page=2.
        String path = UrlUtils.apiDomain
                + "canteen/canteenProductCategory/getCanteenProductListByOneId?canteenId="+ SharedPreferencesUtils.getCanteenId(this)
                +"&cpCategoryId="+categoryId+"&page="+currentPages;
        LogUtils.setTag("TAG","path="+path+"--Product");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, path, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.setTag("TAG",response+"--Product");
                if(dialog!=null){
                    dialog.cancel();
                }
                LogUtils.setTag("TAG",response+"--Product");
                try {
                    Gson gson = new Gson();
                    ProductBean productBean = gson.fromJson(response.toString(), ProductBean.class);
                    // Replies with another code, or ones that fail to parse, leave the list and
                    // counters unchanged; parse errors are only logged.
                    if(productBean!=null&&productBean.code==100){
                        // A missing data object leaves the counters as they are.
                        if (productBean.data != null) {
                            totalPages = productBean.data.totalPages;
                            // The server's page number replaces the local one, so the next
                            // load-more counts on from the page the server reports.
                            currentPages = productBean.data.currentPages;
                        }
                        if(productBean.data!=null&&productBean.data.canteenProductList!=null&&productBean.data.canteenProductList.size()>0){
                            // Pages accumulate by appending; only a refresh empties the list.
                            productList.addAll(productBean.data.canteenProductList);
                            setProductAdapter(productList);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.setTag("TAG",e.toString()+"catch--Product");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog is closed and a log line is written; the
                // list and counters stay as they were.
                if(dialog!=null){
                    dialog.cancel();
                }
                LogUtils.setTag("TAG",error.toString()+"--Product");
            }
        });

        // This tag lets onDestroy cancel every request of this screen.
        request.setTag("Product");
        // The request may wait up to 500000 ms and is never retried (zero retries).
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DeboApp.getHttpQueues().add(request);

    }

    /**
     * A null or empty list shows an error toast; the first non-empty list creates the adapter, and
     * later lists are handed to it and redrawn.
     */
    private void setProductAdapter(ArrayList<Product> productList) {
        try {
            if(productList!=null&&productList.size()>0){
                if(productAdapter==null){
                    productGridview.setAdapter( productAdapter =new ProductAdapter(this,getLayoutInflater(),productList));
                }else {
                    productAdapter.setProductList(productList);
                    productAdapter.notifyDataSetChanged();
                }
            }else {
                Toast.makeText(this,"获取商品错误",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            // An exception while setting the adapter is logged and shown as the same error toast.
            e.printStackTrace();
            LogUtils.setTag("TAG",e.toString()+"catch--Product");
            Toast.makeText(this,"获取商品错误",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // chkLogin returning true sends the user to LoginActivity instead of the detail screen.
        if(SharedPreferencesUtils.chkLogin(this)) {
            startActivity(new Intent(this, LoginActivity.class));
        }else {
            Intent intent = new Intent(this, ProductDetailActivity.class);
            // The tapped Product is put in the intent, which compiles only because Product is
            // Serializable or Parcelable.
            intent.putExtra("product",productList.get(position));
            startActivity(intent);
        }

    }

    /**
     * ButterKnife binds this to the header back view; it closes the screen.
     */
    @OnClick(R.id.public_head_back)
    void btnBack(){
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending "Product" requests. Volley delivers neither callback for a cancelled
        // request, so this waits until the screen is gone.
        DeboApp.getHttpQueues().cancelAll("Product");
    }

}
