// Part of the replacement for the app's backend (the real server cannot be had): the server's state.
// Tables of JSON rows, loaded from seed.json and changed by requests; sessions, tokens and stored files.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    /** One cookie session: the captcha drawn for it and the login made on it. */
    static class Session {
        final String id;
        String captcha, userid, token;
        boolean kicked;

        Session(String id) {
            this.id = id;
        }
    }

    final JSONObject seed;
    final Map<String, List<JSONObject>> tables = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Session> tokens = new HashMap<>();
    /** userid -> the session the account is logged in on */
    final Map<String, Session> loginOf = new HashMap<>();
    /** relative path -> bytes (lesson and stream files, uploaded avatars and voice notes) */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    String lastCaptcha;
    private int next = 1000;

    Store(File seedFile) throws IOException {
        seed = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getValue() instanceof JSONArray) {
                for (Object row : (JSONArray) e.getValue()) {
                    t(e.getKey()).add((JSONObject) row);
                }
            }
        }
        for (JSONObject l : t("lessons")) {
            files.put(l.getString("file"), media(l.getString("file")));
        }
        for (JSONObject b : t("broadcasts")) {
            files.put(b.getString("stream"), media(b.getString("stream")));
        }
    }

    /** Stand-in media bytes for a lesson or stream file: 64 KiB, the same for the same path. */
    private static byte[] media(String path) {
        byte[] b = new byte[64 * 1024];
        new Random(path.hashCode()).nextBytes(b);
        return b;
    }

    List<JSONObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    JSONObject get(String table, String id) {
        return first(table, "id", id);
    }

    JSONObject first(String table, Object... keyValues) {
        List<JSONObject> rows = find(table, keyValues);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Rows whose keys equal the given values (compared as text). */
    List<JSONObject> find(String table, Object... keyValues) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : t(table)) {
            boolean match = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                match &= String.valueOf(keyValues[i + 1]).equals(String.valueOf(row.get(keyValues[i])));
            }
            if (match) {
                out.add(row);
            }
        }
        return out;
    }

    /** Adds a row with a new id and the current time. */
    JSONObject add(String table, Object... keyValues) {
        JSONObject row = new JSONObject(true);
        row.put("id", nextId());
        row.put("time", now());
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        t(table).add(row);
        return row;
    }

    String nextId() {
        return String.valueOf(next++);
    }

    Session newSession() {
        Session s = new Session(token());
        sessions.put(s.id, s);
        return s;
    }

    /** Ends the login made on a session (its token stops working). */
    void logout(Session s) {
        if (s == null || s.userid == null) {
            return;
        }
        tokens.remove(s.token);
        if (loginOf.get(s.userid) == s) {
            loginOf.remove(s.userid);
        }
        s.userid = null;
        s.token = null;
        s.kicked = false;
    }

    String token() {
        return code(32, "0123456789abcdef");
    }

    String code(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm[:ss]" time. */
    static long millis(String time) {
        try {
            return new SimpleDateFormat(time.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }
}
