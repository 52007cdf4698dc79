/*
 * Replacement of the app's backend for tests: the state (accounts, results, friends, challenges,
 * chat, notifications, counters) and the seeded content, with the rules that derive scores,
 * levels and rankings from the results.
 * Start: java -cp target/test-classes stubserver.Server [seed.json]   (from the project root)
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

public class Store {

    public static class User {
        int id;
        int appId = 36;
        String email = "";
        String password = "";
        long fbId;
        String lastName = "";
        String firstName = "";
        String nickName = "";
        String image = "";
        String phone = "";
        String rgpd1 = "0";
        String rgpd2 = "0";
        String data = "";
        String tags = "";
        String gcmRegid = "";
        int gender;
        int ueId;
        int schoolId;
        int region;
        int notification = 1;
        int victoire;
        Map<String, String> extra = new LinkedHashMap<String, String>();
        List<Result> results = new ArrayList<Result>();
        Map<Integer, Integer> correctByCategory = new HashMap<Integer, Integer>();
    }

    public static class Result {
        int id;
        int categoryId;
        double note;
        int correct;
        int total;
        long created;
    }

    public static class Defie {
        int id;
        int userId;
        int destId;
        int categoryId;
        int appId = 36;
        String questions = "";
        String answersUser = "";
        String answersDest = "";
        int whoWin;
        int scoreWin;
        int scoreLoose;
        int hidden;
        int deleted;
        long created;
        long modified;
        boolean finished;
    }

    public static class Room {
        int id;
        int userId;
        int destId;
        String lastMessage = "";
        long created;
        long modified;
    }

    public static class Message {
        int id;
        int roomId;
        int userId;
        int typeMessage = 1;
        String message = "";
        int defi;
        int idWinnerDefi;
        long created;
    }

    public static class Notif {
        int userId;
        String type;
        String body;
        long date;
        int opponentId;
        String opponent = "";
        int categoryId;
        String url = "";
        String leftImage = "";
    }

    final Map<String, Object> seed;
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final TreeSet<String> friendships = new TreeSet<String>();
    final Map<Integer, Defie> defies = new LinkedHashMap<Integer, Defie>();
    final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
    final List<Message> messages = new ArrayList<Message>();
    final List<Notif> notifs = new ArrayList<Notif>();
    final Map<String, Integer> counters = new LinkedHashMap<String, Integer>();
    final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> squizzResults = new ArrayList<Map<String, String>>();
    final Map<Integer, Map<String, Object>> categories = new LinkedHashMap<Integer, Map<String, Object>>();
    final Map<Integer, Integer> parentOf = new HashMap<Integer, Integer>();
    final Map<Integer, Map<String, Object>> questions = new LinkedHashMap<Integer, Map<String, Object>>();
    final Map<Integer, List<Integer>> questionsByCategory = new HashMap<Integer, List<Integer>>();
    final Random random = new Random();
    int nextUser = 1, nextDefie = 1, nextRoom = 1, nextMessage = 1, nextResult = 1;

    public Store(Map<String, Object> seed) {
        this.seed = seed;
        for (Object o : Json.arr(seed.get("categories"))) {
            Map<String, Object> subject = Json.obj(o);
            int sid = Json.num(subject, "id", 0);
            categories.put(sid, subject);
            for (Object c : Json.arr(subject.get("children"))) {
                Map<String, Object> chapter = Json.obj(c);
                int cid = Json.num(chapter, "id", 0);
                categories.put(cid, chapter);
                parentOf.put(cid, sid);
                List<Integer> ids = new ArrayList<Integer>();
                int n = 0;
                for (Object q : Json.arr(chapter.get("questions"))) {
                    Map<String, Object> question = Json.obj(q);
                    n++;
                    int qid = cid * 100 + n;
                    question.put("id", (long) qid);
                    questions.put(qid, question);
                    ids.add(qid);
                }
                questionsByCategory.put(cid, ids);
            }
        }
        long now = now();
        for (Object o : Json.arr(seed.get("users"))) {
            Map<String, Object> m = Json.obj(o);
            User u = new User();
            u.id = Json.num(m, "id", nextUser);
            nextUser = Math.max(nextUser, u.id + 1);
            u.email = Json.str(m, "email", "");
            u.password = Json.str(m, "password", "");
            u.fbId = Json.num(m, "fb_id", 0);
            u.lastName = Json.str(m, "lastName", "");
            u.firstName = Json.str(m, "firstName", "");
            u.nickName = Json.str(m, "nickName", "");
            u.gender = Json.num(m, "gender", 0);
            u.ueId = Json.num(m, "ue_id", 0);
            u.schoolId = Json.num(m, "school_id", 0);
            u.region = Json.num(m, "region", 0);
            u.image = Json.str(m, "image", "");
            u.phone = Json.str(m, "phone", "");
            u.rgpd1 = Json.str(m, "rgpd1", "0");
            u.rgpd2 = Json.str(m, "rgpd2", "0");
            users.put(u.id, u);
            for (Object f : Json.arr(m.get("friends"))) {
                friendships.add(pair(u.id, ((Number) f).intValue()));
            }
            for (Object r : Json.arr(m.get("results"))) {
                Map<String, Object> rm = Json.obj(r);
                addResult(u, Json.num(rm, "category_id", 0), Json.str(rm, "note", "0"),
                        Json.num(rm, "correct", 0), Json.num(rm, "total", 10),
                        now - Json.num(rm, "days_ago", 0) * 86400L);
            }
        }
        for (Object o : Json.arr(seed.get("defies"))) {
            Map<String, Object> m = Json.obj(o);
            Map<String, String> f = new HashMap<String, String>();
            f.put("user_id", Json.str(m, "user_id", "0"));
            f.put("dest_id", Json.str(m, "dest_id", "0"));
            f.put("category_id", Json.str(m, "category_id", "0"));
            f.put("questions", Json.str(m, "questions", ""));
            f.put("answers_user", Json.str(m, "answers_user", ""));
            Defie d = addDefie(f);
            if (m.containsKey("answers_dest")) {
                Map<String, String> g = new HashMap<String, String>();
                g.put("answers_dest", Json.str(m, "answers_dest", ""));
                updateDefie(d.id, g);
            }
        }
        for (Object o : Json.arr(seed.get("chats"))) {
            Map<String, Object> m = Json.obj(o);
            Room r = roomFor(Json.num(m, "user_id", 0), Json.num(m, "dest_id", 0));
            for (Object t : Json.arr(m.get("messages"))) {
                Map<String, Object> tm = Json.obj(t);
                addMessage(r.id, Json.num(tm, "user_id", r.userId), Json.str(tm, "message", ""), 1);
            }
        }
    }

    // ---- helpers

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String date(long unix) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(unix * 1000L));
    }

    static String pair(int a, int b) {
        return Math.min(a, b) + "-" + Math.max(a, b);
    }

    static int toInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double toDouble(String s, double def) {
        if (s == null) {
            return def;
        }
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String decimal(double d) {
        double r = Math.round(d * 10.0) / 10.0;
        if (r == Math.rint(r)) {
            return String.valueOf((long) r);
        }
        return String.valueOf(r);
    }

    String displayName(User u) {
        String n = (u.firstName.trim() + " " + u.lastName.trim()).trim();
        return n.isEmpty() ? u.nickName.trim() : n;
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    User userByFb(long fb) {
        for (User u : users.values()) {
            if (fb > 0 && u.fbId == fb) {
                return u;
            }
        }
        return null;
    }

    Map<String, Object> school(int id) {
        for (Object o : Json.arr(seed.get("schools"))) {
            if (Json.num(Json.obj(o), "id", -1) == id) {
                return Json.obj(o);
            }
        }
        return null;
    }

    String schoolName(int id) {
        Map<String, Object> s = school(id);
        return s == null ? "" : Json.str(s, "name", "");
    }

    String categoryName(int id) {
        Map<String, Object> c = categories.get(id);
        return c == null ? "" : Json.str(c, "name", "");
    }

    // ---- derived statistics

    int score(User u) {
        int s = 0;
        for (Result r : u.results) {
            s += r.correct * 10;
        }
        return s + u.victoire * 20;
    }

    String average(User u) {
        if (u.results.isEmpty()) {
            return "0";
        }
        double sum = 0;
        for (Result r : u.results) {
            sum += r.note;
        }
        return decimal(sum / u.results.size());
    }

    String levels(User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (Map.Entry<Integer, Integer> e : new java.util.TreeMap<Integer, Integer>(u.correctByCategory).entrySet()) {
            int n = e.getValue();
            String l = n <= 20 ? "1" : (n <= 40 ? "2" : "3");
            m.put(String.valueOf(e.getKey()), Json.map("l", l, "n", (long) n));
        }
        return Json.write(m);
    }

    List<User> ranked(int appId, int schoolId) {
        List<User> l = new ArrayList<User>();
        for (User u : users.values()) {
            if (u.appId == appId && (schoolId <= 0 || u.schoolId == schoolId)) {
                l.add(u);
            }
        }
        Collections.sort(l, (a, b) -> a.id == b.id ? 0 : (score(b) != score(a) ? score(b) - score(a) : a.id - b.id));
        return l;
    }

    int rankOf(User u) {
        return ranked(u.appId, 0).indexOf(u) + 1;
    }

    public synchronized Map<String, Object> userJson(User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", (long) u.id);
        m.put("fb_id", u.fbId);
        m.put("email", u.email);
        m.put("lastName", u.lastName);
        m.put("firstName", u.firstName);
        m.put("nickName", u.nickName);
        m.put("school_id", (long) u.schoolId);
        m.put("ue_id", (long) u.ueId);
        m.put("gender", (long) u.gender);
        m.put("region", (long) u.region);
        m.put("old_rank", (long) rankOf(u));
        m.put("score", (long) score(u));
        m.put("moyenne", average(u));
        m.put("nbquizz", (long) u.results.size());
        m.put("victoire", (long) u.victoire);
        m.put("image", u.image);
        m.put("levels", levels(u));
        m.put("premium", "");
        m.put("phone", u.phone);
        m.put("rgpd1", u.rgpd1);
        m.put("rgpd2", u.rgpd2);
        m.put("data", u.data);
        m.put("tags", u.tags);
        m.put("notification", (long) u.notification);
        m.put("gcm_regid", u.gcmRegid);
        m.put("application_id", (long) u.appId);
        m.put("school_name", schoolName(u.schoolId));
        return m;
    }

    // ---- accounts

    public synchronized User login(String email, String password) {
        User u = userByEmail(email);
        if (u != null && u.fbId > 0 && "MASTER_PASSWORD_PLACEHOLDER".equals(password)) {
            // the app stores this value as the password after a Facebook login
            return u;
        }
        return u != null && u.password.equals(password) ? u : null;
    }

    public synchronized User loginFacebook(String fbid) {
        try {
            return userByFb(Long.parseLong(fbid.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public synchronized User create(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        String password = p.getOrDefault("password", "");
        if (!email.contains("@") || password.isEmpty() || userByEmail(email) != null) {
            return null;
        }
        User u = new User();
        u.id = nextUser++;
        u.email = email;
        u.password = password;
        u.nickName = p.getOrDefault("nickName", "").trim();
        u.lastName = p.getOrDefault("lastName", "").trim();
        u.firstName = p.getOrDefault("firstName", "").trim();
        u.phone = p.getOrDefault("phone", "").trim();
        u.appId = toInt(p.get("application_id"), 36);
        u.ueId = toInt(p.get("ue_id"), 0);
        users.put(u.id, u);
        welcome(u);
        return u;
    }

    public synchronized User createFacebook(Map<String, String> p) {
        long fb;
        try {
            fb = Long.parseLong(p.getOrDefault("fb_id", "0").trim());
        } catch (NumberFormatException e) {
            return null;
        }
        if (fb <= 0) {
            return null;
        }
        User u = userByFb(fb);
        if (u == null && !p.getOrDefault("email", "").trim().isEmpty()) {
            u = userByEmail(p.get("email"));
        }
        boolean fresh = u == null;
        if (fresh) {
            u = new User();
            u.id = nextUser++;
            u.email = p.getOrDefault("email", "").trim();
            u.password = Long.toHexString(random.nextLong());
            u.lastName = p.getOrDefault("lastName", "").trim();
            u.firstName = p.getOrDefault("firstName", "").trim();
            u.nickName = p.getOrDefault("nickName", "").trim();
            u.image = p.getOrDefault("image_path", "");
            u.gender = toInt(p.get("gender"), 0);
            u.appId = toInt(p.get("application_id"), 36);
            u.ueId = toInt(p.get("ue_id"), 0);
            users.put(u.id, u);
        }
        u.fbId = fb;
        if (fresh) {
            welcome(u);
        }
        return u;
    }

    /** A new account becomes a friend of the seeded users of its school; they hear of it. */
    void welcome(User u) {
        for (User o : users.values()) {
            if (o != u && o.appId == u.appId && u.schoolId > 0 && o.schoolId == u.schoolId) {
                befriend(u.id, o.id);
            }
        }
    }

    public synchronized String resetPassword(String email) {
        User u = userByEmail(email == null ? "" : email);
        if (u == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        for (int k = 0; k < 10; k++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        u.password = b.toString();
        return u.password;
    }

    public synchronized boolean delete(int id, String login) {
        User u = users.get(id);
        if (u == null || (login != null && !login.isEmpty() && !login.equalsIgnoreCase(u.email)
                && !login.equals(String.valueOf(u.fbId)))) {
            return false;
        }
        users.remove(id);
        friendships.removeIf(f -> f.startsWith(id + "-") || f.endsWith("-" + id));
        notifs.removeIf(n -> n.userId == id || n.opponentId == id);
        defies.values().removeIf(d -> d.userId == id || d.destId == id);
        rooms.values().removeIf(r -> r.userId == id || r.destId == id);
        messages.removeIf(m -> !rooms.containsKey(m.roomId));
        return true;
    }

    /** Applies the user[...] fields of users/sync. Returns false when user[premium] was sent. */
    public synchronized boolean syncUser(User u, Map<String, String> p) {
        boolean premiumAsked = false;
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            String v = e.getValue() == null ? "" : e.getValue();
            if (!k.startsWith("user[") || !k.endsWith("]")) {
                continue;
            }
            String f = k.substring(5, k.length() - 1);
            switch (f) {
                case "id": break;
                case "lastName": u.lastName = v.trim(); break;
                case "firstName": u.firstName = v.trim(); break;
                case "nickName": u.nickName = v.trim(); break;
                case "email":
                    String mail = v.trim();
                    if (mail.contains("@") && (userByEmail(mail) == null || userByEmail(mail) == u)) {
                        u.email = mail;
                    }
                    break;
                case "ue_id": u.ueId = toInt(v, u.ueId); break;
                case "school_id": u.schoolId = toInt(v, u.schoolId); break;
                case "gender": u.gender = toInt(v, u.gender); break;
                case "region": u.region = toInt(v, u.region); break;
                case "application_id": u.appId = toInt(v, u.appId); break;
                case "data": u.data = v; break;
                case "rgpd1": u.rgpd1 = v; break;
                case "rgpd2": u.rgpd2 = v; break;
                case "phone": u.phone = v.trim(); break;
                case "tags": u.tags = v; break;
                case "notification": u.notification = toInt(v, u.notification); break;
                case "image": u.image = v; break;
                case "premium": premiumAsked = true; break;
                default: u.extra.put(f, v);
            }
        }
        return !premiumAsked;
    }

    public synchronized boolean phoneExists(String phone) {
        String p = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (p.isEmpty()) {
            return false;
        }
        for (User u : users.values()) {
            if (u.phone.replaceAll("[^0-9]", "").equals(p)) {
                return true;
            }
        }
        return false;
    }

    // ---- quiz results

    public synchronized Result addResult(User u, int categoryId, String note, int correct, int total, long created) {
        Result r = new Result();
        r.id = nextResult++;
        r.categoryId = categoryId;
        r.correct = correct;
        r.total = total;
        r.note = toDouble(note, total > 0 ? correct * 10.0 / total : 0);
        r.created = created > 0 ? created : now();
        u.results.add(r);
        u.correctByCategory.merge(categoryId, correct, Integer::sum);
        Integer parent = parentOf.get(categoryId);
        if (parent != null) {
            u.correctByCategory.merge(parent, correct, Integer::sum);
        }
        return r;
    }

    // ---- friends

    public synchronized void befriend(int a, int b) {
        if (a == b || a <= 0 || b <= 0 || !users.containsKey(a) || !users.containsKey(b)) {
            return;
        }
        if (friendships.add(pair(a, b))) {
            notify(a, "new_friend", "%user% fait maintenant partie de tes amis !", b, 0, "");
            notify(b, "new_friend", "%user% fait maintenant partie de tes amis !", a, 0, "");
        }
    }

    public synchronized List<Object> friendsOf(User me) {
        List<Object> l = new ArrayList<Object>();
        for (User o : users.values()) {
            if (o == me || o.appId != me.appId) {
                continue;
            }
            int auto = friendships.contains(pair(me.id, o.id)) ? 0
                    : (me.schoolId > 0 && o.schoolId == me.schoolId ? 1 : 99);
            l.add(Json.map("user_id", (long) o.id, "fb_id", o.fbId > 0 ? String.valueOf(o.fbId) : "",
                    "name", displayName(o), "image", o.image, "is_auto", (long) auto,
                    "rank", (long) rankOf(o), "school_name", schoolName(o.schoolId)));
        }
        return l;
    }

    // ---- rankings

    Map<String, Object> rankRow(int id, int type, int rank, User u) {
        return Json.map("id", (long) id, "name", displayName(u), "hidden", 0L, "deleted", 0L,
                "moyenne", average(u), "image", u.image, "image_path", u.image,
                "firstName", u.firstName, "lastName", u.lastName, "userid", (long) u.id,
                "rank", (long) rank, "nbquizz", (long) u.results.size(), "score", (long) score(u),
                "type", (long) type, "victoire", (long) u.victoire, "school_name", schoolName(u.schoolId));
    }

    public synchronized List<Object> ranking(int appId, int schoolId, int uid) {
        List<Object> rows = new ArrayList<Object>();
        User me = users.get(uid);
        if (me != null) {
            appId = me.appId;
            if (schoolId <= 0) {
                schoolId = me.schoolId;
            }
        }
        List<User> all = ranked(appId, 0);
        int rowId = 1;
        for (int k = 0; k < all.size(); k++) {
            rows.add(rankRow(rowId++, 1, k + 1, all.get(k)));
        }
        // schools, by the summed score of their pupils
        List<Map<String, Object>> schools = new ArrayList<Map<String, Object>>();
        for (Object o : Json.arr(seed.get("schools"))) {
            Map<String, Object> s = Json.obj(o);
            int sid = Json.num(s, "id", 0);
            int total = 0, quizz = 0, wins = 0;
            double avg = 0;
            List<User> pupils = ranked(appId, sid);
            for (User u : pupils) {
                total += score(u);
                quizz += u.results.size();
                wins += u.victoire;
                avg += toDouble(average(u), 0);
            }
            if (!pupils.isEmpty()) {
                schools.add(Json.map("id", 0L, "name", Json.str(s, "name", ""), "hidden", 0L, "deleted", 0L,
                        "moyenne", decimal(avg / pupils.size()), "image", "", "image_path", "",
                        "firstName", "", "lastName", "", "userid", null, "rank", 0L, "nbquizz", (long) quizz,
                        "score", (long) total, "type", 2L, "victoire", (long) wins,
                        "school_name", Json.str(s, "name", ""), "sid", (long) sid));
            }
        }
        schools.sort((a, b) -> Long.compare((Long) b.get("score"), (Long) a.get("score")));
        for (int k = 0; k < schools.size(); k++) {
            Map<String, Object> s = schools.get(k);
            s.put("id", (long) rowId++);
            s.put("rank", (long) (k + 1));
            long sid = (Long) s.remove("sid");
            rows.add(s);
            if (sid == schoolId) {
                Map<String, Object> mine = new LinkedHashMap<String, Object>(s);
                mine.put("id", (long) rowId++);
                mine.put("type", 4L);
                rows.add(mine);
            }
        }
        if (schoolId > 0) {
            List<User> mates = ranked(appId, schoolId);
            for (int k = 0; k < mates.size(); k++) {
                rows.add(rankRow(rowId++, 3, k + 1, mates.get(k)));
                if (mates.get(k) == me) {
                    rows.add(rankRow(rowId++, 5, k + 1, me));
                }
            }
        } else if (me != null) {
            rows.add(rankRow(rowId++, 5, rankOf(me), me));
        }
        return rows;
    }

    // ---- challenges

    public synchronized Defie addDefie(Map<String, String> p) {
        Defie d = new Defie();
        d.id = nextDefie++;
        d.userId = toInt(p.get("user_id"), 0);
        d.destId = toInt(p.get("dest_id"), 0);
        d.categoryId = toInt(p.get("category_id"), 0);
        d.appId = toInt(p.get("application_id"), 36);
        d.questions = p.getOrDefault("questions", "").trim();
        if (d.questions.isEmpty()) {
            List<Integer> pool = new ArrayList<Integer>();
            // a chapter's questions, or a subject's (its chapters'), as migration/quizz.php serves them
            for (int q : questions.keySet()) {
                int chapter = q / 100;
                if ((chapter == d.categoryId || Integer.valueOf(d.categoryId).equals(parentOf.get(chapter)))
                        && Json.num(questions.get(q), "premium", 0) == 0) {
                    pool.add(q);
                }
            }
            Collections.shuffle(pool, random);
            StringBuilder b = new StringBuilder();
            for (int k = 0; k < Math.min(10, pool.size()); k++) {
                b.append(k == 0 ? "" : ",").append(pool.get(k));
            }
            d.questions = b.toString();
        }
        d.answersUser = p.getOrDefault("answers_user", "").trim();
        d.answersDest = p.getOrDefault("answers_dest", "").trim();
        d.hidden = toInt(p.get("hidden"), 0);
        d.created = now();
        d.modified = d.created;
        defies.put(d.id, d);
        befriend(d.userId, d.destId);
        notify(d.destId, "defies", "%user% te lance un défi en %categories% !", d.userId, d.categoryId,
                "defies/view/" + d.id);
        settle(d);
        return d;
    }

    public synchronized Defie updateDefie(int id, Map<String, String> p) {
        Defie d = defies.get(id);
        if (d == null) {
            return null;
        }
        String au = p.getOrDefault("answers_user", "").trim();
        String ad = p.getOrDefault("answers_dest", "").trim();
        if (!au.isEmpty() && d.answersUser.isEmpty()) {
            d.answersUser = au;
        }
        if (!ad.isEmpty() && d.answersDest.isEmpty()) {
            d.answersDest = ad;
        }
        if (p.containsKey("hidden")) {
            d.hidden = toInt(p.get("hidden"), d.hidden);
        }
        if (p.containsKey("deleted")) {
            d.deleted = toInt(p.get("deleted"), d.deleted);
        }
        d.modified = now();
        settle(d);
        return d;
    }

    /**
     * Answers are one token per question of "questions", separated by ',' '|' or ';': the index
     * (from 0) of the answer chosen. A token matching an index listed as correct scores one point.
     */
    int correctCount(String questionsList, String answers) {
        String[] qs = questionsList.split(",");
        String[] as = answers.split("[,|;]");
        int n = 0;
        for (int k = 0; k < qs.length && k < as.length; k++) {
            Map<String, Object> q = questions.get(toInt(qs[k], -1));
            int chosen = toInt(as[k], -1);
            if (q != null && Json.arr(q.get("correct")).contains((long) chosen)) {
                n++;
            }
        }
        return n;
    }

    void settle(Defie d) {
        if (d.finished || d.answersUser.isEmpty() || d.answersDest.isEmpty()) {
            return;
        }
        d.finished = true;
        int su = correctCount(d.questions, d.answersUser);
        int sd = correctCount(d.questions, d.answersDest);
        d.scoreWin = Math.max(su, sd);
        d.scoreLoose = Math.min(su, sd);
        d.whoWin = su == sd ? 0 : (su > sd ? d.userId : d.destId);
        int loser = d.whoWin == d.userId ? d.destId : d.userId;
        User w = users.get(d.whoWin);
        if (w != null) {
            w.victoire++;
            notify(d.whoWin, "defies_result", "Tu as gagné ton défi contre %user% en %categories% ("
                    + d.scoreWin + " à " + d.scoreLoose + ") !", loser, d.categoryId, "defies/view/" + d.id);
            notify(loser, "defies_result", "Tu as perdu ton défi contre %user% en %categories% ("
                    + d.scoreLoose + " à " + d.scoreWin + ").", d.whoWin, d.categoryId, "defies/view/" + d.id);
            // the result bubble of the players' chat (ChatMessageAdapter: defi 1, the winner's id)
            Room r = roomFor(d.userId, d.destId);
            Message m = r == null ? null : addMessage(r.id, d.whoWin, "Défi en " + categoryName(d.categoryId) + " : "
                    + d.scoreWin + " à " + d.scoreLoose, 3);
            if (m != null) {
                m.defi = 1;
                m.idWinnerDefi = d.whoWin;
            }
        } else {
            notify(d.userId, "defies_result", "Égalité ! Ton défi contre %user% en %categories% n'est ni gagné ni perdu ("
                    + su + " partout).", d.destId, d.categoryId, "defies/view/" + d.id);
            notify(d.destId, "defies_result", "Égalité ! Ton défi contre %user% en %categories% n'est ni gagné ni perdu ("
                    + su + " partout).", d.userId, d.categoryId, "defies/view/" + d.id);
        }
    }

    public synchronized Map<String, Object> defieJson(Defie d, boolean dateModified) {
        return Json.map("id", (long) d.id, "deleted", (long) d.deleted, "hidden", (long) d.hidden,
                "user_id", (long) d.userId, "dest_id", (long) d.destId, "category_id", (long) d.categoryId,
                "who_win", (long) d.whoWin, "score_win", (long) d.scoreWin, "score_loose", (long) d.scoreLoose,
                "application_id", (long) d.appId, "answers_user", d.answersUser, "answers_dest", d.answersDest,
                "questions", d.questions, "created", dateModified ? date(d.created) : (Object) d.created,
                "modified", dateModified ? date(d.modified) : (Object) d.modified);
    }

    public synchronized List<Object> defiesOf(int uid) {
        List<Object> l = new ArrayList<Object>();
        for (Defie d : defies.values()) {
            if (d.userId == uid || d.destId == uid) {
                l.add(defieJson(d, true));
            }
        }
        return l;
    }

    // ---- chat

    public synchronized Room roomFor(int a, int b) {
        if (!users.containsKey(a) || !users.containsKey(b) || a == b) {
            return null;
        }
        for (Room r : rooms.values()) {
            if ((r.userId == a && r.destId == b) || (r.userId == b && r.destId == a)) {
                return r;
            }
        }
        Room r = new Room();
        r.id = nextRoom++;
        r.userId = a;
        r.destId = b;
        r.created = now();
        r.modified = r.created;
        rooms.put(r.id, r);
        befriend(a, b);
        return r;
    }

    public synchronized Message addMessage(int roomId, int userId, String text, int type) {
        Room r = rooms.get(roomId);
        if (r == null || (userId != r.userId && userId != r.destId)) {
            return null;
        }
        Message m = new Message();
        m.id = nextMessage++;
        m.roomId = roomId;
        m.userId = userId;
        m.message = text;
        m.typeMessage = type;
        m.created = now();
        messages.add(m);
        r.lastMessage = text;
        r.modified = m.created;
        int other = userId == r.userId ? r.destId : r.userId;
        if (type == 1) {
            notify(other, "chats", "%user% t'a envoyé un message : " + text, userId, 0, "chat_rooms/view/" + roomId);
        }
        return m;
    }

    public synchronized Map<String, Object> roomJson(Room r, boolean dates) {
        return Json.map("id", (long) r.id, "user_id", (long) r.userId, "dest_id", (long) r.destId,
                "last_message", r.lastMessage, "created", dates ? date(r.created) : (Object) r.created,
                "modified", dates ? date(r.modified) : (Object) r.modified);
    }

    public synchronized Map<String, Object> messageJson(Message m) {
        return Json.map("id", (long) m.id, "created", m.created, "modified", m.created, "room_id", (long) m.roomId,
                "user_id", (long) m.userId, "type_message", (long) m.typeMessage, "message", m.message,
                "defi", (long) m.defi, "id_winner_defi", (long) m.idWinnerDefi);
    }

    public synchronized List<Object> roomsOf(int uid) {
        List<Object> l = new ArrayList<Object>();
        for (Room r : rooms.values()) {
            if (r.userId == uid || r.destId == uid) {
                l.add(roomJson(r, false));
            }
        }
        return l;
    }

    public synchronized List<Object> messagesOf(int uid) {
        List<Object> l = new ArrayList<Object>();
        for (Message m : messages) {
            Room r = rooms.get(m.roomId);
            if (r != null && (r.userId == uid || r.destId == uid)) {
                Map<String, Object> j = messageJson(m);
                if (m.defi == 1 && m.idWinnerDefi != uid) {
                    j.put("type_message", 2L); // a challenge result reads as a defeat to its loser
                }
                l.add(j);
            }
        }
        return l;
    }

    // ---- notifications

    void notify(int userId, String type, String body, int opponentId, int categoryId, String url) {
        if (!users.containsKey(userId)) {
            return;
        }
        Notif n = new Notif();
        n.userId = userId;
        n.type = type;
        n.body = body;
        n.date = now();
        n.opponentId = opponentId;
        User o = users.get(opponentId);
        n.opponent = o == null ? "" : displayName(o);
        n.leftImage = o == null ? "" : o.image;
        n.categoryId = categoryId;
        n.url = url;
        notifs.add(n);
    }

    public synchronized List<Object> notificationsOf(int uid) {
        List<Object> l = new ArrayList<Object>();
        for (int k = notifs.size() - 1; k >= 0; k--) {
            Notif n = notifs.get(k);
            if (n.userId != uid) {
                continue;
            }
            Integer parent = parentOf.get(n.categoryId);
            Map<String, Object> m = Json.map("type", n.type, "body", n.body, "date", date(n.date), "fireDate", date(n.date),
                    "category_id", (long) n.categoryId, "category_name", categoryName(n.categoryId),
                    "opponent", n.opponent, "opponent_id", (long) n.opponentId, "url", n.url,
                    "imageURL", "");
            if (!n.leftImage.isEmpty()) {
                // the app shows this picture before any icon whenever the key is present
                m.put("leftImage", n.leftImage);
            }
            if (parent != null) {
                // the app writes "parent, " and takes the parent's image whenever these keys are present
                m.put("parent_category_id", (long) parent);
                m.put("parent_category_name", categoryName(parent));
            }
            l.add(m);
        }
        User u = users.get(uid);
        if (u != null) {
            // a revision suggestion on the weakest chapter of the user's track
            int best = 0;
            int fewest = Integer.MAX_VALUE;
            for (Map.Entry<Integer, Integer> e : parentOf.entrySet()) {
                Map<String, Object> subject = categories.get(e.getValue());
                if (Json.arr(subject.get("ues")).contains((long) u.ueId)) {
                    int n = u.correctByCategory.getOrDefault(e.getKey(), 0);
                    if (n < fewest || (n == fewest && e.getKey() < best)) {
                        fewest = n;
                        best = e.getKey();
                    }
                }
            }
            if (best > 0) {
                int parent = parentOf.get(best);
                l.add(Json.map("type", "studytimer", "body", "Tu n'as pas encore beaucoup révisé la catégorie %categories%. Lance un quiz !",
                        "date", date(now()), "fireDate", date(now()), "category_id", (long) best,
                        "category_name", categoryName(best), "parent_category_id", (long) parent,
                        "parent_category_name", categoryName(parent), "opponent", "", "opponent_id", 0L,
                        "url", "", "imageURL", ""));
            }
        }
        for (Object o : Json.arr(seed.get("notifications"))) {
            Map<String, Object> m = new LinkedHashMap<String, Object>(Json.obj(o));
            m.putIfAbsent("date", date(now()));
            m.putIfAbsent("fireDate", m.get("date"));
            m.putIfAbsent("category_id", 0L);
            m.putIfAbsent("opponent_id", 0L);
            l.add(m);
        }
        return l;
    }

    // ---- counters and logs

    public synchronized int count(String key) {
        int n = counters.getOrDefault(key, 0) + 1;
        counters.put(key, n);
        return n;
    }

    public synchronized int counter(String key) {
        return counters.getOrDefault(key, 0);
    }
}
