/*
 * Robolectric tests that drive the canteen-binding, area-picking, Me-tab, coupon, login and
 * settings screens against the local API server, then check both the views and the server's store.
 * Helpers build list rows straight from adapters, tap items, and read started intents off an
 * activity's queue; most steps end with waitFor, which runs the main looper so network answers and
 * debounced clicks take effect. What is set through SharedPreferencesUtils and server.store()
 * before a screen opens decides what that screen shows, and the store is reseeded before each
 * test.
 */
package com.galberex.cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galberex.cn.bean.Product;
import com.galberex.cn.event.LoginEvent;
import com.galberex.cn.ui.announcement.AnnouncementListActivity;
import com.galberex.cn.ui.canteen.BindCanteenActivity;
import com.galberex.cn.ui.canteen.CityActivity;
import com.galberex.cn.ui.complaint.ComplaintListActivity;
import com.galberex.cn.ui.coupon.CouponActivity;
import com.galberex.cn.ui.home.HomeFragment;
import com.galberex.cn.ui.main.MainActivity;
import com.galberex.cn.ui.me.MeFragment;
import com.galberex.cn.ui.member.LoginActivity;
import com.galberex.cn.ui.member.MemberDetailActivity;
import com.galberex.cn.ui.member.SecurityCenterActivity;
import com.galberex.cn.ui.order.OrderListActivity;
import com.galberex.cn.ui.questionnaire.QuestionnaireListActivity;
import com.galberex.cn.ui.setting.SettingActivity;
import com.galberex.cn.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import canteenserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a canteen, the Me tab, coupons and settings against the API stand-in. */
public class CanteenMeTest extends AppTestBase {

    /**
     * The Robolectric application context, used for every preferences read and write here.
     */
    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through create, start, resume and visible before it is returned.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Selects the tab, idles the looper so the switch is processed, and returns the first fragment
     * of the wanted class; if none is found it fails with the class name.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(MainActivity main, int itemId, Class<T> type) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        waitFor(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError(type.getName());
    }

    /**
     * Builds the row afresh from the adapter with no view to reuse, so it reflects the adapter's
     * current data whether or not the ListView has laid it out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * A row counts as ticked when its selection marker is visible.
     */
    private static boolean ticked(ListView list, int position) {
        return row(list, position).findViewById(R.id.item_holder_canteen_select).getVisibility() == View.VISIBLE;
    }

    /**
     * The position is passed as the item id too; the looper is then idled so the click's effects
     * run.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        waitFor(() -> true);
    }

    /**
     * Empties the activity's started-intent queue and returns only the last intent, or null when
     * nothing was started.
     */
    private static Intent drain(Activity activity) {
        Intent last = null, next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) last = next;
        return last;
    }

    /** Clicks and runs the main looper, where ButterKnife's click listener re-enables itself. */
    private static void click(View view) {
        view.performClick();
        waitFor(() -> true);
    }

    /** The screen the click starts. */
    private static String opens(Activity activity, View view) {
        // Draining first keeps intents from earlier clicks from being taken for this one's.
        drain(activity);
        click(view);
        Intent intent = drain(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Waits until the list's adapter exists and holds exactly count canteens; any other count
     * keeps waiting until the ten-second limit fails the test.
     */
    private static ListView canteenList(BindCanteenActivity bind, int count) {
        ListView list = bind.findViewById(R.id.canteen_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** Opens CityActivity from the canteen screen and picks a second-level area. */
    private static void pickArea(BindCanteenActivity bind, int first, int second) {
        drain(bind);
        click(bind.findViewById(R.id.city_icon));
        // Robolectric does not start the new screen by itself, so the intent the city icon queued
        // is opened here.
        CityActivity city = open(CityActivity.class, drain(bind));
        ListView areas = city.findViewById(R.id.city_1_listview);
        ListView children = city.findViewById(R.id.city_2_listview);
        // Both lists need adapters before tapping, because tap builds its row from the adapter.
        waitFor(() -> areas.getAdapter() != null && children.getAdapter() != null);
        tap(areas, first);
        tap(children, second);
        // Choosing a second-level area closes the city screen at once, with no further looper run
        // needed.
        assertTrue(city.isFinishing());
    }

    @Test
    public void anAreaReloadsTheListAndTheChosenCanteenIsBoundOnTheServerAndHomeReloads() throws Exception {
        // Member 1001 is logged in and has product 501 in the cart, so the later rebind can be
        // seen clearing that cart.
        logIn("1001");
        Product inCart = new Product();
        inCart.productId = "501";
        inCart.quantity = 1;
        SharedPreferencesUtils.addProductByCart(ctx(), inCart);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View notices = tab(main, R.id.navigation_home, HomeFragment.class).getView().findViewById(R.id.announcement_layout);
        // The notices start visible for the first canteen; the test ends by waiting for them to
        // hide after the rebind.
        waitFor(() -> notices.getVisibility() == View.VISIBLE);

        BindCanteenActivity bind = open(BindCanteenActivity.class, new Intent());
        TextView city = bind.findViewById(R.id.city);
        ListView list = canteenList(bind, 2);
        // no location fix: the nearest area to the fixed coordinates, canteens by distance, the bound one ticked
        assertEquals("广州市", city.getText().toString());
        assertEquals("一号食堂", text(list, 0, R.id.item_holder_canteen_name));
        // Distances show one decimal and a km suffix: 0.2km for the nearer canteen, 3.3km for the
        // next.
        assertEquals("0.2km", text(list, 0, R.id.item_holder_canteen_distance));
        assertEquals("二号食堂", text(list, 1, R.id.item_holder_canteen_name));
        assertEquals("3.3km", text(list, 1, R.id.item_holder_canteen_distance));
        assertTrue(ticked(list, 0));
        assertFalse(ticked(list, 1));

        pickArea(bind, 1, 0); // 北京市 / 海淀区
        // The city label turns to the picked second-level name, and the canteen list reloads to
        // the one canteen of that area.
        waitFor(() -> "海淀区".equals(city.getText().toString()));
        list = canteenList(bind, 1);
        assertEquals("海淀员工餐厅", text(list, 0, R.id.item_holder_canteen_name));
        // Logged in, the tap binds canteen 103 on the server; the screen's finishing is waited for
        // rather than checked at once.
        tap(list, 0);
        waitFor(bind::isFinishing);
        assertEquals("绑定食堂成功", ShadowToast.getTextOfLatestToast());
        // The choice is held in both places: the server's member record, and the local id and
        // name.
        assertEquals("103", server.store().member("1001").canteenId);
        assertEquals("103", SharedPreferencesUtils.getCanteenId(ctx()));
        assertEquals("海淀员工餐厅", SharedPreferencesUtils.getCanteenName(ctx()));
        // The 501 put in the cart at the start is gone after the change of canteen.
        assertTrue(SharedPreferencesUtils.getProductCart(ctx()).isEmpty());
        // the Home tab reloads for the new canteen, which has no notices
        waitFor(() -> notices.getVisibility() == View.GONE);
    }

    @Test
    public void loggedOutTheFirstCanteenIsTakenAndAChoiceIsSavedOnlyLocallyAndHomeReloads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = tab(main, R.id.navigation_home, HomeFragment.class).getView().findViewById(R.id.home_recommend_gridview);
        // no canteen yet: the start opens the canteen screen, which ticks and saves the nearest canteen
        Intent intent = null, next;
        // Of all the intents MainActivity started, the last one for BindCanteenActivity is kept
        // and opened by hand.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(BindCanteenActivity.class.getName())) intent = next;
        }
        BindCanteenActivity bind = open(BindCanteenActivity.class, intent);
        ListView list = canteenList(bind, 2);
        assertTrue(ticked(list, 0));
        // Canteen 101, the nearest, is already saved locally once the list has loaded, before any
        // tap.
        assertEquals("101", SharedPreferencesUtils.getCanteenId(ctx()));

        // Logged out, the tap saves 102 locally and closes the screen without waiting, while
        // member 1001 on the server keeps 101.
        tap(list, 1);
        assertTrue(bind.isFinishing());
        assertEquals("102", SharedPreferencesUtils.getCanteenId(ctx()));
        assertEquals("101", server.store().member("1001").canteenId);
        // The home grid reloads for canteen 102 and lists its two products, the second being the
        // one checked by name.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("柠檬茶", ((Product) grid.getAdapter().getItem(1)).productName);
    }

    @Test
    public void aRefusedBindKeepsTheOldCanteenAndAnEmptyAreaListToasts() throws Exception {
        logIn("1001");
        BindCanteenActivity bind = open(BindCanteenActivity.class, new Intent());
        ListView list = canteenList(bind, 2);
        // Removing canteen 102 from the store after the list has loaded makes the server refuse
        // the bind.
        server.store().canteens.remove(server.store().canteen("102"));
        tap(list, 1);
        waitFor(() -> "食堂不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open, the tick stays on 101, and neither the local
        // nor the server canteen changes.
        assertFalse(bind.isFinishing());
        assertTrue(ticked(list, 0));
        assertFalse(ticked(list, 1));
        assertEquals("101", SharedPreferencesUtils.getCanteenId(ctx()));
        assertEquals("101", server.store().member("1001").canteenId);

        // With no areas in the store, the city screen toasts a failure and sets no adapter on its
        // first list.
        server.store().areas.clear();
        drain(bind);
        click(bind.findViewById(R.id.city_icon));
        CityActivity city = open(CityActivity.class, drain(bind));
        waitFor(() -> "获取城市失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ListView) city.findViewById(R.id.city_1_listview)).getAdapter());
    }

    @Test
    public void aFirstLevelAreaWithoutChildrenEmptiesTheSecondList() {
        // A first-level area with no children, appended to the store's areas so it is listed at
        // position 2.
        Store.Area tianjin = new Store.Area();
        tianjin.areaId = "12";
        tianjin.areaName = "天津市";
        server.store().areas.add(tianjin);
        CityActivity city = open(CityActivity.class, new Intent());
        ListView areas = city.findViewById(R.id.city_1_listview);
        ListView children = city.findViewById(R.id.city_2_listview);
        waitFor(() -> children.getAdapter() != null);
        tap(areas, 2);
        // Its missing children leave the second list with zero items, and picking area 1 again
        // refills it.
        assertEquals(0, children.getAdapter().getCount());
        tap(areas, 1);
        assertEquals("海淀区", text(children, 0, R.id.item_categoty_1_name));
    }

    /** Opens the screen, leaves it (home button) before any answer is delivered, and comes back. */
    private static <T extends Activity> T leftAndReturned(Class<T> type) {
        // No looper run happens between these lifecycle calls, so any answer can only be delivered
        // after visible().
        return Robolectric.buildActivity(type, new Intent()).create().start().resume().pause().stop().restart().resume().visible().get();
    }

    @Test
    public void theCanteenAndCouponScreensLeftWhileLoadingShowTheirListsOnReturn() throws Exception {
        logIn("1001");
        canteenList(leftAndReturned(BindCanteenActivity.class), 2);
        // The most recently shown dialog must no longer be showing once the list has loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ListView coupons = leftAndReturned(CouponActivity.class).findViewById(R.id.coupon_listview);
        waitFor(() -> coupons.getAdapter() != null);
        assertEquals(2, coupons.getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLoginWithoutACanteenOnTheServerBindsTheLocalOne() {
        // An empty canteenId on the server with canteen 102 saved locally makes the login bind 102
        // to member 1001.
        server.store().member("1001").canteenId = "";
        SharedPreferencesUtils.saveCanteen(ctx(), "102", "二号食堂");
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.account)).setText("13800138000");
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        click(login.findViewById(R.id.btn_login));
        waitFor(() -> "绑定食堂成功".equals(ShadowToast.getTextOfLatestToast()));
        // The login screen closes, and both the server's canteen and the locally saved member id
        // reflect the login.
        assertTrue(login.isFinishing());
        assertEquals("102", server.store().member("1001").canteenId);
        assertEquals("1001", SharedPreferencesUtils.getMemberId(ctx()));
    }

    @Test
    public void meTabShowsTheMemberBadgesAndCouponsAndOpensEachEntry() throws Exception {
        logIn("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = tab(main, R.id.navigation_me, MeFragment.class).getView();
        TextView coupons = me.findViewById(R.id.coupon_number);
        // The coupon count turning visible is used as the sign that the tab has shown the member's
        // data.
        waitFor(() -> coupons.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, me.findViewById(R.id.member_view).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.login_view).getVisibility());
        assertEquals("小明", ((TextView) me.findViewById(R.id.member_name)).getText().toString());
        assertEquals("一号食堂", ((TextView) me.findViewById(R.id.canteen_name)).getText().toString());
        assertEquals("320", ((TextView) me.findViewById(R.id.integral_value)).getText().toString());
        // Each of the three order badges shows 1 for the seeded orders.
        for (int badge : new int[]{R.id.order_payment_bubble_number, R.id.order_ship_bubble_number, R.id.order_comment_bubble_number}) {
            assertEquals("1", ((TextView) me.findViewById(badge)).getText().toString());
        }
        // the unused, unexpired coupons of the member's canteen, as the coupon screen lists them
        assertEquals("2张", coupons.getText().toString());

        int[] orders = {R.id.order_all_layout, R.id.order_payment_layout, R.id.order_ship_layout,
                R.id.order_comment_layout, R.id.order_receive_layout};
        // The five order entries open OrderListActivity with orderStatus equal to their index, 0
        // for all orders through 4 for the receive entry.
        for (int i = 0; i < orders.length; i++) {
            drain(main);
            click(me.findViewById(orders[i]));
            Intent intent = drain(main);
            assertEquals(OrderListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra("orderStatus", -1));
        }
        int[] entries = {R.id.coupon_layout, R.id.complaint_layout, R.id.questionnaire_layout, R.id.announcement_layout,
                R.id.head_image, R.id.member_name, R.id.btn_bind_canteen, R.id.setting};
        Class<?>[] screens = {CouponActivity.class, ComplaintListActivity.class, QuestionnaireListActivity.class,
                AnnouncementListActivity.class, MemberDetailActivity.class, MemberDetailActivity.class,
                BindCanteenActivity.class, SettingActivity.class};
        // Each entry must start its matching screen; the head image and the name both open
        // MemberDetailActivity.
        for (int i = 0; i < entries.length; i++) {
            assertEquals(screens[i].getName(), opens(main, me.findViewById(entries[i])));
        }

        // pull to refresh shows the server's changes; a zero count hides its badge, an empty name shows the phone
        server.store().member("1001").name = "";
        // Moving order 9001 to UNRECEIVE takes the payment badge from 1 to 0, which hides it, and
        // the ship badge from 1 to 2.
        server.store().order("9001").orderStatueEnum = "UNRECEIVE";
        // onRefresh is called on the fragment directly, in place of a pull gesture.
        tab(main, R.id.navigation_me, MeFragment.class).onRefresh();
        TextView ship = me.findViewById(R.id.order_ship_bubble_number);
        waitFor(() -> "2".equals(ship.getText().toString()));
        assertEquals(View.GONE, me.findViewById(R.id.order_payment_bubble_number).getVisibility());
        waitFor(() -> "13800138000".equals(((TextView) me.findViewById(R.id.member_name)).getText().toString()));
    }

    @Test
    public void loggedOutMeOffersLoginAndShowsTheMemberAfterALogin() throws Exception {
        SharedPreferencesUtils.saveCanteen(ctx(), "101", "一号食堂");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = tab(main, R.id.navigation_me, MeFragment.class).getView();
        // Logged out, the member view is hidden and the login view shows the locally saved canteen
        // name.
        assertEquals(View.GONE, me.findViewById(R.id.member_view).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.login_view).getVisibility());
        assertEquals("一号食堂", ((TextView) me.findViewById(R.id.canteen_name2)).getText().toString());
        // Every member-only entry, login included, leads to LoginActivity while logged out;
        // settings opens either way.
        int[] entries = {R.id.btn_login, R.id.coupon_layout, R.id.order_payment_layout, R.id.btn_bind_canteen};
        for (int entry : entries) {
            assertEquals(LoginActivity.class.getName(), opens(main, me.findViewById(entry)));
        }
        assertEquals(SettingActivity.class.getName(), opens(main, me.findViewById(R.id.setting)));

        // a login posts LoginEvent, which shows the member
        logIn("1001");
        // logIn only writes the member to preferences, so the event is posted here by hand to make
        // the tab reload.
        EventBus.getDefault().post(new LoginEvent());
        TextView pay = me.findViewById(R.id.order_payment_bubble_number);
        waitFor(() -> pay.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, me.findViewById(R.id.member_view).getVisibility());
        assertEquals("小明", ((TextView) me.findViewById(R.id.member_name)).getText().toString());
    }

    @Test
    public void couponsListTheMembersUnusedUnexpiredCouponsOfTheCanteen() throws Exception {
        logIn("1001");
        CouponActivity activity = open(CouponActivity.class, new Intent());
        ListView list = activity.findViewById(R.id.coupon_listview);
        // 803 is expired, 804 used, 805 of canteen 102
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("满20减5", text(list, 0, R.id.item_coupon_name));
        assertEquals("满20元可用,仅限一号食堂", text(list, 0, R.id.item_coupon_amount_money));
        assertEquals("5", text(list, 0, R.id.item_coupon_deduction_money));
        // The expected end date is formatted in the JVM's default time zone, so the text depends
        // on the machine running the test.
        assertEquals("有效期至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(4102444800000L)),
                text(list, 0, R.id.item_coupon_end_time));
        assertEquals("满50减10", text(list, 1, R.id.item_coupon_name));
        // The header's back button closes the coupon screen.
        click(activity.findViewById(R.id.public_head_back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsOpenTheSecurityCentreAndLogOutAndLoggedOutOfferNeither() throws Exception {
        logIn("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = tab(main, R.id.navigation_me, MeFragment.class).getView();
        waitFor(() -> me.findViewById(R.id.coupon_number).getVisibility() == View.VISIBLE);
        SettingActivity setting = open(SettingActivity.class, new Intent());
        // Logged in, the logout entry is visible and the security centre opens directly.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_logout).getVisibility());
        assertEquals(SecurityCenterActivity.class.getName(), opens(setting, setting.findViewById(R.id.setting_security_center)));

        // Logging out closes settings but keeps the saved canteen 101, and the Me tab falls back
        // to its login view.
        click(setting.findViewById(R.id.setting_logout));
        assertTrue(setting.isFinishing());
        assertTrue(SharedPreferencesUtils.chkLogin(ctx()));
        assertEquals("101", SharedPreferencesUtils.getCanteenId(ctx()));
        waitFor(() -> me.findViewById(R.id.login_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, me.findViewById(R.id.member_view).getVisibility());

        setting = open(SettingActivity.class, new Intent());
        // Logged out, logout is hidden and the security-centre entry leads to LoginActivity
        // instead.
        assertEquals(View.GONE, setting.findViewById(R.id.setting_logout).getVisibility());
        assertEquals(LoginActivity.class.getName(), opens(setting, setting.findViewById(R.id.setting_security_center)));
        click(setting.findViewById(R.id.public_head_back));
        assertTrue(setting.isFinishing());
    }
}
