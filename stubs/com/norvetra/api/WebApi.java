/*
 * Part of the API stand-in (see ApiServer): media homework and the uploads a web page names.
 * web.json seeds the limits (scene), the score options, the students of class 11, one work (301, by the teacher
 * 2001) and one answer to it (501, by the student 1003, not yet scored). A work's or an answer's media are the
 * uploaded files (AudioFile{n}/AudioDuration{n}, ImageFile{n}, VideoFile{n}/VideoThum{n}/VideoDuration{n}), kept and
 * served back. Student states: 0 未提交 (no answer), 1 等待评分 (ScoreValue 0), 2 已完成.
 * viewMediaData.ashx gives the limits for a page's own media upload (uploadMediaData.ashx, kept with its Param).
 * UploadPictures.ashx (PicFile1..PhotoNum) and UploadAudio.ashx (AudioFile) keep the files and answer their URLs;
 * geocoderStatistics.ashx records the caller's Lat/Lng.
 */
package com.norvetra.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

class WebApi {
    private final JSONObject web;
    private int nextId = 1000;

    private WebApi() throws IOException {
        web = ApiServer.load("web.json");
    }

    static void register(final ApiServer server) {
        final WebApi api;
        try {
            api = new WebApi();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.register("getMediaWorkScene.ashx", r -> r.user() == null ? login() : ApiServer.ok(api.web.getJSONObject("scene")));
        server.register("AssignMediaWork.ashx", api::assign);
        server.register("viewMediaWork.ashx", api::viewWork);
        server.register("doMediaWork.ashx", api::doWork);
        server.register("viewMediaData.ashx", r -> r.user() == null ? login() : ApiServer.ok(new JSONObject()
                .put("Work", new JSONObject().put("Desc", "").put("CreateTime", "")).put("Scene", api.web.getJSONObject("scene"))
                .put("ScoreOptions", api.web.getJSONArray("scoreOptions"))));
        server.register("uploadMediaData.ashx", api::uploadData);
        server.register("GetHomeworkStudentList.ashx", api::studentList);
        server.register("viewStuMediaWork.ashx", api::viewAnswer);
        server.register("addMediaWorkScore.ashx", api::score);
        server.register("UploadPictures.ashx", api::uploadPictures);
        server.register("UploadAudio.ashx", api::uploadAudio);
        server.register("geocoderStatistics.ashx", api::location);
    }

    private static JSONObject login() {
        return ApiServer.fail("请先登录");
    }

    private static boolean teacher(JSONObject user) {
        int type = user.optInt("PersonType");
        return type == 1 || type == 2;
    }

    /** Desc, Date and the uploaded media of a work or an answer; null when there is nothing */
    private static JSONObject content(ApiServer.Request r) throws JSONException {
        JSONArray audios = new JSONArray();
        JSONArray images = new JSONArray();
        JSONArray videos = new JSONArray();
        for (int i = 1; i <= r.getInt("AudioNum", 0); i++) {
            String url = r.keep("AudioFile" + i);
            if (!url.isEmpty()) {
                audios.put(new JSONObject().put("Path", url).put("Duration", r.getInt("AudioDuration" + i, 0)));
            }
        }
        for (int i = 1; i <= r.getInt("ImageNum", 0); i++) {
            String url = r.keep("ImageFile" + i);
            if (!url.isEmpty()) {
                images.put(new JSONObject().put("SmallImage", url).put("BigImage", url));
            }
        }
        for (int i = 1; i <= r.getInt("VideoNum", 0); i++) {
            String url = r.keep("VideoFile" + i);
            if (!url.isEmpty()) {
                videos.put(new JSONObject().put("Path", url).put("ThumbPath", r.keep("VideoThum" + i))
                        .put("Duration", r.get("VideoDuration" + i)));
            }
        }
        if (r.get("Desc").trim().isEmpty() && audios.length() + images.length() + videos.length() == 0) {
            return null;
        }
        return new JSONObject().put("Desc", r.get("Desc")).put("CreateTime", r.get("Date"))
                .put("AudioList", audios).put("ImageList", images).put("VideoList", videos);
    }

    private JSONObject assign(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return login();
        }
        if (!teacher(user)) {
            return ApiServer.fail("只有老师可以布置作业");
        }
        JSONObject work = content(r);
        if (work == null) {
            return ApiServer.fail("作业内容不能为空");
        }
        work.put("Id", ++nextId).put("ItemId", r.get("ItemId")).put("Type", r.getInt("Type", 0))
                .put("TeacherId", user.getString("Id"))
                .put("ClassId", user.getJSONArray("ClassList").getJSONObject(0).getString("Id"));
        web.getJSONArray("works").put(work);
        return ApiServer.ok(new JSONObject().put("Id", nextId));
    }

    private JSONObject answerOf(String workId, String userId) {
        JSONArray answers = web.optJSONArray("answers");
        for (int i = 0; i < answers.length(); i++) {
            JSONObject a = answers.optJSONObject(i);
            if (a.optString("HomeworkId").equals(workId) && a.optString("UserId").equals(userId)) {
                return a;
            }
        }
        return null;
    }

    /** the work, its limits and score options, and the caller's own answer with its score */
    private JSONObject viewWork(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return login();
        }
        JSONObject work = ApiServer.find(web.getJSONArray("works"), "Id", r.get("WorkId"));
        if (work == null) {
            return ApiServer.fail("作业不存在");
        }
        JSONObject result = new JSONObject().put("Work", work).put("Scene", web.getJSONObject("scene"))
                .put("ScoreOptions", web.getJSONArray("scoreOptions"));
        JSONObject answer = answerOf(r.get("WorkId"), user.getString("Id"));
        if (answer != null) {
            result.put("Answer", answer).put("ScoreValue", answer.optInt("ScoreValue"));
        }
        return ApiServer.ok(result);
    }

    /** a new answer of the caller replaces an earlier one */
    private JSONObject doWork(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return login();
        }
        if (ApiServer.find(web.getJSONArray("works"), "Id", r.get("WorkId")) == null) {
            return ApiServer.fail("作业不存在");
        }
        JSONObject answer = content(r);
        if (answer == null) {
            return ApiServer.fail("作答内容不能为空");
        }
        JSONObject old = answerOf(r.get("WorkId"), user.getString("Id"));
        if (old != null) {
            old.put("HomeworkId", "");
        }
        answer.put("Id", ++nextId).put("HomeworkId", r.getInt("WorkId", 0)).put("UserId", user.getString("Id"))
                .put("ScoreValue", 0);
        web.getJSONArray("answers").put(answer);
        return ApiServer.ok(new JSONObject().put("Id", nextId));
    }

    private JSONObject uploadData(ApiServer.Request r) throws JSONException {
        if (r.user() == null) {
            return login();
        }
        JSONObject data = content(r);
        if (data == null) {
            return ApiServer.fail("上传内容不能为空");
        }
        web.getJSONArray("mediaData").put(data.put("Id", ++nextId).put("WorkId", r.get("WorkId")).put("Param", r.get("Param")));
        return ApiServer.ok(new JSONObject().put("Id", String.valueOf(nextId)));
    }

    /** the students of the work's class in three groups by state (the teacher's view) */
    private JSONObject studentList(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return login();
        }
        if (!teacher(user)) {
            return ApiServer.fail("没有权限");
        }
        JSONObject work = ApiServer.find(web.getJSONArray("works"), "Id", r.get("WorkId"));
        if (work == null) {
            return ApiServer.fail("作业不存在");
        }
        String[] names = {"未提交", "等待评分", "已完成"};
        JSONArray groups = new JSONArray();
        for (int s = 0; s < 3; s++) {
            groups.put(new JSONObject().put("State", s).put("StateName", names[s]).put("StudentList", new JSONArray()));
        }
        JSONArray students = web.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            JSONObject stu = students.getJSONObject(i);
            if (!stu.optString("ClassId").equals(work.optString("ClassId"))) {
                continue;
            }
            JSONObject answer = answerOf(r.get("WorkId"), stu.getString("UserId"));
            JSONObject row = new JSONObject(stu.toString()).put("WorkId", answer == null ? 0 : answer.getInt("Id"))
                    .put("ScoreValue", answer == null ? 0 : answer.optInt("ScoreValue"));
            int state = answer == null ? 0 : answer.optInt("ScoreValue") > 0 ? 2 : 1;
            groups.getJSONObject(state).getJSONArray("StudentList").put(row);
        }
        return ApiServer.ok(new JSONObject().put("ScoreOptions", web.getJSONArray("scoreOptions")).put("StateList", groups));
    }

    /** one answer (WorkId = the answer's Id) with its score */
    private JSONObject viewAnswer(ApiServer.Request r) throws JSONException {
        if (r.user() == null) {
            return login();
        }
        JSONObject answer = ApiServer.find(web.getJSONArray("answers"), "Id", r.get("WorkId"));
        return answer == null ? ApiServer.fail("作答不存在") : ApiServer.ok(answer);
    }

    private JSONObject score(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return login();
        }
        if (!teacher(user)) {
            return ApiServer.fail("没有权限");
        }
        JSONObject answer = ApiServer.find(web.getJSONArray("answers"), "Id", r.get("WorkId"));
        int score = r.getInt("Score", 0);
        if (answer == null) {
            return ApiServer.fail("作答不存在");
        }
        if (score < 1 || score >= web.getJSONArray("scoreOptions").length()) {
            return ApiServer.fail("评分无效");
        }
        answer.put("ScoreValue", score);
        return ApiServer.ok(new JSONObject().put("Id", answer.getInt("Id")).put("ScoreValue", score));
    }

    private JSONObject uploadPictures(ApiServer.Request r) throws JSONException {
        if (r.user() == null) {
            return login();
        }
        JSONArray images = new JSONArray();
        for (int i = 1; i <= r.getInt("PhotoNum", 0); i++) {
            String url = r.keep("PicFile" + i);
            if (!url.isEmpty()) {
                images.put(url);
            }
        }
        return images.length() == 0 ? ApiServer.fail("没有收到图片") : ApiServer.ok(new JSONObject().put("Images", images));
    }

    private JSONObject uploadAudio(ApiServer.Request r) throws JSONException {
        if (r.user() == null) {
            return login();
        }
        String url = r.keep("AudioFile");
        return url.isEmpty() ? ApiServer.fail("没有收到录音")
                : ApiServer.ok(new JSONObject().put("AudioUrl", url).put("AudioDuration", r.getInt("AudioDuration", 0)));
    }

    private JSONObject location(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return login();
        }
        JSONObject place = new JSONObject().put("UserId", user.getString("Id")).put("Lat", r.get("Lat")).put("Lng", r.get("Lng"));
        web.getJSONArray("locations").put(place);
        return ApiServer.ok(place);
    }
}
