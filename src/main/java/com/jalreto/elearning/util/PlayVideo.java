/*
 * Starts course video playback in two network round trips: a course request fetches the course
 * description, name and child video list, then a video-info request for one child fetches an
 * encoded stream address and time notes, after which VideoPlayActivity is launched with all of it
 * in a Bundle. The playVideo overloads and playNoteVideo make the first request. They differ in
 * how they react to failure statuses and in what they forward: either a start progress for the
 * first child, or a note time plus a child index. When the chosen child is recorded as downloaded
 * in MainActivity's download database and its file exists, a local path is added too; a file
 * marked "lock" is decrypted first and then recorded as "unlock". Results arrive only through the
 * listener callbacks, so no method here returns anything to its caller.
 */
package com.jalreto.elearning.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.VideoPlayActivity;
import com.jalreto.elearning.dialog.BuyCourseDialog;
import com.jalreto.elearning.download.FileEnDecryptManager;
import com.jalreto.elearning.download.TaskInfo;
import com.jalreto.elearning.download.TaskStat;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.model.CourseChild;
import com.jalreto.elearning.model.TimeNote;
import com.jalreto.elearning.net.ElearningRequest;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields; each call builds its own request and anonymous
 * listener, so calls share no state.
 */
public class PlayVideo {


    /**
     * 跳转到播放页面播放视频
     */

    public static void playVideo(final  Context context,final Course c) {
        // Plays the course from its first child video with progress 0; the course id is the only
        // query parameter.
        String path = "http://e.elearning.example//iosCourses/videoList.html";
        JSONObject param = new JSONObject();
        RequestParam reParam = new RequestParam();
        reParam.put("id", c.getId());
        // path+reParam uses RequestParam.toString, giving the path followed by "?id=<encoded id>"
        // with the trailing '&' dropped; the JSONObject passed alongside has no entries.
        ElearningRequest mElearningRequest = new ElearningRequest(context,
                path+reParam, param, true, new ElearningRequest.Listener() {

            @Override
            public boolean onFailed(JSONObject errorData) {
                try {

                    // getInt throws JSONException when the error payload has no integer "status";
                    // the catch below only prints it, so the user sees no message.
                    int status = errorData.getInt("status");
                    if (status == 101) {
                        Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
                        //如果返回101，则提示登录
                    } else if (status == 104) {
                        //账号已在别处登录，提示重新登录
                        Toast.makeText(context, "您的帐号已在别处登录，请重新登录", Toast.LENGTH_SHORT).show();
                    } else if (status == 0) {
                        //弹出购买课程框
                        BuyCourseDialog dialog = new BuyCourseDialog(context, c, "last","play");
                        // This overload passes "last" as the dialog's third argument, while
                        // playNoteVideo passes "fist" and the String overload passes the caller's
                        // type.
                        dialog.show();
                    }else if(status == -3){
                        // Status -3 is handled here, in the String overload and in getVideoUrl,
                        // but not in playNoteVideo or the progress overload.
                        Toast.makeText(context, "您没有观看该视频的权限", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every branch returns false; statuses other than those listed show nothing.
                return false;
            }


            @Override
            public void onDrawble(Bitmap bd) {

            }

            @Override
            public boolean onLicenseExpired() {
                return false;
            }

            @Override
            public boolean onNoNetworkException() {
                return false;
            }

            @Override
            public boolean onCanceled() {
                return false;
            }

            @Override
            public void onSucceed(JSONObject data) {
                try {
                    // Expects data.course with "desce" and "name" and data.listName as the child
                    // video array; any missing key throws JSONException, which is printed, and
                    // nothing is played.
                    JSONObject obj = data.getJSONObject("data");
                    JSONObject course = obj.getJSONObject("course");
                    String desc = course.getString("desce");
                    String courseName = course.getString("name");
                    JSONArray videoList = obj.getJSONArray("listName");
                    // The org.json array is turned back into text so fastjson can map each element
                    // to a CourseChild.
                    List<CourseChild> listCheck = JSON.parseArray(videoList.toString(), CourseChild.class);
                    // A null or empty list stops here with a toast; playNoteVideo and the progress
                    // overload skip this toast and simply do nothing.
                    if (listCheck != null && !listCheck.isEmpty()) {
                        // Passes progress 0, and getVideoUrl always requests the first entry of
                        // listCheck.
                        getVideoUrl(context, listCheck,c.getId(),desc,courseName,0);
                    } else {
                        Toast.makeText(context, "该课程暂无视频", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mElearningRequest.execute();
    }
    /**
     * Same flow as the two-argument overload, except that the caller's type string goes to
     * BuyCourseDialog when the status is 0.
     */
    public static void playVideo(final Context context, final Course c, final String type) {
        String path = "http://e.elearning.example//iosCourses/videoList.html";
        JSONObject param = new JSONObject();
        RequestParam reParam = new RequestParam();
        reParam.put("id", c.getId());
        ElearningRequest mElearningRequest = new ElearningRequest(context,
                path+reParam, param, true, new ElearningRequest.Listener() {

            @Override
            public boolean onFailed(JSONObject errorData) {
                try {
                    int status = errorData.getInt("status");
                    if (status == 101) {
                        Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
                        //如果返回101，则提示登录
                    } else if (status == 104) {
                        //账号已在别处登录，提示重新登录
                        Toast.makeText(context, "您的帐号已在别处登录，请重新登录", Toast.LENGTH_SHORT).show();
                    } else if (status == 0) {     //弹出购买课程框
                        BuyCourseDialog dialog = new BuyCourseDialog(context, c, type,"play");
                        dialog.show();
                    }else if(status == -3){
                        Toast.makeText(context, "您没有观看该视频的权限", Toast.LENGTH_LONG).show();
                    }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return false;
                }


                @Override
                public void onDrawble (Bitmap bd){

                }

                @Override
                public boolean onLicenseExpired () {
                    return false;
                }

                @Override
                public boolean onNoNetworkException () {
                    return false;
                }

                @Override
                public boolean onCanceled () {
                    return false;
                }


                @Override
                public void onSucceed (JSONObject data){
                    try {
                    JSONObject obj = data.getJSONObject("data");
                    JSONObject course = obj.getJSONObject("course");
                    String desc = course.getString("desce");
                    String courseName = course.getString("name");
                    JSONArray videoList = obj.getJSONArray("listName");
                    List<CourseChild> listCheck = JSON.parseArray(videoList.toString(), CourseChild.class);
                    if (listCheck != null && !listCheck.isEmpty()) {
                        // Also forwards progress 0, so type changes only the purchase dialog, not
                        // what is played.
                        getVideoUrl(context, listCheck,c.getId(),desc,courseName,0);
                    } else {
                        Toast.makeText(context, "该课程暂无视频", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mElearningRequest.execute();
    }

    /**
     * 播放视频并定位到笔记时间
     */
    public static void getVideoUrl(Context context, long time,Course c,int position) {

        // Only delegates, reordering the arguments; it shares its name with the private
        // getVideoUrl overloads, which take a child list instead of a Course.
        playNoteVideo(context, c, time,position);
    }
    /**
     * 请求回复后播放视频准备
     */

    public static void playNoteVideo(final Context context,  final Course c, final long time, final int position) {
        // Same course request as playVideo, but on success the note time and child index go to
        // getNoteVideoUrl instead of a progress value.
        String path = "http://e.elearning.example//iosCourses/videoList.html";
        JSONObject param = new JSONObject();
        RequestParam reParam = new RequestParam();
        reParam.put("id",c.getId());
        ElearningRequest mElearningRequest = new ElearningRequest(context,
                path+reParam, param, true, new ElearningRequest.Listener() {
            @Override
            public boolean onFailed(JSONObject errorData) {
                try {

                    int status = errorData.getInt("status");
                    if (status == 101) {
                        Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
                        //如果返回101，则提示登录
                    } else if (status == 104) {
                        //账号已在别处登录，提示重新登录
                        Toast.makeText(context, "您的帐号已在别处登录，请重新登录！", Toast.LENGTH_SHORT).show();
                    } else if (status == 0) {
                        //弹出购买课程框
                        BuyCourseDialog dialog = new BuyCourseDialog(context, c, "fist","play");
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Status -3 has no branch here, so it gets no message on this path.
                return false;
            }



            @Override
            public void onDrawble(Bitmap bd) {

            }

            @Override
            public boolean onLicenseExpired() {
                return false;
            }

            @Override
            public boolean onNoNetworkException() {
                return false;
            }

            @Override
            public boolean onCanceled() {
                return false;
            }

            @Override
            public void onSucceed(JSONObject data) {
                try {
                    JSONObject obj = data.getJSONObject("data");
                    JSONObject course = obj.getJSONObject("course");
                    String desc = course.getString("desce");
                    String courseName = course.getString("name");
                    JSONArray videoList = obj.getJSONArray("listName");
                    List<CourseChild> listCheck = JSON.parseArray(videoList.toString(), CourseChild.class);
                    // position must be a valid index into listCheck, because getNoteVideoUrl reads
                    // list.get(position) before it sends anything.
                    if (listCheck != null && !listCheck.isEmpty()) {
                        getNoteVideoUrl(context, listCheck,c.getId(),desc,courseName, time,position);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mElearningRequest.execute();
    }

    /**
     * 请求回复后跳转到视频播放界面
     */
    private static void getNoteVideoUrl(final Context context, final List<CourseChild> list, final String courseId, final String desc, final String courseName, final long time, final int position) {
        // Requests info for the child at position and launches the player with the note time;
        // unlike getVideoUrl, it keeps the time notes in server order and sends "time" and
        // "position" rather than "progress".
        String path = "http://e.elearning.example//iosCourses/loadVideoInfo.html";
        JSONObject param = new JSONObject();
        RequestParam reParam = new RequestParam();
        // An out-of-range position throws IndexOutOfBoundsException here, before any request is
        // made.
        reParam.put("id", list.get(position).getId());
        ElearningRequest mElearningRequest = new ElearningRequest(context,
                path+reParam, param, true, new ElearningRequest.Listener() {
            @Override
            public boolean onFailed(JSONObject errorData) {
                // Failures on this path are only printed; no status produces a toast or dialog.
                System.out.println("errorData-----"+errorData.toString());
                return false;
            }

            @Override
            public void onDrawble(Bitmap bd) {

            }

            @Override
            public boolean onLicenseExpired() {
                return false;
            }

            @Override
            public boolean onNoNetworkException() {
                return false;
            }

            @Override
            public boolean onCanceled() {
                return false;
            }

            @Override
            public void onSucceed(JSONObject data) {
                try {
                    JSONObject obj = data.getJSONObject("data");
                    String url = obj.getString("url");
                    // The server's url value goes through Security's decode and is then prefixed
                    // with the site root; the result is what the player receives as "url".
                    url = Security.getInstance().decode(url);
                    url = "http://e.elearning.example//" + url;
                    JSONArray info = obj.getJSONArray("info");
                    // The notes stay in the order the server sent them; only getVideoUrl sorts
                    // them through paiXu.
                    List<TimeNote> listTimeNote = JSON.parseArray(info.toString(), TimeNote.class);
                    System.out.println("获取的节点个数是："+listTimeNote.size());
                    //进入视频播放界面
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Both lists are cast to Serializable, so the List implementations fastjson
                    // returns must be serializable or the cast throws ClassCastException.
                    bundle.putSerializable("timenote", (Serializable) listTimeNote);
                    bundle.putSerializable("list", (Serializable) list);
                    bundle.putString("id", list.get(position).getId());
                    bundle.putString("courseId", courseId);
                    bundle.putString("coursename",courseName);
                    bundle.putString("desc",desc);
                    // The cast requires the context to be a MainActivity; the download record is
                    // looked up by the child video id.
                    TaskInfo task = ((MainActivity) context).mDownManager.mDb.get(list.get(position).getId());
                    // A local path is offered only for a finished download whose file still
                    // exists; otherwise the player gets just the stream url.
                    if (task != null && task.getStat() == TaskStat.STAT_DOWNLOADED) {
                        File file = new File(task.getFilePath());
                        if (file.exists()) {
                            // A file marked "lock" (case-insensitive) must pass InitEncrypt before
                            // its path is offered. On success the record is rewritten as "unlock",
                            // so later plays skip this step. On failure no local path is added.
                            if ("lock".equalsIgnoreCase(task.getDownUser())) {
                                //解密操作
                                Tank.Debug("解密开始");
                                FileEnDecryptManager  mFileEnDecryptManager = FileEnDecryptManager.getInstance();
                                if (mFileEnDecryptManager.InitEncrypt(task.getFilePath())){
                                    Tank.Debug("解密成功");
                                    //修改数据的状态
                                    bundle.putString("url_downloaded", task.getFilePath());
                                    task.setDownUser("unlock");
                                    ((MainActivity) context).mDownManager.mDb.updateStat(task);
                                }else{
                                    Tank.Debug("解密失败");
                                }

                            }else{
                                // Downloads not marked "lock" are offered as they are.
                                bundle.putString("url_downloaded", task.getFilePath());
                                System.out.println("播放本地视频的url"+task.getFilePath());
                            }
                        }
                    }

                    // "url" is always sent, so the player still has the stream address when
                    // "url_downloaded" is also present.
                    bundle.putString("url",url);
                    bundle.putLong("time",time);
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    intent.setClass(context, VideoPlayActivity.class);
                    // No FLAG_ACTIVITY_NEW_TASK is set; the MainActivity cast above has already
                    // required an activity context, which can start activities directly.
                    context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mElearningRequest.execute();
    }


    /***
     * 播放视频并带上播放进度
     */
    public static void playVideo(final  Context context, final Course c, final int progress) {
        // Forwards the caller's progress instead of 0 and opens BuyCourseDialog through its
        // two-argument constructor on status 0.
        String path = "http://e.elearning.example//iosCourses/videoList.html";
        JSONObject param = new JSONObject();
        RequestParam reParam = new RequestParam();
        reParam.put("id", c.getId());
        ElearningRequest mElearningRequest = new ElearningRequest(context,
                path+reParam, param, true, new ElearningRequest.Listener() {

            @Override
            public boolean onFailed(JSONObject errorData) {
                try {

                    int status = errorData.getInt("status");
                    if (status == 101) {
                        Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
                        //如果返回101，则提示登录
                    } else if (status == 104) {
                        //账号已在别处登录，提示重新登录
                        Toast.makeText(context, "您的帐号已在别处登录，请重新登录！", Toast.LENGTH_SHORT).show();
                    } else if (status == 0) {
                        //弹出购买课程框
                        BuyCourseDialog dialog = new BuyCourseDialog(context, c);
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }



            @Override
            public void onDrawble(Bitmap bd) {

            }

            @Override
            public boolean onLicenseExpired() {
                return false;
            }

            @Override
            public boolean onNoNetworkException() {
                return false;
            }

            @Override
            public boolean onCanceled() {
                return false;
            }

            @Override
            public void onSucceed(JSONObject data) {
                try {
                    JSONObject obj = data.getJSONObject("data");
                    JSONObject course = obj.getJSONObject("course");
                    String desc = course.getString("desce");
                    String courseName = course.getString("name");
                    JSONArray videoList = obj.getJSONArray("listName");
                    List<CourseChild> listCheck = JSON.parseArray(videoList.toString(), CourseChild.class);
                    if (listCheck != null && !listCheck.isEmpty()) {
                        // An empty video list ends here without a message.
                        getVideoUrl(context, listCheck,c.getId(),desc,courseName, progress);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mElearningRequest.execute();
    }



    /**
     * 跳转到视频播放界面发起请求
     */
    private static void getVideoUrl(final Context context,final List<CourseChild> list, final String courseId, final String desc, final String courseName, final int progress) {
        // Requests info for the first child only, whatever the caller wanted, and launches the
        // player with the given progress and the time notes sorted by time.
        String path = "http://e.elearning.example//iosCourses/loadVideoInfo.html";
        JSONObject param = new JSONObject();
        RequestParam reParam = new RequestParam();
        reParam.put("id",list.get(0).getId());
        ElearningRequest mElearningRequest = new ElearningRequest(context,
                path+reParam, param, true, new ElearningRequest.Listener() {
            @Override
            public boolean onFailed(JSONObject errorData) {
                // Prints the error and shows a toast only for status -3; a payload without an
                // integer status is caught and ignored.
                System.out.println("errorData"+errorData.toString());
                try {
                    int status = errorData.getInt("status");
                    if (status == -3) {
                        Toast.makeText(context, "您没有观看该视频的权限", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onDrawble(Bitmap bd) {

            }

            @Override
            public boolean onLicenseExpired() {
                return false;
            }

            @Override
            public boolean onNoNetworkException() {
                return false;
            }

            @Override
            public boolean onCanceled() {
                return false;
            }


            @Override
            public void onSucceed(JSONObject data) {
                try {
                    JSONObject obj = data.getJSONObject("data");
                    String url = obj.getString("url");
                    url = Security.getInstance().decode(url);
                    url = "http://e.elearning.example//" + url;
                    JSONArray info = obj.getJSONArray("info");
                    List<TimeNote> listTimeNote = JSON.parseArray(info.toString(), TimeNote.class);
                    // The notes are sorted in place into ascending time order before being
                    // bundled.
                    listTimeNote = paiXu(listTimeNote);
                    //进入视频播放界面
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("timenote", (Serializable) listTimeNote);
                    bundle.putSerializable("list", (Serializable) list);
                    bundle.putString("id", list.get(0).getId());
                    bundle.putString("courseId",courseId);
                    System.out.println("\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026"+courseId);
                    bundle.putString("coursename", courseName);   // 用来存放课程名称
                    bundle.putString("desc", desc);         //用来存放课程介绍
                    // Same local-file lookup and unlock handling as getNoteVideoUrl, keyed by the
                    // first child's id; it also requires a MainActivity context.
                    TaskInfo task = ((MainActivity) context).mDownManager.mDb.get(list.get(0).getId());
                    if (task != null && task.getStat() == TaskStat.STAT_DOWNLOADED) {
                        File file = new File(task.getFilePath());
                        if (file.exists()) {
                            if ("lock".equalsIgnoreCase(task.getDownUser())) {
                                //解密操作
                                Tank.Debug("解密开始");
                               FileEnDecryptManager  mFileEnDecryptManager = FileEnDecryptManager.getInstance();
                                if (mFileEnDecryptManager.InitEncrypt(task.getFilePath())){
                                    Tank.Debug("解密成功");
                                    //修改数据的状态
                                    bundle.putString("url_downloaded", task.getFilePath());
                                    task.setDownUser("unlock");
                                    ((MainActivity) context).mDownManager.mDb.updateStat(task);
                                }else{
                                    Tank.Debug("解密失败");
                                }

                            }else{
                                bundle.putString("url_downloaded", task.getFilePath());
                            }
                        }
                    }

                    bundle.putString("url",url);
                    // This path sends "progress" where getNoteVideoUrl sends "time" and
                    // "position".
                    bundle.putInt("progress", progress);
                    intent.putExtras(bundle);
                    intent.setClass(context, VideoPlayActivity.class);
                    context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mElearningRequest.execute();

    }



    /**
     * Sorts the given list in place, ascending by getTime, and returns that same list; for
     * example, times 30, 10, 20 become 10, 20, 30. Equal times compare as 0, and since
     * Collections.sort is stable they keep their server order.
     */
    private static List<TimeNote> paiXu(List<TimeNote> listTimeNote) {

        Comparator<TimeNote> comp = new Comparator<TimeNote>() {
            @Override
            public int compare(TimeNote lhs, TimeNote rhs) {
                int result = 0;
                // Comparing with < and > instead of subtracting keeps the sign correct even when
                // the two times are far apart.
                if (lhs.getTime() < rhs.getTime()) {
                    result = -1;
                    Log.e("11", "<");
                } else if (lhs.getTime() > rhs.getTime()) {
                    result = 1;
                    Log.e("11", ">");
                }
                return result;
            }
        };

        Collections.sort(listTimeNote, comp);
        return listTimeNote;
    }

}
