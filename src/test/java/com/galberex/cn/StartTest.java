/*
 * Drives app start-up through MainActivity, using the inherited server for its data and waitFor to
 * wait on conditions. start() can save canteen 101 to shared preferences before the activity is
 * built, and that saved canteen decides whether BindCanteenActivity is launched. The tests cover
 * switching the four tabs, the update dialog and its download, no dialog on the current version,
 * the first-run canteen flow and the double-back exit. The helpers at the end read Robolectric
 * shadows for the fragments, shown dialogs and started intents.
 */
package com.galberex.cn;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.galberex.cn.ui.canteen.BindCanteenActivity;
import com.galberex.cn.ui.cart.CartFragment;
import com.galberex.cn.ui.home.HomeFragment;
import com.galberex.cn.ui.main.MainActivity;
import com.galberex.cn.ui.me.MeFragment;
import com.galberex.cn.ui.product.ProductFragment;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, with DeboApp and MainActivity against the API stand-in. */
public class StartTest extends AppTestBase {

    /**
     * The canteen is saved before setup() runs create, start and resume, so the activity finds it
     * when it starts.
     */
    private MainActivity start(boolean canteenSaved) {
        Context ctx = RuntimeEnvironment.getApplication();
        if (canteenSaved) {
            SharedPreferencesUtils.saveCanteen(ctx, "101", server.store().canteen("101").canteenName);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Returns the first support AlertDialog that is still showing, or null if there is none. The
     * isShowing check skips any that were shown earlier and later dismissed.
     */
    private static Dialog versionDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof android.support.v7.app.AlertDialog) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void startShowsTheFourTabsAndSwitchesAmongThem() {
        MainActivity activity = start(true);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        String[] titles = {"首页", "分类", "购物车", "我的"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], navigation.getMenu().getItem(i).getTitle().toString());
        }
        assertTrue(visibleFragment(activity) instanceof HomeFragment);

        // Each id is paired with the fragment class at the same index. The order ends on home, so
        // the last step checks the switch back to the first tab.
        int[] ids = {R.id.navigation_product, R.id.navigation_cart, R.id.navigation_me, R.id.navigation_home};
        Class<?>[] fragments = {ProductFragment.class, CartFragment.class, MeFragment.class, HomeFragment.class};
        for (int i = 0; i < ids.length; i++) {
            navigation.setSelectedItemId(ids[i]);
            waitFor(() -> true);
            assertTrue(fragments[i].isInstance(visibleFragment(activity)));
        }
        // a canteen is saved: no canteen screen, but the permissions are asked for
        List<String> started = startedActivities(activity);
        assertFalse(started.contains(BindCanteenActivity.class.getName()));
        assertTrue(started.contains(PermissionActivity.class.getName()));
    }

    @Test
    public void anOldAppVersionGetsTheUpdateDialogWhoseOkDownloadsTheServersUrl() throws Exception {
        MainActivity activity = start(true);
        // The dialog appears only after the version reply arrives, so the test waits for it
        // instead of checking straight away.
        waitFor(() -> versionDialog() != null);
        Dialog dialog = versionDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(server.store().version.desc));

        Button ok = ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
        ok.performClick();
        waitFor(() -> true);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        // Exactly one download is expected from a single OK click.
        assertEquals(1, shadow.getRequestCount());
        // The activity stores the download id in the "dialog" preferences under "is". If the id is
        // missing, -1 is read and the request lookup below finds nothing.
        long id = activity.getSharedPreferences("dialog", Context.MODE_PRIVATE).getLong("is", -1);
        String uri = shadowOf(shadow.getRequest(id)).getUri().toString();
        assertEquals(server.baseUrl().replace("api/", "") + server.store().version.url, uri);
        assertTrue(shadowOf(shadow.getRequest(id)).getDestination().toString().endsWith("debo/debo.apk"));
    }

    @Test
    public void theCurrentVersionGetsNoDialog() throws Exception {
        // With version code 100 the app counts as current, so no dialog is expected.
        server.store().setVersionCode(100);
        start(true);
        // The absence of a dialog cannot be waited for, so a fixed pause gives the version reply
        // time to arrive before the check.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(versionDialog());
    }

    @Test
    public void withNoCanteenSavedTheCanteenScreenIsStartedAndBackHomeShowsTheDefaultCanteen() {
        // No canteen is saved first, unlike start(true), so the canteen screen must be launched.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(startedActivities(main.get()).contains(BindCanteenActivity.class.getName()));
        // Sends the main screen to the background while the canteen screen is in front.
        main.pause().stop();
        ActivityController<BindCanteenActivity> bind = Robolectric.buildActivity(BindCanteenActivity.class).setup();
        Context ctx = RuntimeEnvironment.getApplication();
        // The canteen screen saves canteen 101 by itself, without any tap, once it has the
        // server's reply.
        waitFor(() -> "101".equals(SharedPreferencesUtils.getCanteenId(ctx)));
        // the user keeps the nearest canteen and goes back
        bind.get().onBackPressed();
        bind.pause().stop().destroy();
        // Brings the main screen back. Its home tab is expected to load products for the canteen
        // saved above.
        main.restart().resume();
        AdapterView<?> products = main.get().findViewById(R.id.home_recommend_gridview);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        // The first recommended product of canteen 101 in the server's data.
        assertEquals("红烧肉饭", ((TextView) products.getAdapter().getView(0, null, products).findViewById(R.id.item_product_name)).getText().toString());
    }

    @Test
    public void oneBackToastsAndASecondWithinTwoSecondsExits() {
        MainActivity activity = start(true);
        // The first back press only shows the exit toast and leaves the activity running.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_an_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press comes straight after the first, well inside the two seconds, so the
        // activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Exactly one of the four tab fragments may be added and not hidden: a second visible tab
     * fails the assertNull, and none fails the assertNotNull.
     */
    private static Fragment visibleFragment(MainActivity activity) {
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            boolean tab = f instanceof HomeFragment || f instanceof ProductFragment || f instanceof CartFragment || f instanceof MeFragment;
            if (tab && f.isAdded() && !f.isHidden()) {
                assertNull("one tab at a time", shown);
                shown = f;
            }
        }
        assertNotNull(shown);
        return shown;
    }

    /**
     * Drains every started intent in order. Intents without an explicit component have no class
     * name and are skipped.
     */
    private static List<String> startedActivities(MainActivity activity) {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }
}
