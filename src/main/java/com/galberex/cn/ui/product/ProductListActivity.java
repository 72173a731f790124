/*
 * Lists the products of one subcategory in a grid. The category id and name arrive as intent
 * extras; onCreate binds the views, sets the title and sends a single GET for that category in the
 * current canteen. A successful, non-empty response fills productList and the grid. Tapping an
 * item either opens login or opens ProductDetailActivity with that product. Leaving the screen
 * cancels any pending request tagged "Product".
 */
package com.galberex.cn.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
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
import com.galberex.cn.bean.Product;
import com.galberex.cn.bean.ProductBean;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.ui.member.LoginActivity;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProductListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.product_gridview)
    GridView productGridview;

    ProductAdapter productAdapter;

    /**
     * Replaced by the response's list, which is also the list the adapter shows, so a tap's
     * position indexes the item the user sees.
     */
    ArrayList<Product> productList = new ArrayList<Product>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        // Must follow setContentView, because binding searches the window's views.
        ButterKnife.bind(this);

        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();

        init();
    }

    private void init() {
        Intent intent = getIntent();

        headTitle.setText(intent.getStringExtra("categoryName"));

        productGridview.setOnItemClickListener(this);

        getProductList(intent.getStringExtra("categoryId"));
    }

    //获取商品的请求
    private void getProductList(String categoryId) {
        // Both the canteen id from preferences and the category id from the intent are sent as
        // query parameters. Only one request is made per screen, so a later canteen change does
        // not refresh this list.
        String path = UrlUtils.apiDomain + "canteen/canteenProductCategory/getCanteenProductList?canteenId=" + SharedPreferencesUtils.getCanteenId(this)
                + "&cpCategoryId=" + categoryId;
        LogUtils.setTag("TAG", "path=" + path+"--Product");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, path,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.setTag("TAG", response + "--Product");
                        try {
                            Gson gson = new Gson();
                            ProductBean productBean = gson.fromJson(response.toString(), ProductBean.class);

                            if (productBean != null) {
                                // Unlike ProductFragment, a code other than 100 or an empty
                                // product list is ignored silently: the grid stays as it was and
                                // no toast appears. Only transport failures reach the toast in
                                // onErrorResponse.
                                if (productBean.code == 100) {
                                    productList = new ArrayList<Product>();
                                    if(productBean.data != null && productBean.data.cProductList != null && productBean.data.cProductList.size() > 0){
                                        productList = productBean.data.cProductList;
                                        setProductAdapter(productList);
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
                Toast.makeText(ProductListActivity.this, "获取产品错误", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG", error.toString() + "--Product");
            }
        });

        request.setTag("Product");
        // Uses the same policy as the category request: a 500-second timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, 0, 1.0f));
        DeboApp.getHttpQueues().add(request);
    }

    //设置ProductAdapter
    private void setProductAdapter(ArrayList<Product> productList){
        try {
            if(productList != null && productList.size() > 0){
                if (productAdapter == null){
                    productAdapter = new ProductAdapter(this,getLayoutInflater(),productList);
                    productGridview.setAdapter(productAdapter);
                }else {
                    productAdapter.setProductList(productList);
                    productAdapter.notifyDataSetChanged();
                }
            }else {
                Toast.makeText(this, "获取商品错误", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.setTag("TAG",e.toString()+"catch--Product");
            Toast.makeText(this, "获取商品错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When chkLogin returns true, the login screen opens instead of the detail screen.
        // Otherwise the tapped product goes into the intent under "product", which requires
        // Product to be storable as an Intent extra.
        if(SharedPreferencesUtils.chkLogin(this)){
            startActivity(new Intent(this, LoginActivity.class));
        }else {
            Intent intent = new Intent(this,ProductDetailActivity.class);
            intent.putExtra("product",productList.get(position));
            startActivity(intent);
        }
    }

    @OnClick(R.id.public_head_back)
    void btnBack(){
        finish();
    }

    //跳转到搜索
    @OnClick(R.id.srarch)
    void toSearchUI(){
        startActivity(new Intent(this, SearchProductActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged "Product" on the shared queue, including ProductFragment's.
        // The list is requested only in onCreate, so it is cancelled only when the screen is gone.
        DeboApp.getHttpQueues().cancelAll("Product");
    }
}
