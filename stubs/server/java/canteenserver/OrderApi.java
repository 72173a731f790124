// Stands in for the canteen API server: order prices, placing, listing, detail, delete, comment, counts and payment.
package canteenserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static canteenserver.ApiServer.cents;
import static canteenserver.ApiServer.envelope;
import static canteenserver.ApiServer.fail;
import static canteenserver.ApiServer.money;
import static canteenserver.ApiServer.obj;
import static canteenserver.ApiServer.ok;

final class OrderApi {
    private static final String O = "order/order/";
    /** 每单最多使用的积分（与客户端一致），100 积分抵 1 元 */
    static final int MAX_INTEGRAL = 500;

    static void register(Map<String, ApiServer.Api> m) {
        m.put(O + "calculateOrderPrice", OrderApi::calculate);
        m.put(O + "placeOrder", OrderApi::place);
        m.put(O + "findOrderList", OrderApi::list);
        m.put(O + "findOrderDetaileById", OrderApi::detail);
        m.put(O + "deleteMoreOrder", OrderApi::delete);
        m.put(O + "saveOrderComment", OrderApi::comment);
        m.put(O + "findOrderAndCashCouponCount", OrderApi::counts);
        m.put(O + "payOrder", OrderApi::pay);
    }

    /** The price of an order in cents, computed from the store; error is set when it cannot be placed. */
    static final class Price {
        String error;
        Store.Coupon coupon;
        long productMoney, deduction, integralMoney, orderMoney;
        int integral;
        final List<Store.Line> lines = new ArrayList<>();

        JsonObject json() {
            return obj("productMoney", money(productMoney), "decuctionMoney", money(deduction),
                    "integralMoney", money(integralMoney), "orderMoney", money(orderMoney));
        }
    }

    private static Price price(ApiServer.Req r, Store.Member member) {
        Price price = new Price();
        String canteenId = r.p("canteenId");
        try {
            JsonReader reader = new JsonReader(new StringReader(r.p("productInfo")));
            reader.setLenient(true);
            JsonArray info = new JsonParser().parse(reader).getAsJsonArray();
            for (JsonElement e : info) {
                JsonObject o = e.getAsJsonObject();
                Store.Product p = r.store.product(o.get("productId").getAsString());
                int quantity = Integer.parseInt(o.get("quantity").getAsString());
                if (p == null || !p.canteenId.equals(canteenId)) {
                    price.error = "商品不存在";
                } else if (quantity < 1) {
                    price.error = "商品数量有误";
                } else {
                    Store.Line line = new Store.Line();
                    line.productId = p.productId;
                    line.productName = p.productName;
                    line.productImage = p.images.isEmpty() ? "" : p.images.get(0);
                    line.sellingPrice = p.sellingPrice;
                    line.quantity = quantity;
                    price.lines.add(line);
                    price.productMoney += cents(p.sellingPrice) * quantity;
                }
            }
        } catch (RuntimeException e) {
            price.error = "商品信息有误";
        }
        if (price.error == null && price.lines.isEmpty()) price.error = "请选择商品";
        if (!r.p("cashCouponId").isEmpty()) {
            Store.Coupon c = r.store.coupon(r.p("cashCouponId"));
            if (c != null && c.memberId.equals(member.id) && c.canteenId.equals(canteenId)
                    && "UnUsed".equals(ShopApi.couponState(c)) && price.productMoney >= cents(c.amountMoney)) {
                price.coupon = c;
                price.deduction = Math.min(cents(c.deductionMoney), price.productMoney);
            } else if (price.error == null) {
                price.error = "该现金券不可用";
            }
        }
        // 最大可用积分：（商品金额 - 优惠券金额）* 100 - 1，且不超过会员积分和每单上限
        long cap = Math.min(Math.min(member.integralAvailable, MAX_INTEGRAL), Math.max(0, price.productMoney - price.deduction - 1));
        price.integral = (int) Math.max(0, Math.min(r.i("useIntegral", 0), cap));
        price.integralMoney = price.integral; // 100 积分 = 1 元 = 100 分
        price.orderMoney = price.productMoney - price.deduction - price.integralMoney;
        return price;
    }

    private static Object calculate(ApiServer.Req r) {
        Store.Member m = r.store.member(r.p("memberId"));
        if (m == null) return envelope(200, "请先登录", new Price().json());
        Price price = price(r, m);
        return price.error == null ? ok(price.json(), "计算成功") : envelope(200, price.error, price.json());
    }

    private static Object place(ApiServer.Req r) {
        Store.Member m = r.store.member(r.p("memberId"));
        if (m == null) return fail(200, "请先登录");
        if (MemberApi.isEmpty(m.phone)) return fail(101, "必须要先绑定手机号，否则无法购物！");
        Price price = price(r, m);
        if (price.error != null) return fail(200, price.error);
        Store.Order o = new Store.Order();
        o.orderId = r.store.newId();
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.orderId;
        o.memberId = m.id;
        o.canteenId = r.p("canteenId");
        o.orderStatueEnum = "UNPAID";
        o.payStatueEnum = "UNPAID";
        o.payTypeEnum = "";
        o.payT = "";
        o.createT = ApiServer.now();
        o.remarks = r.p("remarks");
        o.fraction = "";
        o.comment = "";
        o.productInfo = price.lines;
        o.productMoney = price.productMoney / 100.0;
        o.cashCouponId = price.coupon == null ? "" : price.coupon.cashCouponId;
        o.cashCouponMoney = price.deduction / 100.0;
        o.useIntegral = price.integral;
        o.integralMoney = price.integralMoney / 100.0;
        o.orderMoney = price.orderMoney / 100.0;
        if (price.coupon != null) price.coupon.status = "Used";
        m.integralAvailable -= price.integral;
        r.store.orders.add(o);
        return ok(obj("orderId", o.orderId, "orderNo", o.orderNo, "orderMoney", money(price.orderMoney)), "下单成功");
    }

    private static Store.Order ownOrder(ApiServer.Req r, String orderId) {
        Store.Order o = r.store.order(orderId);
        return o != null && o.memberId.equals(r.p("memberId")) ? o : null;
    }

    private static List<JsonObject> lines(ApiServer.Req r, Store.Order o) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Line l : o.productInfo) {
            list.add(obj("productId", l.productId, "productName", l.productName, "productImage", r.url(l.productImage),
                    "sellingPrice", money(cents(l.sellingPrice)), "quantity", l.quantity));
        }
        return list;
    }

    private static Object list(ApiServer.Req r) {
        String status = r.p("status").isEmpty() ? "ALL" : r.p("status");
        JsonArray list = new JsonArray();
        for (int i = r.store.orders.size() - 1; i >= 0; i--) {
            Store.Order o = r.store.orders.get(i);
            if (!o.memberId.equals(r.p("memberId")) || !"ALL".equals(status) && !status.equals(o.orderStatueEnum)) continue;
            list.add(obj("orderId", o.orderId, "orderNo", o.orderNo, "orderStatue", o.orderStatueEnum,
                    "orderStatueEnum", o.orderStatueEnum, "payStatueEnum", o.payStatueEnum,
                    "orderMoney", money(cents(o.orderMoney)), "createT", o.createT, "productInfo", lines(r, o)));
        }
        return ok(list, "查询成功");
    }

    private static Object detail(ApiServer.Req r) {
        Store.Order o = ownOrder(r, r.p("orderId"));
        if (o == null) return fail(200, "订单不存在");
        Store.Canteen c = r.store.canteen(o.canteenId);
        return ok(obj("orderId", o.orderId, "orderNo", o.orderNo, "orderMoney", money(cents(o.orderMoney)),
                "orderStatue", o.orderStatueEnum, "orderStatueEnum", o.orderStatueEnum, "payStatueEnum", o.payStatueEnum,
                "payTypeEnum", o.payTypeEnum, "payT", o.payT, "remarks", o.remarks, "productInfo", lines(r, o),
                "productMoney", money(cents(o.productMoney)), "integralMoney", money(cents(o.integralMoney)),
                "cashCouponMoney", money(cents(o.cashCouponMoney)), "fraction", o.fraction, "comment", o.comment,
                "createT", o.createT, "canteenName", c == null ? "" : c.canteenName), "查询成功");
    }

    private static Object delete(ApiServer.Req r) {
        List<Store.Order> gone = new ArrayList<>();
        for (String id : r.p("orderIds").split(",")) {
            Store.Order o = ownOrder(r, id.trim());
            if (o == null) return fail(200, "订单不存在");
            if (!"UNPAID".equals(o.orderStatueEnum) && !"SUCCESS".equals(o.orderStatueEnum)) return fail(200, "该订单不能删除");
            gone.add(o);
        }
        for (Store.Order o : gone) {
            if ("UNPAID".equals(o.orderStatueEnum)) {
                // 未付款的订单删除后退回现金券和积分
                Store.Coupon c = r.store.coupon(o.cashCouponId);
                if (c != null) c.status = "UnUsed";
                Store.Member m = r.store.member(o.memberId);
                if (m != null) m.integralAvailable += o.useIntegral;
            }
            r.store.orders.remove(o);
        }
        return ok(new JsonObject(), "删除成功");
    }

    private static Object comment(ApiServer.Req r) {
        Store.Order o = ownOrder(r, r.p("orderId"));
        if (o == null) return fail(200, "订单不存在");
        if (!"UNCOMMENTED".equals(o.orderStatueEnum)) return fail(200, "该订单不能评价");
        int fraction = r.i("fraction", 0);
        if (fraction < 1 || fraction > 5) return fail(200, "请选择评分");
        if (r.p("comment").isEmpty()) return fail(200, "请输入评价内容");
        o.fraction = String.valueOf(fraction);
        o.comment = r.p("comment");
        o.orderStatueEnum = "SUCCESS";
        return ok(new JsonObject(), "评价成功");
    }

    private static Object counts(ApiServer.Req r) {
        int unPaid = 0, unReceive = 0, unCommented = 0, couponSum = 0;
        for (Store.Order o : r.store.orders) {
            if (!o.memberId.equals(r.p("memberId"))) continue;
            if ("UNPAID".equals(o.orderStatueEnum)) unPaid++;
            if ("UNRECEIVE".equals(o.orderStatueEnum)) unReceive++;
            if ("UNCOMMENTED".equals(o.orderStatueEnum)) unCommented++;
        }
        // 与现金券列表一致：只数会员所绑定食堂的未使用、未过期现金券
        Store.Member m = r.store.member(r.p("memberId"));
        for (Store.Coupon c : r.store.coupons) {
            if (m != null && c.memberId.equals(m.id) && c.canteenId.equals(m.canteenId) && "UnUsed".equals(ShopApi.couponState(c))) couponSum++;
        }
        return ok(obj("unPaidSum", unPaid, "unReceiveSum", unReceive, "unCommentedSum", unCommented, "couponSum", couponSum), "查询成功");
    }

    private static Object pay(ApiServer.Req r) {
        Store.Order o = ownOrder(r, r.p("orderId"));
        if (o == null) return fail(200, "订单不存在");
        if (!"UNPAID".equals(o.orderStatueEnum)) return fail(200, "该订单已付款");
        String type = r.p("payType");
        if ("CASH".equals(type)) {
            // 到食堂现金付款：记为已付款，等待取餐
            o.payTypeEnum = "CASH";
            o.payStatueEnum = "PAID";
            o.payT = ApiServer.now();
            o.orderStatueEnum = "UNRECEIVE";
            return ok(obj("orderId", o.orderId, "orderNo", o.orderNo, "orderMoney", money(cents(o.orderMoney))), "现金付款已记录，请到食堂取餐");
        }
        if ("WECHAT".equals(type)) {
            // 微信统一下单的应答（XML 原样返回，客户端自己包装）；支付服务没有重建，订单保持待付款
            String nonce = UUID.randomUUID().toString().replace("-", "");
            // This reply omits the appid, mch_id and sign fields that a WeChat Pay unified-order
            // response carries, and its prepay_id is built here from a random value and the order
            // id instead of being issued by WeChat, so a client cannot complete a real WeChat
            // payment with it.
            return "<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[OK]]></return_msg>"
                    + "<result_code><![CDATA[SUCCESS]]></result_code><nonce_str><![CDATA[" + nonce.substring(0, 16) + "]]></nonce_str>"
                    + "<prepay_id><![CDATA[wx" + nonce.substring(16) + o.orderId + "]]></prepay_id>"
                    + "<trade_type><![CDATA[APP]]></trade_type></xml>";
        }
        if ("ALIPAY".equals(type)) return fail(200, "支付宝支付未完成，订单仍待付款");
        return fail(200, "不支持的支付方式");
    }
}
