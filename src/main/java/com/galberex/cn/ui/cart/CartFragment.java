/*
 * Shows the locally stored shopping cart and lets the user check items, check or uncheck all of
 * them, delete the checked ones or go on to order submission. Cart contents come from
 * SharedPreferencesUtils, and each change writes back there before setCartAdapter re-renders. That
 * render recomputes the checked total and the check-all icon. isEdit switches the single bottom
 * button between deleting and checking out. The fragment registers with EventBus in init and
 * unregisters in onDestroyView, and it reloads the cart whenever a CartEvent is posted.
 */
package com.galberex.cn.ui.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.galberex.cn.bean.SearchProductBean;
import com.galberex.cn.event.CartEvent;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.ui.order.SubmitOrderActivity;
import com.galberex.cn.ui.product.CartProductAdapter;
import com.galberex.cn.ui.product.ProductAdapter;
import com.galberex.cn.ui.product.ProductDetailActivity;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.galberex.cn.utils.StrUtils;
import com.galberex.cn.view.ScrollGridView;
import com.galberex.cn.view.ScrollListView;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CartFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.cart_refresh)
  SwipeRefreshLayout cartRefreshLayout;
  @BindView(R.id.cart_listview)
  ScrollListView cartListview;
  @BindView(R.id.none_layout)
  LinearLayout noneLayout;
  @BindView(R.id.submit_layout)
  LinearLayout submitLayout;
  @BindView(R.id.cart_title)
  TextView cartTitleTv;
  @BindView(R.id.cart_edit)
  TextView cartEditTv;
  @BindView(R.id.submit)
  TextView submitTv;
  @BindView(R.id.cart_total_check_all_iv)
  ImageView cartTotalCheckAllIv;

  @BindView(R.id.cart_total_money)
  TextView cartTotalMoneyTv;
  @BindView(R.id.cart_recommend_view)
  LinearLayout cartRecommendview;
  @BindView(R.id.cart_recommend_gridview)
  ScrollGridView cartRecommendGridview;

  /**
   * Cart items as last read from storage. The adapter shows this list, and checkAll flips the
   * check flags on these same objects.
   */
  ArrayList<Product> cartProductList = new ArrayList<>();
  ArrayList<Product> recommendProductList = new ArrayList<>();
  CartProductAdapter cartProductAdapter;
  ProductAdapter recommendProductAdapter;

  /**
   * Query values for the recommendation request, sent unchanged as URL parameters.
   */
  String keyword = "";
  private double minPrice = 0;
  private double maxrice = 10000;
  private String sortEnum = "Default";
  private int page = 1;
  /**
   * True while in edit mode, where the bottom button deletes the checked items instead of
   * submitting them.
   */
  boolean isEdit;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_cart, container, false);
    // Binding must come before init, because init uses the bound views.
    ButterKnife.bind(this, view);
    init();
    return view;
  }

  private void init() {
    ImmersionBar.with(this).titleBar(toolbar).statusBarDarkFont(true, 0.2f).init();
    // This registration is paired with the unregister in onDestroyView, so each created view
    // registers once.
    EventBus.getDefault().register(this);

    // The icon does the same as the bound check-all text label: both run checkAll.
    cartTotalCheckAllIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        checkAll();
      }
    });
    //刷新设置
    cartRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
    cartRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
    cartRefreshLayout.setOnRefreshListener(this);

    cartEditTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only the labels and the button colour change here. The submit click handler reads isEdit
        // to choose between delete and checkout.
        isEdit = !isEdit;

        if (isEdit) {
          cartEditTv.setText("完成");
          submitTv.setText("删除");
          submitTv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red_delete));
        } else {
          cartEditTv.setText("编辑");
          submitTv.setText("结算");
          submitTv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
      }
    });

    submitTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (isEdit) {
          deleteProduct();
        } else {
          toSubmit();
        }
      }
    });
    cartRecommendGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        intent.putExtra("product", recommendProductList.get(i));
        startActivity(intent);
      }
    });
    getCartProduct();
  }

  private void getCartProduct() {
    // The field is given a new list object rather than being refilled, so setCartAdapter passes
    // the new list on to the adapter.
    cartProductList = SharedPreferencesUtils.getProductCart(getContext());
    setCartAdapter();
  }

  public void setCartAdapter() {
    try {
      // A null or empty cart shows the empty layout and the recommendation grid instead of the
      // list and the checkout bar.
      if (cartProductList != null && cartProductList.size() > 0) {
        cartListview.setVisibility(View.VISIBLE);
        submitLayout.setVisibility(View.VISIBLE);
        noneLayout.setVisibility(View.GONE);
        cartRecommendview.setVisibility(View.GONE);
        cartRecommendGridview.setVisibility(View.GONE);
        // One pass both decides the check-all state and sums price times quantity over the checked
        // items only. For example, checked items at 12.5 × 2 and 3.0 × 1, plus one unchecked item,
        // give 28.0 and an unchecked check-all icon.
        boolean currentCheckAll = true;
        double tMoney = 0;
        for (int i = 0; i < cartProductList.size(); i++) {
          if (!cartProductList.get(i).check) {
            currentCheckAll = false;
          } else {
            tMoney += cartProductList.get(i).sellingPrice * cartProductList.get(i).quantity;
          }
        }
        cartTotalCheckAllIv.setImageDrawable(
            currentCheckAll ? ContextCompat.getDrawable(getContext(), R.drawable.select_p)
                : ContextCompat.getDrawable(getContext(), R.drawable.select_n2));

        cartTitleTv.setText("购物车（" + cartProductList.size() + ")");
        cartTotalMoneyTv.setText("总计：￥ " + StrUtils.getTwoDecimal(tMoney));
        // The adapter is created on the first non-empty render. After that it is handed the
        // current list and notified, because getCartProduct swaps in a new list object each time.
        if (cartProductAdapter == null) {
          cartListview.setAdapter(
              cartProductAdapter = new CartProductAdapter(getContext(), this, getLayoutInflater(),
                  cartProductList));
        } else {
          cartProductAdapter.setProductList(cartProductList);
          cartProductAdapter.notifyDataSetChanged();
        }
      } else {
        cartTitleTv.setText("购物车");
        cartListview.setVisibility(View.GONE);
        submitLayout.setVisibility(View.GONE);
        noneLayout.setVisibility(View.VISIBLE);
        cartRecommendview.setVisibility(View.GONE);
        cartRecommendGridview.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
      cartTitleTv.setText("购物车");
      cartListview.setVisibility(View.GONE);
      submitLayout.setVisibility(View.GONE);
      noneLayout.setVisibility(View.VISIBLE);
      cartRecommendview.setVisibility(View.GONE);
      cartRecommendGridview.setVisibility(View.VISIBLE);
      e.printStackTrace();
      LogUtils.setTag("TAG", e.toString() + "catch--Cart");
    }
  }

  /**
   * Builds a GET URL from the stored canteen id and the query fields. A response with code 100 and
   * a non-empty productList is stored and shown in the recommendation grid. Any other response,
   * parse failure or network error is only logged.
   */
  private void getCartRecommendProduct() {
    String path =
        UrlUtils.apiDomain + "canteen/canteenProductCategory/findCanteenProductListData?canteenId="
            + SharedPreferencesUtils.getCanteenId(getContext()) + "&keyword=" + keyword
            + "&minPrice=" + minPrice + "&maxrice=" + maxrice
            + "&sortEnum=" + sortEnum + "&page=" + page;
    LogUtils.setTag("TAG", "path=" + path + "--Cart");
    JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, path,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            LogUtils.setTag("TAG", response + "--Cart");
            try {
              Gson gson = new Gson();
              SearchProductBean productBean = gson.fromJson(response.toString(),
                  SearchProductBean.class);
              if (productBean != null && productBean.code == 100) {
                if (productBean.data != null
                    && productBean.data.productList != null
                    && productBean.data.productList.size() > 0) {
                  recommendProductList = productBean.data.productList;
                  setRecommendProductAdapter(recommendProductList);
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
              LogUtils.setTag("TAG", e.toString() + "catch--Cart");
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        LogUtils.setTag("TAG", volleyError.toString() + "--Cart");
      }
    });
    //设置Tag标签
    mJsonObjectRequest.setTag("Cart");
    // Volley timeout of 500000 ms with zero retries and a backoff multiplier of 1, so a failed
    // request is never resent.
    mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1f));
    //将请求加入全局队列中
    DeboApp.getHttpQueues().add(mJsonObjectRequest);
  }

  /**
   * The grid's item clicks open the entry of recommendProductList at the clicked position, so that
   * field must hold the same list the adapter shows.
   */
  private void setRecommendProductAdapter(ArrayList<Product> recommendProductList) {
    try {
      if (recommendProductList != null && recommendProductList.size() > 0) {
        cartRecommendview.setVisibility(View.VISIBLE);
        if (recommendProductAdapter == null) {
          cartRecommendGridview.setAdapter(
              recommendProductAdapter = new ProductAdapter(getContext(), getLayoutInflater(),
                  recommendProductList));
        } else {
          recommendProductAdapter.setProductList(recommendProductList);
          recommendProductAdapter.notifyDataSetChanged();
        }
      } else {
        cartRecommendview.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      cartRecommendview.setVisibility(View.GONE);
      LogUtils.setTag("TAG", e.toString() + "catch--Cart");
      e.printStackTrace();
    }
  }

  private void toSubmit() {
    // The checked products are read again from storage rather than taken from cartProductList, so
    // checkout sees what was last saved.
    ArrayList<Product> checkProductList = SharedPreferencesUtils.getCheckProductList(getContext());
    Intent intent = new Intent(getContext(), SubmitOrderActivity.class);
    intent.putExtra("from", "cart");
    intent.putExtra("productList", checkProductList);
    startActivity(intent);
  }

  private void deleteProduct() {
    ArrayList<Product> selectProductList = new ArrayList<>();
    // Collects the checked entries, deletes them from the stored cart, then reloads from storage
    // so the view matches what was saved.
    for (int i = 0; i < cartProductList.size(); i++) {
      if (cartProductList.get(i).check) {
        selectProductList.add(cartProductList.get(i));
      }
    }
    SharedPreferencesUtils.deleteProductByCart(getContext(), selectProductList);
    cartProductList = SharedPreferencesUtils.getProductCart(getContext());
    setCartAdapter();
  }

  private boolean isAllChecked() {
    boolean currentCheckAll = true;
    // Stops at the first unchecked item. An empty cart counts as all checked.
    for (int i = 0; i < cartProductList.size(); i++) {
      if (!cartProductList.get(i).check) {
        currentCheckAll = false;
        break;
      }
    }
    return currentCheckAll;
  }

  @OnClick(R.id.cart_total_check_all_tv)
  void checkAll() {
    // Works as a toggle. If every item is checked, all become unchecked; otherwise all become
    // checked. For example, 3 items with 2 checked become 3 checked, and a second tap leaves none
    // checked.
    boolean currentCheckAll = isAllChecked();
    for (int i = 0; i < cartProductList.size(); i++) {
      cartProductList.get(i).check = !currentCheckAll;
    }
    // Saved before re-rendering, so later reads from storage by checkout and refresh see the new
    // flags.
    SharedPreferencesUtils.saveProduct2Cart(getContext(), cartProductList);
    setCartAdapter();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Override
  public void onRefresh() {
    // The spinner is cleared right away, before the reload runs.
    if (cartRefreshLayout.isRefreshing()) {
      cartRefreshLayout.setRefreshing(false);
    }
    getCartProduct();
  }

  /**
   * Delivered on the main thread, so the reload can touch views directly. Any posted CartEvent
   * causes a full reload from storage.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void Event(CartEvent cartEvent) {
    getCartProduct();
  }
}
