// Stands in for the canteen API server: areas, canteens, products, banners, notices, coupons, complaints, questionnaires, version.
package canteenserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static canteenserver.ApiServer.cents;
import static canteenserver.ApiServer.fail;
import static canteenserver.ApiServer.money;
import static canteenserver.ApiServer.obj;
import static canteenserver.ApiServer.ok;

final class ShopApi {
    /** Page sizes: products of a home category, and search. */
    static final int CATEGORY_PAGE_SIZE = 3, SEARCH_PAGE_SIZE = 6;
    private static final String P = "canteen/canteenProductCategory/";

    static void register(Map<String, ApiServer.Api> m) {
        m.put("canteen/canteen/getFirstAreaList", ShopApi::areas);
        m.put("canteen/canteen/getCanteenList", ShopApi::canteens);
        m.put("canteen/canteen/bindingCanteen", ShopApi::bindCanteen);
        m.put(P + "getCanteenProductCategoryList", ShopApi::categories);
        m.put(P + "getCanteenProductList", ShopApi::productsOfCategory);
        m.put(P + "getCanteenProductListByOneId", ShopApi::productsOfFirstCategory);
        m.put(P + "findCanteenProductListData", ShopApi::searchProducts);
        m.put(P + "getCanteenProductDetail", ShopApi::productDetail);
        m.put("banner/banner/getBannerList", ShopApi::banners);
        m.put("notice/notice/findNoticeList", ShopApi::notices);
        m.put("version/version/getNewVersion", ShopApi::newVersion);
        m.put("cashcoupon/cashcoupon/findCashCouponSubList", ShopApi::coupons);
        m.put("complaint/complaint/findComplaintList", ShopApi::complaints);
        m.put("complaint/complaint/saveUserComplaint", ShopApi::saveComplaint);
        m.put("img/file/uploadFile", ShopApi::uploadImage);
        m.put("questionnaire/question/getQuestionnaireList", ShopApi::questionnaires);
        m.put("questionnaire/question/getQuestionList", ShopApi::questions);
        m.put("questionnaire/question/saveQuestionnaire", ShopApi::saveQuestionnaire);
    }

    // ---- areas and canteens ----

    private static Object areas(ApiServer.Req r) {
        JsonArray list = new JsonArray();
        for (Store.Area a : r.store.areas) {
            List<JsonObject> children = new ArrayList<>();
            for (Store.Area c : a.areaList) children.add(obj("areaId", c.areaId, "areaName", c.areaName, "areaList", new JsonArray()));
            list.add(obj("areaId", a.areaId, "areaName", a.areaName, "areaList", children));
        }
        return ok(list, "查询成功");
    }

    private static double km(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static Object canteens(ApiServer.Req r) {
        final double lon = r.d("longitude", 113.39), lat = r.d("latitude", 23.13);
        List<Store.Canteen> all = new ArrayList<>(r.store.canteens);
        Collections.sort(all, new Comparator<Store.Canteen>() {
            public int compare(Store.Canteen a, Store.Canteen b) {
                return Double.compare(km(lon, lat, a.longitude, a.latitude), km(lon, lat, b.longitude, b.latitude));
            }
        });
        // 没有选择地区时，取离用户最近的食堂所在的地区
        String areaId = r.p("areaId").isEmpty() && !all.isEmpty() ? all.get(0).areaId : r.p("areaId");
        String areaName = "";
        List<String> inArea = new ArrayList<>();
        for (Store.Area a : r.store.areas) {
            for (Store.Area c : a.areaList) {
                if (a.areaId.equals(areaId) || c.areaId.equals(areaId)) inArea.add(c.areaId);
                if (c.areaId.equals(areaId)) areaName = c.areaName;
            }
            if (a.areaId.equals(areaId)) areaName = a.areaName;
        }
        List<JsonObject> list = new ArrayList<>();
        for (Store.Canteen c : all) {
            if (!inArea.contains(c.areaId)) continue;
            double d = Math.round(km(lon, lat, c.longitude, c.latitude) * 10) / 10.0;
            list.add(obj("canteenId", c.canteenId, "canteenName", c.canteenName, "canteenImage", r.url(c.image),
                    "distance", d, "address", c.address));
        }
        return ok(obj("areaName", areaName, "canteenList", list), "查询成功");
    }

    private static Object bindCanteen(ApiServer.Req r) {
        Store.Member m = r.store.member(r.p("id"));
        if (m == null) return fail(200, "请先登录");
        if (r.store.canteen(r.p("canteenId")) == null) return fail(200, "食堂不存在");
        m.canteenId = r.p("canteenId");
        return ok(new JsonObject(), "绑定食堂成功");
    }

    // ---- categories and products ----

    private static List<Store.Product> productsOf(ApiServer.Req r, String canteenId) {
        List<Store.Product> list = new ArrayList<>();
        for (Store.Product p : r.store.products) if (p.canteenId.equals(canteenId)) list.add(p);
        return list;
    }

    private static boolean inCategory(Store.Product p, Store.Category c) {
        if (p.cpCategoryId.equals(c.cpCategoryId)) return true;
        for (Store.Category child : c.children) if (p.cpCategoryId.equals(child.cpCategoryId)) return true;
        return false;
    }

    private static Object categories(ApiServer.Req r) {
        List<Store.Product> products = productsOf(r, r.p("canteenId"));
        List<JsonObject> list = new ArrayList<>();
        for (Store.Category c : r.store.categories) {
            List<JsonObject> children = new ArrayList<>();
            for (Store.Category child : c.children) {
                for (Store.Product p : products) {
                    if (inCategory(p, child)) {
                        children.add(category(r, child, new ArrayList<JsonObject>()));
                        break;
                    }
                }
            }
            if (!children.isEmpty()) list.add(category(r, c, children));
        }
        return ok(obj("cpCategoryList", list), "查询成功");
    }

    private static JsonObject category(ApiServer.Req r, Store.Category c, List<JsonObject> children) {
        return obj("cpCategoryId", c.cpCategoryId, "cpCategoryName", c.cpCategoryName, "cpCategoryImage", r.url(c.image), "cpCategoryList", children);
    }

    /** A product as bean.Product reads it in lists. */
    static JsonObject item(ApiServer.Req r, Store.Product p) {
        return obj("productId", p.productId, "productName", p.productName,
                "productImage", r.url(p.images.isEmpty() ? "" : p.images.get(0)), "sellingPrice", money(cents(p.sellingPrice)));
    }

    private static Object productsOfCategory(ApiServer.Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Product p : productsOf(r, r.p("canteenId"))) {
            if (p.cpCategoryId.equals(r.p("cpCategoryId"))) list.add(item(r, p));
        }
        return ok(obj("cProductList", list), "查询成功");
    }

    /** One page (1-based) of the products: {totalPages, currentPages, <listName>: [...]}. */
    private static JsonObject page(ApiServer.Req r, List<Store.Product> all, String listName, int size) {
        int page = Math.max(1, r.i("page", 1));
        int total = Math.max(1, (all.size() + size - 1) / size);
        List<JsonObject> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(item(r, all.get(i)));
        return obj("totalPages", total, "currentPages", page, listName, list);
    }

    private static Object productsOfFirstCategory(ApiServer.Req r) {
        Store.Category category = null;
        for (Store.Category c : r.store.categories) if (c.cpCategoryId.equals(r.p("cpCategoryId"))) category = c;
        List<Store.Product> found = new ArrayList<>();
        for (Store.Product p : productsOf(r, r.p("canteenId"))) if (category != null && inCategory(p, category)) found.add(p);
        return ok(page(r, found, "canteenProductList", CATEGORY_PAGE_SIZE), "查询成功");
    }

    private static Object searchProducts(ApiServer.Req r) {
        String keyword = r.p("keyword");
        long min = cents(r.d("minPrice", 0)), max = cents(r.d("maxrice", Double.MAX_VALUE / 1000));
        List<Store.Product> found = new ArrayList<>();
        for (Store.Product p : productsOf(r, r.p("canteenId"))) {
            long price = cents(p.sellingPrice);
            if ((p.productName.contains(keyword) || keyword.equals(p.barcode)) && price >= min && price <= max) found.add(p);
        }
        final int sign = "FromHighToLow".equals(r.p("sortEnum")) ? -1 : "FromLowToHigh".equals(r.p("sortEnum")) ? 1 : 0;
        Collections.sort(found, new Comparator<Store.Product>() {
            public int compare(Store.Product a, Store.Product b) {
                return sign * Double.compare(a.sellingPrice, b.sellingPrice);
            }
        });
        return ok(page(r, found, "productList", SEARCH_PAGE_SIZE), "查询成功");
    }

    private static Object productDetail(ApiServer.Req r) {
        Store.Product p = r.store.product(r.p("canteenProductId"));
        if (p == null || !r.p("canteenId").isEmpty() && !p.canteenId.equals(r.p("canteenId"))) return fail(200, "商品不存在");
        List<JsonObject> images = new ArrayList<>();
        for (String image : p.images) images.add(obj("image", r.url(image)));
        return ok(obj("productId", p.productId, "productName", p.productName, "sellingPrice", money(cents(p.sellingPrice)),
                "barcode", p.barcode, "introduction", p.introduction, "desc", r.html(p.desc), "productImage", images), "查询成功");
    }

    // ---- banners, notices, version ----

    private static Object banners(ApiServer.Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Banner b : r.store.banners) {
            if (!b.canteenId.equals(r.p("canteenId"))) continue;
            list.add(obj("bannerId", b.bannerId, "bannerName", b.bannerName, "bannerImage", r.url(b.image),
                    "actionEnum", b.actionEnum, "webUrl", r.html(b.webUrl), "productId", b.productId));
        }
        return ok(obj("bannerList", list), "查询成功");
    }

    private static Object notices(ApiServer.Req r) {
        List<JsonObject> list = new ArrayList<>();
        if (r.i("page", 1) <= 1) {
            for (Store.Notice n : r.store.notices) {
                if (!n.canteenId.equals(r.p("canteenId"))) continue;
                list.add(0, obj("id", n.id, "announcementName", n.announcementName, "announcementImage", r.url(n.image),
                        "desc", r.html(n.desc), "createTime", n.createTime));
            }
        }
        return ok(obj("announcementList", list), "查询成功");
    }

    private static Object newVersion(ApiServer.Req r) {
        Store.Version v = r.store.version;
        if (v.versionCode <= r.i("appVersion", 0)) return fail(200, "已是最新版本");
        return ok(obj("versionCode", v.versionCode, "desc", v.desc, "url", r.url(v.url)), "发现新版本");
    }

    // ---- coupons ----

    /** UnUsed = unused and not expired; Used; Expired = unused and past its end time. */
    static String couponState(Store.Coupon c) {
        if (!"UnUsed".equals(c.status)) return c.status;
        return c.endTime < System.currentTimeMillis() ? "Expired" : "UnUsed";
    }

    private static Object coupons(ApiServer.Req r) {
        String status = r.p("status").isEmpty() ? "UnUsed" : r.p("status");
        List<JsonObject> list = new ArrayList<>();
        for (Store.Coupon c : r.store.coupons) {
            if (!c.memberId.equals(r.p("memberId")) || !c.canteenId.equals(r.p("canteenId")) || !status.equals(couponState(c))) continue;
            list.add(obj("cashCouponId", c.cashCouponId, "title", c.title, "endTime", c.endTime,
                    "amountMoney", money(cents(c.amountMoney)), "deductionMoney", money(cents(c.deductionMoney))));
        }
        return ok(obj("cashCouponList", list), "查询成功");
    }

    // ---- complaints ----

    private static Object complaints(ApiServer.Req r) {
        List<JsonObject> list = new ArrayList<>();
        if (r.i("page", 1) <= 1) {
            for (Store.Complaint c : r.store.complaints) {
                if (!c.memberId.equals(r.p("memberId"))) continue;
                List<String> images = new ArrayList<>();
                for (String image : c.imageList) images.add(r.url(image));
                list.add(0, obj("id", c.id, "desc", c.desc, "createTime", c.createTime, "reply", c.reply,
                        "replyTime", c.replyTime, "canteenName", c.canteenName, "imageList", images));
            }
        }
        return ok(obj("complaintList", list), "查询成功");
    }

    private static Object saveComplaint(ApiServer.Req r) {
        if (r.store.member(r.p("memberId")) == null) return fail(200, "请先登录");
        if (r.p("desc").isEmpty()) return fail(200, "请输入投诉内容");
        Store.Canteen canteen = r.store.canteen(r.p("canteenId"));
        Store.Complaint c = new Store.Complaint();
        c.id = r.store.newId();
        c.memberId = r.p("memberId");
        c.canteenId = r.p("canteenId");
        c.canteenName = canteen == null ? "" : canteen.canteenName;
        c.desc = r.p("desc");
        c.createTime = ApiServer.now();
        c.reply = "";
        c.replyTime = "";
        r.store.complaints.add(c);
        return ok(obj("id", c.id), "提交成功");
    }

    private static Object uploadImage(ApiServer.Req r) {
        Store.Complaint c = null;
        if ("complaint_image".equals(r.p("bizType"))) {
            c = r.store.complaint(r.p("id"));
            if (c == null) return fail(200, "投诉不存在");
        }
        String ref = MemberApi.saveUpload(r);
        if (ref == null) return fail(200, "请选择图片");
        if (c != null) c.imageList.add(ref);
        return ok(obj("image", r.url(ref)), "上传成功");
    }

    // ---- questionnaires ----

    private static Object questionnaires(ApiServer.Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Questionnaire q : r.store.questionnaires) {
            if (!q.canteenId.equals(r.p("canteentId")) || !r.p("status").isEmpty() && !q.status.equals(r.p("status"))) continue;
            list.add(obj("id", q.id, "title", q.title, "status", "DOING".equals(q.status) ? "进行中" : "已结束",
                    "desc", q.desc, "startTime", q.startTime, "endTime", q.endTime));
        }
        return ok(obj("questionnaireList", list), "查询成功");
    }

    private static Object questions(ApiServer.Req r) {
        Store.Questionnaire q = r.store.questionnaire(r.p("questionnaireId"));
        if (q == null) return fail(200, "问卷不存在");
        List<JsonObject> list = new ArrayList<>();
        for (Store.Question x : q.questions) {
            list.add(obj("id", x.id, "type", x.type, "title", x.title, "qa", x.qa, "qb", x.qb, "qc", x.qc, "qd", x.qd));
        }
        return ok(obj("questionList", list), "查询成功");
    }

    private static Object saveQuestionnaire(ApiServer.Req r) {
        if (r.store.member(r.p("memberId")) == null) return fail(200, "请先登录");
        Store.Questionnaire q = r.store.questionnaire(r.p("questionnaireId"));
        if (q == null || !"DOING".equals(q.status)) return fail(200, "问卷不存在或已结束");
        if (q.answers.containsKey(r.p("memberId"))) return fail(200, "您已提交过该问卷");
        Map<String, String> answers = new HashMap<>();
        try {
            for (JsonElement e : new JsonParser().parse(r.p("answerList")).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                String answer = a.has("answer") && !a.get("answer").isJsonNull() ? a.get("answer").getAsString() : "";
                answers.put(a.get("id").getAsString(), "null".equals(answer) ? "" : answer);
            }
        } catch (RuntimeException e) {
            return fail(200, "答案格式错误");
        }
        for (Store.Question x : q.questions) {
            if (!answers.containsKey(x.id)) return fail(200, "请回答所有问题");
        }
        q.answers.put(r.p("memberId"), answers);
        return ok(new JsonObject(), "问卷提交成功");
    }
}
