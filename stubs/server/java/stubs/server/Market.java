/*
 * Server stand-in for the app's backend (replaces the real PHP server behind /app/*.php):
 * home page, categories, areas, hot keywords, mall products, favourites, shops and the picture search.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Market {
    private Market() {
    }

    static void register(Map<String, StubServer.Handler> r) {
        r.put("getNewIndex.php", Market::getNewIndex);
        r.put("getCategory.php", q -> q.st.categories());
        r.put("getAreaList.php", q -> q.st.seed.get("areas"));
        r.put("getHotkeyword.php", q -> J.o("keywords", hot(q.st, q.i("moduleid", 5))));
        r.put("getTitleTag.php", Market::getTitleTag);
        r.put("getMallList.php", Market::getMallList);
        r.put("getMallDetail.php", Market::getMallDetail);
        r.put("postFavorite.php", Market::postFavorite);
        r.put("getFavorite.php", Market::getFavorite);
        r.put("getProductStore.php", Market::getProductStore);
        r.put("getBoutique.php", q -> shops(q, 7, 30));
        r.put("getShopList.php", q -> shops(q, q.i("vip", 0) == 1 ? 7 : 6, 20));
        r.put("searchImage.php", Market::searchImage);
    }

    static JsonElement getNewIndex(Req q) {
        State st = q.st;
        long now = State.now(), today = now - now % 86400, week = now - 7 * 86400;
        int[] n = new int[4];
        for (JsonObject u : st.users) {
            if (J.l(u, "regtime") >= today) n[0]++;
            if (J.l(u, "lasttime") >= week) n[2]++;
        }
        for (JsonObject b : st.buys) {
            if (J.l(b, "addtime") >= today) n[1]++;
            if (J.l(b, "addtime") >= week) n[3]++;
        }
        JsonObject d = J.copy(st.seed.getAsJsonObject("index"));
        d.add("realtime", J.o("add_user_day", n[0], "buy_total_day", n[1], "active_user_week", n[2], "buy_total_week", n[3]));
        return d;
    }

    /** Counts a search so the hot keywords follow what users look for. moduleid: 4 shops, 5 supply, 6 purchase, 16 mall. */
    static void searched(State st, int moduleid, String keyword) {
        if (keyword.isEmpty()) return;
        for (JsonObject k : st.keywords)
            if (J.i(k, "moduleid") == moduleid && J.s(k, "keyword").equals(keyword)) {
                k.addProperty("hits", J.i(k, "hits") + 1);
                return;
            }
        st.keywords.add(J.o("id", st.nextId("keywords"), "moduleid", moduleid, "keyword", keyword, "hits", 1));
    }

    static JsonArray hot(State st, int moduleid) {
        List<JsonObject> ks = new ArrayList<>();
        for (JsonObject k : st.keywords) if (moduleid == 0 || J.i(k, "moduleid") == moduleid) ks.add(k);
        ks.sort(Comparator.comparingInt((JsonObject k) -> J.i(k, "hits")).reversed());
        JsonArray a = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject k : ks)
            if (a.size() < 10 && seen.add(J.s(k, "keyword"))) a.add(J.o("id", J.i(k, "id"), "keyword", J.s(k, "keyword")));
        return a;
    }

    static JsonElement getTitleTag(Req q) {
        List<String> tags = new ArrayList<>();
        for (JsonElement e : hot(q.st, 0)) tags.add(J.s(e.getAsJsonObject(), "keyword"));
        return J.o("taglist", tags);
    }

    static boolean vip(State st, int userid) {
        JsonObject u = st.userById(userid);
        return u != null && J.i(u, "groupid") == 7;
    }

    static JsonObject productRow(State st, JsonObject p) {
        int typeid = J.i(p, "typeid");
        return J.o("itemid", J.i(p, "itemid"), "userid", J.i(p, "userid"), "title", J.s(p, "title"), "thumb", st.thumb(p),
                "price", J.s(p, "price"), "unit", J.s(p, "unit"), "catid", J.s(p, "catid"), "catname", st.catname(J.s(p, "catid")),
                "typeid", typeid, "typename", typeid == 1 ? "样品" : "产品", "vip", vip(st, J.i(p, "userid")) ? 1 : 0,
                "hits", J.i(p, "hits"), "edittime", J.l(p, "edittime"), "editdate", State.day(J.l(p, "edittime")),
                "addtime", J.l(p, "addtime"), "adddate", State.date(J.l(p, "addtime")));
    }

    static JsonElement getMallList(Req q) {
        State st = q.st;
        int userid = q.i("userid", 0), typeid = q.i("typeid", -1);
        String kw = q.s("keyword");
        Set<Integer> cats = st.expandCats(q.s("catid"));
        boolean vipOnly = q.i("vip", 0) == 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : st.products)
            if ((userid <= 0 || J.i(p, "userid") == userid) && (typeid < 0 || J.i(p, "typeid") == typeid)
                    && J.s(p, "title").contains(kw) && st.inCats(J.s(p, "catid"), cats) && (!vipOnly || vip(st, J.i(p, "userid"))))
                rows.add(p);
        rows.sort(Accounts.NEWEST);
        searched(st, 16, kw);
        JsonObject d = q.page(rows, p -> productRow(st, p));
        d.add("typeid", J.a(List.of("产品", "样品")));
        d.add("vip", new JsonArray());
        return d;
    }

    static JsonElement getMallDetail(Req q) {
        State st = q.st;
        JsonObject p = State.byId(st.products, q.i("itemid", q.i("id", q.i("product_id", 0))));
        if (p == null) throw Req.fail("商品不存在");
        p.addProperty("hits", J.i(p, "hits") + 1);
        JsonObject u = st.userById(J.i(p, "userid"));
        JsonObject d = productRow(st, p);
        int fav = 0;
        for (JsonObject f : st.favorites) if (J.i(f, "itemid") == J.i(p, "itemid")) fav++;
        JsonArray album = new JsonArray(), sku = new JsonArray();
        for (JsonElement e : st.pics(J.arr(p, "album"))) album.add(e);
        for (JsonObject s : J.objs(J.arr(p, "sku")))
            sku.add(J.o("id", J.i(s, "id"), "itemid", J.i(p, "itemid"), "name", J.s(s, "name"), "sku", J.s(s, "name"),
                    "price", J.s(s, "price"), "amount", J.i(s, "amount"), "unit", J.s(p, "unit"), "sales", J.i(s, "sales"),
                    "created_at", State.date(J.l(p, "addtime")), "images", skuImages(st, J.arr(s, "images"))));
        for (String k : new String[]{"content", "is_jianyang", "is_jiyang"}) d.addProperty(k, J.s(p, k));
        for (String k : new String[]{"truename", "mobile", "company", "avatar"}) d.addProperty(k, J.s(u, k));
        d.addProperty("star1", J.s(u, "star1"));
        d.addProperty("star2", J.s(u, "star2"));
        d.addProperty("favorite", fav);
        d.add("album", album);
        d.add("sku", sku);
        d.add("comment", J.arr(p, "comments"));
        return d;
    }

    /** A SKU's pictures as the app's models/product/ProductSkuImage reads them: [{url: [URL]}]. */
    static JsonArray skuImages(State st, JsonArray pids) {
        JsonArray a = new JsonArray();
        for (int pid : J.ints(pids)) {
            String u = st.imgUrl(pid);
            if (!u.isEmpty()) a.add(J.o("url", List.of(u)));
        }
        return a;
    }

    /** Adds the product to the user's favourites (once); the app shows "收藏成功" and has no way to remove one. */
    static JsonElement postFavorite(Req q) {
        JsonObject me = q.user();
        JsonObject p = State.byId(q.st.products, q.i("itemid", q.i("id", 0)));
        if (p == null) throw Req.fail("商品不存在");
        int myId = Accounts.uid(me), item = J.i(p, "itemid");
        boolean was = q.st.favorites.stream().anyMatch(f -> J.i(f, "userid") == myId && J.i(f, "itemid") == item);
        if (!was) q.st.favorites.add(J.o("userid", myId, "itemid", item, "addtime", State.now()));
        return J.o("favorite", 1);
    }

    static JsonElement getFavorite(Req q) {
        State st = q.st;
        int myId = Accounts.uid(q.user());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : st.favorites) if (J.i(f, "userid") == myId) rows.add(0, f);
        JsonObject d = q.page(rows, f -> {
            JsonObject r = productRow(st, State.byId(st.products, J.i(f, "itemid")));
            r.addProperty("addtime", J.l(f, "addtime"));
            r.addProperty("adddate", State.date(J.l(f, "addtime")));
            return r;
        });
        d.add("vip", new JsonArray());
        d.add("type", new JsonArray());
        return d;
    }

    static JsonObject shopRow(JsonObject u) {
        return J.o("userid", J.i(u, "userid"), "itemid", J.i(u, "userid"), "truename", J.s(u, "truename"), "company", J.s(u, "company"),
                "avatar", J.s(u, "avatar"), "star1", J.s(u, "star1"), "star2", J.s(u, "star2"), "groupid", J.i(u, "groupid"));
    }

    static JsonElement getProductStore(Req q) {
        State st = q.st;
        JsonObject area = null;
        for (JsonObject a : J.objs(st.seed.getAsJsonObject("index").getAsJsonArray("industry_areas")))
            if (J.i(a, "id") == q.i("id", 0)) area = a;
        if (area == null) throw Req.fail("产业区不存在");
        Set<Integer> ids = new HashSet<>();
        for (String s : J.s(area, "areas").split(",")) if (s.trim().matches("\\d+")) ids.add(Integer.parseInt(s.trim()));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : st.users) {
            int a = J.i(u, "areaid");
            if (J.i(u, "groupid") >= 6 && (ids.contains(a) || ids.contains(st.province(a)))) rows.add(u);
        }
        return q.page(rows, Market::shopRow, 30, "pagesize");
    }

    /** Shops of at least this group (6 suppliers, 7 VIP shops), matched by keyword and category. */
    static JsonElement shops(Req q, int minGroup, int defSize) {
        State st = q.st;
        String kw = q.s("keyword");
        Set<Integer> cats = st.expandCats(q.s("catid"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : st.users)
            if (J.i(u, "groupid") >= minGroup && st.inCats(J.s(u, "catid"), cats)
                    && (J.s(u, "company") + " " + J.s(u, "truename") + " " + J.s(u, "business")).contains(kw)) rows.add(u);
        rows.sort(Comparator.comparingInt((JsonObject u) -> J.i(u, "groupid")).reversed());
        searched(st, 4, kw);
        JsonObject d = q.page(rows, Market::shopRow, defSize, "pagesize");
        d.add("vip", new JsonArray());
        return d;
    }

    /** Products whose pictures look like the uploaded one (nearest average-colour grid first). */
    static JsonElement searchImage(Req q) {
        State st = q.st;
        Req.Upload f = q.file("image");
        double[] sig = f == null ? null : State.signature(f.data);
        if (sig == null) throw Req.fail("无法识别图片");
        Map<JsonObject, Double> dist = new HashMap<>();
        for (JsonObject p : st.products)
            for (int pid : J.ints(J.arr(p, "album"))) {
                State.Img img = st.images.get(pid);
                if (img == null || img.sig == null) continue;
                double d = State.distance(sig, img.sig);
                if (d <= 12 && d < dist.getOrDefault(p, Double.MAX_VALUE)) dist.put(p, d);
            }
        List<JsonObject> rows = new ArrayList<>(dist.keySet());
        rows.sort(Comparator.comparingDouble(dist::get));
        return q.page(rows, p -> productRow(st, p));
    }
}
