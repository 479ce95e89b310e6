/*
 * Part of the API stand-in (see ApiServer): the album endpoints. Each picture of media.json's "album" (oldest first)
 * belongs to a user (UserId); getAlbumList groups the logged-in user's pictures by Title, newest first (paged by
 * PageIndex and PageSize when sent); deletePicture removes one of them; savePicture adds a picture by its URL.
 */
package com.norvetra.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class MediaApi {
    private final ApiServer server;
    private final JSONArray album;
    private int nextId = 1000;

    private MediaApi(ApiServer server) throws IOException, JSONException {
        this.server = server;
        album = ApiServer.load("media.json").getJSONArray("album");
    }

    static void register(final ApiServer server) {
        final MediaApi api;
        try {
            api = new MediaApi(server);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        server.register("getAlbumList.ashx", api::albumList);
        server.register("deletePicture.ashx", api::deletePicture);
        server.register("savePicture.ashx", api::savePicture);
    }

    /** Key[, PageIndex, PageSize]: [{Title, Images:[{Id, SmallImage, BigImage, Width, Height, CreateTime}]}] */
    private JSONObject albumList(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        JSONArray mine = new JSONArray();
        for (int i = album.length() - 1; i >= 0; i--) {
            if (album.getJSONObject(i).getString("UserId").equals(user.getString("Id"))) {
                mine.put(album.getJSONObject(i));
            }
        }
        int size = r.getInt("PageSize", mine.length());
        int from = (r.getInt("PageIndex", 1) - 1) * size;
        Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
        for (int i = Math.max(from, 0); i < Math.min(from + size, mine.length()); i++) {
            JSONObject picture = new JSONObject(mine.getJSONObject(i).toString());
            picture.put("SmallImage", server.url(picture.getString("SmallImage")));
            picture.put("BigImage", server.url(picture.getString("BigImage")));
            if (!groups.containsKey(picture.getString("Title"))) {
                groups.put(picture.getString("Title"), new JSONArray());
            }
            groups.get(picture.getString("Title")).put(picture);
        }
        JSONArray result = new JSONArray();
        for (Map.Entry<String, JSONArray> group : groups.entrySet()) {
            result.put(new JSONObject().put("Title", group.getKey()).put("Images", group.getValue()));
        }
        return ApiServer.ok(result);
    }

    /** Key, Id: removes one of the user's pictures */
    private JSONObject deletePicture(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        for (int i = 0; i < album.length(); i++) {
            JSONObject picture = album.getJSONObject(i);
            if (picture.optString("Id").equals(r.get("Id")) && picture.getString("UserId").equals(user.getString("Id"))) {
                album.remove(i);
                return ApiServer.ok("");
            }
        }
        return ApiServer.fail("图片不存在");
    }

    /** Key, ImageUrl: adds the picture to the user's album */
    private JSONObject savePicture(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        if (r.get("ImageUrl").isEmpty()) {
            return ApiServer.fail("图片地址为空");
        }
        Date now = new Date();
        album.put(new JSONObject().put("UserId", user.getString("Id")).put("Id", ++nextId)
                .put("Title", new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(now))
                .put("SmallImage", r.get("ImageUrl")).put("BigImage", r.get("ImageUrl")).put("Width", 0).put("Height", 0)
                .put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now)));
        return ApiServer.ok(new JSONObject().put("Id", nextId));
    }
}
