/*
 * Replacement of the app's backend for tests. Serves every host the app reaches (main.server,
 * media.example, api.obvilin.fr, backend.quizapp.example, api.demo-backend.example, ...) on
 * https://127.0.0.1:443 (certificate stubs/server/server.p12) and http://127.0.0.1:80; the names
 * are pointed at 127.0.0.1 by stubs/server/hosts. Routes answer with and without "/index.php".
 * Start (from the project root): java -cp target/test-classes stubserver.Server [stubs/server/seed.json]
 * Ports can be moved with -Dstub.https.port=... and -Dstub.http.port=... (0 turns one off).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

    static class Req {
        String method;
        String path;
        String[] seg;
        String rawQuery = "";
        Map<String, String> query = new LinkedHashMap<String, String>();
        Map<String, String> params = new LinkedHashMap<String, String>();
        String authType = "";
        String login = "";
        String password = "";
        String host = "";
    }

    static class Resp {
        int code;
        String type;
        byte[] body;

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    final Store store;
    final Map<String, BufferedImage> pictures = new LinkedHashMap<String, BufferedImage>();

    Server(Store store) {
        this.store = store;
        for (Object o : Json.arr(store.seed.get("pictures"))) {
            Map<String, Object> p = Json.obj(o);
            pictures.put(Json.str(p, "path", ""), draw(Json.num(p, "width", 400), Json.num(p, "height", 400),
                    Json.str(p, "color", "#52a3df"), Json.str(p, "text", "")));
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        File seedFile = locate(args.length > 0 ? args[0] : "stubs/server/seed.json");
        if (seedFile == null) {
            System.err.println("stubserver: seed file not found");
            System.exit(2);
        }
        File dir = seedFile.getAbsoluteFile().getParentFile();
        Map<String, Object> seed = Json.obj(Json.parse(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)));
        Server server = new Server(new Store(seed));

        int httpsPort = Integer.getInteger("stub.https.port", 443);
        int httpPort = Integer.getInteger("stub.http.port", 80);
        if (httpsPort > 0) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", server::handle);
            https.setExecutor(Executors.newFixedThreadPool(8));
            https.start();
            System.out.println("stubserver: https on 127.0.0.1:" + httpsPort);
        }
        if (httpPort > 0) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 64);
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newFixedThreadPool(4));
            http.start();
            System.out.println("stubserver: http on 127.0.0.1:" + httpPort);
        }
        System.out.println("stubserver: seed " + seedFile.getAbsolutePath() + ", " + server.store.users.size()
                + " users, " + server.store.questions.size() + " questions");
    }

    /** Finds the seed relative to the working directory or one of its parents. */
    static File locate(String name) {
        File f = new File(name);
        if (f.isAbsolute()) {
            return f.isFile() ? f : null;
        }
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File c = new File(d, name);
            if (c.isFile()) {
                return c;
            }
        }
        return null;
    }

    // ---- plumbing

    void handle(HttpExchange ex) throws IOException {
        Resp r;
        Req q = null;
        try {
            q = parse(ex);
            r = route(q);
        } catch (Exception e) {
            e.printStackTrace();
            r = json(500, Json.map("error", String.valueOf(e)));
        }
        System.out.println("stubserver: " + (q == null ? "?" : q.method + " " + q.host + ex.getRequestURI().getRawPath()
                + (q.rawQuery.isEmpty() ? "" : "?" + q.rawQuery)) + " -> " + r.code);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod().toUpperCase();
        q.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        while (path.startsWith("/index.php")) {
            path = path.substring("/index.php".length());
        }
        while (path.startsWith("//")) {
            path = path.substring(1);
        }
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        q.path = path.isEmpty() ? "/" : path;
        List<String> segs = new ArrayList<String>();
        for (String s : q.path.split("/")) {
            if (!s.isEmpty()) {
                segs.add(pct(s));
            }
        }
        q.seg = segs.toArray(new String[0]);
        String rq = ex.getRequestURI().getRawQuery();
        q.rawQuery = rq == null ? "" : rq;
        split(q.rawQuery, q.query, true);
        q.params.putAll(q.query);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) {
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            split(new String(body, StandardCharsets.UTF_8), q.params, ct.contains("form-urlencoded"));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        q.authType = String.valueOf(ex.getRequestHeaders().getFirst("Authorization-Type"));
        if (auth != null && auth.startsWith("Basic ")) {
            String b = auth.substring(6).trim();
            String plain;
            try {
                plain = new String(Base64.getDecoder().decode(b), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                plain = "";
            }
            int c = plain.indexOf(':');
            q.login = c < 0 ? plain : plain.substring(0, c);
            q.password = c < 0 ? "" : plain.substring(c + 1);
        }
        return q;
    }

    /** Splits k=v pairs; values are percent-decoded, '+' becomes a space in queries and form bodies. */
    static void split(String s, Map<String, String> into, boolean form) {
        for (String part : s.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int e = part.indexOf('=');
            String k = e < 0 ? part : part.substring(0, e);
            String v = e < 0 ? "" : part.substring(e + 1);
            into.put(form ? formDecode(k) : pct(k), form ? formDecode(v) : pct(v));
        }
    }

    static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return pct(s);
        }
    }

    /** Percent-decoding that leaves '+' and malformed escapes alone. */
    static String pct(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '%' && k + 2 < s.length()) {
                try {
                    b.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
                    k += 2;
                    continue;
                } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                    // keep the raw character
                }
            }
            byte[] raw = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
            b.write(raw, 0, raw.length);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    static Resp json(int code, Object o) {
        return new Resp(code, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    static Resp html(String s) {
        return new Resp(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Resp notFound(String what) {
        return json(404, Json.map("error", "not found", "what", what));
    }

    static String at(String[] seg, int k) {
        return k < seg.length ? seg[k] : "";
    }

    // ---- routes

    Resp route(Req q) throws IOException {
        String[] s = q.seg;
        String a = at(s, 0);
        Map<String, String> p = q.params;
        switch (a) {
            case "users": return users(q);
            case "applications":
                return json(200, Json.list(store.seed.get("application")));
            case "studycase": return json(200, studycases());
            case "studycase_views":
            case "studycase_clicks": {
                String key = a + ":" + at(s, 3);
                int n = store.count(key);
                return json(200, Json.list(Json.map("id", (long) Store.toInt(at(s, 3), 0), "count", (long) n)));
            }
            case "ue": return json(200, rows("ues"));
            case "schools": return json(200, rows("schools"));
            case "squizz_questions": return json(200, sponsoredQuestions());
            case "squizz":
                synchronized (store) {
                    store.squizzResults.add(new LinkedHashMap<String, String>(p));
                    return json(200, Json.map("id", (long) store.squizzResults.size()));
                }
            case "ads": return json(200, Json.list());
            case "ads_views":
            case "ads_clicks":
                return json(200, Json.list(Json.map("count", (long) store.count(a + ":" + p.get("ads_id")))));
            case "quizz": return addQuizz(p);
            case "feedback":
                synchronized (store) {
                    if (q.method.equals("GET")) {
                        return json(200, new ArrayList<Object>(store.feedbacks));
                    }
                    store.feedbacks.add(new LinkedHashMap<String, String>(p));
                    return json(200, Json.list(Json.map("id", (long) store.feedbacks.size(),
                            "user_id", p.getOrDefault("user_id", ""), "feedback", p.getOrDefault("feedback", ""))));
                }
            case "ranking":
                return json(200, store.ranking(Store.toInt(at(s, 2), 36), Store.toInt(at(s, 4), 0), Store.toInt(at(s, 5), 0)));
            case "defies": return defies(q);
            case "chat_rooms": return chatRooms(q);
            case "chat_rooms_messages": return chatMessages(q);
            case "notification": {
                if (at(s, 1).equals("newNotif")) {
                    return json(200, Json.list());
                }
                Store.User u = actingUser(q);
                return json(200, store.notificationsOf(u == null ? 0 : u.id));
            }
            case "migration": return migration(q);
            case "graph": return graph(q);
            case "img.php": return image(q);
            case "obvilin":
                return json(200, Json.map("countries", store.seed.get("countries")));
            case "globalExam.html":
                return html("<!DOCTYPE html><html><head><meta charset='utf-8'><title>Nos applis</title></head>"
                        + "<body><h1>Nos applications de révision</h1><p>Retrouve toutes nos applications pour réviser tes examens.</p></body></html>");
            default:
                String path = q.path.substring(1);
                if (pictures.containsKey(path)) {
                    return png(pictures.get(path), 0, 0);
                }
                return notFound(q.path);
        }
    }

    Store.User actingUser(Req q) {
        synchronized (store) {
            if (q.params.containsKey("user_id")) {
                return store.users.get(Store.toInt(q.params.get("user_id"), 0));
            }
            if ("Facebook".equals(q.authType)) {
                return store.loginFacebook(q.login);
            }
            if ("Pseudo".equals(q.authType)) {
                return store.userByEmail(q.login);
            }
            return null;
        }
    }

    Resp users(Req q) {
        String[] s = q.seg;
        Map<String, String> p = q.params;
        String b = at(s, 1);
        synchronized (store) {
            if (b.equals("account")) {
                if (at(s, 2).equals("resetPassword")) {
                    String pwd = store.resetPassword(p.get("email"));
                    if (pwd == null) {
                        return json(404, Json.map("success", 0L, "message", "unknown e-mail"));
                    }
                    System.out.println("stubserver: new password for " + p.get("email") + " is " + pwd);
                    return json(200, Json.list(Json.map("success", 1L, "message", "Un nouveau mot de passe a été envoyé.")));
                }
                Store.User u = null;
                if ("Pseudo".equals(q.authType)) {
                    u = store.login(q.login, q.password);
                } else if ("Facebook".equals(q.authType)) {
                    u = store.loginFacebook(q.login);
                }
                if (u == null) {
                    return json("Facebook".equals(q.authType) ? 404 : 401, Json.map("error", "bad credentials"));
                }
                return json(200, Json.list(store.userJson(u)));
            }
            if (b.equals("create")) {
                Store.User u = store.create(p);
                return u == null ? json(409, Json.map("error", "invalid or existing e-mail"))
                        : json(200, Json.list(store.userJson(u)));
            }
            if (b.equals("createuser")) {
                Store.User u = store.createFacebook(p);
                return u == null ? json(400, Json.map("error", "fb_id missing")) : json(200, Json.list(store.userJson(u)));
            }
            if (b.equals("sync")) {
                Store.User u = store.users.get(Store.toInt(at(s, 4), 0));
                if (u == null) {
                    return notFound("user " + at(s, 4));
                }
                boolean premiumOk = store.syncUser(u, p);
                Map<String, Object> m = store.userJson(u);
                if (!premiumOk) {
                    m.put("premium", "error");
                }
                return json(200, Json.list(m));
            }
            if (b.equals("tcheck")) {
                return json(200, Json.map("exists", store.phoneExists(p.get("data[value]")) ? 1L : 0L));
            }
            if (b.equals("registnotif")) {
                Store.User u = store.users.get(Store.toInt(at(s, 2), 0));
                if (u == null) {
                    return notFound("user " + at(s, 2));
                }
                u.gcmRegid = p.getOrDefault("gcm_regid", "");
                return json(200, Json.list(store.userJson(u)));
            }
            if (b.equals("friends")) {
                Store.User u = store.users.get(Store.toInt(at(s, 4), 0));
                return json(200, u == null ? Json.list() : store.friendsOf(u));
            }
            int id = Store.toInt(b, 0);
            if (q.method.equals("DELETE")) {
                return store.delete(id, q.login) ? json(200, Json.map("id", (long) id, "deleted", 1L))
                        : json(403, Json.map("error", "cannot delete " + id));
            }
            Store.User u = store.users.get(id);
            return u == null ? notFound("user " + b) : json(200, Json.list(store.userJson(u)));
        }
    }

    Resp addQuizz(Map<String, String> p) {
        synchronized (store) {
            Store.User u = store.users.get(Store.toInt(p.get("user_id"), 0));
            if (u == null) {
                return notFound("user " + p.get("user_id"));
            }
            int correct = 0;
            int total = 0;
            for (int k = 0; p.containsKey("answers[" + k + "][is_true]"); k++) {
                total++;
                if (p.get("answers[" + k + "][is_true]").trim().equals("1")) {
                    correct++;
                }
            }
            if (total == 0) {
                total = 10;
                correct = (int) Math.round(Store.toDouble(p.get("note"), 0));
            }
            Store.Result r = store.addResult(u, Store.toInt(p.get("category_id"), 0), p.get("note"), correct, total,
                    Store.toInt(p.get("created"), 0));
            return json(200, Json.map("id", (long) r.id, "user_id", (long) u.id, "category_id", (long) r.categoryId,
                    "note", Store.decimal(r.note), "correct", (long) correct, "score", (long) store.score(u)));
        }
    }

    Resp defies(Req q) {
        String[] s = q.seg;
        synchronized (store) {
            switch (at(s, 1)) {
                case "add": {
                    Store.Defie d = store.addDefie(q.params);
                    return json(200, Json.list(store.defieJson(d, true)));
                }
                case "update": {
                    Store.Defie d = store.updateDefie(Store.toInt(at(s, 2), 0), q.params);
                    return d == null ? notFound("defie " + at(s, 2)) : json(200, Json.list(store.defieJson(d, true)));
                }
                default:
                    return json(200, store.defiesOf(Store.toInt(at(s, 4), 0)));
            }
        }
    }

    Resp chatRooms(Req q) {
        synchronized (store) {
            if (at(q.seg, 1).equals("add")) {
                Store.Room r = store.roomFor(Store.toInt(q.params.get("user_id"), 0), Store.toInt(q.params.get("dest_id"), 0));
                return r == null ? notFound("users") : json(200, Json.list(store.roomJson(r, true)));
            }
            return json(200, store.roomsOf(Store.toInt(at(q.seg, 2), 0)));
        }
    }

    Resp chatMessages(Req q) {
        synchronized (store) {
            if (at(q.seg, 1).equals("add")) {
                Map<String, String> p = q.params;
                Store.Message m = store.addMessage(Store.toInt(p.get("room_id"), 0), Store.toInt(p.get("user_id"), 0),
                        p.getOrDefault("message", ""), Store.toInt(p.get("type_message"), 1));
                return m == null ? notFound("room") : json(200, Json.list(store.messageJson(m)));
            }
            return json(200, store.messagesOf(Store.toInt(at(q.seg, 2), 0)));
        }
    }

    Resp migration(Req q) {
        Map<String, String> p = q.params;
        String page = at(q.seg, 1);
        synchronized (store) {
            switch (page) {
                case "category.php": return json(200, categoryTree(Store.toInt(p.get("education_unit_id"), 0)));
                case "quizz.php": return json(200, quizz(Store.toInt(p.get("category_id"), 0)));
                case "sponsoredQuizz.php": return json(200, sponsored());
                case "notifications.php": {
                    Store.User u = actingUser(q);
                    return json(200, store.notificationsOf(u == null ? 0 : u.id));
                }
                case "evideo.php": {
                    String action = p.getOrDefault("action", "");
                    if (action.equals("saveView") || action.equals("saveClick")) {
                        String id = p.getOrDefault("evideo_id", "0");
                        store.count((action.equals("saveView") ? "evideo_view:" : "evideo_click:") + id);
                        return json(200, Json.map("id", (long) Store.toInt(id, 0), "views", (long) store.counter("evideo_view:" + id),
                                "clicks", (long) store.counter("evideo_click:" + id)));
                    }
                    List<Object> l = new ArrayList<Object>();
                    for (Object o : Json.arr(store.seed.get("videos"))) {
                        Map<String, Object> v = new LinkedHashMap<String, Object>(Json.obj(o));
                        v.put("views", (long) store.counter("evideo_view:" + v.get("id")));
                        v.put("clicks", (long) store.counter("evideo_click:" + v.get("id")));
                        l.add(v);
                    }
                    return json(200, l);
                }
                case "orientation.php": return json(200, store.seed.get("orientation"));
                case "regions": return json(200, store.seed.get("regions"));
                case "tag": {
                    List<Object> l = new ArrayList<Object>();
                    String parent = p.get("parent_tag");
                    for (Object o : Json.arr(store.seed.get("tags"))) {
                        Map<String, Object> t = Json.obj(o);
                        if (parent == null || Json.num(t, "parent_tag", 0) == Store.toInt(parent, -1)) {
                            l.add(t);
                        }
                    }
                    return json(200, l);
                }
                default: return notFound(q.path);
            }
        }
    }

    // ---- content

    List<Object> rows(String key) {
        List<Object> l = new ArrayList<Object>();
        for (Object o : Json.arr(store.seed.get(key))) {
            Map<String, Object> m = new LinkedHashMap<String, Object>(Json.obj(o));
            m.put("hidden", 0L);
            m.put("deleted", 0L);
            m.put("created", 1500000000L);
            m.put("modified", 1500000000L);
            l.add(m);
        }
        return l;
    }

    List<Object> studycases() {
        List<Object> l = new ArrayList<Object>();
        long now = Store.now();
        for (Object o : Json.arr(store.seed.get("studycases"))) {
            Map<String, Object> c = Json.obj(o);
            l.add(Json.map("id", (long) Json.num(c, "id", 0), "name", Json.str(c, "name", ""), "hidden", 0L, "deleted", 0L,
                    "created", now - 86400L * 30, "modified", now - 86400L, "gender", (long) Json.num(c, "gender", 0),
                    "start", now - 86400L * 30, "end", now + 86400L * 365, "data", Json.write(c.get("data")),
                    "typeE", Json.str(c, "typeE", "1"), "applications", "36"));
        }
        return l;
    }

    List<Object> categoryTree(int ue) {
        List<Object> l = new ArrayList<Object>();
        for (Object o : Json.arr(store.seed.get("categories"))) {
            Map<String, Object> sub = Json.obj(o);
            if (!Json.arr(sub.get("ues")).contains((long) ue)) {
                continue;
            }
            List<Object> children = new ArrayList<Object>();
            for (Object c : Json.arr(sub.get("children"))) {
                Map<String, Object> ch = Json.obj(c);
                children.add(Json.map("id", (long) Json.num(ch, "id", 0), "name", Json.str(ch, "name", ""),
                        "sorting", (long) Json.num(ch, "sorting", 0), "children", Json.list()));
            }
            l.add(Json.map("id", (long) Json.num(sub, "id", 0), "name", Json.str(sub, "name", ""),
                    "image", Json.str(sub, "image", "form1"), "sorting", (long) Json.num(sub, "sorting", 0),
                    "children", children));
        }
        return l;
    }

    List<Object> quizz(int categoryId) {
        List<Integer> ids = new ArrayList<Integer>();
        if (store.questionsByCategory.containsKey(categoryId)) {
            ids.addAll(store.questionsByCategory.get(categoryId));
        } else {
            for (Map.Entry<Integer, Integer> e : store.parentOf.entrySet()) {
                if (e.getValue() == categoryId) {
                    ids.addAll(store.questionsByCategory.get(e.getKey()));
                }
            }
        }
        List<Object> l = new ArrayList<Object>();
        for (int id : ids) {
            Map<String, Object> q = store.questions.get(id);
            l.add(Json.map("id", (long) id, "label", Json.str(q, "label", ""), "correction", Json.str(q, "correction", ""),
                    "available_answers", q.get("answers"), "correct_answers", q.get("correct"),
                    "docs", Json.str(q, "docs", ""), "premium", (long) Json.num(q, "premium", 0)));
        }
        return l;
    }

    List<Object> sponsoredQuestions() {
        Map<String, Object> sq = Json.obj(store.seed.get("sponsored"));
        List<Object> l = new ArrayList<Object>();
        int n = 0;
        for (Object o : Json.arr(sq.get("questions"))) {
            Map<String, Object> q = Json.obj(o);
            n++;
            List<Object> mask = new ArrayList<Object>();
            List<Object> answers = Json.arr(q.get("answers"));
            for (int k = 0; k < answers.size(); k++) {
                mask.add(Json.arr(q.get("correct")).contains((long) k) ? "1" : "0");
            }
            l.add(Json.map("id", (long) (Json.num(sq, "id", 1) * 1000 + n), "squizz_id", (long) Json.num(sq, "id", 1),
                    "question", Json.str(q, "question", ""), "answers", answers, "mask", mask,
                    "hidden", 0L, "deleted", 0L, "created", 1500000000L, "modified", 1500000000L));
        }
        return l;
    }

    Map<String, Object> sponsored() {
        Map<String, Object> sq = Json.obj(store.seed.get("sponsored"));
        int id = Json.num(sq, "id", 1);
        return Json.map("id", (long) id, "label", Json.str(sq, "label", ""), "url", Json.str(sq, "url", ""),
                "images", sq.get("images"), String.valueOf(id), Json.map("questions", sponsoredQuestions()));
    }

    // ---- graph pages

    Resp graph(Req q) {
        Map<String, String> p = q.params;
        synchronized (store) {
            Store.User u = store.users.get(Store.toInt(p.get("userid"), 0));
            if (at(q.seg, 1).equals("ajax.php")) {
                int cat = Store.toInt(p.get("categoryid"), 0);
                int score = 0;
                double sum = 0;
                int n = 0;
                if (u != null) {
                    for (Store.Result r : u.results) {
                        Integer parent = store.parentOf.get(r.categoryId);
                        if (r.categoryId == cat || (parent != null && parent == cat)) {
                            score += r.correct * 10;
                            sum += r.note;
                            n++;
                        }
                    }
                }
                return json(200, Json.map("score", (long) score, "moyenne", n == 0 ? "0" : Store.decimal(sum / n),
                        "nbquizz", (long) n));
            }
            String type = p.getOrDefault("type", "classement");
            int w = (int) Store.toDouble(p.get("width"), 320);
            int h = (int) Store.toDouble(p.get("height"), 200);
            StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'>"
                    + "<meta name='viewport' content='width=device-width'><style>body{font-family:sans-serif;margin:0;color:#333}"
                    + "table{width:100%;border-collapse:collapse}td{padding:4px;border-bottom:1px solid #ddd}"
                    + ".me{background:#e3f2fd;font-weight:bold}</style><title>" + type + "</title></head><body>");
            if (u == null) {
                b.append("<p>Utilisateur inconnu</p>");
            } else if (type.equals("evolution")) {
                b.append("<h3>Évolution de ").append(esc(store.displayName(u))).append("</h3>");
                b.append("<svg width='").append(w).append("' height='").append(h).append("'>");
                b.append("<line x1='0' y1='").append(h - 1).append("' x2='").append(w).append("' y2='").append(h - 1).append("' stroke='#999'/>");
                List<Store.Result> rs = new ArrayList<Store.Result>(u.results);
                rs.sort((x, y) -> Long.compare(x.created, y.created));
                StringBuilder pts = new StringBuilder();
                for (int k = 0; k < rs.size(); k++) {
                    int x = rs.size() == 1 ? w / 2 : 10 + k * (w - 20) / (rs.size() - 1);
                    int y = (int) (h - 10 - rs.get(k).note * (h - 20) / 10.0);
                    pts.append(x).append(',').append(y).append(' ');
                    b.append("<circle cx='").append(x).append("' cy='").append(y).append("' r='3' fill='#52a3df'/>");
                }
                b.append("<polyline fill='none' stroke='#52a3df' stroke-width='2' points='").append(pts.toString().trim()).append("'/></svg>");
                b.append("<p>").append(rs.size()).append(" quiz, moyenne ").append(store.average(u)).append("/10</p>");
            } else if (type.equals("activity")) {
                b.append("<h3>Activité des 7 derniers jours</h3><svg width='").append(w).append("' height='").append(h).append("'>");
                long today = Store.now() / 86400L;
                int bar = Math.max(4, w / 7 - 6);
                for (int d = 6; d >= 0; d--) {
                    int c = 0;
                    for (Store.Result r : u.results) {
                        if (r.created / 86400L == today - d) {
                            c++;
                        }
                    }
                    int bh = Math.min(h - 20, c * 15);
                    int x = (6 - d) * (w / 7) + 3;
                    b.append("<rect x='").append(x).append("' y='").append(h - 15 - bh).append("' width='").append(bar)
                            .append("' height='").append(bh).append("' fill='#8bc34a'><title>").append(c).append(" quiz</title></rect>");
                    b.append("<text x='").append(x).append("' y='").append(h - 2).append("' font-size='10'>J-").append(d).append("</text>");
                }
                b.append("</svg>");
            } else {
                b.append("<h3>Classement</h3><table>");
                List<Store.User> all = store.ranked(u.appId, 0);
                for (int k = 0; k < all.size(); k++) {
                    Store.User o = all.get(k);
                    b.append("<tr class='").append(o == u ? "me" : "").append("'><td>").append(k + 1).append("</td><td>")
                            .append(esc(store.displayName(o))).append("</td><td>").append(store.score(o)).append(" pts</td><td>")
                            .append(store.average(o)).append("/10</td></tr>");
                }
                b.append("</table>");
            }
            return html(b.append("</body></html>").toString());
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    // ---- pictures

    Resp image(Req q) throws IOException {
        String raw = q.rawQuery;
        int w = Store.toInt(q.query.get("w"), 0);
        int h = Store.toInt(q.query.get("h"), 0);
        String src = "";
        int at = raw.startsWith("p=") ? 0 : raw.indexOf("&p=");
        if (at >= 0) {
            src = pct(raw.substring(at == 0 ? 2 : at + 3));
        }
        String path = src.replaceFirst("^https?://[^/]+/", "").replaceFirst("^/", "");
        BufferedImage img = pictures.get(path.replaceFirst("\\?.*$", ""));
        if (img == null) {
            String letter = path.isEmpty() ? "?" : path.replaceAll(".*/", "").replaceAll("[^A-Za-z0-9]", "");
            img = draw(300, 300, "#9e9e9e", letter.isEmpty() ? "?" : letter.substring(0, 1).toUpperCase());
        }
        return png(img, w, h);
    }

    static Resp png(BufferedImage src, int w, int h) throws IOException {
        BufferedImage out = src;
        if (w > 0 || h > 0) {
            int tw = w > 0 ? w : Math.max(1, src.getWidth() * h / src.getHeight());
            int th = h > 0 ? h : Math.max(1, src.getHeight() * tw / src.getWidth());
            out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, tw, th, null);
            g.dispose();
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(out, "png", b);
        return new Resp(200, "image/png", b.toByteArray());
    }

    static BufferedImage draw(int w, int h, String color, String text) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color c = Color.decode(color);
        g.setPaint(new GradientPaint(0, 0, c.brighter(), w, h, c.darker()));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(255, 255, 255, 60));
        g.fillOval(w / 6, h / 6, w * 2 / 3, h * 2 / 3);
        if (!text.isEmpty()) {
            g.setColor(Color.WHITE);
            int size = Math.max(10, Math.min(h / 3, w * 2 / Math.max(2, text.length() * 2)));
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
            FontMetrics fm = g.getFontMetrics();
            g.drawString(text, (w - fm.stringWidth(text)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        }
        g.dispose();
        return img;
    }
}
