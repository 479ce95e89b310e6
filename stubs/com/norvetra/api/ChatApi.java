/*
 * Part of the API stand-in (see ApiServer): the chat endpoints. Contacts are the users sharing a class with the
 * caller (seed.json users and chat.json people); messages are kept per sender and receiver, seeded from chat.json
 * (the teacher 2001 to the parent 1001, one of them a photo with a voice served at /files/chat_voice.mp3). The
 * principal's mailbox (Mail* endpoints) keeps its own messages; mail to the mailbox goes to receiver "0".
 */
package com.norvetra.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

class ChatApi {
    private final ApiServer server;
    private final JSONObject chat;
    private int nextId;

    private ChatApi(ApiServer server) throws IOException {
        this.server = server;
        chat = ApiServer.load("chat.json");
        JSONArray messages = chat.optJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            nextId = Math.max(nextId, messages.optJSONObject(i).optInt("Id"));
        }
        server.files.put("chat_voice.mp3", "ID3 chat voice".getBytes(StandardCharsets.UTF_8));
    }

    static void register(final ApiServer server) {
        final ChatApi api;
        try {
            api = new ChatApi(server);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.register("GetTalkList_7_0.ashx", r -> api.talkList(r, "messages"));
        server.register("GetMailTalkList.ashx", r -> api.talkList(r, "mail"));
        server.register("GetChatList_7_0.ashx", r -> api.chatList(r, "messages"));
        server.register("GetMailChatList.ashx", r -> api.chatList(r, "mail"));
        server.register("AddChat_7_0.ashx", r -> api.addChat(r, "messages"));
        server.register("AddMailChat.ashx", r -> api.addChat(r, "mail"));
        server.register("ForwardChat.ashx", api::forward);
    }

    private JSONArray everyone() {
        JSONArray all = new JSONArray();
        JSONArray users = server.data.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            all.put(users.opt(i));
        }
        JSONArray people = chat.optJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            all.put(people.opt(i));
        }
        return all;
    }

    private static boolean inClass(JSONObject person, String classId) {
        JSONArray classes = person.optJSONArray("ClassList");
        return classes != null && ApiServer.find(classes, "Id", classId) != null;
    }

    /** a message of the conversation between me and other (mail: other "0" is the mailbox) */
    private static boolean between(JSONObject m, String me, String other, boolean group) {
        String sender = m.optString("SenderId");
        String receiver = m.optString("ReceiverId");
        if (group) {
            return receiver.equals(other);
        }
        return (sender.equals(me) && receiver.equals(other)) || (sender.equals(other) && receiver.equals(me))
                || (sender.equals(other) && receiver.equals("0"));
    }

    /** the message as the app reads it: sender's name and avatar, file addresses made absolute */
    private JSONObject out(JSONObject m, String me) throws JSONException {
        JSONObject o = new JSONObject(m.toString());
        JSONObject sender = ApiServer.find(everyone(), "Id", m.optString("SenderId"));
        o.put("SenderName", sender == null ? "校长信箱" : sender.optString("NickName"));
        o.put("SenderAvatar", sender == null ? "" : server.url(sender.optString("Avatar")));
        for (String field : new String[] { "Path", "SmallImage", "VoicePath" }) {
            o.put(field, server.url(m.optString(field)));
        }
        if (o.optString("ReceiverId").equals("0") && !o.optString("SenderId").equals(me)) {
            o.put("ReceiverId", me);
        }
        return o;
    }

    /** contacts by class: [{Id, ClassName, LinkList:[{UserId, UserName, Avatar, Content, FileType, Date, LastId}]}] */
    private JSONObject talkList(ApiServer.Request r, String store) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        String me = user.getString("Id");
        JSONArray messages = chat.getJSONArray(store);
        JSONArray groups = new JSONArray();
        JSONArray classes = user.optJSONArray("ClassList");
        for (int c = 0; classes != null && c < classes.length(); c++) {
            JSONObject clazz = classes.getJSONObject(c);
            JSONArray links = new JSONArray();
            JSONArray all = everyone();
            for (int i = 0; i < all.length(); i++) {
                JSONObject person = all.getJSONObject(i);
                String id = person.optString("Id");
                if (id.equals(me) || !inClass(person, clazz.optString("Id"))) {
                    continue;
                }
                JSONObject link = new JSONObject().put("UserId", id).put("UserName", person.optString("NickName"))
                        .put("Avatar", server.url(person.optString("Avatar"))).put("LastId", 0);
                for (int j = 0; j < messages.length(); j++) {
                    JSONObject m = messages.getJSONObject(j);
                    if (between(m, me, id, false) && m.optInt("Id") > link.optInt("LastId")) {
                        link.put("LastId", m.optInt("Id")).put("Content", m.optString("Content"))
                                .put("FileType", m.optInt("FileType")).put("Date", m.optString("Date"));
                    }
                }
                links.put(link);
            }
            groups.put(new JSONObject().put("Id", clazz.optString("Id")).put("ClassName", clazz.optString("Name"))
                    .put("LinkList", links));
        }
        return ApiServer.ok(groups);
    }

    /** the conversation with UserId (a class when Group is 1) after LastId */
    private JSONObject chatList(ApiServer.Request r, String store) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        String me = user.getString("Id");
        JSONArray messages = chat.getJSONArray(store);
        JSONArray result = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.optInt("Id") > r.getInt("LastId", 0) && between(m, me, r.get("UserId"), r.getInt("Group", 0) == 1)) {
                result.put(out(m, me));
            }
        }
        return ApiServer.ok(result);
    }

    private JSONObject add(String store, String sender, String receiver, int group, ApiServer.Request r)
            throws JSONException {
        JSONObject m = new JSONObject().put("Id", ++nextId).put("SenderId", sender).put("ReceiverId", receiver)
                .put("Group", group).put("FileType", r.getInt("FileType", 1)).put("Content", r.get("Content"))
                .put("Date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        chat.getJSONArray(store).put(m);
        return m;
    }

    /** a text (FileType 1) or a photo (FileType 2, upload File) to UserId; answers {Id, Date, Path, SmallImage} */
    private JSONObject addChat(ApiServer.Request r, String store) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        int fileType = r.getInt("FileType", 1);
        if (fileType == 2 && !r.uploads.containsKey("File")) {
            return ApiServer.fail("请选择图片");
        }
        if (fileType == 1 && r.get("Content").trim().isEmpty()) {
            return ApiServer.fail("内容不能为空");
        }
        JSONObject m = add(store, user.getString("Id"), r.get("UserId"), r.getInt("Group", 0), r);
        if (fileType == 2) {
            String path = r.keep("File");
            m.put("Path", path).put("SmallImage", path);
        }
        return ApiServer.ok(out(m, user.getString("Id")));
    }

    /** a picture book (Content name, BookId, Path share page, SmallImage cover) to UserIds and the GroupIds' members */
    private JSONObject forward(ApiServer.Request r) throws JSONException {
        JSONObject user = r.user();
        if (user == null) {
            return ApiServer.fail("请先登录");
        }
        String me = user.getString("Id");
        Set<String> to = new LinkedHashSet<String>();
        for (String id : r.get("UserIds").split(",")) {
            to.add(id.trim());
        }
        JSONArray all = everyone();
        for (String classId : r.get("GroupIds").split(",")) {
            for (int i = 0; i < all.length() && !classId.trim().isEmpty(); i++) {
                if (inClass(all.getJSONObject(i), classId.trim())) {
                    to.add(all.getJSONObject(i).optString("Id"));
                }
            }
        }
        to.remove("");
        to.remove(me);
        if (to.isEmpty()) {
            return ApiServer.fail("请选择班级或联系人");
        }
        for (String id : to) {
            add("messages", me, id, 0, r).put("BookId", r.get("BookId")).put("Path", r.get("Path"))
                    .put("SmallImage", r.get("SmallImage"));
        }
        return ApiServer.ok(new JSONObject().put("Count", to.size()));
    }
}
