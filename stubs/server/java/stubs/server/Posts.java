/*
 * Server stand-in for the app's backend (replaces the real PHP server behind /app/*.php):
 * supply posts (sell, moduleid 5), purchase requests (buy, moduleid 6) and the quotes on purchases.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Posts {
    private Posts() {
    }

    static final String[] SELL_TYPES = {"现货", "预定", "促销"}, BUY_TYPES = {"寻找中", "已找到"};

    static void register(Map<String, StubServer.Handler> r) {
        r.put("getSellList.php", q -> list(q, q.st.sells, false));
        r.put("getBuyList.php", q -> list(q, q.st.buys, true));
        r.put("getSellDetail.php", q -> detail(q, q.st.sells, false));
        r.put("getBuyDetail.php", q -> detail(q, q.st.buys, true));
        r.put("delSell.php", q -> delete(q, q.st.sells, 5));
        r.put("delBuy.php", q -> delete(q, q.st.buys, 6));
        r.put("postSell.php", Posts::postSell);
        r.put("postBuy.php", Posts::postBuy);
        r.put("postBuyStatus.php", Posts::postBuy);
        r.put("getFollowBuy.php", Posts::getFollowBuy);
        r.put("getBuyPriceList.php", Posts::getBuyPriceList);
        r.put("getBuyPriceToList.php", Posts::getBuyPriceToList);
        r.put("getBuyPriceDetial.php", Posts::getBuyPriceDetail);
        r.put("delBuyPrice.php", Posts::delBuyPrice);
        r.put("postBuyPrice.php", Posts::postBuyPrice);
    }

    static String typename(JsonObject post, boolean buy) {
        String[] names = buy ? BUY_TYPES : SELL_TYPES;
        int t = J.i(post, "typeid");
        return t >= 0 && t < names.length ? names[t] : "";
    }

    /** Quotes on a purchase that are still shown (not deleted by the quoter; with owner: not hidden by the owner). */
    static List<JsonObject> quotesOn(State st, JsonObject buy, boolean forOwner) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject qt : st.quotes)
            if (J.i(qt, "itemid") == J.i(buy, "itemid") && !J.b(qt, "deleted") && !(forOwner && J.b(qt, "hidden"))) out.add(qt);
        return out;
    }

    static int quoters(State st, JsonObject buy) {
        Set<Integer> s = new HashSet<>();
        for (JsonObject qt : quotesOn(st, buy, false)) s.add(J.i(qt, "userid"));
        return s.size();
    }

    static JsonObject row(State st, JsonObject p, boolean buy) {
        JsonObject r = J.o("itemid", J.i(p, "itemid"), "userid", J.i(p, "userid"), "title", J.s(p, "title"), "thumb", st.thumb(p),
                "price", J.s(p, "price"), "unit", J.s(p, "unit"), "catid", J.s(p, "catid"), "catname", st.catname(J.s(p, "catid")),
                "typeid", J.i(p, "typeid"), "typename", typename(p, buy), "vip", Market.vip(st, J.i(p, "userid")) ? 1 : 0,
                "hits", J.i(p, "hits"), "today", J.i(p, "today"), "edittime", J.l(p, "edittime"),
                "editdate", State.day(J.l(p, "edittime")), "addtime", J.l(p, "addtime"), "adddate", State.date(J.l(p, "addtime")));
        if (buy) {
            r.addProperty("amount", J.i(p, "amount"));
            r.addProperty("focused_company_count", quoters(st, p));
            r.addProperty("voice_path", J.s(p, "voice_path"));
            r.addProperty("voice_seconds", J.i(p, "voice_seconds"));
        }
        return r;
    }

    /** Lists filtered by userid, typeid, catid (one or a comma list), keyword, vip; newest first. */
    static JsonElement list(Req q, List<JsonObject> posts, boolean buy) {
        State st = q.st;
        int userid = q.i("userid", 0), typeid = q.i("typeid", -1);
        String kw = q.s("keyword");
        Set<Integer> cats = st.expandCats(q.s("catid"));
        boolean vipOnly = q.i("vip", 0) == 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : posts)
            if (!J.b(p, "deleted") && (userid <= 0 || J.i(p, "userid") == userid) && (typeid < 0 || J.i(p, "typeid") == typeid)
                    && J.s(p, "title").contains(kw) && st.inCats(J.s(p, "catid"), cats) && (!vipOnly || Market.vip(st, J.i(p, "userid"))))
                rows.add(p);
        rows.sort(Accounts.NEWEST);
        Market.searched(st, buy ? 6 : 5, kw);
        JsonObject d = q.page(rows, p -> row(st, p, buy));
        d.add("type", J.a(List.of(buy ? BUY_TYPES : SELL_TYPES)));
        d.add("vip", new JsonArray());
        return d;
    }

    /** One post with pictures and contact (contact hidden from others when is_hide_info is 1). */
    static JsonElement detail(Req q, List<JsonObject> posts, boolean buy) {
        State st = q.st;
        JsonObject p = State.byId(posts, q.i("itemid", 0));
        if (p == null) throw Req.fail("信息不存在或已删除");
        p.addProperty("hits", J.i(p, "hits") + 1);
        JsonObject d = row(st, p, buy);
        boolean hide = J.i(p, "is_hide_info") == 1 && Accounts.uid(q.me()) != J.i(p, "userid");
        JsonArray pics = st.pics(J.arr(p, "album"));
        d.addProperty("typeid", String.valueOf(J.i(p, "typeid")));
        d.addProperty("today", String.valueOf(J.i(p, "today")));
        d.addProperty("amount", String.valueOf(J.i(p, "amount")));
        for (String k : new String[]{"introduce", "menfu", "smstpl"}) d.addProperty(k, J.s(p, k));
        d.addProperty("content", J.s(p, "introduce"));
        for (String k : new String[]{"is_hide_info", "is_provide_jianyang", "is_provide_jiyang"}) d.addProperty(k, J.i(p, k));
        d.addProperty("voice_path", J.s(p, "voice_path"));
        d.addProperty("voice_seconds", J.i(p, "voice_seconds"));
        d.addProperty("truename", hide ? "" : J.s(p, "truename"));
        d.addProperty("mobile", hide ? "" : J.s(p, "mobile"));
        d.addProperty("favorite", 0);
        d.addProperty("cover_id", pics.size() > 0 ? J.i(pics.get(0).getAsJsonObject(), "pid") : 0);
        d.add("album", pics);
        d.add("pic", pics);
        return d;
    }

    /** The caller's own (not deleted) post. */
    static JsonObject own(Req q, List<JsonObject> posts, JsonObject me) {
        JsonObject p = State.byId(posts, q.i("itemid", 0));
        if (p == null) throw Req.fail("信息不存在或已删除");
        if (J.i(p, "userid") != Accounts.uid(me)) throw Req.fail("只能操作自己发布的信息");
        return p;
    }

    static JsonElement delete(Req q, List<JsonObject> posts, int moduleid) {
        JsonObject p = own(q, posts, q.user());
        p.addProperty("deleted", true);
        return J.o("itemid", J.i(p, "itemid"), "moduleid", moduleid);
    }

    /** postSell.php: publish/edit when a title is sent, else action=refresh bumps the post to the top. */
    static JsonElement postSell(Req q) {
        JsonObject me = q.user();
        if (q.has("title")) return publish(q, q.st.sells, me, 5);
        if (!"refresh".equals(q.s("action"))) throw Req.fail("未知操作");
        JsonObject p = own(q, q.st.sells, me);
        p.addProperty("edittime", State.now());
        p.addProperty("seq", ++q.st.seq);
        return J.o("itemid", J.i(p, "itemid"), "moduleid", 5);
    }

    /** postBuy.php: publish/edit when a title is sent; else (also as postBuyStatus.php) typeid sets the status (0 searching, 1 found), or refresh. */
    static JsonElement postBuy(Req q) {
        JsonObject me = q.user();
        if (q.has("title")) return publish(q, q.st.buys, me, 6);
        JsonObject p = own(q, q.st.buys, me);
        if (q.has("typeid")) {
            int t = q.i("typeid", -1);
            if (t != 0 && t != 1) throw Req.fail("状态不正确");
            p.addProperty("typeid", t);
        } else if (!"refresh".equals(q.s("action"))) throw Req.fail("未知操作");
        p.addProperty("edittime", State.now());
        return J.o("itemid", J.i(p, "itemid"), "moduleid", 6);
    }

    /**
     * Creates a post, or edits it when itemid names one of the caller's posts. SupplyPublish sends the literal itemid 1
     * for a new supply post, so for supply 1 always creates (else the owner of post 1 would overwrite it on each publish).
     */
    static JsonElement publish(Req q, List<JsonObject> posts, JsonObject me, int moduleid) {
        State st = q.st;
        boolean buy = moduleid == 6;
        String title = q.s("title");
        if (title.isEmpty()) throw Req.fail("请填写标题");
        JsonObject p = !buy && q.i("itemid", 0) == 1 ? null : State.byId(posts, q.i("itemid", 0));
        long now = State.now();
        if (p == null || J.i(p, "userid") != Accounts.uid(me)) {
            p = J.o("itemid", st.nextId(buy ? "buys" : "sells"), "userid", Accounts.uid(me), "addtime", now, "hits", 0,
                    "seq", ++st.seq, "typeid", 0, "today", 0, "amount", 0, "is_hide_info", 0, "is_provide_jianyang", 0,
                    "is_provide_jiyang", 0, "truename", J.s(me, "truename"), "mobile", J.s(me, "mobile"), "voice_path", "",
                    "voice_seconds", 0, "album", new JsonArray());
            posts.add(p);
        }
        p.addProperty("title", title);
        for (String k : new String[]{"catid", "price", "unit", "menfu", "smstpl"}) if (q.has(k)) p.addProperty(k, q.s(k));
        for (String k : new String[]{"typeid", "today", "amount", "is_hide_info", "is_provide_jianyang", "is_provide_jiyang"})
            if (q.has(k)) p.addProperty(k, q.i(k, 0));
        if (q.p("introduce", "content") != null) p.addProperty("introduce", q.s("introduce", "content"));
        if (!q.s("truename", "linkman").isEmpty()) p.addProperty("truename", q.s("truename", "linkman"));
        if (!q.s("mobile", "linkphone", "phone").isEmpty()) p.addProperty("mobile", q.s("mobile", "linkphone", "phone"));
        if (q.p("voice_path") != null) {
            String path = q.s("voice_path");
            int secs = q.i("voice_seconds", 0);
            for (State.Voice v : st.voices.values()) if (v.path.equals(path)) secs = v.seconds;
            p.addProperty("voice_path", path);
            p.addProperty("voice_seconds", path.isEmpty() ? 0 : secs);
        }
        String pids = q.p("pids", "album", "images", "thumbs", "uploadids");
        if (pids != null) {
            JsonArray album = new JsonArray();
            for (String s : pids.split(",")) {
                State.Img img = s.trim().matches("\\d+") ? st.images.get(Integer.parseInt(s.trim())) : null;
                if (img != null && (img.owner == Accounts.uid(me) || img.owner == 0)) album.add(J.je(img.pid));
            }
            p.add("album", album);
        }
        p.addProperty("edittime", now);
        return J.o("itemid", J.i(p, "itemid"), "moduleid", moduleid);
    }

    /** Searching purchases of others in the user's categories (all when no user or no categories). */
    static JsonElement getFollowBuy(Req q) {
        State st = q.st;
        JsonObject u = st.userById(q.i("userid", 0));
        Set<Integer> cats = st.expandCats(u == null ? "" : J.s(u, "catid"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : st.buys)
            if (!J.b(b, "deleted") && J.i(b, "typeid") == 0 && J.i(b, "userid") != Accounts.uid(u) && st.inCats(J.s(b, "catid"), cats))
                rows.add(b);
        rows.sort(Accounts.NEWEST);
        return q.page(rows, b -> row(st, b, true));
    }

    private static JsonObject quoteRow(State st, JsonObject buy, JsonObject qt) {
        return J.o("itemid", J.i(buy, "itemid"), "title", J.s(buy, "title"), "thumb", st.thumb(buy), "amount", J.i(buy, "amount"),
                "typename", typename(buy, true), "addtime", J.l(qt, "addtime"), "adddate", State.date(J.l(qt, "addtime")));
    }

    /** My purchases that received quotes, latest quote first; no price (the app tells the rows apart by it). */
    static JsonElement getBuyPriceList(Req q) {
        State st = q.st;
        int myId = Accounts.uid(q.user());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : st.buys) {
            if (J.i(b, "userid") != myId || J.b(b, "deleted")) continue;
            List<JsonObject> qs = quotesOn(st, b, true);
            if (qs.isEmpty()) continue;
            JsonObject latest = qs.get(0);
            int unseen = 0;
            for (JsonObject qt : qs) {
                if (J.l(qt, "seq") > J.l(latest, "seq")) latest = qt;
                if (!J.b(qt, "seen")) unseen++;
            }
            JsonObject r = quoteRow(st, b, latest);
            r.addProperty("new_", unseen);
            r.addProperty("seq", J.l(latest, "seq"));
            rows.add(r);
        }
        rows.sort(Comparator.comparingLong((JsonObject r) -> J.l(r, "seq")).reversed());
        JsonObject d = q.page(rows, r -> {
            r.remove("seq");
            return r;
        });
        d.add("type", new JsonArray());
        d.add("vip", new JsonArray());
        return d;
    }

    /** Quotes I sent, on purchases of the given status (typeid 0 searching, 1 found). */
    static JsonElement getBuyPriceToList(Req q) {
        State st = q.st;
        int myId = Accounts.uid(q.user()), typeid = q.i("typeid", -1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject qt : st.quotes) {
            JsonObject b = State.byId(st.buys, J.i(qt, "itemid"));
            if (J.i(qt, "userid") == myId && !J.b(qt, "deleted") && b != null && (typeid < 0 || J.i(b, "typeid") == typeid)) rows.add(0, qt);
        }
        JsonObject d = q.page(rows, qt -> {
            JsonObject r = quoteRow(st, State.byId(st.buys, J.i(qt, "itemid")), qt);
            r.addProperty("price", J.s(qt, "price"));
            r.addProperty("new_", 0);
            return r;
        });
        d.add("type", new JsonArray());
        d.add("vip", new JsonArray());
        return d;
    }

    /** The quotes on one purchase: all of them for its owner (then marked seen), one's own for a quoter. */
    static JsonElement getBuyPriceDetail(Req q) {
        State st = q.st;
        JsonObject me = q.user();
        JsonObject b = State.byId(st.buys, q.i("itemid", 0));
        if (b == null) throw Req.fail("采购信息不存在");
        boolean owner = J.i(b, "userid") == Accounts.uid(me);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject qt : quotesOn(st, b, owner)) if (owner || J.i(qt, "userid") == Accounts.uid(me)) rows.add(qt);
        if ("price_asc".equals(q.s("order_by"))) rows.sort(Comparator.comparingDouble(qt -> J.d(qt, "price")));
        else rows.sort(Comparator.comparingLong((JsonObject qt) -> J.l(qt, "seq")).reversed());
        JsonObject d = q.page(rows, qt -> {
            JsonObject u = st.userById(J.i(qt, "userid"));
            if (owner) qt.addProperty("seen", true);
            return J.o("userid", J.i(qt, "userid"), "avatar", J.s(u, "avatar"), "company", J.s(u, "company"),
                    "truename", J.s(u, "truename"), "mobile", J.s(u, "mobile"), "price", J.s(qt, "price"), "note", J.s(qt, "note"),
                    "typename", typename(qt, false), "addtime", J.l(qt, "addtime"), "adddate", State.date(J.l(qt, "addtime")),
                    "images", st.pics(J.arr(qt, "images")));
        });
        d.add("type", new JsonArray());
        d.add("vip", new JsonArray());
        return d;
    }

    static JsonElement delBuyPrice(Req q) {
        State st = q.st;
        JsonObject me = q.user();
        int item = q.i("itemid", 0), n = 0;
        String type = q.s("type");
        if (type.equals("my_submit_price")) {
            for (JsonObject qt : st.quotes)
                if (J.i(qt, "itemid") == item && J.i(qt, "userid") == Accounts.uid(me) && !J.b(qt, "deleted")) {
                    qt.addProperty("deleted", true);
                    n++;
                }
        } else if (type.equals("my_received_price")) {
            JsonObject b = own(q, st.buys, me);
            for (JsonObject qt : quotesOn(st, b, true)) {
                qt.addProperty("hidden", true);
                n++;
            }
        } else throw Req.fail("删除类型不正确");
        if (n == 0) throw Req.fail("报价不存在");
        return J.o("itemid", item, "count", n);
    }

    static JsonElement postBuyPrice(Req q) {
        State st = q.st;
        JsonObject me = q.user();
        JsonObject b = State.byId(st.buys, q.i("itemid", 0));
        if (b == null) throw Req.fail("采购信息不存在或已删除");
        if (J.i(b, "userid") == Accounts.uid(me)) throw Req.fail("不能给自己的采购报价");
        if (J.i(b, "typeid") == 1) throw Req.fail("该采购已找到，不再接受报价");
        double price = q.d("price", 0);
        if (price <= 0 || price > 9999999) throw Req.fail("请输入正确的价格");
        JsonArray images = new JsonArray();
        for (String s : q.s("images").split(","))
            if (s.trim().matches("\\d+") && st.images.containsKey(Integer.parseInt(s.trim()))) images.add(J.je(Integer.parseInt(s.trim())));
        int id = st.nextId("quotes");
        st.quotes.add(J.o("id", id, "itemid", J.i(b, "itemid"), "userid", Accounts.uid(me), "price", State.money(price),
                "note", q.s("note"), "typeid", q.i("typeid", 0), "images", images, "addtime", State.now(), "seq", ++st.seq));
        return J.o("itemid", id);
    }
}
