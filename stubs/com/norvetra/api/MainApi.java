/*
 * Part of the API stand-in (see ApiServer): the main screen's endpoints. The Home, Jx and Me function lists
 * come from main.json; a row's New is 1 when its function type is unread for the user ("unread", by user Id).
 * GetNewList answers each tab's count: Home and Me from the unread types, Jx from the circle and talk LastIds
 * newer than the client's JxCircleId/JxTalkId. GetNewVersion answers the apk URL (a small fake apk served at
 * /files/NAME) when the client's Version is older than main.json's "version".
 */
package com.norvetra.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class MainApi {
    private final ApiServer server;
    private final JSONObject main;

    private MainApi(ApiServer server) throws IOException, JSONException {
        this.server = server;
        main = ApiServer.load("main.json");
        JSONObject version = main.getJSONObject("version");
        server.files.put(version.getString("File"),
                ("fake apk " + version.getString("Version")).getBytes(StandardCharsets.UTF_8));
    }

    static void register(final ApiServer server) {
        final MainApi api;
        try {
            api = new MainApi(server);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        server.register("GetHomePage_7_0.ashx", r -> api.list(r.user(), "home", false));
        server.register("GetJxList_7_1.ashx", r -> api.list(server.sessions.get(r.get("key")), "jx", true));
        server.register("GetMeList.ashx", r -> api.list(server.sessions.get(r.get("key")), "me", true));
        server.register("GetNewList_7_1.ashx", api::newList);
        server.register("GetNewVersion.ashx", api::newVersion);
    }

    /** the function types unread for the user */
    private JSONArray unread(JSONObject user) throws JSONException {
        JSONArray types = main.getJSONObject("unread").optJSONArray(user.getString("Id"));
        return types == null ? new JSONArray() : types;
    }

    private static boolean contains(JSONArray array, int value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    /** rows with New set from the unread types; grouped lists are arrays of groups */
    private JSONObject list(JSONObject user, String name, boolean grouped) throws JSONException {
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        JSONArray unread = unread(user);
        JSONArray result = new JSONArray(main.getJSONArray(name).toString());
        for (int i = 0; i < result.length(); i++) {
            JSONArray rows = grouped ? result.getJSONArray(i) : new JSONArray().put(result.getJSONObject(i));
            for (int j = 0; j < rows.length(); j++) {
                rows.getJSONObject(j).put("New", contains(unread, rows.getJSONObject(j).getInt("Type")) ? 1 : 0);
            }
        }
        return ApiServer.ok(result);
    }

    /** Key, JxCircleId, JxTalkId: [{Id: tab index, New: count}] */
    private JSONObject newList(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        JSONArray unread = unread(user);
        int home = 0;
        for (int i = 0; i < main.getJSONArray("home").length(); i++) {
            home += contains(unread, main.getJSONArray("home").getJSONObject(i).getInt("Type")) ? 1 : 0;
        }
        int jx = 0;
        int me = 0;
        for (String name : new String[]{"jx", "me"}) {
            JSONArray groups = main.getJSONArray(name);
            for (int i = 0; i < groups.length(); i++) {
                for (int j = 0; j < groups.getJSONArray(i).length(); j++) {
                    JSONObject row = groups.getJSONArray(i).getJSONObject(j);
                    int type = row.getInt("Type");
                    if (name.equals("me")) {
                        me += contains(unread, type) ? 1 : 0;
                    } else if (type == 4 && row.getInt("LastId") > r.getInt("JxCircleId", 0)
                            || type == 3 && row.getInt("LastId") > r.getInt("JxTalkId", 0)) {
                        jx++;
                    }
                }
            }
        }
        JSONArray result = new JSONArray();
        int[] counts = {home, 0, jx, me};
        for (int i = 0; i < counts.length; i++) {
            result.put(new JSONObject().put("Id", i).put("New", counts[i]));
        }
        return ApiServer.ok(result);
    }

    /** Key, ClientType, Version: the new apk's URL when Version is older, else an empty Url */
    private JSONObject newVersion(ApiServer.Request r) throws JSONException {
        JSONObject version = main.getJSONObject("version");
        boolean older = compare(r.get("Version"), version.getString("Version")) < 0;
        return ApiServer.ok(new JSONObject().put("Url", older ? server.url("files/" + version.getString("File")) : ""));
    }

    /** dotted version numbers compared part by part */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = part(x, i) - part(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
