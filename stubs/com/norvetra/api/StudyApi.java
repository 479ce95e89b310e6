/*
 * Part of the API stand-in (see ApiServer): the study list, study counts, picture books and word lists.
 * study.json seeds the tree of items (ParentId "0" is the home page; "songs" numbered audio items are added to it, so
 * it has more than one page of 15), the picture book 105 and the word list 106. The pictures (1x1 PNG) and audios
 * (a short silent WAV) they name are served at /files/NAME.
 * GetStudyItem_8_0.ashx: the children of ItemId, paged by CurrentPage/PageSize; HomeworkType 1 for a teacher, else 0;
 * AllowDownload 1. AddStudySituation.ashx counts a study per StudyId. GetDrawBook.ashx / getWordInfo.ashx: the book /
 * word list of id with absolute file URLs. UploadPictureBook.ashx keeps the book (BookDesc, BookAudioFile, and
 * PicFile1..PicNum or a known BookId) as a new book and answers its BookId and BookURL (the kept book's JSON).
 */
package com.norvetra.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class StudyApi {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    private final ApiServer server;
    private final JSONObject study;
    private final JSONArray items;
    /** StudyId -> how often it was studied */
    final Map<String, Integer> studyCounts = new HashMap<String, Integer>();
    private int nextBookId = 9001;

    private StudyApi(ApiServer server) throws IOException, JSONException {
        this.server = server;
        study = ApiServer.load("study.json");
        items = study.getJSONArray("items");
        for (int i = 1; i <= study.getInt("songs"); i++) {
            items.put(new JSONObject().put("ParentId", "0").put("Id", "50" + i).put("Title", "儿歌 " + i)
                    .put("FileType", 2).put("UrlPath", "files/song.mp3").put("Duration", "01:00"));
        }
        byte[] png = Base64.getDecoder().decode(PNG);
        for (int i = 0; i < study.getJSONArray("pictures").length(); i++) {
            server.files.put(study.getJSONArray("pictures").getString(i), png);
        }
        for (int i = 0; i < study.getJSONArray("audios").length(); i++) {
            server.files.put(study.getJSONArray("audios").getString(i), wav());
        }
    }

    static void register(final ApiServer server) {
        final StudyApi api;
        try {
            api = new StudyApi(server);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        server.register("GetStudyItem_8_0.ashx", api::studyList);
        server.register("AddStudySituation.ashx", api::studyCount);
        server.register("GetDrawBook.ashx", api::drawBook);
        server.register("getWordInfo.ashx", api::wordInfo);
        server.register("UploadPictureBook.ashx", api::uploadBook);
    }

    private JSONObject user(ApiServer.Request p) {
        return server.sessions.get(p.get("Key").isEmpty() ? p.get("key") : p.get("Key"));
    }

    private JSONObject studyList(ApiServer.Request p) throws JSONException {
        JSONObject user = user(p);
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        int page = Math.max(p.getInt("CurrentPage", 1), 1);
        int size = p.getInt("PageSize", 15);
        JSONArray children = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("ParentId").equals(p.get("ItemId"))) {
                children.put(items.getJSONObject(i));
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(children.length(), page * size); i++) {
            list.put(absolute(new JSONObject(children.getJSONObject(i).toString())));
        }
        return ApiServer.ok(new JSONObject().put("HomeworkType", user.optInt("PersonType") == 1 ? 1 : 0)
                .put("AllowDownload", 1).put("List", list));
    }

    private JSONObject studyCount(ApiServer.Request p) throws JSONException {
        if (user(p) == null) {
            return ApiServer.fail("请先登录");
        }
        Integer count = studyCounts.get(p.get("StudyId"));
        studyCounts.put(p.get("StudyId"), count == null ? 1 : count + 1);
        return ApiServer.ok(new JSONObject().put("StudyId", p.get("StudyId")).put("Count", studyCounts.get(p.get("StudyId"))));
    }

    private JSONObject drawBook(ApiServer.Request p) throws JSONException {
        if (user(p) == null) {
            return ApiServer.fail("请先登录");
        }
        JSONObject book = study.getJSONObject("books").optJSONObject(p.get("id"));
        return book == null ? ApiServer.fail("绘本不存在") : ApiServer.ok(absolute(new JSONObject(book.toString())));
    }

    private JSONObject wordInfo(ApiServer.Request p) throws JSONException {
        if (user(p) == null) {
            return ApiServer.fail("请先登录");
        }
        JSONArray words = study.getJSONObject("words").optJSONArray(p.get("id"));
        return words == null ? ApiServer.fail("单词不存在") : ApiServer.ok(absolute(new JSONArray(words.toString())));
    }

    /** a recorded book: its pages' pictures are the uploaded ones, or those of the known book BookId */
    private JSONObject uploadBook(ApiServer.Request p) throws JSONException {
        JSONObject user = user(p);
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        String audio = p.keep("BookAudioFile");
        if (audio.isEmpty() || p.get("BookDesc").isEmpty()) {
            return ApiServer.fail("绘本内容不完整");
        }
        JSONObject book = new JSONObject(p.get("BookDesc"));
        JSONArray content = book.optJSONArray("Content") == null ? new JSONArray() : book.getJSONArray("Content");
        JSONObject known = study.getJSONObject("books").optJSONObject(p.get("BookId"));
        for (int i = 0; i < content.length(); i++) {
            String photo = known != null ? server.url(known.getJSONArray("Content").getJSONObject(i).getString("Photo"))
                    : p.keep("PicFile" + (i + 1));
            if (photo.isEmpty()) {
                return ApiServer.fail("缺少图片 " + (i + 1));
            }
            content.getJSONObject(i).put("Photo", photo);
        }
        int bookId = nextBookId++;
        book.put("Content", content).put("AudioUrl", audio).put("Ver", "1")
                .put("Owner", user.getString("Id"));
        study.getJSONObject("books").put(String.valueOf(bookId), book);
        server.files.put("book" + bookId + ".json", book.toString().getBytes(StandardCharsets.UTF_8));
        return ApiServer.ok(new JSONObject().put("BookId", bookId).put("BookURL", server.url("files/book" + bookId + ".json")));
    }

    /** "files/x" values made absolute URLs of this server, at any depth */
    private Object absolute(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                object.put(key, absolute(object.get(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, absolute(array.get(i)));
            }
        } else if (value instanceof String) {
            return server.url((String) value);
        }
        return value;
    }

    /** a 0.1 s silent 8 kHz 8 bit mono WAV */
    private static byte[] wav() {
        int samples = 800;
        byte[] b = new byte[44 + samples];
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        int[] at = {0, 8, 12, 36};
        for (int t = 0; t < 4; t++) {
            System.arraycopy(tags[t].getBytes(StandardCharsets.US_ASCII), 0, b, at[t], 4);
        }
        int[][] ints = {{4, 36 + samples, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, 8000, 4}, {28, 8000, 4},
                {32, 1, 2}, {34, 8, 2}, {40, samples, 4}};
        for (int[] v : ints) {
            for (int i = 0; i < v[2]; i++) {
                b[v[0] + i] = (byte) (v[1] >> (8 * i));
            }
        }
        for (int i = 44; i < b.length; i++) {
            b[i] = (byte) 128;
        }
        return b;
    }
}
