// Part of the replacement for the app's backend (the real server cannot be had): the HTTP server.
// Serves by path whatever the scheme and host (the app reaches it through http.proxyHost/http.proxyPort),
// keeps a session per cookie, reads query parameters, form bodies and multipart uploads, and holds the route table.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElearningServer {

    /** Set by a test to make every JSON call answer 103 (licence expired); the server keeps no licence of its own. */
    public volatile boolean licenseExpired;
    /** Each request's target as it came (absolute form through the proxy), for a test to read. */
    public final List<String> targets = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Set by a test to send stored files chunked, with no Content-Length (as a streaming server or a proxy may). */
    public volatile boolean chunked;

    private static final int OPEN = 0, USER = 1, USER_OR_104 = 2;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final Store st;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Object[]> routes = new HashMap<>();
    private final Map<String, Api.Page> pages = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    public ElearningServer(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            st = new Store(new File(System.getProperty("stub.seed", "stubs/server/seed.json")));
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        routes(new AccountApi(st), new CourseApi(st), new CampusApi(st));
    }

    /** The route table: every path the app calls, with the login it needs. */
    private void routes(AccountApi a, CourseApi c, CampusApi p) {
        // frontHome (the captcha /validateCode.html is drawn by captcha() below)
        on("/frontHome/login.html", OPEN, a::login);
        on("/frontHome/regist.html", OPEN, a::regist);
        on("/frontHome/findPwd2.html", OPEN, a::findPwd);
        on("/frontHome/home.html", OPEN, c::home);
        on("/frontHome/search.html", OPEN, c::search);
        on("/frontHome/news.html", OPEN, c::news);
        on("/frontHome/newsDetail.html", OPEN, c::newsDetail);
        // frontUserCenter
        on("/frontUserCenter/loginOut.html", OPEN, a::loginOut);
        on("/frontUserCenter/updatePass.html", USER, a::updatePass);
        on("/frontUserCenter/userMsg.html", USER_OR_104, a::userMsg);
        on("/frontUserCenter/editData.html", USER, a::editData);
        on("/frontUserCenter/addFeedBack.html", OPEN, a::addFeedBack);
        on("/frontUserCenter/orderedCourses.html", USER, a::orderedCourses);
        on("/frontUserCenter/listMyCoupon.html", USER, a::myCoupons);
        on("/frontUserCenter/listCouponType.html", USER, a::couponTypes);
        on("/frontUserCenter/addCoupon.html", USER, a::addCoupon);
        on("/frontUserCenter/getMyFav.html", USER, a::favourites);
        on("/frontUserCenter/mycourselist.html", USER, a::myCourses);
        on("/frontUserCenter/sysMsg.html", USER, a::sysMsg);
        on("/frontUserCenter/sysMsgNum.html", USER, a::sysMsgNum);
        on("/frontUserCenter/unreadCount.html", USER, a::unreadCount);
        on("/frontUserCenter/allowOrNot.html", USER, a::allowOrNot);
        on("/frontUserCenter/deleteMsg.html", USER, a::deleteMsg);
        on("/frontUserCenter/friendList.html", USER, a::friends);
        on("/frontUserCenter/historyList.html", USER, a::history);
        on("/frontUserCenter/sendMsg.html", USER, a::sendMsg);
        on("/frontUserCenter/deleteFriend.html", USER, a::deleteFriend);
        on("/frontUserCenter/friendMsg.html", USER, a::friendInfo);
        on("/frontUserCenter/addfriend.html", USER, a::addFriend);
        on("/frontUserCenter/getMyNote.html", USER, c::noteCourses);
        on("/frontUserCenter/listNote.html", USER, c::courseNotes);
        on("/frontUserCenter/editNote.html", USER, c::editNote);
        on("/frontUserCenter/deleteNote.html", USER, c::deleteNote);
        on("/frontUserCenter/questionHome.html", USER, c::questionHome);
        on("/frontUserCenter/getQuetitle.html", USER, c::myQuestions);
        on("/frontUserCenter/getAnswers.html", USER, c::questionAnswers);
        on("/frontUserCenter/getTips.html", USER, c::answerComments);
        on("/frontUserCenter/addfrontanswer.html", USER, c::addAnswer);
        on("/frontUserCenter/addreanswer.html", USER, c::addReAnswer);
        // iosCourses
        on("/iosCourses/videoList.html", USER, c::videoList);
        on("/iosCourses/loadVideoInfo.html", USER, c::loadVideoInfo);
        on("/iosCourses/newLessionlist.html", OPEN, c::catalogue);
        on("/iosCourses/loadCourse.html", OPEN, c::loadCourse);
        on("/iosCourses/shoucang.html", USER, c::favourite);
        on("/iosCourses/addNote.html", USER, c::addNote);
        on("/iosCourses/listNote.html", USER, c::lessonNotes);
        on("/iosCourses/editNote.html", USER, c::editNote);
        on("/iosCourses/frontdiscusslist.html", OPEN, c::reviews);
        on("/iosCourses/addfrontdiscuss.html", USER, c::addReview);
        on("/iosCourses/courseUserlist.html", OPEN, c::classmates);
        on("/iosCourses/getQuetitle.html", USER, c::myCourseQuestions);
        on("/iosCourses/videoquestionlist.html", OPEN, c::lessonQuestions);
        on("/iosCourses/addfrontquestion.html", USER, c::addQuestion);
        on("/iosCourses/frontanswerlist.html", OPEN, c::answers);
        on("/iosCourses/addfrontanswer.html", USER, c::addAnswer);
        on("/iosCourses/reanswerlist.html", OPEN, c::reAnswers);
        on("/iosCourses/addreanswer.html", USER, c::addReAnswer);
        on("/iosCourses/listComment.html", OPEN, c::comments);
        on("/iosCourses/addComment.html", USER, c::addComment);
        // frontLiveBroadcast
        on("/frontLiveBroadcast/getBroadCastInfo.html", OPEN, p::liveInfo);
        on("/frontLiveBroadcast/broadcast.html", USER, p::enterLive);
        on("/frontLiveBroadcast/broadcastOnline.html", OPEN, p::online);
        // frontTrainAndSubject
        on("/frontTrainAndSubject/subjectrelist.html", OPEN, p::events);
        on("/frontTrainAndSubject/subjectreApp.html", OPEN, p::signUp);
        on("/frontTrainAndSubject/ProTrainClassList.html", OPEN, p::openClasses);
        on("/frontTrainAndSubject/ProTrainClassApp.html", USER, p::enrol);
        // frontTeacher
        on("/frontTeacher/getTeacherList.html", OPEN, p::teachers);
        on("/frontTeacher/getTeacherQuestions.html", OPEN, p::teacherQuestions);
        on("/frontTeacher/getTeacherCourse.html", OPEN, p::teacherCourses);
        on("/frontTeacher/askForTeacher.html", USER, p::askTeacher);
        // frontElite
        on("/frontElite/loadData.html", OPEN, p::talentGroup);
        on("/frontElite/loadStudent.html", OPEN, p::talentClass);
        on("/frontElite/loadStudentInfo.html", OPEN, p::talent);
        on("/frontElite/send.html", OPEN, p::recruit);
        // onlinExam (handIn.html is what the paper page's _postExam() calls)
        on("/onlinExam/examList.html", OPEN, r -> p.exams(r, "exam"));
        on("/onlinExam/examTestList.html", OPEN, r -> p.exams(r, "practice"));
        on("/onlinExam/checkOut.html", USER, p::checkOut);
        on("/onlinExam/execute.html", USER, p::execute);
        on("/onlinExam/handIn.html", USER, p::handIn);
        on("/onlinExam/myexam.html", USER, r -> p.handIns(r, "exam"));
        on("/onlinExam/myTestExam.html", USER, r -> p.handIns(r, "practice"));
        on("/onlinExam/myexecute.html", USER, p::myPaper);
        // frontMoney
        on("/frontMoney/glod.html", USER, a::gold);
        on("/frontMoney/buyCourse.html", USER, r -> a.buyCourse(r, "gold"));
        on("/frontMoney/scorepay.html", USER, r -> a.buyCourse(r, "score"));
        // web pages (GET; by path prefix)
        pages.put("/news/", c::newsPage);
        pages.put("/frontHome/mail.html", a::mailPage);
        pages.put("/onlinExam/paper/", p::paperPage);
        pages.put("/onlinExam/result/", p::resultPage);
    }

    private void on(String path, int login, Api.Handler handler) {
        routes.put(path, new Object[] {login, handler});
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Back to the seed data: forgets every session, login and change (for tests that share one server). */
    public void reset() {
        synchronized (st) {
            Store fresh;
            try {
                fresh = new Store(new File(System.getProperty("stub.seed", "stubs/server/seed.json")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            st.tables.clear();
            st.tables.putAll(fresh.tables);
            st.files.clear();
            st.files.putAll(fresh.files);
            st.sessions.clear();
            st.tokens.clear();
            st.loginOf.clear();
            st.lastCaptcha = null;
            licenseExpired = false;
            targets.clear();
            chunked = false;
        }
    }

    /** Gives an account gold and points (a test's stand-in for paying; no endpoint does this). */
    public void grant(String username, int gold, int score) {
        synchronized (st) {
            JSONObject u = st.first("users", "username", username);
            u.put("gold", u.getIntValue("gold") + gold);
            u.put("score", u.getIntValue("score") + score);
        }
    }

    /** Records a purchase of a course for an account without paying (a test's stand-in; buyCourse.html and scorepay.html take the price). */
    public void grantCourse(String username, String courseId) {
        synchronized (st) {
            st.add("orders", "userid", st.first("users", "username", username).getString("id"), "courseId", courseId);
        }
    }

    /** The captcha code of the session a Cookie value (as the app stores it) or a session id names; null if none. */
    public String captchaOf(String cookie) {
        synchronized (st) {
            Store.Session s = st.sessions.get(cookie.contains("=") ? sessionId(cookie) : cookie);
            return s == null ? null : s.captcha;
        }
    }

    /** The code of the captcha drawn last, whatever the session. */
    public String lastCaptcha() {
        return st.lastCaptcha;
    }

    /** Empties a table (a test's setup, e.g. no open classes). */
    public void clear(String table) {
        synchronized (st) {
            st.t(table).clear();
        }
    }

    /** Adds a row to a table (a test's setup, e.g. one more banner or student). */
    public void add(String table, JSONObject row) {
        synchronized (st) {
            st.t(table).add(row);
        }
    }

    /** A copy of a table's rows (e.g. "users", "feedback", "notes", "mails", "orders", "signups"), for a test to look at. */
    public List<JSONObject> rows(String table) {
        synchronized (st) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : st.t(table)) {
                out.add(row.clone());
            }
            return out;
        }
    }

    public static void main(String[] args) {
        ElearningServer server = new ElearningServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.start();
        System.out.println("Replacement e-learning server on 127.0.0.1:" + server.getPort());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // absolute form (through the proxy setting) or origin form; the scheme and host are ignored
            targets.add(ex.getRequestURI().toString());
            String uri = ex.getRequestURI().toString().replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?]*", "");
            String query = "", jsessionid = null;
            int at = uri.indexOf('?');
            if (at >= 0) {
                query = uri.substring(at + 1);
                uri = uri.substring(0, at);
            }
            at = uri.indexOf(';');
            if (at >= 0) {
                String param = uri.substring(at + 1);
                jsessionid = param.startsWith("jsessionid=") ? param.substring(11) : null;
                uri = uri.substring(0, at);
            }
            String path = "/" + uri.replaceFirst("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/validateCode.html")) {
                captcha(ex);
            } else if (routes.containsKey(path)) {
                json(ex, routes.get(path), query, jsessionid, body);
            } else {
                file(ex, path, query);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void json(HttpExchange ex, Object[] route, String query, String jsessionid, byte[] body) throws Exception {
        Api.Req r = new Api.Req();
        parseQuery(query, r.q);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = type != null && type.startsWith("multipart/form-data");
        // Any non-multipart body is parsed as a form, whatever its Content-Type or method. Because
        // the query string was read first, a body parameter replaces a query parameter of the same
        // name. A servlet's getParameter reads a form body only for a POST of
        // application/x-www-form-urlencoded, and gives the query string's value first.
        if (multipart) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).trim(), r);
        } else {
            // the app posts its parameters as a form body, as a servlet's getParameter reads them
            parseQuery(new String(body, StandardCharsets.UTF_8), r.q);
        }
        String setCookie = null;
        JSONObject reply;
        synchronized (st) {
            Store.Session s = st.sessions.get(sessionId(ex.getRequestHeaders().getFirst("Cookie")));
            if (s == null && jsessionid != null) {
                s = st.sessions.get(jsessionid);
            }
            if (s == null && !multipart) {
                s = st.newSession();
                setCookie = "JSESSIONID=" + s.id + "; Path=/";
            }
            r.session = s;
            // the user: by token, else by the cookie session, else by ;jsessionid=
            r.login = st.tokens.containsKey(r.q.get("token")) ? st.tokens.get(r.q.get("token")) : s;
            boolean kicked = r.login != null && r.login.userid != null && r.login.kicked;
            if (r.login != null && r.login.userid != null && !kicked) {
                r.user = st.get("users", r.login.userid);
            }
            int login = (Integer) route[0];
            if (licenseExpired) {
                reply = Api.err(103, "软件许可已过期");
            } else if (login != OPEN && kicked) {
                st.logout(r.login);
                reply = Api.err(104, "您的帐号已在其他地方登录");
            } else if (login != OPEN && r.user == null) {
                reply = Api.err(login == USER_OR_104 ? 104 : 101, "请先登录");
            } else {
                reply = ((Api.Handler) route[1]).call(r);
            }
            if (!reply.containsKey("sid") && reply.getIntValue("status") == 1) {
                reply.put("sid", s != null ? s.id : jsessionid != null ? jsessionid : "");
            }
        }
        if (setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", setCookie);
        }
        send(ex, 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** A PNG of a new random code, kept in the cookie's session (a new session when the cookie names none). */
    private void captcha(HttpExchange ex) throws IOException {
        String code, setCookie = null;
        synchronized (st) {
            Store.Session s = st.sessions.get(sessionId(ex.getRequestHeaders().getFirst("Cookie")));
            if (s == null) {
                s = st.newSession();
                setCookie = "JSESSIONID=" + s.id + "; Path=/";
            }
            code = st.code(4, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
            s.captcha = code;
            st.lastCaptcha = code;
        }
        BufferedImage img = new BufferedImage(90, 34, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF3FA));
        g.fillRect(0, 0, 90, 34);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(st.random.nextInt(0xFFFFFF)).brighter());
            g.drawLine(st.random.nextInt(90), st.random.nextInt(34), st.random.nextInt(90), st.random.nextInt(34));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(st.random.nextInt(0x80), st.random.nextInt(0x80), st.random.nextInt(0x80)));
            g.drawString(code.substring(i, i + 1), 6 + i * 20, 25 + st.random.nextInt(5) - 2);
        }
        g.dispose();
        if (setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", setCookie);
        }
        send(ex, 200, "image/png", png(img));
    }

    /** Stored files (lessons, streams, uploads) with Range, placeholder images, and the web pages. */
    private void file(HttpExchange ex, String path, String query) throws Exception {
        byte[] data = st.files.get(path.substring(1));
        if (data != null) {
            bytes(ex, data, path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
                    : path.endsWith(".mp3") ? "audio/3gpp" : "application/octet-stream");
            return;
        }
        if (path.matches("(?i).+\\.(png|jpe?g|gif)")) {
            bytes(ex, placeholder(path), "image/png");
            return;
        }
        for (Map.Entry<String, Api.Page> page : pages.entrySet()) {
            if (path.startsWith(page.getKey())) {
                Api.Req r = new Api.Req();
                parseQuery(query, r.q);
                String html;
                synchronized (st) {
                    r.session = r.login = st.sessions.get(sessionId(ex.getRequestHeaders().getFirst("Cookie")));
                    if (r.session != null && r.session.userid != null && !r.session.kicked) {
                        r.user = st.get("users", r.session.userid);
                    }
                    html = page.getValue().html(r, path.substring(page.getKey().length()));
                }
                if (html != null) {
                    send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        send(ex, 404, "text/plain;charset=UTF-8", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
    }

    /** A solid-colour 160x120 PNG, its colour taken from the path. */
    private synchronized byte[] placeholder(String path) throws IOException {
        byte[] data = images.get(path);
        if (data == null) {
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((path.hashCode() & 0xFFFF) / 65536f, 0.45f, 0.85f));
            g.fillRect(0, 0, 160, 120);
            g.dispose();
            data = png(img);
            images.put(path, data);
        }
        return data;
    }

    /** Sends bytes, honouring Range with 206; Content-Length unless chunked is set. */
    private void bytes(HttpExchange ex, byte[] data, String type) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        int from = 0, to = data.length - 1, code = 200;
        if (m != null && m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) {
                    to = Math.min(to, Integer.parseInt(m.group(2)));
                }
            }
            if (from > to) {
                h.set("Content-Range", "bytes */" + data.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            code = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        if (chunked) {
            h.set("Content-Type", type);
            ex.sendResponseHeaders(code, 0);
            ex.getResponseBody().write(part);
            return;
        }
        send(ex, code, type, part);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** The JSESSIONID pair of a Cookie header sent back verbatim (attributes such as Path=/ ignored). */
    private static String sessionId(String cookie) {
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equalsIgnoreCase("JSESSIONID")) {
                    return kv[1].trim();
                }
            }
        }
        return null;
    }

    /**
     * Each pair is stored with put, so a name given twice keeps its last value: a=1&a=2 gives a=2,
     * where a servlet's getParameter gives 1.
     */
    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
    }

    /** multipart/form-data: text parts (trimmed) join the query parameters, file parts go to r.files. */
    private static void multipart(byte[] body, String boundary, Api.Req r) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length, next = indexOf(body, mark, start);
            if (next < 0 || body.length > start + 1 && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (head > 0 && head < next) {
                String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                int end = next;
                if (end - 2 >= head + 4 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                }
                byte[] value = new byte[Math.max(0, end - head - 4)];
                System.arraycopy(body, head + 4, value, 0, value.length);
                if (name.find()) {
                    if (headers.contains("filename=")) {
                        r.files.put(name.group(1), value);
                    } else {
                        r.q.put(name.group(1), new String(value, StandardCharsets.UTF_8).trim());
                    }
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
