/*
 * Drives the Home tab of MainActivity, the notice list and the two web screens against the test
 * server, whose store some tests edit to change what the app loads. Each test builds screens with
 * Robolectric, uses waitFor until the server's answers have filled the views, then acts through
 * performClick or performItemClick. opens() empties the started-activity queue before and after an
 * action and returns the last intent, so each check sees only the screen that action started. A
 * canteen change is made by saving the canteen locally and then posting ChangeCanteenEvent on the
 * default EventBus.
 */
package com.galberex.cn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.Product;
import com.galberex.cn.event.ChangeCanteenEvent;
import com.galberex.cn.ui.announcement.AnnouncementListActivity;
import com.galberex.cn.ui.home.HomeFragment;
import com.galberex.cn.ui.main.MainActivity;
import com.galberex.cn.ui.member.LoginActivity;
import com.galberex.cn.ui.product.HomeProductActivity;
import com.galberex.cn.ui.product.ProductDetailActivity;
import com.galberex.cn.ui.product.SearchProductActivity;
import com.galberex.cn.ui.web.AgentWebActivity;
import com.galberex.cn.ui.web.WebActivity;
import com.galberex.cn.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

import canteenserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab, notices and the web pages against the API stand-in. */
public class HomeTest extends AppTestBase {

    /**
     * The application Robolectric runs, used as the context for the saved canteen.
     */
    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Drops "api/" from the server's base URL, so a base ending in api/ gives the site root that
     * page and image paths are joined to. replace removes every "api/" in the string, not only a
     * trailing one.
     */
    private static String root() {
        return server.baseUrl().replace("api/", "");
    }

    private static void click(View view) {
        // The waitFor call below uses a condition that is already true, so it waits on no view
        // state.
        view.performClick();
        waitFor(() -> true);
    }

    /**
     * Pops every intent the activity has started and keeps the last one, or null if it started
     * none. Emptying the queue means a later call sees only intents started after this one.
     */
    private static Intent drain(Activity activity) {
        Intent last = null, next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) last = next;
        return last;
    }

    private static void tap(AdapterView<?> list, int position) {
        // performItemClick needs an item view, so a fresh one is built from the adapter with no
        // recycled view. The position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor(() -> true);
    }

    /** The intent of the screen that the action starts. */
    private static Intent opens(Activity activity, Runnable action) {
        // Drains first, so an intent left over from an earlier action is never taken as this
        // action's result.
        drain(activity);
        action.run();
        waitFor(() -> true);
        // The last intent is taken if the action started several. The assertion fails when the
        // action started none.
        Intent intent = drain(activity);
        assertTrue(intent != null);
        return intent;
    }

    private static String screen(Intent intent) {
        // Only works for explicit intents: an intent without a component gives null here and the
        // call throws.
        return intent.getComponent().getClassName();
    }

    /** The Home tab of a started MainActivity, once its banners, menu, products and notices have come. */
    private static View home(MainActivity main) {
        // Returns the view of the first HomeFragment found. The wait requires banner pages and
        // adapters on both grids, but not any grid items, so tests that need item counts still
        // wait or assert on them.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                View view = f.getView();
                AdapterView<?> menu = view.findViewById(R.id.home_menu_gridview);
                AdapterView<?> products = view.findViewById(R.id.home_recommend_gridview);
                waitFor(() -> banner(view).getAdapter().getCount() > 0 && menu.getAdapter() != null
                        && products.getAdapter() != null);
                return view;
            }
        }
        // Reached when MainActivity holds no HomeFragment.
        throw new AssertionError("no Home tab");
    }

    private static ViewPager banner(View home) {
        // Assumes the pager is the first child of the banner container.
        return (ViewPager) ((ViewGroup) home.findViewById(R.id.banner_guide_content)).getChildAt(0);
    }

    /** A banner page as the banner shows it. */
    private static View bannerPage(View home, int position) {
        // Jumps to the page without smooth scrolling. The pager also keeps neighbouring pages as
        // children, and child order need not follow page order. So the page on screen is found
        // instead as the child whose left edge matches the scroll offset; the width check skips
        // pages that have not been laid out yet.
        ViewPager pager = banner(home);
        pager.setCurrentItem(position, false);
        waitFor(() -> true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0 && page.getWidth() > 0) return page;
        }
        throw new AssertionError("banner page " + position);
    }

    private static Dialog noticeDialog() {
        // The latest dialog counts as the notice dialog only while it is showing and holds the
        // notice image view. Any other dialog, or a dismissed one, gives null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.imageview) != null ? dialog : null;
    }

    private static String name(AdapterView<?> grid, int position, int id) {
        // Builds a fresh item view for the position and reads the text of the view with the given
        // id.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsBannersNoticesMenuAndProductsAndEachOpensItsScreen() throws Exception {
        // Logged in as member 1001, so the product banner below opens the detail screen. The
        // logged-out test gets the login screen from the same banner.
        logIn("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = home(main);
        assertEquals(2, banner(home).getAdapter().getCount());

        // notices: the newest in the bar and all of them in the dialog, a page opening its text
        waitFor(() -> noticeDialog() != null);
        TextView bar = home.findViewById(R.id.announcement_tv);
        assertEquals("新品上市：云吞面", bar.getText().toString());
        Dialog dialog = noticeDialog();
        // The pager of the notice dialog is found as the grandparent of its image view. It has one
        // page per notice of the canteen.
        assertEquals(2, ((ViewPager) dialog.findViewById(R.id.imageview).getParent().getParent()).getAdapter().getCount());
        // Tapping a notice page starts the web screen with the notice's title and HTML, and it
        // closes the dialog.
        Intent web = opens(main, () -> dialog.findViewById(R.id.imageview).performClick());
        assertEquals(WebActivity.class.getName(), screen(web));
        assertEquals("新品上市：云吞面", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("htmlDesc").contains("鲜虾云吞面今日起供应"));
        assertFalse(dialog.isShowing());
        // The notice bar reopens the same dialog after it has been closed.
        click(home.findViewById(R.id.announcement_layout));
        assertTrue(noticeDialog() != null);
        noticeDialog().dismiss();

        // banners: a web page and a product
        Intent url = opens(main, () -> bannerPage(home, 0).performClick());
        assertEquals(AgentWebActivity.class.getName(), screen(url));
        assertEquals("欢迎来到一号食堂", url.getStringExtra("title"));
        assertEquals(root() + "page/welcome.html", url.getStringExtra("url"));
        Intent product = opens(main, () -> bannerPage(home, 1).performClick());
        assertEquals(ProductDetailActivity.class.getName(), screen(product));
        assertEquals("501", ((Product) product.getSerializableExtra("product")).productId);

        // the categories of the canteen's products, a tap opening the category's products
        AdapterView<?> menu = home.findViewById(R.id.home_menu_gridview);
        assertEquals(3, menu.getAdapter().getCount());
        assertEquals("主食", name(menu, 0, R.id.item_home_menu_name));
        // Tapping the second category passes that category's id and name.
        Intent category = opens(main, () -> tap(menu, 1));
        assertEquals(HomeProductActivity.class.getName(), screen(category));
        assertEquals("202", category.getStringExtra("categoryId"));
        assertEquals("小吃", category.getStringExtra("categoryName"));

        // recommended products, a tap opening the detail
        AdapterView<?> products = home.findViewById(R.id.home_recommend_gridview);
        // The grid's adapter has six recommended products for the logged-in member's canteen.
        // Tapping position 2 passes the third one, product 503, as a serialized Product.
        assertEquals(6, products.getAdapter().getCount());
        assertEquals("红烧肉饭", name(products, 0, R.id.item_product_name));
        Intent detail = opens(main, () -> tap(products, 2));
        assertEquals(ProductDetailActivity.class.getName(), screen(detail));
        assertEquals("503", ((Product) detail.getSerializableExtra("product")).productId);

        Intent search = opens(main, () -> home.findViewById(R.id.public_search_head_layout).performClick());
        assertEquals(SearchProductActivity.class.getName(), screen(search));
    }

    @Test
    public void pullToRefreshAndACanteenChangeReloadHome() {
        // Canteen 101 is saved before the screen starts, so Home loads that canteen.
        SharedPreferencesUtils.saveCanteen(ctx(), "101", "一号食堂");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = home(main);
        TextView bar = home.findViewById(R.id.announcement_tv);
        waitFor(() -> "新品上市：云吞面".equals(bar.getText().toString()));
        Dialog notices = noticeDialog();
        HomeFragment fragment = null;
        // The loop keeps the last HomeFragment if several are attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) fragment = (HomeFragment) f;
        }
        Store.Banner added = new Store.Banner();
        added.bannerId = "304";
        added.canteenId = "101";
        added.bannerName = "新品";
        added.image = "img/pink.png";
        added.actionEnum = "None";
        // A third banner is added to canteen 101 on the server. onRefresh is called directly on
        // the fragment, and the count then goes from 2 to 3.
        server.store().banners.add(added);
        fragment.onRefresh();
        waitFor(() -> banner(home).getAdapter().getCount() == 3);

        SharedPreferencesUtils.saveCanteen(ctx(), "102", "二号食堂");
        EventBus.getDefault().post(new ChangeCanteenEvent());
        // the old canteen's notices close, as their pager's list is emptied
        assertFalse(notices.isShowing());
        AdapterView<?> products = home.findViewById(R.id.home_recommend_gridview);
        // The new canteen's data arrives in any order, so each count and the bar text get their
        // own wait. The menu is read after these waits without one of its own.
        waitFor(() -> products.getAdapter().getCount() == 2);
        waitFor(() -> banner(home).getAdapter().getCount() == 1);
        waitFor(() -> "二号食堂开业".equals(bar.getText().toString()));
        AdapterView<?> menu = home.findViewById(R.id.home_menu_gridview);
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals("饮品", name(menu, 1, R.id.item_home_menu_name));
    }

    @Test
    public void aRefreshWithoutCategoriesEmptiesTheMenuAndACanteenChangeEmptiesHomeAtOnce() {
        SharedPreferencesUtils.saveCanteen(ctx(), "101", "一号食堂");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = home(main);
        AdapterView<?> menu = home.findViewById(R.id.home_menu_gridview);
        AdapterView<?> products = home.findViewById(R.id.home_recommend_gridview);
        // every dish of the canteen is taken off: after a refresh no category is left to tap
        server.store().products.removeIf(p -> "101".equals(p.canteenId));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) ((HomeFragment) f).onRefresh();
        }
        waitFor(() -> menu.getAdapter().getCount() == 0);

        // the old canteen's banners and products go before the new answers come
        SharedPreferencesUtils.saveCanteen(ctx(), "102", "二号食堂");
        EventBus.getDefault().post(new ChangeCanteenEvent());
        // Both counts are checked right after post, with no wait: the old canteen's lists are
        // emptied during the event. The new canteen's answers are only waited for afterwards.
        assertEquals(0, banner(home).getAdapter().getCount());
        assertEquals(0, products.getAdapter().getCount());
        waitFor(() -> products.getAdapter().getCount() == 2 && banner(home).getAdapter().getCount() == 1);
    }

    @Test
    public void homeLeftBeforeItsAnswersCameShowsThemOnReturn() {
        SharedPreferencesUtils.saveCanteen(ctx(), "101", "一号食堂");
        // With the request queue stopped, the requests made during setup get no answers while the
        // screen is paused and stopped.
        DeboApp.getHttpQueues().stop();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        // The queue restarts only after the screen is stopped, so the answers come in while it is
        // in the background. Once resumed, home() waits for the filled views.
        DeboApp.getHttpQueues().start();
        main.restart().resume();
        View home = home(main.get());
        assertEquals(2, banner(home).getAdapter().getCount());
        assertEquals(3, ((AdapterView<?>) home.findViewById(R.id.home_menu_gridview)).getAdapter().getCount());
    }

    @Test
    public void loggedOutAProductBannerAsksForLoginAndACanteenWithoutNoticesHidesTheBar() {
        // No log-in is made in this test, so the product banner below starts LoginActivity instead
        // of the product detail.
        SharedPreferencesUtils.saveCanteen(ctx(), "101", "一号食堂");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = home(main);
        waitFor(() -> noticeDialog() != null);
        // The notice dialog is dismissed before the banner is clicked.
        noticeDialog().dismiss();
        Intent login = opens(main, () -> bannerPage(home, 1).performClick());
        assertEquals(LoginActivity.class.getName(), screen(login));

        View bar = home.findViewById(R.id.announcement_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Canteen 103 has no notices, and after the change the notice bar goes from visible to
        // gone.
        SharedPreferencesUtils.saveCanteen(ctx(), "103", "海淀员工餐厅");
        EventBus.getDefault().post(new ChangeCanteenEvent());
        waitFor(() -> bar.getVisibility() == View.GONE);
    }

    @Test
    public void noticesListTheCanteensNoticesAndATapShowsItsPage() {
        SharedPreferencesUtils.saveCanteen(ctx(), "101", "一号食堂");
        AnnouncementListActivity list = Robolectric.buildActivity(AnnouncementListActivity.class).setup().get();
        ListView notices = list.findViewById(R.id.announcement_listview);
        // The list's adapter is set once the answer has come, so the counts below are read without
        // a further wait.
        waitFor(() -> notices.getAdapter() != null);
        assertEquals(2, notices.getAdapter().getCount());
        assertEquals("新品上市：云吞面", name(notices, 0, R.id.item_announcement_name));
        assertEquals("2024-06-05 10:30:00", name(notices, 0, R.id.item_announcement_create_t));
        assertEquals("端午节营业时间调整", name(notices, 1, R.id.item_announcement_name));

        // List position 1 opens the notice stored at index 0 of the server's notices, so the list
        // does not follow the store's order.
        Intent intent = opens(list, () -> tap(notices, 1));
        assertEquals(WebActivity.class.getName(), screen(intent));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("端午节营业时间调整", ((TextView) page.findViewById(R.id.public_head_title)).getText().toString());
        String html = shadowOf((WebView) page.findViewById(R.id.web_webview)).getLastLoadDataWithBaseURL().data;
        // The page loads the notice's HTML with each ${root} in it replaced by the site root.
        assertEquals(server.store().notices.get(0).desc.replace("${root}", root()), html);
        click(page.findViewById(R.id.public_head_back));
        // The back button finishes the web screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aUrlBannerOpensItsPageInTheWebLayout() throws Exception {
        SharedPreferencesUtils.saveCanteen(ctx(), "101", "一号食堂");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = home(main);
        Intent intent = opens(main, () -> bannerPage(home, 0).performClick());
        AgentWebActivity page = Robolectric.buildActivity(AgentWebActivity.class, intent).setup().get();
        assertEquals("欢迎来到一号食堂", ((TextView) page.findViewById(R.id.public_head_title)).getText().toString());
        ViewGroup layout = page.findViewById(R.id.mldz_chufanginfo_weblayout);
        // The WebView is the first child of the web layout, and the URL it last loaded is checked.
        WebView web = (WebView) layout.getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(root() + "page/welcome.html", url);
        // Fetches the loaded URL from the server itself. The \A delimiter matches only at the
        // start of input, so next() returns the whole body.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("欢迎来到食堂"));
        }
        click(page.findViewById(R.id.public_head_back));
        assertTrue(page.isFinishing());
    }
}
