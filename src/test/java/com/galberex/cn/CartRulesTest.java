/*
 * Drives the cart helpers of SharedPreferencesUtils with Robolectric's application context,
 * adding, updating and deleting products and then checking what getProductCart and
 * getCheckProductList read back. The expectations pin the cart rules: lines are kept newest first,
 * a repeated id merges into one line, and deletion matches by id. Stored text that cannot be
 * parsed reads as an empty cart. Each test starts from empty preferences, as the first check of
 * the last test shows.
 */
package com.galberex.cn;

import android.content.Context;

import com.galberex.cn.bean.Product;
import com.galberex.cn.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The local cart kept by SharedPreferencesUtils. */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a cart line whose name and image are derived from the id and whose price is fixed at
     * 2.5, so a merged or reloaded line can be compared field by field.
     */
    static Product product(String id, int quantity, boolean check) {
        Product p = new Product();
        p.productId = id;
        p.productName = "商品" + id;
        p.productImage = "http://127.0.0.1/img/" + id + ".png";
        p.sellingPrice = 2.5;
        p.quantity = quantity;
        p.check = check;
        return p;
    }

    @Test
    public void addingTheSameProductMergesQuantityAndMovesItFirst() {
        SharedPreferencesUtils.addProductByCart(ctx, product("1", 2, true));
        SharedPreferencesUtils.addProductByCart(ctx, product("2", 1, false));
        // Id 1 comes again with quantity 3; the expectations below are one line of 2 + 3 = 5,
        // moved ahead of id 2, with name and price unchanged.
        SharedPreferencesUtils.addProductByCart(ctx, product("1", 3, true));

        ArrayList<Product> cart = SharedPreferencesUtils.getProductCart(ctx);
        assertEquals(2, cart.size());
        assertEquals("1", cart.get(0).productId);
        assertEquals(5, cart.get(0).quantity);
        assertEquals("商品1", cart.get(0).productName);
        assertEquals(2.5, cart.get(0).sellingPrice, 0.001);
    }

    @Test
    public void deletingSeveralRemovesEachAndKeepsTheRest() {
        for (String id : new String[]{"1", "2", "3", "4"}) {
            SharedPreferencesUtils.addProductByCart(ctx, product(id, 1, false));
        }
        // After four adds the stored order is 4, 3, 2, 1; removing 3 and 2, passed in that order,
        // must leave 4 then 1.
        SharedPreferencesUtils.deleteProductByCart(ctx, new ArrayList<>(Arrays.asList(product("3", 1, false), product("2", 1, false))));

        ArrayList<Product> cart = SharedPreferencesUtils.getProductCart(ctx);
        assertEquals(2, cart.size());
        assertEquals("4", cart.get(0).productId);
        assertEquals("1", cart.get(1).productId);
    }

    @Test
    public void checkedItemsAreTheOnesMarkedInStoredOrder() {
        SharedPreferencesUtils.addProductByCart(ctx, product("1", 1, true));
        SharedPreferencesUtils.addProductByCart(ctx, product("2", 1, false));
        SharedPreferencesUtils.addProductByCart(ctx, product("3", 4, true));
        Product second = product("2", 7, true);
        // Before this update the order is 3, 2, 1 with only id 2 unchecked; updating it to
        // quantity 7 and checked makes all three checked and puts 2 first, then 3, then 1.
        SharedPreferencesUtils.upadteProductByCart(ctx, second);

        ArrayList<Product> checked = SharedPreferencesUtils.getCheckProductList(ctx);
        assertEquals(3, checked.size());
        assertEquals("2", checked.get(0).productId);
        assertEquals(7, checked.get(0).quantity);
        assertEquals("3", checked.get(1).productId);
    }

    @Test
    public void aNameWithAQuoteOrBackslashIsKeptAndTheCartStaysReadable() {
        Product quoted = product("1", 1, true);
        // Quote and backslash characters must survive writing and reading back, and a second add
        // after them must still find a readable list.
        quoted.productName = "\"招牌\"鸡腿\\饭";
        SharedPreferencesUtils.addProductByCart(ctx, quoted);
        SharedPreferencesUtils.addProductByCart(ctx, product("2", 1, true));

        ArrayList<Product> cart = SharedPreferencesUtils.getProductCart(ctx);
        assertEquals(2, cart.size());
        assertEquals("\"招牌\"鸡腿\\饭", cart.get(1).productName);
    }

    @Test
    public void anEmptyOrBrokenCartReadsAsEmpty() {
        assertTrue(SharedPreferencesUtils.getProductCart(ctx).isEmpty());
        // Writes unparseable text straight under the cart key, bypassing the helpers, so both
        // readers below must fall back to an empty list.
        ctx.getSharedPreferences(SharedPreferencesUtils.PRODUCT_SHAREDPREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(SharedPreferencesUtils.PRODUCT_CART_LIST, "{not json").commit();
        assertTrue(SharedPreferencesUtils.getProductCart(ctx).isEmpty());
        assertTrue(SharedPreferencesUtils.getCheckProductList(ctx).isEmpty());
        SharedPreferencesUtils.addProductByCart(ctx, product("1", 1, true));
        // Clearing after a real add must leave nothing to read back.
        SharedPreferencesUtils.cleanProduct2Cart(ctx);
        assertTrue(SharedPreferencesUtils.getProductCart(ctx).isEmpty());
    }
}
