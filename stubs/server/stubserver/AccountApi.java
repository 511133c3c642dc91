// Part of the replacement for the app's backend: accounts (captcha-checked login with the forced login,
// registration and password mails), the profile, and the user centre's lists: bought and enrolled courses,
// favourites, gold and points (and buying a course with them), coupons, system messages, friends and their chats.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AccountApi extends Api {

    private static final String[] PROFILE = {"sex", "nickName", "qq", "education", "major", "phone", "address", "skill",
            "sign", "email", "company1", "position1", "company2", "position2", "company3", "position3"};
    /** editData form field -> account key */
    private static final String[][] FORM = {{"nickname", "nickName"}, {"phone", "phone"}, {"qq", "qq"},
            {"education", "education"}, {"major", "major"}, {"addr", "address"}, {"skill", "skill"}, {"sign", "sign"},
            {"sex", "sex"}, {"company1", "company1"}, {"position1", "position1"}, {"company2", "company2"},
            {"position2", "position2"}, {"company3", "company3"}, {"position3", "position3"}};

    AccountApi(Store st) {
        super(st);
    }

    /** Checks a captcha answer against the session's code (case-insensitive); each code serves one check. */
    private static boolean captcha(Req r, String key) {
        String code = r.session.captcha;
        r.session.captcha = null;
        return code != null && code.equalsIgnoreCase(r.p(key).trim());
    }

    JSONObject login(Req r) {
        boolean forced = "1".equals(r.p("qiang"));
        if (!forced && !captcha(r, "VerifyCode")) {
            return err(105, "验证码错误");
        }
        JSONObject u = st.first("users", "username", r.p("username").trim());
        if (u == null || !u.getString("password").equals(r.p("password"))) {
            return err(125, "用户名或密码错误");
        }
        if (!u.getBooleanValue("active")) {
            return err(106, "账号未激活，请先打开激活邮件");
        }
        Store.Session s = r.session, other = st.loginOf.get(u.getString("id"));
        if (other != null && other != s) {
            if (!forced) {
                return err(104, "该账号已在其他地方登录").fluentPut("sid", s.id);
            }
            for (JSONObject sitting : st.find("sittings", "userid", u.getString("id"), "handedIn", false)) {
                if (sitting.getLongValue("endTime") > System.currentTimeMillis()) {
                    return err(109, "该账号正在考试中，禁止登录");
                }
            }
            other.kicked = true;
        }
        String token = st.token();
        st.logout(s);
        s.userid = u.getString("id");
        s.token = token;
        st.tokens.put(token, s);
        st.loginOf.put(s.userid, s);
        return loginReply(100, u, s, token);
    }

    private static JSONObject loginReply(int status, JSONObject u, Store.Session s, String token) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("sid", s.id);
        o.put("token", token);
        o.put("userid", u.getString("id"));
        o.put("username", u.getString("username"));
        o.put("nikename", nick(u));
        if (!text(u, "head").isEmpty()) {
            o.put("head", u.getString("head"));
        }
        return o;
    }

    JSONObject regist(Req r) {
        String name = r.p("username").trim(), email = r.p("email").trim();
        if (!captcha(r, "verifyCode")) {
            return err(110, "验证码错误");
        }
        if (name.isEmpty() || r.p("password").isEmpty()) {
            return err(109, "注册失败");
        }
        if (st.first("users", "username", name) != null) {
            return err(102, "用户名已存在");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return err(104, "邮箱格式错误");
        }
        if (st.first("users", "email", email) != null) {
            return err(111, "该邮箱已注册");
        }
        JSONObject u = st.add("users", "username", name, "password", r.p("password"), "email", email, "tel", r.p("tel"),
                "phone", r.p("tel"), "active", false, "gold", 0, "score", 0);
        mail(u, "activate", "账号激活", "请打开以下链接激活账号：");
        return ok();
    }

    JSONObject findPwd(Req r) {
        if (!captcha(r, "findVerifyCode")) {
            return err(105, "验证码错误");
        }
        JSONObject u = st.first("users", "username", r.p("username").trim());
        if (u == null) {
            return err(0, "用户不存在");
        }
        mail(u, "reset", "找回密码", "请打开以下链接重置密码：");
        return ok();
    }

    /** "Sends" a mail: kept in the table "mails"; its link opens mailPage. */
    private void mail(JSONObject u, String action, String subject, String text) {
        String code = st.token();
        st.add("mails", "to", u.getString("email"), "userid", u.getString("id"), "action", action, "code", code,
                "used", false, "subject", subject, "body", text + "http://elearning.example//frontHome/mail.html?code=" + code);
    }

    /** The page a mailed link opens: activates the account, or sets and shows a new password. */
    String mailPage(Req r, String rest) {
        JSONObject mail = st.first("mails", "code", r.p("code"));
        if (mail == null || mail.getBooleanValue("used")) {
            return "<html><body><p>链接无效或已使用</p></body></html>";
        }
        mail.put("used", true);
        JSONObject u = user(mail.getString("userid"));
        if ("activate".equals(mail.getString("action"))) {
            u.put("active", true);
            return "<html><body><p>账号 " + u.getString("username") + " 已激活，请登录。</p></body></html>";
        }
        u.put("password", st.code(8, "abcdefghjkmnpqrstuvwxyz23456789"));
        return "<html><body><p>新密码：" + u.getString("password") + "</p></body></html>";
    }

    JSONObject loginOut(Req r) {
        st.logout(r.login);
        return ok();
    }

    JSONObject updatePass(Req r) {
        if (!r.user.getString("password").equals(r.p("oldpass"))) {
            return err(201, "原密码错误");
        }
        if (r.p("newpass").isEmpty()) {
            return err(201, "新密码不能为空");
        }
        r.user.put("password", r.p("newpass"));
        st.logout(r.login);
        return ok();
    }

    JSONObject userMsg(Req r) {
        JSONObject m = new JSONObject(true);
        m.put("image", text(r.user, "head"));
        m.put("userName", r.user.getString("username"));
        for (String key : PROFILE) {
            m.put(key, text(r.user, key));
        }
        m.put("age", r.user.getIntValue("age"));
        return ok().fluentPut("UserMessage", m);
    }

    JSONObject editData(Req r) {
        for (String[] field : FORM) {
            if (r.q.containsKey(field[0])) {
                r.user.put(field[1], r.p(field[0]).trim());
            }
        }
        if (r.q.containsKey("age")) {
            r.user.put("age", Math.max(0, r.num("age", 0)));
        }
        byte[] pic = r.files.get("pic");
        if (pic != null && pic.length > 0) {
            String path = "upload/head/" + r.uid() + "-" + st.nextId() + ".png";
            st.files.put(path, pic);
            r.user.put("head", path);
        }
        JSONObject o = ok();
        if (!text(r.user, "head").isEmpty()) {
            o.put("headUrl", r.user.getString("head"));
        }
        return o;
    }

    JSONObject addFeedBack(Req r) {
        String content = r.p("content").trim();
        if (content.isEmpty() || content.length() > 100) {
            return err(201, "反馈内容为1到100个字");
        }
        st.add("feedback", "userid", r.uid(), "content", content, "contact", r.p("contact").trim());
        return ok();
    }

    JSONObject gold(Req r) {
        return ok().fluentPut("gold", r.user.getIntValue("gold")).fluentPut("score", r.user.getIntValue("score"));
    }

    /** Buys a course with gold or points (one per yuan of its price, rounded up): only when the balance covers it. */
    JSONObject buyCourse(Req r, String wallet) {
        JSONObject c = st.get("courses", r.p("courseId"));
        if (c == null) {
            return err(201, "课程不存在");
        }
        if (bought(r.uid(), c)) {
            return err(201, "您已购买该课程");
        }
        int price = (int) Math.ceil(c.getDoubleValue("price")), balance = r.user.getIntValue(wallet);
        if (balance < price) {
            return err(201, "gold".equals(wallet) ? "金币不足" : "积分不足");
        }
        r.user.put(wallet, balance - price);
        st.add("orders", "userid", r.uid(), "courseId", c.getString("id"), "pay", wallet, "price", price);
        return ok();
    }

    JSONObject orderedCourses(Req r) {
        return page(gold(r), courses(newestFirst(st.find("orders", "userid", r.uid())), "courseId"), r.num("pageNum", 1), PAGE_SIZE);
    }

    JSONObject myCoupons(Req r) {
        return page(ok(), newestFirst(st.find("coupons", "userid", r.uid())), r.num("pageNum", 1), PAGE_SIZE);
    }

    JSONObject couponTypes(Req r) {
        return ok().fluentPut("data", new JSONArray(new ArrayList<Object>(st.t("couponTypes"))));
    }

    /** Exchanges points for a coupon: only with enough points. */
    JSONObject addCoupon(Req r) {
        JSONObject type = st.get("couponTypes", r.p("type"));
        if (type == null) {
            return err(201, "没有这种优惠券");
        }
        int score = r.user.getIntValue("score");
        if (score < type.getIntValue("score")) {
            return err(201, "积分不足");
        }
        r.user.put("score", score - type.getIntValue("score"));
        st.add("coupons", "userid", r.uid(), "typeId", type.getString("id"), "name", type.getString("name"),
                "price", type.get("price"), "score", type.get("score"));
        return ok();
    }

    JSONObject favourites(Req r) {
        return page(ok(), courses(newestFirst(st.find("favourites", "userid", r.uid())), "courseId"), r.num("pageNum", 1), PAGE_SIZE);
    }

    /** Enrolled courses, with progress = lessons opened / lessons of the course. */
    JSONObject myCourses(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : newestFirst(st.find("enrolments", "userid", r.uid()))) {
            JSONObject c = course(st.get("courses", e.getString("courseId")));
            int lessons = c.getIntValue("countLession");
            int seen = st.find("watched", "userid", r.uid(), "courseId", c.getString("id")).size();
            out.add(c.fluentPut("progress", lessons == 0 ? 0 : seen * 100 / lessons));
        }
        return page(ok(), out, r.num("pageNum", 1), PAGE_SIZE);
    }

    JSONObject sysMsg(Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject m : newestFirst(st.find("sysmsgs", "userid", r.uid()))) {
            m.put("read", true);
            list.add(new JSONObject(true).fluentPut("id", m.getString("id")).fluentPut("content", m.getString("content"))
                    .fluentPut("isFriend", m.getIntValue("isFriend")).fluentPut("friendId", m.getString("friendId")));
        }
        return ok().fluentPut("androidMsgInfo", list);
    }

    /** The system-message badge: the messages the list has not shown yet. */
    JSONObject sysMsgNum(Req r) {
        int num = 0;
        for (JSONObject m : st.find("sysmsgs", "userid", r.uid())) {
            num += m.getBooleanValue("read") ? 0 : 1;
        }
        return ok().fluentPut("num", num);
    }

    /** The friend badge: friends' chat messages not read yet. */
    JSONObject unreadCount(Req r) {
        return ok().fluentPut("num", st.find("chats", "to", r.uid(), "read", false).size());
    }

    JSONObject allowOrNot(Req r) {
        JSONObject m = st.first("sysmsgs", "userid", r.uid(), "friendId", r.p("fid"), "isFriend", 1);
        JSONObject other = user(r.p("fid"));
        if (m == null || other == null) {
            return err(0, "没有这条好友申请");
        }
        boolean agree = "Agree".equals(r.p("ref"));
        if (agree && !friends(r.uid(), other.getString("id"))) {
            st.add("friends", "userid", r.uid(), "friendId", other.getString("id"));
            st.add("friends", "userid", other.getString("id"), "friendId", r.uid());
        }
        m.put("isFriend", 0);
        m.put("content", (agree ? "您已同意 " : "您已拒绝 ") + nick(other) + " 的好友申请");
        st.add("sysmsgs", "userid", other.getString("id"), "friendId", r.uid(), "isFriend", 2,
                "content", nick(r.user) + (agree ? " 同意了您的好友申请" : " 拒绝了您的好友申请"));
        return ok();
    }

    JSONObject deleteMsg(Req r) {
        JSONObject m = st.first("sysmsgs", "id", r.p("id"), "userid", r.uid());
        if (m == null) {
            return err(0, "消息不存在");
        }
        st.t("sysmsgs").remove(m);
        return ok();
    }

    private boolean friends(String a, String b) {
        return st.first("friends", "userid", a, "friendId", b) != null;
    }

    JSONObject friends(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : st.find("friends", "userid", r.uid())) {
            JSONObject u = user(f.getString("friendId"));
            out.add(new JSONObject(true).fluentPut("id", f.getString("id")).fluentPut("friendid", u.getString("id"))
                    .fluentPut("friendName", nick(u)).fluentPut("friendHead", text(u, "head"))
                    .fluentPut("unRead", st.find("chats", "from", u.getString("id"), "to", r.uid(), "read", false).size()));
        }
        return page(ok(), out, r.num("pageNum", 1), PAGE_SIZE);
    }

    /** The chat with a friend: page 1 holds the newest messages, oldest first within a page. */
    JSONObject history(Req r) {
        JSONObject f = user(r.p("friendId"));
        if (f == null) {
            return err(0, "好友不存在");
        }
        List<JSONObject> chat = new ArrayList<>();
        for (JSONObject m : st.t("chats")) {
            if (m.getString("from").equals(r.uid()) && m.getString("to").equals(f.getString("id"))
                    || m.getString("from").equals(f.getString("id")) && m.getString("to").equals(r.uid())) {
                chat.add(m);
            }
        }
        int pageNum = Math.max(1, r.num("pageNum", 1)), end = Math.max(0, chat.size() - (pageNum - 1) * PAGE_SIZE);
        JSONArray list = new JSONArray();
        for (JSONObject m : chat.subList(Math.max(0, end - PAGE_SIZE), end)) {
            if (m.getString("to").equals(r.uid())) {
                m.put("read", true);
            }
            list.add(new JSONObject(true).fluentPut("msgFrom", m.getString("from")).fluentPut("msg", m.getString("msg"))
                    .fluentPut("postTime", m.getString("time")).fluentPut("friendHead", text(f, "head")));
        }
        JSONObject o = ok();
        o.put("data", new JSONObject(true).fluentPut("list", list).fluentPut("friendId", f.getString("id")));
        o.put("user", new JSONObject().fluentPut("head", text(r.user, "head")));
        o.put("pageCount", (chat.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return o;
    }

    JSONObject sendMsg(Req r) {
        String content = r.p("content").trim();
        if (content.isEmpty()) {
            return err(201, "发送内容不能为空");
        }
        if (!friends(r.uid(), r.p("friendId"))) {
            return err(201, "对方不是您的好友");
        }
        st.add("chats", "from", r.uid(), "to", r.p("friendId"), "msg", content, "read", false);
        return ok();
    }

    JSONObject deleteFriend(Req r) {
        JSONObject f = st.first("friends", "id", r.p("id"), "userid", r.uid());
        if (f == null) {
            return err(0, "好友不存在");
        }
        st.t("friends").remove(f);
        st.t("friends").remove(st.first("friends", "userid", f.getString("friendId"), "friendId", r.uid()));
        return ok();
    }

    JSONObject friendInfo(Req r) {
        JSONObject u = user(r.p("fid"));
        if (u == null) {
            return err(0, "用户不存在");
        }
        JSONArray courses = new JSONArray();
        for (JSONObject c : courses(st.find("enrolments", "userid", u.getString("id")), "courseId")) {
            courses.add(new JSONObject(true).fluentPut("id", c.getString("id")).fluentPut("name", c.getString("name"))
                    .fluentPut("className", c.getString("name")).fluentPut("img", c.getString("img")).fluentPut("pic", c.getString("img"))
                    .fluentPut("image", c.getString("img")));
        }
        JSONObject info = new JSONObject(true).fluentPut("nickName", nick(u)).fluentPut("head", text(u, "head"))
                .fluentPut("education", text(u, "education")).fluentPut("major", text(u, "major")).fluentPut("addr", text(u, "address"));
        return ok().fluentPut("courseData", courses).fluentPut("friendInfo", info);
    }

    /** A friend request: a system message with isFriend 1 for the other user. */
    JSONObject addFriend(Req r) {
        JSONObject u = user(r.p("fid"));
        if (u == null) {
            return err(201, "用户不存在");
        }
        if (u == r.user) {
            return err(201, "不能添加自己为好友");
        }
        if (friends(r.uid(), u.getString("id"))) {
            return err(201, "你们已经是好友");
        }
        if (st.first("sysmsgs", "userid", u.getString("id"), "friendId", r.uid(), "isFriend", 1) != null) {
            return err(201, "已发送过好友申请，请等待对方答复");
        }
        st.add("sysmsgs", "userid", u.getString("id"), "friendId", r.uid(), "isFriend", 1, "content", nick(r.user) + " 请求添加您为好友");
        return ok();
    }
}
