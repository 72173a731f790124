/*
 * Robolectric tests drive the order screens against a test server whose store the tests read and
 * change directly. The screens covered are the Me tab's unpaid badge, the tabbed order list, the
 * order detail with its pay, delete and comment buttons, and the comment screen. Each test starts
 * as member 1001 at canteen 101. It builds activities with Robolectric and finds the activity a
 * click started by draining the shadow's started-intent queue. It waits for asynchronous answers
 * before asserting on views and on the store. Orders in the store are sometimes changed between
 * steps, so the screens meet a state set elsewhere.
 */
package com.galberex.cn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cb.ratingbar.CBRatingBar;
import com.galberex.cn.event.OrderEvent;
import com.galberex.cn.ui.main.MainActivity;
import com.galberex.cn.ui.me.MeFragment;
import com.galberex.cn.ui.order.CommentActivity;
import com.galberex.cn.ui.order.OrderDetailActivity;
import com.galberex.cn.ui.order.OrderListActivity;
import com.galberex.cn.ui.order.PayActivity;
import com.galberex.cn.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import canteenserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders by status, the order detail, delete, and the comment. */
public class OrderTest extends AppTestBase {
    /**
     * Application context from Robolectric, used to save the canteen and to build intents for
     * screens opened directly.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Member 1001 logged in at canteen 101. */
    @Before
    public void login() throws Exception {
        // The canteen is saved before logging in, so every screen built afterwards reads canteen
        // 101; its name comes from the server's store so the saved pair matches the server.
        SharedPreferencesUtils.saveCanteen(ctx, "101", server.store().canteen("101").canteenName);
        logIn("1001");
    }

    /**
     * Consumes started intents in order until one targets cls, so intents for other classes met on
     * the way are dropped. A second lookup for the same class needs a new start. An empty queue
     * ends in an AssertionError naming the class.
     */
    private static Intent started(Activity from, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private static ListView tab(OrderListActivity list, int position) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so the page must already have been created or the lookup returns null.
        Fragment f = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_viewPager + ":" + position);
        return f.getView().findViewById(R.id.order_listview);
    }

    private static String rowText(ListView listView, int row, int id) {
        // Builds a fresh row view from the adapter with no convert view, so rows can be read
        // whether or not the list has been laid out.
        return ((TextView) listView.getAdapter().getView(row, null, listView).findViewById(id)).getText().toString();
    }

    /**
     * Opens the detail directly with only the orderId extra, then waits until the status text is
     * non-empty, which marks the detail's answer as bound.
     */
    private static OrderDetailActivity detail(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", orderId);
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        waitFor(() -> !text(d, R.id.order_detail_status).isEmpty());
        return d;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theMeTabOpensItsTabWhoseOrderIsPaidOrDeletedFromTheDetail() {
        // The Me tab's view exists only after the navigation selects it, so the badge is first
        // waited for as a view and then for its visibility.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_me);
        waitFor(() -> main.findViewById(R.id.order_payment_bubble_number) != null);
        TextView unpaidBadge = main.findViewById(R.id.order_payment_bubble_number);
        waitFor(() -> unpaidBadge.getVisibility() == View.VISIBLE);
        // Member 1001 has exactly one unpaid order, so the badge reads "1".
        assertEquals("1", unpaidBadge.getText().toString());

        main.findViewById(R.id.order_payment_layout).performClick();
        // Tapping the unpaid entry opens the list on page 1, the unpaid tab, rather than page 0.
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, started(main, OrderListActivity.class)).setup().get();
        assertEquals(1, ((android.support.v4.view.ViewPager) list.findViewById(R.id.order_viewPager)).getCurrentItem());
        ListView unpaid = tab(list, 1);
        // Tab 0 is also waited for because the deletion check later reads its count.
        waitFor(() -> unpaid.getAdapter() != null && tab(list, 0).getAdapter() != null);
        assertEquals(1, unpaid.getAdapter().getCount());
        assertEquals("202405201130009001", rowText(unpaid, 0, R.id.item_order_no));
        assertEquals("待付款", rowText(unpaid, 0, R.id.item_order_status));
        // Money shows as "￥ " plus two decimals, so 22 becomes "￥ 22.00". The row's "共3件商品" is a
        // total of quantities, since the detail lists only 2 product lines.
        assertEquals("￥ 22.00", rowText(unpaid, 0, R.id.item_order_total_money));
        assertEquals("共3件商品", rowText(unpaid, 0, R.id.item_order_total_quantity));

        // The row is clicked through a freshly built row view at position 0.
        unpaid.performItemClick(unpaid.getAdapter().getView(0, null, unpaid), 0, 0);
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, started(list, OrderDetailActivity.class)).setup().get();
        waitFor(() -> !text(d, R.id.order_detail_status).isEmpty());
        assertEquals("待付款", text(d, R.id.order_detail_status));
        assertEquals("少放辣", text(d, R.id.order_remarks));
        assertEquals("商品小计：￥ 22.00", text(d, R.id.product_money_tv));
        assertEquals("订单金额：￥ 22.00", text(d, R.id.order_total_money));
        assertEquals("订单食堂：一号食堂", text(d, R.id.order_canteen));
        assertEquals("创建时间：2024-05-20 11:30:00", text(d, R.id.order_create_time));
        assertEquals(2, ((ListView) d.findViewById(R.id.order_product_listview)).getAdapter().getCount());
        // An unpaid order offers pay and delete but not comment.
        assertTrue(shown(d, R.id.btn_pay) && shown(d, R.id.btn_delete) && !shown(d, R.id.btn_comment));

        d.findViewById(R.id.btn_pay).performClick();
        Intent pay = started(d, PayActivity.class);
        assertEquals("9001", pay.getStringExtra("orderId"));
        assertEquals("202405201130009001", pay.getStringExtra("orderNo"));
        // The pay screen gets the order id, the order number and the amount as a double, compared
        // within 0.001.
        assertEquals(22.0, pay.getDoubleExtra("orderMoney", 0), 0.001);

        // Delete first asks for confirmation; only the positive button sends it. On success the
        // detail finishes and the order leaves the store.
        d.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(d::isFinishing);
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertNull(server.store().order("9001"));
        // the open tabs reload: the unpaid tab is empty, the whole list keeps three
        waitFor(() -> unpaid.getAdapter().getCount() == 0 && tab(list, 0).getAdapter().getCount() == 3);

        // The Me fragment is found by type among the main activity's fragments, and onRefresh
        // reloads its counts. With no unpaid order left, the badge is hidden (GONE) rather than
        // showing "0".
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                ((MeFragment) f).onRefresh();
            }
        }
        waitFor(() -> unpaidBadge.getVisibility() == View.GONE);
    }

    @Test
    public void eachTabListsItsStatusAndTheDetailOffersOnlyWhatTheStatusAllows() {
        // Opened without extras, the list starts on page 0, which lists every order.
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        assertEquals(0, ((android.support.v4.view.ViewPager) list.findViewById(R.id.order_viewPager)).getCurrentItem());
        // The expected statuses are given per tab, row by row. Tab 0 holds all four orders in this
        // order, and tabs 1 to 4 hold one each.
        String[][] tabs = {{"已完成", "待评论", "待领取", "待付款"}, {"待付款"}, {"待领取"}, {"待评论"}, {"已完成"}};
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            // Each page loads on its own, so each is awaited separately; position is a final copy
            // for the lambda.
            waitFor(() -> tab(list, position).getAdapter() != null);
            ListView listView = tab(list, i);
            assertEquals(tabs[i].length, listView.getAdapter().getCount());
            for (int row = 0; row < tabs[i].length; row++) {
                assertEquals(tabs[i][row], rowText(listView, row, R.id.item_order_status));
            }
        }

        // 9002 awaits pickup: payment type, time and points discount are shown, there are no
        // remarks, and no action button is offered.
        OrderDetailActivity unreceived = detail("9002");
        assertEquals("待领取", text(unreceived, R.id.order_detail_status));
        assertEquals("付款方式：现金支付", text(unreceived, R.id.pay_type));
        assertEquals("付款时间：2024-05-21 12:01:00", text(unreceived, R.id.pay_time));
        assertEquals("积分抵扣金额：￥ 1.00", text(unreceived, R.id.integral_money_tv));
        assertFalse(shown(unreceived, R.id.order_remarks));
        assertFalse(shown(unreceived, R.id.btn_pay) || shown(unreceived, R.id.btn_comment) || shown(unreceived, R.id.btn_delete));

        // 9003 awaits a comment: the score label has no value yet and only the comment button
        // shows.
        OrderDetailActivity uncommented = detail("9003");
        assertEquals("现金券抵扣金额：￥ 2.00", text(uncommented, R.id.coupon_money_tv));
        assertEquals("订单评分：", text(uncommented, R.id.fraction_tv));
        assertTrue(shown(uncommented, R.id.btn_comment) && !shown(uncommented, R.id.btn_pay) && !shown(uncommented, R.id.btn_delete));

        // 9004 is completed: score and comment are shown and only delete is offered.
        OrderDetailActivity finished = detail("9004");
        assertEquals("订单评分：5分", text(finished, R.id.fraction_tv));
        assertEquals("订单评价：味道很好，分量足。", text(finished, R.id.comment_tv));
        assertTrue(shown(finished, R.id.btn_delete) && !shown(finished, R.id.btn_pay) && !shown(finished, R.id.btn_comment));
        // 取消 keeps the order
        finished.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Gives the main looper a turn after the negative button, so a delete request, had one
        // been sent, would have taken effect before the checks.
        waitFor(() -> true);
        assertFalse(finished.isFinishing());
        assertNotNull(server.store().order("9004"));
    }

    @Test
    public void aRefusedDeleteKeepsTheLoadedDetailForPay() {
        // The detail is loaded while 9001 is unpaid; the store is then changed so the server
        // refuses the delete.
        OrderDetailActivity d = detail("9001");
        server.store().order("9001").orderStatueEnum = "UNRECEIVE"; // paid at the counter meanwhile
        d.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The refusal's toast text comes from the server's answer, so it is awaited rather than
        // read at once.
        waitFor(() -> "该订单不能删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isFinishing());
        // The buttons keep the state loaded before the refusal, so pay is still offered and
        // carries the loaded order number.
        d.findViewById(R.id.btn_pay).performClick();
        assertEquals("202405201130009001", started(d, PayActivity.class).getStringExtra("orderNo"));
    }

    @Test
    public void theListAndTheDetailLeftWhileLoadingShowTheOrdersOnReturn() {
        // The controller is kept so the list can be taken through stop and restart.
        ActivityController<OrderListActivity> list = Robolectric.buildActivity(OrderListActivity.class).setup();
        waitFor(() -> tab(list.get(), 1).getAdapter() != null);
        // paid elsewhere; the tabs reload and the user leaves (home button) before they answer
        server.store().order("9001").orderStatueEnum = "UNRECEIVE";
        // OrderEvent makes the open tabs reload. The lifecycle round trip then happens before
        // their answers. Tab 1 ending empty shows that the reload's result is applied after the
        // return.
        EventBus.getDefault().post(new OrderEvent());
        list.pause().stop().restart().resume();
        waitFor(() -> tab(list.get(), 1).getAdapter().getCount() == 0);

        Intent intent = new Intent(ctx, OrderDetailActivity.class).putExtra("orderId", "9002");
        // The detail is taken through a full leave and return before its answer. The status must
        // still be bound and the latest dialog, the loading one, no longer showing.
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, intent)
                .create().start().resume().pause().stop().restart().resume().visible().get();
        waitFor(() -> "待领取".equals(text(d, R.id.order_detail_status)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void tapStar(CBRatingBar bar, int star) {
        // Places the tap 38 dp per star plus 15 dp in, scaled by density. At density 1, star 4
        // gives x = 3·38 + 15 = 129 px; y is 10 px.
        float density = bar.getResources().getDisplayMetrics().density;
        float x = (star - 1) * 38 * density + 15 * density;
        long t = SystemClock.uptimeMillis();
        // A DOWN followed by an UP 50 ms later at the same point makes a tap on that star.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private static CommentActivity comment(Intent intent) {
        // Builds the comment screen through setup from the intent that was started or built by
        // hand.
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    @Test
    public void aCommentFromTheDetailCompletesTheOrderAndTheDetailShowsIt() {
        // A successful comment turns the order to SUCCESS and stores the score as the string "4".
        // The detail left open updates itself to show the comment and offer only delete.
        OrderDetailActivity d = detail("9003");
        d.findViewById(R.id.btn_comment).performClick();
        CommentActivity c = comment(started(d, CommentActivity.class));
        assertEquals("订单评价", text(c, R.id.public_head_title));
        tapStar(c.findViewById(R.id.cb_ratingbar), 4);
        ((EditText) c.findViewById(R.id.comment_text_edit)).setText("虾饺很新鲜");
        c.findViewById(R.id.submit_comment).performClick();
        waitFor(c::isFinishing);
        assertTrue(ShadowToast.showedToast("评价成功"));

        Store.Order o = server.store().order("9003");
        assertEquals("SUCCESS", o.orderStatueEnum);
        assertEquals("4", o.fraction);
        assertEquals("虾饺很新鲜", o.comment);
        // The same detail instance is read, not a rebuilt one, so it must refresh after the
        // comment screen finishes.
        waitFor(() -> text(d, R.id.fraction_tv).equals("订单评分：4分"));
        assertEquals("订单评价：虾饺很新鲜", text(d, R.id.comment_tv));
        assertEquals("已完成", text(d, R.id.order_detail_status));
        assertTrue(shown(d, R.id.btn_delete) && !shown(d, R.id.btn_comment));
    }

    @Test
    public void aCommentNeedsStarsAndTextAndAnOrderAwaitingIt() {
        // Checks run in a fixed order: the score first, then the text. Text without stars gives
        // "请给订单打分", and stars with empty text give "请填写订单评论". Neither sends a request, so 9003
        // stays UNCOMMENTED.
        Intent intent = new Intent(ctx, CommentActivity.class).putExtra("orderId", "9003");
        CommentActivity c = comment(intent);
        ((EditText) c.findViewById(R.id.comment_text_edit)).setText("还行");
        c.findViewById(R.id.submit_comment).performClick();
        assertEquals("请给订单打分", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true); // ButterKnife takes the next click once the looper has run
        tapStar(c.findViewById(R.id.cb_ratingbar), 2);
        ((EditText) c.findViewById(R.id.comment_text_edit)).setText("");
        c.findViewById(R.id.submit_comment).performClick();
        assertEquals("请填写订单评论", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertFalse(c.isFinishing());
        assertEquals("UNCOMMENTED", server.store().order("9003").orderStatueEnum);

        // the server refuses an order that is not awaiting a comment; the screen stays open
        CommentActivity done = comment(new Intent(ctx, CommentActivity.class).putExtra("orderId", "9004"));
        // 9004 is already completed, so the server refuses. The screen stays open and the stored
        // comment is unchanged.
        tapStar(done.findViewById(R.id.cb_ratingbar), 3);
        ((EditText) done.findViewById(R.id.comment_text_edit)).setText("再评一次");
        done.findViewById(R.id.submit_comment).performClick();
        waitFor(() -> "该订单不能评价".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(done.isFinishing());
        assertEquals("味道很好，分量足。", server.store().order("9004").comment);
    }
}
