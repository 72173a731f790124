/*
 * Shows one product, with an image banner, name, price, introduction and an HTML description, and
 * lets the user pick a quantity, add the product to the cart, or go straight to order submission.
 * onCreate binds the views and calls init, which takes the Product from the launching intent,
 * shows what it already holds, and then requests the full detail from the server; the response
 * overwrites the name, price and text fields and appends extra banner images. The quantity field
 * and the minus and plus buttons share the quantity field, which is kept at 1 or above. As the
 * page scrolls, the header background fades from transparent to opaque over the banner's height.
 */
package com.galberex.cn.ui.product;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.Product;
import com.galberex.cn.bean.ProductDetailBean;
import com.galberex.cn.bean.UserViewInfo;
import com.galberex.cn.event.CartEvent;
import com.galberex.cn.event.MainEvent;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.ui.main.MainActivity;
import com.galberex.cn.ui.order.SubmitOrderActivity;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.galberex.cn.utils.StrUtils;
import com.galberex.cn.utils.TestImageLoader;
import com.galberex.cn.view.ObservableScrollView;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ProductDetailActivity extends AppCompatActivity implements ObservableScrollView.OnObservableScrollViewListener {
    @BindView(R.id.btn_minus)
    ImageView btnMinus;
    @BindView(R.id.btn_plus)
    ImageView btnPlus;
    @BindView(R.id.product_quantity)
    EditText productQuantityEd;
    @BindView(R.id.product_detail_head_root)
    RelativeLayout mHeaderContent;
    @BindView(R.id.product_detail_banner)
    BGABanner productDetailBanner;
    @BindView(R.id.product_detail_name)
    TextView productDetailNameTv;
    @BindView(R.id.product_detail_price)
    TextView productDetailPriceTv;
    @BindView(R.id.product_detail_introduction)
    TextView productDetailIntroductionTv;
    @BindView(R.id.product_detail_desc)
    WebView productDetailDescWebView;
    @BindView(R.id.product_detail_scroll_view)
    ObservableScrollView mObservableScrollView;

    /**
     * Scroll distance over which the header fades in: banner height minus header height, set once
     * after the first layout.
     */
    private int mHeight;

    /**
     * Replaced in init by the Product from the intent; the detail response and the cart and submit
     * actions all update this same object.
     */
    Product product = new Product();

    int quantity = 1;

    List<String> bannerImageList = new ArrayList<>();
    private ArrayList<UserViewInfo> mThumbViewInfoList = new ArrayList<>();

    /**
     * The image passed in with the intent, remembered so the detail response does not add it to
     * the banner a second time.
     */
    String preProductImage = "";

    /**
     * Set when onPause pauses the WebView, so onResume resumes it only after a matching pause.
     */
    private boolean isOnPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        ButterKnife.bind(this);
        ImmersionBar.with(this)
                .transparentStatusBar()
                .init();
        init();
    }

    private void init() {
        ViewTreeObserver bannerTreeObserver = productDetailBanner.getViewTreeObserver();
        bannerTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the heights are read once,
                // after layout has given them real values.
                productDetailBanner.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                mHeight = productDetailBanner.getHeight() - mHeaderContent.getHeight();
                // The scroll listener is only registered here, so the fade never runs with mHeight
                // still at 0.
                mObservableScrollView.setOnObservableScrollViewListener(ProductDetailActivity.this);
            }
        });

        // The launching intent must carry a Product under the key product; the next lines read its
        // fields directly.
        product = (Product) getIntent().getSerializableExtra("product");

        // Sets up the image loader that the full-screen preview opened from the banner uses.
        ZoomMediaLoader.getInstance().init(new TestImageLoader());

        if (!TextUtils.isEmpty(product.productImage)) {
            preProductImage = product.productImage;
            bannerImageList.add(preProductImage);
            mThumbViewInfoList.add(new UserViewInfo(product.productImage));

            setBannerAdapter();
        }

        productDetailNameTv.setText(product.productName);
        productDetailPriceTv.setText("￥ " + StrUtils.getTwoDecimal(product.sellingPrice));
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity--;
                // changeQuantity clamps the value to at least 1 and writes it into the field,
                // which runs the text watcher again with the same number.
                changeQuantity();
            }
        });

        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity++;
                changeQuantity();
            }
        });

        productQuantityEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtils.setTag("Product Quantity", "beforeTextChanged" + s + start + count + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.setTag("Product Quantity", "onTextChanged" + s + start + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.setTag("Product Quantity", "afterTextChanged" + s);
                // Empty or non-numeric text, a number too large for an int, or one below 1 resets
                // the quantity to 1. The setText fires this watcher again with "1", which parses.
                try {
                    quantity = Integer.parseInt(s.toString());
                    if (quantity < 1) {
                        quantity = 1;
                        productQuantityEd.setText(quantity + "");
                    }
                } catch (Exception e) {
                    quantity = 1;
                    productQuantityEd.setText(quantity + "");
                }
            }
        });

        productDetailDescWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = productDetailDescWebView.getSettings();
        webSettings.setSupportZoom(false);

        // The product id from the intent selects which detail is fetched.
        getProductDetail(product.productId);
    }

    private void changeQuantity() {
        // At or below 1 the quantity is held at 1 and the minus button shows its minus_n image;
        // above 1 it shows minus_p.
        if (quantity <= 1) {
            quantity = 1;
            btnMinus.setImageResource(R.drawable.minus_n);
        } else {
            btnMinus.setImageResource(R.drawable.minus_p);
        }
        productQuantityEd.setText(quantity + "");
    }

    private void setBannerAdapter() {
        // Called again after each extra image is added, so the banner is rebuilt from the whole
        // bannerImageList each time.
        productDetailBanner.setData(bannerImageList, null);
        productDetailBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                Glide.with(ProductDetailActivity.this).load(model).into(itemView);
            }
        });
        productDetailBanner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                // Gives every preview entry the on-screen bounds of the tapped banner item before
                // the preview opens at that position.
                setRect(itemView);
                GPreviewBuilder.from(ProductDetailActivity.this)
                        .setData(mThumbViewInfoList)
                        .setCurrentIndex(position)
                        .setSingleFling(false)
                        .setDrag(false)
                        .setType(GPreviewBuilder.IndicatorType.Dot)
                        .start();
            }
        });
    }

    private void setRect(View view) {
        for (UserViewInfo s : mThumbViewInfoList) {
            Rect bounds = new Rect();
            view.getGlobalVisibleRect(bounds);
            s.setBounds(bounds);
        }
    }

    private void getProductDetail(String productId) {
        // The canteen id stored in shared preferences and the product id are sent as query
        // parameters.
        String path = UrlUtils.apiDomain + "canteen/canteenProductCategory/getCanteenProductDetail?canteenId=" +
                SharedPreferencesUtils.getCanteenId(this) + "&canteenProductId=" + productId;
        LogUtils.setTag("TAG", "path=" + path + "--Product");
        JsonObjectRequest productRequest = new JsonObjectRequest(Request.Method.GET, path, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.setTag("TAG", response + "--Product");
                try {
                    Gson gson = new Gson();
                    ProductDetailBean productDetailBean = gson.fromJson(response.toString(), ProductDetailBean.class);
                    if (productDetailBean != null) {
                        // A code of 100 with a non-empty productId is the only case that updates
                        // the page; any other response is ignored.
                        if (productDetailBean.code == 100 && productDetailBean.data != null && !TextUtils.isEmpty(productDetailBean.data.productId)) {
                            product.productName = productDetailBean.data.productName;
                            product.sellingPrice = productDetailBean.data.sellingPrice;
                            product.barcode = productDetailBean.data.barcode;
                            product.introduction = productDetailBean.data.introduction;
                            productDetailIntroductionTv.setText(product.introduction);
                            product.desc = productDetailBean.data.desc;

                            imageFillWidth(productDetailDescWebView, product.desc);

                            productDetailNameTv.setText(product.productName);
                            productDetailPriceTv.setText("￥ " + StrUtils.getTwoDecimal(product.sellingPrice));
                            if (productDetailBean.data.productImage != null && productDetailBean.data.productImage.size() > 0) {
                                for (int i = 0; i < productDetailBean.data.productImage.size(); i++) {
                                    // Any image equal to the one from the intent is skipped; each
                                    // other image is appended to both the banner list and the
                                    // preview list.
                                    if (!TextUtils.equals(preProductImage, productDetailBean.data.productImage.get(i).image)) {
                                        bannerImageList.add(productDetailBean.data.productImage.get(i).image);
                                        mThumbViewInfoList.add(new UserViewInfo(productDetailBean.data.productImage.get(i).image));

                                        setBannerAdapter();
                                    }
                                }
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
                Toast.makeText(ProductDetailActivity.this, "获取商品详情错误", Toast.LENGTH_SHORT).show();
                LogUtils.setTag("TAG", error.toString() + "--Product");
            }
        });
        // The tag lets onDestroy cancel this request through cancelAll.
        productRequest.setTag("Product");
        // Volley policy: a 500000 ms timeout, zero retries, and a backoff multiplier of 1.0.
        productRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        DeboApp.getHttpQueues().add(productRequest);
    }

    @OnClick(R.id.product_detail_back)
    void btnBack() {
        finish();
    }

    @OnClick(R.id.btn_home)
    void toHomeUI() {
        // MainActivity is asked, through the posted MainEvent, to show the page at index 0;
        // toCartUI below does the same with index 2.
        finish();
        MainEvent mainEvent = new MainEvent();
        mainEvent.pageIndex = 0;
        EventBus.getDefault().post(mainEvent);
        startActivity(new Intent(ProductDetailActivity.this, MainActivity.class));
    }

    @OnClick(R.id.btn_cart)
    void toCartUI() {
        finish();
        MainEvent mainEvent = new MainEvent();
        mainEvent.pageIndex = 2;
        EventBus.getDefault().post(mainEvent);
        startActivity(new Intent(ProductDetailActivity.this, MainActivity.class));
    }

    @OnClick(R.id.add_cart)
    void addCart() {
        // The chosen quantity is copied onto the product and it is stored as checked before being
        // saved to the cart.
        product.quantity = quantity;
        product.check = true;
        SharedPreferencesUtils.addProductByCart(this, product);
        Toast.makeText(ProductDetailActivity.this, "已添加到购物车", Toast.LENGTH_SHORT).show();
        // The CartEvent tells subscribers the stored cart has changed.
        EventBus.getDefault().post(new CartEvent());
    }

    @OnClick(R.id.to_submit)
    void toSubmit() {
        Intent submitIntent = new Intent(ProductDetailActivity.this, SubmitOrderActivity.class);
        // A one-item list, marked with from set to productDetail, lets the order screen receive
        // the same extra as it would for several products.
        ArrayList<Product> productList = new ArrayList<>();
        product.quantity = quantity;
        productList.add(product);
        submitIntent.putExtra("productList", productList);
        submitIntent.putExtra("from", "productDetail");
        startActivity(submitIntent);
    }

    /**
     * 填充webView内容，图片和视频宽度填满屏幕
     */
    private void imageFillWidth(WebView webView, String htmlStr) {
        // A null description is parsed as empty text, so the WebView is still loaded.
        Document doc = Jsoup.parse(htmlStr == null ? "" : htmlStr);

        Elements embeds = doc.getElementsByTag("embed");
        for (Element element : embeds) {
            // Each embed is set to full width and auto height, then every embed is renamed to a
            // video tag.
            element.attr("width", "100%").attr("height", "auto");
        }
        embeds = doc.select("embed");
        embeds.tagName("video");

        Elements imgs = doc.getElementsByTag("img");
        for (int i = 0; i < imgs.size(); i++) {
            Element img = imgs.get(i);
            // This replaces any existing style attribute on the image with full width and auto
            // height.
            img.attr("style", "width: 100%; height: auto;");
        }

        // A null base URL means relative links in the description are not resolved against any
        // site.
        webView.loadDataWithBaseURL(null, doc.toString(), "text/html", "UTF-8", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (isOnPause) {
                if (productDetailDescWebView != null)
                    productDetailDescWebView.getClass().getMethod("onResume").invoke(productDetailDescWebView, (Object[]) null);
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (productDetailDescWebView != null) {
                // The WebView is paused by reflection and the flag is set only if that call did
                // not throw.
                productDetailDescWebView.getClass().getMethod("onPause").invoke(productDetailDescWebView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (productDetailDescWebView != null) {
            // The WebView is emptied, its history cleared and it is detached from its parent
            // before destroy, then the field is nulled so later lifecycle calls skip it.
            productDetailDescWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            productDetailDescWebView.clearHistory();
            ((ViewGroup) productDetailDescWebView.getParent()).removeView(productDetailDescWebView);
            productDetailDescWebView.destroy();
            productDetailDescWebView = null;
        }
        // Cancels the tagged detail request so Volley does not deliver its response after the
        // activity is gone.
        DeboApp.getHttpQueues().cancelAll("Product");
        super.onDestroy();
    }

    @Override
    public void onObservableScrollViewListener(int l, int t, int oldl, int oldt) {
        if (t <= 0) {
            mHeaderContent.setBackgroundColor(Color.argb(0, 122, 187, 59));
        } else if (t > 0 && t < mHeight) {
            // Alpha grows linearly with scroll: with a 600 px banner and a 150 px header, mHeight
            // is 450, and t = 225 gives scale 0.5 and alpha 127.
            float scale = (float) t / mHeight;
            float alpha = (255 * scale);
            mHeaderContent.setBackgroundColor(Color.argb((int) alpha, 122, 187, 59));
        } else {
            mHeaderContent.setBackgroundColor(Color.argb(255, 122, 187, 59));
        }
    }

}
