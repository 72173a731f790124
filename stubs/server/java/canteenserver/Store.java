// Stands in for the canteen API server: the in-memory store, seeded from canteenserver/seed.json.
package canteenserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds this stub server's data in memory as public lists and maps of plain records, with one
 * shared id counter. seed() parses seed.json from the class's resources with Gson and copies each
 * non-static field of the parsed instance onto this store, so lists fetched before a reseed keep
 * the old contents, then restarts ids at 20000. newId hands out increasing numeric strings. Each
 * lookup scans its list in order and returns the first match, or null when none matches.
 */
public final class Store {
    public static class Area { public String areaId, areaName; public List<Area> areaList = new ArrayList<>(); }
    public static class Canteen { public String canteenId, canteenName, areaId, address, image; public double longitude, latitude; }
    public static class Category { public String cpCategoryId, cpCategoryName, image; public List<Category> children = new ArrayList<>(); }
    public static class Product {
        public String productId, canteenId, cpCategoryId, productName, barcode, introduction, desc;
        public double sellingPrice;
        public List<String> images = new ArrayList<>();
    }
    public static class Banner { public String bannerId, canteenId, bannerName, image, actionEnum, webUrl, productId; }
    public static class Notice { public String id, canteenId, announcementName, image, desc, createTime; }
    public static class Member {
        public String id, name, headimage, phone, password, canteenId, birthday, qqOpenid, wechatOpenid, pushId;
        public int integralAvailable;
    }
    public static class Coupon {
        public String cashCouponId, memberId, canteenId, title, status;
        public double amountMoney, deductionMoney;
        public long endTime;
    }
    public static class Line { public String productId, productName, productImage; public double sellingPrice; public int quantity; }
    public static class Order {
        public String orderId, orderNo, memberId, canteenId, orderStatueEnum, payStatueEnum, payTypeEnum, payT, createT;
        public String remarks, cashCouponId, fraction, comment;
        public double productMoney, cashCouponMoney, integralMoney, orderMoney;
        public int useIntegral;
        public List<Line> productInfo = new ArrayList<>();
    }
    public static class Question { public String id, type, title, qa, qb, qc, qd; }
    public static class Questionnaire {
        public String id, canteenId, title, status, desc, startTime, endTime;
        public List<Question> questions = new ArrayList<>();
        /** memberId -> (questionId -> answer) */
        public Map<String, Map<String, String>> answers = new HashMap<>();
    }
    public static class Complaint {
        public String id, memberId, canteenId, canteenName, desc, createTime, reply, replyTime;
        public List<String> imageList = new ArrayList<>();
    }
    public static class Version { public int versionCode; public String desc, url; }
    public static class Upload { public String contentType; public byte[] bytes; }

    public List<Area> areas = new ArrayList<>();
    public List<Canteen> canteens = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Member> members = new ArrayList<>();
    public List<Coupon> coupons = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Questionnaire> questionnaires = new ArrayList<>();
    public List<Complaint> complaints = new ArrayList<>();
    public Version version = new Version();
    /** seeded text files served under the server root (web pages, the app package), path -> content */
    public Map<String, String> pages = new HashMap<>();
    /** uploaded files, path ("upload/N.jpg") -> file */
    public Map<String, Upload> uploads = new HashMap<>();
    /** verification codes, phone + "|" + type -> code */
    public Map<String, String> codes = new HashMap<>();
    private int nextId = 20000;

    Store() {
    }

    /** Replaces every collection with a fresh copy of seed.json. */
    synchronized void seed() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            Store fresh = new Gson().fromJson(in, Store.class);
            for (Field f : Store.class.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(this, f.get(fresh));
                }
            }
            nextId = 20000;
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public synchronized Member member(String id) {
        for (Member m : members) if (m.id.equals(id)) return m;
        return null;
    }

    public synchronized Member memberByPhone(String phone) {
        for (Member m : members) if (phone != null && phone.equals(m.phone)) return m;
        return null;
    }

    public synchronized Canteen canteen(String id) {
        for (Canteen c : canteens) if (c.canteenId.equals(id)) return c;
        return null;
    }

    public synchronized Product product(String id) {
        for (Product p : products) if (p.productId.equals(id)) return p;
        return null;
    }

    public synchronized Coupon coupon(String id) {
        for (Coupon c : coupons) if (c.cashCouponId.equals(id)) return c;
        return null;
    }

    public synchronized Order order(String id) {
        for (Order o : orders) if (o.orderId.equals(id)) return o;
        return null;
    }

    public synchronized Complaint complaint(String id) {
        for (Complaint c : complaints) if (c.id.equals(id)) return c;
        return null;
    }

    public synchronized Questionnaire questionnaire(String id) {
        for (Questionnaire q : questionnaires) if (q.id.equals(id)) return q;
        return null;
    }

    /** The last code "sent" to the phone for the type (Register, RetrievePassword, BindingPhone), or null. */
    public synchronized String lastCode(String phone, String type) {
        return codes.get(phone + "|" + type);
    }

    public synchronized void setVersionCode(int versionCode) {
        version.versionCode = versionCode;
    }
}
