// Part of the replacement for the app's backend: live broadcasts, events and open classes with their sign-ups,
// teachers and questions to them, the talent pool with recruitment requests, and online exams
// (the paper page whose _postExam() hands in, marking, and the result page).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CampusApi extends Api {

    CampusApi(Store st) {
        super(st);
    }

    // ---- live broadcasts

    /** Not yet ended broadcasts, each with its banner (so the count never grows), and past ones as their recorded courses. */
    JSONObject liveInfo(Req r) {
        long now = System.currentTimeMillis();
        JSONArray banners = new JSONArray(), current = new JSONArray();
        List<JSONObject> past = new ArrayList<>();
        for (JSONObject b : st.t("broadcasts")) {
            if (Store.millis(b.getString("endTime")) > now) {
                current.add(new JSONObject(true).fluentPut("id", b.getString("id")).fluentPut("name", b.getString("name"))
                        .fluentPut("desc", b.getString("desc")).fluentPut("img", b.getString("img"))
                        .fluentPut("startTime", b.getString("startTime")).fluentPut("endTime", b.getString("endTime"))
                        .fluentPut("serverTime", Store.now()).fluentPut("cid", b.getString("cid"))
                        .fluentPut("resourseId", b.getString("resourseId")).fluentPut("url", "http://live.example//" + b.getString("stream")));
                banners.add(new JSONObject(true).fluentPut("pic", b.getString("banner"))
                        .fluentPut("url", "http://live.example//frontLiveBroadcast/" + b.getString("id") + ".html"));
            } else if (st.get("courses", b.getString("cid")) != null) {
                past.add(course(st.get("courses", b.getString("cid"))));
            }
        }
        return ok().fluentPut("data", new JSONObject(true).fluentPut("bannerList", banners).fluentPut("broadcastNow", current)
                .fluentPut("broadcastPast", past));
    }

    /** Entering a broadcast: only while live, and only with its course bought (else 301 with the course). */
    JSONObject enterLive(Req r) {
        JSONObject b = st.get("broadcasts", r.p("identifier"));
        long now = System.currentTimeMillis();
        if (b == null) {
            return err(201, "直播不存在");
        }
        if (now < Store.millis(b.getString("startTime"))) {
            return err(201, "直播尚未开始");
        }
        if (now >= Store.millis(b.getString("endTime"))) {
            return err(201, "直播已结束");
        }
        JSONObject c = st.get("courses", b.getString("cid"));
        if (!bought(r.uid(), c)) {
            return err(301, "请先购买该课程").fluentPut("course", course(c));
        }
        return ok();
    }

    /** The player's heartbeat: counts who was seen in the last minute. */
    JSONObject online(Req r) {
        String viewer = r.user != null ? r.uid() : r.session.id;
        JSONObject seen = st.first("viewers", "broadcastId", r.p("identifier"), "viewer", viewer);
        if (seen == null) {
            seen = st.add("viewers", "broadcastId", r.p("identifier"), "viewer", viewer);
        }
        seen.put("seen", System.currentTimeMillis());
        int online = 0;
        for (JSONObject v : st.find("viewers", "broadcastId", r.p("identifier"))) {
            online += System.currentTimeMillis() - v.getLongValue("seen") < 60000 ? 1 : 0;
        }
        return ok().fluentPut("online", online);
    }

    // ---- events and open classes

    JSONObject events(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : st.t("events")) {
            JSONObject o = e.clone();
            o.put("careentNum", e.getIntValue("careentNum") + st.find("signups", "eventId", e.getString("id")).size());
            o.put("isoutdate", Store.millis(e.getString("lastTime")) < System.currentTimeMillis() ? "overdate" : "nooverdate");
            out.add(o);
        }
        return page(ok(), out, r.num("pageNum", 1), PAGE_SIZE);
    }

    JSONObject signUp(Req r) {
        JSONObject e = st.get("events", r.p("bm_recordId"));
        if (e == null) {
            return err(0, "活动不存在");
        }
        if (Store.millis(e.getString("lastTime")) < System.currentTimeMillis()) {
            return err(201, "报名已经截止");
        }
        if (e.getIntValue("careentNum") + st.find("signups", "eventId", e.getString("id")).size() >= e.getIntValue("totalNum")) {
            return err(201, "报名人数已满");
        }
        if (r.p("bm_username").trim().isEmpty() || r.p("bm_tel").trim().isEmpty() || r.p("bm_email").trim().isEmpty()) {
            return err(201, "请填写完整的报名信息");
        }
        if (st.first("signups", "eventId", e.getString("id"), "email", r.p("bm_email").trim()) != null) {
            return err(201, "该邮箱已报名");
        }
        st.add("signups", "eventId", e.getString("id"), "userid", r.uid(), "name", r.p("bm_username").trim(),
                "email", r.p("bm_email").trim(), "tel", r.p("bm_tel").trim(), "professional", r.p("bm_professional"), "work", r.p("bm_work"));
        return ok();
    }

    JSONObject openClasses(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : st.t("openClasses")) {
            out.add(c.clone().fluentPut("signupPeople", st.find("classSignups", "classId", c.getString("id")).size()));
        }
        return page(ok(), out, r.num("pageNum", 1), PAGE_SIZE);
    }

    JSONObject enrol(Req r) {
        JSONObject c = st.get("openClasses", r.p("bm_recordId"));
        if (c == null) {
            return err(0, "班级不存在");
        }
        if (r.p("bm_username").trim().isEmpty() || r.p("bm_tel").trim().isEmpty() || r.p("bm_email").trim().isEmpty()) {
            return err(0, "请填写完整的报名信息");
        }
        if (st.first("classSignups", "classId", c.getString("id"), "userid", r.uid()) != null) {
            return err(201, "您已报名该班级");
        }
        st.add("classSignups", "classId", c.getString("id"), "userid", r.uid(), "name", r.p("bm_username").trim(),
                "email", r.p("bm_email").trim(), "tel", r.p("bm_tel").trim(), "professional", r.p("bm_professional"),
                "work", r.p("bm_work"), "school", r.p("bm_school"));
        return ok();
    }

    // ---- teachers

    JSONObject teachers(Req r) {
        return ok().fluentPut("data", st.t("teachers"));
    }

    /** A teacher's answered questions, newest first. */
    JSONObject teacherQuestions(Req r) {
        JSONObject t = st.get("teachers", r.p("id"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject q : newestFirst(st.find("teacherQuestions", "teacherId", r.p("id")))) {
            if (!text(q, "answer").isEmpty()) {
                JSONObject u = user(q.getString("userid"));
                out.add(new JSONObject(true).fluentPut("title", q.getString("msg")).fluentPut("tpic", t.getString("pic"))
                        .fluentPut("askTime", q.getString("time")).fluentPut("answerMsg", q.getString("answer"))
                        .fluentPut("answerTime", q.getString("answerTime")).fluentPut("tname", t.getString("showName"))
                        .fluentPut("askPic", text(u, "head")).fluentPut("askName", nick(u)).fluentPut("tid", t.getString("id"))
                        .fluentPut("askId", u.getString("id")));
            }
        }
        return page(ok(), out, r.num("pageNum", 1), PAGE_SIZE);
    }

    JSONObject teacherCourses(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : st.find("courses", "teacherId", r.p("id"))) {
            out.add(course(c));
        }
        return ok().fluentPut("data", out);
    }

    JSONObject askTeacher(Req r) {
        String content = r.p("content").trim();
        if (st.get("teachers", r.p("id")) == null) {
            return err(0, "老师不存在");
        }
        if (content.isEmpty() || content.length() > 150) {
            return err(201, "问题为1到150个字");
        }
        st.add("teacherQuestions", "teacherId", r.p("id"), "userid", r.uid(), "msg", content, "looknum", 0, "answer", "", "answerTime", "");
        return ok();
    }

    // ---- talent pool

    private static JSONObject talentRow(JSONObject s) {
        return new JSONObject(true).fluentPut("id", s.getString("id")).fluentPut("pic", s.getString("pic"))
                .fluentPut("name", s.getString("name")).fluentPut("graduateTime", s.getString("graduateTime"))
                .fluentPut("graduateNumber", s.getString("graduateNumber")).fluentPut("company", s.getString("company"))
                .fluentPut("work", s.getBooleanValue("work"));
    }

    /** The groups, the chosen (or first) group's classes, and the students of its first class. */
    JSONObject talentGroup(Req r) {
        boolean emptyId = !r.q.containsKey("id");
        JSONObject g = emptyId ? st.t("talentGroups").get(0) : st.get("talentGroups", r.p("id"));
        if (g == null) {
            return err(0, "分组不存在");
        }
        JSONArray menu = new JSONArray(), students = new JSONArray();
        for (JSONObject m : st.t("talentGroups")) {
            menu.add(new JSONObject(true).fluentPut("id", m.getString("id")).fluentPut("name", m.getString("name")));
        }
        JSONArray classes = g.getJSONArray("classes");
        for (JSONObject s : st.find("talentStudents", "groupId", g.getString("id"), "className", classes.getString(0))) {
            students.add(talentRow(s));
        }
        Object classNames = emptyId ? new JSONObject().fluentPut(g.getString("name"), classes) : classes;
        return ok().fluentPut("data", new JSONObject(true).fluentPut("menu", menu).fluentPut("student", students)
                .fluentPut("emptyId", emptyId).fluentPut("classNames", classNames));
    }

    JSONObject talentClass(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : st.find("talentStudents", "className", r.p("id"))) {
            out.add(talentRow(s));
        }
        int pageNum = Math.max(1, r.num("page", 1));
        JSONObject data = page(new JSONObject(true), out, pageNum, PAGE_SIZE);
        return ok().fluentPut("data", new JSONObject(true).fluentPut("student", data.get("data"))
                .fluentPut("currentPage", pageNum).fluentPut("pageCount", data.get("pageCount")));
    }

    JSONObject talent(Req r) {
        JSONObject s = st.get("talentStudents", r.p("id"));
        if (s == null) {
            return err(0, "学员不存在");
        }
        return ok().fluentPut("data", s.clone().fluentPut("hasWork", s.getBooleanValue("work")));
    }

    /** A recruitment request for one student or several joined by "|". */
    JSONObject recruit(Req r) {
        List<String> ids = Arrays.asList(r.p("id").split("\\|"));
        for (String id : ids) {
            if (st.get("talentStudents", id) == null) {
                return err(0, "学员不存在");
            }
        }
        for (String key : new String[] {"company", "contactPerson", "phone", "require", "money", "work"}) {
            if (r.p(key).trim().isEmpty()) {
                return err(0, "请填写完整的招聘信息");
            }
        }
        st.add("recruitments", "studentIds", new JSONArray(new ArrayList<Object>(ids)), "company", r.p("company").trim(),
                "contactPerson", r.p("contactPerson").trim(), "phone", r.p("phone").trim(), "require", r.p("require").trim(),
                "money", r.p("money").trim(), "work", r.p("work").trim());
        return ok();
    }

    // ---- online exams

    JSONObject exams(Req r, String type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : st.find("exams", "type", type)) {
            out.add(new JSONObject(true).fluentPut("id", e.getString("id")).fluentPut("name", e.getString("name"))
                    .fluentPut("department", e.getString("department")).fluentPut("date", e.getString("startTime").substring(0, 10))
                    .fluentPut("time", e.getIntValue("minutes") + "分钟").fluentPut("startTime", e.getString("startTime"))
                    .fluentPut("endTime", e.getString("endTime")));
        }
        return page(ok(), out, r.num("pageNum", 1), PAGE_SIZE);
    }

    /** 1 may enter, 2 exam already handed in, 5 not started, 6 ended. */
    private int isOk(String uid, JSONObject e) {
        long now = System.currentTimeMillis();
        if (now < Store.millis(e.getString("startTime"))) {
            return 5;
        }
        if (now > Store.millis(e.getString("endTime"))) {
            return 6;
        }
        return "exam".equals(e.getString("type")) && st.first("handIns", "userid", uid, "examId", e.getString("id")) != null ? 2 : 1;
    }

    JSONObject checkOut(Req r) {
        JSONObject e = st.get("exams", r.p("releaseTestId"));
        return e == null ? err(0, "考试不存在") : ok().fluentPut("isOk", isOk(r.uid(), e));
    }

    /** Starts (or goes on with) a sitting: the paper page and the time left. */
    JSONObject execute(Req r) {
        JSONObject e = st.get("exams", r.p("releaseTestId"));
        if (e == null || isOk(r.uid(), e) != 1) {
            return err(0, "不能参加该考试");
        }
        long now = System.currentTimeMillis();
        JSONObject sitting = null;
        for (JSONObject s : st.find("sittings", "userid", r.uid(), "examId", e.getString("id"), "handedIn", false)) {
            sitting = s.getLongValue("endTime") > now ? s : sitting;
        }
        if (sitting == null) {
            sitting = st.add("sittings", "userid", r.uid(), "examId", e.getString("id"), "handedIn", false,
                    "endTime", Math.min(Store.millis(e.getString("endTime")), now + e.getIntValue("minutes") * 60000L));
        }
        return ok().fluentPut("data", new JSONObject(true).fluentPut("url", "onlinExam/paper/" + sitting.getString("id") + ".html")
                .fluentPut("noticeSet", e.getIntValue("noticeSet")).fluentPut("nowTime", now).fluentPut("endTime", sitting.getLongValue("endTime")));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** GET onlinExam/paper/<sitting>.html (by the cookie's user): the questions and _postExam(), which hands in. */
    String paperPage(Req r, String rest) {
        JSONObject s = st.first("sittings", "id", rest.replaceFirst("\\.html$", ""), "userid", r.uid());
        if (s == null) {
            return null;
        }
        JSONObject e = st.get("exams", s.getString("examId"));
        JSONArray qs = e.getJSONArray("questions");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(e.getString("name")))
                .append("</title><script>\nfunction _postExam() {\n  var a = [];\n  for (var i = 0; i < ").append(qs.size())
                .append("; i++) {\n    var c = document.querySelector('input[name=q' + i + ']:checked');\n    a.push(c ? c.value : '');\n  }\n")
                .append("  var x = new XMLHttpRequest();\n  x.open('POST', '/onlinExam/handIn.html?sittingId=").append(s.getString("id"))
                .append("&answers=' + encodeURIComponent(a.join(',')), true);\n")
                .append("  x.onload = function () { var ok = false; try { ok = JSON.parse(x.responseText).status == 1; } catch (err) {} done(ok); };\n")
                .append("  x.onerror = function () { done(false); };\n  x.send('paramJson={}');\n}\n")
                .append("function done(ok) { if (window.tlsj) { window.tlsj.getInfo(ok); } else { alert(ok ? '交卷成功' : '交卷失败'); } }\n")
                .append("</script></head><body><h2>").append(esc(e.getString("name"))).append("</h2>");
        for (int i = 0; i < qs.size(); i++) {
            JSONObject q = qs.getJSONObject(i);
            html.append("<p>").append(i + 1).append(". ").append(esc(q.getString("q"))).append("</p>");
            JSONArray options = q.getJSONArray("options");
            for (int j = 0; j < options.size(); j++) {
                html.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(j).append("\"> ")
                        .append(esc(options.getString(j))).append("</label><br>");
            }
        }
        return html.append("</body></html>").toString();
    }

    /** The paper page's hand-in: marks the answers (score 0..100) and closes the sitting. */
    JSONObject handIn(Req r) {
        JSONObject s = st.first("sittings", "id", r.p("sittingId"), "userid", r.uid(), "handedIn", false);
        if (s == null) {
            return err(0, "没有进行中的考试");
        }
        if (System.currentTimeMillis() > s.getLongValue("endTime") + 60000) {
            return err(0, "考试时间已过");
        }
        JSONObject e = st.get("exams", s.getString("examId"));
        JSONArray qs = e.getJSONArray("questions");
        String[] answers = r.p("answers").split(",", -1);
        int right = 0;
        for (int i = 0; i < qs.size(); i++) {
            right += i < answers.length && answers[i].equals(qs.getJSONObject(i).getString("answer")) ? 1 : 0;
        }
        s.put("handedIn", true);
        st.add("handIns", "userid", r.uid(), "examId", e.getString("id"), "sittingId", s.getString("id"),
                "score", qs.isEmpty() ? 0 : right * 100 / qs.size(), "answers", r.p("answers"));
        return ok();
    }

    JSONObject handIns(Req r, String type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject h : newestFirst(st.find("handIns", "userid", r.uid()))) {
            JSONObject e = st.get("exams", h.getString("examId"));
            if (type.equals(e.getString("type"))) {
                int score = h.getIntValue("score");
                out.add(new JSONObject(true).fluentPut("id", h.getString("id")).fluentPut("deptName", String.valueOf(score))
                        .fluentPut("testLevel", score < 60 ? "不及格" : score < 70 ? "及格" : score < 80 ? "中等" : score < 90 ? "良好" : "优秀")
                        .fluentPut("state", "exam".equals(type) ? "考试" : "练习").fluentPut("userName", e.getString("name")));
            }
        }
        return page(ok(), out, r.num("pageNum", 1), PAGE_SIZE);
    }

    JSONObject myPaper(Req r) {
        JSONObject h = st.first("handIns", "id", r.p("releaseTestStId"), "userid", r.uid());
        return h == null ? err(0, "试卷不存在")
                : ok().fluentPut("data", new JSONObject().fluentPut("url", "onlinExam/result/" + h.getString("id") + ".html"));
    }

    /** GET onlinExam/result/<hand-in>.html (by the cookie's user): the marked paper. */
    String resultPage(Req r, String rest) {
        JSONObject h = st.first("handIns", "id", rest.replaceFirst("\\.html$", ""), "userid", r.uid());
        if (h == null) {
            return null;
        }
        JSONObject e = st.get("exams", h.getString("examId"));
        JSONArray qs = e.getJSONArray("questions");
        String[] answers = h.getString("answers").split(",", -1);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(e.getString("name")))
                .append("</title></head><body><h2>").append(esc(e.getString("name"))).append("</h2><p>得分：").append(h.getIntValue("score"))
                .append("分　交卷时间：").append(h.getString("time")).append("</p>");
        for (int i = 0; i < qs.size(); i++) {
            JSONObject q = qs.getJSONObject(i);
            JSONArray options = q.getJSONArray("options");
            String mine = i < answers.length && answers[i].matches("\\d+") && Integer.parseInt(answers[i]) < options.size()
                    ? options.getString(Integer.parseInt(answers[i])) : "未答";
            html.append("<p>").append(i + 1).append(". ").append(esc(q.getString("q"))).append("<br>你的答案：").append(esc(mine))
                    .append("　正确答案：").append(esc(options.getString(q.getIntValue("answer")))).append("</p>");
        }
        return html.append("</body></html>").toString();
    }
}
