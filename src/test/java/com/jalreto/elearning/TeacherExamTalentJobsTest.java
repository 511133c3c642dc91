/*
 * Drives the app under Robolectric from MainActivity's launch through three tabs: elite teachers,
 * proficiency exams and the talent pool. Each test then checks the screen and the rows the server
 * field holds. Helpers walk the view tree to read shown texts and to tap grid or list cells by
 * adapter position, and dialog() picks the latest dialog of a kind from Robolectric's record.
 * Every test begins with open(), which stores the activity in main; root(), examGrid(), paper()
 * and the resource and fragment lookups all read that field, so they need open() to have run
 * first. Exam tests sit a paper in a WebView and advance the main looper's clock with pass(). They
 * then play the page's hand-in by fetching its URL with the WebView's cookie and calling the
 * page's tlsj interface through reflection.
 */
package com.jalreto.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalreto.elearning.dialog.ExamDialog;
import com.jalreto.elearning.dialog.LoginDialog;
import com.jalreto.elearning.dialog.QuestionDialog;
import com.jalreto.elearning.dialog.RecruitmentDialog;
import com.jalreto.elearning.dialog.TalentPoolDetailDialog;
import com.jalreto.elearning.fragment.ProficiencyTestFragment;
import com.jalreto.elearning.fragment.TalentPoolFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Elite teachers (TEACH-1..5), proficiency exams (TEST-1..5) and the talent pool (TALENT-1..5), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TeacherExamTalentJobsTest extends AppTestBase {

	/**
	 * Each test's open() replaces this field, and every later lookup in that test goes through it.
	 */
	private MainActivity main;

	private View root() {
		// The decor view holds the whole window, so findViewById from here reaches the views of
		// whichever tab fragment is shown.
		return main.getWindow().getDecorView();
	}

	/** Starts the app, logs in as student1 when asked, and opens a tab. */
	private View open(boolean login, int tab) {
		main = launch();
		// The login runs before the tab is tapped. A tab that asks for a login when opened logged
		// out, as the ability tab does in test1, therefore finds student1 already logged in.
		if (login) {
			login(main, "student1", "password1");
		}
		tap(root(), tab);
		return root();
	}

	/** Texts of the shown TextViews under a view, in drawing order. */
	private static List<String> shown(View v) {
		List<String> out = new ArrayList<>();
		// A shown TextView adds its own text and is not searched further. EditText and Button are
		// TextView subclasses, so their texts count too. A hidden TextView adds nothing, and a
		// hidden ViewGroup is still walked but none of its children pass isShown().
		if (v.isShown() && v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			// Children are visited by index, which is also the default drawing order, so the list
			// follows the on-screen order that the expected lists in the tests rely on.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(shown(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The shown cell (row) of an adapter view at an adapter position. */
	private static View cell(AdapterView<?> av, int position) {
		// getChildAt counts from the first visible position: position 5 with first visible 3 gives
		// child 2. A position outside the visible range gives null.
		return av.getChildAt(position - av.getFirstVisiblePosition());
	}

	/** Taps a cell of a grid or list as a finger would (item click). */
	private static void tapCell(AdapterView<?> av, int position) {
		// The position is also passed as the row id, so an item listener that reads the id sees
		// the position, not the adapter's getItemId.
		av.performItemClick(cell(av, position), position, position);
		settle();
	}

	/** The cell of an adapter view that shows a text. */
	private static View cellWith(AdapterView<?> av, String text) {
		// Only the attached children are searched, so a row scrolled out of view fails here even
		// if the adapter holds it.
		for (int i = 0; i < av.getChildCount(); i++) {
			if (shown(av.getChildAt(i)).contains(text)) {
				return av.getChildAt(i);
			}
		}
		// The message lists every shown text, so a failing test reports what was on screen
		// instead.
		throw new AssertionError(text + " not shown in " + shown(av));
	}

	private static String toast() {
		// This returns null when no toast has been shown since the last ShadowToast.reset();
		// test4_practiceMayBeLeftAtOnce relies on that.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog of that kind shown last (request progress dialogs come and go in between). */
	private static <T extends Dialog> T dialog(Class<T> kind) {
		// The list keeps every dialog shown since ShadowDialog.reset(), dismissed ones included,
		// so the tests check isShowing() themselves.
		List<Dialog> all = ShadowDialog.getShownDialogs();
		// Walking from the end returns the newest match. Null means no dialog of that kind was
		// shown, which test3_examsOutsideTheirTimeAreRefused asserts.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (kind.isInstance(all.get(i))) {
				return kind.cast(all.get(i));
			}
		}
		return null;
	}

	/** The shown texts under a view, joined. */
	private static String screen(View v) {
		return String.join("|", shown(v));
	}

	// ---------------------------------------------------------------- elite teachers

	private static final List<String> DEPT_SOFT = Arrays.asList("张老师", "李老师"), DEPT_DESIGN = Arrays.asList("王老师");

	/**
	 * Only the name view of each attached row is read, in row order, so the expected lists must
	 * match the order the adapter gives.
	 */
	private static List<String> teachersShown(View root) {
		ListView list = root.findViewById(R.id.elite_teacher_listview);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.elite_teacher_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void teach1_teachersOfTheFirstDepartment() {
		View root = open(false, R.id.main_radio_elite);
		GridView depts = root.findViewById(R.id.elite_teacher_gridview);
		// The department order is not fixed by the test. Whichever name comes first decides the
		// expected teachers: "设计部" expects DEPT_DESIGN, and any other name, such as "软件开发部",
		// expects 张老师 then 李老师.
		assertEquals(2, depts.getCount());
		String first = (String) depts.getItemAtPosition(0);
		assertEquals(first.equals("设计部") ? DEPT_DESIGN : DEPT_SOFT, teachersShown(root));
		// The joined screen text is the failure message, and the expected intro line is the first
		// department's teacher's description.
		assertTrue(screen(root), screen(root).contains(first.equals("设计部") ? "主讲界面设计。" : "主讲 Java 与 Spring。"));
	}

	@Test
	public void teach2_switchDepartment() {
		View root = open(false, R.id.main_radio_elite);
		GridView depts = root.findViewById(R.id.elite_teacher_gridview);
		String second = (String) depts.getItemAtPosition(1);
		tapCell(depts, 1);
		assertEquals(second.equals("设计部") ? DEPT_DESIGN : DEPT_SOFT, teachersShown(root));
		// The tapped department's label takes the head_back colour and the untapped one must not,
		// so exactly one cell looks selected.
		int selected = main.getResources().getColor(R.color.head_back);
		assertEquals(selected, ((TextView) cell(depts, 1).findViewById(R.id.elite_teacher_gridview_name)).getCurrentTextColor());
		assertFalse(selected == ((TextView) cell(depts, 0).findViewById(R.id.elite_teacher_gridview_name)).getCurrentTextColor());
	}

	/** Shows the department of a teacher and taps a button on that teacher's row. */
	private void tapTeacher(View root, String teacher, int button) {
		GridView depts = root.findViewById(R.id.elite_teacher_gridview);
		// Any teacher not in DEPT_DESIGN is taken to be in the software department. The cell to
		// tap is 0 or 1, whichever holds that department's name.
		String dept = DEPT_DESIGN.contains(teacher) ? "设计部" : "软件开发部";
		tapCell(depts, dept.equals(depts.getItemAtPosition(0)) ? 0 : 1);
		// The button is tapped inside the teacher's own row, found by the shown name, not by item
		// click.
		tap(cellWith((ListView) root.findViewById(R.id.elite_teacher_listview), teacher), button);
	}

	@Test
	public void teach3_teacherCoursesByCategoryOpenTheCourse() {
		View root = open(false, R.id.main_radio_elite);
		tapTeacher(root, "张老师", R.id.elite_teacher_course);
		ListView groups = root.findViewById(R.id.elite_teacher_his_courses_listview);
		assertTrue(shown(root).contains("他的课程"));
		// Two category groups are expected. Each heading carries its course count in full-width
		// parentheses, and the course names appear in the groups' inner grids.
		assertEquals(2, groups.getCount());
		assertTrue(screen(groups), shown(groups).containsAll(Arrays.asList("Java基础（1）", "Java高级（2）", "Java入门", "Java进阶")));
		GridView java = cellWith(groups, "Java基础（1）").findViewById(R.id.elite_teacher_his_courses_gridview);
		// logged out: the course asks for a login first
		tapCell(java, 0);
		assertEquals("请先登录！", toast());
		// Logging in while the teacher page stays open makes the same cell start
		// VideoPlayActivity, not show the login toast again.
		login(main, "student1", "password1");
		tapCell(java, 0);
		// getNextStartedActivity removes the intent it returns, so a later call in this test would
		// not see it again.
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("c1", play.getStringExtra("courseId"));
		assertEquals("Java入门", play.getStringExtra("coursename"));
		tap(root, R.id.head_back);
		// After the back tap the course list is gone from the hierarchy, not just hidden.
		assertNull(root.findViewById(R.id.elite_teacher_his_courses_listview));
	}

	@Test
	public void teach4_teacherAnsweredQuestions() {
		View root = open(false, R.id.main_radio_elite);
		tapTeacher(root, "张老师", R.id.elite_teacher_answer);
		// The answer row holds the question, the asker, the answering teacher and the answer text.
		// The empty-state view stays hidden while answers exist.
		List<String> texts = shown(root.findViewById(R.id.elite_teacher_answer_list));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("JDK 和 JRE 有什么区别？", "学员二", "张老师",
				"JDK 包含编译器等开发工具，JRE 只用于运行。")));
		assertFalse(root.findViewById(R.id.elite_teacher_answer_no).isShown());
	}

	@Test
	public void teach4_teacherWithoutAnswersShowsNoQuestion() {
		View root = open(false, R.id.main_radio_elite);
		tapTeacher(root, "李老师", R.id.elite_teacher_answer);
		assertTrue(root.findViewById(R.id.elite_teacher_answer_no).isShown());
		assertTrue(root.findViewById(R.id.elite_teacher_answer_list).isShown()); // empty, and can be pulled again
	}

	@Test
	public void teach5_askATeacher() {
		View root = open(true, R.id.main_radio_elite);
		tapTeacher(root, "王老师", R.id.elite_teacher_question);
		Dialog d = dialog(QuestionDialog.class);
		((EditText) d.findViewById(R.id.question_content)).setText("  配色有什么入门书？ ");
		// The question text was padded with spaces on both sides. The stored msg below has them
		// trimmed.
		tap(d.getWindow().getDecorView(), R.id.question_ok);
		assertEquals("问题提交成功", toast());
		assertFalse(d.isShowing());
		JSONObject q = last(server.rows("teacherQuestions"));
		// t3 is the id the server row gives 王老师, and userid "1" is the one it gives student1.
		assertEquals("t3", q.getString("teacherId"));
		assertEquals("1", q.getString("userid"));
		assertEquals("配色有什么入门书？", q.getString("msg"));
	}

	@Test
	public void teach5_askingNeedsLoginAndText() {
		View root = open(false, R.id.main_radio_elite);
		tapTeacher(root, "王老师", R.id.elite_teacher_question);
		// When logged out, the question button shows a LoginDialog instead of the question dialog.
		// The test dismisses it, logs in and taps again.
		dialog(LoginDialog.class).dismiss();
		login(main, "student1", "password1");
		tapTeacher(root, "王老师", R.id.elite_teacher_question);
		Dialog d = dialog(QuestionDialog.class);
		EditText content = d.findViewById(R.id.question_content);
		content.setText("   ");
		tap(d.getWindow().getDecorView(), R.id.question_ok);
		// Text of only spaces counts as empty and is refused with an error on the field itself,
		// before any request.
		assertEquals("提问内容不能为空", content.getError().toString());
		// Setting 200 copies of one character leaves 150, so the field caps its input at 150
		// characters.
		content.setText(new String(new char[200]).replace('\0', '问'));
		assertEquals(150, content.getText().length());
		// The row count taken before the cancel proves that cancelling sends nothing, even with
		// text in the field.
		int before = server.rows("teacherQuestions").size();
		tap(d.getWindow().getDecorView(), R.id.question_cancel);
		assertFalse(d.isShowing());
		assertEquals(before, server.rows("teacherQuestions").size());
	}

	private static JSONObject last(List<JSONObject> rows) {
		// An empty list makes get(-1) throw IndexOutOfBoundsException, so the tests call this only
		// after an action that adds a row.
		return rows.get(rows.size() - 1);
	}

	// ---------------------------------------------------------------- exams

	private GridView examGrid() {
		// The pull-to-refresh view wraps a plain GridView. Cells and the adapter live on the inner
		// view returned here.
		return ((PullToRefreshGridView) root().findViewById(R.id.proficiency_test_list_gridview)).getRefreshableView();
	}

	private List<String> examsShown() {
		GridView g = examGrid();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) {
			names.add(((TextView) g.getChildAt(i).findViewById(R.id.proficiency_test_list_item_name)).getText().toString());
		}
		return names;
	}

	/** Taps "进入考试" on the exam or practice test with that name. */
	private void enter(String name) {
		// The enter button inside the exam's cell is tapped, not the cell as an item.
		tap(cellWith(examGrid(), name), R.id.proficiency_test_list_item_ok);
	}

	@Test
	public void test1_examListAsksForLoginAndLoadsAnyway() {
		open(false, R.id.main_radio_ability);
		// Opening the ability tab logged out shows the login dialog, yet the three exams still
		// load under it.
		assertTrue(dialog(LoginDialog.class).isShowing());
		assertEquals(Arrays.asList("Java基础考试", "前端期中考试", "UI设计结业考试"), examsShown());
		assertTrue(shown(cellWith(examGrid(), "Java基础考试")).containsAll(Arrays.asList("软件开发部", "2024-01-01", "60分钟")));
		// Switching to the practice list and back must bring the same three exams again.
		tap(root(), R.id.proficiency_test_list_practice);
		tap(root(), R.id.proficiency_test_list_exam);
		assertEquals(3, examsShown().size());
	}

	@Test
	public void test2_practiceList() {
		open(true, R.id.main_radio_ability);
		tap(root(), R.id.proficiency_test_list_practice);
		assertEquals(Arrays.asList("Java练习一"), examsShown());
		assertTrue(shown(cellWith(examGrid(), "Java练习一")).contains("30分钟"));
	}

	// with no exams the page shows its image over the empty grid, which stays out to be pulled again
	@Test
	public void noExamsShowTheImageAndKeepTheGrid() {
		// The exams are cleared before launch, so the first load already finds none.
		server.clear("exams");
		open(true, R.id.main_radio_ability);
		assertTrue(root().findViewById(R.id.proficiency_test_list_no_exam).isShown());
		assertTrue(root().findViewById(R.id.proficiency_test_list_gridview).isShown());
	}

	@Test
	public void test3_enterAnExam() {
		open(true, R.id.main_radio_ability);
		enter("Java基础考试");
		Dialog d = dialog(ExamDialog.class);
		tap(d.getWindow().getDecorView(), R.id.exam_cancel);
		assertFalse(d.isShowing());
		// Cancelling the dialog leaves the list; the paper WebView is never added.
		assertNull(root().findViewById(R.id.proficiency_test_webview));
	}

	@Test
	public void test3_examsOutsideTheirTimeAreRefused() {
		open(true, R.id.main_radio_ability);
		// Clearing the dialog record first means the null check below proves neither refused exam
		// opened an ExamDialog.
		ShadowDialog.reset();
		enter("UI设计结业考试");
		// One exam is refused as not started and the other as already over, each with its own
		// toast.
		assertEquals("考试未开始，不允许进入考场", toast());
		enter("前端期中考试");
		assertEquals("考试已结束，不允许进入考场", toast());
		assertNull(dialog(ExamDialog.class));
	}

	/** Enters an exam from the list through the exam dialog; returns the paper page's URL. */
	private String sit(String name) {
		enter(name);
		// A null ExamDialog or a missing paper WebView makes this helper fail with a
		// NullPointerException.
		tap(dialog(ExamDialog.class).getWindow().getDecorView(), R.id.exam_ok);
		return shadowOf(paper()).getLastLoadedUrl();
	}

	private WebView paper() {
		return root().findViewById(R.id.proficiency_test_webview);
	}

	private String title() {
		// The view id is spelled as in the resources.
		return ((TextView) root().findViewById(R.id.proficeiency_titles)).getText().toString();
	}

	private static void pass(Duration d) {
		// idleFor moves the main looper's clock forward by d and runs every task due in that time,
		// so the paper's countdown ticks as if d had passed.
		shadowOf(Looper.getMainLooper()).idleFor(d);
		settle();
	}

	@Test
	public void test4_sitAnExam() {
		open(true, R.id.main_radio_ability);
		String page = sit("Java基础考试");
		JSONObject sitting = last(server.rows("sittings"));
		// The path after the host's double slash is taken as it is. The page name is the id of the
		// newest sittings row.
		assertEquals("http://learn.example//onlinExam/paper/" + sitting.getString("id") + ".html", page);
		// The WebView's cookie store must hold a session cookie for the paper URL; fetch() sends
		// it the same way.
		assertTrue(CookieManager.getInstance().getCookie(page).contains("JSESSIONID="));
		// The exam lasts 60 minutes. A few seconds may pass before the title is read, so the last
		// digit is left free: 00:59:5x, and after ten minutes 00:49:5x.
		assertTrue(title(), title().matches("剩余时间 00:59:5\\d"));
		pass(Duration.ofMinutes(10));
		assertTrue(title(), title().matches("剩余时间 00:49:5\\d"));
		assertTrue(fetch(page, null).contains("int 占几个字节？"));
	}

	@Test
	public void test4_noHandInDuringTheFirstThirtyMinutes() {
		open(true, R.id.main_radio_ability);
		String page = sit("Java基础考试"); // noticeSet 1
		// In the first 30 minutes, the hand-in button, the leave button and Back are each refused,
		// and the paper URL stays the same.
		tap(root(), R.id.proficeiency_ok);
		assertEquals("考试开始后30分钟内禁止交卷", toast());
		assertEquals(page, shadowOf(paper()).getLastLoadedUrl());
		// The toast record is reset between checks so each assertion sees a new toast, not the one
		// before.
		ShadowToast.reset();
		tap(root(), R.id.proficeiency_no);
		assertEquals("考试开始后30分钟内禁止交卷", toast());
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals("考试开始后30分钟内禁止交卷", toast());
		assertNotNull(paper());
		// 1801 seconds is 30 minutes and 1 second, just past the lock, so the same tap now loads
		// the page's hand-in script.
		pass(Duration.ofSeconds(1801));
		tap(root(), R.id.proficeiency_ok);
		assertEquals("javascript:_postExam()", shadowOf(paper()).getLastLoadedUrl());
	}

	@Test
	public void test4_practiceMayBeLeftAtOnce() {
		open(true, R.id.main_radio_ability);
		tap(root(), R.id.proficiency_test_list_practice);
		sit("Java练习一"); // noticeSet 0
		ShadowToast.reset();
		main.onBackPressed(); // not refused: the default Back runs (Robolectric's finishes the activity)
		assertNull(toast());
		// No refusal toast and a finishing activity show that Back was not intercepted for a
		// practice paper.
		assertTrue(main.isFinishing());
	}

	/** Plays the paper page's _postExam(): sends the answers with the page's cookie, then calls tlsj.getInfo(ok). */
	private boolean handInAsPage(String page, String answers) throws Exception {
		// This needs the app to have loaded the hand-in script into the paper first; otherwise it
		// fails at once.
		assertEquals("javascript:_postExam()", shadowOf(paper()).getLastLoadedUrl());
		// The regex takes the first single-quoted URL after 'POST', in the paper's own script.
		Matcher m = Pattern.compile("'POST', '([^']+)'").matcher(fetch(page, null));
		assertTrue(m.find());
		String reply = fetch("http://learn.example/" + m.group(1).replaceFirst("^/", "") + URLEncoder.encode(answers, "UTF-8"), "paramJson={}");
		// Only status 1 counts as handed in; any other status or a missing one gives false.
		boolean ok = JSON.parseObject(reply).getIntValue("status") == 1;
		getInfo(ok);
		return ok;
	}

	private void getInfo(boolean ok) throws Exception {
		// The object registered under the name tlsj is found through the shadow. Its method is
		// looked up by reflection because the test does not know its class.
		Object tlsj = shadowOf(paper()).getJavascriptInterface("tlsj");
		Method m = tlsj.getClass().getMethod("getInfo", boolean.class);
		// getMethod returns only public methods, but the class that declares it may not be public,
		// so access is opened before invoking.
		m.setAccessible(true);
		m.invoke(tlsj, ok);
		settle();
	}

	/** GET (body null) or POST through the proxy setting, with the cookie the WebView holds for the page. */
	private static String fetch(String url, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// The cookie is the one the WebView's CookieManager holds for this URL, so the server
			// sees the same session as the paper.
			c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
			if (body != null) {
				// Turning on output makes HttpURLConnection send a POST. A null body leaves it a
				// GET.
				c.setDoOutput(true);
				c.getOutputStream().write(body.getBytes("UTF-8"));
			}
			try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
				// The \A delimiter makes the whole response one token. An empty body makes next()
				// throw, and that is wrapped like any other failure.
				return s.useDelimiter("\\A").next();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void test5_handInThePaper() throws Exception {
		open(true, R.id.main_radio_ability);
		String page = sit("Java基础考试");
		// 31 minutes clears the 30-minute lock that applies to exams.
		pass(Duration.ofMinutes(31));
		tap(root(), R.id.proficeiency_ok);
		assertTrue(handInAsPage(page, "0,1,0"));
		assertEquals("试卷提交成功！", toast());
		// A successful hand-in removes the paper. The newest handIns row names exam 601, and
		// entering the same exam again is refused.
		assertNull(paper());
		JSONObject h = last(server.rows("handIns"));
		assertEquals("601", h.getString("examId"));
		enter("Java基础考试");
		assertEquals("您已经交卷,无权限再次进入考场", toast());
	}

	@Test
	public void test5_confirmedBackHandsInAndAFailureStopsTheClock() throws Exception {
		open(true, R.id.main_radio_ability);
		tap(root(), R.id.proficiency_test_list_practice);
		sit("Java练习一");
		// For a practice paper, the leave button asks for confirmation instead of being refused.
		tap(root(), R.id.proficeiency_no);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否提交试卷", shadowOf(confirm).getMessage().toString());
		// The positive button runs the same hand-in as the hand-in button, loading the page's
		// script.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("javascript:_postExam()", shadowOf(paper()).getLastLoadedUrl());
		getInfo(false); // the page could not hand in
		assertEquals("试卷提交失败！", toast());
		// A failed hand-in keeps the paper open, and the title stays the same over five more
		// minutes, so the countdown has stopped.
		assertNotNull(paper());
		String stopped = title();
		pass(Duration.ofMinutes(5));
		assertEquals(stopped, title());
	}

	@Test
	public void test5_timeUpHandsInByItself() throws Exception {
		open(true, R.id.main_radio_ability);
		tap(root(), R.id.proficiency_test_list_practice);
		String page = sit("Java练习一"); // 30 minutes
		// The practice lasts 30 minutes. 30 minutes and 1 second brings the clock to zero, and the
		// hand-in script is loaded with no tap.
		pass(Duration.ofMinutes(30).plusSeconds(1));
		assertEquals("剩余时间 00:00:00", title());
		assertTrue(handInAsPage(page, "0,0"));
		assertEquals("考试结束，已自动交卷!", toast());
		assertNull(paper());
	}

	// ---------------------------------------------------------------- talent pool

	private GridView students() {
		// The view id is spelled as in the resources.
		return ((PullToRefreshGridView) root().findViewById(R.id.talen_pool_list)).getRefreshableView();
	}

	private List<String> studentsShown() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < students().getChildCount(); i++) {
			names.add(((TextView) students().getChildAt(i).findViewById(R.id.talent_pool_name)).getText().toString());
		}
		return names;
	}

	/**
	 * All shown texts of each attached cell are gathered, cell by cell, so a cell with one label
	 * adds one entry.
	 */
	private static List<String> cells(GridView g) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) {
			out.addAll(shown(g.getChildAt(i)));
		}
		return out;
	}

	@Test
	public void talent1_browseGraduates() {
		View root = open(false, R.id.main_radio_talent);
		// Group and class grids are read first, then the students of the first class of the first
		// group.
		assertEquals(Arrays.asList("2023届", "2024届"), cells((GridView) root.findViewById(R.id.talen_pool_gridview_group)));
		assertEquals(Arrays.asList("Java一班", "Java二班"), cells((GridView) root.findViewById(R.id.talen_pool_gridview_child)));
		assertEquals(Arrays.asList("赵一", "钱二", "周五"), studentsShown());
		View employed = cellWith(students(), "赵一"), free = cellWith(students(), "钱二");
		assertTrue(shown(employed).containsAll(Arrays.asList("2023-06", "JA2023001", "就业公司：", "示例科技")));
		// An employed student shows the employment mark and no recruit button. An unemployed one
		// shows "未就业", the recruit button and the batch tick box.
		assertTrue(employed.findViewById(R.id.talent_pool_isjob).isShown());
		assertFalse(employed.findViewById(R.id.talent_pool_recruitment).isShown());
		assertTrue(shown(free).contains("未就业"));
		assertTrue(free.findViewById(R.id.talent_pool_recruitment).isShown());
		assertTrue(free.findViewById(R.id.talent_pool_batch).isShown());
	}

	@Test
	public void talent2_pickAGroup() {
		View root = open(false, R.id.main_radio_talent);
		GridView groups = root.findViewById(R.id.talen_pool_gridview_group), classes = root.findViewById(R.id.talen_pool_gridview_child);
		// The class is tapped before the group. Changing the group must then replace the class
		// grid with the new group's only class and that class's students.
		tapCell(classes, 1);
		tapCell(groups, 1);
		assertEquals(Arrays.asList("UI一班"), cells(classes));
		assertEquals(Arrays.asList("李四"), studentsShown());
		// In the group grid the selected label takes my_notes_class, while the class grid marks
		// its selected label with head_back. Both grids reuse the elite label id.
		int selected = main.getResources().getColor(R.color.my_notes_class), head = main.getResources().getColor(R.color.head_back);
		assertEquals(selected, ((TextView) cell(groups, 1).findViewById(R.id.elite_teacher_gridview_name)).getCurrentTextColor());
		assertEquals(head, ((TextView) cell(classes, 0).findViewById(R.id.elite_teacher_gridview_name)).getCurrentTextColor());
	}

	@Test
	public void talent3_pickAClass() {
		View root = open(false, R.id.main_radio_talent);
		tapCell((GridView) root.findViewById(R.id.talen_pool_gridview_child), 1);
		assertEquals(Arrays.asList("孙三"), studentsShown());
		// After the store is cleared, a pull-down leaves zero students, so the refresh replaces
		// the list instead of adding to it.
		server.clear("talentStudents");
		((TalentPoolFragment) main.getFragmentManager().findFragmentById(R.id.fragmentlayout)).onPullDownToRefresh(null); // the library's pull-down
		settle();
		assertEquals(0, students().getAdapter().getCount());
	}

	@Test
	public void talent4_graduateProfile() {
		open(false, R.id.main_radio_talent);
		// The cell view's own click, not an item click, opens the profile dialog.
		cellWith(students(), "赵一").performClick();
		settle();
		Dialog d = dialog(TalentPoolDetailDialog.class);
		View v = d.getWindow().getDecorView();
		assertTrue(shown(v).containsAll(Arrays.asList("赵一", "Java一班", "23", "示例大学", "是", "示例科技", "JA2023001",
				"Java基础：\t92分", "数据库：\t85分")));
		// An employed student's profile hides the recruit button. The look button shows the
		// certificate, and the cancel button closes the whole dialog.
		assertFalse(v.findViewById(R.id.talent_detail_recruitment).isShown());
		tap(v, R.id.talent_detail_look);
		assertTrue(v.findViewById(R.id.talent_detail_image_certificate).isShown());
		tap(v, R.id.talent_detail_image_cancel);
		assertFalse(d.isShowing());
	}

	private static void fill(Dialog d, String company, String phone) {
		// The ids and values pair by index: company, contact person, phone, demand, business,
		// salary.
		int[] ids = { R.id.recruitment_edit_company, R.id.recruitment_edit_person, R.id.recruitment_edit_phone,
				R.id.recruitment_edit_demand, R.id.recruitment_edit_business, R.id.recruitment_edit_salary };
		String[] values = { company, "陈经理", phone, "熟悉Java", "软件外包", "8000" };
		for (int i = 0; i < ids.length; i++) {
			((EditText) d.findViewById(ids[i])).setText(values[i]);
		}
	}

	/** S15 too: a ticked student stays ticked (and is sent) after its cell is reused for another student. */
	@Test
	public void talent5_batchRecruitment() {
		open(false, R.id.main_radio_talent);
		GridView grid = students();
		// From talent1 the order is 赵一 0, 钱二 1, 周五 2, so 周五 is ticked in cell 2.
		View cell = cellWith(grid, "周五");
		((CheckBox) cell.findViewById(R.id.talent_pool_batch)).setChecked(true);
		ListAdapter a = grid.getAdapter();
		// Binding the ticked view to position 1 must clear the tick and binding it back to 2 must
		// restore it, so the tick follows the student, not the view.
		a.getView(1, cell, grid); // the grid reuses the ticked cell for 钱二 (not ticked) ...
		assertFalse(((CheckBox) cell.findViewById(R.id.talent_pool_batch)).isChecked());
		a.getView(2, cell, grid); // ... and later for 周五 again
		assertTrue(((CheckBox) cell.findViewById(R.id.talent_pool_batch)).isChecked());
		// Recruiting from 钱二's row with 周五 ticked sends both ids, 702 then 705.
		tap(cellWith(grid, "钱二"), R.id.talent_pool_recruitment);
		Dialog d = dialog(RecruitmentDialog.class);
		fill(d, "示例软件公司", "13900000000");
		tap(d.getWindow().getDecorView(), R.id.recruitment_text_ok);
		assertEquals("招聘信息提交成功！", toast());
		assertFalse(d.isShowing());
		JSONObject r = last(server.rows("recruitments"));
		assertEquals(Arrays.asList("702", "705"), r.getJSONArray("studentIds").toJavaList(String.class));
		assertEquals("示例软件公司", r.getString("company"));
		// The salary field is sent as money and the business field as work.
		assertEquals("8000", r.getString("money"));
		assertEquals("软件外包", r.getString("work"));
	}

	@Test
	public void talent5_formRules() {
		open(false, R.id.main_radio_talent);
		cellWith(students(), "钱二").performClick();
		settle();
		// Recruiting from the profile dialog covers only that student, so a single id, 702, is
		// sent at the end.
		tap(dialog(TalentPoolDetailDialog.class).getWindow().getDecorView(), R.id.talent_detail_recruitment); // one student
		Dialog d = dialog(RecruitmentDialog.class);
		View v = d.getWindow().getDecorView();
		fill(d, "", "13900000000");
		tap(v, R.id.recruitment_text_ok);
		// An empty company is refused with an error on that field.
		assertEquals("公司名称不能为空", ((EditText) d.findViewById(R.id.recruitment_edit_company)).getError().toString());
		// Forty characters are cut to 30. The short phone 1390000 is then refused, and no
		// recruitment row exists yet.
		fill(d, new String(new char[40]).replace('\0', '公'), "1390000");
		assertEquals(30, ((EditText) d.findViewById(R.id.recruitment_edit_company)).getText().length());
		tap(v, R.id.recruitment_text_ok);
		assertEquals("联系电话格式不正确", ((EditText) d.findViewById(R.id.recruitment_edit_phone)).getError().toString());
		assertTrue(server.rows("recruitments").isEmpty());
		// A landline with an area code and dash passes the phone check.
		fill(d, "示例软件公司", "028-12345678");
		tap(v, R.id.recruitment_text_ok);
		assertEquals(Arrays.asList("702"), last(server.rows("recruitments")).getJSONArray("studentIds").toJavaList(String.class));
	}

	/** S13: once the talent page is left, it no longer answers the Back broadcast (only the shown tab does). */
	@Test
	public void talentPageLeftHearsNoMoreBacks() {
		open(false, R.id.main_radio_talent);
		tap(root(), R.id.main_radio_elite);
		// The count is taken after the switch to the elite tab. A count of 1 means the talent
		// page's registration for the back action is gone.
		long listeners = shadowOf(main.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.intentFilter.hasAction("com.elearning.com.back")).count();
		assertEquals(1, listeners);
	}

	/** A pull-up as the library makes it: only where the view's mode offers one. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void pullUp(int id) throws Exception {
		// A raw type is used because the generic type of the found view is not known here.
		PullToRefreshBase v = (PullToRefreshBase) root().findViewById(id);
		// showFooterLoadingLayout is false for modes such as PULL_FROM_START or DISABLED. The
		// method then does nothing, and a later count shows no page was asked for.
		if (v.getMode().showFooterLoadingLayout()) {
			// The listener is read from the library's private field. It must be an
			// OnRefreshListener2 for the cast to succeed.
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener2) f.get(v)).onPullUpToRefresh(v);
			settle();
		}
	}

	/** Leaving the app and coming back: the teacher's answers load from their first page, the exam list keeps its next page. */
	@Test
	public void pagesStartedAgainAskTheRightPage() throws Exception {
		JSONObject exam = server.rows("exams").get(0);
		// Eight copies of the first exam, with ids 610 to 617, bring the exam list to 3 + 8 = 11.
		// The first page shows 10, so only a second page brings the eleventh.
		for (int i = 0; i < 8; i++) {
			server.add("exams", exam.clone().fluentPut("id", "61" + i));
		}
		open(true, R.id.main_radio_elite);
		tapTeacher(root(), "张老师", R.id.elite_teacher_answer);
		leaveAndComeBack();
		// After coming back the teacher's first answer still shows, so the answers were asked for
		// from their first page.
		assertTrue(shown(root()).contains("JDK 和 JRE 有什么区别？"));
		tap(root(), R.id.main_radio_ability);
		assertEquals(10, examGrid().getAdapter().getCount());
		leaveAndComeBack();
		pullUp(R.id.proficiency_test_list_gridview);
		// A count of 11 after the pull-up shows the second page, holding the one remaining exam,
		// arrived after the return.
		assertEquals(11, examGrid().getAdapter().getCount());
	}

	/** The paper's receivers pair with its resume and pause: after a login's broadcast (it reloads the paper) and a screen over the app that pauses it twice without stopping it, each is registered once. */
	@Test
	public void examPaperKeepsOneRegistrationOfEachReceiver() {
		open(true, R.id.main_radio_ability);
		sit("Java基础考试");
		main.sendBroadcast(new Intent("com.elearning.com"));
		settle();
		coverTwice();
		// Receivers are matched by class name: any nested class of ProficiencyTestFragment counts.
		// Two means each of its receivers is registered exactly once.
		assertEquals(2, shadowOf(main.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver.getClass().getName().startsWith(ProficiencyTestFragment.class.getName() + "$")).count());
	}

	/** A group tapped after paging through a class starts paging again: no pull-up asks the group's students for a page of the old class. */
	@Test
	public void talentGroupTapStartsPagingAgain() throws Exception {
		JSONObject s = server.rows("talentStudents").get(0);
		// Ids run 80 to 819 for the extra Java二班 students and 90 to 919 for those moved to group
		// g2 as UI一班, so both classes need paging.
		for (int i = 0; i < 20; i++) {
			server.add("talentStudents", s.clone().fluentPut("id", "8" + i).fluentPut("className", "Java二班"));
			server.add("talentStudents", s.clone().fluentPut("id", "9" + i).fluentPut("groupId", "g2").fluentPut("className", "UI一班"));
		}
		View root = open(false, R.id.main_radio_talent);
		tapCell((GridView) root.findViewById(R.id.talen_pool_gridview_child), 1); // Java二班: page 1 of 3
		pullUp(R.id.talen_pool_list);
		assertEquals(20, students().getAdapter().getCount());
		tapCell((GridView) root.findViewById(R.id.talen_pool_gridview_group), 1); // 2024届: UI一班's 21 students
		pullUp(R.id.talen_pool_list);
		// The count after the group's pull-up must be the new group's, showing that the pull-up
		// paged the new class and not the old one.
		assertEquals(21, students().getAdapter().getCount());
	}
}
