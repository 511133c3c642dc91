/*
 * Drives the video player's side panels under Robolectric as a logged-in student would. Each test
 * opens "Java入门" through VideoPlayerBase, taps panel buttons on the decor view, types into
 * whichever R.id.editview the open panel shows, and taps save. It then checks the latest toast,
 * the visible views, and the rows the test server recorded. The private helpers bundle repeated
 * tap sequences. The later tests cover edge cases: empty pull-to-refresh answers, recycled list
 * rows, panels replaced while busy, requests made while the proxy port refuses connections, and
 * recording without external storage.
 */
package com.jalreto.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalreto.elearning.view.AnswerView;
import com.jalreto.elearning.view.CommentView;
import com.jalreto.elearning.view.MyQuestionView;
import com.jalreto.elearning.view.QuestionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

/** The player's panels (VIDEO-9..22): reviews, classmates, notes, comments, questions and answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPanelsTest extends VideoPlayerBase {

	/**
	 * Looks the field up across the whole player activity, so it reaches the editview of whichever
	 * panel is attached now. An id that is not an EditText throws ClassCastException.
	 */
	private void type(int id, String text) {
		((EditText) p.findViewById(id)).setText(text);
	}

	/**
	 * The panel on screen is the first child of the R.id.view container. Tests tell panels apart
	 * with instanceof on it; getChildAt gives null while the container is empty.
	 */
	private View panel() {
		return ((ViewGroup) p.findViewById(R.id.view)).getChildAt(0);
	}

	/**
	 * Gives View.VISIBLE, INVISIBLE or GONE; an id missing from the activity throws
	 * NullPointerException here.
	 */
	private int visibility(int id) {
		return p.findViewById(id).getVisibility();
	}

	/** The host's part of a voice clip: the microphone fills the file the app's recorder writes. */
	private void record() throws Exception {
		// The first tap must already have made the recorder create its .amr file, or listFiles
		// finds nothing and clips[0] fails.
		tap(root(), R.id.startrec);
		File[] clips = new File(Environment.getExternalStorageDirectory(), "Elearning/Cache").listFiles((d, n) -> n.endsWith(".amr"));
		try (FileOutputStream out = new FileOutputStream(clips[0])) {
			// Writes a short payload so the clip is not empty when the second tap stops the
			// recorder.
			out.write("#!AMR voice".getBytes("UTF-8"));
		}
		tap(root(), R.id.startrec);
	}

	private void addNote(String text) {
		// The panel has to open before typing, because its editview exists only once the panel is
		// shown; the same order holds in ask().
		tap(root(), R.id.addnote);
		type(R.id.editview, text);
		tap(root(), R.id.save);
	}

	private void ask(String text) {
		tap(root(), R.id.addquestion);
		type(R.id.editview, text);
		tap(root(), R.id.save);
	}

	/** student2 opens the course first (a classmate), then student1 plays it and opens student2 from the classmates. */
	private void openClassmate() {
		// Logging in as student2 and tapping the course starts a player Intent that no test
		// follows. This enrols student2 as a classmate.
		tapCourse("student2", "Java入门");
		// Consumes student2's Intent so that player(), called from open(), takes student1's Intent
		// rather than this stale one.
		shadowOf(main).getNextStartedActivity();
		open("Java入门");
		// bn5 opens the classmates grid, where the classmate's row is found by nickname.
		tap(root(), R.id.bn5);
		clickRow(list(R.id.gridview), "学员二");
	}

	@Test
	public void video9_readsAndWritesReviews() throws Exception {
		open("Java入门");
		tap(root(), R.id.bn3);
		type(R.id.editview, "讲得很清楚");
		((RatingBar) p.findViewById(R.id.ratingbar)).setRating(4);
		tap(root(), R.id.save);
		assertEquals("评论提交成功", toast());
		assertEquals(4, server.rows("reviews").get(0).getIntValue("num"));
		// Reopening the reviews panel reloads its list, which must now contain the review just
		// saved.
		tap(root(), R.id.bn3);
		assertTrue(find(list(R.id.list), "讲得很清楚") >= 0);
		play(600);
		screenshot(root(), "video_panel_reviews");
	}

	@Test
	public void video9_reviewNeedsTextAndStarsOnce() {
		open("Java入门");
		tap(root(), R.id.bn3);
		tap(root(), R.id.save);
		// Saving with neither text nor stars shows the "no values" image.
		assertEquals(View.VISIBLE, visibility(R.id.discuss_novalues_imager));
		type(R.id.editview, "好");
		tap(root(), R.id.save);
		// Text without stars shows a different hint image, so the two missing-input cases can be
		// told apart.
		assertEquals(View.VISIBLE, visibility(R.id.discuss_imager));
		((RatingBar) p.findViewById(R.id.ratingbar)).setRating(5);
		tap(root(), R.id.save);
		tap(root(), R.id.bn3);
		type(R.id.editview, "再评一次");
		((RatingBar) p.findViewById(R.id.ratingbar)).setRating(3);
		// A second review for the same course is refused, and the server still holds exactly one
		// row.
		tap(root(), R.id.save);
		assertEquals("您已经评论过该课程！", toast());
		assertEquals(1, server.rows("reviews").size());
	}

	@Test
	public void video10_browsesClassmatesAndViewsOne() throws Exception {
		openClassmate();
		// The classmate page prefixes education and major with their labels, so the assertions
		// compare the full label text.
		assertEquals("学员二", text(R.id.username));
		assertEquals("学历:大专", text(R.id.education));
		assertEquals("专业:视觉传达", text(R.id.major));
		assertTrue(find(list(R.id.view_students_list), "Java入门") >= 0);
		play(600);
		screenshot(root(), "video_panel_classmate");
		tap(root(), R.id.back1);
		// Back returns to the grid, which also lists student1, who enrolled by opening the course.
		assertTrue(find(list(R.id.gridview), "学员一") >= 0);
	}

	@Test
	public void video11_asksClassmateToBeFriend() {
		openClassmate();
		tap(root(), R.id.add);
		assertEquals("好友申请发送成功，等待对方答复", toast());
		// The request is stored for the classmate (userid 2) with the asker as friendId 1.
		JSONObject m = server.rows("sysmsgs").get(0);
		assertEquals("2", m.getString("userid"));
		assertEquals("1", m.getString("friendId"));
	}

	@Test
	public void video12_listsMyNotesSeeksAndPlaysVoice() throws Exception {
		// Recording needs mounted external storage. recordWithoutStorageAttachesNothing shows the
		// unmounted case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open("Java入门");
		play(35000);
		// Waits until the player reports at least 35 s, so the note below takes 35 as its time
		// point.
		waitFor(() -> p.getNowTime() >= 35000);
		tap(root(), R.id.addnote);
		type(R.id.editview, "看这里");
		record();
		tap(root(), R.id.save);
		// Plays on to 100 s, so that seeking back to the note's time is visible in the player's
		// position.
		play(100000);
		tap(root(), R.id.bn6);
		View row = row(list(R.id.listview), "看这里");
		assertTrue(shows(row, "00:00:35"));
		play(600);
		screenshot(root(), "video_panel_mynotes");
		row.findViewById(R.id.play).performClick();
		// Dividing by 1000 and multiplying back truncates to whole seconds, e.g. 35420 ms becomes
		// 35000, so small drift after the seek does not fail the check.
		assertEquals(35000, p.mMediaPlayer.getCurrentPosition() / 1000 * 1000);
		// Playing the voice clip must pause the video and switch the row's button to the pause
		// drawable.
		row.findViewById(R.id.record_play).performClick();
		settle();
		assertFalse(p.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.pause_pre, shadowOf(row.findViewById(R.id.record_play).getBackground()).getCreatedFromResId());
	}

	// VIDEO-12: the surface made again (the app back from the background) with my notes open: a note seeks the new player
	@Test
	public void video12_notesFollowTheRebuiltPlayer() throws Exception {
		open("Java入门");
		play(35000);
		waitFor(() -> p.getNowTime() >= 35000);
		tap(root(), R.id.addnote);
		type(R.id.editview, "看这里");
		tap(root(), R.id.save);
		tap(root(), R.id.bn6);
		// Calls surfaceCreated directly with the real surface holder, as the window would when it
		// rebuilds the surface, while the notes list stays open.
		p.surfaceCreated(((SurfaceView) p.findViewById(R.id.surfaceview)).getHolder());
		play(600);
		row(list(R.id.listview), "看这里").findViewById(R.id.play).performClick();
		settle();
		assertEquals(35000, p.mMediaPlayer.getCurrentPosition() / 1000 * 1000);
	}

	@Test
	public void video13_editsNoteText() {
		open("Java入门");
		addNote("初稿");
		tap(root(), R.id.bn6);
		View row = row(list(R.id.listview), "初稿");
		Button edit = (Button) row.findViewById(R.id.edit);
		// The first click puts the row into edit mode and relabels the button "保存"; the second
		// click saves.
		edit.performClick();
		assertEquals("保存", edit.getText().toString());
		((EditText) row.findViewById(R.id.content)).setText("改稿");
		edit.performClick();
		// The save goes through a request, so the toast and the button label are checked only
		// after settle().
		settle();
		assertEquals("笔记修改成功", toast());
		assertEquals("编辑", edit.getText().toString());
		assertFalse(row.findViewById(R.id.content).isEnabled());
		assertEquals("改稿", server.rows("notes").get(0).getString("msg"));
	}

	@Test
	public void video14_deletesNote() {
		open("Java入门");
		addNote("要删的笔记");
		tap(root(), R.id.bn6);
		// Deletes through the row's own button; settle() lets the delete request and the list
		// refresh finish.
		row(list(R.id.listview), "要删的笔记").findViewById(R.id.delete).performClick();
		settle();
		assertTrue(server.rows("notes").isEmpty());
		assertEquals(View.VISIBLE, visibility(R.id.no_info));
		assertEquals(View.VISIBLE, visibility(R.id.listview)); // empty, and can be pulled again
	}

	@Test
	public void video15_addsTextAndVoiceNotes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open("Java入门");
		play(35000);
		waitFor(() -> p.getNowTime() >= 35000);
		addNote("JDK要配环境变量");
		assertEquals("笔记保存成功!", toast());
		// The editor is cleared after a successful save, ready for the next note.
		assertEquals("", text(R.id.editview));
		JSONObject n = server.rows("notes").get(0);
		assertEquals("l1", n.getString("lessonId"));
		// The time point is stored in whole seconds (35), not milliseconds.
		assertEquals(35, n.getIntValue("timePoint"));
		assertEquals("course", n.getString("style"));
		record();
		// After a recording, the delete-recording control appears next to the record button.
		assertEquals(View.VISIBLE, visibility(R.id.recording_delete));
		tap(root(), R.id.save);
		// A voice-only note uploads its clip under upload/voice/ and keeps an empty text.
		assertTrue(server.rows("notes").get(1).getString("recordAddr").startsWith("upload/voice/"));
		assertEquals("", server.rows("notes").get(1).getString("msg"));
	}

	@Test
	public void video15_noteRules() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open("Java入门");
		tap(root(), R.id.addnote);
		// Saving with neither text nor a clip is refused.
		tap(root(), R.id.save);
		assertEquals("请输入录音或笔记内容", toast());
		tap(root(), R.id.startrec);
		// Saving while the recorder runs is refused; the next tap on startrec stops it.
		tap(root(), R.id.save);
		assertEquals("请先停止录音", toast());
		tap(root(), R.id.startrec);
		tap(root(), R.id.recording_delete);
		assertEquals("删除录音成功", toast());
		// Builds 600 copies of one character. The saved note keeps only the first 500, and
		// recordAddr is empty because the clip was deleted.
		type(R.id.editview, new String(new char[600]).replace('\0', '字'));
		tap(root(), R.id.save);
		assertEquals(500, server.rows("notes").get(0).getString("msg").length());
		assertEquals("", server.rows("notes").get(0).getString("recordAddr"));
	}

	@Test
	public void video16_savesKeyPointAsNote() throws Exception {
		open("Java入门");
		// The key-point text loads asynchronously, so the test waits until tv_desc shows it before
		// copying it into a note.
		waitFor(() -> text(R.id.tv_desc).equals("课程介绍"));
		tap(root(), R.id.savenote);
		assertEquals("课程介绍", text(R.id.editview));
		play(600);
		screenshot(root(), "video_panel_addnote");
		tap(root(), R.id.save);
		assertEquals("课程介绍", server.rows("notes").get(0).getString("msg"));
	}

	@Test
	public void video17_readsAndPostsComments() throws Exception {
		open("Java入门");
		tap(root(), R.id.addcomment);
		// A lesson with no comments opens on the no-info view.
		assertEquals(View.VISIBLE, visibility(R.id.no_info));
		type(R.id.editview, "第一条留言");
		tap(root(), R.id.save);
		assertEquals("留言提交成功", toast());
		assertTrue(find(list(R.id.list), "第一条留言") >= 0);
		// Comments are keyed by the lesson id l1 as resourceId.
		assertEquals("l1", server.rows("comments").get(0).getString("resourceId"));
		tap(root(), R.id.back);
	}

	@Test
	public void video18_repliesToComment() throws Exception {
		open("Java入门");
		tap(root(), R.id.addcomment);
		type(R.id.editview, "这里没听懂");
		tap(root(), R.id.save);
		row(list(R.id.list), "这里没听懂").findViewById(R.id.reply).performClick();
		// The reply panel shows the comment being answered in R.id.content.
		assertEquals("这里没听懂", text(R.id.content));
		type(R.id.editview, "看第二遍就懂了");
		tap(root(), R.id.save);
		assertEquals("回复留言提交成功", toast());
		// The reply is stored as a second comment row whose parentId is the first row's id.
		assertEquals(server.rows("comments").get(0).getString("id"), server.rows("comments").get(1).getString("parentId"));
		tap(root(), R.id.back);
		View row = row(list(R.id.list), "这里没听懂");
		// The row's replies load after binding, so settle() runs after row() and before reanswer
		// is read.
		settle();
		assertEquals("学员一:看第二遍就懂了", ((TextView) row.findViewById(R.id.reanswer)).getText().toString().trim());
		play(600);
		screenshot(root(), "video_panel_comments");
		tap(root(), R.id.back);
	}

	@Test
	public void video19_asksAndBrowsesQuestions() {
		open("Java入门");
		tap(root(), R.id.addquestion);
		assertEquals(View.VISIBLE, visibility(R.id.no_info));
		type(R.id.editview, "JDK和JRE有什么区别？");
		tap(root(), R.id.save);
		assertEquals("问题提交成功", toast());
		assertEquals("l1", server.rows("questions").get(0).getString("lessonId"));
		clickRow(list(R.id.list), "JDK和JRE有什么区别？");
		// Clicking a question replaces the panel with its answers.
		assertTrue(panel() instanceof AnswerView);
	}

	@Test
	public void video20_seesMyQuestionsOnCourse() {
		open("Java入门");
		ask("怎么安装JDK？");
		tap(root(), R.id.bn7);
		clickRow(list(R.id.list), "怎么安装JDK？");
		assertTrue(panel() instanceof AnswerView);
		tap(root(), R.id.back);
		// Back from the answers returns to the panel the question was opened from, here my
		// questions (bn7), not the course's question list.
		assertTrue(panel() instanceof MyQuestionView);
		assertTrue(find(list(R.id.list), "怎么安装JDK？") >= 0);
	}

	@Test
	public void video21_readsAndPostsAnswers() throws Exception {
		open("Java入门");
		ask("变量要先声明吗？");
		clickRow(list(R.id.list), "变量要先声明吗？");
		type(R.id.editview, "要先声明类型");
		tap(root(), R.id.save);
		assertEquals("回答提交成功", toast());
		// A fresh answer's row shows a comment count of zero.
		assertTrue(shows(row(list(R.id.list), "要先声明类型"), "评 论:0"));
		play(600);
		screenshot(root(), "video_panel_answers");
		tap(root(), R.id.back);
		assertTrue(panel() instanceof QuestionView);
		// Back in the question list, the question's answer count now reads one.
		assertTrue(shows(row(list(R.id.list), "变量要先声明吗？"), "回答（1）"));
	}

	@Test
	public void video22_readsAndPostsCommentsOnAnswer() {
		open("Java入门");
		ask("for和while怎么选？");
		clickRow(list(R.id.list), "for和while怎么选？");
		type(R.id.editview, "次数确定用for");
		tap(root(), R.id.save);
		// renum on an answer row opens the comments on that answer.
		row(list(R.id.list), "次数确定用for").findViewById(R.id.renum).performClick();
		type(R.id.editview, "同意");
		tap(root(), R.id.save);
		assertEquals("评论成功", toast());
		assertTrue(find(list(R.id.list), "同意") >= 0);
		// Comments on answers go to their own table, reanswers.
		assertEquals(1, server.rows("reanswers").size());
		tap(root(), R.id.back);
		assertTrue(shows(row(list(R.id.list), "次数确定用for"), "评 论:1"));
	}

	@Test
	public void emptyCommentAndQuestionAreRefused() {
		open("Java入门");
		tap(root(), R.id.addcomment);
		tap(root(), R.id.save);
		assertEquals("评论内容不能为空", toast());
		tap(root(), R.id.back);
		tap(root(), R.id.addquestion);
		tap(root(), R.id.save);
		assertEquals("问题内容不能为空", toast());
		// Neither refused save may leave a row in either table.
		assertTrue(server.rows("comments").isEmpty() && server.rows("questions").isEmpty());
	}

	/** The host's part: the network is down (the proxy port answers nothing) while the step runs. */
	private static void offline(Runnable step) throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 takes a free port, and closing the socket at the end of this block leaves
		// that port refusing connections. Proxied requests then fail quickly.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			step.run();
			// settle() stays inside the offline window, so the failing request's callbacks run
			// while the port is still dead.
			settle();
		} finally {
			// The saved proxy port is put back even if the step throws, so later tests reach the
			// server again.
			System.setProperty("http.proxyPort", port);
		}
	}

	/** The library's pull-down on the panel's list: it shows the spinner and asks the panel to reload. */
	@SuppressWarnings("unchecked")
	private boolean pullEnds(int list, boolean down) {
		PullToRefreshBase<android.widget.ListView> v = (PullToRefreshBase<android.widget.ListView>) panel().findViewById(list);
		// With false the view enters the refreshing state without scrolling to show the header, as
		// a real pull would leave it.
		v.setRefreshing(false);
		// The panel itself is the refresh listener; a panel that is not one makes this cast throw.
		PullToRefreshBase.OnRefreshListener2<android.widget.ListView> l = (PullToRefreshBase.OnRefreshListener2<android.widget.ListView>) panel();
		if (down) l.onPullDownToRefresh(v); else l.onPullUpToRefresh(v);
		settle();
		// True only if the panel, after its reload and settle(), called back to end the spinner.
		return !v.isRefreshing();
	}

	// a pull whose answer is empty (the items went meanwhile) ends its spinner: an empty later page keeps the rows,
	// an empty reload drops them and leaves the list out to be pulled again; my questions, a question's answers and an answer's comments, questions, comments, classmates
	@Test
	public void emptyReloadEndsThePull() {
		open("Java入门");
		tap(root(), R.id.control); // paused: the lesson's end would close the panels
		// Eleven questions are asked before my-questions opens, so the list has rows to keep
		// during the empty later-page pull.
		for (int i = 1; i <= 11; i++) ask("问题" + i);
		tap(root(), R.id.bn7);
		// Kept so the same question can be put back after the table is wiped.
		JSONObject first = server.rows("questions").get(0);
		server.clear("questions");
		// A pull-up for a later page gets an empty answer: the spinner ends and the existing rows
		// stay.
		assertTrue(pullEnds(R.id.list, false));
		assertEquals(View.VISIBLE, panel().findViewById(R.id.list).getVisibility());
		assertTrue(find(list(R.id.list), "问题1") >= 0);
		// An empty pull-down reload drops the rows and shows no-info, yet keeps the list visible
		// so it can be pulled again.
		assertTrue(pullEnds(R.id.list, true));
		assertEquals(View.VISIBLE, panel().findViewById(R.id.no_info).getVisibility());
		assertEquals(View.VISIBLE, panel().findViewById(R.id.list).getVisibility());
		assertEquals(-1, find(list(R.id.list), "问题1"));
		server.add("questions", first);
		// With the question restored, a reload shows it and hides no-info again.
		assertTrue(pullEnds(R.id.list, true));
		assertTrue(find(list(R.id.list), "问题1") >= 0);
		assertNotEquals(View.VISIBLE, panel().findViewById(R.id.no_info).getVisibility());
		// From here the same check runs on the course's questions, a question's answers and an
		// answer's comments. It then runs on the lesson comments and the classmates grid, each
		// after its table is cleared.
		tap(root(), R.id.addquestion);
		clickRow(list(R.id.list), "问题1");
		assertTrue(pullEnds(R.id.list, true));
		type(R.id.editview, "先装JDK");
		tap(root(), R.id.save);
		row(list(R.id.list), "先装JDK").findViewById(R.id.renum).performClick();
		assertTrue(pullEnds(R.id.list, true));
		tap(root(), R.id.addquestion);
		server.clear("questions");
		assertTrue(pullEnds(R.id.list, true));
		tap(root(), R.id.addcomment);
		type(R.id.editview, "第一条留言");
		tap(root(), R.id.save);
		server.clear("comments");
		assertTrue(pullEnds(R.id.list, true));
		assertEquals(View.VISIBLE, panel().findViewById(R.id.list).getVisibility());
		tap(root(), R.id.bn5);
		server.clear("enrolments");
		assertTrue(pullEnds(R.id.gridview, true));
		assertEquals(View.VISIBLE, panel().findViewById(R.id.gridview).getVisibility());
	}

	// a comment row reused for another comment shows none of the first one's replies, even when its own request fails
	@Test
	public void reusedCommentRowDropsTheEarlierReplies() throws Exception {
		open("Java入门");
		tap(root(), R.id.addcomment);
		type(R.id.editview, "甲");
		tap(root(), R.id.save);
		row(list(R.id.list), "甲").findViewById(R.id.reply).performClick();
		type(R.id.editview, "回甲");
		tap(root(), R.id.save);
		tap(root(), R.id.back);
		type(R.id.editview, "乙");
		tap(root(), R.id.save);
		AdapterView<?> l = list(R.id.list);
		// The row for 甲 with its reply loaded, then reused below for 乙.
		View r = row(l, "甲");
		settle();
		assertEquals("学员一:回甲", ((TextView) r.findViewById(R.id.reanswer)).getText().toString().trim());
		int other = find(l, "乙");
		// Passing r as the convert view makes the adapter rebind it, as ListView recycling would.
		// The reply request fails because the proxy port is dead.
		offline(() -> l.getAdapter().getView(other, r, l));
		assertEquals("", ((TextView) r.findViewById(R.id.reanswer)).getText().toString());
	}

	/** The comments panels' reload threads now running. */
	private static Set<Thread> pollers() {
		Set<Thread> found = new HashSet<>();
		// Checks every live thread's current stack. A thread counts if any frame's class name
		// starts with CommentView's, which includes nested and anonymous classes. A poller is
		// found only while a CommentView frame is on its stack at that moment.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(CommentView.class.getName())) found.add(t);
			}
		}
		return found;
	}

	// a panel replaced by another stops its work: the comments poller ends, the notes panel's receiver goes
	@Test
	public void replacedPanelsStopTheirWork() throws Exception {
		open("Java入门");
		// Snapshot taken before the comments panel opens, so the new poller is the one thread not
		// in it; get() fails if none appeared.
		Set<Thread> pollers = pollers();
		tap(root(), R.id.addcomment);
		Thread poller = pollers().stream().filter(t -> !pollers.contains(t)).findFirst().get();
		// Replacing the comments panel with notes, then with my questions, must end the poller and
		// unregister the notes panel's broadcast receiver.
		tap(root(), R.id.bn6);
		tap(root(), R.id.bn7);
		poller.interrupt(); // wakes it now rather than in 20 s
		poller.join(5000);
		assertFalse(poller.isAlive());
		// No receiver may remain for the notes panel's "cn.mynotesview" action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("cn.mynotesview")).isEmpty());
	}

	// the classmates panel whose first request fails leaves its spinner for the no-info text
	@Test
	public void classmatesFailedLoadEndsTheSpinner() throws Exception {
		open("Java入门");
		// Only the classmates panel's first request runs while the proxy port is dead.
		offline(() -> tap(root(), R.id.bn5));
		assertEquals(View.INVISIBLE, panel().findViewById(R.id.bar).getVisibility());
		assertEquals(View.VISIBLE, panel().findViewById(R.id.no_info).getVisibility());
	}

	// without storage the record button stays "录音": the next tap does not stop a recorder that never started, nothing is attached
	@Test
	public void recordWithoutStorageAttachesNothing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		open("Java入门");
		tap(root(), R.id.addnote);
		tap(root(), R.id.startrec);
		assertEquals("请插入SD卡", toast());
		assertEquals("录音", text(R.id.startrec));
		// The second tap must not try to stop a recorder that never started.
		tap(root(), R.id.startrec);
		tap(root(), R.id.save);
		assertEquals("请输入录音或笔记内容", toast());
		// Nothing was typed and no clip was attached, so the save is refused and no note is
		// stored.
		assertTrue(server.rows("notes").isEmpty());
	}

	// a voice note's row laid out again (the list rebinds it) keeps its player: the next tap pauses the clip
	@Test
	public void reboundVoiceRowPausesItsClip() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open("Java入门");
		tap(root(), R.id.addnote);
		type(R.id.editview, "听这段");
		record();
		tap(root(), R.id.save);
		tap(root(), R.id.bn6);
		AdapterView<?> l = list(R.id.listview);
		View r = row(l, "听这段");
		// The first tap starts the voice clip.
		r.findViewById(R.id.record_play).performClick();
		settle();
		// Rebinds the same row view for the same note, as the list does on layout. The row must
		// keep its player through this, so the next tap pauses the clip and the button shows the
		// start drawable.
		l.getAdapter().getView(find(l, "听这段"), r, l);
		r.findViewById(R.id.record_play).performClick();
		settle();
		assertEquals(R.drawable.start_pre, shadowOf(r.findViewById(R.id.record_play).getBackground()).getCreatedFromResId());
	}
}
