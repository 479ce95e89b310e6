/*
 * Part of the API stand-in (see ApiServer): the Me-tab endpoints. Avatar upload, birthday and password change
 * update the logged-in user in seed.json's users (a later login sees them); the avatar file is kept and served
 * at /files/NAME. The vote list is made from the template in me.json (newest first, paged by CurrentPage and
 * PageSize).
 */
package com.norvetra.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

class MeApi {
    private final ApiServer server;
    private final JSONArray votes = new JSONArray();

    private MeApi(ApiServer server) throws IOException, JSONException {
        this.server = server;
        JSONObject vote = ApiServer.load("me.json").getJSONObject("votes");
        for (int id = vote.getInt("count"); id >= 1; id--) {
            votes.put(new JSONObject().put("Id", String.valueOf(id))
                    .put("Title", String.format(vote.getString("Title"), id))
                    .put("Content", vote.getString("Content"))
                    .put("Desc", String.format(vote.getString("Desc"), id * 3))
                    .put("Date", String.format("2026-%02d-%02d", 1 + (id - 1) / 28, 1 + (id - 1) % 28))
                    .put("ImgUrl", vote.getString("ImgUrl"))
                    .put("ShareUrl", String.format(vote.getString("ShareUrl"), id))
                    .put("Type", vote.getInt("Type")));
        }
    }

    static void register(final ApiServer server) {
        final MeApi api;
        try {
            api = new MeApi(server);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        server.register("UpdateHeadImg_7_0.ashx", api::updateAvatar);
        server.register("UpdateUserInfo_7_0.ashx", api::updateUserInfo);
        server.register("UpdatePassword_7_0.ashx", api::updatePassword);
        server.register("GetVoteList.ashx", api::voteList);
    }

    /** Key, file1: keeps the picture as the user's avatar */
    private JSONObject updateAvatar(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        String avatar = r.keep("file1");
        if (avatar.isEmpty()) {
            return ApiServer.fail("请选择头像");
        }
        user.put("Avatar", avatar);
        return ApiServer.ok(new JSONObject().put("Avatar", avatar));
    }

    /** Key, Birthday (yyyy-MM-dd) */
    private JSONObject updateUserInfo(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        if (!r.get("Birthday").matches("\\d{4}-\\d{2}-\\d{2}")) {
            return ApiServer.fail("生日格式有误");
        }
        user.put("Birthday", r.get("Birthday"));
        return ApiServer.ok("");
    }

    /** Key, OldHash (MD5 of user name and old password, as login), NewPassword */
    private JSONObject updatePassword(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        if (!ApiServer.md5(user.getString("UserName") + user.getString("Password")).equalsIgnoreCase(r.get("OldHash"))) {
            return ApiServer.fail("原密码错误");
        }
        if (r.get("NewPassword").length() < 6) {
            return ApiServer.fail("新密码至少需要6位");
        }
        user.put("Password", r.get("NewPassword"));
        return ApiServer.ok("");
    }

    /** key, CurrentPage (from 1), PageSize */
    private JSONObject voteList(ApiServer.Request r) throws JSONException {
        if (server.sessions.get(r.get("key")) == null) {
            return ApiServer.fail("请先登录");
        }
        int size = r.getInt("PageSize", 10);
        int from = (r.getInt("CurrentPage", 1) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < from + size && i < votes.length(); i++) {
            JSONObject vote = new JSONObject(votes.getJSONObject(i).toString());
            page.put(vote.put("ImgUrl", server.url(vote.getString("ImgUrl"))));
        }
        return ApiServer.ok(page);
    }
}
