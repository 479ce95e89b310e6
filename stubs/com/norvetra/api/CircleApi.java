/*
 * Part of the API stand-in (see ApiServer): the class circle endpoints. Posts, their comments and the cover of each
 * class are kept in memory, seeded from circle.json (twelve posts in class 11, by the parent 1001 and the teacher
 * 2001). Only members of a class (the user's ClassList) read or post there; only the author deletes a post or a
 * comment. Uploaded images, videos, voices and covers are kept and served back at /files/.
 */
package com.norvetra.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class CircleApi {
    private final ApiServer server;
    /** newest last */
    private final JSONArray posts;
    private final JSONObject covers;
    /** user id -> the newest comment id already told as a new message */
    private final Map<String, Integer> seen = new HashMap<String, Integer>();
    private int nextPostId;
    private int nextCommentId;

    private CircleApi(ApiServer server) throws IOException {
        this.server = server;
        JSONObject circle = ApiServer.load("circle.json");
        posts = circle.optJSONArray("posts");
        covers = circle.optJSONObject("covers");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.optJSONObject(i);
            nextPostId = Math.max(nextPostId, post.optInt("Id"));
            JSONArray comments = post.optJSONArray("CommentList");
            for (int j = 0; j < comments.length(); j++) {
                nextCommentId = Math.max(nextCommentId, comments.optJSONObject(j).optInt("Id"));
            }
        }
    }

    static void register(final ApiServer server) {
        final CircleApi api;
        try {
            api = new CircleApi(server);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.register("get_class_trends_list_page.ashx", api::classList);
        server.register("trends_add.ashx", api::add);
        server.register("trends_delete.ashx", api::delete);
        server.register("trends_comment.ashx", api::comment);
        server.register("trends_comment_delete.ashx", api::deleteComment);
        server.register("upload_trends_cover.ashx", api::cover);
    }

    private static boolean inClass(JSONObject user, String classId) {
        return ApiServer.find(user.optJSONArray("ClassList"), "Id", classId) != null;
    }

    /** the posts of the classes the user may see, filtered by class (or "" for all), newest first */
    private JSONArray visible(JSONObject user, String classId) {
        JSONArray list = new JSONArray();
        for (int i = posts.length() - 1; i >= 0; i--) {
            JSONObject post = posts.optJSONObject(i);
            if (inClass(user, post.optString("ClassId")) && (classId.isEmpty() || classId.equals(post.optString("ClassId")))) {
                list.put(post);
            }
        }
        return list;
    }

    private static JSONArray page(JSONArray list, ApiServer.Request r) {
        int size = Math.max(1, r.getInt("PageSize", 10));
        int from = (Math.max(1, r.getInt("PageIndex", 1)) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < list.length() && i < from + size; i++) {
            page.put(list.opt(i));
        }
        return page;
    }

    /** ClassId, PageIndex, PageSize: a page of the class's posts; page 1 also gives the cover and the new messages */
    private JSONObject classList(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        if (!inClass(user, r.get("ClassId"))) {
            return ApiServer.fail("不是本班成员");
        }
        JSONObject result = new JSONObject().put("List", page(visible(user, r.get("ClassId")), r));
        if (r.getInt("PageIndex", 1) == 1) {
            result.put("CoverUrl", covers.optString(r.get("ClassId"))).put("MessageList", messages(user));
        }
        return ApiServer.ok(result);
    }

    /** the others' comments on the user's posts not told before: MsgType is the post's type, Type the comment's */
    private JSONArray messages(JSONObject user) throws JSONException {
        String me = user.optString("Id");
        int last = seen.containsKey(me) ? seen.get(me) : 0;
        JSONArray list = new JSONArray();
        for (int i = posts.length() - 1; i >= 0; i--) {
            JSONObject post = posts.optJSONObject(i);
            JSONArray comments = post.optJSONArray("CommentList");
            for (int j = 0; me.equals(post.optString("UserId")) && j < comments.length(); j++) {
                JSONObject c = comments.optJSONObject(j);
                if (c.optInt("Id") > last && !me.equals(c.optString("UserId"))) {
                    JSONObject author = ApiServer.find(server.data.optJSONArray("users"), "Id", c.optString("UserId"));
                    list.put(new JSONObject().put("MsgType", post.optInt("Type")).put("Type", c.optInt("Type"))
                            .put("Desc", post.optString("Content")).put("NickName", c.optString("NickName"))
                            .put("HeadImage", author == null ? "" : author.optString("Avatar"))
                            .put("Time", c.optString("CreateTime")).put("Content", c.optString("Content"))
                            .put("VoiceDuration", c.optString("VoiceDuration")).put("VoicePath", c.optString("VoiceUrl"))
                            .put("PhotoPath", post.optJSONArray("ImageList").length() > 0
                                    ? post.optJSONArray("ImageList").optJSONObject(0).optString("SmallImage") : ""));
                    seen.put(me, Math.max(seen.containsKey(me) ? seen.get(me) : 0, c.optInt("Id")));
                }
            }
        }
        return list;
    }

    /** Content, ClassId, Type (1 text, 2 PhotoNum images PicFile1.., 3 video PicFile1 + VideoThumb + Duration) */
    private JSONObject add(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        if (!inClass(user, r.get("ClassId"))) {
            return ApiServer.fail("不是本班成员");
        }
        int type = r.getInt("Type", 1);
        JSONArray images = new JSONArray();
        for (int i = 1; type == 2 && i <= r.getInt("PhotoNum", 0); i++) {
            String url = r.keep("PicFile" + i);
            if (url.isEmpty()) {
                return ApiServer.fail("图片上传失败");
            }
            images.put(new JSONObject().put("SmallImage", url).put("BigImage", url));
        }
        JSONObject post = new JSONObject().put("Id", ++nextPostId).put("ClassId", r.get("ClassId"))
                .put("UserId", user.optString("Id")).put("NickName", user.optString("NickName"))
                .put("HeadImg", user.optString("Avatar")).put("Content", r.get("Content")).put("Type", type)
                .put("CreateTime", now()).put("ShareUrl", "http://www.norvetra.example/trends/" + nextPostId)
                .put("ImageList", images).put("CommentList", new JSONArray());
        if (type == 3) {
            String path = r.keep("PicFile1");
            if (path.isEmpty()) {
                return ApiServer.fail("视频上传失败");
            }
            post.put("Video", new JSONObject().put("Path", path).put("ThumbPath", r.keep("VideoThumb"))
                    .put("Duration", r.get("Duration")));
        } else if (r.get("Content").trim().isEmpty() && images.length() == 0) {
            return ApiServer.fail("内容不能为空");
        }
        posts.put(post);
        return ApiServer.ok(new JSONObject().put("Id", post.getInt("Id")).put("ShareUrl", post.getString("ShareUrl")));
    }

    /** TrendsId: the author deletes a post */
    private JSONObject delete(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.optJSONObject(i);
            if (post.optString("Id").equals(r.get("TrendsId"))) {
                if (!post.optString("UserId").equals(user.optString("Id"))) {
                    return ApiServer.fail("只能删除自己的动态");
                }
                posts.remove(i);
                return ApiServer.ok("");
            }
        }
        return ApiServer.fail("动态已被删除");
    }

    /** TrendsId, Type (1 text, 2 voice VoiceFile + VoiceDuration, 3 praise), Content, ReplyUserId: the new comment */
    private JSONObject comment(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        JSONObject post = ApiServer.find(visible(user, ""), "Id", r.get("TrendsId"));
        if (post == null) {
            return ApiServer.fail("动态已被删除");
        }
        int type = r.getInt("Type", 1);
        String voice = type == 2 ? r.keep("VoiceFile") : "";
        if (type == 2 ? voice.isEmpty() : r.get("Content").trim().isEmpty()) {
            return ApiServer.fail("评论内容不能为空");
        }
        JSONObject reply = ApiServer.find(server.data.optJSONArray("users"), "Id", r.get("ReplyUserId"));
        JSONObject comment = new JSONObject().put("Id", ++nextCommentId).put("UserId", user.optInt("Id"))
                .put("NickName", user.optString("NickName")).put("Type", type).put("Content", r.get("Content"))
                .put("VoiceUrl", voice).put("VoiceDuration", r.get("VoiceDuration")).put("CreateTime", now())
                .put("ReplyUserId", reply == null ? 0 : reply.optInt("Id"))
                .put("ReplyUserName", reply == null ? "" : reply.optString("NickName"));
        post.getJSONArray("CommentList").put(comment);
        return ApiServer.ok(comment);
    }

    /** CommentId: the author deletes a comment */
    private JSONObject deleteComment(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        for (int i = 0; i < posts.length(); i++) {
            JSONArray comments = posts.optJSONObject(i).optJSONArray("CommentList");
            for (int j = 0; j < comments.length(); j++) {
                JSONObject c = comments.optJSONObject(j);
                if (c.optString("Id").equals(r.get("CommentId"))) {
                    if (!c.optString("UserId").equals(user.optString("Id"))) {
                        return ApiServer.fail("只能删除自己的评论");
                    }
                    comments.remove(j);
                    return ApiServer.ok("");
                }
            }
        }
        return ApiServer.fail("评论已被删除");
    }

    /** ClassId, CoverFile: the class's new cover */
    private JSONObject cover(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        if (!inClass(user, r.get("ClassId"))) {
            return ApiServer.fail("不是本班成员");
        }
        String url = r.keep("CoverFile");
        if (url.isEmpty()) {
            return ApiServer.fail("封面上传失败");
        }
        covers.put(r.get("ClassId"), url);
        return ApiServer.ok(new JSONObject().put("CoverUrl", url));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
