/*
 * Serves the account endpoints that the constructor registers with the server, and keeps users,
 * login tokens and pending verification codes in memory. sendCode stores each code under a
 * validateId taken from the same counter as user ids. useCode consumes a code once, and only if
 * its type matches, so register, code login, binding and password reset all need a code first.
 * login issues a fresh token on every call and keeps the older ones until loginout or account
 * deletion. user(req) maps the token header back to its User. login clears the registered flag
 * only after building its reply, so isRegister reads 1 only in a new account's first login reply.
 */
package com.elrebex.stubserver;

import static com.elrebex.stubserver.StubServer.fail;
import static com.elrebex.stubserver.StubServer.httpFail;
import static com.elrebex.stubserver.StubServer.map;
import static com.elrebex.stubserver.StubServer.ok;

import com.elrebex.stubserver.StubServer.Req;
import com.elrebex.stubserver.StubServer.Upload;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in server's accounts: register and log in by password, by a sent code (printed to the
 * log), by the device (visitor) or by a third platform's identity; user info, binding, renaming,
 * deleting, logging out, invite codes and the business profile. Nobody is ever VIP here.
 */
class Accounts {
    /** The free AI uses a new account gets; UserInfo carries what is left as fileDownload. */
    static final int FREE_AI_USES = 10;

    static final class User {
        final long id;
        String phone;
        String email;
        String password;
        String userName;
        String ua;
        String userImg = "";
        int sex;
        int userAge;
        String userDesc = "";
        String inviteCode;
        String boundInviteCode;
        String loginType;
        int aiUses = FREE_AI_USES;
        boolean registered;
        final Map<String, String> platforms = new HashMap<>();
        final Map<String, Object> profile = new LinkedHashMap<>();

        User(long id) {
            this.id = id;
            userName = "user" + id;
        }
    }

    private static final class Code {
        final String target;
        final String code;
        final String type;

        Code(String target, String code, String type) {
            this.target = target;
            this.code = code;
            this.type = type;
        }
    }

    private final StubServer server;
    private final Map<Long, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> tokens = new ConcurrentHashMap<>();
    private final Map<Long, Code> codes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);
    private final SecureRandom random = new SecureRandom();

    Accounts(StubServer server) {
        this.server = server;
        server.route("user/getValidateCode", this::sendCode);
        server.route("user/phoneRegister", req -> register(req, false));
        server.route("user/emailRegister", req -> register(req, true));
        server.route("user/passwordLogin", req -> passwordLogin(registered(req.p("phoneNumber"), false), req.p("password"), "phone"));
        server.route("user/emailPasswordLogin", req -> passwordLogin(registered(req.p("email"), true), req.p("password"), "email"));
        server.route("user/validateCodeLogin", this::codeLogin);
        server.route("user/uaLogin", this::visitorLogin);
        server.route("user/thirdPartyLogin", req -> platformLogin(req.need("source"), identity(req)));
        server.route("user/v2/thirdPartyLogin", req -> platformLogin(req.need("source"), req.need("userInfo")));
        server.route("user/localPhoneLogin", req -> phoneLogin(req.need("flashToken")));
        server.route("user/bindThirdPlatform", this::bindPlatform);
        server.route("user/unbindThirdPlatform", req -> {
            user(req).platforms.remove(req.need("source"));
            return ok(null);
        });
        server.route("user/phoneBind", req -> bindTarget(req, false));
        server.route("user/emailBind", req -> bindTarget(req, true));
        server.route("user/resetPassword", this::resetPassword);
        server.route("user/getBindMessage", req -> ok(bindMessage(user(req))));
        server.route("user/getUserInfo", req -> ok(info(user(req))));
        server.route("user/updateUserInfo", this::updateUserInfo);
        server.route("user/loginout", req -> {
            tokens.remove(req.header("token") == null ? "" : req.header("token"));
            return ok(null);
        });
        server.route("user/destroyUserData", this::destroy);
        server.route("user/processCdkey", req -> {
            req.need("code");
            throw fail(1002, "invalid redeem code");
        });
        server.route("user/getUserProfile", req -> ok(user(req).profile));
        server.route("user/saveProfile", this::saveProfile);
        server.route("user/clearProfile", req -> {
            user(req).profile.clear();
            return ok(null);
        });
        server.route("invite/getInviteCode", req -> ok(inviteCode(user(req), false)));
        server.route("invite/createInviteCode", req -> ok(inviteCode(user(req), true)));
        server.route("invite/updateInvite", this::bindInviteCode);
        server.route("invite/getInviteStatus", req -> ok(map("inviteStatus", user(req).boundInviteCode == null ? 0 : 1)));
    }

    /** The logged-in user of the request: no token asks for a login (60010), an unknown one has expired (41000). */
    User user(Req req) {
        String token = req.header("token");
        if (token == null || token.isEmpty()) {
            throw fail(60010, "please log in");
        }
        User user = tokens.get(token);
        if (user == null) {
            throw fail(41000, "login expired");
        }
        return user;
    }

    /** The logged-in user, or null when there is none. */
    User optionalUser(Req req) {
        String token = req.header("token");
        return token == null ? null : tokens.get(token);
    }

    Map<String, Object> info(User user) {
        String token = null;
        for (Map.Entry<String, User> entry : tokens.entrySet()) {
            if (entry.getValue() == user) {
                token = entry.getKey();
            }
        }
        return map("userId", user.id, "userName", user.userName, "token", token, "ua", user.ua, "userImg", user.userImg,
                "sex", user.sex, "userAge", user.userAge, "userDesc", user.userDesc, "phoneNumber", user.phone, "email", user.email,
                "isVip", 0, "isForeverVip", 0, "isTeamUserVip", 0, "isAgent", 0, "isRegister", user.registered ? 1 : 0,
                "vipExpireTime", 0, "teamVipExpireTime", 0, "companyVipExpireTime", 0, "professionalVipExpireTime", 0,
                "usedCloudSize", server.works.cloudSize(user), "totalCloudSize", 1024L * 1024 * 1024,
                "creationQuota", user.aiUses, "fileDownload", user.aiUses, "aiRemainTimes", 0);
    }

    /** Takes one AI use of a user, or answers 41001 when none is left. */
    synchronized void useAi(User user) {
        if (user.aiUses <= 0) {
            throw fail(41001, "AI quota used up");
        }
        user.aiUses--;
    }

    private Map<String, Object> login(User user, String loginType) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.loginType = loginType;
        tokens.put(token, user);
        Map<String, Object> info = info(user);
        info.put("token", token);
        user.registered = false;
        return ok(info);
    }

    private User newUser() {
        User user = new User(ids.incrementAndGet());
        user.registered = true;
        users.put(user.id, user);
        return user;
    }

    private User findBy(String target, boolean email) {
        if (target == null) {
            return null;
        }
        for (User user : users.values()) {
            if (target.equalsIgnoreCase(email ? user.email : user.phone)) {
                return user;
            }
        }
        return null;
    }

    /** The user registered under the phone number or email, or 364 (not registered). */
    private User registered(String target, boolean email) {
        User user = findBy(target, email);
        if (user == null) {
            throw httpFail(364, "not registered");
        }
        return user;
    }

    private static void setTarget(User user, String target, boolean email) {
        if (email) {
            user.email = target;
        } else {
            user.phone = target;
        }
    }

    private Object sendCode(Req req) {
        boolean email = req.p("email") != null;
        String target = req.need(email ? "email" : "phoneNumber");
        String type = req.p("type") == null ? "login" : req.p("type");
        boolean known = findBy(target, email) != null;
        if (known && ("register".equals(type) || "bind".equals(type))) {
            throw httpFail(375, "already registered");
        }
        if (!known && ("login".equals(type) || "reset".equals(type))) {
            throw httpFail(364, "not registered");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        long validateId = ids.incrementAndGet();
        codes.put(validateId, new Code(target, code, type));
        System.out.println("[stubserver] " + type + " code for " + target + ": " + code);
        return ok(map("validateId", validateId));
    }

    /** The target the code of validateId was sent to, once: a wrong or used code is refused. */
    private Code useCode(Req req, String type) {
        Code code = codes.get(req.l("validateId", -1));
        if (code == null || !code.type.equals(type) || !code.code.equals(req.p("validateCode"))) {
            throw fail(1001, "wrong verification code");
        }
        codes.remove(req.l("validateId", -1));
        return code;
    }

    private Object register(Req req, boolean email) {
        Code code = useCode(req, "register");
        if (findBy(code.target, email) != null) {
            throw httpFail(375, "already registered");
        }
        User user = newUser();
        setTarget(user, code.target, email);
        user.password = req.need("password");
        return login(user, email ? "email" : "phone");
    }

    private Object passwordLogin(User user, String password, String loginType) {
        if (user.password == null || !user.password.equals(password)) {
            throw fail(1003, "wrong password");
        }
        return login(user, loginType);
    }

    private Object codeLogin(Req req) {
        Code code = useCode(req, "login");
        boolean email = code.target.contains("@");
        return login(registered(code.target, email), email ? "email" : "phone");
    }

    private Object visitorLogin(Req req) {
        String ua = req.header("ua");
        if (ua == null || ua.isEmpty()) {
            throw fail(400, "missing ua");
        }
        for (User user : users.values()) {
            if (ua.equals(user.ua)) {
                return login(user, "ua");
            }
        }
        User user = newUser();
        user.ua = ua;
        user.userName = "visitor" + user.id;
        return login(user, "ua");
    }

    private static String identity(Req req) {
        for (String name : new String[]{"unionid", "openId", "uid"}) {
            if (req.p(name) != null && !req.p(name).isEmpty()) {
                return req.p(name);
            }
        }
        throw fail(400, "missing identity");
    }

    private User byPlatform(String source, String identity) {
        for (User user : users.values()) {
            if (identity.equals(user.platforms.get(source))) {
                return user;
            }
        }
        return null;
    }

    private Object platformLogin(String source, String identity) {
        User user = byPlatform(source, identity);
        if (user == null) {
            user = newUser();
            user.platforms.put(source, identity);
        }
        return login(user, source);
    }

    /** One-key login: the flash token stands for the phone number it was issued for. */
    private Object phoneLogin(String flashToken) {
        User user = findBy(flashToken, false);
        if (user == null) {
            user = newUser();
            user.phone = flashToken;
        }
        return login(user, "phone");
    }

    private Object bindPlatform(Req req) {
        User user = user(req);
        String source = req.need("source");
        String identity = req.p("userInfo") != null ? req.p("userInfo") : identity(req);
        User other = byPlatform(source, identity);
        if (other != null && other != user) {
            throw httpFail(369, "already bound to another account");
        }
        user.platforms.put(source, identity);
        return ok(null);
    }

    private Object bindTarget(Req req, boolean email) {
        User user = user(req);
        Code code = useCode(req, "bind");
        User other = findBy(code.target, email);
        if (other != null && other != user) {
            throw httpFail(375, "already registered");
        }
        setTarget(user, code.target, email);
        return ok(null);
    }

    private Object resetPassword(Req req) {
        Code code = useCode(req, "reset");
        registered(code.target, code.target.contains("@")).password = req.need("password");
        return ok(null);
    }

    private static Map<String, Object> bindMessage(User user) {
        return map("isBindPhone", user.phone != null, "isBindEmail", user.email != null,
                "isBindWechat", user.platforms.containsKey("wechat"), "isBindQQ", user.platforms.containsKey("qq"),
                "isBindGoogle", user.platforms.containsKey("google"), "isBindFacebook", user.platforms.containsKey("facebook"),
                "phoneNumber", user.phone, "email", user.email, "nowLoginType", user.loginType);
    }

    /** A multipart form of userName, sex, userAge, userDesc and the avatar file; a plain body is the new name. */
    private Object updateUserInfo(Req req) throws Exception {
        User user = user(req);
        if (req.text != null && req.params.isEmpty()) {
            user.userName = req.text;
        }
        if (req.p("userName") != null) {
            user.userName = req.p("userName");
        }
        user.sex = req.i("sex", user.sex);
        user.userAge = req.i("userAge", user.userAge);
        if (req.p("userDesc") != null) {
            user.userDesc = req.p("userDesc");
        }
        Upload avatar = req.file("file");
        if (avatar != null) {
            user.userImg = server.store("avatar.png", avatar.data);
        }
        return ok(info(user));
    }

    private Object destroy(Req req) {
        User user = user(req);
        users.remove(user.id);
        tokens.values().removeIf(u -> u == user);
        server.works.forget(user);
        return ok(null);
    }

    private static final String[] PROFILE_TEXTS = {"brand", "company", "personName", "address", "mobile", "areaCode",
            "telephone", "website", "email", "wechat", "qq"};

    private Object saveProfile(Req req) throws Exception {
        User user = user(req);
        for (String name : PROFILE_TEXTS) {
            if (req.p(name) != null) {
                user.profile.put(name, req.p(name));
            }
        }
        for (String name : new String[]{"logo", "qrcode"}) {
            Upload upload = req.file(name);
            if (upload != null) {
                user.profile.put(name, server.store(name + ".png", upload.data));
            }
        }
        return ok(null);
    }

    private synchronized Map<String, Object> inviteCode(User user, boolean create) {
        if (user.inviteCode == null && create) {
            String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            List<String> taken = new ArrayList<>();
            users.values().forEach(u -> taken.add(u.inviteCode));
            do {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    code.append(letters.charAt(random.nextInt(letters.length())));
                }
                user.inviteCode = code.toString();
            } while (taken.contains(user.inviteCode));
        }
        return map("inviteCode", user.inviteCode == null ? "" : user.inviteCode, "userId", user.id);
    }

    private Object bindInviteCode(Req req) {
        User user = user(req);
        String code = req.need("inviteCode");
        if (user.boundInviteCode != null) {
            throw fail(1004, "an invite code is bound already");
        }
        for (User other : users.values()) {
            if (code.equalsIgnoreCase(other.inviteCode)) {
                if (other == user) {
                    throw fail(1005, "that is your own invite code");
                }
                user.boundInviteCode = other.inviteCode;
                return ok(null);
            }
        }
        throw fail(1006, "no such invite code");
    }
}
