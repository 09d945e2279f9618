/*
 * Server stand-in for the app's backend (replaces the real PHP server behind /app/*.php):
 * the in-memory state, seeded from stubs/server/seed.json, with the pictures, voice notes and SMS codes
 * the stand-in stores. Tests reach it through StubServer.state().
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class State {
    /** Host of every URL the stand-in hands out (the app maps all its hosts to this machine). */
    public static final String HOST = "http://www.shop.example";

    public static final class Img {
        public final int pid, owner;
        public final byte[] data;
        public final String ext;
        final double[] sig;

        Img(int pid, int owner, byte[] data, String ext) {
            this.pid = pid;
            this.owner = owner;
            this.data = data;
            this.ext = ext;
            this.sig = signature(data);
        }

        public String url() {
            return HOST + "/uploads/" + pid + "." + ext;
        }
    }

    public static final class Voice {
        public final int id, owner, seconds;
        public final byte[] data;
        public final String path;

        Voice(int id, int owner, int seconds, byte[] data, String path) {
            this.id = id;
            this.owner = owner;
            this.seconds = seconds;
            this.data = data;
            this.path = path;
        }
    }

    public final List<JsonObject> users = new ArrayList<>(), products = new ArrayList<>(), sells = new ArrayList<>(),
            buys = new ArrayList<>(), quotes = new ArrayList<>(), carts = new ArrayList<>(), addresses = new ArrayList<>(),
            orders = new ArrayList<>(), follows = new ArrayList<>(), favorites = new ArrayList<>(),
            feedback = new ArrayList<>(), reports = new ArrayList<>(), sysmsgs = new ArrayList<>(), keywords = new ArrayList<>();
    /** token -> userid */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** mobile -> {smstpl, code}: the last code sendSms.php issued */
    public final Map<String, String[]> sms = new HashMap<>();
    public final Map<Integer, Img> images = new LinkedHashMap<>();
    public final Map<Integer, Voice> voices = new LinkedHashMap<>();
    /** Plain configuration from the seed: categories, areas, index, version, pages. */
    final JsonObject seed;
    private final Map<String, Integer> imageNames = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();
    /** Change counter: getPush.php's lasttime is a value of it. */
    int seq;
    private final SecureRandom random = new SecureRandom();

    private State(JsonObject seed) {
        this.seed = seed;
    }

    // ---- test access -------------------------------------------------------------------------

    /** The last SMS code issued to this phone, or null. */
    public synchronized String smsCode(String mobile) {
        String[] c = sms.get(mobile);
        return c == null ? null : c[1];
    }

    public synchronized JsonObject user(String mobile) {
        for (JsonObject u : users) if (J.s(u, "mobile").equals(mobile)) return u;
        return null;
    }

    public synchronized JsonObject order(int itemid) {
        return byId(orders, itemid);
    }

    /** Adds a system announcement; getPush.php delivers it. */
    public synchronized void addSystemMessage(String title) {
        sysmsgs.add(J.o("title", title, "addtime", now(), "seq", ++seq));
    }

    // ---- loading -----------------------------------------------------------------------------

    static State load(Path file) throws IOException {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        State st = new State(seed);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
            JsonArray spec = e.getValue().getAsJsonArray();
            st.imageNames.put(e.getKey(), st.addImage(draw(spec.get(0).getAsString(), spec.get(1).getAsString()), 0).pid);
        }
        for (JsonObject c : J.objs(seed.getAsJsonArray("categories"))) st.resolve(c, "icon", "banner");
        JsonObject index = seed.getAsJsonObject("index");
        for (Map.Entry<String, JsonElement> e : index.entrySet())
            for (JsonObject x : J.objs(e.getValue().getAsJsonArray())) st.resolve(x, "thumb", "image");
        long now = now();
        for (JsonObject u : J.objs(seed.getAsJsonArray("users"))) {
            st.resolve(u, "avatar", "thumb");
            long t = now - J.l(u, "ago") * 86400;
            u.addProperty("regtime", t);
            u.addProperty("lasttime", t);
            u.addProperty("empass", st.hex(8));
            st.users.add(u);
        }
        st.loadPosts(seed, "products", st.products, now);
        st.loadPosts(seed, "sells", st.sells, now);
        st.loadPosts(seed, "buys", st.buys, now);
        st.loadPosts(seed, "quotes", st.quotes, now);
        st.loadPosts(seed, "addresses", st.addresses, now);
        st.loadPosts(seed, "sysmsgs", st.sysmsgs, now);
        for (JsonObject p : st.products)
            for (JsonObject sku : J.objs(J.arr(p, "sku"))) {
                sku.add("images", st.pids(J.arr(sku, "pics")));
                sku.remove("pics");
            }
        for (JsonObject k : J.objs(seed.getAsJsonArray("keywords"))) st.keywords.add(k);
        for (String kind : new String[]{"users", "products", "sells", "buys", "quotes", "addresses", "keywords"})
            for (JsonObject x : J.objs(seed.getAsJsonArray(kind)))
                st.ids.merge(kind, J.i(x, kind.equals("users") ? "userid" : kind.equals("keywords") || kind.equals("quotes") ? "id" : "itemid"), Math::max);
        return st;
    }

    private void loadPosts(JsonObject seed, String kind, List<JsonObject> into, long now) {
        int n = 0;
        for (JsonObject x : J.objs(seed.getAsJsonArray(kind))) {
            long t = now - J.l(x, "ago") * 86400 - 600L * n++;
            x.addProperty("addtime", t);
            x.addProperty("edittime", t);
            x.addProperty("seq", ++seq);
            if (x.has("pics")) {
                x.add("album", pids(x.getAsJsonArray("pics")));
                x.remove("pics");
            }
            into.add(x);
        }
    }

    private void resolve(JsonObject o, String... keys) {
        for (String k : keys) {
            Integer pid = imageNames.get(J.s(o, k));
            if (pid != null) o.addProperty(k, images.get(pid).url());
        }
    }

    private JsonArray pids(JsonArray names) {
        JsonArray a = new JsonArray();
        for (JsonElement e : names) {
            Integer pid = imageNames.get(e.getAsString());
            if (pid != null) a.add(J.je(pid));
        }
        return a;
    }

    // ---- ids, time, tokens ----------------------------------------------------------------------

    int nextId(String kind) {
        return ids.merge(kind, 1, Integer::sum);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long t) {
        return t <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(t * 1000));
    }

    static String day(long t) {
        return t <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(t * 1000));
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    String newToken(JsonObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, J.i(u, "userid"));
        return t;
    }

    void dropTokens(JsonObject u) {
        tokens.values().removeIf(id -> id == J.i(u, "userid"));
    }

    JsonObject userByToken(String token) {
        Integer id = tokens.get(token);
        JsonObject u = id == null ? null : userById(id);
        if (u != null) u.addProperty("lasttime", now());
        return u;
    }

    JsonObject userById(int id) {
        for (JsonObject u : users) if (J.i(u, "userid") == id) return u;
        return null;
    }

    static JsonObject byId(List<JsonObject> list, int itemid) {
        for (JsonObject x : list) if (J.i(x, "itemid") == itemid && !J.b(x, "deleted")) return x;
        return null;
    }

    // ---- categories, areas, pictures ----------------------------------------------------------

    JsonArray categories() {
        return seed.getAsJsonArray("categories");
    }

    /** The ids named (comma list), each top category with its subcategories. */
    Set<Integer> expandCats(String catids) {
        Set<Integer> out = new LinkedHashSet<>();
        for (String c : catids.split(",")) {
            int id;
            try {
                id = Integer.parseInt(c.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            out.add(id);
            for (JsonObject top : J.objs(categories()))
                if (J.i(top, "catid") == id)
                    for (JsonObject sub : J.objs(J.arr(top, "subcate"))) out.add(J.i(sub, "catid"));
        }
        return out;
    }

    /** Whether an item's category list meets the wanted set (an empty wanted set matches all). */
    boolean inCats(String itemCats, Set<Integer> wanted) {
        if (wanted.isEmpty()) return true;
        for (int c : expandCats(itemCats)) if (wanted.contains(c)) return true;
        return false;
    }

    String catname(String catids) {
        List<String> names = new ArrayList<>();
        for (String c : catids.split(",")) {
            for (JsonObject top : J.objs(categories())) {
                if (J.s(top, "catid").equals(c.trim())) names.add(J.s(top, "catname"));
                for (JsonObject sub : J.objs(J.arr(top, "subcate")))
                    if (J.s(sub, "catid").equals(c.trim())) names.add(J.s(sub, "catname"));
            }
        }
        return String.join(",", names);
    }

    /** "Province City" of a city id (or the province of a province id); "" when unknown. */
    String areaText(int areaid) {
        for (JsonObject p : J.objs(seed.getAsJsonArray("areas"))) {
            if (J.i(p, "areaid") == areaid) return J.s(p, "areaname");
            for (JsonObject c : J.objs(J.arr(p, "city")))
                if (J.i(c, "areaid") == areaid) return J.s(p, "areaname") + " " + J.s(c, "areaname");
        }
        return "";
    }

    /** The province id of an area id (itself for a province). */
    int province(int areaid) {
        for (JsonObject p : J.objs(seed.getAsJsonArray("areas"))) {
            if (J.i(p, "areaid") == areaid) return areaid;
            for (JsonObject c : J.objs(J.arr(p, "city"))) if (J.i(c, "areaid") == areaid) return J.i(p, "areaid");
        }
        return 0;
    }

    String imgUrl(int pid) {
        Img i = images.get(pid);
        return i == null ? "" : i.url();
    }

    /** URL of a post's first (cover) picture, "" when it has none. */
    String thumb(JsonObject post) {
        for (int pid : J.ints(J.arr(post, "album"))) if (images.containsKey(pid)) return imgUrl(pid);
        return "";
    }

    /** A post's pictures as [{pid, thumb, middle, large}]. */
    JsonArray pics(JsonArray pids) {
        JsonArray a = new JsonArray();
        for (int pid : J.ints(pids)) {
            String u = imgUrl(pid);
            if (!u.isEmpty()) a.add(J.o("pid", pid, "thumb", u, "middle", u, "large", u));
        }
        return a;
    }

    Img addImage(byte[] data, int owner) {
        String ext = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "png"
                : data.length > 3 && data[0] == 'G' && data[1] == 'I' ? "gif" : "jpg";
        Img img = new Img(nextId("images"), owner, data, ext);
        images.put(img.pid, img);
        return img;
    }

    /** A placeholder picture: one solid shape in the given colour on white. */
    static byte[] draw(String shape, String colour) {
        BufferedImage im = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 240);
        g.setColor(Color.decode(colour));
        switch (shape) {
            case "circle": g.fillOval(30, 30, 180, 180); break;
            case "triangle": g.fillPolygon(new Polygon(new int[]{120, 220, 20}, new int[]{25, 210, 210}, 3)); break;
            case "diamond": g.fillPolygon(new Polygon(new int[]{120, 220, 120, 20}, new int[]{20, 120, 220, 120}, 4)); break;
            case "bar": g.fillRect(20, 80, 200, 80); break;
            case "full": g.fillRect(0, 0, 240, 240); break;
            default: g.fillRect(40, 40, 160, 160);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A small signature of a picture: the average colour of each cell of a 4x4 grid (null if unreadable). */
    static double[] signature(byte[] data) {
        BufferedImage im;
        try {
            im = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (im == null) return null;
        double[] sum = new double[48];
        int[] n = new int[16];
        int w = im.getWidth(), h = im.getHeight(), sx = Math.max(1, w / 64), sy = Math.max(1, h / 64);
        for (int y = 0; y < h; y += sy)
            for (int x = 0; x < w; x += sx) {
                int argb = im.getRGB(x, y), a = argb >>> 24, cell = (y * 4 / h) * 4 + x * 4 / w;
                for (int c = 0; c < 3; c++) {
                    int v = (argb >> (16 - 8 * c)) & 0xff;
                    sum[cell * 3 + c] += (v * a + 255 * (255 - a)) / 255.0;
                }
                n[cell]++;
            }
        for (int k = 0; k < 48; k++) sum[k] /= Math.max(1, n[k / 3]);
        return sum;
    }

    /** Mean difference per colour channel of two signatures (0 = same, 255 = opposite). */
    static double distance(double[] a, double[] b) {
        double d = 0;
        for (int k = 0; k < 48; k++) d += Math.abs(a[k] - b[k]);
        return d / 48;
    }

    static Path seedPath() {
        String p = System.getProperty("stubs.seed");
        return Paths.get(p != null ? p : "stubs/server/seed.json");
    }
}
