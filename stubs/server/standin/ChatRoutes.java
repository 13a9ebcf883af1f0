package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the chat part of the app's server (com.ez08.module.chat: EzChatApi, the Drupal
 * entities entity_ezchat_dialog and entity_ezchat_msg, the member query, the follow lists the
 * pickers read and the fan list, all under {@code userapi}; file upload is the core part's). Chats with their
 * members (role, nickname in the chat, mute), messages, each user's last fetched message id,
 * follows, blocks and ratings are real state. A new message is pushed to the other members over
 * the push socket as {@code ez08.chat.message}; the app then pulls {@code chat_message_list},
 * which gives each user the messages of their chats after the id they last reported through
 * {@code mobile/update_pushinfo}. Membership changes post a notify message to the chat.
 * Routes that other parts of the server also serve (entity_node, the follow lists, the member
 * query, the dialog entity) answer null for requests that are not the chat's, so later routes
 * get them.
 */
public class ChatRoutes {
    public static final String PUSH_ACTION = "ez08.chat.message";
    /** The most messages one chat_message_list answer holds; the app asks again when it is full. */
    public static final int PAGE = 100;

    /** One member of a chat as the chat sees them. */
    public static class Member {
        public final String uid;
        /** "1" owner, "2" manager, "0" member. */
        public String role;
        /** The member's own name in this chat; empty for none. */
        public String nickname = "";
        public boolean mute;

        Member(String uid, String role) {
            this.uid = uid;
            this.role = role;
        }
    }

    /** A private or group chat. */
    public static class Chat {
        public final String id;
        public final boolean group;
        public final long created = System.currentTimeMillis() / 1000;
        public String creator;
        public String title;
        /** "1" live, "0" dissolved. */
        public String state = "1";
        public String tempId;
        public String membersUrl;
        /** The tips row (a JSON array as text), empty for none. */
        public String rel = "";
        public String avatarFid;
        public final Map<String, Member> members = Collections.synchronizedMap(new LinkedHashMap<>());

        Chat(String id, boolean group) {
            this.id = id;
            this.group = group;
        }

        public Member member(String uid) {
            return uid == null ? null : members.get(uid);
        }

        public List<String> uids() {
            synchronized (members) {
                return new ArrayList<>(members.keySet());
            }
        }
    }

    /** A message as stored: the body is the Base64 the app sent. */
    public static class Msg {
        public final String id;
        public final String chatId;
        public final String uid;
        public final String body;
        public final String tempId;
        public final String replyTo;
        public final long created = System.currentTimeMillis() / 1000;

        Msg(String id, String chatId, String uid, String body, String tempId, String replyTo) {
            this.id = id;
            this.chatId = chatId;
            this.uid = uid;
            this.body = body;
            this.tempId = tempId;
            this.replyTo = replyTo;
        }

        /** The body decoded: {"text":..,"image":..,"attachment":..,"notify":..}. */
        public JSONObject content() {
            try {
                return new JSONObject(new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final StandInServer server;
    public final Map<String, Chat> chats = new ConcurrentHashMap<>();
    public final List<Msg> messages = new CopyOnWriteArrayList<>();
    /** The last message id each user reported as fetched. */
    public final Map<String, Integer> lastFetched = new ConcurrentHashMap<>();
    /** The Xiaomi push registration id each user's phone reported. */
    public final Map<String, String> miRegIds = new ConcurrentHashMap<>();
    /** Whom each user follows, in order. */
    public final Map<String, Set<String>> follows = new ConcurrentHashMap<>();
    /** Whom each user has blocked: their messages to that user are refused. */
    public final Map<String, Set<String>> blocks = new ConcurrentHashMap<>();
    /** Ratings of customer service: title, target uid, rank, detail and the rating user. */
    public final List<Map<String, String>> ratings = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextChat = new AtomicInteger(101);
    private final AtomicInteger nextMsg = new AtomicInteger(1);
    private final AtomicInteger nextNode = new AtomicInteger(7001);

    public ChatRoutes(StandInServer s) {
        server = s;
        s.parts.put(ChatRoutes.class, this);
        s.route("GET", "/chat_message_list", r -> messageList(r));
        s.route("POST", "/mobile/update_pushinfo", r -> updatePushInfo(r));
        s.route("POST", "/entity_ezchat_msg", r -> createMessage(r));
        s.route("POST", "/ezchat/get_chatid", r -> getChatId(r));
        s.route("POST", "/entity_ezchat_dialog", r -> createGroup(r));
        s.route("GET", "/entity_ezchat_dialog/(\\w+)", r -> getChat(r));
        s.route("PUT", "/entity_ezchat_dialog/(\\w+)", r -> updateChat(r));
        s.route("GET", "/query_userinfo_by_chatid", r -> chatMembers(r));
        s.route("POST", "/ezchat/update_chat_userinfo", r -> updateMemberConfig(r));
        s.route("POST", "/ezchat/update_members", r -> updateMembers(r));
        s.route("POST", "/ezchat/set_manager", r -> setManager(r));
        s.route("POST", "/ezchat/transfer_group", r -> transferGroup(r));
        s.route("POST", "/ezchat/dissolution_group", r -> dissolveGroup(r));
        s.route("GET", "/qz-follow-list", r -> followList(r, r.query.get("username"), false));
        s.route("GET", "/qz-followed-list", r -> followList(r, r.query.get("username"), true));
        s.route("GET", "/followList", r -> followList(r, r.query.get("username"), false));
        s.route("POST", "/entity_node", r -> rate(r));
    }

    /** The chat part of a running stand-in server. */
    public static ChatRoutes of(StandInServer s) {
        return s.part(ChatRoutes.class);
    }

    // ---------------------------------------------------------------- state the tests set up

    /** A chat made on the server side: the first user owns it; a private chat has two members. */
    public Chat addChat(boolean group, String title, StandInServer.User owner, StandInServer.User... others) {
        Chat chat = new Chat(String.valueOf(nextChat.getAndIncrement()), group);
        chat.creator = owner.uid;
        chat.title = title;
        chat.tempId = "T" + System.currentTimeMillis();
        chat.membersUrl = "/userapi/qz-follow-list?username=" + owner.mobile + "&page=0";
        chat.members.put(owner.uid, new Member(owner.uid, group ? "1" : "0"));
        for (StandInServer.User u : others) {
            chat.members.put(u.uid, new Member(u.uid, "0"));
        }
        chats.put(chat.id, chat);
        return chat;
    }

    /** A message from a member, stored and pushed as the app's own sending would be. */
    public Msg post(Chat chat, StandInServer.User from, JSONObject content) {
        return store(chat, from.uid, Base64.getMimeEncoder().encodeToString(content.toString().getBytes(StandardCharsets.UTF_8)),
                "T" + System.currentTimeMillis(), null);
    }

    public void follow(StandInServer.User who, StandInServer.User... whom) {
        Set<String> set = follows.computeIfAbsent(who.uid, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        for (StandInServer.User u : whom) set.add(u.uid);
    }

    /** The uids of the users who follow the user. */
    public List<String> followers(String uid) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Set<String>> f : follows.entrySet()) {
            if (f.getValue().contains(uid)) out.add(f.getKey());
        }
        return out;
    }

    public void block(StandInServer.User who, StandInServer.User whom) {
        blocks.computeIfAbsent(who.uid, k -> Collections.synchronizedSet(new LinkedHashSet<>())).add(whom.uid);
    }

    public void unblock(StandInServer.User who, StandInServer.User whom) {
        Set<String> set = blocks.get(who.uid);
        if (set != null) set.remove(whom.uid);
    }

    /** The messages of a chat, oldest first. */
    public List<Msg> messagesOf(String chatId) {
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages) {
            if (m.chatId.equals(chatId)) list.add(m);
        }
        return list;
    }

    // ---------------------------------------------------------------- messages

    private Msg store(Chat chat, String uid, String body, String tempId, String replyTo) {
        Msg msg = new Msg(String.valueOf(nextMsg.getAndIncrement()), chat.id, uid, body, tempId, replyTo);
        messages.add(msg);
        for (String member : chat.uids()) {
            if (member.equals(uid)) continue;
            try {
                server.push.push(member, PUSH_ACTION, new JSONObject().put("chatid", chat.id).put("msgid", msg.id).toString());
            } catch (Exception e) {
                // the member is not connected; the next pull brings the message
            }
        }
        return msg;
    }

    private Msg notify(Chat chat, String uid, String text) throws JSONException {
        return store(chat, uid, Base64.getMimeEncoder().encodeToString(new JSONObject().put("notify", text).toString()
                .getBytes(StandardCharsets.UTF_8)), "T" + System.currentTimeMillis(), null);
    }

    private StandInServer.Reply messageList(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied(null);
        String uid = r.session.user.uid;
        int after = lastFetched.getOrDefault(uid, 0);
        JSONArray list = new JSONArray();
        for (Msg m : messages) {
            Chat chat = chats.get(m.chatId);
            if (Integer.parseInt(m.id) <= after || chat == null || chat.member(uid) == null) continue;
            JSONObject o = new JSONObject();
            o.put("id", m.id);
            o.put("uid", m.uid);
            o.put("created", String.valueOf(m.created));
            o.put("field_ezd_chatid", m.chatId);
            o.put("field_ezd_msg", m.body);
            o.put("field_ezd_replyto", m.replyTo == null ? new JSONArray() : m.replyTo);
            o.put("field_ezd_tempid", m.tempId == null ? new JSONArray() : m.tempId);
            o.put("field_ez_participator", new JSONArray(chat.uids()));
            list.put(o);
            if (list.length() == PAGE) break;
        }
        return StandInServer.Reply.json(list);
    }

    private StandInServer.Reply updatePushInfo(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied(null);
        String last = r.form.get("lastmsgid");
        if (last != null && last.matches("\\d+")) {
            lastFetched.put(r.session.user.uid, Integer.parseInt(last));
        }
        if (r.form.get("miregid") != null) miRegIds.put(r.session.user.uid, r.form.get("miregid"));
        return StandInServer.Reply.json(new JSONObject().put("state", true));
    }

    private StandInServer.Reply createMessage(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied(null);
        String uid = r.session.user.uid;
        Chat chat = chats.get(String.valueOf(r.form.get("field_ezd_chatid[und][0][target_id]")));
        String body = r.form.get("field_ezd_msg[und][0][value]");
        if (chat == null) return StandInServer.Reply.error(404, "会话不存在");
        if (body == null || body.trim().isEmpty()) return StandInServer.Reply.error(406, "消息内容不能为空");
        if (!"1".equals(chat.state)) return StandInServer.Reply.error(406, "群聊已解散");
        if (chat.member(uid) == null) return StandInServer.Reply.error(403, "你已不在该群聊中");
        for (String other : chat.uids()) {
            Set<String> blocked = blocks.get(other);
            if (!other.equals(uid) && blocked != null && blocked.contains(uid)) {
                return StandInServer.Reply.error(403, "消息已被对方屏蔽");
            }
        }
        Msg msg = store(chat, uid, body, r.form.get("field_ezd_tempid[und][0][value]"), r.form.get("field_ezd_replyto[und][0][value]"));
        JSONObject o = new JSONObject();
        o.put("id", msg.id);
        o.put("uid", uid);
        o.put("type", "ezchat_msg");
        o.put("title", r.form.get("title"));
        o.put("created", msg.created);
        o.put("field_ezd_msg", StandInServer.und(msg.body));
        o.put("field_ezd_chatid", targets(Collections.singletonList(chat.id)));
        o.put("field_ezd_tempid", msg.tempId == null ? new JSONArray() : StandInServer.und(msg.tempId));
        return StandInServer.Reply.json(o);
    }

    // ---------------------------------------------------------------- chats

    /** The private chat of two users, made on first use with the given temp id. */
    public Chat privateChat(StandInServer.User from, StandInServer.User target, String tempId) {
        Chat found = null;
        for (Chat c : chats.values()) {
            if (!c.group && c.members.size() == 2 && c.member(from.uid) != null && c.member(target.uid) != null) found = c;
        }
        if (found == null) {
            found = addChat(false, null, from, target);
            found.tempId = tempId;
            found.membersUrl = "/userapi/query_userinfo_by_chatid?chatid=" + found.id;
        }
        return found;
    }

    /** The private chat of two users, made on first use; the title each one sees is the other's name. */
    private StandInServer.Reply getChatId(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied(null);
        String from = r.session.user.uid;
        if (r.form.get("fromuid") != null && !from.equals(r.form.get("fromuid"))) return denied(r.session);
        StandInServer.User target = server.users.get(String.valueOf(r.form.get("targetuid")));
        if (target == null) return StandInServer.Reply.error(404, "用户不存在");
        if (target.uid.equals(from)) return StandInServer.Reply.error(406, "不能和自己聊天");
        Chat found = privateChat(r.session.user, target, r.form.get("tempid"));
        JSONObject o = new JSONObject();
        o.put("id", found.id);
        o.put("created", found.created);
        o.put("title", titleFor(found, from));
        o.put("field_ezd_avatar", avatar(found));
        return StandInServer.Reply.json(o);
    }

    private StandInServer.Reply createGroup(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied(null);
        StandInServer.User me = r.session.user;
        Chat chat = new Chat(String.valueOf(nextChat.getAndIncrement()), true);
        chat.creator = me.uid;
        chat.title = r.form.get("title");
        chat.tempId = r.form.containsKey("field_ezd_tempid") ? r.form.get("field_ezd_tempid") : r.form.get("field_ezd_tempid[und][0][value]");
        chat.membersUrl = r.form.get("field_ezd_members_url[und][0][value]");
        if (chat.membersUrl == null) chat.membersUrl = "/userapi/query_userinfo_by_chatid?chatid=" + chat.id;
        chat.avatarFid = r.form.get("field_ezd_avatar[und][0][fid]");
        chat.members.put(me.uid, new Member(me.uid, "1"));
        for (int i = 0; r.form.containsKey("field_ezd_participators[und][" + i + "][target_id]"); i++) {
            String uid = r.form.get("field_ezd_participators[und][" + i + "][target_id]");
            if (server.users.get(uid) == null) return StandInServer.Reply.error(406, "用户" + uid + "不存在");
            if (chat.member(uid) == null) chat.members.put(uid, new Member(uid, "0"));
        }
        if (chat.members.size() < 2) return StandInServer.Reply.error(406, "群聊至少需要两名成员");
        if (chat.title == null || chat.title.isEmpty()) chat.title = names(chat.uids());
        chats.put(chat.id, chat);
        notify(chat, me.uid, me.nickname + "创建了群聊");
        return StandInServer.Reply.json(node(chat, me.uid));
    }

    private StandInServer.Reply getChat(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied(null);
        Chat chat = chats.get(r.group(1));
        if (chat == null) return null;
        return StandInServer.Reply.json(node(chat, r.session.user.uid));
    }

    /** Rename and avatar by the owner or a manager; the tips row by any member. */
    private StandInServer.Reply updateChat(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied(null);
        String uid = r.session.user.uid;
        Chat chat = chats.get(r.group(1));
        if (chat == null) return null;
        Member me = chat.member(uid);
        if (me == null) return denied(r.session);
        boolean admin = "1".equals(me.role) || "2".equals(me.role);
        String title = r.form.get("title");
        if (title != null && !title.equals(chat.title) && chat.group) {
            if (!admin) return denied(r.session);
            if (title.trim().isEmpty()) return StandInServer.Reply.error(406, "群名称不能为空");
            chat.title = title;
            notify(chat, uid, r.session.user.nickname + "修改群名为“" + title + "”");
        }
        String fid = r.form.get("field_ezd_avatar[und][0][fid]");
        if (fid != null) {
            if (!admin) return denied(r.session);
            chat.avatarFid = fid;
        } else if ("".equals(r.form.get("field_ezd_avatar")) && admin) {
            chat.avatarFid = null;
        }
        if (r.form.containsKey("field_ezd_rel")) {
            chat.rel = r.form.get("field_ezd_rel");
        } else if (r.form.containsKey("field_ezd_rel[und][0][value]")) {
            chat.rel = r.form.get("field_ezd_rel[und][0][value]");
        }
        return StandInServer.Reply.json(node(chat, uid));
    }

    /** The chat node as the given user sees it. */
    private JSONObject node(Chat chat, String viewer) throws JSONException {
        Member me = chat.member(viewer);
        JSONObject o = new JSONObject();
        o.put("id", chat.id);
        o.put("uid", chat.creator);
        o.put("type", "ezchat_dialog");
        o.put("title", titleFor(chat, viewer));
        o.put("created", String.valueOf(chat.created));
        o.put("field_ezd_avatar", avatar(chat));
        o.put("field_ezd_state", StandInServer.und(chat.state));
        o.put("field_ezd_chat_type", StandInServer.und(chat.group ? "1" : "0"));
        o.put("field_ezd_members_url", StandInServer.und(chat.membersUrl));
        o.put("field_ezd_rel", chat.rel == null || chat.rel.isEmpty() ? new JSONArray() : StandInServer.und(chat.rel));
        o.put("field_ezd_creator", targets(Collections.singletonList(chat.creator)));
        o.put("field_ezd_participators", targets(chat.uids()));
        o.put("field_ezd_tempid", chat.tempId == null ? new JSONArray() : StandInServer.und(chat.tempId));
        o.put("field_ezd_role", me == null ? "" : me.role);
        o.put("field_ezd_valid", me == null ? "0" : "1");
        o.put("field_ezd_nickname", me == null ? "" : me.nickname);
        o.put("field_ezd_mute", me != null && me.mute ? "1" : "0");
        return o;
    }

    private String titleFor(Chat chat, String viewer) {
        if (chat.group) return chat.title;
        for (String uid : chat.uids()) {
            StandInServer.User u = server.users.get(uid);
            if (!uid.equals(viewer) && u != null) return u.nickname;
        }
        return chat.title == null ? "" : chat.title;
    }

    private Object avatar(Chat chat) throws JSONException {
        CoreRoutes.StoredFile file = chat.avatarFid == null ? null : server.part(CoreRoutes.class).files.get(chat.avatarFid);
        if (file == null) return new JSONArray();
        return new JSONObject().put("und", new JSONArray().put(file.toJson()));
    }

    private static JSONObject targets(List<String> ids) throws JSONException {
        JSONArray und = new JSONArray();
        for (String id : ids) und.put(new JSONObject().put("target_id", id));
        return new JSONObject().put("und", und);
    }

    private String names(List<String> uids) {
        StringBuilder sb = new StringBuilder();
        for (String uid : uids) {
            StandInServer.User u = server.users.get(uid);
            if (u == null) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(u.nickname);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- members

    /** A user as the member query and the follow lists give it. */
    private JSONObject userEntity(StandInServer.User u, Member m) throws JSONException {
        JSONObject o = u.toJson();
        o.put("field_ezd_nickname", m == null || m.nickname.isEmpty() ? u.nickname : m.nickname);
        o.put("field_ezd_role", m == null ? "0" : m.role);
        String avatar = CoreRoutes.avatarUrl(u);
        o.put("field_user_avatar", avatar.isEmpty() ? new JSONArray() : avatar);
        return o;
    }

    private StandInServer.Reply chatMembers(StandInServer.Request r) throws JSONException {
        Chat chat = chats.get(String.valueOf(r.query.get("chatid")));
        if (chat == null) return null;
        if (r.session == null) return denied(null);
        String only = r.query.get("uid");
        JSONArray list = new JSONArray();
        for (String uid : chat.uids()) {
            StandInServer.User u = server.users.get(uid);
            if (u == null || (only != null && !only.equals(uid))) continue;
            list.put(userEntity(u, chat.member(uid)));
        }
        return StandInServer.Reply.json(list);
    }

    private StandInServer.Reply updateMemberConfig(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied(null);
        Chat chat = chats.get(String.valueOf(r.form.get("chatid")));
        Member me = chat == null ? null : chat.member(r.session.user.uid);
        if (me == null) return state(false, "你不在该群聊中");
        String nickname = r.form.get("nickname");
        String mute = r.form.get("muteflag");
        if (nickname != null) {
            if (nickname.trim().isEmpty()) return state(false, "昵称不能为空");
            me.nickname = nickname;
        }
        if (mute != null) me.mute = "1".equals(mute);
        return state(true, "设置成功");
    }

    /** Add (type 0) or remove (type 1) members; anyone may remove themselves, which is quitting. */
    private StandInServer.Reply updateMembers(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied(null);
        StandInServer.User me = r.session.user;
        JSONObject body = new JSONObject(r.bodyText());
        Chat chat = chats.get(body.optString("chatid"));
        if (chat == null) return state(false, "会话不存在");
        Member mine = chat.member(me.uid);
        if (mine == null || !chat.group || !"1".equals(chat.state)) return denied(r.session);
        JSONArray ids = body.optJSONArray("memberids");
        List<String> uids = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) uids.add(String.valueOf(ids.get(i)));
        if (uids.isEmpty()) return state(false, "请选择成员");
        boolean admin = "1".equals(mine.role) || "2".equals(mine.role);
        if ("0".equals(body.optString("type"))) {
            if (!admin) return denied(r.session);
            List<String> added = new ArrayList<>();
            for (String uid : uids) {
                if (server.users.get(uid) == null) return state(false, "用户" + uid + "不存在");
            }
            for (String uid : uids) {
                if (chat.member(uid) == null) {
                    chat.members.put(uid, new Member(uid, "0"));
                    added.add(uid);
                }
            }
            if (!added.isEmpty()) notify(chat, me.uid, me.nickname + "邀请" + names(added) + "加入了群聊");
            return state(true, "添加成功");
        }
        if (uids.size() == 1 && uids.get(0).equals(me.uid)) {
            if ("1".equals(mine.role)) return state(false, "群主不能退出群聊，请先转让群主");
            chat.members.remove(me.uid);
            notify(chat, me.uid, me.nickname + "退出了群聊");
            return state(true, "已退出群聊");
        }
        if (!admin) return denied(r.session);
        List<String> removed = new ArrayList<>();
        for (String uid : uids) {
            Member m = chat.member(uid);
            if (m == null || uid.equals(me.uid)) continue;
            if ("1".equals(m.role) || ("2".equals(m.role) && !"1".equals(mine.role))) return denied(r.session);
            removed.add(uid);
        }
        if (removed.isEmpty()) return state(false, "所选用户不在群聊中");
        String names = names(removed);
        for (String uid : removed) chat.members.remove(uid);
        notify(chat, me.uid, me.nickname + "将" + names + "移出了群聊");
        return state(true, "移除成功");
    }

    private StandInServer.Reply setManager(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied(null);
        Chat chat = chats.get(String.valueOf(r.form.get("chatid")));
        Member mine = chat == null ? null : chat.member(r.session.user.uid);
        if (mine == null || !"1".equals(mine.role)) return denied(r.session);
        Member m = chat.member(r.form.get("memberid"));
        String role = r.form.get("role");
        if (m == null) return state(false, "该用户不在群聊中");
        if (m == mine || !("2".equals(role) || "0".equals(role))) return state(false, "无法设置该角色");
        m.role = role;
        return state(true, "2".equals(role) ? "已设为管理员" : "已取消管理员");
    }

    private StandInServer.Reply transferGroup(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied(null);
        Chat chat = chats.get(String.valueOf(r.form.get("chatid")));
        Member mine = chat == null ? null : chat.member(r.session.user.uid);
        if (mine == null || !"1".equals(mine.role)) return denied(r.session);
        Member m = chat.member(r.form.get("memberid"));
        if (m == null || m == mine) return state(false, "该用户不在群聊中");
        m.role = "1";
        mine.role = "0";
        chat.creator = m.uid;
        return state(true, "转让成功");
    }

    private StandInServer.Reply dissolveGroup(StandInServer.Request r) throws JSONException {
        if (r.session == null) return denied(null);
        Chat chat = chats.get(String.valueOf(r.form.get("chatid")));
        Member mine = chat == null ? null : chat.member(r.session.user.uid);
        if (mine == null || !"1".equals(mine.role) || !chat.group) return denied(r.session);
        notify(chat, mine.uid, r.session.user.nickname + "解散了群聊");
        chat.state = "0";
        return state(true, "群聊已解散");
    }

    // ---------------------------------------------------------------- files, follows, ratings

    /**
     * The users a user (by login name) follows, or (fans) who follows the user, 20 a page, the nickname
     * plain as the list cells read it; null for users this part does not know.
     */
    private StandInServer.Reply followList(StandInServer.Request r, String username, boolean fans) throws JSONException {
        StandInServer.User who = null;
        for (StandInServer.User u : server.users.values()) {
            if (u.mobile.equals(username)) who = u;
        }
        if (who == null) return null;
        if (r.session == null) return denied(null);
        int page = 0;
        try {
            page = Integer.parseInt(String.valueOf(r.query.get("page")));
        } catch (NumberFormatException ignored) {
        }
        List<String> uids = fans ? followers(who.uid) : new ArrayList<>(follows.getOrDefault(who.uid, Collections.emptySet()));
        JSONArray list = new JSONArray();
        for (int i = page * 20; i < uids.size() && i < page * 20 + 20; i++) {
            StandInServer.User u = server.users.get(uids.get(i));
            if (u != null) list.put(listed(u));
        }
        return StandInServer.Reply.json(list);
    }

    /** A user as the pickers' lists give it, the nickname plain as the list cells read it. */
    JSONObject listed(StandInServer.User u) throws JSONException {
        return userEntity(u, null).put("field_nickname", u.nickname);
    }

    /** A rating of customer service (an entity_node of type user_evaluation); other nodes are not the chat's. */
    private StandInServer.Reply rate(StandInServer.Request r) throws JSONException {
        if (!"user_evaluation".equals(r.form.get("type"))) return null;
        if (r.session == null) return denied(null);
        String target = r.form.get("field_user_eval_uid[und][0][value]");
        String rank = r.form.get("field_user_eval_rank[und][0][value]");
        String detail = r.form.get("field_user_eval_detail[und][0][value]");
        if (target == null || server.users.get(target) == null) return StandInServer.Reply.error(406, "评价对象不存在");
        if (!"好评".equals(rank) && !"中评".equals(rank) && !"差评".equals(rank)) return StandInServer.Reply.error(406, "评价等级不正确");
        if (detail == null || detail.trim().isEmpty()) return StandInServer.Reply.error(406, "评价内容不能为空");
        Map<String, String> rating = new LinkedHashMap<>();
        rating.put("nid", String.valueOf(nextNode.getAndIncrement()));
        rating.put("uid", r.session.user.uid);
        rating.put("title", r.form.get("title"));
        rating.put("target", target);
        rating.put("rank", rank);
        rating.put("detail", detail);
        ratings.add(rating);
        JSONObject o = new JSONObject();
        o.put("nid", rating.get("nid"));
        o.put("id", rating.get("nid"));
        o.put("type", "user_evaluation");
        o.put("uid", rating.get("uid"));
        o.put("title", rating.get("title"));
        return StandInServer.Reply.json(o);
    }

    // ---------------------------------------------------------------- answers

    private static StandInServer.Reply state(boolean ok, String msg) throws JSONException {
        return StandInServer.Reply.json(new JSONObject().put("state", ok).put("msg", msg));
    }

    private static StandInServer.Reply denied(StandInServer.Session session) {
        return StandInServer.Reply.error(403, "Access denied for user " + (session == null ? "anonymous" : session.user.uid));
    }
}
