/*
 * Builds a home screen with a banner carousel, a category menu grid, a recommended product grid
 * and an announcement popup, each filled by a Volley GET request keyed on the stored canteen id
 * and parsed with Gson. The requests are issued from init when the view is created, again on swipe
 * refresh, and again when a ChangeCanteenEvent arrives through EventBus on the main thread. The
 * fields bannerList, cpCategoryList, productList and announcementList are shared between the
 * response handlers, which replace them, and the click listeners and pager adapter, which index
 * them by position, so each list must stay the one its view shows. Every request is tagged "Home"
 * and cancelled in onDestroyView, which also undoes the EventBus registration made in init.
 */
package com.galberex.cn.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.debo.addialoglibrary.AdManager;
import cn.debo.addialoglibrary.transform.ZoomOutPageTransformer;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.Announcement;
import com.galberex.cn.bean.AnnouncementBean;
import com.galberex.cn.bean.Banner;
import com.galberex.cn.bean.BannerBean;
import com.galberex.cn.bean.CpCategory;
import com.galberex.cn.bean.CpCategoryBean;
import com.galberex.cn.bean.NormalMenu;
import com.galberex.cn.bean.Product;
import com.galberex.cn.bean.SearchProductBean;
import com.galberex.cn.event.ChangeCanteenEvent;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.ui.member.LoginActivity;
import com.galberex.cn.ui.product.HomeProductActivity;
import com.galberex.cn.ui.product.ProductAdapter;
import com.galberex.cn.ui.product.ProductDetailActivity;
import com.galberex.cn.ui.product.SearchProductActivity;
import com.galberex.cn.ui.web.AgentWebActivity;
import com.galberex.cn.ui.web.WebActivity;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.galberex.cn.view.ProgressView;
import com.galberex.cn.view.ScrollGridView;
import com.galberex.cn.view.ScrollListView;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that a swipe on refreshLayout calls onRefresh.
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.refresh_home)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.banner_guide_content)
    BGABanner mContentBanner;
    @BindView(R.id.home_menu_gridview)
    ScrollGridView homeMenuGridview;
    @BindView(R.id.home_image_listview)
    ScrollListView homeImageListview;
    @BindView(R.id.home_recommend_gridview)
    ScrollGridView homeRecommendGridview;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.announcement_tv)
    TextView announcementTv;
    @BindView(R.id.announcement_layout)
    RelativeLayout announcementLayout;

    /**
     * The adapters are created on the first non-empty data and reused after that; later data goes
     * through their setter plus notifyDataSetChanged.
     */
    HomeMenuAdapter homeMenuAdapter;
    HomeImageAdapter homeImageAdapter;
    ProductAdapter productAdapter;

    /**
     * Query values for getProductList: an empty keyword, a price range of 0 to 10000, sort
     * "Default" and page 1. No method of this class changes them, so from here every product
     * request sends the same values.
     */
    String keyword = "";
    private double minPrice = 0;
    private double maxrice = 10000;
    private String sortEnum = "Default";
    private int page = 1;

    /**
     * These lists start empty instead of null, so a click listener or AdAdapter.getCount that runs
     * before the first response sees a size of 0 and not a null.
     */
    ArrayList<Banner> bannerList = new ArrayList<>();
    ArrayList<CpCategory> cpCategoryList = new ArrayList<>();
    ArrayList<Product> productList = new ArrayList<>();

    /**
     * Besides holding the popup's pages, this list acts as a guard: getAd only fetches while it is
     * empty.
     */
    private ArrayList<Announcement> announcementList = new ArrayList<>();

    /**
     * Created on the first showAd and then kept, so later calls reuse the same dialog manager and
     * AdAdapter.
     */
    AdManager adManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding has to come before init, since init registers listeners on the bound views.
        ButterKnife.bind(this, view);
        ImmersionBar.with(this).titleBar(toolbar).statusBarDarkFont(true, 0.2f).init();
        init();
        return view;
    }

    private void init() {
        // Registered once per created view and unregistered in onDestroyView. Registering again
        // without that unregister would make EventBus reject the duplicate.
        EventBus.getDefault().register(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setOnRefreshListener(this);
        // Listeners are wired before any data arrives. The four requests finish in any order, and
        // Volley delivers their callbacks on the main thread.
        initHomeMenu();
        initHomeImage();
        initProduct();
        getBanner();
        getCategoryList();
        getProductList();
        getAd();
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden at once rather than when the responses come back, so it never
        // waits on the network.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        getBanner();
        getCategoryList();
        getProductList();
        // Once announcements are loaded, getAd does nothing here, because its list is no longer
        // empty.
        getAd();
    }

    private void getAd() {
        // Example: the first load fills announcementList and shows the popup. Later refreshes skip
        // the request, so the popup does not reappear, until ChangeCanteenEvent empties the list
        // again.
        if (announcementList == null || announcementList.size() <= 0) {
            // The page is always 1, so only the first page of notices is fetched.
            String path = UrlUtils.apiDomain + "notice/notice/findNoticeList?canteenId=" +
                    SharedPreferencesUtils.getCanteenId(getContext()) +
                    "&page=" + 1;
            LogUtils.setTag("TAG", "path=" + path + "--Home");
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, path,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.setTag("TAG", response + "--Home");
                            try {
                                Gson gson = new Gson();
                                AnnouncementBean announcementBean = gson.fromJson(response.toString(), AnnouncementBean.class);
                                if (announcementBean != null) {
                                    // Only a code of 100 is taken as success. Any other code hides
                                    // the announcement bar, while a null bean leaves the bar as it
                                    // is.
                                    if (announcementBean.code == 100) {
                                        if (announcementBean.data != null && announcementBean.data.announcementList != null &&
                                                announcementBean.data.announcementList.size() > 0) {
                                            // The bar shows the name of the first announcement.
                                            // Tapping it calls showAd again.
                                            announcementLayout.setVisibility(View.VISIBLE);
                                            announcementTv.setText(announcementBean.data.announcementList.get(0).announcementName);
                                            // The field is replaced before showAd, because
                                            // AdAdapter reads announcementList for its page count
                                            // and pages.
                                            announcementList = announcementBean.data.announcementList;
                                            showAd();
                                        } else {
                                            announcementLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        announcementLayout.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                // A parse failure or any other exception hides the bar. The list
                                // stays empty, so a later refresh asks again.
                                e.printStackTrace();
                                announcementLayout.setVisibility(View.GONE);
                                LogUtils.setTag("TAG", e.toString() + "catch--Home");
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error changes nothing on screen and leaves the list empty, so the
                    // next refresh retries.
                    LogUtils.setTag("TAG", error.toString() + "--Home");
                }
            });
            // The "Home" tag lets onDestroyView cancel this request.
            request.setTag("Home");
            // Volley's DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a
            // backoff multiplier. These values give one attempt that may wait up to 500 seconds,
            // with no retries.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    500000,
                    0,
                    1.0f));
            // The queue is the application-wide one from DeboApp. This is why onDestroyView
            // cancels by tag and not by queue.
            DeboApp.getHttpQueues().add(request);
        }
    }

    private void showAd() {
        // AdAdapter is an inner class that reads the fragment's announcementList live, so one
        // adapter serves every later list without being rebuilt.
        if (adManager == null) {
            adManager = new AdManager(getActivity(), new AdAdapter());
        }
        // The whole option chain is applied again on every call, including each tap on the
        // announcement bar, before the dialog is shown.
        adManager.setOverScreen(true) //空白处弹出广告
                .setPageTransformer(new ZoomOutPageTransformer())//页面变换效果
                .setPadding(100)//内边距，小于广告宽度
                .setWidthPerHeight(0.45F)//内容显示比例
                .setBackViewColor(Color.parseColor("#AA000000"))//遮罩颜色
                .setAnimBackViewTransparent(false) //背景遮罩渐变效果
                .setDialogCloseable(true)//是否可以关闭弹窗
                .setBounciness(15)//指定弹性
                .setSpeed(5)//指定速率
                .setDelayTime(0)//自动滚动延迟，小于0不自动滚动
                .setOnCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).showAdDialog(-11);
    }

    /**
     * Unlike getAd this has no guard, so every refresh or canteen change fetches banners again.
     */
    private void getBanner() {
        String path = UrlUtils.apiDomain + "banner/banner/getBannerList?canteenId="
                + SharedPreferencesUtils.getCanteenId(getContext());
        LogUtils.setTag("TAG", "path=" + path + "--Home");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, path,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.setTag("TAG", response + "--Home");
                        try {
                            Gson gson = new Gson();
                            BannerBean bannerBean = gson.fromJson(response.toString(), BannerBean.class);
                            if (bannerBean != null) {
                                // A success with an empty list leaves bannerList and the carousel
                                // as they were. After a canteen change they stay empty, because
                                // Event cleared them first.
                                if (bannerBean.code == 100) {
                                    if (bannerBean.data != null && bannerBean.data.bannerList != null &&
                                            bannerBean.data.bannerList.size() > 0) {
                                        // The field is replaced before setBannerAdapter, because
                                        // both the image list and the click delegate are built
                                        // from bannerList.
                                        bannerList = bannerBean.data.bannerList;
                                        setBannerAdapter();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--Home");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.setTag("TAG", error.toString() + "--Home");
            }
        });
        request.setTag("Home");
        request.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                1.0f));
        DeboApp.getHttpQueues().add(request);
    }

    private void getCategoryList() {
        String path = UrlUtils.apiDomain + "canteen/canteenProductCategory/getCanteenProductCategoryList?canteenId="
                + SharedPreferencesUtils.getCanteenId(getContext());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, path,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.setTag("TAG", response + "--Product");
                        try {
                            Gson gson = new Gson();
                            CpCategoryBean cpCategoryBean = gson.fromJson(response.toString(), CpCategoryBean.class);
                            if (cpCategoryBean != null) {
                                if (cpCategoryBean.code == 100) {
                                    // The list is emptied before the check, so a success with no
                                    // categories empties it and the menu. A null category list
                                    // throws on size() and ends in the catch, which shows the
                                    // error toast.
                                    cpCategoryList = new ArrayList<>();
                                    if (cpCategoryBean.data != null && cpCategoryBean.data.cpCategoryList.size() > 0) {
                                        cpCategoryList = cpCategoryBean.data.cpCategoryList;
                                        // On each successful load the first category gets its
                                        // isClick flag set to true.
                                        cpCategoryList.get(0).isClick = true;
                                        // The same list object is stored in the field and given to
                                        // the menu, so a tap in initHomeMenu indexes the list the
                                        // grid shows.
                                        setCategoryAdapter(cpCategoryList);
                                    } else if (homeMenuAdapter != null) {
                                        // The menu is handed the emptied list, so a tap reads
                                        // the list it shows.
                                        homeMenuAdapter.setCategoryList(cpCategoryList);
                                        homeMenuAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // A code other than 100 shows the error toast and keeps the
                                    // previous category list and menu.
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
                Toast.makeText(getContext(), "获取产品错误", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG", error.toString() + "--Product");
            }
        });
        // Tagged "Home" like the other requests, so the cancelAll("Home") in onDestroyView cancels
        // it before the fragment is detached and its toasts would have no context.
        request.setTag("Home");
        request.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                1.0f));
        DeboApp.getHttpQueues().add(request);
    }

    /**
     * From getCategoryList this is only called with a non-empty list, so its error toast comes
     * from the else branch or the catch only when another caller passes empty or failing input.
     */
    private void setCategoryAdapter(ArrayList<CpCategory> cpCategoryList) {
        try {
            if (cpCategoryList != null && cpCategoryList.size() > 0) {
                if (homeMenuAdapter == null) {
                    // The adapter is assigned inside the setAdapter call. Later calls take the
                    // else branch and update this same instance.
                    homeMenuGridview.setAdapter(homeMenuAdapter = new HomeMenuAdapter
                            (getContext(), getLayoutInflater(), cpCategoryList));
                } else {
                    homeMenuAdapter.setCategoryList(cpCategoryList);
                    homeMenuAdapter.notifyDataSetChanged();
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

    private void getProductList() {
        // The doubles are appended through string conversion. For example, minPrice 0 and maxrice
        // 10000 become "&minPrice=0.0&maxrice=10000.0".
        String path = UrlUtils.apiDomain + "canteen/canteenProductCategory/findCanteenProductListData?canteenId="
                + SharedPreferencesUtils.getCanteenId(getContext())
                + "&keyword=" + keyword + "&minPrice=" + minPrice + "&maxrice=" + maxrice
                + "&sortEnum=" + sortEnum + "&page=" + page;
        LogUtils.setTag("TAG", "path=" + path + "--Home");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, path,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.setTag("TAG", response + "--Home");
                        try {
                            Gson gson = new Gson();
                            SearchProductBean productBean = gson.fromJson(response.toString(), SearchProductBean.class);
                            if (productBean != null) {
                                if (productBean.code == 100) {
                                    // An empty or missing product list leaves the grid and the
                                    // productList field unchanged.
                                    if (productBean.data != null && productBean.data.productList != null &&
                                            productBean.data.productList.size() > 0) {
                                        // setProductAdapter also stores the list in the
                                        // productList field, which the grid's click listener
                                        // reads.
                                        setProductAdapter(productBean.data.productList);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--Home");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.setTag("TAG", error.toString() + "--Home");
            }
        });
        request.setTag("Home");
        request.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                1.0f));
        DeboApp.getHttpQueues().add(request);
    }

    private void setBannerAdapter() {
        List<String> bannerImageList = new ArrayList<>();
        // The image URLs are built in bannerList order, so a carousel position maps straight back
        // to the Banner at the same index.
        for (int i = 0; i < bannerList.size(); i++) {
            bannerImageList.add(bannerList.get(i).bannerImage);
        }
        mContentBanner.setData(bannerImageList, null);
        // Each call installs a new adapter and delegate. That is how Event's empty bannerList
        // clears the carousel.
        mContentBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                // Glide is bound to this fragment, so banner image loads follow the fragment's
                // lifecycle.
                Glide.with(HomeFragment.this)
                        .load(model)
                        .into(itemView);
            }
        });
        mContentBanner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                // Position indexes the current bannerList field. This matches the carousel because
                // both came from the same list in this method.
                Banner bannerItem = bannerList.get(position);
                // An actionEnum of "URL" with a non-empty webUrl opens the web page. "Product"
                // with a non-empty productId goes to the product. Any other value, or an empty
                // target, makes the tap do nothing.
                if (TextUtils.equals("URL", bannerItem.actionEnum) && !TextUtils.isEmpty(bannerItem.webUrl)) {
                    Intent intent = new Intent(getActivity(), AgentWebActivity.class);
                    intent.putExtra("title", bannerList.get(position).bannerName);
                    intent.putExtra("url", bannerList.get(position).webUrl);
                    startActivity(intent);
                } else if (TextUtils.equals("Product", bannerItem.actionEnum) && !TextUtils.isEmpty(bannerItem.productId)) {
                    // When chkLogin returns true the login screen opens instead of the product
                    // detail.
                    if (SharedPreferencesUtils.chkLogin(getContext())) {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    } else {
                        // The Product passed on carries only productId, and its other fields keep
                        // their defaults.
                        Product productItem = new Product();
                        productItem.productId = bannerList.get(position).productId;

                        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                        intent.putExtra("product", productItem);
                        startActivity(intent);
                    }

                }
            }
        });

    }

    private void initHomeMenu() {
        // The listener reads cpCategoryList when the tap happens, not when it is set up. Any code
        // that replaces that field must also give the new list to homeMenuAdapter, or positions
        // would point into a different list.
        homeMenuGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HomeProductActivity.class);
                intent.putExtra("categoryId", cpCategoryList.get(position).cpCategoryId);
                intent.putExtra("categoryName", cpCategoryList.get(position).cpCategoryName);
                startActivity(intent);
            }
        });
    }

    private void initHomeImage() {
        homeImageListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Follows the same pattern as the other setters: it creates the adapter on the first non-empty
     * list and after that swaps the list and notifies.
     */
    private void setHomeImageAdapter(ArrayList<NormalMenu> imageList) {
        try {
            if (imageList != null && imageList.size() > 0) {
                if (homeImageAdapter == null) {
                    homeImageListview.setAdapter(homeImageAdapter = new HomeImageAdapter
                            (getContext(), getLayoutInflater(), imageList));
                } else {
                    homeImageAdapter.setHomeImageList(imageList);
                    homeImageAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.setTag("TAG", e.toString() + "catch--Home");
        }
    }

    private void initProduct() {
        homeRecommendGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                // Passing the Product as an extra compiles only because Product is Serializable or
                // Parcelable. The position indexes the productList field, which setProductAdapter
                // keeps equal to the grid's list.
                intent.putExtra("product", productList.get(position));
                startActivity(intent);
            }
        });
    }

    private void setProductAdapter(ArrayList<Product> productList) {
        try {
            if (productList != null && productList.size() > 0) {
                // The field is replaced before the adapter is touched, so the grid's click
                // listener and the grid read the same list.
                this.productList = productList;
                if (productAdapter == null) {
                    homeRecommendGridview.setAdapter(productAdapter = new ProductAdapter
                            (getContext(), getLayoutInflater(), productList));
                } else {
                    productAdapter.setProductList(productList);
                    productAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.setTag("TAG", e.toString() + "catch--Home");
        }
    }

    @OnClick(R.id.announcement_layout)
    void toAnnouncementUI() {
        // Reopens the announcement dialog with whatever announcementList holds at that moment.
        showAd();
    }

    @OnClick(R.id.search)
    void toSearchUI() {
        startActivity(new Intent(getActivity(), SearchProductActivity.class));
    }

    @Override
    public void onDestroyView() {
        // After this cancel, none of the four response handlers runs, so none of them touches
        // unbound views or a missing context.
        super.onDestroyView();
        // This cancels the banner, category, product and notice requests, which each new view
        // makes again. Their callbacks then do not run after the view is gone.
        DeboApp.getHttpQueues().cancelAll("Home");
        // 解绑EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 处理事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ChangeCanteenEvent changeCanteenEvent) {
        // Emptying announcementList lets getAd fetch again for the new canteen; the old canteen's
        // notice dialog, whose pager reads that list, is closed first. The other lists are handed
        // to their views at once, so a tap before the responses refill them reads the lists the
        // views show.
        if (adManager != null) {
            adManager.dismissAdDialog();
        }
        cpCategoryList = new ArrayList<>();
        bannerList = new ArrayList<>();
        productList = new ArrayList<>();
        announcementList = new ArrayList<>();
        // Running setBannerAdapter with the emptied bannerList gives the carousel an empty data
        // list, so old banners cannot be tapped.
        setBannerAdapter();
        if (homeMenuAdapter != null) {
            homeMenuAdapter.setCategoryList(cpCategoryList);
            homeMenuAdapter.notifyDataSetChanged();
        }
        if (productAdapter != null) {
            productAdapter.setProductList(productList);
            productAdapter.notifyDataSetChanged();
        }
        // The four requests are independent, because each handler only writes its own list and
        // view, so their order here does not matter.
        getBanner();
        getProductList();
        getCategoryList();
        getAd();
    }

    /**
     * Supplies the announcement dialog's pages. Each page holds one notice image, which opens the
     * notice's HTML description when tapped.
     */
    class AdAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Read live from the field, so an emptied list reports 0 pages.
            return announcementList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the root view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with the addView in instantiateItem, so the pager's container holds only live
            // pages.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            String url = announcementList.get(position).announcementImage;
            // Inflated with no parent, so the layout params are built by hand below and supplied
            // when the view is added.
            View rootView = getLayoutInflater().inflate(R.layout.viewpager_item, null);
            final ProgressView progress = (ProgressView) rootView.findViewById(R.id.progress);
            final ImageView image = (ImageView) rootView.findViewById(R.id.imageview);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            container.addView(rootView, params);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the notice's title and HTML description in WebActivity, then closes
                    // the dialog so it is not still showing on return.
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("title", announcementList.get(position).announcementName);
                    intent.putExtra("htmlDesc", announcementList.get(position).desc);
                    startActivity(intent);
                    if (adManager != null) {
                        adManager.dismissAdDialog();
                    }
                }
            });

            progress.onAttachedToWindow();
            // Unlike the banner, this load is bound to the context rather than the fragment.
            Glide.with(getContext())
                    .load(url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            // Both callbacks only hide the spinner. Returning false lets Glide
                            // still put the result into the ImageView.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(image);
            return rootView;
        }
    }
}
