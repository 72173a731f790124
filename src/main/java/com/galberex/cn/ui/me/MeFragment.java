/*
 * Shows the "me" tab either as a member panel or as a sign-in prompt, choosing by the stored login
 * flag whenever the view is created or a LoginEvent arrives. The member panel is first drawn from
 * SharedPreferencesUtils values. Two Volley GET requests then fetch the member record and the
 * order and coupon counts. The member reply is saved back to preferences before the panel is
 * redrawn from them, while the counts go straight into the badge views. Every navigation click
 * except settings and the login button first checks the flag and sends a logged-out user to
 * LoginActivity. Both requests share the tag "Me" so onStop can cancel them, and the EventBus
 * registration made in init is released in onDestroyView.
 */
package com.galberex.cn.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.BubbleBean;
import com.galberex.cn.bean.LoginBean;
import com.galberex.cn.event.LoginEvent;
import com.galberex.cn.glide.GlideCircleTransform;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.ui.announcement.AnnouncementListActivity;
import com.galberex.cn.ui.canteen.BindCanteenActivity;
import com.galberex.cn.ui.complaint.ComplaintListActivity;
import com.galberex.cn.ui.coupon.CouponActivity;
import com.galberex.cn.ui.member.LoginActivity;
import com.galberex.cn.ui.member.MemberDetailActivity;
import com.galberex.cn.ui.order.OrderListActivity;
import com.galberex.cn.ui.questionnaire.QuestionnaireListActivity;
import com.galberex.cn.ui.setting.SettingActivity;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 首页底部Tab我的界面
 */
public class MeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Views bound by ButterKnife.bind in onCreateView; they are null until then, and toolbar is
     * handed to ImmersionBar as the title bar.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refreshLayout;

    /**
     * Exactly one of these two panels is visible at a time: memberView when
     * SharedPreferencesUtils.chkLogin returns false, loginView when it returns true; chkLogin
     * keeps them in step.
     */
    @BindView(R.id.member_view)
    RelativeLayout memberView;
    @BindView(R.id.login_view)
    RelativeLayout loginView;

    /**
     * Filled from preferences by updateMember; the head image, the name and the canteen name are
     * also click targets that lead to the member detail screen.
     */
    @BindView(R.id.head_image)
    ImageView headImageIv;
    @BindView(R.id.member_name)
    TextView memberNameTv;
    @BindView(R.id.canteen_name)
    TextView canteenNameTv;

    /**
     * Badge views filled by updateBubble and hidden whenever their count is zero or below.
     */
    @BindView(R.id.coupon_number)
    TextView couponNumberTv;
    @BindView(R.id.order_payment_bubble_number)
    TextView orderPaymentBubbleNumberTv;
    @BindView(R.id.order_ship_bubble_number)
    TextView orderShipBubbleNumberTv;
    @BindView(R.id.order_comment_bubble_number)
    TextView orderCommentBubbleNumberTv;
    /**
     * Shows the stored integral value as plain digits; it is set only in updateMember.
     */
    @BindView(R.id.integral_value)
    TextView integralValueTv;

    /**
     * Canteen name on the logged-out panel; chkLogin fills it from preferences, and updateMember
     * keeps it equal to canteenNameTv.
     */
    @BindView(R.id.canteen_name2)
    TextView canteenName2Tv;

    /**
     * Binding must happen before init, because init and chkLogin use the bound views at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        // Makes the toolbar the title bar so it sits below the status bar, with light status-bar
        // text.
        ImmersionBar.with(this).titleBar(toolbar).statusBarDarkFont(false, 0.2f).init();
        // Runs on every view creation; the unregister in onDestroyView keeps a recreated view from
        // registering twice, which EventBus rejects with an exception.
        EventBus.getDefault().register(this);

        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setOnRefreshListener(this);

        // Picks the panel for the current login state; on the member branch this also starts both
        // network requests.
        chkLogin();
    }

    /**
     * Called at view creation and from the LoginEvent subscriber, so the panel follows logins and
     * logouts without recreating the fragment.
     */
    private void chkLogin() {
        if (!SharedPreferencesUtils.chkLogin(getContext())) {
            //是否未登录（true：未登录，false：已登录）
            memberView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);

            // Draws the cached preference values first so the panel is filled at once, then
            // getMember and getBubble refresh it when their responses arrive.
            updateMember();
            getMember();
            getBubble();
        } else {
            //是否未登录（true：未登录，false：已登录）
            memberView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            // Only the canteen name is filled on this branch; member, integral and badge views
            // keep whatever they held before.
            canteenName2Tv.setText(SharedPreferencesUtils.getCanteen(getContext()));
        }
    }

    private void updateMember() {
        String sHeadUrl = SharedPreferencesUtils.getMemberHeadImage(getContext());
        // Placeholder and error both use the default head image, so an empty or failing URL still
        // shows a circle-cropped default.
        Glide.with(this).load(sHeadUrl).placeholder(R.drawable.head_image).error(R.drawable.head_image)
                .centerCrop().transform(new GlideCircleTransform(getContext())).into(headImageIv);

        String name = SharedPreferencesUtils.getMemberName(getContext());
        // Falls back to the stored phone number when the name is null or empty.
        memberNameTv.setText(TextUtils.isEmpty(name) ? SharedPreferencesUtils.getMemberPhone(getContext()) : name);

        int integralAvailable = SharedPreferencesUtils.getIntegralValue(getContext());
        // Concatenation turns the int into its decimal text; passing a bare int to setText would
        // be read as a string resource id.
        integralValueTv.setText(""+integralAvailable);

        canteenNameTv.setText(SharedPreferencesUtils.getCanteen(getContext()));
        canteenName2Tv.setText(SharedPreferencesUtils.getCanteen(getContext()));
    }

    /**
     * Each badge is shown only for a count above zero. For example, (2, 0, 0, 5) shows payment "2"
     * and coupon "5张" and hides the ship and comment badges. Text is set even on hidden badges.
     */
    private void updateBubble(int paymentNumber, int shipNumber, int commentNumber, int couponNumber) {
        orderPaymentBubbleNumberTv.setVisibility(paymentNumber > 0 ? View.VISIBLE : View.GONE);
        orderShipBubbleNumberTv.setVisibility(shipNumber > 0 ? View.VISIBLE : View.GONE);
        orderCommentBubbleNumberTv.setVisibility(commentNumber > 0 ? View.VISIBLE : View.GONE);
        couponNumberTv.setVisibility(couponNumber > 0 ? View.VISIBLE : View.GONE);
        orderPaymentBubbleNumberTv.setText(""+paymentNumber);
        orderShipBubbleNumberTv.setText(""+shipNumber);
        orderCommentBubbleNumberTv.setText(""+commentNumber);
        couponNumberTv.setText(couponNumber + "张");
    }

    /**
     * Reached from the logged-out panel's button, and reused by every guarded handler below as the
     * redirect for a logged-out user.
     */
    @OnClick(R.id.btn_login)
    void toLoginUI() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * A true result from chkLogin sends the user to login; otherwise the member detail screen
     * opens.
     */
    @OnClick(R.id.head_image)
    void toMemberDetail1() {
        if (SharedPreferencesUtils.chkLogin(getContext())) {
            //是否未登录（true：未登录，false：已登录）
            toLoginUI();
        } else {
            startActivity(new Intent(getActivity(), MemberDetailActivity.class));
        }
    }

    /**
     * Name and canteen taps behave exactly like a tap on the head image.
     */
    @OnClick(R.id.member_name)
    void toMemberDetail2() {
        toMemberDetail1();
    }

    @OnClick(R.id.canteen_name)
    void toMemberDetail3() {
        toMemberDetail1();
    }

    @OnClick(R.id.setting)
    void toSettingUI() {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    /**
     * The five order entries differ only in the status code they pass: 0 all, 1 payment, 2 ship, 3
     * comment, 4 receive, matching their layout ids.
     */
    @OnClick(R.id.order_all_layout)
    void toOrderUI() {
        toOrderUI(0);
    }

    @OnClick(R.id.order_payment_layout)
    void toOrderUI1() {
        toOrderUI(1);
    }

    @OnClick(R.id.order_ship_layout)
    void toOrderUI2() {
        toOrderUI(2);
    }

    @OnClick(R.id.order_comment_layout)
    void toOrderUI3() {
        toOrderUI(3);
    }

    @OnClick(R.id.order_receive_layout)
    void toOrderUI4() {
        toOrderUI(4);
    }

    /**
     * Guarded like the other entries; the chosen code travels to OrderListActivity as the int
     * extra "orderStatus", which that screen must read under the same key.
     */
    private void toOrderUI(int orderStatus) {
        if (SharedPreferencesUtils.chkLogin(getContext())) {
            //是否未登录（true：未登录，false：已登录）
            toLoginUI();
        } else {
            Intent intent = new Intent(getActivity(), OrderListActivity.class);
            intent.putExtra("orderStatus", orderStatus);
            startActivity(intent);
        }
    }

    /**
     * Coupon, canteen binding, questionnaire, announcement and complaint entries share the same
     * guard: redirect to login when chkLogin is true, else open their own screen.
     */
    @OnClick(R.id.coupon_layout)
    void toCouponUI() {
        if (SharedPreferencesUtils.chkLogin(getContext())) {
            //是否未登录（true：未登录，false：已登录）
            toLoginUI();
        } else {
            startActivity(new Intent(getActivity(), CouponActivity.class));
        }
    }

    @OnClick(R.id.btn_bind_canteen)
    void toBindCanteenUI() {
        if (SharedPreferencesUtils.chkLogin(getContext())) {
            //是否未登录（true：未登录，false：已登录）
            toLoginUI();
        } else {
            startActivity(new Intent(getActivity(), BindCanteenActivity.class));
        }
    }

    @OnClick(R.id.questionnaire_layout)
    void toQuestionnaireUI() {
        if (SharedPreferencesUtils.chkLogin(getContext())) {
            //是否未登录（true：未登录，false：已登录）
            toLoginUI();
        } else {
            startActivity(new Intent(getActivity(), QuestionnaireListActivity.class));
        }
    }

    @OnClick(R.id.announcement_layout)
    void toAnnouncementUI() {
        if (SharedPreferencesUtils.chkLogin(getContext())) {
            //是否未登录（true：未登录，false：已登录）
            toLoginUI();
        } else {
            startActivity(new Intent(getActivity(), AnnouncementListActivity.class));
        }
    }

    @OnClick(R.id.complaint_layout)
    void toComplaintUI() {
        if (SharedPreferencesUtils.chkLogin(getContext())) {
            //是否未登录（true：未登录，false：已登录）
            toLoginUI();
        } else {
            startActivity(new Intent(getActivity(), ComplaintListActivity.class));
        }
    }

    /**
     * Balances the register call in init; without it the fragment would keep receiving LoginEvents
     * and touching views after they are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The isRegistered check avoids an error if this is reached without a prior register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, which chkLogin needs because it changes
     * view visibility and text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent loginEvent) {
        chkLogin();
    }

    /**
     * Fetches the member by the stored id; a usable reply is saved to preferences and then redrawn
     * through updateMember, so the view shows exactly what was saved.
     */
    private void getMember() {
        String path = UrlUtils.apiDomain + "member/memberUser/findMemberUserById?id="
                + SharedPreferencesUtils.getMemberId(getContext());

        LogUtils.setTag("TAG", "path=" + path + "--Me");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, path,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        LogUtils.setTag("TAG", jsonObject.toString() + "onResponse--Me");
                        try {
                            Gson gson = new Gson();
                            // Gson maps the whole response; a parse failure lands in the catch
                            // below and leaves the view unchanged.
                            LoginBean loginBean = gson.fromJson(jsonObject.toString(), LoginBean.class);
                            if (loginBean != null) {
                                // A reply without data or with an empty id is ignored, so a failed
                                // lookup does not overwrite the saved member.
                                if (loginBean.data != null && !TextUtils.isEmpty(loginBean.data.id)) {
                                    SharedPreferencesUtils.saveMember(getContext(), loginBean);
                                    updateMember();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--Me");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only logged; the panel keeps showing the cached values.
                LogUtils.setTag("TAG", volleyError.toString() + "--Me");
            }
        });
        // The shared "Me" tag lets onStop cancel this request together with the one from
        // getBubble.
        jsonObjectRequest.setTag("Me");
        // 500000 ms timeout, zero retries and backoff multiplier 1.0, so the request is sent only
        // once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        DeboApp.getHttpQueues().add(jsonObjectRequest);
    }

    /**
     * Fetches the unpaid, unreceived and uncommented order counts plus the coupon count for the
     * stored member id, and passes them to updateBubble.
     */
    private void getBubble() {
        String path = UrlUtils.apiDomain + "order/order/findOrderAndCashCouponCount?memberId=" + SharedPreferencesUtils.getMemberId(getContext());

        LogUtils.setTag("TAG", "path=" + path + "--Me");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, path,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        LogUtils.setTag("TAG", jsonObject.toString() + "onResponse--Me");
                        try {
                            Gson gson = new Gson();
                            BubbleBean bubbleBean = gson.fromJson(jsonObject.toString(), BubbleBean.class);
                            if (bubbleBean != null) {
                                if (bubbleBean.data != null) {
                                    // Argument order maps unPaidSum to payment, unReceiveSum to
                                    // ship, unCommentedSum to comment and couponSum to the coupon
                                    // badge.
                                    updateBubble(bubbleBean.data.unPaidSum, bubbleBean.data.unReceiveSum, bubbleBean.data.unCommentedSum, bubbleBean.data.couponSum);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--Me");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.setTag("TAG", volleyError.toString() + "--Me");
            }
        });
        jsonObjectRequest.setTag("Me");
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        DeboApp.getHttpQueues().add(jsonObjectRequest);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every queued or running request tagged "Me", so neither listener runs after the
        // fragment stops.
        DeboApp.getHttpQueues().cancelAll("Me");
    }

    /**
     * Pull-to-refresh only sends the two requests again; it does not run chkLogin or redraw from
     * preferences first.
     */
    @Override
    public void onRefresh() {
        // The spinner is stopped at once rather than when the responses arrive.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        getMember();
        getBubble();
    }

}
