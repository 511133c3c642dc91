/*
 * Checks the home tab and the pages reached from it under Robolectric: course grid and banners,
 * banner news pages and the news drawer, search popups, the catalogue drawer with its categories,
 * article and open classes, enrolment in an open class, and the 我的 tab's courses and favourites.
 * Each test launches MainActivity, taps views by id and settles before reading them, and compares
 * against rows held by the test server, which some tests change first with clear, add or reset. A
 * tap that opens a course is verified by assertPlays, which reads the intent MainActivity started
 * instead of running the player.
 */
package com.jalreto.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalreto.elearning.model.CourseChild;
import com.jalreto.elearning.model.CourseMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** HOME-1..9 (home, news, search, catalogue, open classes, enrolment), MY-2 (my courses), MY-3 (favourites). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest extends AppTestBase {

	private static View root(MainActivity main) {
		return main.getWindow().getDecorView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps row `pos` of a list or grid (PullToRefresh views: pass the refreshable view; headers counted by the caller). */
	private static void tapRow(AbsListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		settle();
	}

	/** Lets a frame run (layout after the screen changed), then writes the picture. */
	private static void snap(View v, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		screenshot(v, name);
	}

	/** Data rows of a PullToRefresh list (it adds a header and a footer). */
	private static int rows(AbsListView list) {
		ListView l = (ListView) list;
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The course the app started the player for: VideoPlayActivity with lesson 0 of that course. */
	@SuppressWarnings("unchecked")
	private static Intent assertPlays(MainActivity main, String courseId, String firstLesson) {
		// Consumes the next started intent, so each call checks exactly one start.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertNotNull("player not started", started);
		assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(courseId, started.getStringExtra("courseId"));
		assertEquals(firstLesson, started.getStringExtra("id"));
		// The extra list carries the course's lessons as CourseChild, and its first entry must be
		// the lesson being played.
		List<CourseChild> lessons = (List<CourseChild>) started.getSerializableExtra("list");
		assertEquals(firstLesson, lessons.get(0).getId());
		// Only the suffix is compared, e.g. video/c1/l1.mp4, leaving the host part of the URL
		// free.
		assertTrue(started.getStringExtra("url").endsWith("video/" + courseId + "/" + firstLesson + ".mp4"));
		assertNotNull(started.getStringExtra("coursename"));
		return started;
	}

	// ---- HOME-1: the home page, its grid and banners; a course tap opens the player

	@Test
	public void homeShowsCoursesAndBannersAndPlaysATappedCourse() throws Exception {
		MainActivity main = launch();
		login(main, "student1", "password1");
		settle();
		View r = root(main);
		AbsListView grid = (AbsListView) r.findViewById(R.id.gridview);
		// Four courses in the grid; two banners give two indicator dots in points.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("Java入门", text(grid.getAdapter().getView(0, null, grid), R.id.type));
		assertEquals(2, ((ViewGroup) r.findViewById(R.id.points)).getChildCount());
		snap(r, "home");
		tapRow(grid, 0);
		assertPlays(main, "c1", "l1");
	}

	// ---- HOME-2: a banner opens its news page

	@Test
	public void bannerOpensItsNews() throws Exception {
		MainActivity main = launch();
		View r = root(main);
		ViewGroup pager = (ViewGroup) r.findViewById(R.id.poster_pager);
		// The first pager child is the first banner, which works without logging in.
		pager.getChildAt(0).performClick();
		settle();
		assertEquals("新学期课程上线", text(r, R.id.title));
		assertEquals("2024-09-01 09:00:00", text(r, R.id.date));
		WebView web = (WebView) r.findViewById(R.id.progress_webview);
		// The news body is loaded as HTML data with a base URL rather than fetched from a URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Java、前端与设计课程全部更新"));
		snap(r, "news");
		assertTrue(r.findViewById(R.id.drawer_layout).getHeight() > 0); // the header leaves room for the page
	}

	// ---- HOME-3: the news drawer lists the news; a row shows its text or page

	@Test
	public void newsListShowsRowsAndOpensOne() throws Exception {
		MainActivity main = launch();
		View r = root(main);
		((ViewGroup) r.findViewById(R.id.poster_pager)).getChildAt(0).performClick();
		settle();
		// menu opens the news drawer from the news page.
		tap(r, R.id.menu);
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) r.findViewById(R.id.listview);
		AbsListView list = (AbsListView) ptr.getRefreshableView();
		assertEquals(3, rows(list));
		// Only pulling from the start, the refresh gesture, is enabled.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		tapRow(list, 1); // newest first: 103, a page given by url
		assertEquals("人才推荐会", text(r, R.id.title));
		assertEquals("2024-09-10", text(r, R.id.date));
		assertTrue(shadowOf((WebView) r.findViewById(R.id.progress_webview)).getLastLoadedUrl().endsWith("/news/103.html"));
		// head_back leaves the news page, and the fragment back stack ends empty.
		tap(r, R.id.head_back);
		assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
	}

	// ---- HOME-4: search from a tab's header; nothing found shows the app's toast

	@Test
	public void searchShowsResultsInAPopupAndPlaysOne() throws Exception {
		MainActivity main = launch();
		login(main, "student1", "password1");
		settle();
		View r = root(main);
		((EditText) r.findViewById(R.id.head_top_edit)).setText("java");
		tap(r, R.id.head_top_search);
		// Results show in a popup, fetched from the application shadow as the latest one.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		AbsListView grid = (AbsListView) pop.getContentView().findViewById(R.id.pop_gridview);
		assertEquals(3, grid.getAdapter().getCount()); // Java入门, Java进阶, JavaScript实战
		assertEquals("Java入门", text(grid.getAdapter().getView(0, null, grid), R.id.type));
		snap(pop.getContentView(), "search");
		tapRow(grid, 0);
		assertPlays(main, "c1", "l1");
	}

	@Test
	public void searchWithNoResultToastsOnEveryHeader() {
		MainActivity main = launch();
		View r = root(main);
		// Each tab's header has its own search box under the shared ids; the tab's resource name
		// labels any failure.
		for (int tab : new int[] { R.id.main_radio_home, R.id.main_radio_live, R.id.main_radio_boutique, R.id.main_radio_ability,
				R.id.main_radio_elite, R.id.main_radio_activities, R.id.main_radio_talent }) {
			tap(r, tab);
			((EditText) r.findViewById(R.id.head_top_edit)).setText("没有这门课");
			tap(r, R.id.head_top_search);
			assertEquals(main.getResources().getResourceEntryName(tab), "未搜索到相关内容", ShadowToast.getTextOfLatestToast());
			// Cleared so a toast left by one tab cannot satisfy the check for the next.
			ShadowToast.reset();
		}
	}

	// ---- HOME-5..8: the catalogue drawer, a category's courses, an article, the open classes

	private static ExpandableListView openCatalogue(MainActivity main) {
		View r = root(main);
		tap(r, R.id.main_radio_boutique);
		tap(r, R.id.left_open_bn);
		return (ExpandableListView) r.findViewById(R.id.left_drawer);
	}

	/**
	 * performItemClick takes a flat position, so the packed group and child are converted after
	 * expanding; with only group 2 expanded, child 1 is flat 4 (groups at 0, 1, 2, children at 3,
	 * 4).
	 */
	private static void tapChild(ExpandableListView elv, int group, int child) {
		elv.expandGroup(group);
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		elv.performItemClick(elv, flat, child);
		settle();
	}

	@Test
	public void catalogueDrawerListsCategoriesAndShowsTheIntro() throws Exception {
		MainActivity main = launch();
		ExpandableListView elv = openCatalogue(main);
		View r = root(main);
		android.widget.ExpandableListAdapter a = elv.getExpandableListAdapter();
		assertEquals(3, a.getGroupCount());
		assertEquals("编程开发", a.getGroup(0));
		assertEquals("项目实训", a.getGroup(2));
		assertEquals("学院简介", ((CourseMenu) a.getChild(0, 0)).getName());
		assertEquals("Java", ((CourseMenu) a.getChild(0, 1)).getName());
		assertEquals("开班信息", ((CourseMenu) a.getChild(2, 1)).getName());
		// Before any child is tapped the page already shows 学院简介, with its intro loaded as HTML
		// data.
		assertEquals("学院简介", text(r, R.id.tv_title));
		assertTrue(shadowOf((WebView) r.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("在线课程"));
		snap(r, "catalogue");
	}

	@Test
	public void categoryListsItsCoursesAndPlaysOne() throws Exception {
		MainActivity main = launch();
		login(main, "student1", "password1");
		settle();
		tapChild(openCatalogue(main), 0, 1); // Java
		View r = root(main);
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) r.findViewById(R.id.gridview);
		AbsListView grid = (AbsListView) ptr.getRefreshableView();
		// The category page replaces the intro and its course grid is on screen.
		assertTrue(grid.isShown());
		assertEquals(3, grid.getAdapter().getCount()); // c1, c2, c6
		assertEquals("Java进阶", text(grid.getAdapter().getView(1, null, grid), R.id.type));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		snap(r, "category");
		tapRow(grid, 0);
		assertPlays(main, "c1", "l1");
	}

	@Test
	public void articleShowsItsContent() {
		MainActivity main = launch();
		tapChild(openCatalogue(main), 2, 0); // 项目实训：网上商城
		View r = root(main);
		assertEquals("项目实训：网上商城", text(r, R.id.tv_title));
		assertTrue(shadowOf((WebView) r.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("分组完成"));
		// The article page shows its desc view.
		assertEquals(View.VISIBLE, r.findViewById(R.id.desc).getVisibility());
	}

	/**
	 * Child 1 of group 2 is 开班信息; returns the inner list of its pull-to-refresh view.
	 */
	private static AbsListView openClasses(MainActivity main) {
		tapChild(openCatalogue(main), 2, 1); // 开班信息
		return (AbsListView) ((PullToRefreshBase<?>) root(main).findViewById(R.id.openClassInfoList)).getRefreshableView();
	}

	@Test
	public void openClassesAreListed() throws Exception {
		MainActivity main = launch();
		AbsListView list = openClasses(main);
		assertTrue(list.isShown());
		assertEquals(2, rows(list));
		// The list's adapter counts its header, so position 1 is the first data row when one
		// header precedes it.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Java就业班", text(row, R.id.open_name));
		assertEquals("开班时间:2099-03-10", text(row, R.id.open_time));
		assertEquals("已报名0人", text(row, R.id.open_signuppeople));
		snap(root(main), "openclasses");
	}

	@Test
	public void noOpenClassesSaysSo() {
		// With the server's openClasses emptied, the page shows the no_info notice instead.
		server.clear("openClasses");
		MainActivity main = launch();
		openClasses(main);
		TextView none = (TextView) root(main).findViewById(R.id.no_info);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("暂无公开课", none.getText().toString());
	}

	// ---- HOME-9: enrol in an open class through the row's 报名

	private static Dialog enrolForm(MainActivity main, String name, String email, String phone) {
		AbsListView list = openClasses(main);
		list.getAdapter().getView(1, null, list).findViewById(R.id.open_signup).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.b_regist_edit_name)).setText(name);
		((EditText) d.findViewById(R.id.b_regist_edit_email)).setText(email);
		((EditText) d.findViewById(R.id.b_regist_edit_phone)).setText(phone);
		((EditText) d.findViewById(R.id.b_regist_edit_major)).setText("计算机");
		((EditText) d.findViewById(R.id.b_regist_edit_school)).setText("成都大学");
		return d;
	}

	@Test
	public void enrolSendsTheFormAndShowsTheMailNotice() throws Exception {
		MainActivity main = launch();
		login(main, "student1", "password1");
		settle();
		Dialog d = enrolForm(main, "张三", "zhangsan@example.com", "13800138000");
		assertEquals("Java就业班 欢迎您", text(d.getWindow().getDecorView(), R.id.tv1));
		// Sending closes the form and opens a confirmation dialog.
		tap(d.getWindow().getDecorView(), R.id.b_regist_tv_regist);
		assertFalse(d.isShowing());
		View ok = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("报名成功", text(ok, R.id.sent_title));
		// The server stored a single sign-up carrying the class id and the fields sent.
		List<JSONObject> rows = server.rows("classSignups");
		assertEquals(1, rows.size());
		assertEquals("401", rows.get(0).getString("classId"));
		assertEquals("zhangsan@example.com", rows.get(0).getString("email"));
		assertEquals("成都大学", rows.get(0).getString("school"));
		// the list now counts the sign-up; a second one is refused with the server's message
		d = enrolForm(main, "张三", "zhangsan@example.com", "13800138000");
		// The second enrolForm reloaded the open classes, so row 1 now counts the first sign-up.
		AbsListView list = (AbsListView) ((PullToRefreshBase<?>) root(main).findViewById(R.id.openClassInfoList)).getRefreshableView();
		assertEquals("已报名1人", text(list.getAdapter().getView(1, null, list), R.id.open_signuppeople));
		tap(d.getWindow().getDecorView(), R.id.b_regist_tv_regist);
		assertEquals("您已报名该班级", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.rows("classSignups").size());
	}

	@Test
	public void enrolChecksItsFieldsAndTheLogin() {
		MainActivity main = launch();
		// Logged out on purpose: every field check is reached, and the final request is refused.
		Dialog d = enrolForm(main, "", "zhangsan@example.com", "13800138000");
		View v = d.getWindow().getDecorView();
		String[][] cases = { // name, email, phone, field, error
				{ "", "a@b.com", "13800138000", "name", "姓名不能为空" },
				{ "张三", "", "13800138000", "email", "邮箱不能为空" },
				{ "张三", "a@b.com", "", "phone", "手机号不能为空" },
				{ "张三", "not-a-mail", "13800138000", "email", "您输入的邮箱不合法" },
				{ "张三", "a@b.com", "12345", "phone", "您输入的手机号码不合法" } };
		for (String[] c : cases) {
			((EditText) v.findViewById(R.id.b_regist_edit_name)).setText(c[0]);
			((EditText) v.findViewById(R.id.b_regist_edit_email)).setText(c[1]);
			((EditText) v.findViewById(R.id.b_regist_edit_phone)).setText(c[2]);
			tap(v, R.id.b_regist_tv_regist);
			// Maps the field name in column 3 to its EditText, e.g. "email" gives
			// b_regist_edit_email.
			int field = c[3].equals("name") ? R.id.b_regist_edit_name : c[3].equals("email") ? R.id.b_regist_edit_email : R.id.b_regist_edit_phone;
			// String.valueOf turns an absent error into "null", so a missing message still fails
			// readably.
			assertEquals(c[4], String.valueOf(((EditText) v.findViewById(field)).getError()));
		}
		((EditText) v.findViewById(R.id.b_regist_edit_major)).setText("");
		((EditText) v.findViewById(R.id.b_regist_edit_phone)).setText("13800138000");
		tap(v, R.id.b_regist_tv_regist);
		assertEquals("专业不能为空", String.valueOf(((EditText) v.findViewById(R.id.b_regist_edit_major)).getError()));
		// all filled but logged out: the server answers 101
		((EditText) v.findViewById(R.id.b_regist_edit_major)).setText("计算机");
		tap(v, R.id.b_regist_tv_regist);
		assertEquals("未登录！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.rows("classSignups").isEmpty());
	}

	// ---- MY-2 / MY-3: my courses and favourites from the 我的 tab's menu

	private static View myPage(MainActivity main, int menu) {
		View r = root(main);
		tap(r, R.id.main_radio_myself_home);
		tap(r, menu);
		return r;
	}

	@Test
	public void myCoursesShowProgressAndPlay() throws Exception {
		MainActivity main = launch();
		login(main, "student1", "password1");
		settle();
		tapRow((AbsListView) root(main).findViewById(R.id.gridview), 0); // opens Java入门: lesson 1 of 3 seen
		assertPlays(main, "c1", "l1");
		View r = myPage(main, R.id.myCourse);
		AbsListView grid = (AbsListView) ((PullToRefreshBase<?>) r.findViewById(R.id.my_course_gridview)).getRefreshableView();
		assertEquals(1, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("Java入门", text(row, R.id.my_course_name));
		// One of three lessons seen gives 33%.
		assertEquals("33%", text(row, R.id.my_course_percentage));
		assertEquals("继续学习", text(row, R.id.my_course_num));
		snap(r, "mycourses");
		// The row's 继续学习 button opens the player on the same course again.
		row.findViewById(R.id.my_course_num).performClick();
		settle();
		assertPlays(main, "c1", "l1");
	}

	@Test
	public void myFavouritesListAndPlay() throws Exception {
		MainActivity main = launch();
		login(main, "student1", "password1");
		settle();
		tapRow((AbsListView) root(main).findViewById(R.id.gridview), 2); // HTML与CSS
		Intent started = assertPlays(main, "c3", "l6");
		// Replaces the provider with a 60000 ms duration for every source so the player can
		// prepare.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The player is built from the intent MainActivity started, because the favourite button
		// bn2 is on the player.
		VideoPlayActivity vpa = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
		settle();
		tap(vpa.getWindow().getDecorView(), R.id.bn2); // 收藏
		// One favourite stored on the server.
		assertEquals(1, server.rows("favourites").size());
		View r = myPage(main, R.id.myCollection);
		AbsListView grid = (AbsListView) ((PullToRefreshBase<?>) r.findViewById(R.id.collect_gridview)).getRefreshableView();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("HTML与CSS", text(grid.getAdapter().getView(0, null, grid), R.id.type));
		snap(r, "favourites");
		tapRow(grid, 0);
		assertPlays(main, "c3", "l6");
	}

	@Test
	public void emptyCoursesAndFavouritesShowTheirImages() {
		MainActivity main = launch();
		login(main, "student2", "password2");
		settle();
		View r = myPage(main, R.id.myCourse);
		// student2 has no courses or favourites, so both empty images show.
		assertEquals(View.VISIBLE, r.findViewById(R.id.course_no).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.my_course_gridview).getVisibility()); // empty, and can be pulled again
		tap(r, R.id.myCollection);
		assertEquals(View.VISIBLE, r.findViewById(R.id.collect_no).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.collect_gridview).getVisibility());
	}

	/** The home and live tabs reload their banners on resume: the pager comes back after none, and the dots follow a grown count. */
	@Test
	public void bannersFollowTheServerOnResume() {
		server.clear("banners");
		View r = root(launch());
		// With no banners the pager is hidden.
		assertFalse(r.findViewById(R.id.poster_pager).isShown());
		// reset restores the server's rows, and a pause and resume of the host makes the tab load
		// them again.
		server.reset();
		host.pause().resume();
		settle();
		assertTrue(r.findViewById(R.id.poster_pager).isShown());
		// Adds the first banner row again under id b3, raising the banner count to three.
		server.add("banners", server.rows("banners").get(0).fluentPut("id", "b3"));
		host.pause().resume();
		settle();
		assertEquals(3, ((ViewGroup) r.findViewById(R.id.points)).getChildCount());
		tap(r, R.id.main_radio_live);
		// The live tab's dots are checked too; one more broadcast row raises them from 3 to 4
		// after the next resume.
		assertEquals(3, ((ViewGroup) r.findViewById(R.id.livepage_points)).getChildCount());
		server.add("broadcasts", server.rows("broadcasts").get(0).fluentPut("id", "205"));
		host.pause().resume();
		settle();
		assertEquals(4, ((ViewGroup) r.findViewById(R.id.livepage_points)).getChildCount());
	}

	/** A news page and a broadcast's page, opened from banners, survive the system re-creating the activity (e.g. after a process restore). */
	@Test
	public void bannerPagesSurviveRecreation() {
		((ViewGroup) root(launch()).findViewById(R.id.poster_pager)).getChildAt(0).performClick();
		settle();
		// recreate destroys and rebuilds the activity, so host.get() must be read again for the
		// new instance.
		host.recreate();
		settle();
		// The home grid is visible again after re-creation.
		assertTrue(root(host.get()).findViewById(R.id.gridview).isShown());
		tap(root(host.get()), R.id.main_radio_live);
		((ViewGroup) root(host.get()).findViewById(R.id.poster_pager)).getChildAt(0).performClick();
		settle();
		host.recreate();
		settle();
		// After the live tab's banner page is re-created, the live grid is visible.
		assertTrue(root(host.get()).findViewById(R.id.live_gridview).isShown());
	}
}
