package com.elrebex.stubserver;

import static com.elrebex.stubserver.StubServer.fail;
import static com.elrebex.stubserver.StubServer.list;
import static com.elrebex.stubserver.StubServer.map;
import static com.elrebex.stubserver.StubServer.ok;

import com.elrebex.stubserver.StubServer.Req;
import com.elrebex.stubserver.StubServer.Upload;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in server's app services: app config, the update check, feedback, ad attribution
 * reports, VIP prices and orders. Orders are created and kept; payment is a billing stand-in that
 * answers unpaid (no order is ever paid, no purchase token is accepted), so nobody turns VIP.
 * The update service's paths carry their own api/ and are asked at the host root: /api/upgrade/check.
 */
class App {
    private final StubServer server;
    private final AtomicLong orderIds = new AtomicLong(5000000);
    final List<Map<String, Object>> orders = Collections.synchronizedList(new ArrayList<>());
    final List<Map<String, Object>> feedback = Collections.synchronizedList(new ArrayList<>());
    final List<Map<String, Object>> adReports = Collections.synchronizedList(new ArrayList<>());

    App(StubServer server) {
        this.server = server;
        server.route("common/getAppConfig", req -> ok(server.content.all("appConfig").get(0)));
        server.route("upgrade/check", this::updateCheck);
        server.route("upgrade/confirm", req -> map("code", 0, "msg", "ok", "data", 1));
        server.route("common/feedBack", this::feedback);
        for (String kind : new String[]{"install", "register", "payment"}) {
            server.route("adv/report/" + kind, req -> {
                adReports.add(map("kind", kind, "ua", req.header("ua"), "body", req.text));
                return ok(null);
            });
        }
        server.route("common/listVipPrice", req -> list(server.content.where("vipPrices",
                o -> o.get("_type").getAsInt() == req.i("type", 0))));
        server.route("activity/getVipDiscountActivity", req -> ok(null));
        server.route("order/getPrice", req -> ok(price(req)));
        server.route("order/wxUnifiedOrder", req -> ok(order(req, "wechat")));
        server.route("order/aliUnifiedOrder", req -> ok(map("payInfo", "out_trade_no=" + order(req, "alipay").get("orderNo"))));
        server.route("order/googleUnifiedOrder", req -> ok(order(req, "google")));
        server.route("order/googlePurchase", req -> {
            server.accounts.user(req);
            req.need("purchaseToken");
            throw fail(3002, "purchase not verified: payment is not available on the stand-in server");
        });
    }

    /** The newer version kept for this package in the data folder, when the asking version is older; else no data. */
    private Object updateCheck(Req req) {
        JsonObject latest = null;
        for (JsonObject update : server.content.where("appUpdates", o -> o.get("_packageName").getAsString().equals(req.p("packageName")))) {
            latest = update;
        }
        boolean newer = latest != null && latest.get("versionCode").getAsInt() > req.i("versionCode", Integer.MAX_VALUE);
        return map("code", 0, "msg", "ok", "data", newer ? latest : null);
    }

    private Object feedback(Req req) throws Exception {
        Accounts.User user = server.accounts.optionalUser(req);
        String content = req.p("feedBackContent") == null ? "" : req.p("feedBackContent");
        Upload file = req.file("file");
        if (content.isEmpty() && file == null) {
            throw fail(400, "missing feedBackContent");
        }
        feedback.add(map("userId", user == null ? 0 : user.id, "content", content, "contact", req.p("feedBackContact"),
                "detail", req.p("feedBackDetailInfo"), "file", file == null ? null : server.store("feedback.zip", file.data)));
        System.out.println("[stubserver] feedback: " + content + (file == null ? "" : " (with photos)"));
        return ok(null);
    }

    private JsonObject product(Req req) {
        long productId = req.l("productId", -1);
        int productType = req.i("productType", 0);
        List<JsonObject> found = server.content.where("vipPrices",
                o -> productId <= 0 ? o.get("_productType").getAsInt() == productType : o.get("id").getAsLong() == productId);
        if (found.isEmpty()) {
            throw fail(3001, "no such product");
        }
        return found.get(0);
    }

    /** The product's price times buyNum; no coupon code is known to the stand-in. */
    private JsonObject price(Req req) {
        String coupon = req.p("couponCode");
        if (coupon != null && !coupon.isEmpty()) {
            throw fail(3003, "invalid coupon code");
        }
        JsonObject product = product(req);
        int buyNum = Math.max(1, req.i("buyNum", 1));
        float value = product.get("priceValue").getAsFloat() * buyNum;
        product.addProperty("priceValue", value);
        product.addProperty("price", String.format("%.2f", value));
        return product;
    }

    /** A kept, unpaid order; the payment parameters lead to a billing stand-in that never pays. */
    private Map<String, Object> order(Req req, String channel) {
        Accounts.User user = server.accounts.user(req);
        JsonObject product = price(req);
        String orderNo = String.valueOf(orderIds.incrementAndGet());
        Map<String, Object> order = map("orderNo", orderNo, "userId", user.id, "channel", channel, "productId", product.get("id").getAsLong(),
                "price", product.get("price").getAsString(), "paySource", req.p("paySource"), "paid", false);
        orders.add(order);
        System.out.println("[stubserver] " + channel + " order " + orderNo + " for product " + product.get("id").getAsLong() + ": unpaid");
        return map("orderNo", orderNo, "orderId", orderNo, "productId", product.get("id").getAsLong(), "price", product.get("price").getAsString(),
                "appid", "stub", "partnerid", "stub", "prepayid", "unpaid-" + orderNo, "noncestr", orderNo, "timestamp",
                System.currentTimeMillis() / 1000, "package", "Sign=WXPay", "sign", Ai.md5(orderNo));
    }
}
