/*
 * Robolectric tests of the "我的" tab's question-and-answer, friends-and-chat and system-message
 * pages, run against the local test server in a wide landscape layout. Each test first seeds
 * server data through helpers that act as a second device over plain HTTP, then opens the app with
 * `open`, walks screens with `row`, `tap` and `type`, and checks visible texts, server rows,
 * toasts and field errors. Seeding normally comes before `open`, so the page shows the data when
 * it first loads. The one test that seeds after opening calls `leaveAndComeBack` before it checks.
 * `open` sets `main` and `root`, which the other instance helpers read, so it must run first.
 */
package com.jalreto.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalreto.elearning.fragment.MyFriendsNewsFragment;
import com.jalreto.elearning.model.MyFriends;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MY-14..MY-27: questions and answers by course, friends and chat, system messages, from the "我的" tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class MyQuestionsFriendsJobsTest extends AppTestBase {
	/**
	 * The running activity, used directly only to reach the chat fragment through the fragment
	 * manager.
	 */
	private MainActivity main;
	/**
	 * Decor view of the activity window; dialogs live in their own windows, so their views are
	 * reached through `dialogView` instead.
	 */
	private View root;

	/** Another device: logs the user in through the captcha and login endpoints, makes the calls, logs out. */
	private static void elsewhere(String user, String... calls) throws Exception {
		// A cookie-less `post` returns the Set-Cookie header, so this request opens the session
		// whose captcha the server reports.
		String cookie = post("/validateCode.html", null);
		// The password is "password" plus the user name's eighth character, e.g.
		// "student1".charAt(7) = '1' gives "password1", so names must have that digit at index 7.
		post("/frontHome/login.html?username=" + user + "&password=password" + user.charAt(7) + "&VerifyCode=" + server.captchaOf(cookie), cookie);
		// Calls run in order within the one logged-in session.
		for (String call : calls) {
			post(call, cookie);
		}
		post("/frontUserCenter/loginOut.html", cookie);
	}

	/** POSTs as the app does; returns the reply, or the Set-Cookie of a call made without a cookie. */
	private static String post(String path, String cookie) throws Exception {
		// `toASCIIString` percent-encodes the Chinese query text, which `URL` alone would not
		// encode; `NO_PROXY` keeps loopback requests off any system proxy.
		HttpURLConnection c = (HttpURLConnection) new URL(URI.create("http://127.0.0.1:" + server.getPort() + path).toASCIIString()).openConnection(Proxy.NO_PROXY);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		// Parameters travel in the query string; the body is always the same empty JSON.
		c.getOutputStream().write("paramJson={}".getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// `getInputStream` throws on an HTTP error status, so a failed seeding call fails the
		// test.
		try (InputStream in = c.getInputStream()) {
			for (int b; (b = in.read()) >= 0; ) out.write(b);
		}
		// Without a cookie the body is read but discarded and only the session header is returned.
		return cookie == null ? c.getHeaderField("Set-Cookie") : out.toString("UTF-8");
	}

	/** Student1 asked two questions in Java入门 (lessons l1, l2); student2 answered the first and commented on the answer. */
	private static void askedAndAnswered() throws Exception {
		elsewhere("student1", "/iosCourses/addfrontquestion.html?videoId=l1&msg=JDK装在哪里？", "/iosCourses/addfrontquestion.html?videoId=l2&msg=int有多大？");
		// Row 0 of "questions" is taken as the JDK question, the one that gets the answer.
		String q = server.rows("questions").get(0).getString("id");
		elsewhere("student2", "/iosCourses/addfrontanswer.html?questionId=" + q + "&msg=装在C盘即可");
		// The comment attaches to answer row 0, the answer added just above.
		elsewhere("student2", "/iosCourses/addreanswer.html?answerId=" + server.rows("answers").get(0).getString("id") + "&msg=补充：配置PATH");
	}

	/** Student2 asked student1 to be friends; with `accept` student1 agreed elsewhere and student2 wrote first. */
	private static void befriended(boolean accept) throws Exception {
		// fid=1 is student1, the user whose system messages my27 filters by userid "1".
		elsewhere("student2", "/iosCourses/videoList.html?id=c5", "/frontUserCenter/addfriend.html?fid=1");
		if (accept) {
			// fid=2 is student2; agreeing is what leaves two "friends" rows (see my25).
			elsewhere("student1", "/frontUserCenter/allowOrNot.html?fid=2&ref=Agree");
			// One incoming message, so the chat opens with the friend having written first.
			elsewhere("student2", "/frontUserCenter/sendMsg.html?friendId=1&content=你好，学员一");
		}
	}

	/** Starts the app, logs the user in on the "我的" tab and opens a menu page. */
	private void open(int menu) {
		open("student1", menu);
	}

	private void open(String user, int menu) {
		// Launch, select the tab, log in with the derived password, then tap the menu, in that
		// order.
		main = launch();
		root = main.getWindow().getDecorView();
		tap(root, R.id.main_radio_myself_home);
		login(main, user, "password" + user.charAt(7));
		tap(root, menu);
	}

	/** The texts of every view with this id now on screen (list rows), in order. */
	private static List<String> texts(View v, int id) {
		List<String> out = new ArrayList<>();
		// Only shown text views count, so rows of pages hidden under the same decor view are
		// skipped; the depth-first walk yields screen order.
		if (v.getId() == id && v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
		}
		return out;
	}

	/** The app's latest dialog (not a request's progress dialog). */
	private static Dialog dialog() {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		// Walks from the newest dialog back, skipping progress dialogs; if none but progress
		// dialogs were shown, the index reaches -1 and `get` throws.
		for (int i = all.size() - 1; ; i--) {
			if (!(all.get(i) instanceof ProgressDialog)) return all.get(i);
		}
	}

	private static View dialogView() {
		return dialog().getWindow().getDecorView();
	}

	private boolean shown(int id) {
		// The id must exist in the window, or `findViewById` returns null and this throws.
		return root.findViewById(id).isShown();
	}

	/** Taps row `pos` (header rows count) of a list or grid, pull-to-refresh or plain. */
	private void row(int id, int pos) {
		View v = root.findViewById(id);
		// A pull-to-refresh wrapper is unwrapped to its inner list; a plain list or grid is used
		// as is.
		AdapterView<?> list = (AdapterView<?>) (v instanceof PullToRefreshAdapterViewBase ? ((PullToRefreshAdapterViewBase<?>) v).getRefreshableView() : v);
		// Children are indexed from the first visible position, so `pos` must be on screen; e.g.
		// first visible 0 and pos 1 clicks child 1, and `pos` also serves as the item id.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
		settle();
	}

	/** Types into a field of a view tree and taps a button of it. */
	private static void type(View in, int field, String text, int button) {
		((EditText) in.findViewById(field)).setText(text);
		// Text is set directly, bypassing the keyboard, before the button tap submits it.
		tap(in, button);
	}

	/** The answers to student1's first question (MY-14 -> MY-15 -> MY-16). */
	private void openAnswers() throws Exception {
		askedAndAnswered();
		open(R.id.myQuestions);
		// First course cell, then the first question's answers button.
		row(R.id.que_ans_gridview, 0);
		tap(root, R.id.que_ans_btn);
	}

	/** The chat with student2, who wrote first (MY-20 -> MY-22). */
	private void openChat() throws Exception {
		befriended(true);
		open(R.id.stuManagement);
		// The only friend cell opens the chat with student2.
		row(R.id.my_friends_gridview, 0);
	}

	@Test
	public void my14_listsTheCoursesIAskedAbout() throws Exception {
		askedAndAnswered();
		open(R.id.myQuestions);
		// Both questions belong to one course, so one row with a count of 2.
		assertEquals(Arrays.asList("Java入门"), texts(root, R.id.que_ans_name));
		assertEquals(Arrays.asList("共2条问答"), texts(root, R.id.que_ans_num));
		screenshot(root, "my14_questions");
	}

	@Test
	public void my15_listsACoursesQuestionsByLesson() throws Exception {
		askedAndAnswered();
		open(R.id.myQuestions);
		row(R.id.que_ans_gridview, 0);
		assertEquals(Arrays.asList("Java入门"), texts(root, R.id.head_title));
		assertEquals(Arrays.asList("JDK装在哪里？"), texts(root, R.id.que_ans_list_content));
		// The first question has the one seeded answer.
		assertEquals(Arrays.asList("（1）"), texts(root, R.id.que_ans_list_answer));
		((Spinner) root.findViewById(R.id.head_spinner)).setSelection(1);
		// Spinner item 1 is the second lesson, which filters the list to l2's question.
		settle();
		assertEquals(Arrays.asList("第2课 变量与类型"), texts(root, R.id.que_ans_list_name));
		assertEquals(Arrays.asList("int有多大？"), texts(root, R.id.que_ans_list_content));
		screenshot(root, "my15_course_questions");
	}

	@Test
	public void my15_listsATeachersQuestionsAndItsAnswer() throws Exception {
		// No seeding: this teacher question is already on the server before the test.
		open("student2", R.id.myQuestions);
		assertEquals(Arrays.asList("张老师"), texts(root, R.id.que_ans_name));
		row(R.id.que_ans_gridview, 0);
		assertEquals(Arrays.asList("JDK 和 JRE 有什么区别？"), texts(root, R.id.que_ans_list_content));
		// Position 1 rather than 0, as header rows count in `row`'s positions.
		row(R.id.que_ans_list, 1);
		assertEquals(Arrays.asList("张老师"), texts(root, R.id.que_ans_info_username));
		assertEquals(Arrays.asList("JDK 包含编译器等开发工具，JRE 只用于运行。"), texts(root, R.id.que_ans_info_content));
	}

	@Test
	public void my16_readsTheAnswersToAQuestion() throws Exception {
		openAnswers();
		assertEquals(Arrays.asList("JDK装在哪里？"), texts(root, R.id.que_ans_info_name));
		assertEquals(Arrays.asList("学员二"), texts(root, R.id.que_ans_info_username));
		assertEquals(Arrays.asList("装在C盘即可"), texts(root, R.id.que_ans_info_content));
		// The comment count comes after a tab, matching the one seeded comment.
		assertEquals(Arrays.asList("评论\t1"), texts(root, R.id.que_ans_info_comment));
		screenshot(root, "my16_answers");
		tap(root, R.id.myquestion_editex);
		// The edit-text control here acts as a way back to the question list.
		assertTrue(shown(R.id.que_ans_list));
	}

	@Test
	public void my17_answersTheQuestion() throws Exception {
		openAnswers();
		tap(root, R.id.myquestion_add);
		type(dialogView(), R.id.myquestion_content_item, "也可以装在D盘", R.id.myquestion_add_item);
		assertEquals("回答成功", ShadowToast.getTextOfLatestToast());
		// Answer row 1 is the new one after the seeded row 0, and it is appended to the screen
		// list.
		assertEquals("也可以装在D盘", server.rows("answers").get(1).getString("msg"));
		assertEquals(Arrays.asList("装在C盘即可", "也可以装在D盘"), texts(root, R.id.que_ans_info_content));
	}

	@Test
	public void my18_readsTheCommentsOnAnAnswer() throws Exception {
		openAnswers();
		tap(root, R.id.que_ans_info_comment);
		assertEquals(Arrays.asList("装在C盘即可"), texts(root, R.id.quest_name));
		assertEquals(Arrays.asList("学员二"), texts(root, R.id.que_ans_comment_username));
		assertEquals(Arrays.asList("补充：配置PATH"), texts(root, R.id.que_ans_comment_content));
		screenshot(root, "my18_comments");
		tap(root, R.id.my_cabk);
		assertTrue(shown(R.id.que_ans_info_list));
	}

	@Test
	public void my19_commentsOnAnAnswer() throws Exception {
		openAnswers();
		tap(root, R.id.que_ans_info_comment);
		tap(root, R.id.que_ans_comment_add);
		type(dialogView(), R.id.mycomment_content_item, "谢谢", R.id.mycommentn_add_item);
		assertEquals("提交评论成功", ShadowToast.getTextOfLatestToast());
		// Comment row 1 follows the seeded comment.
		assertEquals("谢谢", server.rows("reanswers").get(1).getString("msg"));
		assertEquals(Arrays.asList("补充：配置PATH", "谢谢"), texts(root, R.id.que_ans_comment_content));
	}

	@Test
	public void answerAndCommentRefuseEmptyTextAndCutLongText() throws Exception {
		openAnswers();
		tap(root, R.id.myquestion_add);
		type(dialogView(), R.id.myquestion_content_item, "  ", R.id.myquestion_add_item);
		// Whitespace-only text is rejected with a field error and creates no row, so the next
		// answer is row 1.
		assertEquals("回答内容不能为空！", ((EditText) dialogView().findViewById(R.id.myquestion_content_item)).getError());
		type(dialogView(), R.id.myquestion_content_item, repeat('答', 250), R.id.myquestion_add_item);
		// 250 characters are cut to the 200 stored.
		assertEquals(200, server.rows("answers").get(1).getString("msg").length());
		tap(root, R.id.que_ans_info_comment);
		tap(root, R.id.que_ans_comment_add);
		type(dialogView(), R.id.mycomment_content_item, "", R.id.mycommentn_add_item);
		assertEquals("评论不能为空", ((EditText) dialogView().findViewById(R.id.mycomment_content_item)).getError());
		// Only the seeded comment remains, so the empty comment was not sent.
		assertEquals(1, server.rows("reanswers").size());
	}

	@Test
	public void unansweredQuestionAndUncommentedAnswerShowTheirImages() throws Exception {
		askedAndAnswered();
		open(R.id.myQuestions);
		row(R.id.que_ans_gridview, 0);
		((Spinner) root.findViewById(R.id.head_spinner)).setSelection(1);
		settle();
		tap(root, R.id.que_ans_btn);
		assertTrue(shown(R.id.no_imager));
		assertTrue(shown(R.id.que_ans_info_list)); // empty, and can be pulled again
		tap(root, R.id.myquestion_add);
		type(dialogView(), R.id.myquestion_content_item, "4个字节", R.id.myquestion_add_item);
		// The answer just added has no comments, so the comment page shows its empty image.
		tap(root, R.id.que_ans_info_comment);
		assertTrue(shown(R.id.que_ans_comment_no));
	}

	@Test
	public void emptyPagesShowTheirImages() {
		// One login, then each menu is tapped in turn with nothing seeded.
		open(R.id.myQuestions);
		assertTrue(shown(R.id.que_ans_no));
		tap(root, R.id.stuManagement);
		assertTrue(shown(R.id.my_friends_no));
		tap(root, R.id.sysInformation);
		assertTrue(shown(R.id.sys_msg_no));
	}

	@Test
	public void my20_seesMyFriends() throws Exception {
		befriended(true);
		open(R.id.stuManagement);
		assertEquals(Arrays.asList("学员二"), texts(root, R.id.my_friends_username));
		// Shown because the friend wrote first; my22 expects it hidden once the chat is opened and
		// left.
		assertTrue(shown(R.id.my_friends_new));
		screenshot(root, "my20_friends");
	}

	@Test
	public void my21_removesAFriend() throws Exception {
		befriended(true);
		open(R.id.stuManagement);
		// Edit mode shows the delete control; `isok` ends it and brings the edit button back.
		tap(root, R.id.my_fridens_bianji);
		tap(root, R.id.my_friends_delete);
		assertEquals(Arrays.asList(), texts(root, R.id.my_friends_username));
		// Both friendship rows go, not just student1's side.
		assertEquals(0, server.rows("friends").size());
		tap(root, R.id.my_fridens_isok);
		assertTrue(shown(R.id.my_fridens_bianji));
	}

	@Test
	public void my22_readsTheChatWithAFriend() throws Exception {
		openChat();
		assertEquals(Arrays.asList("学员二"), texts(root, R.id.myfridend_name));
		assertEquals(Arrays.asList("你好，学员一"), texts(root, R.id.my_friends_news_other_content));
		// student1 has not written yet, so no own-message rows.
		assertTrue(texts(root, R.id.my_friends_news_me_content).isEmpty());
		screenshot(root, "my22_chat");
		tap(root, R.id.myfridend_coallbck);
		assertTrue(!shown(R.id.my_friends_new));
	}

	@Test
	public void chatPullDownPrependsTheOlderPage() throws Exception {
		String[] calls = new String[11];
		// Eleven messages, 消息2 to 消息12, follow the seeded greeting, 12 in all.
		for (int i = 0; i < calls.length; i++) calls[i] = "/frontUserCenter/sendMsg.html?friendId=1&content=消息" + (i + 2);
		befriended(true);
		elsewhere("student2", calls);
		open(R.id.stuManagement);
		row(R.id.my_friends_gridview, 0);
		ListView chat = ((PullToRefreshListView) root.findViewById(R.id.my_friends_news_list)).getRefreshableView();
		// Header and footer views are excluded; the first page holds the 10 newest of the 12.
		assertEquals(10, chat.getCount() - chat.getHeaderViewsCount() - chat.getFooterViewsCount());
		((MyFriendsNewsFragment) main.getFragmentManager().findFragmentById(R.id.right_framelayout)).onPullDownToRefresh(null);
		settle();
		assertEquals(12, chat.getCount() - chat.getHeaderViewsCount() - chat.getFooterViewsCount());
		// The 2 older messages are prepended, so the oldest, the greeting, is now first.
		assertEquals("你好，学员一", ((MyFriends) chat.getItemAtPosition(chat.getHeaderViewsCount())).getMsg());
	}

	@Test
	public void my23_sendsAFriendAMessage() throws Exception {
		openChat();
		type(root, R.id.my_friends_news_edit, "你好，学员二", R.id.my_friends_news_ok);
		// A successful send clears the input.
		assertEquals("", ((EditText) root.findViewById(R.id.my_friends_news_edit)).getText().toString());
		assertEquals("你好，学员二", server.rows("chats").get(1).getString("msg"));
		assertEquals(Arrays.asList("你好，学员二"), texts(root, R.id.my_friends_news_me_content));
		type(root, R.id.my_friends_news_edit, " ", R.id.my_friends_news_ok);
		assertEquals("发送内容不能为空", ((EditText) root.findViewById(R.id.my_friends_news_edit)).getError());
		// The blank send added no row: still the seeded one plus the new one.
		assertEquals(2, server.rows("chats").size());
	}

	@Test
	public void my24_readsSystemMessages() throws Exception {
		befriended(false);
		open(R.id.sysInformation);
		assertEquals(Arrays.asList("学员二 请求添加您为好友"), texts(root, R.id.sys_msg_content));
		// An unanswered request shows agree and refuse but no delete.
		assertTrue(shown(R.id.sys_msg_agree) && shown(R.id.sys_msg_refusal) && !shown(R.id.sys_msg_friend_delete));
		screenshot(root, "my24_system_messages");
	}

	@Test
	public void my25_acceptsAFriendRequest() throws Exception {
		befriended(false);
		open(R.id.sysInformation);
		tap(root, R.id.sys_msg_agree);
		// Agreeing adds a row, making the two rows my21 later removes.
		assertEquals(2, server.rows("friends").size());
		assertEquals(Arrays.asList("您已同意 学员二 的好友申请"), texts(root, R.id.sys_msg_content));
		assertTrue(!shown(R.id.sys_msg_agree) && shown(R.id.sys_msg_friend_delete));
	}

	@Test
	public void my26_viewsARequestersProfileAndCourses() throws Exception {
		befriended(false);
		open(R.id.sysInformation);
		tap(root, R.id.sys_msg_friend_info);
		View d = dialogView();
		assertEquals(Arrays.asList("大专"), texts(d, R.id.friend_info_ed));
		assertEquals(Arrays.asList("视觉传达"), texts(d, R.id.friend_info_major));
		assertEquals(Arrays.asList("重庆"), texts(d, R.id.friend_info_address));
		assertEquals(Arrays.asList("UI设计基础"), texts(d, R.id.friend_info_classname));
		screenshot(d, "my26_friend_info");
		tap(d, R.id.friend_info_cancel);
		// `dialog()` still finds the dismissed dialog, as the shadow keeps shown dialogs listed.
		assertTrue(!dialog().isShowing());
	}

	@Test
	public void my27_deletesASystemMessage() throws Exception {
		befriended(true);
		open(R.id.sysInformation);
		tap(root, R.id.sys_msg_friend_delete);
		// Only student1's messages are counted; other users' rows may remain.
		assertEquals(0, server.rows("sysmsgs").stream().filter(m -> "1".equals(m.getString("userid"))).count());
		assertTrue(shown(R.id.sys_msg_no));
	}

	// The question list, the answers (also after a visit to the comments) and the chat bear a dialog-style
	// screen over them twice, and a login reloads each as often as the first time.
	@Test
	public void questionPagesAndChatBearACoverAndReloadOnce() throws Exception {
		askedAndAnswered();
		befriended(true);
		open(R.id.myQuestions);
		row(R.id.que_ans_gridview, 0);
		coverTwice();
		// On the question list the two logins are only compared with each other, not with a fixed
		// count.
		assertEquals(loadsOnLogin(), loadsOnLogin());
		tap(root, R.id.que_ans_btn);
		tap(root, R.id.que_ans_info_comment);
		tap(root, R.id.my_cabk);
		coverTwice();
		// On the answers page, reached again after a trip to the comments, each login reloads
		// exactly once.
		assertEquals(1, loadsOnLogin());
		assertEquals(1, loadsOnLogin());
		assertEquals(Arrays.asList("装在C盘即可"), texts(root, R.id.que_ans_info_content));
		tap(root, R.id.stuManagement);
		row(R.id.my_friends_gridview, 0);
		coverTwice();
		// The chat, too, reloads once per login and still shows the greeting afterwards.
		assertEquals(1, loadsOnLogin());
		assertEquals(1, loadsOnLogin());
		assertEquals(Arrays.asList("你好，学员一"), texts(root, R.id.my_friends_news_other_content));
	}

	private static String repeat(char c, int n) {
		// A fresh char array is all '\0', and replacing that with `c` yields `n` copies; e.g. 250
		// of '答'.
		return new String(new char[n]).replace('\0', c);
	}

	/** A message come while the list was empty is shown when the page starts again (the app left and opened again). */
	@Test
	public void sysMessageAfterAnEmptyListIsShown() throws Exception {
		open(R.id.sysInformation);
		// Empty at first, since nothing is seeded before opening.
		assertTrue(shown(R.id.sys_msg_no));
		befriended(false);
		// The request arrives while the page is open; only a restart of the page shows it.
		leaveAndComeBack();
		assertEquals(Arrays.asList("学员二 请求添加您为好友"), texts(root, R.id.sys_msg_content));
		assertTrue(!shown(R.id.sys_msg_no));
	}
}
