/*
 * Server stand-in for the app's backend (replaces the real PHP server behind /app/*.php):
 * one API call's parameters (query string plus form-urlencoded or multipart body), files and caller.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    /** An error answer: result code (0 ordinary error, -11 not logged in) and message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Upload {
        final String name, filename;
        final byte[] data;

        Upload(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    final State st;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final List<Upload> files = new ArrayList<>();

    Req(State st) {
        this.st = st;
    }

    static Fail fail(String msg) {
        return new Fail(0, msg);
    }

    void add(String k, String v) {
        params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }

    void parseQuery(String raw) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            add(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    void parseBody(String contentType, byte[] body) {
        if (body.length == 0) return;
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/")) parseMultipart(contentType, body);
        else if (!ct.contains("json")) parseQuery(new String(body, StandardCharsets.UTF_8));
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"?([^\";\\r\\n]*)\"?");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"?([^\";\\r\\n]*)\"?");

    private void parseMultipart(String ct, byte[] body) {
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            while (start < body.length && (body[start] == '\r' || body[start] == '\n')) start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end > start && body[end - 1] == '\n') end--;
            if (end > start && body[end - 1] == '\r') end--;
            int hdrEnd = indexOf(body, blank, start);
            if (hdrEnd >= 0 && hdrEnd <= end) {
                String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, Math.min(hdrEnd + 4, end), end);
                Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
                String name = n.find() ? n.group(1) : "";
                if (f.find()) files.add(new Upload(name, f.group(1), data));
                else add(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** First value of the first of these names that was sent, or null. */
    String p(String... names) {
        for (String n : names) {
            List<String> l = params.get(n);
            if (l != null && !l.isEmpty()) return l.get(0);
        }
        return null;
    }

    /** Trimmed value, "" when absent. */
    String s(String... names) {
        String v = p(names);
        return v == null ? "" : v.trim();
    }

    boolean has(String name) {
        return p(name) != null;
    }

    int i(String name, int def) {
        String v = s(name);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    double d(String name, double def) {
        try {
            return Double.parseDouble(s(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The token's user, or null (no token, the literal "token", or an unknown one). */
    JsonObject me() {
        String t = p("token");
        return t == null ? null : st.userByToken(t.trim());
    }

    /** The token's user; answers -11 (not logged in) otherwise. */
    JsonObject user() {
        JsonObject u = me();
        if (u == null) throw new Fail(-11, "请先登录");
        return u;
    }

    /** Rows sent as prefix[i][key]=value, in index order. */
    List<Map<String, String>> rows(String prefix) {
        Pattern p = Pattern.compile(Pattern.quote(prefix) + "\\[(\\d+)\\]\\[(\\w+)\\]");
        TreeMap<Integer, Map<String, String>> m = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            Matcher x = p.matcher(e.getKey());
            if (x.matches()) m.computeIfAbsent(Integer.parseInt(x.group(1)), k -> new LinkedHashMap<>())
                    .put(x.group(2), e.getValue().get(0).trim());
        }
        return new ArrayList<>(m.values());
    }

    /** Values sent as prefix[i] (or prefix[], or one comma-separated prefix). */
    List<String> list(String prefix) {
        Pattern p = Pattern.compile(Pattern.quote(prefix) + "\\[(\\d*)\\]");
        TreeMap<Integer, String> m = new TreeMap<>();
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            Matcher x = p.matcher(e.getKey());
            if (!x.matches()) continue;
            if (x.group(1).isEmpty()) out.addAll(e.getValue());
            else m.put(Integer.parseInt(x.group(1)), e.getValue().get(0));
        }
        out.addAll(0, m.values());
        if (out.isEmpty() && has(prefix)) out.addAll(Arrays.asList(s(prefix).split(",")));
        out.removeIf(v -> v.trim().isEmpty());
        return out;
    }

    /** The file part of one of these names, else the first file sent. */
    Upload file(String... names) {
        for (String n : names) for (Upload u : files) if (u.name.equals(n)) return u;
        return files.isEmpty() ? null : files.get(0);
    }

    /** {page:{pageid, pagetotal = record count}, rslist:[one page of rows]}; pageid counts from 1 (0 = 1). */
    JsonObject page(List<JsonObject> all, Function<JsonObject, JsonElement> row, int defSize, String sizeName) {
        int pageid = Math.max(1, i("pageid", 1));
        int size = i(sizeName, defSize);
        if (size < 1) size = defSize;
        JsonArray rs = new JsonArray();
        for (int k = (pageid - 1) * size; k < all.size() && k < pageid * size; k++) rs.add(row.apply(all.get(k)));
        return J.o("page", J.o("pageid", pageid, "pagetotal", all.size()), "rslist", rs);
    }

    JsonObject page(List<JsonObject> all, Function<JsonObject, JsonElement> row) {
        return page(all, row, 20, "pagesize");
    }
}
