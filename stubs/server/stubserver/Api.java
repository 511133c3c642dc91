// Part of the replacement for the app's backend: what the endpoint groups share
// (the parsed request, replies with a status, paging, and the JSON shapes of courses and users).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class Api {

    /** Page size of every paged list that does not send pageSize. */
    static final int PAGE_SIZE = 10;

    interface Handler {
        JSONObject call(Req r) throws Exception;
    }

    interface Page {
        /** HTML of a page, or null when there is none. */
        String html(Req r, String rest) throws Exception;
    }

    /** One request: query and multipart text parameters, uploaded files, session and user. */
    static class Req {
        final Map<String, String> q = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Store.Session session, login;
        JSONObject user;

        String p(String key) {
            String v = q.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int otherwise) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        String uid() {
            return user == null ? "" : user.getString("id");
        }
    }

    final Store st;

    Api(Store st) {
        this.st = st;
    }

    static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("status", 1);
        return o;
    }

    static JSONObject err(int status, String error) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("error", error);
        return o;
    }

    /** Puts page `pageNum` (from 1) of `items` as data, and the number of pages as pageCount (0 when empty). */
    static JSONObject page(JSONObject reply, List<JSONObject> items, int pageNum, int size) {
        int from = Math.min(items.size(), Math.max(0, pageNum - 1) * size);
        reply.put("data", new JSONArray(new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + size)))));
        reply.put("pageCount", (items.size() + size - 1) / size);
        return reply;
    }

    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    static String text(JSONObject row, String key) {
        String v = row == null ? null : row.getString(key);
        return v == null ? "" : v;
    }

    JSONObject user(String id) {
        return st.get("users", id);
    }

    static String nick(JSONObject u) {
        return text(u, "nickName").isEmpty() ? text(u, "username") : u.getString("nickName");
    }

    boolean bought(String uid, JSONObject course) {
        return course.getDoubleValue("price") <= 0 || !st.find("orders", "userid", uid, "courseId", course.getString("id")).isEmpty();
    }

    /** A course with the keys of every course grid (home, catalogue, my courses, teacher courses). */
    JSONObject course(JSONObject c) {
        String id = c.getString("id"), name = c.getString("name");
        String teacher = text(st.get("teachers", c.getString("teacherId")), "showName");
        int lessons = st.find("lessons", "courseId", id).size();
        int students = c.getIntValue("students") + st.find("enrolments", "courseId", id).size();
        List<JSONObject> reviews = st.find("reviews", "courseId", id);
        int levels = c.getIntValue("levelcount");
        float sum = c.getFloatValue("level") * levels;
        for (JSONObject r : reviews) {
            sum += r.getIntValue("num");
        }
        levels += reviews.size();
        float level = levels == 0 ? 0 : Math.round(sum * 10 / levels) / 10f;
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("img", c.getString("img"));
        o.put("name", name);
        o.put("courseName", name);
        o.put("lname", name);
        o.put("teachername", teacher);
        o.put("teacher", teacher);
        o.put("countChapter", lessons);
        o.put("chapterCount", lessons);
        o.put("countLession", lessons);
        o.put("countStuded", students);
        o.put("studiedNum", students);
        o.put("student", students);
        o.put("price", c.get("price"));
        o.put("levelcount", levels);
        o.put("commentNum", levels);
        o.put("discuss", levels);
        o.put("userlevel", level);
        o.put("level", level);
        o.put("classify", text(c, "classify"));
        o.put("desce", text(c, "desce"));
        return o;
    }

    List<JSONObject> courses(List<JSONObject> rows, String courseKey) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            JSONObject c = st.get("courses", row.getString(courseKey));
            if (c != null) {
                out.add(course(c));
            }
        }
        return out;
    }
}
