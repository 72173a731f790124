/*
 * Robolectric tests cover product browsing against the test server. They cover the Menu tab's
 * category and subcategory lists and how they follow canteen changes, and a subcategory's product
 * list with the login it requires. They also cover a home category's paged grid with
 * pull-to-refresh and load-more, the product detail with its image banner, quantity field, cart
 * and buy-now, and the search screen. Every test starts at canteen 101 without a login. Helpers
 * read rows from freshly built row views, synthesise drags on the refresh layout and advance the
 * main looper's clock. Several tests stop the app's HTTP queue so a screen is left before its
 * answers arrive, then start it while the screen is away.
 */
package com.galberex.cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.Product;
import com.galberex.cn.event.ChangeCanteenEvent;
import com.galberex.cn.ui.main.MainActivity;
import com.galberex.cn.ui.member.LoginActivity;
import com.galberex.cn.ui.order.SubmitOrderActivity;
import com.galberex.cn.ui.product.HomeProductActivity;
import com.galberex.cn.ui.product.ProductDetailActivity;
import com.galberex.cn.ui.product.ProductFragment;
import com.galberex.cn.ui.product.ProductListActivity;
import com.galberex.cn.ui.product.SearchProductActivity;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.previewlibrary.GPreviewActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Menu tab, a home category's products, product detail and search. */
public class ProductTest extends AppTestBase {
    /**
     * Application context from Robolectric, used to save the canteen, read the cart and build
     * intents.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void canteen() {
        // Only the canteen is saved here; no one is logged in, so tapping a product first opens
        // the login screen.
        SharedPreferencesUtils.saveCanteen(ctx, "101", server.store().canteen("101").canteenName);
    }

    /** The texts a list shows in its rows' view textId. */
    private static List<String> shown(AdapterView<?> list, int textId) {
        // The loop checks the adapter on every turn, so a list without an adapter yields an empty
        // list instead of failing.
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static int count(AdapterView<?> list) {
        // A missing adapter counts as zero rows, so waits can poll before the first answer.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static void tapItem(AdapterView<?> list, int position) {
        // The position is passed as both the position and the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ViewPager banner(Activity activity) {
        // The banner widget holds its pager as child 0, which is cast to ViewPager to read its
        // pages.
        return (ViewPager) ((ViewGroup) activity.findViewById(R.id.product_detail_banner)).getChildAt(0);
    }

    private static void search(EditText field, String keyword) {
        field.setText(keyword);
        // The IME search action is sent the way the keyboard's search key would send it, so the
        // screen's editor-action listener runs the search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper after the click lets posted work, such as toasts and navigation,
        // finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity from, Class<?> target) {
        // Takes started intents in order until one targets the class; others met on the way are
        // dropped, and an empty queue ends in an AssertionError.
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        throw new AssertionError(target.getSimpleName() + " not started");
    }

    /** Scrolls the grid to its top and drags down (refresh), or to its end and drags up (load more). */
    private static void pull(AbsListView grid, View layout, boolean up) {
        // A positive direction, up, scrolls toward the end. The loop scrolls half a height per
        // step, at most 20 times, until the grid can go no further that way, so the drag starts at
        // an edge.
        for (int i = 0; i < 20 && grid.canScrollVertically(up ? 1 : -1); i++) {
            grid.scrollListBy((up ? 1 : -1) * grid.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Up drags from 300 to 50 px to load more; down drags from 300 to 550 px to refresh. The
        // events are DOWN at 300, a MOVE at the midpoint (175 or 425), a MOVE and the UP at the
        // target, all at x = 100.
        float from = 300, to = up ? 50 : 550;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {from, (from + to) / 2, to, to};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0);
            layout.dispatchTouchEvent(e);
            // Each event is recycled after dispatch, returning it to the MotionEvent pool.
            e.recycle();
        }
    }

    /** Lets the refresh layout's 2 s indicator close, so the next pull is taken. */
    private static void settle() {
        // 2100 ms runs just past the indicator's 2 s, so it has closed before the next pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    /** The user leaves the screen before its answers come (the queue was stopped), then returns. */
    private static void leaveAndReturn(ActivityController<?> screen) {
        // The HTTP queue is started only once the screen is stopped, so the answers arrive while
        // it is away and are shown on resume.
        screen.pause().stop();
        DeboApp.getHttpQueues().start();
        screen.restart().resume();
    }

    /**
     * Builds the Product a list screen would pass: id, name, price and the first image's address.
     * That address is the base URL with "api/" removed, followed by the first image path.
     */
    private Product listItem(String id) {
        Product p = new Product();
        canteenserver.Store.Product s = server.store().product(id);
        p.productId = id;
        p.productName = s.productName;
        p.productImage = server.baseUrl().replace("api/", "") + s.images.get(0);
        p.sellingPrice = s.sellingPrice;
        return p;
    }

    private ProductDetailActivity detail(Product product) {
        // The Product goes in as the serializable "product" extra, as a list screen sends it.
        Intent intent = new Intent(ctx, ProductDetailActivity.class).putExtra("product", product);
        return Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
    }

    // ---- the Menu tab ----

    private static View menuTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_product);
        // Lets the looper run so the Menu fragment exists before the fragments are searched.
        waitFor(() -> true);
        // The Menu tab is found by type among the main activity's fragments; its root view holds
        // both category lists.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProductFragment) return f.getView();
        }
        throw new AssertionError("no Menu tab");
    }

    @Test
    public void menuTabShowsCategoriesAndSubcategoriesWhoseProductsOpenTheirDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = menuTab(main);
        AdapterView<?> firsts = tab.findViewById(R.id.category_1_listview);
        AdapterView<?> seconds = tab.findViewById(R.id.category_2_gridview);
        // Canteen 101's categories arrive asynchronously, so the first list is awaited before
        // reading.
        waitFor(() -> count(firsts) > 0);
        // canteen 101 has products under 主食, 小吃 and 饮品 only; the first is preselected
        assertEquals(Arrays.asList("主食", "小吃", "饮品"), shown(firsts, R.id.item_categoty_1_name));
        // The selected first category shows its line marker; tapping another hides row 0's marker
        // and swaps the subcategories.
        assertEquals(View.VISIBLE, firsts.getAdapter().getView(0, null, firsts).findViewById(R.id.item_categoty_1_line).getVisibility());
        assertEquals(Arrays.asList("米饭套餐", "面食"), shown(seconds, R.id.item_categoty_2_name));

        tapItem(firsts, 1);
        assertEquals(View.GONE, firsts.getAdapter().getView(0, null, firsts).findViewById(R.id.item_categoty_1_line).getVisibility());
        assertEquals(Arrays.asList("点心", "炸物"), shown(seconds, R.id.item_categoty_2_name));
        // The second subcategory of 小吃 is 炸物, and its id, 2022, goes to the product list.
        tapItem(seconds, 1);
        Intent toList = started(main, ProductListActivity.class);
        assertEquals("2022", toList.getStringExtra("categoryId"));

        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, toList).setup().get();
        assertEquals("炸物", text(list, R.id.public_head_title));
        AdapterView<?> products = list.findViewById(R.id.product_gridview);
        waitFor(() -> count(products) > 0);
        assertEquals(Arrays.asList("炸鸡腿"), shown(products, R.id.item_product_name));
        // Prices show as "￥ " plus two decimals, so 8 becomes "￥ 8.00".
        assertEquals(Arrays.asList("￥ 8.00"), shown(products, R.id.item_product_selling_price));

        // a product needs a login first
        tapItem(products, 0);
        // Only checks that the login screen was started; logIn then logs in the same member
        // directly, and a second tap opens product 509's detail.
        started(list, LoginActivity.class);
        logIn("1001");
        tapItem(products, 0);
        assertEquals("509", ((Product) started(list, ProductDetailActivity.class).getSerializableExtra("product")).productId);
    }

    @Test
    public void theMenuReloadsItsCategoriesWhenTheCanteenChanges() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> firsts = menuTab(main).findViewById(R.id.category_1_listview);
        waitFor(() -> count(firsts) == 3);
        // The Menu reads the saved canteen when ChangeCanteenEvent arrives, so the new canteen is
        // saved first; canteen 102 has two categories.
        SharedPreferencesUtils.saveCanteen(ctx, "102", server.store().canteen("102").canteenName);
        EventBus.getDefault().post(new ChangeCanteenEvent());
        waitFor(() -> count(firsts) == 2);
        assertEquals(Arrays.asList("主食", "饮品"), shown(firsts, R.id.item_categoty_1_name));
    }

    @Test
    public void aCanteenChangeShowsTheNewSubcategoriesAndOneWithoutProductsEmptiesTheMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = menuTab(main);
        AdapterView<?> firsts = tab.findViewById(R.id.category_1_listview);
        AdapterView<?> seconds = tab.findViewById(R.id.category_2_gridview);
        waitFor(() -> count(firsts) == 3);
        SharedPreferencesUtils.saveCanteen(ctx, "102", server.store().canteen("102").canteenName);
        EventBus.getDefault().post(new ChangeCanteenEvent());
        waitFor(() -> count(firsts) == 2);
        // After the switch, the first category of canteen 102 is preselected and shows only 米饭套餐.
        assertEquals(Arrays.asList("米饭套餐"), shown(seconds, R.id.item_categoty_2_name));

        // no category or subcategory of the old canteen is left to tap
        SharedPreferencesUtils.saveCanteen(ctx, "103", server.store().canteen("103").canteenName);
        // Canteen 103 has no products, so both lists end empty; the subcategory grid is checked
        // once the first list has emptied.
        EventBus.getDefault().post(new ChangeCanteenEvent());
        waitFor(() -> count(firsts) == 0);
        assertEquals(0, count(seconds));
    }

    @Test
    public void theMenuLeftBeforeItsCategoriesCameShowsThemOnReturn() {
        // Stopping the queue before building holds the first category request until leaveAndReturn
        // starts it while the screen is away.
        DeboApp.getHttpQueues().stop();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AdapterView<?> firsts = menuTab(main.get()).findViewById(R.id.category_1_listview);
        leaveAndReturn(main);
        waitFor(() -> count(firsts) == 3);
    }

    // ---- a home category's products ----

    @Test
    public void homeCategoryPagesLoadUpToTheLastPageAndRefreshStartsOver() {
        // The category id and name come as extras, and the name becomes the title.
        Intent intent = new Intent(ctx, HomeProductActivity.class).putExtra("categoryId", "201").putExtra("categoryName", "主食");
        HomeProductActivity activity = Robolectric.buildActivity(HomeProductActivity.class, intent).setup().get();
        assertEquals("主食", text(activity, R.id.public_head_title));
        AbsListView grid = activity.findViewById(R.id.product_gridview);
        View refresh = activity.findViewById(R.id.refreshLayout);
        // 7 products in the subcategories of 主食, 3 a page
        waitFor(() -> count(grid) == 3);
        // Seven products at 3 a page load as 3, then 6, then 7. A settle precedes each pull so the
        // refresh layout takes it.
        settle();
        pull(grid, refresh, true);
        waitFor(() -> count(grid) == 6);
        settle();
        pull(grid, refresh, true);
        waitFor(() -> count(grid) == 7);
        assertEquals(Arrays.asList("红烧肉饭", "宫保鸡丁饭", "番茄炒蛋饭", "叉烧饭", "牛肉拉面", "炸酱面", "云吞面"),
                shown(grid, R.id.item_product_name));
        settle();

        // past the last page no request is sent
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Any request shows a loading dialog, so an unchanged dialog count after a pull past the
        // last page shows that nothing was sent.
        pull(grid, refresh, true);
        settle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(7, count(grid));

        // A pull down refreshes from the first page, so the grid drops back to 3 rows.
        pull(grid, refresh, false);
        waitFor(() -> count(grid) == 3);
    }

    @Test
    public void aHomeCategoryRefreshEmptiesTheGridUntilItsAnswerAndOneLeftEarlyLoadsOnReturn() {
        Intent intent = new Intent(ctx, HomeProductActivity.class).putExtra("categoryId", "201").putExtra("categoryName", "主食");
        // The queue is stopped before the screen is built, so its first page arrives only after
        // leaving and returning.
        DeboApp.getHttpQueues().stop();
        ActivityController<HomeProductActivity> screen = Robolectric.buildActivity(HomeProductActivity.class, intent).setup();
        leaveAndReturn(screen);
        AbsListView grid = screen.get().findViewById(R.id.product_gridview);
        // Waits for the loading dialog to close as well, so the pull is not taken during a load.
        waitFor(() -> count(grid) == 3 && !ShadowDialog.getLatestDialog().isShowing());
        settle();
        // no old row is left to tap before the refresh's answer
        pull(grid, screen.get().findViewById(R.id.refreshLayout), false);
        // Read before the looper runs, so the grid must already be empty when the refresh is sent.
        assertEquals(0, count(grid));
        waitFor(() -> count(grid) == 3);
    }

    // ---- product detail ----

    @Test
    public void detailShowsImagesAndDescriptionAddsToCartBuysNowAndGoesToTheCartTab() {
        // The main activity is built first so that the cart and home buttons have a main screen
        // whose tab can be checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProductDetailActivity activity = detail(listItem("501"));
        TextView introduction = activity.findViewById(R.id.product_detail_introduction);
        // The introduction comes from the detail's answer, so it marks the detail as loaded.
        waitFor(() -> introduction.getText().length() > 0);
        assertEquals("肥而不腻的红烧肉配白米饭", introduction.getText().toString());
        assertEquals("红烧肉饭", text(activity, R.id.product_detail_name));
        assertEquals("￥ 15.00", text(activity, R.id.product_detail_price));
        // The description is loaded into the WebView as HTML through loadDataWithBaseURL, and its
        // images are styled to the full width.
        String html = shadowOf((WebView) activity.findViewById(R.id.product_detail_desc)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("精选五花肉"));
        assertTrue(html.contains("style=\"width: 100%; height: auto;\""));

        // the list's image first, then the detail's other image; a tap previews both
        ViewPager pager = banner(activity);
        // The banner has two pages: the list's image first, then the detail's other image.
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        ArrayList<String> urls = started(activity, GPreviewActivity.class).getStringArrayListExtra("preview_urls");
        String root = server.baseUrl().replace("api/", "");
        assertEquals(Arrays.asList(root + "img/red.png", root + "img/brown.png"), urls);

        EditText quantity = activity.findViewById(R.id.product_quantity);
        // The quantity starts at 1: plus, plus, minus gives 1 → 2 → 3 → 2.
        click(activity, R.id.btn_plus);
        click(activity, R.id.btn_plus);
        click(activity, R.id.btn_minus);
        assertEquals("2", quantity.getText().toString());
        // The cart is kept in SharedPreferences; the added line keeps quantity 2 and is checked.
        click(activity, R.id.add_cart);
        assertEquals("已添加到购物车", ShadowToast.getTextOfLatestToast());
        Product inCart = SharedPreferencesUtils.getProductCart(ctx).get(0);
        assertEquals("501 2 true", inCart.productId + " " + inCart.quantity + " " + inCart.check);

        // Buy now skips the cart and sends a single-item list marked from "productDetail".
        click(activity, R.id.btn_buy_now);
        Intent submit = started(activity, SubmitOrderActivity.class);
        assertEquals("productDetail", submit.getStringExtra("from"));
        @SuppressWarnings("unchecked")
        ArrayList<Product> ordered = (ArrayList<Product>) submit.getSerializableExtra("productList");
        assertEquals("1 501 2", ordered.size() + " " + ordered.get(0).productId + " " + ordered.get(0).quantity);

        // The cart button finishes the detail and starts MainActivity; the existing main activity
        // then shows the cart tab.
        click(activity, R.id.product_detail_cart);
        assertTrue(activity.isFinishing());
        started(activity, MainActivity.class);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_cart, navigation.getSelectedItemId());
        ProductDetailActivity again = detail(listItem("502"));
        // The home button on another detail selects the home tab of the same navigation.
        click(again, R.id.product_detail_home);
        assertEquals(R.id.navigation_home, navigation.getSelectedItemId());
    }

    @Test
    public void anUnknownProductKeepsTheListValuesAndTheQuantityStaysAWholeNumberOfAtLeastOne() throws Exception {
        Product gone = listItem("501");
        // 599 is not in the store, so the detail request fails to find it.
        gone.productId = "599";
        ProductDetailActivity activity = detail(gone);
        // The sleep gives the background request time to come back before the looper is run to
        // deliver it.
        Thread.sleep(300);
        waitFor(() -> true);
        // Without a detail answer the list's name, price and single image stay, and the
        // introduction stays empty.
        assertEquals("红烧肉饭", text(activity, R.id.product_detail_name));
        assertEquals("￥ 15.00", text(activity, R.id.product_detail_price));
        assertEquals("", text(activity, R.id.product_detail_introduction));
        assertEquals(1, banner(activity).getAdapter().getCount());

        EditText quantity = activity.findViewById(R.id.product_quantity);
        // The quantity never goes below 1: minus at 1, an empty field and "0" all show "1". From
        // "5", minus gives 4, and that is what goes to the cart.
        click(activity, R.id.btn_minus);
        assertEquals("1", quantity.getText().toString());
        quantity.setText("");
        assertEquals("1", quantity.getText().toString());
        quantity.setText("0");
        assertEquals("1", quantity.getText().toString());
        quantity.setText("5");
        click(activity, R.id.btn_minus);
        assertEquals("4", quantity.getText().toString());
        click(activity, R.id.add_cart);
        assertEquals(4, SharedPreferencesUtils.getProductCart(ctx).get(0).quantity);
    }

    // ---- search ----

    @Test
    public void searchListsFromHighToLowPagesAndFiltersByName() {
        // An empty search lists all 10 of the canteen's products, 6 a page, by price from high to
        // low; the first costs ￥16.00.
        SearchProductActivity activity = Robolectric.buildActivity(SearchProductActivity.class).setup().get();
        AbsListView grid = activity.findViewById(R.id.product_gridview);
        View refresh = activity.findViewById(R.id.refreshLayout);
        // an empty search lists the canteen's 10 products, 6 a page, dearest first
        waitFor(() -> count(grid) == 6);
        assertEquals(Arrays.asList("牛肉拉面", "红烧肉饭", "叉烧饭", "宫保鸡丁饭", "云吞面", "炸酱面"), shown(grid, R.id.item_product_name));
        assertEquals("￥ 16.00", shown(grid, R.id.item_product_selling_price).get(0));
        settle();
        pull(grid, refresh, true);
        // The second page brings the last four rows, so the grid reaches 10.
        waitFor(() -> count(grid) == 10);
        assertEquals(Arrays.asList("番茄炒蛋饭", "虾饺", "炸鸡腿", "豆浆"), shown(grid, R.id.item_product_name).subList(6, 10));
        settle();
        // After the last page, an unchanged dialog count shows that no further request was sent.
        int dialogs = ShadowDialog.getShownDialogs().size();
        pull(grid, refresh, true);
        settle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        EditText search = activity.findViewById(R.id.search_edit);
        // the field has the focus as the user types (Robolectric keeps the activity's focus apart)
        search.requestFocus();
        // Robolectric tracks the activity's focus separately from the view, so both are set.
        shadowOf(activity).setCurrentFocus(search);
        // Four names contain 饭, and they come back in the same price order as the full listing.
        search(search, " 饭 ");
        waitFor(() -> count(grid) == 4);
        assertEquals(Arrays.asList("红烧肉饭", "叉烧饭", "宫保鸡丁饭", "番茄炒蛋饭"), shown(grid, R.id.item_product_name));
    }

    @Test
    public void aSearchWithoutMatchesEmptiesTheGridAnEmptyOneListsAllAndRefreshKeepsTheKeyword() {
        SearchProductActivity activity = Robolectric.buildActivity(SearchProductActivity.class).setup().get();
        AbsListView grid = activity.findViewById(R.id.product_gridview);
        EditText search = activity.findViewById(R.id.search_edit);
        // Focus is given to the field before the search, as in a user's typing.
        search.requestFocus();
        shadowOf(activity).setCurrentFocus(search);
        waitFor(() -> count(grid) == 6);

        // Three products contain 面, shown from dearest to cheapest.
        search(search, "面");
        waitFor(() -> count(grid) == 3);
        assertEquals(Arrays.asList("牛肉拉面", "云吞面", "炸酱面"), shown(grid, R.id.item_product_name));
        settle();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A refresh shows one more loading dialog, so a request is sent. The same three rows come
        // back, so the refresh keeps the keyword.
        pull(grid, activity.findViewById(R.id.refreshLayout), false);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("牛肉拉面", "云吞面", "炸酱面"), shown(grid, R.id.item_product_name));

        // nothing found: the grid is emptied, so no old row is left to tap
        search(search, "披萨");
        // When nothing matches, the end of loading is awaited and the grid must then be empty.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, count(grid));

        // An empty keyword lists every product again, starting from the first page of 6.
        search(search, "");
        waitFor(() -> count(grid) == 6);
    }

    @Test
    public void aNewSearchOrRefreshEmptiesTheGridUntilItsAnswerAndASearchLeftEarlyLoadsOnReturn() {
        // The queue is stopped before the search screen is built, so its first page arrives only
        // after leaving and returning.
        DeboApp.getHttpQueues().stop();
        ActivityController<SearchProductActivity> screen = Robolectric.buildActivity(SearchProductActivity.class).setup();
        leaveAndReturn(screen);
        AbsListView grid = screen.get().findViewById(R.id.product_gridview);
        waitFor(() -> count(grid) == 6 && !ShadowDialog.getLatestDialog().isShowing());

        // no old row is left to tap before the answer
        EditText search = screen.get().findViewById(R.id.search_edit);
        search.requestFocus();
        shadowOf(screen.get()).setCurrentFocus(search);
        search(search, "面");
        // Read right after the search is sent, so the grid must already be empty before its
        // answer.
        assertEquals(0, count(grid));
        waitFor(() -> count(grid) == 3);
        settle();
        pull(grid, screen.get().findViewById(R.id.refreshLayout), false);
        // A refresh also empties the grid at once, before its answer brings back the 3 rows.
        assertEquals(0, count(grid));
        waitFor(() -> count(grid) == 3);
    }
}
