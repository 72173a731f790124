/*
 * Robolectric tests for the Cart tab, order submission and payment, run against the local API
 * server. Each test seeds the cart in SharedPreferences, opens a screen, drives it with clicks and
 * dialog answers, then checks the views, the stored cart and the server's store. setUp saves
 * canteen 101 and registers the test on EventBus so OrderEvents are counted; every activity opened
 * through start is kept so tearDown can pause, stop and destroy it. Prices that follow from the
 * assertions: 501 is 15.00, 502 13.50, 503 11.00, 505 16.00, 506 12.00, 507 13.00, 509 8.00, 510
 * 3.50, and 100 points take 1 yuan off.
 */
package com.galberex.cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galberex.cn.bean.Coupon;
import com.galberex.cn.bean.Product;
import com.galberex.cn.event.CartEvent;
import com.galberex.cn.event.CouponEvent;
import com.galberex.cn.event.OrderEvent;
import com.galberex.cn.event.WxPayEvent;
import com.galberex.cn.ui.cart.CartFragment;
import com.galberex.cn.ui.coupon.UseCouponActivity;
import com.galberex.cn.ui.main.MainActivity;
import com.galberex.cn.ui.member.SendCodeActivity;
import com.galberex.cn.ui.order.PayActivity;
import com.galberex.cn.ui.order.SubmitOrderActivity;
import com.galberex.cn.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import canteenserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Cart tab, submitting an order with coupon and points, and paying it. */
public class CartOrderTest extends AppTestBase {
    /**
     * The Robolectric application, used for every preferences read and write and for building
     * intents.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Controllers of activities opened through start, closed in tearDown.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Each OrderEvent received while the test is registered; the pay tests count them.
     */
    private final List<Object> orderEvents = new ArrayList<>();

    @Subscribe
    public void onOrder(OrderEvent event) {
        orderEvents.add(event);
    }

    @Before
    public void setUp() {
        // Canteen 101 is saved under the name the store has for it, so every screen works in that
        // canteen.
        SharedPreferencesUtils.saveCanteen(ctx, "101", server.store().canteen("101").canteenName);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering before the activities are torn down keeps any event posted during teardown
        // out of orderEvents.
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
    }

    /** As the product screen does; the last one added comes first. */
    private void addToCart(String productId, int quantity, boolean check) {
        Store.Product p = server.store().product(productId);
        Product c = new Product();
        c.productId = productId;
        c.productName = p.productName;
        // The image URL is the server base with its api/ segment removed, followed by the
        // product's first image path.
        c.productImage = server.baseUrl().replace("api/", "") + p.images.get(0);
        c.sellingPrice = p.sellingPrice;
        c.quantity = quantity;
        c.check = check;
        SharedPreferencesUtils.addProductByCart(ctx, c);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create through visible; the controller is kept so tearDown can close the
        // activity.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /**
     * Starts MainActivity, selects the Cart tab, idles the looper and returns the root view of the
     * first CartFragment found.
     */
    private View openCart() {
        MainActivity main = start(MainActivity.class, new Intent(ctx, MainActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_cart);
        waitFor(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CartFragment) return f.getView();
        }
        throw new AssertionError("no cart tab");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Debounced clicks need the looper to run between them. */
    private static void click(View root, int id) {
        // The assert fails when the view has no click listener, since performClick then returns
        // false.
        assertTrue(root.findViewById(id).performClick());
        waitFor(() -> true);
    }

    /**
     * Finds the laid-out row whose name matches the store's name for the product; a row that is
     * not currently a child of the list is not found.
     */
    private static View row(View cart, String productId) {
        ListView list = cart.findViewById(R.id.cart_listview);
        String name = server.store().product(productId).productName;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.item_product_name))) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + name);
    }

    /**
     * Reads the cart back from preferences; null when the product is not in it.
     */
    private Product stored(String productId) {
        for (Product p : SharedPreferencesUtils.getProductCart(ctx)) {
            if (p.productId.equals(productId)) return p;
        }
        return null;
    }

    /**
     * Returns the resource id the ImageView's drawable was loaded from, to tell which icon is
     * showing.
     */
    private static int resId(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Types into the first child of the latest AlertDialog's custom view, presses the positive
     * button and idles the looper.
     */
    private static void answerDialog(String input) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(input);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /**
     * Pops started intents until one names the wanted class, skipping others and intents without a
     * component; an empty queue fails with the class name.
     */
    private Intent next(Activity from, Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull(type.getSimpleName() + " started", intent);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    // ---- the Cart tab ----

    @Test
    public void cartTabChecksChangesQuantitiesDeletesAndSettlesTheCheckedItems() {
        // Checked are two of 501 at 15.00 and one of 503 at 11.00, so 30 + 11 = 41.00; 502 is
        // unchecked.
        addToCart("503", 1, true);
        addToCart("502", 1, false);
        addToCart("501", 2, true);
        View cart = openCart();
        assertEquals("购物车（3)", text(cart, R.id.cart_title));
        assertEquals("总计：￥ 41.00", text(cart, R.id.cart_total_money));

        // Checking 502 adds 13.50 to make 54.50, and with all three checked the check-all icon
        // shows as selected.
        click(row(cart, "502"), R.id.item_check);
        assertEquals("总计：￥ 54.50", text(cart, R.id.cart_total_money));
        assertEquals(R.drawable.select_p, resId(cart, R.id.cart_total_check_all_iv));
        // One more 503 and one fewer 501 change the total by +11 − 15, from 54.50 to 50.50.
        click(row(cart, "503"), R.id.item_cart_btn_plus);
        click(row(cart, "501"), R.id.item_cart_btn_minus);
        assertEquals("总计：￥ 50.50", text(cart, R.id.cart_total_money));
        assertEquals(2, stored("503").quantity);

        // check-all clears every check, and a second tap sets them all
        click(cart, R.id.cart_total_check_all_tv);
        assertEquals("总计：￥ 0.00", text(cart, R.id.cart_total_money));
        assertTrue(SharedPreferencesUtils.getCheckProductList(ctx).isEmpty());
        click(cart, R.id.cart_total_check_all_tv);
        assertEquals(3, SharedPreferencesUtils.getCheckProductList(ctx).size());

        // delete mode removes the checked items only
        click(cart, R.id.cart_edit);
        assertEquals("删除", text(cart, R.id.submit));
        // Unchecking 501 leaves 502 and 503 checked, so submit deletes those two and 501 alone
        // remains.
        click(row(cart, "501"), R.id.item_check);
        click(cart, R.id.submit);
        assertEquals("购物车（1)", text(cart, R.id.cart_title));
        assertNotNull(stored("501"));

        // settle hands the checked items to the order screen
        click(cart, R.id.cart_edit);
        // Leaving delete mode and checking 501 again makes submit settle instead of delete.
        click(row(cart, "501"), R.id.item_check);
        click(cart, R.id.submit);
        // The cart tab's host activity is the one whose started intents are searched.
        Intent intent = next((Activity) cart.getContext(), SubmitOrderActivity.class);
        assertEquals("cart", intent.getStringExtra("from"));
        List<?> products = (List<?>) intent.getSerializableExtra("productList");
        assertEquals(1, products.size());
        assertEquals("501", ((Product) products.get(0)).productId);
    }

    @Test
    public void cartQuantityFloorTypedQuantityEmptyCartAndReloadOnCartEvent() {
        addToCart("506", 1, true);
        View cart = openCart();
        // At quantity 1 the minus button leaves the quantity unchanged and shows the minus_n icon.
        click(row(cart, "506"), R.id.item_cart_btn_minus);
        assertEquals(1, stored("506").quantity);
        assertEquals(R.drawable.minus_n, resId(row(cart, "506"), R.id.item_cart_btn_minus));

        // Tapping the quantity opens a dialog; typing 4 gives 4 × 12.00 = 48.00.
        click(row(cart, "506"), R.id.item_cart_product_quantity);
        answerDialog("4");
        assertEquals(4, stored("506").quantity);
        assertEquals("总计：￥ 48.00", text(cart, R.id.cart_total_money));
        click(row(cart, "506"), R.id.item_cart_product_quantity);
        // An empty answer toasts, and the stored quantity reads 1 afterwards, not the 4 set
        // before.
        answerDialog("");
        assertEquals("请输入正确的商品数量", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored("506").quantity);

        // a canteen change clears the stored cart and posts CartEvent: the tab shows the empty cart
        SharedPreferencesUtils.cleanProduct2Cart(ctx);
        EventBus.getDefault().post(new CartEvent());
        waitFor(() -> true);
        assertEquals("购物车", text(cart, R.id.cart_title));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.none_layout).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.submit_layout).getVisibility());
        // After a new add and another CartEvent the tab shows the one product: 3 × 13.00 = 39.00.
        addToCart("507", 3, true);
        EventBus.getDefault().post(new CartEvent());
        waitFor(() -> true);
        assertEquals("购物车（1)", text(cart, R.id.cart_title));
        assertEquals("总计：￥ 39.00", text(cart, R.id.cart_total_money));
    }

    // ---- submit an order ----

    private SubmitOrderActivity submitFromCart() {
        // Opens the order screen with from=cart and the currently checked products as productList.
        SubmitOrderActivity submit = start(SubmitOrderActivity.class, new Intent(ctx, SubmitOrderActivity.class)
                .putExtra("from", "cart").putExtra("productList", SharedPreferencesUtils.getCheckProductList(ctx)));
        // The subtotal label's prefix alone is five characters, so a longer text means the price
        // has been filled in.
        waitFor(() -> text(submit.getWindow().getDecorView(), R.id.product_total_money).length() > 5);
        return submit;
    }

    @Test
    public void submitPricesWithCouponAndPointsPlacesTheOrderAndOpensPay() throws Exception {
        logIn("1001");
        server.store().member("1001").integralAvailable = 400; // earned since the login
        // 510 stays unchecked in the cart; one 509 at 8.00 and two 501 at 15.00 make 38.00.
        addToCart("510", 1, false);
        addToCart("509", 1, true);
        addToCart("501", 2, true);
        SubmitOrderActivity submit = submitFromCart();
        View root = submit.getWindow().getDecorView();
        // The saved points turn to the 400 set on the server after login, showing the screen's
        // fresh member data has been applied.
        waitFor(() -> SharedPreferencesUtils.getIntegralValue(ctx) == 400);
        assertEquals("商品小计：38.00", text(root, R.id.product_total_money));
        assertEquals("总计：￥ 38.00", text(root, R.id.order_total_money));

        // the coupon list holds the member's unused, unexpired coupons of this canteen
        click(root, R.id.coupon_layout);
        // Robolectric does not start the coupon screen itself, so its intent is taken from the
        // order screen's queue and started here.
        UseCouponActivity coupons = start(UseCouponActivity.class, next(submit, UseCouponActivity.class));
        ListView list = coupons.findViewById(R.id.coupon_listview);
        waitFor(() -> list.getChildCount() == 2);
        // The list order is not relied on: whichever row holds coupon 801 is the one picked.
        int first = "801".equals(((Coupon) list.getAdapter().getItem(0)).cashCouponId) ? 0 : 1;
        list.performItemClick(list.getChildAt(first), first, first);
        assertTrue(coupons.isFinishing());
        // Coupon 801 takes 5.00 off: 38 − 5 = 33.00.
        waitFor(() -> text(root, R.id.coupon_money).equals("5.00"));
        assertEquals("总计：￥ 33.00", text(root, R.id.order_total_money));

        // 999 points asked, the member's 400 used: 4 yuan off
        click(root, R.id.integral_layout);
        answerDialog("999");
        // With 4.00 of points off as well, the total becomes 38 − 5 − 4 = 29.00.
        waitFor(() -> text(root, R.id.integral_money).equals("￥ 4.00"));
        assertEquals("总计：￥ 29.00", text(root, R.id.order_total_money));

        ((EditText) root.findViewById(R.id.order_remark)).setText("少放辣");
        // Submitting closes the order screen and queues PayActivity with the new order's id.
        click(root, R.id.submit_order);
        waitFor(submit::isFinishing);
        assertEquals("订单提交成功!", ShadowToast.getTextOfLatestToast());
        Intent intent = next(submit, PayActivity.class);
        Store.Order order = server.store().order(intent.getStringExtra("orderId"));
        // The server saved the order unpaid with coupon 801, all 400 points, the remark and 29.00,
        // marked 801 used and left the member 0 points.
        assertEquals("UNPAID", order.orderStatueEnum);
        assertEquals("801", order.cashCouponId);
        assertEquals(400, order.useIntegral);
        assertEquals("少放辣", order.remarks);
        assertEquals(29.0, order.orderMoney, 0.001);
        assertEquals("Used", server.store().coupon("801").status);
        assertEquals(0, server.store().member("1001").integralAvailable);
        // the ordered items left the cart, the unchecked one stayed
        assertEquals(1, SharedPreferencesUtils.getProductCart(ctx).size());
        assertNotNull(stored("510"));

        // The pay screen, started with the submit screen's intent, shows the order number and
        // 29.00.
        View pay = start(PayActivity.class, intent).getWindow().getDecorView();
        assertEquals("订单编号：" + order.orderNo, text(pay, R.id.order_no));
        assertEquals("订单金额：￥ 29.00", text(pay, R.id.order_total_money));
    }

    @Test
    public void aCouponBelowItsMinimumIsDroppedAndPointsStopAtFiveHundred() throws Exception {
        logIn("1001");
        server.store().member("1001").integralAvailable = 800;
        // Two of 505 at 16.00 make the 32.00 total.
        addToCart("505", 2, true);
        SubmitOrderActivity submit = submitFromCart();
        View root = submit.getWindow().getDecorView();
        waitFor(() -> SharedPreferencesUtils.getIntegralValue(ctx) == 800);

        // 802 needs 50 yuan, the order is 32
        CouponEvent event = new CouponEvent();
        // Posting CouponEvent directly picks coupon 802 without opening the coupon screen.
        event.couponId = "802";
        EventBus.getDefault().post(event);
        waitFor(() -> "该现金券不可用".equals(ShadowToast.getTextOfLatestToast()));
        // The coupon is dropped: no coupon money is shown and the total stays 32.00.
        assertEquals("", text(root, R.id.coupon_money));
        assertEquals("总计：￥ 32.00", text(root, R.id.order_total_money));

        click(root, R.id.integral_layout);
        answerDialog("800");
        // 800 asked and 800 available, but only 500 are taken: 5.00 off, so 32 − 5 = 27.00.
        waitFor(() -> text(root, R.id.integral_money).equals("￥ 5.00"));
        assertEquals("总计：￥ 27.00", text(root, R.id.order_total_money));

        click(root, R.id.submit_order);
        waitFor(submit::isFinishing);
        Store.Order order = server.store().order(next(submit, PayActivity.class).getStringExtra("orderId"));
        // The order carries no coupon and 500 points; 802 stays unused and the member keeps 800 −
        // 500 = 300.
        assertEquals("", order.cashCouponId);
        assertEquals(500, order.useIntegral);
        assertEquals("UnUsed", server.store().coupon("802").status);
        assertEquals(300, server.store().member("1001").integralAvailable);
    }

    @Test
    public void aMemberWithoutAPhoneIsLedToBindOneAndNoOrderIsPlaced() throws Exception {
        logIn("1002");
        addToCart("504", 1, true);
        // The order count before submitting, to show afterwards that no order was added.
        int orders = server.store().orders.size();
        SubmitOrderActivity submit = submitFromCart();
        click(submit.getWindow().getDecorView(), R.id.submit_order);
        // This prompt is a support-library AlertDialog, unlike the framework one answerDialog
        // handles.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("必须要先绑定手机号，否则无法购物！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming starts SendCodeActivity for phone binding while the order screen stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent intent = next(submit, SendCodeActivity.class);
        assertEquals("BindingPhone", intent.getStringExtra("type"));
        assertFalse(submit.isFinishing());
        assertEquals(orders, server.store().orders.size());
        // The single cart item is still stored because no order was placed.
        assertEquals(1, SharedPreferencesUtils.getProductCart(ctx).size());
    }

    @Test
    public void pointsStopAtFiveHundredWhereTheOrderWouldAllowMore() throws Exception {
        logIn("1001");
        server.store().member("1001").integralAvailable = 800;
        addToCart("510", 2, true); // 7 yuan: up to 699 points by price
        SubmitOrderActivity submit = submitFromCart();
        View root = submit.getWindow().getDecorView();
        waitFor(() -> SharedPreferencesUtils.getIntegralValue(ctx) == 800);
        click(root, R.id.integral_layout);
        answerDialog("800");
        // 800 points asked on a 7.00 order still take only 500, that is 5.00 off.
        waitFor(() -> text(root, R.id.integral_money).equals("￥ 5.00"));
        click(root, R.id.integral_layout);
        // Reopening the points dialog shows the 500 in use as its starting text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("500", ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aProductNameWithQuotesIsOrdered() throws Exception {
        logIn("1001");
        Product p = new Product();
        p.productId = "510";
        // A name holding double quotes; the order must still be placed, with product 510 recorded
        // by the server.
        p.productName = "\"招牌\"豆浆";
        p.sellingPrice = 3.5;
        p.quantity = 1;
        // No from extra is given here, unlike submitFromCart.
        SubmitOrderActivity submit = start(SubmitOrderActivity.class, new Intent(ctx, SubmitOrderActivity.class)
                .putExtra("productList", new ArrayList<>(Collections.singletonList(p))));
        View root = submit.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.order_total_money).equals("总计：￥ 3.50"));
        click(root, R.id.submit_order);
        waitFor(submit::isFinishing);
        Store.Order order = server.store().order(next(submit, PayActivity.class).getStringExtra("orderId"));
        assertEquals("510", order.productInfo.get(0).productId);
    }

    @Test
    public void submitAndPayLeftWhileTheServerAnswersCarryOnWhenTheUserReturns() throws Exception {
        logIn("1001");
        addToCart("501", 1, true);
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = host.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_me);
        // The Me tab showing its coupon count marks its member data as loaded; the points are
        // changed on the server only after that.
        waitFor(() -> main.findViewById(R.id.coupon_number) != null && main.findViewById(R.id.coupon_number).getVisibility() == View.VISIBLE);
        server.store().member("1001").integralAvailable = 300; // earned since the Me tab loaded

        // the tab host stops beneath the new screen, and the user leaves it (home button) and returns
        ActivityController<SubmitOrderActivity> submitting = Robolectric.buildActivity(SubmitOrderActivity.class,
                new Intent(ctx, SubmitOrderActivity.class).putExtra("productList", SharedPreferencesUtils.getCheckProductList(ctx)))
                .create().start().resume();
        controllers.add(submitting);
        // The host stops beneath the order screen, which is then paused, stopped, restarted and
        // resumed with no looper run between, so its answers arrive only after it returns.
        host.pause().stop();
        submitting.pause().stop().restart().resume().visible();
        SubmitOrderActivity submit = submitting.get();
        View root = submit.getWindow().getDecorView();
        // One 501 at 15.00; the saved points later turn to the server's 300.
        waitFor(() -> text(root, R.id.order_total_money).equals("总计：￥ 15.00"));
        waitFor(() -> SharedPreferencesUtils.getIntegralValue(ctx) == 300);
        click(root, R.id.integral_layout);
        answerDialog("999");
        // 999 asked and 300 available: 3.00 off.
        waitFor(() -> text(root, R.id.integral_money).equals("￥ 3.00"));

        click(root, R.id.submit_order);
        waitFor(submit::isFinishing);
        ActivityController<PayActivity> paying = Robolectric.buildActivity(PayActivity.class, next(submit, PayActivity.class)).setup();
        controllers.add(paying);
        click(paying.get().getWindow().getDecorView(), R.id.cash_layout);
        // performClick is called without idling the looper, so the pay answer is still pending
        // while the screen leaves and returns.
        paying.get().findViewById(R.id.pay_order).performClick();
        // The latest dialog, shown by the pay click, must be closed once the screen finishes.
        Dialog progress = ShadowDialog.getLatestDialog();
        paying.pause().stop().restart().resume();
        waitFor(paying.get()::isFinishing);
        assertFalse(progress.isShowing());
    }

    // ---- pay ----

    private PayActivity payScreen(String orderId) {
        // Starts the pay screen with the id, number and money the store holds for that order.
        Store.Order o = server.store().order(orderId);
        return start(PayActivity.class, new Intent(ctx, PayActivity.class).putExtra("orderId", o.orderId)
                .putExtra("orderNo", o.orderNo).putExtra("orderMoney", o.orderMoney));
    }

    @Test
    public void payingInCashRecordsTheOrderAsAwaitingPickupAndCloses() throws Exception {
        logIn("1001");
        PayActivity pay = payScreen("9001");
        View root = pay.getWindow().getDecorView();
        // Choosing WeChat and then cash leaves only cash selected; the other two icons show
        // select_n2.
        click(root, R.id.wechatpay_layout);
        click(root, R.id.cash_layout);
        assertEquals(R.drawable.select_p, resId(root, R.id.cash_select));
        assertEquals(R.drawable.select_n2, resId(root, R.id.wechatpay_select));
        assertEquals(R.drawable.select_n2, resId(root, R.id.alipay_select));

        // The cash payment records the order as UNRECEIVE, CASH and PAID, closes the screen and
        // posts exactly one OrderEvent.
        click(root, R.id.pay_order);
        waitFor(pay::isFinishing);
        Store.Order order = server.store().order("9001");
        assertEquals("UNRECEIVE", order.orderStatueEnum);
        assertEquals("CASH", order.payTypeEnum);
        assertEquals("PAID", order.payStatueEnum);
        assertEquals(1, orderEvents.size());
    }

    @Test
    public void weChatFindsNoAppAlipayStaysUnpaidAndAWeChatSuccessCloses() throws Exception {
        logIn("1001");
        PayActivity pay = payScreen("9001");
        View root = pay.getWindow().getDecorView();
        // Paying with no method chosen only toasts.
        click(root, R.id.pay_order);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        click(root, R.id.wechatpay_layout);
        assertEquals(R.drawable.select_p, resId(root, R.id.wechatpay_select));
        click(root, R.id.pay_order);
        // The WeChat attempt only toasts that no WeChat app is installed, and the order stays
        // UNPAID.
        waitFor(() -> "用户未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("UNPAID", server.store().order("9001").orderStatueEnum);

        click(root, R.id.alipay_layout);
        // Choosing Alipay clears the WeChat choice.
        assertEquals(R.drawable.select_n2, resId(root, R.id.wechatpay_select));
        click(root, R.id.pay_order);
        // An unfinished Alipay payment toasts, leaves the order UNPAID and the screen open, and
        // posts no OrderEvent.
        waitFor(() -> "支付宝支付未完成，订单仍待付款".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("UNPAID", server.store().order("9001").orderStatueEnum);
        assertFalse(pay.isFinishing());
        assertTrue(orderEvents.isEmpty());

        // WXPayEntryActivity's success event closes the screen and refreshes the orders
        EventBus.getDefault().post(new WxPayEvent(true));
        waitFor(() -> true);
        assertTrue(pay.isFinishing());
        assertEquals(1, orderEvents.size());

        // an order already paid is refused
        PayActivity paid = payScreen("9002");
        click(paid.getWindow().getDecorView(), R.id.cash_layout);
        click(paid.getWindow().getDecorView(), R.id.pay_order);
        // Order 9002 is already paid on the server, so paying it only toasts and the screen stays
        // open.
        waitFor(() -> "该订单已付款".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(paid.isFinishing());
    }
}
