// Part of the replacement for the app's backend: the home page, news, search and catalogue, the player's
// lessons (locked until bought), favourites, notes (text and voice), reviews, classmates, comments,
// and questions with their answers and comments.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CourseApi extends Api {

    CourseApi(Store st) {
        super(st);
    }

    private static String newsUrl(String id) {
        return "http://elearning.example//news/" + id + ".html";
    }

    JSONObject home(Req r) {
        List<JSONObject> courses = new ArrayList<>();
        for (JSONObject c : st.find("courses", "home", true)) {
            courses.add(course(c));
        }
        JSONArray banners = new JSONArray();
        for (JSONObject b : st.t("banners")) {
            banners.add(new JSONObject(true).fluentPut("id", b.getString("id")).fluentPut("pic", b.getString("pic"))
                    .fluentPut("url", newsUrl(b.getString("newsId"))));
        }
        return ok().fluentPut("data", new JSONObject(true).fluentPut("courseList", courses).fluentPut("bannerList", banners));
    }

    JSONObject search(Req r) {
        String key = r.p("key").trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : st.t("courses")) {
            if (c.getString("name").toLowerCase().contains(key)) {
                found.add(course(c));
            }
        }
        return ok().fluentPut("searchCount", found.size()).fluentPut("data", found);
    }

    JSONObject news(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : newestFirst(st.t("news"))) {
            out.add(new JSONObject(true).fluentPut("id", n.getString("id")).fluentPut("title", n.getString("title"))
                    .fluentPut("url", newsUrl(n.getString("id")))
                    .fluentPut("content", "url".equals(n.getString("type")) ? "" : n.getString("content"))
                    .fluentPut("newsTime", Store.millis(n.getString("time"))));
        }
        return page(ok(), out, r.num("page", 1), PAGE_SIZE);
    }

    JSONObject newsDetail(Req r) {
        JSONObject n = st.get("news", r.p("id"));
        if (n == null) {
            return err(0, "新闻不存在");
        }
        boolean url = "url".equals(n.getString("type"));
        return ok().fluentPut("data", new JSONObject(true).fluentPut("type", url ? "url" : "content")
                .fluentPut("title", n.getString("title")).fluentPut("time", n.getString("time"))
                .fluentPut("content", url ? newsUrl(n.getString("id")) : n.getString("content")));
    }

    /** GET news/<id>.html: the news as a page. */
    String newsPage(Req r, String rest) {
        JSONObject n = st.get("news", rest.replaceFirst("\\.html$", ""));
        return n == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + n.getString("title") + "</title></head><body><h2>"
                + n.getString("title") + "</h2><p>" + n.getString("time") + "</p>" + n.getString("content") + "</body></html>";
    }

    JSONObject catalogue(Req r) {
        JSONArray menu = new JSONArray();
        for (JSONObject m : st.t("categories")) {
            JSONArray children = new JSONArray();
            for (Object child : m.getJSONArray("children")) {
                JSONObject ch = (JSONObject) child;
                children.add(new JSONObject(true).fluentPut("id", ch.getString("id")).fluentPut("name", ch.getString("name"))
                        .fluentPut("parentId", m.getString("id")));
            }
            menu.add(new JSONObject(true).fluentPut("id", m.getString("id")).fluentPut("name", m.getString("name"))
                    .fluentPut("parentId", "0").fluentPut("downClassify", children));
        }
        return ok().fluentPut("data", new JSONObject(true).fluentPut("ios", st.seed.getJSONObject("intro"))
                .fluentPut("menu", menu).fluentPut("xmsx", st.t("projects")));
    }

    JSONObject loadCourse(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : st.find("courses", "categoryId", r.p("id"))) {
            out.add(course(c));
        }
        return page(ok(), out, r.num("page", 1), PAGE_SIZE);
    }

    JSONObject videoList(Req r) {
        JSONObject c = st.get("courses", r.p("id"));
        if (c == null) {
            return err(-3, "课程不存在");
        }
        if (!bought(r.uid(), c)) {
            return err(0, "请先购买该课程");
        }
        enrol(r.uid(), c.getString("id"));
        JSONArray lessons = new JSONArray();
        for (JSONObject l : st.find("lessons", "courseId", c.getString("id"))) {
            lessons.add(new JSONObject(true).fluentPut("id", l.getString("id")).fluentPut("name", l.getString("name")));
        }
        JSONObject course = new JSONObject(true).fluentPut("desce", text(c, "desce")).fluentPut("name", c.getString("name"));
        return ok().fluentPut("data", new JSONObject(true).fluentPut("course", course).fluentPut("listName", lessons));
    }

    private void enrol(String uid, String courseId) {
        if (st.first("enrolments", "userid", uid, "courseId", courseId) == null) {
            st.add("enrolments", "userid", uid, "courseId", courseId);
        }
    }

    /** A lesson's file (its path Base64-encoded) and key points sorted by time; marks the lesson as seen. */
    JSONObject loadVideoInfo(Req r) {
        JSONObject l = st.get("lessons", r.p("id"));
        if (l == null || !bought(r.uid(), st.get("courses", l.getString("courseId")))) {
            return err(-3, "您没有观看该视频的权限");
        }
        enrol(r.uid(), l.getString("courseId"));
        if (st.first("watched", "userid", r.uid(), "lessonId", l.getString("id")) == null) {
            st.add("watched", "userid", r.uid(), "lessonId", l.getString("id"), "courseId", l.getString("courseId"));
        }
        List<JSONObject> points = new ArrayList<>();
        for (Object p : l.getJSONArray("points")) {
            points.add((JSONObject) p);
        }
        points.sort(Comparator.comparingInt(p -> p.getIntValue("time")));
        String url = Base64.getEncoder().encodeToString(l.getString("file").getBytes(StandardCharsets.UTF_8));
        return ok().fluentPut("data", new JSONObject(true).fluentPut("url", url).fluentPut("info", points));
    }

    JSONObject favourite(Req r) {
        if (st.get("courses", r.p("courseId")) == null) {
            return err(201, "课程不存在");
        }
        if (st.first("favourites", "userid", r.uid(), "courseId", r.p("courseId")) != null) {
            return err(201, "该课程已经收藏");
        }
        st.add("favourites", "userid", r.uid(), "courseId", r.p("courseId"));
        return ok();
    }

    JSONObject classmates(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : st.find("enrolments", "courseId", r.p("courseId"))) {
            JSONObject u = user(e.getString("userid"));
            out.add(new JSONObject(true).fluentPut("id", u.getString("id")).fluentPut("nikename", nick(u))
                    .fluentPut("pic", text(u, "head")).fluentPut("head", text(u, "head")));
        }
        JSONObject o = page(ok(), out, r.num("pageNum", 1), PAGE_SIZE);
        o.put("pages", o.remove("pageCount"));
        return o;
    }

    // ---- reviews

    JSONObject reviews(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : newestFirst(st.find("reviews", "courseId", r.p("courseId")))) {
            JSONObject u = user(d.getString("userid"));
            out.add(new JSONObject(true).fluentPut("id", d.getString("id")).fluentPut("userName", nick(u))
                    .fluentPut("head", text(u, "head")).fluentPut("userPic", text(u, "head")).fluentPut("num", d.getIntValue("num"))
                    .fluentPut("msg", d.getString("msg")).fluentPut("content", d.getString("msg")).fluentPut("time", d.getString("time")));
        }
        return page(ok(), out, r.num("pageNum", 1), PAGE_SIZE);
    }

    JSONObject addReview(Req r) {
        int num = r.num("num", 0);
        if (st.get("courses", r.p("courseId")) == null) {
            return err(0, "课程不存在");
        }
        if (num < 1 || num > 5 || r.p("msg").trim().isEmpty()) {
            return err(201, "请评分并填写评论");
        }
        if (st.first("reviews", "userid", r.uid(), "courseId", r.p("courseId")) != null) {
            return err(201, "每门课程只能评论一次");
        }
        st.add("reviews", "userid", r.uid(), "courseId", r.p("courseId"), "num", num, "msg", r.p("msg").trim());
        return ok();
    }

    // ---- notes

    static final String NOTE_RULE = "笔记为1到500个字或一段录音";

    /** A note is 1 to 500 characters of text, or a voice clip with at most 500. */
    static boolean noteOk(String msg, boolean hasVoice) {
        return msg.length() <= 500 && (!msg.isEmpty() || hasVoice);
    }

    JSONObject addNote(Req r) {
        JSONObject l = st.get("lessons", r.p("resourceId"));
        String msg = r.p("msg").trim();
        byte[] voice = r.files.get("fileResource");
        if (l == null) {
            return err(0, "课时不存在");
        }
        if (!noteOk(msg, voice != null && voice.length > 0)) {
            return err(201, NOTE_RULE);
        }
        JSONObject note = st.add("notes", "userid", r.uid(), "lessonId", l.getString("id"), "courseId", l.getString("courseId"),
                "msg", msg, "timePoint", Math.max(0, r.num("timePoint", 0)), "style", r.p("style"), "recordTime", r.p("recordTime"),
                "recordAddr", "");
        if (voice != null && voice.length > 0) {
            note.put("recordAddr", "upload/voice/" + note.getString("id") + ".mp3");
            st.files.put(note.getString("recordAddr"), voice);
        }
        return ok();
    }

    /** A note as the player's list shows it (realTime in milliseconds); with the lesson's keys as My Notes shows it. */
    private JSONObject note(JSONObject n, boolean withLesson) {
        JSONObject o = new JSONObject(true).fluentPut("id", n.getString("id")).fluentPut("note", n.getString("msg"))
                .fluentPut("recordAddr", n.getString("recordAddr")).fluentPut("recordTime", n.getString("recordTime"))
                .fluentPut("createTime", n.getString("time")).fluentPut("realTime", String.valueOf(n.getIntValue("timePoint") * 1000L));
        if (withLesson) {
            JSONObject l = st.get("lessons", n.getString("lessonId"));
            o.put("videoName", l.getString("name"));
            o.put("timePercent", Math.min(100, n.getIntValue("timePoint") * 100 / Math.max(1, l.getIntValue("duration"))));
        }
        return o;
    }

    private List<JSONObject> notes(List<JSONObject> rows, boolean withLesson) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : rows) {
            out.add(note(n, withLesson));
        }
        return out;
    }

    JSONObject lessonNotes(Req r) {
        List<JSONObject> rows = st.find("notes", "userid", r.uid(), "lessonId", r.p("resourceId"));
        rows.sort(Comparator.comparingInt(n -> n.getIntValue("timePoint")));
        return page(ok(), notes(rows, false), r.num("pageNum", 1), Math.max(1, r.num("pageSize", PAGE_SIZE)));
    }

    JSONObject editNote(Req r) {
        JSONObject n = st.first("notes", "id", r.p("id"), "userid", r.uid());
        if (n == null) {
            return err(0, "笔记不存在");
        }
        String msg = r.p("msg").trim();
        if (!noteOk(msg, !n.getString("recordAddr").isEmpty())) {
            return err(201, NOTE_RULE);
        }
        n.put("msg", msg);
        return ok();
    }

    JSONObject deleteNote(Req r) {
        JSONObject n = st.first("notes", "id", r.p("id"), "userid", r.uid());
        if (n == null) {
            return err(0, "笔记不存在");
        }
        st.t("notes").remove(n);
        st.files.remove(n.getString("recordAddr"));
        return ok();
    }

    /** My Notes: one item per course the user has notes in. */
    JSONObject noteCourses(Req r) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject n : st.find("notes", "userid", r.uid())) {
            counts.merge(n.getString("courseId"), 1, Integer::sum);
        }
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JSONObject c = st.get("courses", e.getKey());
            out.add(new JSONObject(true).fluentPut("id", c.getString("id")).fluentPut("name", c.getString("name"))
                    .fluentPut("pic", c.getString("img")).fluentPut("count", e.getValue()));
        }
        return page(ok(), out, r.num("pageNum", 1), PAGE_SIZE);
    }

    /** A course's notes (lessionId), with its lessons for the spinner; or one lesson's notes (resourceId). */
    JSONObject courseNotes(Req r) {
        if (r.q.containsKey("resourceId")) {
            List<JSONObject> rows = st.find("notes", "userid", r.uid(), "lessonId", r.p("resourceId"));
            return page(ok(), notes(rows, true), r.num("pageNum", 1), PAGE_SIZE);
        }
        JSONObject c = st.get("courses", r.p("lessionId"));
        List<JSONObject> rows = new ArrayList<>();
        JSONArray lessons = new JSONArray(), lessonIds = new JSONArray();
        for (JSONObject l : c == null ? new ArrayList<JSONObject>() : st.find("lessons", "courseId", c.getString("id"))) {
            List<JSONObject> own = st.find("notes", "userid", r.uid(), "lessonId", l.getString("id"));
            rows.addAll(own);
            lessonIds.add(l.getString("id"));
            if (!own.isEmpty()) {
                lessons.add(new JSONObject(true).fluentPut("resourceId", l.getString("id")).fluentPut("id", l.getString("id"))
                        .fluentPut("name", l.getString("name")));
            }
        }
        if (rows.isEmpty()) {
            return err(0, "暂无笔记");
        }
        return page(ok(), notes(rows, true), r.num("pageNum", 1), PAGE_SIZE).fluentPut("course", course(c))
                .fluentPut("resourceList", lessons).fluentPut("resourceIdList", lessonIds);
    }

    // ---- comments on a lesson

    JSONObject comments(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : newestFirst(st.find("comments", "resourceId", r.p("resourceId"), "parentId", r.p("parentId")))) {
            JSONObject u = user(c.getString("userid"));
            out.add(new JSONObject(true).fluentPut("id", c.getString("id")).fluentPut("name", nick(u))
                    .fluentPut("time", c.getString("time")).fluentPut("content", c.getString("content")).fluentPut("head", text(u, "head")));
        }
        return page(ok(), out, r.num("pageNum", 1), PAGE_SIZE);
    }

    JSONObject addComment(Req r) {
        if (st.get("lessons", r.p("resourceId")) == null
                || !r.p("parentId").isEmpty() && st.first("comments", "id", r.p("parentId"), "resourceId", r.p("resourceId")) == null) {
            return err(0, "评论的对象不存在");
        }
        if (r.p("msg").trim().isEmpty()) {
            return err(201, "评论内容不能为空");
        }
        st.add("comments", "userid", r.uid(), "resourceId", r.p("resourceId"), "parentId", r.p("parentId"), "content", r.p("msg").trim());
        return ok();
    }

    // ---- questions, answers, and comments on answers

    private JSONObject question(JSONObject q) {
        JSONObject u = user(q.getString("userid"));
        return new JSONObject(true).fluentPut("id", q.getString("id")).fluentPut("msg", q.getString("msg"))
                .fluentPut("content", q.getString("msg")).fluentPut("userPic", text(u, "head")).fluentPut("userName", nick(u))
                .fluentPut("videoname", text(st.get("lessons", q.getString("lessonId")), "name"))
                .fluentPut("asktime", q.getString("time")).fluentPut("time", q.getString("time"))
                .fluentPut("looknum", q.getIntValue("looknum")).fluentPut("answernum", st.find("answers", "questionId", q.getString("id")).size());
    }

    private List<JSONObject> questions(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject q : newestFirst(rows)) {
            out.add(question(q));
        }
        return out;
    }

    JSONObject lessonQuestions(Req r) {
        return page(ok(), questions(st.find("questions", "lessonId", r.p("videoId"))), r.num("pageNum", 1), PAGE_SIZE);
    }

    JSONObject myCourseQuestions(Req r) {
        return page(ok(), questions(st.find("questions", "userid", r.uid(), "courseId", r.p("lessonId"))), r.num("pageNum", 1), PAGE_SIZE);
    }

    JSONObject addQuestion(Req r) {
        JSONObject l = st.get("lessons", r.p("videoId"));
        if (l == null) {
            return err(0, "课时不存在");
        }
        if (r.p("msg").trim().isEmpty()) {
            return err(201, "问题内容不能为空");
        }
        st.add("questions", "userid", r.uid(), "lessonId", l.getString("id"), "courseId", l.getString("courseId"),
                "msg", r.p("msg").trim(), "looknum", 0);
        return ok();
    }

    /** Answers to a question, oldest first; the first page of a plain (not refresh) load counts as a look. */
    JSONObject answers(Req r) {
        JSONObject q = st.get("questions", r.p("questionId"));
        if (q != null && r.num("pageNum", 1) == 1 && !"1".equals(r.p("refresh"))) {
            q.put("looknum", q.getIntValue("looknum") + 1);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : st.find("answers", "questionId", r.p("questionId"))) {
            JSONObject u = user(a.getString("userid"));
            out.add(new JSONObject(true).fluentPut("id", a.getString("id")).fluentPut("userPic", text(u, "head"))
                    .fluentPut("userName", nick(u)).fluentPut("answerTime", a.getString("time")).fluentPut("createTime", a.getString("time"))
                    .fluentPut("msg", a.getString("msg")).fluentPut("renum", st.find("reanswers", "answerId", a.getString("id")).size()));
        }
        return page(ok(), out, r.num("pageNum", 1), PAGE_SIZE);
    }

    JSONObject addAnswer(Req r) {
        String msg = r.p("msg").trim();
        if (st.get("questions", r.p("questionId")) == null && st.get("teacherQuestions", r.p("questionId")) == null) {
            return err(0, "问题不存在");
        }
        if (msg.isEmpty() || msg.length() > 200) {
            return err(201, "回答为1到200个字");
        }
        st.add("answers", "userid", r.uid(), "questionId", r.p("questionId"), "msg", msg);
        return ok();
    }

    private List<JSONObject> reAnswerRows(String answerId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : st.find("reanswers", "answerId", answerId)) {
            JSONObject u = user(a.getString("userid"));
            JSONObject answer = st.get("answers", answerId);
            out.add(new JSONObject(true).fluentPut("id", a.getString("id")).fluentPut("userPic", text(u, "head"))
                    .fluentPut("userName", nick(u)).fluentPut("createTime", a.getString("time")).fluentPut("msg", a.getString("msg"))
                    .fluentPut("questionid", text(answer, "questionId")));
        }
        return out;
    }

    JSONObject reAnswers(Req r) {
        return page(ok(), reAnswerRows(r.p("answerId")), r.num("pageNum", 1), PAGE_SIZE);
    }

    JSONObject answerComments(Req r) {
        return ok().fluentPut("data", reAnswerRows(r.p("answerid")));
    }

    JSONObject addReAnswer(Req r) {
        String msg = r.p("msg").trim();
        if (st.get("answers", r.p("answerId")) == null) {
            return err(0, "回答不存在");
        }
        if (msg.isEmpty() || msg.length() > 200) {
            return err(201, "评论为1到200个字");
        }
        st.add("reanswers", "userid", r.uid(), "answerId", r.p("answerId"), "msg", msg);
        return ok();
    }

    /** My Q&A: one item per course asked about (style "course") and per teacher asked (style "teacher"). */
    JSONObject questionHome(Req r) {
        Map<String, JSONObject> items = new LinkedHashMap<>();
        for (JSONObject q : st.find("questions", "userid", r.uid())) {
            JSONObject c = st.get("courses", q.getString("courseId"));
            items.computeIfAbsent("c" + c.getString("id"), k -> new JSONObject(true).fluentPut("style", "course")
                    .fluentPut("lessonId", c.getString("id")).fluentPut("tid", "").fluentPut("courseName", c.getString("name"))
                    .fluentPut("pic", c.getString("img")).fluentPut("askNum", 0));
        }
        for (JSONObject q : st.find("teacherQuestions", "userid", r.uid())) {
            JSONObject t = st.get("teachers", q.getString("teacherId"));
            items.computeIfAbsent("t" + t.getString("id"), k -> new JSONObject(true).fluentPut("style", "teacher")
                    .fluentPut("lessonId", "").fluentPut("tid", t.getString("id")).fluentPut("courseName", t.getString("showName"))
                    .fluentPut("pic", t.getString("pic")).fluentPut("askNum", 0));
        }
        for (JSONObject q : st.find("questions", "userid", r.uid())) {
            items.get("c" + q.getString("courseId")).merge("askNum", 1, (a, b) -> (Integer) a + (Integer) b);
        }
        for (JSONObject q : st.find("teacherQuestions", "userid", r.uid())) {
            items.get("t" + q.getString("teacherId")).merge("askNum", 1, (a, b) -> (Integer) a + (Integer) b);
        }
        return page(ok(), new ArrayList<>(items.values()), r.num("pageNum", 1), PAGE_SIZE);
    }

    /** My questions in a course (lessonId, optionally one lesson: videoId) or to a teacher (tid), with the spinner's menuList. */
    JSONObject myQuestions(Req r) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray menu = new JSONArray();
        if ("course".equals(r.p("type"))) {
            for (JSONObject l : st.find("lessons", "courseId", r.p("lessonId"))) {
                List<JSONObject> asked = st.find("questions", "userid", r.uid(), "lessonId", l.getString("id"));
                if (!asked.isEmpty()) {
                    menu.add(new JSONObject(true).fluentPut("id", l.getString("id")).fluentPut("name", l.getString("name")));
                }
                if (r.p("videoId").isEmpty() || r.p("videoId").equals(l.getString("id"))) {
                    out.addAll(questions(asked));
                }
            }
        } else {
            JSONObject t = st.get("teachers", r.p("tid"));
            if (t != null) {
                menu.add(new JSONObject(true).fluentPut("id", t.getString("id")).fluentPut("name", t.getString("showName")));
                for (JSONObject q : newestFirst(st.find("teacherQuestions", "userid", r.uid(), "teacherId", t.getString("id")))) {
                    out.add(new JSONObject(true).fluentPut("id", q.getString("id")).fluentPut("msg", q.getString("msg"))
                            .fluentPut("videoname", t.getString("showName")).fluentPut("asktime", q.getString("time"))
                            .fluentPut("looknum", q.getIntValue("looknum"))
                            .fluentPut("answernum", st.find("answers", "questionId", q.getString("id")).size() + (text(q, "answer").isEmpty() ? 0 : 1)));
                }
            }
        }
        return page(ok(), out, r.num("pageNum", 1), PAGE_SIZE).fluentPut("menuList", menu);
    }

    /** Answers to one of my questions: a teacher's answer first, then the others'. */
    JSONObject questionAnswers(Req r) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject q = st.get("questions", r.p("qid"));
        if (q == null) {
            q = st.get("teacherQuestions", r.p("qid"));
        }
        if (q != null) {
            q.put("looknum", q.getIntValue("looknum") + 1);
            if (!text(q, "answer").isEmpty()) {
                JSONObject t = st.get("teachers", q.getString("teacherId"));
                out.add(new JSONObject(true).fluentPut("id", q.getString("id")).fluentPut("msg", q.getString("answer"))
                        .fluentPut("image", t.getString("pic")).fluentPut("username", t.getString("showName")).fluentPut("tipsNum", 0));
            }
        }
        for (JSONObject a : st.find("answers", "questionId", r.p("qid"))) {
            JSONObject u = user(a.getString("userid"));
            out.add(new JSONObject(true).fluentPut("id", a.getString("id")).fluentPut("msg", a.getString("msg"))
                    .fluentPut("image", text(u, "head")).fluentPut("username", nick(u))
                    .fluentPut("tipsNum", st.find("reanswers", "answerId", a.getString("id")).size()));
        }
        return page(ok(), out, r.num("pageNum", 1), PAGE_SIZE);
    }
}
