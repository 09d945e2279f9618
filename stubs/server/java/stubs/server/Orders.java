/*
 * Server stand-in for the app's backend (replaces the real PHP server behind /app/*.php):
 * cart, delivery addresses and orders with their status changes (api.md section 13). Payment providers are
 * stand-ins that answer "unpaid": nothing here moves an order from status 1 (unpaid) to 2 (paid).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Orders {
    private Orders() {
    }

    static final String[] DSTATUS = {"已取消", "待付款", "待发货", "已发货", "交易成功", "已评价", "已退款", "待评价", "已关闭", "已完成"};

    static void register(Map<String, StubServer.Handler> r) {
        r.put("getCartList.php", Orders::getCartList);
        r.put("postCart.php", Orders::postCart);
        r.put("postChangeCartNumber.php", Orders::postChangeCartNumber);
        r.put("delCart.php", Orders::delCart);
        r.put("getAddressList.php", Orders::getAddressList);
        r.put("postAddress.php", Orders::postAddress);
        r.put("delAddress.php", Orders::delAddress);
        r.put("getOrder.php", Orders::getOrder);
        r.put("postOrder.php", Orders::postOrder);
        r.put("getOrderList.php", Orders::getOrderList);
        r.put("getOrderDetail.php", Orders::getOrderDetail);
        r.put("postOrderStatus.php", Orders::postOrderStatus);
        r.put("delOrder.php", Orders::delOrder);
        r.put("getOrderCount.php", Orders::getOrderCount);
    }

    // ---- cart ---------------------------------------------------------------------------------

    static JsonObject sku(JsonObject product, int skuid) {
        for (JsonObject s : J.objs(J.arr(product, "sku"))) if (J.i(s, "id") == skuid) return s;
        return null;
    }

    /** Product and SKU of a line; refuses unknown ones and one's own goods. */
    static JsonObject[] goods(State st, JsonObject me, int itemid, int skuid) {
        JsonObject p = State.byId(st.products, itemid);
        if (p == null) throw Req.fail("商品不存在");
        if (J.i(p, "userid") == Accounts.uid(me)) throw Req.fail("不能购买自己的商品");
        JsonObject s = sku(p, skuid);
        if (s == null && J.arr(p, "sku").size() > 0) throw Req.fail("请选择商品规格");
        return new JsonObject[]{p, s};
    }

    static String price(JsonObject[] g) {
        return g[1] != null ? J.s(g[1], "price") : J.s(g[0], "price");
    }

    static JsonElement postCart(Req q) {
        State st = q.st;
        JsonObject me = q.user();
        int itemid = q.i("itemid", 0), skuid = q.i("skuid", 0), number = q.i("number", 1);
        goods(st, me, itemid, skuid);
        if (number < 1) throw Req.fail("数量至少为1");
        for (JsonObject c : st.carts)
            if (J.i(c, "userid") == Accounts.uid(me) && J.i(c, "itemid") == itemid && J.i(c, "skuid") == skuid) {
                c.addProperty("number", J.i(c, "number") + number);
                return J.o("cartid", J.i(c, "id"));
            }
        int id = st.nextId("carts");
        st.carts.add(J.o("id", id, "userid", Accounts.uid(me), "itemid", itemid, "skuid", skuid, "number", number, "addtime", State.now()));
        return J.o("cartid", id);
    }

    static JsonElement getCartList(Req q) {
        State st = q.st;
        int myId = Accounts.uid(q.user()), lines = 0;
        Map<Integer, JsonObject> bySeller = new LinkedHashMap<>();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : st.carts) if (J.i(c, "userid") == myId) mine.add(0, c);
        for (JsonObject c : mine) {
            JsonObject p = State.byId(st.products, J.i(c, "itemid"));
            if (p == null) continue;
            JsonObject s = sku(p, J.i(c, "skuid"));
            JsonObject seller = st.userById(J.i(p, "userid"));
            JsonObject group = bySeller.computeIfAbsent(J.i(p, "userid"), k -> J.o("userid", k, "sellname", J.s(seller, "truename"),
                    "sellcom", J.s(seller, "company"), "cartlist", new JsonArray()));
            J.arr(group, "cartlist").add(J.o("id", J.i(c, "id"), "itemid", J.i(p, "itemid"), "typeid", J.i(p, "typeid"),
                    "typename", J.i(p, "typeid") == 1 ? "样品" : "产品", "title", J.s(p, "title"), "skuid", J.i(c, "skuid"),
                    "skuname", s == null ? "" : J.s(s, "name"), "price", price(new JsonObject[]{p, s}), "number", J.i(c, "number"),
                    "unit", J.s(p, "unit"), "thumb", st.thumb(p), "addtime", J.l(c, "addtime"), "adddate", State.date(J.l(c, "addtime"))));
            lines++;
        }
        return J.o("page", J.o("pageid", 1, "pagetotal", lines), "rslist", J.a(bySeller.values()));
    }

    static JsonObject ownLine(State st, JsonObject me, int id) {
        for (JsonObject c : st.carts) if (J.i(c, "id") == id && J.i(c, "userid") == Accounts.uid(me)) return c;
        throw Req.fail("购物车中没有该商品");
    }

    static JsonElement postChangeCartNumber(Req q) {
        JsonObject me = q.user();
        List<Map<String, String>> changes = q.rows("changes");
        if (changes.isEmpty()) throw Req.fail("没有要修改的商品");
        List<JsonObject> lines = new ArrayList<>();
        for (Map<String, String> ch : changes) {
            lines.add(ownLine(q.st, me, parse(ch.get("cartid"))));
            if (parse(ch.get("number")) < 1) throw Req.fail("数量至少为1");
        }
        for (int k = 0; k < lines.size(); k++) lines.get(k).addProperty("number", parse(changes.get(k).get("number")));
        return J.o("count", lines.size());
    }

    static JsonElement delCart(Req q) {
        JsonObject me = q.user();
        List<String> ids = q.list("id");
        if (ids.isEmpty()) throw Req.fail("请选择商品");
        List<JsonObject> lines = new ArrayList<>();
        for (String id : ids) lines.add(ownLine(q.st, me, parse(id)));
        q.st.carts.removeAll(lines);
        return J.o("count", lines.size());
    }

    static int parse(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- addresses ----------------------------------------------------------------------------

    static List<JsonObject> myAddresses(State st, JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.addresses) if (J.i(a, "userid") == Accounts.uid(me)) out.add(a);
        out.sort(Comparator.comparingInt((JsonObject a) -> J.i(a, "ismain")).thenComparingInt(a -> J.i(a, "itemid")).reversed());
        return out;
    }

    static JsonObject addressRow(State st, JsonObject a) {
        return J.o("itemid", J.i(a, "itemid"), "areaid", J.i(a, "areaid"), "ismain", J.i(a, "ismain"), "truename", J.s(a, "truename"),
                "mobile", J.s(a, "mobile"), "address", J.s(a, "address"), "area", st.areaText(J.i(a, "areaid")),
                "addtime", J.l(a, "addtime"), "adddate", State.date(J.l(a, "addtime")));
    }

    static JsonElement getAddressList(Req q) {
        return q.page(myAddresses(q.st, q.user()), a -> addressRow(q.st, a), 50, q.has("pagesize") ? "pagesize" : "pagetotal");
    }

    static JsonElement postAddress(Req q) {
        State st = q.st;
        JsonObject me = q.user();
        List<JsonObject> mine = myAddresses(st, me);
        int id = parse(q.s("itemid"));
        JsonObject a = null;
        for (JsonObject x : mine) if (J.i(x, "itemid") == id) a = x;
        if (id > 0 && a == null) throw Req.fail("地址不存在");
        if (a == null) {
            if (q.s("truename").isEmpty() || q.s("mobile").isEmpty() || q.s("address").isEmpty())
                throw Req.fail("请填写完整的收货信息");
            a = J.o("itemid", st.nextId("addresses"), "userid", Accounts.uid(me), "ismain", mine.isEmpty() ? 1 : 0, "addtime", State.now());
            st.addresses.add(a);
        }
        for (String k : new String[]{"truename", "mobile", "address"}) if (!q.s(k).isEmpty()) a.addProperty(k, q.s(k));
        if (q.i("areaid", 0) > 0) {
            if (st.areaText(q.i("areaid", 0)).isEmpty()) throw Req.fail("请选择所在地区");
            a.addProperty("areaid", q.i("areaid", 0));
        }
        if (q.i("ismain", 0) == 1) {
            for (JsonObject x : mine) x.addProperty("ismain", 0);
            a.addProperty("ismain", 1);
        }
        return J.o("itemid", J.i(a, "itemid"));
    }

    static JsonElement delAddress(Req q) {
        State st = q.st;
        JsonObject me = q.user();
        List<JsonObject> mine = myAddresses(st, me);
        JsonObject a = null;
        for (JsonObject x : mine) if (J.i(x, "itemid") == q.i("itemid", 0)) a = x;
        if (a == null) throw Req.fail("地址不存在");
        st.addresses.remove(a);
        mine.remove(a);
        if (J.i(a, "ismain") == 1 && !mine.isEmpty()) mine.get(0).addProperty("ismain", 1);
        return J.o("itemid", J.i(a, "itemid"));
    }

    /** The caller's address by id. */
    static JsonObject deliveryAddress(State st, JsonObject me, int id) {
        for (JsonObject a : myAddresses(st, me)) if (J.i(a, "itemid") == id) return a;
        return null;
    }

    // ---- orders -------------------------------------------------------------------------------

    static JsonElement getOrder(Req q) {
        State st = q.st;
        JsonObject me = q.user();
        Map<Integer, JsonObject> bySeller = new LinkedHashMap<>();
        for (Map<String, String> r : q.rows("rslist")) {
            JsonObject[] g = goods(st, me, parse(r.get("itemid")), parse(r.get("skuid")));
            JsonObject seller = st.userById(J.i(g[0], "userid"));
            JsonObject group = bySeller.computeIfAbsent(J.i(g[0], "userid"), k -> J.o("userid", k, "truename", J.s(seller, "truename"),
                    "company", J.s(seller, "company"), "malllist", new JsonArray()));
            J.arr(group, "malllist").add(J.o("itemid", J.i(g[0], "itemid"), "title", J.s(g[0], "title"), "thumb", st.thumb(g[0]),
                    "skuid", g[1] == null ? 0 : J.i(g[1], "id"), "skuname", g[1] == null ? "" : J.s(g[1], "name"), "price", price(g),
                    "number", String.valueOf(Math.max(1, parse(r.get("number")))), "unit", J.s(g[0], "unit"),
                    "typeid", J.i(g[0], "typeid"), "express", new JsonArray()));
        }
        List<JsonObject> mine = myAddresses(st, me);
        JsonObject a = mine.isEmpty() ? null : mine.get(0);
        return J.o("add_itemid", a == null ? 0 : J.i(a, "itemid"), "add_truename", a == null ? "" : J.s(a, "truename"),
                "add_mobile", a == null ? "" : J.s(a, "mobile"),
                "add_address", a == null ? "" : st.areaText(J.i(a, "areaid")) + " " + J.s(a, "address"), "rslist", J.a(bySeller.values()));
    }

    /** Creates one order (status 1, unpaid) per seller from the chosen lines at the current prices. */
    static JsonElement postOrder(Req q) {
        State st = q.st;
        JsonObject me = q.user();
        List<Map<String, String>> rows = q.rows("rslist");
        if (rows.isEmpty()) throw Req.fail("请选择要购买的商品");
        JsonObject addr = deliveryAddress(st, me, q.i("add_itemid", 0));
        if (addr == null) throw Req.fail("请添加收货地址");
        Map<Integer, List<Object[]>> bySeller = new LinkedHashMap<>();
        for (Map<String, String> r : rows) {
            JsonObject[] g = goods(st, me, parse(r.get("itemid")), parse(r.get("skuid")));
            int number = parse(r.get("number"));
            if (number < 1) throw Req.fail("购买数量至少为1");
            bySeller.computeIfAbsent(J.i(g[0], "userid"), k -> new ArrayList<>()).add(new Object[]{g, number, r.getOrDefault("note", "")});
        }
        long now = State.now();
        List<JsonObject> made = new ArrayList<>();
        for (Map.Entry<Integer, List<Object[]>> e : bySeller.entrySet()) {
            int id = st.nextId("orders");
            JsonArray items = new JsonArray();
            double money = 0;
            List<String> notes = new ArrayList<>();
            for (Object[] line : e.getValue()) {
                JsonObject[] g = (JsonObject[]) line[0];
                int number = (Integer) line[1];
                double price = Double.parseDouble(price(g));
                money += price * number;
                if (!((String) line[2]).isEmpty()) notes.add((String) line[2]);
                items.add(J.o("id", st.nextId("orderitems"), "order_id", id, "mallid", J.i(g[0], "itemid"),
                        "sku_id", g[1] == null ? 0 : J.i(g[1], "id"), "sku_name", g[1] == null ? "" : J.s(g[1], "name"),
                        "name", J.s(g[0], "title"), "thumb", st.thumb(g[0]), "price", State.money(price), "number", number,
                        "amount", (int) Math.round(price * number), "created_at", State.date(now)));
            }
            JsonObject o = J.o("itemid", id, "orderid", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(now * 1000)) + String.format("%06d", id),
                    "buyer", Accounts.uid(me), "seller", e.getKey(), "status", 1, "items", items, "money", money, "fee", 0,
                    "fee_name", "快递", "pay_type", q.s("pay_type"), "trade_no", "", "note", String.join("；", notes),
                    "buyer_name", J.s(addr, "truename"), "buyer_mobile", J.s(addr, "mobile"),
                    "buyer_address", st.areaText(J.i(addr, "areaid")) + " " + J.s(addr, "address"),
                    "addtime", now, "updatetime", now, "paytime", 0, "sendtime", 0, "receivetime", 0, "seq", ++st.seq);
            st.orders.add(o);
            made.add(o);
        }
        if ("cart".equals(q.s("from", "source")))
            for (Map<String, String> r : rows)
                st.carts.removeIf(c -> J.i(c, "userid") == Accounts.uid(me) && J.i(c, "itemid") == parse(r.get("itemid"))
                        && J.i(c, "skuid") == parse(r.get("skuid")));
        return payInfo(st, made, q.s("pay_type"), true);
    }

    /** What the app hands to the payment SDK stand-ins; built from the orders (no provider exists). */
    static JsonObject payInfo(State st, List<JsonObject> os, String payType, boolean idList) {
        double total = 0;
        List<Integer> ids = new ArrayList<>();
        List<String> nos = new ArrayList<>();
        for (JsonObject o : os) {
            total += J.d(o, "money") + J.d(o, "fee");
            ids.add(J.i(o, "itemid"));
            nos.add(J.s(o, "orderid"));
        }
        String no = String.join(",", nos), m = State.money(total);
        JsonElement info = "weixin".equals(payType)
                ? J.o("appid", "wx-stand-in", "partnerid", "stand-in", "prepay_id", "prepay" + no.replace(",", ""), "noncestr", st.hex(16),
                "timestamp", String.valueOf(State.now()), "package_string", "Sign=WXPay", "sign", "")
                : J.je("out_trade_no=\"" + no + "\"&subject=\"订单" + no + "\"&total_fee=\"" + m + "\"&payment_type=\"1\"");
        return J.o("itemids", idList ? J.a(ids) : J.je(ids.get(0)), "money", m, "ordermoney", m, "realmoney", m, "overmoney", "0.00", "info", info);
    }

    static List<String> actions(JsonObject o, boolean buyer) {
        int s = J.i(o, "status");
        List<String> a = new ArrayList<>();
        if (buyer) {
            if (s == 1) a.addAll(List.of("pay", "close"));
            if (s == 3) a.add("receive");
            if (s == 4 || s == 7) a.add("comment");
        } else {
            if (s == 1) a.add("close");
            if (s == 2) a.add("send");
        }
        if (s != 1 && s != 2 && s != 3) a.add("delete");
        return a;
    }

    static JsonObject orderRow(State st, JsonObject o, boolean buyer) {
        JsonObject seller = st.userById(J.i(o, "seller"));
        List<JsonObject> items = J.objs(J.arr(o, "items"));
        JsonObject first = items.isEmpty() ? new JsonObject() : items.get(0);
        int number = 0;
        for (JsonObject i : items) number += J.i(i, "number");
        int s = J.i(o, "status");
        return J.o("itemid", J.i(o, "itemid"), "orderid", J.s(o, "orderid"), "status", s, "dstatus", DSTATUS[s],
                "sellid", J.i(o, "seller"), "seller", J.s(seller, "truename"), "sellname", J.s(seller, "truename"),
                "sellcom", J.s(seller, "company"), "sellmob", J.s(seller, "mobile"), "money", State.money(J.d(o, "money") + J.d(o, "fee")),
                "amount", State.money(J.d(o, "money")), "fee", State.money(J.d(o, "fee")), "fee_name", J.s(o, "fee_name"),
                "title", J.s(first, "name"), "thumb", J.s(first, "thumb"), "price", J.s(first, "price"), "mallid", J.i(first, "mallid"),
                "number", number, "note", J.s(o, "note"), "addtime", J.l(o, "addtime"), "adddate", State.date(J.l(o, "addtime")),
                "naction", actions(o, buyer), "items", J.arr(o, "items"));
    }

    static List<JsonObject> visible(State st, int myId, boolean buyer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.orders)
            if (buyer ? J.i(o, "buyer") == myId && !J.b(o, "deleted_buyer") : J.i(o, "seller") == myId && !J.b(o, "deleted_seller"))
                out.add(0, o);
        return out;
    }

    static JsonElement getOrderList(Req q) {
        boolean buyer = !"seller".equals(q.s("type"));
        Set<Integer> statuses = new HashSet<>();
        for (String s : q.s("status").split(",")) if (s.trim().matches("\\d+")) statuses.add(Integer.parseInt(s.trim()));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : visible(q.st, Accounts.uid(q.user()), buyer))
            if (statuses.isEmpty() || statuses.contains(J.i(o, "status"))) rows.add(o);
        return q.page(rows, o -> orderRow(q.st, o, buyer));
    }

    /** An order of which the caller is buyer or seller. */
    static JsonObject mine(Req q, JsonObject me) {
        JsonObject o = State.byId(q.st.orders, q.i("itemid", 0));
        if (o == null || (J.i(o, "buyer") != Accounts.uid(me) && J.i(o, "seller") != Accounts.uid(me))) throw Req.fail("订单不存在");
        return o;
    }

    static JsonElement getOrderDetail(Req q) {
        JsonObject me = q.user();
        JsonObject o = mine(q, me);
        JsonObject d = orderRow(q.st, o, J.i(o, "buyer") == Accounts.uid(me));
        d.remove("naction");
        d.addProperty("money", J.d(o, "money") + J.d(o, "fee"));
        d.addProperty("amount", J.d(o, "money"));
        d.addProperty("fee", J.d(o, "fee"));
        d.add("nactions", new JsonArray());
        for (String k : new String[]{"buyer_name", "buyer_mobile", "buyer_address", "trade_no", "send_type", "send_no", "send_url"})
            d.addProperty(k, J.s(o, k));
        d.addProperty("buyer_reason", "");
        d.addProperty("refund_reason", "");
        d.addProperty("send_days", 0);
        for (String t : new String[]{"update", "pay", "send", "receive"}) {
            d.addProperty(t + "time", J.l(o, t + "time"));
            d.addProperty(t + "date", State.date(J.l(o, t + "time")));
        }
        d.addProperty("send_time", State.date(J.l(o, "sendtime")));
        return d;
    }

    /**
     * Order actions by state: pay (buyer, 1: payment info only), close (1 -> 8), send (seller, 2 -> 3),
     * receive (buyer, 3 -> 7: done, awaiting the review; the buyer's lists offer 评价 there), comment (buyer, 4 or 7 -> 9:
     * finished, in the finished tab where it can be deleted; the review goes to each product's comments).
     */
    static JsonElement postOrderStatus(Req q) {
        JsonObject me = q.user();
        JsonObject o = mine(q, me);
        boolean buyer = J.i(o, "buyer") == Accounts.uid(me);
        String action = q.s("action");
        int s = J.i(o, "status"), to;
        long now = State.now();
        switch (action) {
            case "pay":
                if (!buyer || s != 1) throw Req.fail("该订单不是待付款状态");
                return payInfo(q.st, List.of(o), q.s("pay_type"), false);
            case "close":
                if (s != 0 && s != 1) throw Req.fail("该订单当前状态不能关闭");
                to = 8;
                break;
            case "send":
                if (buyer || s != 2) throw Req.fail("该订单当前状态不能发货");
                to = 3;
                o.addProperty("sendtime", now);
                o.addProperty("send_type", q.s("send_type").isEmpty() ? "快递" : q.s("send_type"));
                o.addProperty("send_no", q.s("send_no"));
                break;
            case "receive":
                if (!buyer || s != 3) throw Req.fail("该订单当前状态不能确认收货");
                to = 7;
                o.addProperty("receivetime", now);
                break;
            case "comment":
                if (!buyer || (s != 4 && s != 7)) throw Req.fail("该订单当前不能评价");
                comment(q.st, o, me, q.s("comment", "content"));
                to = 9;
                break;
            default:
                throw Req.fail("未知的订单操作");
        }
        o.addProperty("status", to);
        o.addProperty("updatetime", now);
        return J.o("itemids", J.i(o, "itemid"), "status", to, "dstatus", DSTATUS[to]);
    }

    static JsonElement delOrder(Req q) {
        JsonObject me = q.user();
        JsonObject o = mine(q, me);
        int s = J.i(o, "status");
        if (s == 1 || s == 2 || s == 3) throw Req.fail("交易未完成的订单不能删除");
        boolean buyerSide = J.i(o, "buyer") == Accounts.uid(me) && ("buyer".equals(q.s("type")) || J.i(o, "seller") != Accounts.uid(me));
        o.addProperty(buyerSide ? "deleted_buyer" : "deleted_seller", true);
        return J.o("itemid", J.i(o, "itemid"));
    }

    static JsonElement getOrderCount(Req q) {
        int[] n = new int[10];
        for (JsonObject o : visible(q.st, Accounts.uid(q.user()), !"seller".equals(q.s("type")))) n[J.i(o, "status")]++;
        JsonObject d = new JsonObject();
        for (int k = 0; k < 10; k++) d.addProperty("s" + k, n[k]);
        return d;
    }

    static void comment(State st, JsonObject o, JsonObject me, String text) {
        if (text.isEmpty()) throw Req.fail("请填写评价内容");
        long now = State.now();
        for (JsonObject i : J.objs(J.arr(o, "items"))) {
            JsonObject p = State.byId(st.products, J.i(i, "mallid"));
            if (p != null) J.arr(p, "comments").add(J.o("itemid", J.i(p, "itemid"), "userid", Accounts.uid(me),
                    "truename", J.s(me, "truename"), "avatar", J.s(me, "avatar"), "comment", text, "addtime", now, "adddate", State.date(now)));
        }
    }
}
