/*
 * Wraps three SharedPreferences files: a first-open flag, the member profile and the product cart.
 * Member getters return "", 0 or false when a key was never written. The cart is kept as one JSON
 * string, a wrapper whose data.cProductList holds the items. Each cart change reads the list
 * through getProductCart, edits it in memory, then rewrites the whole list through
 * saveProduct2Cart. Each call reopens the preferences file, and writes use apply, so they reach
 * memory at once and disk later.
 */
package com.galberex.cn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galberex.cn.bean.LoginBean;
import com.galberex.cn.bean.Product;
import com.galberex.cn.bean.ProductBean;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class SharedPreferencesUtils {
    /*
    * 首次打开
    */
    public static final String FIRST_SHAREDPREFERENCES = "FIRST_SHAREDPREFERENCES";
    /**
     * Key of the boolean that setFirst sets to true; it reads as false until then.
     */
    public static final String FIRST_OPNE = "FIRST_OPNE";
    /*
    *个人信息
    */
    public static final String MEMBER_SHAREDPREFERENCES = "MEMBER_SHAREDPREFERENCES";
    public static final String MEMBER_Id = "MEMBER_Id";
    public static final String MEMBER_Name = "MEMBER_Name";
    public static final String MEMBER_Birthday = "MEMBER_Birthday";
    public static final String HasPassword = "HasPassword";
    public static final String IsWechatAuthorized = "IsWechatAuthorized";
    public static final String IsQQAuthorized = "IsQQAuthorized";
    public static final String MEMBER_Phone = "MEMBER_Phone";
    public static final String MEMBER_Head_Image = "MEMBER_head_image";
    public static final String MEMBER_CanteenName = "MEMBER_canteenName";
    public static final String MEMBER_Canteenid = "MEMBER_canteenid";
    public static final String IntegralAvailable = "IntegralAvailable";

    /*
    *产品购物车
    */
    public static final String PRODUCT_SHAREDPREFERENCES = "PRODUCT_SHAREDPREFERENCES";
    public static final String PRODUCT_CART_LIST = "PRODUCT_CART_LIST";

    /**
     * An empty result means no member is stored; chkLogin depends on this.
     */
    public static String getMemberId(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return shared.getString(MEMBER_Id, "");
    }

    public static String getMemberHeadImage(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return shared.getString(MEMBER_Head_Image, "");
    }

    public static String getMemberPhone(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return shared.getString(MEMBER_Phone, "");
    }

    public static String getMemberName(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return shared.getString(MEMBER_Name, "");
    }

    public static int getIntegralValue(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return shared.getInt(IntegralAvailable, 0);
    }

    public static String getBirthday(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return shared.getString(MEMBER_Birthday, "");
    }

    public static boolean hasPassword(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return shared.getBoolean(HasPassword, false);
    }

    public static boolean getWeChat(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return shared.getBoolean(IsWechatAuthorized, false);
    }

    public static boolean getQQ(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return shared.getBoolean(IsQQAuthorized, false);
    }


    /**
     * Reads the same key as getCanteenName, so both methods return the same value.
     */
    public static String getCanteen(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return shared.getString(MEMBER_CanteenName, "");
    }

    public static String getCanteenId(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return shared.getString(MEMBER_Canteenid, "");
    }

    public static String getCanteenName(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return shared.getString(MEMBER_CanteenName, "");
    }

    /**
     * Overwrites only name and birthday; the other member keys keep their values.
     */
    public static void updateMember(Context ctx, String name, String birthday) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(MEMBER_Name, name);
        editor.putString(MEMBER_Birthday, birthday);
        editor.apply();
    }

    public static void updateMemberHeadImage(Context ctx, String headImage) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(MEMBER_Head_Image, headImage);
        editor.apply();
    }

    /**
     * Writes nothing when canteenId is null or empty. When canteenId is non-empty, canteenName is
     * stored as given, even if it is empty.
     */
    public static void saveCanteen(Context ctx, String canteenId, String canteenName) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        if (!TextUtils.isEmpty(canteenId)) {
            editor.putString(MEMBER_Canteenid, canteenId);
            editor.putString(MEMBER_CanteenName, canteenName);
            editor.apply();
        }
    }

    /**
     * A null or empty phone leaves the stored phone as it was.
     */
    public static void savePhone(Context ctx, String phone) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        if (!TextUtils.isEmpty(phone)) {
            editor.putString(MEMBER_Phone, phone);
            editor.apply();
        }
    }

    /**
     * Passing null clears id, name, head image, points, birthday and both authorization flags.
     * Phone, canteen and HasPassword keep their old values. A non-null bean must have non-null
     * data.
     */
    public static void saveMember(Context ctx, LoginBean loginBean) {
        SharedPreferences shared = ctx.getSharedPreferences(MEMBER_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        if (loginBean == null) {
            editor.putString(MEMBER_Id, "");
            editor.putString(MEMBER_Name, "");
            editor.putString(MEMBER_Head_Image, "");
            editor.putInt(IntegralAvailable, 0);
            editor.putString(MEMBER_Birthday, "");
            editor.putBoolean(IsWechatAuthorized, false);
            editor.putBoolean(IsQQAuthorized, false);
        } else {
            editor.putString(MEMBER_Id, loginBean.data.id);
            editor.putString(MEMBER_Name, loginBean.data.name);
            editor.putString(MEMBER_Head_Image, loginBean.data.headimage);
            editor.putString(MEMBER_Phone, loginBean.data.phone);
            // The canteen is overwritten only when the login carries a canteen id, so an empty
            // value keeps the saved canteen.
            if (!TextUtils.isEmpty(loginBean.data.canteenid)) {
                editor.putString(MEMBER_Canteenid, loginBean.data.canteenid);
                editor.putString(MEMBER_CanteenName, loginBean.data.canteenName);
            }
            editor.putInt(IntegralAvailable, loginBean.data.integralAvailable);
            editor.putString(MEMBER_Birthday, loginBean.data.birthday);
            // hasPassword counts as true only for the exact string "1". The two authorization
            // flags are true only for the int 1, so a value of 2 is stored as false.
            editor.putBoolean(HasPassword, TextUtils.equals("1", loginBean.data.hasPassword));
            editor.putBoolean(IsWechatAuthorized, loginBean.data.isWechatAuthorized == 1);
            editor.putBoolean(IsQQAuthorized, loginBean.data.isQQAuthorized == 1);
        }
        editor.apply();
    }

    /**
     * Returns true when the stored member id is empty, meaning no member is saved, and false when
     * an id is present.
     */
    public static boolean chkLogin(Context ctx) {
        if (TextUtils.isEmpty(SharedPreferencesUtils.getMemberId(ctx))) {
            return true;
        }
        return false;
    }

    //把商品添加到购物车里面
    public static void addProductByCart(Context ctx, Product product) {
        // Merges by productId: the first matching entry's quantity is added to the incoming
        // product, which is changed in place. The old entry is then removed and the product goes
        // to the front. For example, a cart holding A with quantity 2 plus an added A with
        // quantity 3 ends up with A, quantity 5, at index 0.
        ArrayList<Product> productList = getProductCart(ctx);
        if (productList != null) {
            for (int i = 0; i < productList.size(); i++) {
                if (TextUtils.equals(product.productId, productList.get(i).productId)) {
                    product.quantity = product.quantity + productList.get(i).quantity;
                    productList.remove(i);
                    break;
                }
            }
        } else {
            productList = new ArrayList<Product>();
        }

        productList.add(0, product);
        saveProduct2Cart(ctx, productList);
    }

    //更新商品购物车
    public static void upadteProductByCart(Context ctx, Product product) {
        // Replaces the first entry with the same productId and moves the product to the front. The
        // quantity is replaced, not added. With no match, the product is inserted at the front.
        ArrayList<Product> productList = getProductCart(ctx);
        if (productList != null) {
            for (int i = 0; i < productList.size(); i++) {
                if (TextUtils.equals(product.productId, productList.get(i).productId)) {
                    productList.remove(i);
                    break;
                }
            }
            productList.add(0, product);
            saveProduct2Cart(ctx, productList);
        }
    }

    public static void deleteProductByCart(Context ctx, Product product) {
        // Removes only the first entry whose productId matches. With no match, the unchanged list
        // is written back.
        ArrayList<Product> productList = getProductCart(ctx);
        if (productList != null) {
            for (int i = 0; i < productList.size(); i++) {
                if (TextUtils.equals(product.productId, productList.get(i).productId)) {
                    productList.remove(i);
                    break;
                }
            }
            saveProduct2Cart(ctx, productList);
        }
    }

    public static void deleteProductByCart(Context ctx, ArrayList<Product> inDeleteProductList) {
        // Removes every cart entry whose productId appears in inDeleteProductList. For example,
        // with cart [A,B,C] and delete list [A,B]: A is removed at i=0 and the i-- keeps i at 0,
        // so B is tested next and removed, leaving [C].
        ArrayList<Product> productList = getProductCart(ctx);
        if (productList != null) {
            for (int i = 0; i < productList.size(); i++) {
                for (int j = 0; j < inDeleteProductList.size(); j++) {
                    if (TextUtils.equals(inDeleteProductList.get(j).productId, productList.get(i).productId)) {
                        productList.remove(i);
                        // stay on this index, the next item has moved into it
                        i--;
                        break;
                    }
                }
            }
            saveProduct2Cart(ctx, productList);
        }
    }

    public static void saveProduct2Cart(Context ctx, ArrayList<Product> productList) {
        // Builds the JSON by hand in the wrapper shape that getProductCart parses. String fields
        // go through JSONObject.quote for escaping and quoting. Price, check and quantity are
        // appended as their plain text form.
        String productJson = "{\"message\":\"\",\"reason\":\"\",\"data\":{\"cProductList\":[";

        String temp = "";

        for (int i = 0; i < productList.size(); i++) {
            String cJon = "{\"productId\":" + JSONObject.quote(productList.get(i).productId) + ",\"productName\":" + JSONObject.quote(productList.get(i).productName) + ",\"productImage\":" + JSONObject.quote(productList.get(i).productImage) + ",\"sellingPrice\":" + productList.get(i).sellingPrice + ",\"check\":" + productList.get(i).check + ",\"quantity\":" + productList.get(i).quantity + "}";
            // Places a comma before each element except the first, so two products give
            // [{...},{...}]. An empty list gives [], the same text that cleanProduct2Cart writes.
            if (i > 0 && i < productList.size()) {
                temp += ",";
            }
            temp += cJon;
        }

        productJson += temp;

        productJson += "]},\"code\":100}";

        // Logs the full cart JSON at verbose level on every save.
        LogUtils.setTag("TAG", productJson);
        SharedPreferences shared = ctx.getSharedPreferences(PRODUCT_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        if (!TextUtils.isEmpty(productJson)) {
            editor.putString(PRODUCT_CART_LIST, productJson);
            editor.apply();
        }
    }

    public static void cleanProduct2Cart(Context ctx) {
        // Stores the same wrapper with an empty item list, so getProductCart then returns an empty
        // list.
        String emptyCartJson = "{\"message\":\"\",\"reason\":\"\",\"data\":{\"cProductList\":[]},\"code\":100}";
        LogUtils.setTag("TAG", emptyCartJson);
        SharedPreferences shared = ctx.getSharedPreferences(PRODUCT_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        if (!TextUtils.isEmpty(emptyCartJson)) {
            editor.putString(PRODUCT_CART_LIST, emptyCartJson);
            editor.apply();
        }
    }

    public static ArrayList<Product> getProductCart(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(PRODUCT_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        // Starts with an empty list so the method never returns null. A missing key, unparsable
        // JSON or a bean without items all leave this empty list as the result.
        ArrayList<Product> productList = new ArrayList<Product>();

        try {
            Gson gson = new Gson();
            LogUtils.setTag("TAG", shared.getString(PRODUCT_CART_LIST, ""));
            ProductBean pBean = gson.fromJson(shared.getString(PRODUCT_CART_LIST, ""), ProductBean.class);
            if (pBean != null && pBean.data != null && pBean.data.cProductList != null && pBean.data.cProductList.size() > 0) {
                // The list is parsed fresh on each call, so changing it alters nothing stored
                // until it is passed to saveProduct2Cart.
                productList = pBean.data.cProductList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.setTag("TAG", e.toString() + "catch--Product");
        }
        return productList;
    }

    /**
     * Parses the cart the same way as getProductCart and keeps only the items whose check is true,
     * in stored order. It returns an empty list when nothing is checked or parsing fails.
     */
    public static ArrayList<Product> getCheckProductList(Context ctx) {
        ArrayList<Product> chekcProductList = new ArrayList<Product>();
        SharedPreferences shared = ctx.getSharedPreferences(PRODUCT_SHAREDPREFERENCES, Context.MODE_PRIVATE);

        try {
            Gson gson = new Gson();
            LogUtils.setTag("TAG", shared.getString(PRODUCT_CART_LIST, ""));
            ProductBean pBean = gson.fromJson(shared.getString(PRODUCT_CART_LIST, ""), ProductBean.class);
            if (pBean != null && pBean.data != null && pBean.data.cProductList != null && pBean.data.cProductList.size() > 0) {
                ArrayList<Product> allProductList = pBean.data.cProductList;
                for (int i = 0; i < allProductList.size(); i++) {
                    if (allProductList.get(i).check) {
                        chekcProductList.add(allProductList.get(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.setTag("TAG", e.toString() + "catch--Product");
        }
        return chekcProductList;
    }

    /**
     * Returns false until setFirst has been called once; nothing in this class resets it.
     */
    public static boolean getFirst(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(FIRST_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return shared.getBoolean(FIRST_OPNE, false);
    }

    public static void setFirst(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(FIRST_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(FIRST_OPNE, true);
        editor.apply();
    }
}
