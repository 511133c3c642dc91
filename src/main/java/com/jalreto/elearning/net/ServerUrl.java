/*
 * Holds the app's server endpoint addresses as string constants, each formed by appending a path
 * to one shared base address. It holds no state and runs no code; it only supplies strings, with
 * the request parameters for many endpoints noted in the comments beside them. Every field is a
 * compile-time constant expression, so Java inlines the finished strings into the classes that
 * read them, and a change here reaches those classes only when they are recompiled. Paths come in
 * two styles: ones ending in '.action' under '/front_ios!', and ones ending in '.html' under a
 * section folder such as frontHome, frontUserCenter, iosCourses or onlinExam. Several '.html'
 * fields share a final segment with an '.action' field, and a few fields hold exactly the same
 * string.
 */
package com.jalreto.elearning.net;

/**
 * Every member is a public static final String, so callers only read its fields; nothing needs to
 * be created or called first.
 */
public class ServerUrl {

	/**
	 * Base for every constant below, including the one-line PAY_USE_PAGE. It ends with a slash and
	 * each appended path starts with one, so USER_LOGIN, for example, comes out as this base
	 * followed directly by '/frontHome/login.html', giving two slashes after the host. Editing
	 * this value or a path changes the joined text for all fields in the same way.
	 */
	public static final String SERVER_ADDRESS = "https://elearning.example/";// 正式地址

	// 用户管理相关接口（用户注册/用户登录）

	// 获取验证码
	public static final String GET_VALIDATECODE = SERVER_ADDRESS
			+ "/validateCode.html";

	/**
	 * Login sits under frontHome together with registration and password recovery, while logout
	 * sits under frontUserCenter with the other actions for a signed-in user.
	 */
	public static final String USER_LOGIN = SERVER_ADDRESS
			+ "/frontHome/login.html";

	/**
	 * Logout shares the frontUserCenter section with password change, profile, feedback and
	 * messaging.
	 */
	public static final String USER_LOGOUT = SERVER_ADDRESS
			+ "/frontUserCenter/loginOut.html";

	// 用户注册 参数：mobile telphone email realName address name password
	public static final String USER_REGIST = SERVER_ADDRESS
			+ "/frontHome/regist.html";

	// 更改密码 参数:oldPass password
	public static final String CHANGE_PWD = SERVER_ADDRESS
			+ "/frontUserCenter/updatePass.html";

	// 密码找回 参数:validNumber telphone
	public static final String FORGOR_PWD = SERVER_ADDRESS
			+ "/frontHome/findPwd2.html";

	// 用户基本信息相关接口（个人信息相关）

	// 获取用户基本信息
	public static final String GET_USER_INFO = SERVER_ADDRESS
			+ "/frontUserCenter/userMsg.html";

	// 更新用户基本信息
	// 参数 headImg birthday sex signature qq mobile
	public static final String SET_USER_INFO = SERVER_ADDRESS
			+ "/frontUserCenter/editData.html";

	//用户反馈
	public static final String FEED_BACK = SERVER_ADDRESS
			+ "/frontUserCenter/addFeedBack.html";
	// 获取学生信息
	public static final String GET_STUTENT_INFO = SERVER_ADDRESS
			+ "/frontElite/loadStudentInfo.html";

	// 获取直播认证
	public static final String GET_AUTHORIZE = SERVER_ADDRESS
			+ "/frontLiveBroadcast/broadcast.html";

	// 获取发布会信息
	public static final String GET_LIVE_BROADCAST = SERVER_ADDRESS
			+ "/frontLiveBroadcast/getBroadCastInfo.html";

	//获取当前在线人数
	public static final String GET_UP_PEOPLE = SERVER_ADDRESS
			+ "/frontLiveBroadcast/broadcastOnline.html";

	//获取用户信息
	public static final String USER_MSG = SERVER_ADDRESS
			+ "/front_ios!userMsg.action";

	// 课程相关信息
	// 首页：
	public static final String GET_HOME = SERVER_ADDRESS
			+ "/front_ios!home.action";

	// 获取咨询中心的所有新闻

	public static final String GET_NEWS_LIST = SERVER_ADDRESS
			+ "/front_ios!news.action";

	// 获取资讯

	public static final String GET_NEWSES = SERVER_ADDRESS
			+ "/frontHome/news.html";

	// 获取资讯详情
	// 传入参数：id

	public static final String GET_NEWS = SERVER_ADDRESS
			+ "/frontHome/newsDetail.html";

	// 获取课程表：
	public static final String SUBJECTRE_LIST = SERVER_ADDRESS
			+ "/front_ios!subjectrelist.action";

	/**
	 * Ends in the same 'subjectrelist' segment as SUBJECTRE_LIST above, but in the '.html' form
	 * under frontTrainAndSubject instead of the '/front_ios!' '.action' form. The two strings
	 * differ, so callers get different URLs depending on which field they read.
	 */
	public static final String GET_EVENT_CONTENT = SERVER_ADDRESS
			+ "/frontTrainAndSubject/subjectrelist.html";

	// 课程点击进入报名：
	public static final String SUBJECTRE_APP = SERVER_ADDRESS
			+ "/front_ios!subjectreApp.action";

	// 题库点击进入报名：
	public static final String EVENT_REGISTRATION = SERVER_ADDRESS
			+ "/frontTrainAndSubject/subjectreApp.html";

	// 报名检查
	public static final String ENROLL_CHECH = SERVER_ADDRESS
			+ "/frontTrainAndSubject/enrollCheck.html";

	// 全部课程
	public static final String GET_COURSES = SERVER_ADDRESS
			+ "/iosCourses/loadCourse.html";

	// 我的课程列表：
	public static final String MY_COURSE_LIST = SERVER_ADDRESS
			+ "/front_ios!Mycourselist.action";

	/**
	 * This is the '.html' counterpart of MY_COURSE_LIST. The segment is written 'mycourselist'
	 * here and 'Mycourselist' there, so the exact case matters when either one is edited.
	 */
	public static final String GET_MY_COURSE_LIST = SERVER_ADDRESS
			+ "/frontUserCenter/mycourselist.html";

	//  获取课程的用户列表
	public static final String COURSE_USER_LIST = SERVER_ADDRESS
			+ "/front_ios!courseUserlist.action";

	/**
	 * Ends in the same 'courseUserlist' segment as COURSE_USER_LIST, but under iosCourses with
	 * '.html' instead of the '/front_ios!' '.action' form.
	 */
	public static final String GET_STUDENTS_LIST = SERVER_ADDRESS
			+ "/iosCourses/courseUserlist.html";

	// 获取当前用户的问题列表
	public static final String GET_QUESTION_LIST = SERVER_ADDRESS
			+ "/iosCourses/videoquestionlist.html";

	// 添加问题
	public static final String ADD_QUESTION = SERVER_ADDRESS
			+ "/iosCourses/addfrontquestion.html";

	// 获取当前用户的收藏列表
	public static final String GET_MY_FAV = SERVER_ADDRESS
			+ "/front_ios!getMyFav.action";

	//	带看老师申请接口
	//参数 <userName> <phone> <school> <questionNum> <questionContent>

	public static final String ASK_FOR_TEACHER = SERVER_ADDRESS
			+ "/frontTeacher/askForTeacher.html";

	// 老师列表
	public static final String GET_TEACHER_LIST = SERVER_ADDRESS
			+ "/frontTeacher/getTeacherList.html";

	// 老师的课程
	public static final String GET_TEACHER_COURSE = SERVER_ADDRESS
			+ "/frontTeacher/getTeacherCourse.html";

	// 老师的问题
	public static final String GET_TEACHER_QUESTIONS = SERVER_ADDRESS
			+ "/frontTeacher/getTeacherQuestions.html";

	//获取系统信息的所有消息
	//传递参数<pageNo>

	public static final String GET_SYS_MSG = SERVER_ADDRESS
			+ "/frontUserCenter/sysMsg.html";

	//获取可选优惠券列表

	public static final String GET_COUPON_LIST = SERVER_ADDRESS
			+ "/frontUserCenter/listCouponType.html";
	//获取已拥有的优惠券列表

	public static final String GET_MY_ORDERED_COUPON = SERVER_ADDRESS
			+ "/frontUserCenter/listMyCoupon.html";

	//添加优惠券
	public static final String SET_COUPON_LIST = SERVER_ADDRESS
			+ "/frontUserCenter/addCoupon.html";

	/**
	 * This is the '.action' form of the 'addCoupon' endpoint that SET_COUPON_LIST reaches through
	 * frontUserCenter. LIST_COUPON_TYPE and LIST_MY_COUPON below pair in the same way with
	 * GET_COUPON_LIST and GET_MY_ORDERED_COUPON. The first pair's segments differ in spelling,
	 * 'lisCouponType' against 'listCouponType'.
	 */
	public static final String ADD_COUPON = SERVER_ADDRESS
			+ "/front_ios!addCoupon.action";
	// 查询当前可选优惠券列表
	public static final String LIST_COUPON_TYPE = SERVER_ADDRESS
			+ "/front_ios!lisCouponType.action";

	// 查询当前用户已有优惠券列表

	public static final String LIST_MY_COUPON = SERVER_ADDRESS
			+ "/front_ios!listMyCoupon.action";

	// 我的收藏

	public static final String GET_MY_COLLECT = SERVER_ADDRESS
			+ "/frontUserCenter/getMyFav.html";
/*
	传递参数：courseId videoId userId nodeId
	返回参数：status 1为可以提问   2为没有提问次数
*/
	public static final String GET_TIPS = SERVER_ADDRESS
			+ "/frontUserCenter/allowOrNot.html";

	// 获取当前课程的所有回答
	// 参数quetitleId.

	public static final String GET_ANSWER_LIST = SERVER_ADDRESS
			+ "/iosCourses/frontanswerlist.html";

	//	添加答案
	//答案参数:quetitleId content courseId nodeId videoId

	public static final String ADD_ANSWER = SERVER_ADDRESS
			+ "/iosCourses/addfrontanswer.html";

	// 获取当前课程的所有讨论
	// 参数 courseId videoId

	public static final String GET_DISCUSS_LIST = SERVER_ADDRESS
			+ "/iosCourses/frontdiscusslist.html";

	// 发表讨论
	/* 
	  	String discussId, String content, String courseId, 
			   String nodeId, String videoId
	 * */
	public static final String ADD_DISCUSS = SERVER_ADDRESS
			+ "/iosCourses/addfrontdiscuss.html";

	// 添加回复讨论
	/* 
			String discussId, String content, String discussUserId 所回复的人
	 * */
	public static final String ADD_RE_ANSWER = SERVER_ADDRESS
			+ "/iosCourses/addreanswer.html";

	// 获取当前课程的所有回复评论
	// 参数 discussId.
	public static final String GET_RE_ANSWER_LIST = SERVER_ADDRESS
			+ "/iosCourses/reanswerlist.html";

	/**
	 * Holds the same text as GET_RE_ANSWER_LIST. Both are compile-time constants, so Java interns
	 * them and == between the two is true. Editing one field still leaves the other unchanged.
	 */
	public static final String GET_QUE_ANS_COMMENT = SERVER_ADDRESS
			+ "/iosCourses/reanswerlist.html";

	// 问答相关
	public static final String GET_QUESTION_ANSWER = SERVER_ADDRESS
			+ "/frontUserCenter/questionHome.html";

	/**
	 * 'getQuetitle' appears twice: here under iosCourses, and in the next field under
	 * frontUserCenter. The two fields differ only in that section folder.
	 */
	public static final String GET_QUESTION_ANSWER_LIST = SERVER_ADDRESS
			+ "/iosCourses/getQuetitle.html";

	/**
	 * The frontUserCenter form of the 'getQuetitle' path used by GET_QUESTION_ANSWER_LIST under
	 * iosCourses.
	 */
	public static final String GET_QUESTION_ANSWER_USER_LIST = SERVER_ADDRESS
			+ "/frontUserCenter/getQuetitle.html";

	/**
	 * Reads 'getAnswers' under frontUserCenter, while the course-side answer list GET_ANSWER_LIST
	 * uses 'frontanswerlist' under iosCourses.
	 */
	public static final String GET_QUESTION_ANSWER_INFO = SERVER_ADDRESS
			+ "/frontUserCenter/getAnswers.html";

	/**
	 * Despite the GET prefix, the path ends in 'addfrontanswer', the same segment as ADD_ANSWER
	 * but under frontUserCenter instead of iosCourses.
	 */
	public static final String GET_QUESTION_ANSWER_INFO_ANSWER = SERVER_ADDRESS
			+ "/frontUserCenter/addfrontanswer.html";

	/**
	 * Points to 'getTips.html', which is a different path from the one held by the field GET_TIPS
	 * ('allowOrNot.html'). Here the field name and the path segment do not line up.
	 */
	public static final String GET_QUESTION_ANSWER_COMMENT = SERVER_ADDRESS
			+ "/frontUserCenter/getTips.html";

	/**
	 * Ends in 'addreanswer' like ADD_RE_ANSWER, but under frontUserCenter instead of iosCourses.
	 */
	public static final String GET_QUESTION_ANSWER_ADD_COMMENT = SERVER_ADDRESS
			+ "/frontUserCenter/addreanswer.html";

	//下载视频
	// 参数 courseId lessionId videoId
	public static final String GET_VIDEO_URL = SERVER_ADDRESS
			+ "/iosCourses/loadVideoInfo.html";

	// 视频信息
	public static final String GET_VIDEO_INFO = SERVER_ADDRESS
			+ "/front_ios!getVideoInfo.action";

	//获取当前课程的视频列表
	// 参数 courseId
	public static final String GET_VIDEO_LIST = SERVER_ADDRESS
			+ "/iosCourses/videoList.html";

	//获取当前课程的课件列表
	// 参数 courseId
	public static final String GET_LESSION_LIST = SERVER_ADDRESS
			+ "/iosCourses/newLessionlist.html";

	// 课程笔记
	public static final String GET_MY_NOTE = SERVER_ADDRESS
			+ "/iosCourses/listNote.html";

	/**
	 * Adding, editing and deleting course notes all sit under iosCourses, next to GET_MY_NOTE's
	 * 'listNote'.
	 */
	public static final String ADD_NOTE = SERVER_ADDRESS
			+ "/iosCourses/addNote.html";

	/**
	 * 'editNote' also appears under frontUserCenter in SET_MY_NOTES; the two fields differ only in
	 * the section folder.
	 */
	public static final String EDIT_NOTE = SERVER_ADDRESS
			+ "/iosCourses/editNote.html";

	/**
	 * Same pattern as the edit path: 'deleteNote' also appears under frontUserCenter in
	 * DELETE_MY_NOTES.
	 */
	public static final String DELETE_NOTE = SERVER_ADDRESS
			+ "/iosCourses/deleteNote.html";

	// 个人中心笔记
	public static final String GET_NOTES_INFO = SERVER_ADDRESS
			+ "/frontUserCenter/listNote.html";

	/**
	 * Holds the same string as GET_NOTES_INFO. GET_GOLD_AND_SCORE and GET_ACCOUNT_INFO likewise
	 * share one path ('frontMoney/glod.html'), so such pairs are equal under both equals and ==.
	 */
	public static final String NOTEBOOK = SERVER_ADDRESS
			+ "/frontUserCenter/listNote.html";

	/**
	 * 'getMyNote' under frontUserCenter; the list of notes comes from the 'listNote' path in
	 * GET_NOTES_INFO and NOTEBOOK above.
	 */
	public static final String GET_MY_NOTES = SERVER_ADDRESS
			+ "/frontUserCenter/getMyNote.html";

	/**
	 * The frontUserCenter form of 'editNote', alongside the iosCourses form in EDIT_NOTE.
	 */
	public static final String SET_MY_NOTES = SERVER_ADDRESS
			+ "/frontUserCenter/editNote.html";

	/**
	 * The frontUserCenter form of 'deleteNote', alongside the iosCourses form in DELETE_NOTE.
	 */
	public static final String DELETE_MY_NOTES = SERVER_ADDRESS
			+ "/frontUserCenter/deleteNote.html";

	//使用积分购买当前课程
	public static final String GET_USE_SCORE = SERVER_ADDRESS
			+ "/iosCourses/addOrder.html";

	//使用积分购买单节视频
	public static final String PAY_USE_SCORE = SERVER_ADDRESS
			+ "/iosCourses/addOrderLesson.html";

	//支付页面
	public static final String PAY_USE_PAGE = SERVER_ADDRESS + "/trade/pay.html";

	//使用金币购买当前课程
	public static final String PAY_USE_GOLD = SERVER_ADDRESS
			+ "/frontMoney/buyCourse.html";

	//使用积分购买单节视频
	public static final String PAY_USE_SCORE_NEW = SERVER_ADDRESS
			+ "/frontMoney/scorepay.html";

	// 返回用户金币及学分情况
	public static final String GET_GOLD_AND_SCORE = SERVER_ADDRESS
			+ "/frontMoney/glod.html";

	// 账户信息
	public static final String GET_ACCOUNT_INFO = SERVER_ADDRESS
			+ "/frontMoney/glod.html";

	// 收藏

	public static final String SHOU_CANG = SERVER_ADDRESS
			+ "/iosCourses/shoucang.html";

	// 返回该课程的评论列表：

	public static final String GET_COMMENT_LIST = SERVER_ADDRESS
			+ "/iosCourses/listComment.html";

	// 添加评论：
	public static final String ADD_COMMENT = SERVER_ADDRESS
			+ "/iosCourses/addComment.html";

	// 刷新聊天评论
	public static final String GET_COMMENT = SERVER_ADDRESS
			+ "/chat/padRefresh.html";

	//以面试官的角度申请面试
	public static final String SET_RECRUITMENT = SERVER_ADDRESS
			+ "/frontElite/send.html";

	//获取我的人才库信息
	public static final String GET_MY_FRIENDS_NEWS = SERVER_ADDRESS
			+ "/frontUserCenter/historyList.html";

	// 参数：userId,pageNo

	public static final String GET_MY_ORDERED_COURSES = SERVER_ADDRESS
			+ "/frontUserCenter/orderedCourses.html";

	//获取我的人才库信息
	public static final String GET_MY_FRIENDS = SERVER_ADDRESS
			+ "/frontUserCenter/friendList.html";

	//发送系统信息
	//传递参数<userId> <UserName> <Title> <Content>
	public static final String SEND_FRIENDS_MSG = SERVER_ADDRESS
			+ "/frontUserCenter/sendMsg.html";

	//删除系统信息
	//传递参数<id>
	public static final String DELETE_SYS_MSG = SERVER_ADDRESS
			+ "/frontUserCenter/deleteMsg.html";

	//删除人才库信息
	//传递参数<id>
	public static final String DELETE_MY_FRIENDS = SERVER_ADDRESS
			+ "/frontUserCenter/deleteFriend.html";

	//获取未读消息数目
	//参数 null
	public static final String GET_SYS_MSG_NUM = SERVER_ADDRESS
			+ "/frontUserCenter/sysMsgNum.html";

	//获取新增未读消息数目
	//参数<pageNo>
	public static final String GET_FRIEND_NUM = SERVER_ADDRESS
			+ "/frontUserCenter/unreadCount.html";

	//添加人才库（成为好友）
	//参数 userId(添加用户的id)
	public static final String ADD_FRIENDS = SERVER_ADDRESS
			+ "/frontUserCenter/addfriend.html";

	//获取人才库信息的详细内容
	//传递参数<id> <userId>
	public static final String GET_FRIEND_INFO = SERVER_ADDRESS
			+ "/frontUserCenter/friendMsg.html";

	//    获取掌上招募的人才库信息
	//    参数:name studentType

	public static final String GET_TALENT_POOL_LIST = SERVER_ADDRESS
			+ "/frontElite/loadData.html";

	//    获取班级学生列表
	//    参数:proTrainClassId studentType
	public static final String GET_CLASS_STUTENT = SERVER_ADDRESS
			+ "/frontElite/loadStudent.html";

	//    搜索学生信息
	//    参数:name userName

	public static final String SEARCH_STUTENT = SERVER_ADDRESS
			+ "/frontElite/search.html";

	//    获取考试试卷
	//    参数:proTrainClassId studentType

	public static final String GET_EXAMINATION_PAPER = SERVER_ADDRESS
			+ "/onlinExam/execute.html";

	//    查询试题
	public static final String MY_CHECKOUT_ITME = SERVER_ADDRESS
			+ "/onlinExam/searchTest.html";

	//    查询考试手册
	//    参数:courseType

	public static final String MY_CHECKOUT = SERVER_ADDRESS
			+ "/onlinExam/myexam.html";

	//    获取考试试卷(题库的)
	public static final String GET_EXAMINATION_EXAM = SERVER_ADDRESS
			+ "/onlinExam/examList.html";

	//    获取试卷是否需要支付
	//    参数:examPaperId
	//     examType
	//    返回参数:subjectId
	public static final String GET_EXAMINATION_AUTHORITY = SERVER_ADDRESS
			+ "/onlinExam/checkOut.html";

	//     查看专题试卷
	//    参数:examPaperId

	public static final String GET_EXAMINATION_TEST = SERVER_ADDRESS
			+ "/onlinExam/examTestList.html";

	//    查看考试试卷
	//    参数:examPaperId

	public static final String MY_CHECKOUT_EXERCISE = SERVER_ADDRESS
			+ "/onlinExam/myTestExam.html";

	//    获取用户的试卷信息
	//    参数:无
	public static final String GET_USER_EXAM = SERVER_ADDRESS
			+ "/onlinExam/myexecute.html";

	//获取公共题库列表
	//参数:学生的id和userId
	public static final String PRO_TRAIN_CLASS_LIST = SERVER_ADDRESS
			+ "/frontTrainAndSubject/ProTrainClassList.html";

	/**
	 * The '/front_ios!' '.action' search path. SEARCH_COURSE below uses the '.html' form under
	 * frontHome, and since the two strings differ, callers choose between them by which field they
	 * read.
	 */
	public static final String SEARCH = SERVER_ADDRESS
			+ "/front_ios!search.action";

	//课程搜索

	public static final String SEARCH_COURSE = SERVER_ADDRESS
			+ "/frontHome/search.html";

	//步骤二

	public static final String PRO_TRAIN_PLAN_LIST = SERVER_ADDRESS
			+ "/front_ios!ProTrainPlanList.action";

	//步骤三

	public static final String PRO_TRAIN_CLASS_APP = SERVER_ADDRESS
			+ "/frontTrainAndSubject/ProTrainClassApp.html";

	// 专项课程列表：
	public static final String GET_PRO_TRAIN = SERVER_ADDRESS
			+ "/front_ios!getproTrain.action";

	// 专项课程详情
	// 参数 proTrainId: 专项课程的id
	public static final String GET_PRO_TRAIN_CONTENT = SERVER_ADDRESS
			+ "/front_ios!getproTrainContent.action";
}
