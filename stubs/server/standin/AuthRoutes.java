package standin;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account part of the app's server (com.ez08.module.auth: AuthApi under
 * {@code userapi}): SMS codes, quick login/registration (register_login), registration,
 * password reset and change, own profile edits, the agreement and about pages, bound accounts
 * (phone, WeChat, Weibo) and the Zhima credit page. Users, sessions,
 * passwords and codes are real state; a code is made here at random and kept in
 * {@link StandInServer#smsCodes} (the tests read it there, as a phone would receive it).
 * Refusals whose text the app matches on the body come as a one-element JSON array written with
 * {@code \\uXXXX} escapes, as the real server's JSON encoder writes them.
 */
public class AuthRoutes {
    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    /** The users each inviter brought in: new uid to the inviter's uid. */
    public final Map<String, String> invitedBy = new ConcurrentHashMap<>();
    /** The agreement and about pages that the register screen and the settings open, by name: title and text. */
    public final Map<String, String[]> pages = new ConcurrentHashMap<>();

    public AuthRoutes(StandInServer s) {
        server = s;
        pages.put("service", new String[]{"服务协议", "使用本软件即表示你同意按本协议使用本软件提供的服务。"});
        pages.put("secret", new String[]{"隐私协议", "我们只为提供服务收集必要的信息，不会向第三方出售你的个人信息。"});
        pages.put("about", new String[]{"关于我们", "为医生和患者提供病历、处方、随访、预约和在线交流的服务。"});
        s.route("POST", "/mobile/send_sms_code", r -> sendSmsCode(r));
        s.route("POST", "/mobile/verify_sms_code", r -> verifySmsCode(r));
        s.route("POST", "/mobile/verify_smscode_and_invitecode", r -> verify2Code(r));
        s.route("POST", "/mobile/register_login", r -> registerLogin(r));
        s.route("POST", "/mobile/register", r -> register(r));
        s.route("POST", "/mobile/reset_password", r -> resetPassword(r));
        s.route("POST", "/mobile/modify_pass", r -> modifyPass(r));
        s.route("PUT", "/user/(\\w+)", r -> updateUser(r));
        s.route("GET", "/agreement/(\\w+)", r -> page(r));
        s.route("GET", "/address_list", r -> addressList(r));
        s.route("GET", "/defriend_list", r -> blackList(r));
        s.route("POST", "/userfollow/defriend", r -> block(r, true));
        s.route("POST", "/userfollow/friend", r -> block(r, false));
        s.route("POST", "/mobile/related_account_unbinding", r -> unbind(r));
        s.route("POST", "/mobile/mobile_binding", r -> bindMobile(r));
        s.route("POST", "/mobile/wechat_binding", r -> bindWeChat(r));
        s.route("POST", "/mobile/weibo_binding", r -> bindWeibo(r));
        s.route("GET", "/zmxy/zmop/zmxy.php", r -> zhima(r));
        s.parts.put(AuthRoutes.class, this);
    }

    /** The Zhima credit checks asked for, by uid: the name and ID card number sent. */
    public final Map<String, String[]> zhimaChecks = new ConcurrentHashMap<>();

    /** The mobile number bound to a user (field_mobile, "" once unbound), or their own while none was set. */
    public String mobileOf(StandInServer.User u) {
        Object bound = u.fields.get("field_mobile");
        if (bound instanceof JSONObject) {
            org.json.JSONArray und = ((JSONObject) bound).optJSONArray("und");
            if (und != null && und.length() > 0) return und.optJSONObject(0).optString("value");
        }
        return bound == null ? u.mobile : "";
    }

    /** Binds a phone number to the session user, with the code sent to that number. */
    private StandInServer.Reply bindMobile(StandInServer.Request r) {
        StandInServer.Session session = signedIn(r);
        if (session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        String mobile = r.form.get("mobile");
        if (!validMobile(mobile) || !codeMatches(mobile, r.form.get("smscode"))) {
            return refused("手机号或验证码不正确");
        }
        if (byMobile(mobile) != null) return refused("该手机号已使用");
        server.smsCodes.remove(mobile);
        session.user.fields.put("field_mobile", StandInServer.und(mobile));
        return StandInServer.Reply.json(new org.json.JSONArray().put(true));
    }

    /** Binds the WeChat account (unionid and profile) to the session user. */
    private StandInServer.Reply bindWeChat(StandInServer.Request r) throws org.json.JSONException {
        StandInServer.Session session = signedIn(r);
        if (session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        String unionid = r.form.get("unionid");
        if (unionid == null || unionid.isEmpty()) return StandInServer.Reply.error(406, "unionid is required");
        for (StandInServer.User u : server.users.values()) {
            Object w = u.fields.get("wechat");
            if (w instanceof JSONObject && unionid.equals(((JSONObject) w).optString("unionid"))) {
                return StandInServer.Reply.error(406, u == session.user ? "该微信号已绑定" : "该微信号已绑定到其他账号");
            }
        }
        JSONObject wechat = new JSONObject();
        for (String key : new String[]{"unionid", "nickname", "sex", "province", "city", "country", "headimgurl"}) {
            wechat.put(key, r.form.containsKey(key) ? r.form.get(key) : "");
        }
        session.user.fields.put("wechat", wechat);
        return StandInServer.Reply.json(new org.json.JSONArray().put(true));
    }

    /** Binds the Weibo account (its id) to the session user. */
    private StandInServer.Reply bindWeibo(StandInServer.Request r) {
        StandInServer.Session session = signedIn(r);
        if (session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        String weiboid = r.form.get("weiboid");
        if (weiboid == null || weiboid.isEmpty()) return StandInServer.Reply.error(406, "weiboid is required");
        for (StandInServer.User u : server.users.values()) {
            if (u != session.user && String.valueOf(u.fields.get("field_user_weiboid")).equals(StandInServer.und(weiboid).toString())) {
                return refused("该微博号已绑定到其他drupal账号");
            }
        }
        session.user.fields.put("field_user_weiboid", StandInServer.und(weiboid));
        return StandInServer.Reply.json(new org.json.JSONArray().put(true));
    }

    /** The Zhima credit page for a user: keeps the check asked for and shows what is checked. */
    private StandInServer.Reply zhima(StandInServer.Request r) {
        StandInServer.User user = server.users.get(String.valueOf(r.query.get("uid")));
        String name = r.query.get("name");
        String certNo = r.query.get("certNo");
        if (user == null) return StandInServer.Reply.error(404, "User " + r.query.get("uid") + " not found");
        if (name == null || name.trim().isEmpty() || certNo == null || !certNo.matches("\\d{17}[\\dXx]")) {
            return StandInServer.Reply.error(406, "姓名或身份证号不正确");
        }
        zhimaChecks.put(user.uid, new String[]{name, certNo});
        String shown = certNo.substring(0, 4) + "**********" + certNo.substring(14);
        return new StandInServer.Reply(200, "<html><head><meta charset=\"utf-8\"><title>芝麻认证</title></head><body>"
                + "<h3>芝麻认证</h3><p>" + name.replace("<", "&lt;") + " " + shown + "</p></body></html>", null)
                .header("Content-Type", "text/html; charset=utf-8");
    }

    /** Unbinds the session user's phone (type 1, while WeChat or Weibo stays bound), WeChat (type 2) or Weibo (type 3). */
    private StandInServer.Reply unbind(StandInServer.Request r) {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        StandInServer.User user = r.session.user;
        String type = r.form.get("type");
        if ("1".equals(type)) {
            // The phone goes only while another account (WeChat or Weibo) is left to log in with.
            if (!user.fields.containsKey("wechat") && !user.fields.containsKey("field_user_weiboid")) {
                return refused("该账号未绑定微信和微博，故无法解绑手机号");
            }
            user.fields.put("field_mobile", new org.json.JSONArray());
            return StandInServer.Reply.json(new org.json.JSONArray().put(true));
        }
        String field = "2".equals(type) ? "wechat" : "3".equals(type) ? "field_user_weiboid" : null;
        if (field == null) return StandInServer.Reply.error(406, "不支持的解绑类型");
        if (!user.fields.containsKey(field)) return StandInServer.Reply.error(406, "该账号未绑定");
        user.fields.remove(field);
        return StandInServer.Reply.json(new org.json.JSONArray().put(true));
    }

    /** Puts the user uidee on the session user's black list (defriend) or takes them off (friend). */
    private StandInServer.Reply block(StandInServer.Request r, boolean on) {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        StandInServer.User whom = server.users.get(String.valueOf(r.form.get("uidee")));
        if (whom == null) return StandInServer.Reply.error(406, "用户不存在");
        if (whom.uid.equals(r.session.user.uid)) return StandInServer.Reply.error(406, "不能拉黑自己");
        ChatRoutes chat = server.part(ChatRoutes.class);
        if (on) chat.block(r.session.user, whom);
        else chat.unblock(r.session.user, whom);
        return StandInServer.Reply.json(new org.json.JSONArray().put(true));
    }

    /** The users the session's user has blocked (kept by ChatRoutes), as flat rows of strings. */
    private StandInServer.Reply blackList(StandInServer.Request r) throws org.json.JSONException {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        java.util.Set<String> blocked = server.part(ChatRoutes.class).blocks.get(r.session.user.uid);
        org.json.JSONArray rows = new org.json.JSONArray();
        if (blocked != null) {
            synchronized (blocked) {
                for (String uid : blocked) {
                    StandInServer.User u = server.users.get(uid);
                    if (u == null) continue;
                    rows.put(new JSONObject().put("uid", u.uid).put("username", u.mobile)
                            .put("field_nickname", u.nickname == null ? "" : u.nickname).put("field_user_avatar", CoreRoutes.avatarUrl(u)));
                }
            }
        }
        return StandInServer.Reply.json(rows);
    }

    /** The user's addresses: the address_info nodes they own (kept by CoreRoutes), as flat rows. */
    private StandInServer.Reply addressList(StandInServer.Request r) throws org.json.JSONException {
        if (r.session == null) return StandInServer.Reply.error(403, "Access denied for user anonymous");
        CoreRoutes core = server.part(CoreRoutes.class);
        org.json.JSONArray rows = new org.json.JSONArray();
        Map<String, CoreRoutes.Entity> nodes = core.entities.get("node");
        if (nodes != null) {
            java.util.List<CoreRoutes.Entity> own = new java.util.ArrayList<>();
            for (CoreRoutes.Entity e : nodes.values()) {
                if ("address_info".equals(e.fields.get("type")) && r.session.user.uid.equals(e.uid())) own.add(e);
            }
            own.sort((a, b) -> Integer.compare(Integer.parseInt(a.id), Integer.parseInt(b.id)));
            for (CoreRoutes.Entity e : own) rows.put(core.row(e, r.session));
        }
        return StandInServer.Reply.json(rows);
    }

    /** The registered user with this mobile number, or null. */
    public StandInServer.User byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (StandInServer.User u : server.users.values()) {
            if (mobile.equals(mobileOf(u))) return u;
        }
        return null;
    }

    /** A 401 whose body the app compares, escaped as the server's JSON encoder writes it. */
    static StandInServer.Reply refused(String message) {
        StringBuilder body = new StringBuilder("[\"");
        for (char c : message.toCharArray()) {
            if (c > 0x7e) body.append(String.format("\\u%04x", (int) c));
            else if (c == '"' || c == '\\') body.append('\\').append(c);
            else body.append(c);
        }
        return new StandInServer.Reply(401, body.append("\"]").toString(), message);
    }

    private static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    private static String passwordFault(String password) {
        if (password == null || password.isEmpty()) return "密码不能为空";
        if (password.getBytes(java.nio.charset.StandardCharsets.UTF_8).length < 6
                || password.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > 18) {
            return "密码长度应为6到18位";
        }
        return null;
    }

    private boolean codeMatches(String mobile, String code) {
        String sent = mobile == null ? null : server.smsCodes.get(mobile);
        return sent != null && sent.equals(code);
    }

    /** A session of a logged-in user whose CSRF token matches, or null. */
    private StandInServer.Session signedIn(StandInServer.Request r) {
        if (r.session == null || r.session.user == null) return null;
        if (!r.session.token.equals(r.headers.get("x-csrf-token"))) return null;
        return r.session;
    }

    private StandInServer.Reply sendSmsCode(StandInServer.Request r) throws Exception {
        String mobile = r.form.get("mobile");
        if (!validMobile(mobile)) {
            return StandInServer.Reply.error(406, "请输入正确的11位手机号码");
        }
        if ("1".equals(r.form.get("type")) && byMobile(mobile) != null) {
            return StandInServer.Reply.error(406, "该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        server.smsCodes.put(mobile, code);
        StandInServer.Reply reply = StandInServer.Reply.json(new JSONObject().put("result", "true"));
        // The code is kept by number; a request that came with a session gets it back to keep.
        return r.session == null ? reply : server.withCookie(reply, r.session);
    }

    private StandInServer.Reply verifySmsCode(StandInServer.Request r) throws Exception {
        if (!codeMatches(r.form.get("mobile"), r.form.get("smscode"))) {
            return refused("无效的验证码");
        }
        return StandInServer.Reply.json(new JSONObject().put("result", "true"));
    }

    private StandInServer.Reply verify2Code(StandInServer.Request r) throws Exception {
        if (!codeMatches(r.form.get("mobile"), r.form.get("smscode"))) {
            return refused("无效的验证码");
        }
        if (inviter(r.form.get("invitecode")) == null) {
            return refused("邀请码不正确");
        }
        return StandInServer.Reply.json(new JSONObject().put("result", "true"));
    }

    /**
     * An invite code is the mobile number of a registered user. Returns the inviter, an empty
     * user-less marker ("") for no code, or null for an unknown code.
     */
    private String inviter(String code) {
        if (code == null || code.isEmpty()) return "";
        StandInServer.User u = byMobile(code);
        return u == null ? null : u.uid;
    }

    private void noteInviter(StandInServer.User user, String inviter) {
        if (inviter != null && !inviter.isEmpty()) invitedBy.put(user.uid, inviter);
    }

    /** Login by SMS code (registering a new number) or by password, both sent as smscode. */
    private StandInServer.Reply registerLogin(StandInServer.Request r) throws Exception {
        JSONObject body = new JSONObject(r.bodyText());
        String mobile = body.optString("mobile", null);
        String secret = body.optString("smscode", "");
        if (!validMobile(mobile)) {
            return refused("手机号或验证码不正确");
        }
        StandInServer.User user = byMobile(mobile);
        if (codeMatches(mobile, secret)) {
            String inviter = inviter(body.optString("invitecode", null));
            if (inviter == null) {
                return refused("邀请码不正确");
            }
            server.smsCodes.remove(mobile);
            if (user == null) {
                user = server.addUser(mobile, "用户" + mobile.substring(7));
                noteInviter(user, inviter);
            }
        } else if (user == null || user.password == null || !user.password.equals(secret)) {
            return refused(server.smsCodes.containsKey(mobile) ? "手机号或验证码不正确" : "用户名/手机号或密码不正确");
        }
        StandInServer.Session session = server.openSession(user);
        return server.withCookie(StandInServer.Reply.json(server.loginAnswer(session)), session);
    }

    private StandInServer.Reply register(StandInServer.Request r) throws Exception {
        String mobile = r.form.get("mobile");
        if (!codeMatches(mobile, r.form.get("smscode"))) {
            return refused("无效的验证码");
        }
        if (byMobile(mobile) != null) {
            return StandInServer.Reply.error(406, "该手机号已注册");
        }
        String inviter = inviter(r.form.get("invitecode"));
        if (inviter == null) {
            return refused("邀请码不正确");
        }
        String fault = passwordFault(r.form.get("password"));
        String nickname = r.form.get("nickname");
        if (fault == null && (nickname == null || nickname.trim().isEmpty())) fault = "昵称不能为空";
        if (fault != null) {
            return StandInServer.Reply.error(406, fault);
        }
        server.smsCodes.remove(mobile);
        StandInServer.User user = server.addUser(mobile, nickname.trim());
        user.password = r.form.get("password");
        noteInviter(user, inviter);
        return StandInServer.Reply.json(new JSONObject().put("uid", user.uid));
    }

    private StandInServer.Reply resetPassword(StandInServer.Request r) throws Exception {
        String mobile = r.form.get("mobile");
        if (!codeMatches(mobile, r.form.get("smscode"))) {
            return refused("无效的验证码");
        }
        StandInServer.User user = byMobile(mobile);
        if (user == null) {
            return StandInServer.Reply.error(404, "该手机号未注册");
        }
        String fault = passwordFault(r.form.get("password"));
        if (fault != null) {
            return StandInServer.Reply.error(406, fault);
        }
        server.smsCodes.remove(mobile);
        user.password = r.form.get("password");
        return StandInServer.Reply.json(new JSONObject().put("result", "true"));
    }

    /** type 0 sets a password for the signed-in user; type 1 changes it with an SMS code. */
    private StandInServer.Reply modifyPass(StandInServer.Request r) throws Exception {
        StandInServer.Session session = signedIn(r);
        if (session == null) {
            return StandInServer.Reply.error(403, "Access denied for user anonymous");
        }
        StandInServer.User user = session.user;
        boolean withCode = "1".equals(r.form.get("type"));
        if (withCode && !codeMatches(mobileOf(user), r.form.get("code"))) {
            return refused("验证码/密码不正确");
        }
        String fault = passwordFault(r.form.get("newpass"));
        if (fault != null) {
            return StandInServer.Reply.error(406, fault);
        }
        if (withCode) server.smsCodes.remove(mobileOf(user));
        user.password = r.form.get("newpass");
        return StandInServer.Reply.json(new JSONObject().put("result", "true"));
    }

    /** Own profile edits: nickname, avatar (an uploaded file), or password with the current one. Answers the user. */
    private StandInServer.Reply updateUser(StandInServer.Request r) throws Exception {
        StandInServer.Session session = signedIn(r);
        if (session == null || !session.user.uid.equals(r.group(1))) {
            return StandInServer.Reply.error(403, "Access denied for user " + (session == null ? "anonymous" : session.user.uid));
        }
        StandInServer.User user = session.user;
        String nickname = r.form.get("field_nickname[und][0][value]");
        if (r.form.containsKey("field_nickname[und][0][value]")) {
            if (nickname == null || nickname.trim().isEmpty()) {
                return StandInServer.Reply.error(406, "昵称不能为空");
            }
            if (nickname.length() > 9) {
                return StandInServer.Reply.error(406, "最多支持9个字符");
            }
        }
        if (r.form.containsKey("pass")) {
            if (user.password != null && !user.password.equals(r.form.get("current_pass"))) {
                return StandInServer.Reply.error(406, "当前密码不正确");
            }
            String fault = passwordFault(r.form.get("pass"));
            if (fault != null) {
                return StandInServer.Reply.error(406, fault);
            }
            user.password = r.form.get("pass");
        }
        if (r.form.containsKey("field_user_avatar[und][0][fid]")) {
            CoreRoutes.StoredFile file = server.part(CoreRoutes.class).files.get(r.form.get("field_user_avatar[und][0][fid]"));
            if (file == null || !user.uid.equals(file.uid)) {
                return StandInServer.Reply.error(406, "文件不存在");
            }
            user.fields.put("field_user_avatar", new JSONObject().put("und", new org.json.JSONArray().put(file.toJson())));
        }
        String address = null;
        for (Map.Entry<String, String> f : r.form.entrySet()) {
            if (f.getKey().matches("field_address(\\[und\\]\\[0\\]\\[(value|target_id)\\])?")) address = f.getValue();
        }
        if (address != null && !address.isEmpty()) {
            CoreRoutes.Entity node = server.part(CoreRoutes.class).entity("node", address);
            if (node == null || !"address_info".equals(node.fields.get("type")) || !user.uid.equals(node.uid())) {
                return StandInServer.Reply.error(406, "地址不存在");
            }
            user.fields.put("field_address", new JSONObject().put("und",
                    new org.json.JSONArray().put(new JSONObject().put("target_id", address))));
        } else if (address != null) {
            user.fields.remove("field_address");
        }
        if (nickname != null) user.nickname = nickname;
        return StandInServer.Reply.json(user.toJson());
    }

    /** An agreement or about page as HTML, for the web view the register screen or the settings open. */
    private StandInServer.Reply page(StandInServer.Request r) {
        String[] page = pages.get(r.group(1));
        if (page == null) {
            return StandInServer.Reply.error(404, "Page " + r.group(1) + " not found");
        }
        return new StandInServer.Reply(200, "<html><head><meta charset=\"utf-8\"><title>" + page[0]
                + "</title></head><body><h3>" + page[0] + "</h3><p>" + page[1] + "</p></body></html>", null)
                .header("Content-Type", "text/html; charset=utf-8");
    }
}
