/*
 * Server stand-in for the app's backend (replaces the real PHP server behind /app/*.php):
 * accounts (login, register, SMS codes, passwords, profiles, follows), uploads, push messages,
 * feedback, reports and the version entry.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Accounts {
    private Accounts() {
    }

    static void register(Map<String, StubServer.Handler> r) {
        r.put("getUser.php", Accounts::getUser);
        r.put("postUser.php", Accounts::postUser);
        r.put("postFriend.php", Accounts::postFriend);
        r.put("getFriend.php", Accounts::getFriend);
        r.put("login.php", Accounts::login);
        r.put("register.php", Accounts::register);
        r.put("sendSms.php", Accounts::sendSms);
        r.put("changePassword.php", Accounts::changePassword);
        r.put("findPassword.php", Accounts::findPassword);
        r.put("upload.php", q -> upload(q, q.user(), "files"));
        r.put("upload_price_image.php", q -> upload(q, q.me(), "cardImage"));
        r.put("delUpload.php", Accounts::delUpload);
        r.put("upload_voice.php", Accounts::uploadVoice);
        r.put("getPush.php", Accounts::getPush);
        r.put("postFeedback.php", Accounts::postFeedback);
        r.put("postReport.php", Accounts::postReport);
        r.put("getVersion.php", q -> q.st.seed.get("version"));
    }

    static int uid(JsonObject u) {
        return u == null ? 0 : J.i(u, "userid");
    }

    static boolean follows(State st, int from, int to) {
        for (JsonObject f : st.follows) if (J.i(f, "userid") == from && J.i(f, "touserid") == to) return true;
        return false;
    }

    /** A user's profile as the app's User class reads it; the chat password only for the user himself. */
    static JsonObject userJson(State st, JsonObject u, JsonObject viewer) {
        int id = uid(u);
        int[] n = new int[4];
        for (JsonObject p : st.products) if (J.i(p, "userid") == id) n[J.i(p, "typeid") == 1 ? 1 : 0]++;
        for (JsonObject s : st.sells) if (J.i(s, "userid") == id && !J.b(s, "deleted")) n[2]++;
        for (JsonObject f : st.follows) if (J.i(f, "touserid") == id) n[3]++;
        JsonObject o = J.o("userid", id, "truename", J.s(u, "truename"), "mobile", J.s(u, "mobile"),
                "telephone", J.s(u, "telephone"), "avatar", J.s(u, "avatar"), "thumb", J.s(u, "thumb"),
                "company", J.s(u, "company"), "vcompany", J.s(u, "vcompany"), "groupid", J.i(u, "groupid"),
                "catid", J.s(u, "catid"), "catname", st.catname(J.s(u, "catid")), "business", J.s(u, "business"),
                "address", J.s(u, "address"), "areaid", J.i(u, "areaid"), "area", st.areaText(J.i(u, "areaid")),
                "introduce", J.s(u, "introduce"), "star1", J.d(u, "star1"), "star2", J.d(u, "star2"),
                "mall0total", n[0], "mall1total", n[1], "selltotal", n[2], "friendtotal", n[3],
                "friend", viewer != null && follows(st, uid(viewer), id) ? 1 : 0);
        if (uid(viewer) == id) o.addProperty("empass", J.s(u, "empass"));
        return o;
    }

    static JsonElement getUser(Req q) {
        State st = q.st;
        JsonObject me = q.me();
        if ("em".equals(q.s("action"))) {
            JsonObject m = new JsonObject();
            for (String id : q.s("userid").split(",")) {
                JsonObject u = id.trim().matches("\\d+") ? st.userById(Integer.parseInt(id.trim())) : null;
                if (u != null) m.add(id.trim(), J.o("truename", J.s(u, "truename"), "avatar", J.s(u, "avatar")));
            }
            return m;
        }
        if (q.i("userid", 0) > 0) {
            JsonObject u = st.userById(q.i("userid", 0));
            if (u == null) throw Req.fail("用户不存在");
            return userJson(st, u, me);
        }
        return userJson(st, q.user(), me);
    }

    static JsonElement postUser(Req q) {
        JsonObject u = q.user();
        if (q.has("company") && "1".equals(J.s(u, "vcompany")) && !q.s("company").equals(J.s(u, "company")))
            throw Req.fail("公司名称已认证，不能修改");
        for (String k : new String[]{"truename", "telephone", "company", "catid", "business", "address", "introduce"})
            if (q.has(k)) u.addProperty(k, q.s(k));
        if (q.has("areaid")) u.addProperty("areaid", q.i("areaid", 0));
        return J.o("itemid", uid(u), "moduleid", 2);
    }

    static JsonElement postFriend(Req q) {
        JsonObject me = q.user();
        JsonObject to = q.st.userById(q.i("userid", 0));
        if (to == null) throw Req.fail("用户不存在");
        if (to == me) throw Req.fail("不能关注自己");
        boolean was = follows(q.st, uid(me), uid(to));
        if (was) q.st.follows.removeIf(f -> J.i(f, "userid") == uid(me) && J.i(f, "touserid") == uid(to));
        else q.st.follows.add(J.o("userid", uid(me), "touserid", uid(to), "addtime", State.now()));
        return J.o("friend", was ? 0 : 1);
    }

    static JsonElement getFriend(Req q) {
        JsonObject me = q.user();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : q.st.follows) if (J.i(f, "userid") == uid(me)) rows.add(0, f);
        return q.page(rows, f -> {
            JsonObject u = q.st.userById(J.i(f, "touserid"));
            return J.o("userid", uid(u), "truename", J.s(u, "truename"), "company", J.s(u, "company"),
                    "groupid", J.i(u, "groupid"), "avatar", J.s(u, "avatar"),
                    "addtime", J.l(f, "addtime"), "adddate", State.date(J.l(f, "addtime")));
        }, 1000, "pagesize");
    }

    static JsonElement login(Req q) {
        JsonObject u = q.st.user(q.s("mobile"));
        if (u == null) throw Req.fail("该手机号未注册");
        if (!J.s(u, "password").equals(q.s("password"))) throw Req.fail("密码错误");
        u.addProperty("lasttime", State.now());
        return J.o("token", q.st.newToken(u));
    }

    private static void checkCode(Req q, String mobile) {
        String code = q.st.smsCode(mobile);
        if (code == null || !code.equals(q.s("verifycode", "code"))) throw Req.fail("验证码错误");
    }

    static JsonElement register(Req q) {
        State st = q.st;
        String mobile = q.s("mobile"), password = q.s("password");
        if (!mobile.matches("1\\d{10}")) throw Req.fail("手机号格式不正确");
        if (password.isEmpty()) throw Req.fail("请输入密码");
        if (st.user(mobile) != null) throw Req.fail("该手机号已注册");
        checkCode(q, mobile);
        st.sms.remove(mobile);
        long now = State.now();
        JsonObject u = J.o("userid", st.nextId("users"), "mobile", mobile, "password", password, "truename", "",
                "groupid", 5, "company", "", "vcompany", "0", "avatar", "", "thumb", "", "catid", "", "areaid", 0,
                "regtime", now, "lasttime", now, "empass", st.hex(8));
        st.users.add(u);
        return J.o("token", st.newToken(u));
    }

    static JsonElement sendSms(Req q) {
        State st = q.st;
        String mobile = q.s("mobile"), tpl = q.s("smstpl").isEmpty() ? "register" : q.s("smstpl");
        if (!mobile.matches("1\\d{10}")) throw Req.fail("手机号格式不正确");
        boolean known = st.user(mobile) != null;
        if (tpl.equals("register") && known) throw Req.fail("该手机号已注册");
        if (!tpl.equals("register") && !known) throw Req.fail("该手机号未注册");
        String code = st.code();
        st.sms.put(mobile, new String[]{tpl, code});
        // Unlike a live backend, no text message is sent: the code is printed to standard output
        // and written to target/sms/<mobile>.txt, where a tester reads it for register or
        // findPassword.
        System.out.println("[sms] " + mobile + " -> code " + code + " (" + tpl + ")");
        try {
            Path dir = Paths.get("target", "sms");
            Files.createDirectories(dir);
            Files.write(dir.resolve(mobile + ".txt"), (code + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.out.println("[sms] could not write target/sms/" + mobile + ".txt: " + e);
        }
        return J.o("mobile", mobile);
    }

    static JsonElement changePassword(Req q) {
        JsonObject u = q.user();
        if (!J.s(u, "password").equals(q.s("oldpassword"))) throw Req.fail("原密码错误");
        if (q.s("newpassword").isEmpty()) throw Req.fail("请输入新密码");
        u.addProperty("password", q.s("newpassword"));
        q.st.dropTokens(u);
        return J.o("token", q.st.newToken(u));
    }

    static JsonElement findPassword(Req q) {
        String mobile = q.s("mobile"), password = q.s("password", "newpassword");
        JsonObject u = q.st.user(mobile);
        if (u == null) throw Req.fail("该手机号未注册");
        if (password.isEmpty()) throw Req.fail("请输入新密码");
        checkCode(q, mobile);
        q.st.sms.remove(mobile);
        u.addProperty("password", password);
        q.st.dropTokens(u);
        return J.o("token", q.st.newToken(u));
    }

    /** Stores a picture; action avatar/banner also sets the user's avatar/shop banner. */
    static JsonElement upload(Req q, JsonObject me, String part) {
        Req.Upload f = q.file(part);
        if (f == null || f.data.length == 0) throw Req.fail("请选择图片");
        State.Img img = q.st.addImage(f.data, uid(me));
        if (img.sig == null) {
            q.st.images.remove(img.pid);
            throw Req.fail("图片格式不正确");
        }
        if ("avatar".equals(q.s("action"))) me.addProperty("avatar", img.url());
        if ("banner".equals(q.s("action"))) me.addProperty("thumb", img.url());
        return J.o("pid", img.pid, "thumb", img.url());
    }

    static JsonElement delUpload(Req q) {
        JsonObject me = q.user();
        State.Img img = q.st.images.get(q.i("pid", 0));
        if (img == null || img.owner != uid(me)) throw Req.fail("图片不存在");
        q.st.images.remove(img.pid);
        for (List<JsonObject> posts : List.of(q.st.sells, q.st.buys))
            for (JsonObject p : posts) J.arr(p, "album").remove(new JsonPrimitive(img.pid));
        return J.o("pid", img.pid, "thumb", "");
    }

    static JsonElement uploadVoice(Req q) {
        JsonObject me = q.user();
        Req.Upload f = q.file("voice");
        if (f == null || f.data.length == 0) throw Req.fail("请录制语音");
        int id = q.st.nextId("voices");
        String name = f.filename.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "") : "amr";
        State.Voice v = new State.Voice(id, uid(me), q.i("seconds", 0), f.data, "/voice/" + id + "." + (ext.isEmpty() ? "amr" : ext));
        q.st.voices.put(id, v);
        return J.o("id", id, "path", v.path);
    }

    /** What is new for the user since lasttime: announcements, purchases in his categories, quotes on his purchases. */
    static JsonElement getPush(Req q) {
        State st = q.st;
        JsonObject me = q.user();
        int myId = uid(me);
        long last = q.i("lasttime", 0);
        JsonArray sys = new JsonArray(), buy = new JsonArray(), price = new JsonArray();
        for (JsonObject m : st.sysmsgs)
            if (J.l(m, "seq") > last) sys.add(J.o("title", J.s(m, "title"), "adddate", State.date(J.l(m, "addtime")), "addtime", J.l(m, "addtime")));
        Set<Integer> cats = st.expandCats(J.s(me, "catid"));
        for (JsonObject b : st.buys)
            if (J.l(b, "seq") > last && !J.b(b, "deleted") && J.i(b, "userid") != myId && J.i(b, "typeid") == 0 && st.inCats(J.s(b, "catid"), cats))
                buy.add(J.o("itemid", J.i(b, "itemid"), "title", J.s(b, "title"), "thumb", st.thumb(b),
                        "addtime", J.l(b, "addtime"), "adddate", State.date(J.l(b, "addtime"))));
        for (JsonObject b : st.buys) {
            if (J.i(b, "userid") != myId || J.b(b, "deleted")) continue;
            JsonObject latest = null;
            for (JsonObject qt : Posts.quotesOn(st, b, true))
                if (J.l(qt, "seq") > last && (latest == null || J.l(qt, "seq") > J.l(latest, "seq"))) latest = qt;
            if (latest != null)
                price.add(J.o("itemid", J.i(b, "itemid"), "title", J.s(b, "title"), "thumb", st.thumb(b), "amount", J.i(b, "amount"),
                        "addtime", J.l(latest, "addtime"), "adddate", State.date(J.l(latest, "addtime"))));
        }
        int buyer = 0, seller = 0;
        for (JsonObject o : st.orders) {
            int s = J.i(o, "status");
            if (J.i(o, "buyer") == myId && !J.b(o, "deleted_buyer") && (s == 1 || s == 3)) buyer++;
            if (J.i(o, "seller") == myId && !J.b(o, "deleted_seller") && s == 2) seller++;
        }
        return J.o("buyer_order", buyer, "seller_order", seller, "syslist", sys, "buylist", buy, "buypricelist", price,
                "lasttime", String.valueOf(st.seq), "userid", myId);
    }

    static JsonElement postFeedback(Req q) {
        String content = q.s("content");
        if (content.isEmpty()) throw Req.fail("请填写反馈内容");
        q.st.feedback.add(J.o("id", q.st.feedback.size() + 1, "userid", uid(q.me()), "content", content, "addtime", State.now()));
        return new JsonPrimitive("感谢您的反馈");
    }

    static JsonElement postReport(Req q) {
        JsonObject me = q.user();
        if (q.i("itemid", 0) <= 0) throw Req.fail("举报的信息不存在");
        int id = q.st.reports.size() + 1;
        q.st.reports.add(J.o("id", id, "userid", uid(me), "mid", q.i("mid", 7), "itemid", q.i("itemid", 0),
                "typeid", q.i("typeid", 0), "introduce", q.s("introduce"), "addtime", State.now()));
        return J.o("itemid", id);
    }

    static final Comparator<JsonObject> NEWEST = Comparator.<JsonObject>comparingLong(x -> J.l(x, "edittime"))
            .thenComparingLong(x -> J.l(x, "seq")).reversed();
}
