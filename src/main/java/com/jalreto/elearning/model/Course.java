package com.jalreto.elearning.model;

/**
 * Holds one course as the lists send it. Several keys have a fallback key, and the
 * counts below start at -1 so that a key missing from the reply can be told from a real value.
 */
public class Course {
    private String id;//课程id
    private String img;//图片地址
    private String name;//课程名称
    private String courseName;//课程名称（备用）
    private String teachername;//讲师名称
    private String teacher;//讲师名称（备用）
    private String lname;//课程名称
    private int countChapter;//课时数
    private int chapterCount;//课时数（备用）
    /**
     * -1 means the key was absent.
     */
    private int countStuded = -1;//学习人数
    private int studiedNum;//学习人数（备用）
    private int student;//学习人数
    private double price;//价格
    /**
     * -1 means the key was absent.
     */
    private int levelcount = -1;//评价数
    /**
     * -1 means the key was absent.
     */
    private int commentNum = -1;//评论数
    /**
     * -1 means the key was absent; level is shown instead.
     */
    private float userlevel = -1;//用户评分
    private float level;//课程评分
    private int countLession;//课时数
    private int discuss;//评价数
    /**
     * 0..100: 0 means not started, 100 means done.
     */
    private int progress;//学习进度
    private String classify;//课程分类

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getTeachername() {
        return teachername;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public int getCountChapter() {
        return countChapter;
    }

    public void setCountChapter(int countChapter) {
        this.countChapter = countChapter;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getCountStuded() {
        return countStuded;
    }

    public void setCountStuded(int countStuded) {
        this.countStuded = countStuded;
    }

    public int getStudiedNum() {
        return studiedNum;
    }

    public void setStudiedNum(int studiedNum) {
        this.studiedNum = studiedNum;
    }

    public int getStudent() {
        return student;
    }

    public void setStudent(int student) {
        this.student = student;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getLevelcount() {
        return levelcount;
    }

    public void setLevelcount(int levelcount) {
        this.levelcount = levelcount;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public float getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(float userlevel) {
        this.userlevel = userlevel;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public int getCountLession() {
        return countLession;
    }

    public void setCountLession(int countLession) {
        this.countLession = countLession;
    }

    public int getDiscuss() {
        return discuss;
    }

    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

}
