/*
 * Replacement of the app's server for development and tests (not the real service): every endpoint
 * NetConstants names, under <base>/api, with accounts, sessions, posts, likes, comments, follows,
 * blocks, messages and favourites kept in memory. Content no screen of the app creates comes from
 * data.json beside this class. Images are served from <base>/img (placeholders) and <base>/files
 * (uploads); web pages of events, subjects, topics and posts from <base>/page.
 */
package com.galranex.wawa.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

public class WawaServer {
    private static final int PAGE = 10;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final JSONObject data;
    private final long started = System.currentTimeMillis();
    private final SecureRandom random = new SecureRandom();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    /** Newest first (ids grow with time), as are the comments. */
    private final Map<Integer, Post> posts = new TreeMap<>(Collections.reverseOrder());
    private final Map<Integer, Comment> comments = new TreeMap<>(Collections.reverseOrder());
    private final Map<String, Label> labels = new LinkedHashMap<>();
    private final List<Dm> dms = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> vcodes = new HashMap<>();
    private final Map<String, JSONObject> terminals = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Map<Integer, Integer> groupViews = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int nextId = 1000;
    private long lastDm;

    static class User {
        int id, gender = 2, level, privacy = 1;
        String mobile, password, name, desc = "", avatar, weibo, wechat, banned;
        boolean official;
        final Map<Integer, Long> followers = new LinkedHashMap<>();
        final Set<Integer> following = new LinkedHashSet<>(), blocks = new LinkedHashSet<>(), favs = new LinkedHashSet<>();
        final Set<Integer> newFollowers = new HashSet<>(), readNotices = new HashSet<>();
    }

    static class Post {
        int id, owner;
        long created;
        String img, text = "", topic, paster;
        final List<JSONObject> labels = new ArrayList<>();
        final JSONArray gifs = new JSONArray();
        final Map<Integer, Like> likes = new LinkedHashMap<>();
    }

    static class Like {
        int id, user;
        long created;
        boolean isNew;
    }

    static class Comment {
        int id, user, post, event, replyUser;
        long created;
        String content, emoji;
        final Set<Integer> unread = new HashSet<>();
    }

    static class Label {
        String id, name, desc = "", img;
        int type;
    }

    static class Dm {
        int from, to, type;
        long created;
        String content, img;
        boolean read;
        final Set<Integer> hidden = new HashSet<>();
    }

    static class Fail extends RuntimeException {
        final String code;
        final int status;

        Fail(String code, String msg) {
            this(code, msg, 200);
        }

        Fail(String code, String msg, int status) {
            super(msg);
            this.code = code;
            this.status = status;
        }
    }

    private WawaServer(int port) throws IOException {
        data = JSON.parseObject(new String(ServerRequest.readAll(WawaServer.class.getResourceAsStream("data.json")),
                StandardCharsets.UTF_8), Feature.OrderedField);
        seed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "wawa-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static WawaServer start(int port) {
        try {
            return new WawaServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The SMS code the server would have texted to this phone, null if none is pending. */
    public synchronized String vcodeFor(String phone) {
        return vcodes.get(phone);
    }

    /** The feedback received so far, oldest first. */
    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The push token a device registered, null if none. */
    public synchronized String pushTokenOf(String terminalId) {
        return terminals.containsKey(terminalId) ? terminals.get(terminalId).getString("push_token") : null;
    }

    /** Publishes a newer version of the app, as a release does. */
    public synchronized void release(String version) {
        data.getJSONObject("systemInfo").getJSONObject("appInfo").put("latestVersion", version);
    }

    /** Ends the user's sessions, as the real service does when they expire. */
    public synchronized void expireSessions(int userId) {
        sessions.values().removeIf(id -> id == userId);
    }

    public static void main(String[] args) throws InterruptedException {
        WawaServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String page;
            if (path.startsWith("/api/")) {
                api(ex);
            } else if (path.startsWith("/img/")) {
                byte[] b = Placeholders.image(path);
                send(ex, 200, b, Placeholders.type(b));
            } else if (files.containsKey(path)) {
                byte[] b = files.get(path);
                send(ex, 200, b, Placeholders.type(b));
            } else if (path.startsWith("/page/") && (page = page(path)) != null) {
                send(ex, 200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            } else {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException {
        ServerRequest r = null;
        JSONObject out;
        int status = 200;
        try {
            r = new ServerRequest(ex);
            synchronized (this) {
                out = route(r);
            }
            out.put("success", true);
        } catch (Fail f) {
            out = o("success", false, "errorResponse", o("errCode", f.code, "errMsg", f.getMessage()));
            status = f.status;
        } catch (JSONException | NumberFormatException e) {
            out = o("success", false, "errorResponse", o("errCode", "BAD_REQUEST", "errMsg", "请求格式错误"));
        }
        if (r != null && r.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
        }
        byte[] b = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        send(ex, status, b, "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private JSONObject route(ServerRequest r) {
        switch (r.method + " " + r.pattern) {
            case "POST user/signin": return signIn(r);
            case "GET user/signout": return signOut(r);
            case "GET user/vcode": return vcode(r);
            case "POST user/register/#": return password(r, false);
            case "POST user/password/#": return password(r, true);
            case "POST user/profile": return profile(r);
            case "GET user/privacy": return o("privacyLevel", me(r).privacy);
            case "POST user/privacy": return setPrivacy(r);
            case "GET user/home/#": return home(r);
            case "GET user/timelines/#":
            case "GET user/timelines/#/recommend": return userTimelines(r);
            case "GET user/followers/#":
            case "GET user/followings/#": return follows(r);
            case "GET user/new_followers/#": return newFollowers(r);
            case "POST user/follow": return follow(r, true);
            case "POST user/unfollow": return follow(r, false);
            case "GET user/#/blocks": return blocks(r);
            case "POST user/#/blocks": return block(r, true);
            case "DELETE user/#/blocks/#": return block(r, false);
            case "GET user/recommended": return recommendedUsers(r);
            case "GET user/search": return searchUsers(r);
            case "POST terminal": return terminal(r);
            case "GET system/conf": return conf(r);
            case "GET message/check": return check(r);
            case "GET message/sys": return notices(r);
            case "GET message/comments": return praise(r);
            case "POST feedback": return feedback(r);
            case "POST timeline": return postTimeline(r);
            case "GET timeline/list": return paged(r, visible(viewer(r), p -> true), "timelineList", p -> tl(p, viewer(r)), "");
            case "GET timeline/#": return o("timeline", tl(post(r.num(1), viewer(r)), viewer(r)));
            case "POST timeline/delete/#": return deleteTimeline(r);
            case "POST timeline/like": return like(r, true);
            case "POST timeline/unlike": return like(r, false);
            case "GET timeline/likes/#": return likes(r);
            case "GET comments": return commentList(r);
            case "POST comments/post": return postComment(r);
            case "POST comments/delete/#": return deleteComment(r);
            case "GET banner/list": return banners(r);
            case "GET recommend/list": return recommends(r);
            case "GET recommend/#/timelines": return recommendMore(r);
            case "GET topic/#": return o("topicTimelineInfo", topic(find("topics", "ID", r.seg[1])));
            case "GET topic/#/timelines": return topicTimelines(r);
            case "GET label/search": return searchLabels(r);
            case "GET label/#": return label(r);
            case "GET dm/users": return dmUsers(r);
            case "GET dm/#": return conversation(r);
            case "DELETE dm/#": return deleteConversation(r);
            case "POST dm/text/#":
            case "POST dm/send/#": return sendDm(r);
            case "GET notification/banner/#": return o("bannerObj", banner(find("banners", "index", r.seg[2])));
            case "GET notification/sys/#": return o("sysObj", notice(find("notices", "id", r.seg[2]), viewer(r)));
            case "GET event/list": return events(r);
            case "GET gift/list": return subjects(r);
            case "GET gift/favorites": return favourites(r);
            case "POST gift/favorite/add/#": return favourite(r, true);
            case "POST gift/favorite/remove/#": return favourite(r, false);
            case "GET paster/themes": return pasters(r, "themes", "themeList");
            case "GET paster/elements": return pasters(r, "elements", "elementList");
            default: throw new Fail("NOT_FOUND", "接口不存在", 404);
        }
    }

    // ---------------------------------------------------------------- account and session

    private User viewer(ServerRequest r) {
        Integer id = r.session == null ? null : sessions.get(r.session);
        return id == null ? null : users.get(id);
    }

    private User me(ServerRequest r) {
        User u = viewer(r);
        failIf(u == null, "401", "请先登录");
        return u;
    }

    private void startSession(ServerRequest r, User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        r.setCookie = "session=" + token + "; Max-Age=31536000; Path=/";
    }

    private JSONObject signIn(ServerRequest r) {
        String mobile = r.p("mobile"), weibo = r.p("sina_weibo_uid"), wechat = r.p("tencent_openid");
        User u = null;
        if (!empty(mobile)) {
            u = byMobile(mobile);
            failIf(u == null || !u.password.equals(r.p("password")), "WRONG_PASSWORD", "手机号或密码错误");
        } else if (!empty(weibo) || !empty(wechat)) {
            for (User x : users.values()) {
                if (!empty(weibo) ? weibo.equals(x.weibo) : wechat.equals(x.wechat)) {
                    u = x;
                }
            }
            if (u == null) {
                u = newUser();
                if (!empty(weibo)) {
                    u.weibo = weibo;
                } else {
                    u.wechat = wechat;
                }
                u.name = empty(r.p("name")) ? "用户" + u.id : r.p("name");
                u.desc = or(r.p("description"), "");
                u.avatar = r.p("profile_img_url");
                u.gender = "1".equals(r.p("gender")) ? 1 : "2".equals(r.p("gender")) ? 0 : 2;
            }
        } else {
            throw new Fail("BAD_REQUEST", "请输入手机号和密码");
        }
        if (!empty(r.p("terminal_id"))) {
            terminalFor(r.p("terminal_id")).put("user_id", u.id);
        }
        if (u.banned == null) {
            startSession(r, u);
            failIf(empty(u.avatar), "PROFILE_IMG_NOT_SET", "请先设置头像");
        }
        return o("userInfo", userInfo(u));
    }

    private JSONObject signOut(ServerRequest r) {
        if (r.session != null) {
            sessions.remove(r.session);
        }
        r.setCookie = "session=; Max-Age=0; Path=/";
        return o();
    }

    private JSONObject vcode(ServerRequest r) {
        String mobile = r.p("mobile");
        failIf(empty(mobile), "BAD_REQUEST", "请输入手机号");
        failIf("reg".equals(r.p("action")) && byMobile(mobile) != null, "USER_EXISTS", "该手机号已注册");
        failIf("reset".equals(r.p("action")) && byMobile(mobile) == null, "NOT_FOUND", "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        vcodes.put(mobile, code);
        System.out.println("[WawaServer] SMS to " + mobile + ": verification code " + code);
        return o();
    }

    /** Registration (reset false) or password reset of the mobile in the path. */
    private JSONObject password(ServerRequest r, boolean reset) {
        String mobile = r.seg[2], password = r.p("password");
        failIf(vcodes.get(mobile) == null || !vcodes.get(mobile).equals(r.p("vcode")), "VCODE_INVALID", "验证码错误");
        failIf(empty(password), "BAD_REQUEST", "请输入密码");
        User u = byMobile(mobile);
        if (reset == (u == null)) {
            throw reset ? new Fail("NOT_FOUND", "该手机号未注册") : new Fail("USER_EXISTS", "该手机号已注册");
        }
        vcodes.remove(mobile);
        if (reset) {
            u.password = password;
            return o();
        }
        u = newUser();
        u.mobile = mobile;
        u.password = password;
        u.name = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        startSession(r, u);
        return o("userinfo", o("success", true, "userInfo", userInfo(u)));
    }

    private JSONObject profile(ServerRequest r) {
        User u = me(r);
        if (r.p("name") != null) {
            failIf(r.p("name").trim().isEmpty(), "BAD_REQUEST", "昵称不能为空");
            u.name = r.p("name").trim();
        }
        if (r.p("description") != null) {
            u.desc = r.p("description");
        }
        if (r.file("profile_img") != null) {
            u.avatar = store(r.file("profile_img"));
        }
        return o("userInfo", userInfo(u));
    }

    private JSONObject setPrivacy(ServerRequest r) {
        User u = me(r);
        int level = r.i("level");
        failIf(level < 1 || level > 3, "BAD_REQUEST", "无效的浏览权限");
        u.privacy = level;
        return o();
    }

    private JSONObject terminal(ServerRequest r) {
        failIf(empty(r.p("terminal_id")), "BAD_REQUEST", "缺少 terminal_id");
        JSONObject t = terminalFor(r.p("terminal_id"));
        t.putAll(r.params());
        if (viewer(r) != null) {
            t.put("user_id", viewer(r).id);
        }
        return o();
    }

    private JSONObject terminalFor(String id) {
        return terminals.computeIfAbsent(id, k -> o("terminal_id", k));
    }

    private JSONObject conf(ServerRequest r) {
        JSONObject info = (JSONObject) abs(data.getJSONObject("systemInfo"));
        JSONObject app = info.getJSONObject("appInfo");
        String v = r.p("client_version");
        app.put("needUpgrade", v != null && compareVersions(v, app.getString("latestVersion")) < 0);
        app.put("forceUpgrade", v != null && compareVersions(v, app.getString("minVersion")) < 0);
        app.remove("minVersion");
        return o("systemInfo", info);
    }

    private JSONObject feedback(ServerRequest r) {
        failIf(empty(r.p("content")) || r.p("content").trim().isEmpty(), "BAD_REQUEST", "请输入反馈内容");
        JSONObject f = r.params();
        f.put("user_id", viewer(r) == null ? 0 : viewer(r).id);
        f.put("created", time(now()));
        feedback.add(f);
        System.out.println("[WawaServer] feedback: " + f);
        return o();
    }

    // ---------------------------------------------------------------- people

    private JSONObject home(ServerRequest r) {
        User v = viewer(r), u = user(r.num(2));
        List<Post> own = visible(v, p -> p.owner == u.id);
        int count = 0, liked = 0, recommended = 0;
        for (Post p : posts.values()) {
            if (p.owner == u.id) {
                count++;
                liked += p.likes.size();
                recommended += recommended(p.id) ? 1 : 0;
            }
        }
        JSONObject basic = o("userID", u.id, "userName", u.name, "profileImgURL", url(u.avatar), "desc", u.desc,
                "userLevel", u.level, "isOfficial", u.official, "isCore", false, "followed", followed(v, u),
                "blocked", v != null && v.blocks.contains(u.id));
        JSONObject numbers = o("likedCount", "" + liked, "followerCount", "" + u.followers.size(),
                "followingCount", "" + u.following.size(), "editorRecommendedCount", "" + recommended,
                "timelineCount", "" + count, "favoriteGiftCount", "" + u.favs.size(),
                "directMessageCount", "" + (v == u ? unreadDms(u, 0) : 0), "favoriteActivityCount", "0",
                "favoriteBookCount", "0", "friendRecommendedActivityCount", "0", "friendRecommendedBookCount", "0",
                "reservedAcitivityCount", "0", "subjectCount", "0");
        JSONObject content = o();
        if (!own.isEmpty()) {
            Post p = own.get(0);
            content.put("timeline", o("timelineID", p.id, "userID", p.owner, "created", time(p.created), "imgURL", url(p.img),
                    "thumbnailURL", url(p.img), "isRecommended", recommended(p.id), "gifPasterList", abs(p.gifs)));
        }
        if (!u.favs.isEmpty()) {
            content.put("favoriteGift", subject(find("subjects", "subjectID", "" + last(u.favs)), v));
        }
        return o("basicInfo", basic, "numbers", numbers, "contentInfo", content);
    }

    private JSONObject userTimelines(ServerRequest r) {
        User v = viewer(r), u = user(r.num(2));
        if (!canSee(v, u)) {
            boolean blocked = v != null && (u.blocks.contains(v.id) || v.blocks.contains(u.id));
            throw new Fail("PRIVACY_DENIED", blocked ? "你们之间存在拉黑关系，无法查看" : "对方设置了浏览权限，你无法查看");
        }
        boolean onlyRecommended = r.seg.length > 3;
        return paged(r, visible(v, p -> p.owner == u.id && (!onlyRecommended || recommended(p.id))),
                "timelineList", p -> tl(p, v), 0);
    }

    private JSONObject follows(ServerRequest r) {
        User v = viewer(r), u = user(r.num(2));
        boolean followers = "followers".equals(r.seg[1]);
        List<Integer> ids = new ArrayList<>(followers ? u.followers.keySet() : u.following);
        Collections.reverse(ids);
        return paged(r, ids, "userList", id -> followUser(users.get(id), v,
                followers ? u.followers.get(id) : users.get(id).followers.get(u.id), false), 0);
    }

    private JSONObject newFollowers(ServerRequest r) {
        User u = me(r);
        failIf(r.num(2) != u.id, "FORBIDDEN", "只能查看自己的新粉丝");
        List<Integer> ids = new ArrayList<>(u.followers.keySet());
        Collections.reverse(ids);
        return paged(r, ids, "userList", id -> followUser(users.get(id), u, u.followers.get(id), u.newFollowers.remove(id)), 0);
    }

    private JSONObject follow(ServerRequest r, boolean on) {
        User u = me(r), t = user(r.i("user_id"));
        failIf(t == u, "BAD_REQUEST", "不能关注自己");
        failIf(on && t.blocks.contains(u.id), "FORBIDDEN", "对方已将你拉黑，无法关注");
        setFollow(u, t, on, now(), true);
        return o();
    }

    private void setFollow(User u, User t, boolean on, long time, boolean notify) {
        if (on && u.following.add(t.id)) {
            t.followers.put(u.id, time);
            if (notify) {
                t.newFollowers.add(u.id);
            }
        } else if (!on) {
            u.following.remove(t.id);
            t.followers.remove(u.id);
            t.newFollowers.remove(u.id);
        }
    }

    private JSONObject blocks(ServerRequest r) {
        User u = me(r);
        failIf(r.num(1) != u.id, "FORBIDDEN", "只能查看自己的黑名单");
        List<Integer> ids = new ArrayList<>(u.blocks);
        Collections.reverse(ids);
        return paged(r, ids, "userList", id -> profile(users.get(id), u), "");
    }

    private JSONObject block(ServerRequest r, boolean on) {
        User u = me(r);
        failIf(r.num(1) != u.id, "FORBIDDEN", "只能修改自己的黑名单");
        User t = user(on ? r.i("blocked_user_id") : r.num(3));
        failIf(t == u, "BAD_REQUEST", "不能拉黑自己");
        if (on) {
            u.blocks.add(t.id);
            setFollow(u, t, false, 0, false);
            setFollow(t, u, false, 0, false);
        } else {
            u.blocks.remove(t.id);
        }
        return o();
    }

    private JSONObject recommendedUsers(ServerRequest r) {
        User v = viewer(r);
        return paged(r, people(v, null), "userList", u -> profile(u, v), 0);
    }

    private JSONObject searchUsers(ServerRequest r) {
        User v = viewer(r);
        String q = r.p("q");
        if (!empty(q)) {
            return paged(r, people(v, q), "userList", u -> profile(u, v), 0);
        }
        List<User> withPosts = new ArrayList<>();
        for (User u : people(v, null)) {
            if (!visible(v, p -> p.owner == u.id).isEmpty()) {
                withPosts.add(u);
            }
        }
        JSONObject out = paged(r, withPosts, "suggestedUserList", u -> {
            JSONObject j = profile(u, v);
            JSONArray list = new JSONArray();
            for (Post p : visible(v, p -> p.owner == u.id)) {
                if (list.size() < 3) {
                    list.add(tl(p, v));
                }
            }
            j.put("timelineList", list);
            return j;
        }, 0);
        out.put("userList", new JSONArray());
        return out;
    }

    /** Other users (name containing q, if given), most followed first, without blocked ones. */
    private List<User> people(User v, String q) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            boolean match = q == null || u.name.toLowerCase().contains(q.toLowerCase());
            if (match && u != v && u.banned == null && (v == null || !u.blocks.contains(v.id) && !v.blocks.contains(u.id))) {
                list.add(u);
            }
        }
        list.sort((a, b) -> b.followers.size() - a.followers.size());
        return list;
    }

    // ---------------------------------------------------------------- posts, likes, comments

    private JSONObject postTimeline(ServerRequest r) {
        User u = me(r);
        failIf(r.file("img") == null, "BAD_REQUEST", "请选择图片");
        String topic = r.p("topic_timeline_id");
        if (!empty(topic)) {
            find("topics", "ID", topic);
        }
        Post p = new Post();
        if (!empty(r.p("label"))) {
            for (Object x : JSON.parseArray(r.p("label"))) {
                JSONObject l = (JSONObject) x;
                p.labels.add(o("id", labelFor(l).id, "x", l.getFloatValue("x"), "y", l.getFloatValue("y"),
                        "direction", l.getIntValue("direction")));
            }
        }
        p.paster = r.p("paster");
        JSONArray gifs = empty(p.paster) ? null : JSON.parseObject(p.paster).getJSONArray("gif");
        if (gifs != null) {
            for (Object g : gifs) {
                ((JSONObject) g).put("isGif", true);
                p.gifs.add(g);
            }
        }
        p.id = nextId++;
        p.owner = u.id;
        p.created = now();
        p.img = store(r.file("img"));
        p.text = or(r.p("description"), "");
        p.topic = empty(topic) ? null : topic;
        posts.put(p.id, p);
        return o("timeline", tl(p, u));
    }

    /** The label a posted tag names: by id, else by name and type, else a new one. */
    private Label labelFor(JSONObject l) {
        Label found = labels.get(l.getString("id"));
        int type = l.containsKey("id") ? l.getIntValue("type") : 999;
        for (Label x : labels.values()) {
            if (found == null && x.name.equals(l.getString("name")) && x.type == type) {
                found = x;
            }
        }
        if (found == null) {
            failIf(empty(l.getString("name")), "BAD_REQUEST", "标签名不能为空");
            found = new Label();
            found.id = "" + nextId++;
            found.name = l.getString("name");
            found.type = type;
            labels.put(found.id, found);
        }
        return found;
    }

    private JSONObject deleteTimeline(ServerRequest r) {
        User u = me(r);
        Post p = post(r.num(2), u);
        failIf(p.owner != u.id, "FORBIDDEN", "只能删除自己的照片");
        posts.remove(p.id);
        comments.values().removeIf(c -> c.post == p.id);
        return o();
    }

    private JSONObject like(ServerRequest r, boolean on) {
        User u = me(r);
        Post p = post(r.i("timeline_id"), u);
        if (on && !p.likes.containsKey(u.id)) {
            Like k = new Like();
            k.id = nextId++;
            k.user = u.id;
            k.created = now();
            k.isNew = p.owner != u.id;
            p.likes.put(u.id, k);
        } else if (!on) {
            p.likes.remove(u.id);
        }
        return o("likedCount", p.likes.size(), "formattedLikedCount", count(p.likes.size()));
    }

    private JSONObject likes(ServerRequest r) {
        User v = viewer(r);
        List<Like> list = new ArrayList<>(post(r.num(2), v).likes.values());
        Collections.reverse(list);
        return paged(r, list, "userList", k -> profile(users.get(k.user), v), 0);
    }

    private JSONObject commentList(ServerRequest r) {
        User v = viewer(r);
        int post = r.p("timeline_id") == null ? 0 : post(r.i("timeline_id"), v).id, event = post != 0 ? 0 : pageOf(r.i("event_id"));
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (post != 0 ? c.post == post : c.event == event) {
                list.add(c);
            }
        }
        return paged(r, list, "commentsList", c -> comment(c, v), 0);
    }

    private JSONObject postComment(ServerRequest r) {
        User u = me(r);
        Comment c = new Comment();
        c.content = or(r.p("content"), "");
        c.emoji = empty(r.p("content_emoji")) ? null : r.p("content_emoji");
        failIf(c.content.trim().isEmpty() && c.emoji == null, "BAD_REQUEST", "请输入评论内容");
        if (r.p("timeline_id") != null) {
            Post p = post(r.i("timeline_id"), u);
            c.post = p.id;
            if (p.owner != u.id) {
                c.unread.add(p.owner);
            }
        } else {
            c.event = pageOf(r.i("event_id"));
        }
        if (r.i("reply_id") != 0) {
            Comment to = comments.get(r.i("reply_id"));
            failIf(to == null, "NOT_FOUND", "评论不存在");
            c.replyUser = to.user;
            if (c.post != 0 && to.user != u.id) {
                c.unread.add(to.user);
            }
        }
        c.id = nextId++;
        c.user = u.id;
        c.created = now();
        comments.put(c.id, c);
        int n = commentCount(c);
        return o("comments", comment(c, u), "commentsCount", n, "formattedCommentsCount", count(n));
    }

    private JSONObject deleteComment(ServerRequest r) {
        User u = me(r);
        Comment c = comments.get(r.num(2));
        failIf(c == null, "NOT_FOUND", "评论不存在");
        Post p = posts.get(c.post);
        failIf(c.user != u.id && (p == null || p.owner != u.id), "FORBIDDEN", "只能删除自己的评论");
        comments.remove(c.id);
        int n = commentCount(c);
        return o("commentsCount", n, "formattedCommentsCount", count(n));
    }

    private int commentCount(Comment of) {
        int n = 0;
        for (Comment c : comments.values()) {
            n += (of.post != 0 ? c.post == of.post : c.event == of.event) ? 1 : 0;
        }
        return n;
    }

    /** The id of an event or subject that comments can be posted on. */
    private int pageOf(int id) {
        if (findOrNull("events", "eventID", "" + id) == null) {
            find("subjects", "subjectID", "" + id);
        }
        return id;
    }

    // ---------------------------------------------------------------- feeds from the data file

    private JSONObject banners(ServerRequest r) {
        JSONArray list = new JSONArray();
        for (Object b : data.getJSONArray("banners")) {
            list.add(banner((JSONObject) b));
        }
        return o("bannerInfo", o("showBanner", !list.isEmpty(), "banners", list));
    }

    private JSONObject banner(JSONObject b) {
        JSONObject j = widths(o("index", b.getIntValue("index"), "bannerType", b.getIntValue("bannerType"), "imgURL", url(b.getString("imgURL"))));
        if (b.containsKey("event")) {
            j.put("eventObject", event(find("events", "eventID", b.getString("event"))));
        }
        if (b.containsKey("topic")) {
            j.put("topicTimelineObject", topic(find("topics", "ID", b.getString("topic"))));
        }
        return j;
    }

    private JSONObject recommends(ServerRequest r) {
        User v = viewer(r);
        JSONArray list = new JSONArray();
        for (Object x : data.getJSONArray("recommends")) {
            JSONObject g = (JSONObject) x;
            List<Post> ps = groupPosts(g, v);
            if (ps.size() != g.getJSONArray("timelines").size()) {
                continue;
            }
            JSONArray tls = new JSONArray();
            int likes = 0;
            for (Post p : ps) {
                tls.add(tl(p, v));
                likes += p.likes.size();
            }
            int id = g.getIntValue("recommendID"), views = groupViews.getOrDefault(id, 0);
            JSONObject j = o("recommendID", id, "title", g.getString("title"), "viewCount", views, "formattedViewCount", count(views),
                    "likeCount", likes, "formattedLikeCount", count(likes), "timelineList", tls);
            JSONObject layout = g.getJSONObject("layout");
            if (layout != null) {
                j.put("layout", o("timelineID", layout.getString("timelineID"), "type", layout.getIntValue("type"),
                        "imgURL", url(posts.get(layout.getIntValue("timelineID")).img)));
            }
            list.add(j);
        }
        return o("recommendList", list);
    }

    private JSONObject recommendMore(ServerRequest r) {
        User v = viewer(r);
        JSONObject g = find("recommends", "recommendID", r.seg[1]);
        if (r.i("next_id") == 0) {
            groupViews.merge(g.getIntValue("recommendID"), 1, Integer::sum);
        }
        return paged(r, groupPosts(g, v), "timelineList", p -> tl(p, v), 0);
    }

    private List<Post> groupPosts(JSONObject group, User v) {
        List<Post> list = new ArrayList<>();
        for (Object id : group.getJSONArray("timelines")) {
            Post p = posts.get(((Number) id).intValue());
            if (p != null && canSee(v, users.get(p.owner))) {
                list.add(p);
            }
        }
        return list;
    }

    private boolean recommended(int post) {
        for (Object g : data.getJSONArray("recommends")) {
            if (((JSONObject) g).getJSONArray("timelines").contains(post)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject topic(JSONObject t) {
        JSONObject j = (JSONObject) abs(t);
        Set<Integer> people = new HashSet<>();
        for (Post p : posts.values()) {
            if (t.getString("ID").equals(p.topic)) {
                people.add(p.owner);
            }
        }
        j.put("attendeeCount", people.size());
        j.put("formattedAttendeeCount", count(people.size()));
        j.put("shareInfo", share(t.getString("title"), t.getString("text"), base + "/page/topic/" + t.getString("ID"), url(t.getString("coverImgURL"))));
        return j;
    }

    private JSONObject topicTimelines(ServerRequest r) {
        User v = viewer(r);
        String id = find("topics", "ID", r.seg[1]).getString("ID");
        return paged(r, visible(v, p -> id.equals(p.topic)), "timelineList", p -> tl(p, v), "");
    }

    private JSONObject label(ServerRequest r) {
        User v = viewer(r);
        Label l = labels.get(r.seg[1]);
        failIf(l == null, "NOT_FOUND", "标签不存在");
        List<Post> tagged = visible(v, p -> hasLabel(p, l.id));
        JSONObject out;
        if ("person".equals(r.p("type"))) {
            Set<User> owners = new LinkedHashSet<>();
            for (Post p : tagged) {
                owners.add(users.get(p.owner));
            }
            out = paged(r, new ArrayList<>(owners), "sharePersonList", u -> profile(u, v), "0");
        } else if ("event".equals(r.p("type"))) {
            tagged.sort((a, b) -> b.likes.size() - a.likes.size());
            out = paged(r, tagged, "eventRankList", p -> tl(p, v), "0");
        } else {
            out = paged(r, tagged, "shareImgList", p -> tl(p, v), "0");
        }
        out.put("labelInfo", label(l));
        return out;
    }

    private JSONObject searchLabels(ServerRequest r) {
        String q = r.p("q");
        List<Label> list = new ArrayList<>();
        boolean existed = false;
        for (Label l : labels.values()) {
            if (empty(q) || l.name.toLowerCase().contains(q.toLowerCase())) {
                list.add(l);
            }
            existed |= l.name.equalsIgnoreCase(String.valueOf(q));
        }
        if (empty(q)) {
            list.sort((a, b) -> uses(b) - uses(a));
            JSONArray hot = new JSONArray();
            for (Label l : list.subList(0, Math.min(PAGE, list.size()))) {
                hot.add(label(l));
            }
            return o("suggestedLabelList", hot);
        }
        JSONObject out = paged(r, list, "labelList", this::label, 0);
        out.put("isExisted", existed);
        return out;
    }

    private int uses(Label l) {
        int n = 0;
        for (Post p : posts.values()) {
            n += hasLabel(p, l.id) ? 1 : 0;
        }
        return n;
    }

    private static boolean hasLabel(Post p, String label) {
        for (JSONObject l : p.labels) {
            if (label.equals(l.getString("id"))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject events(ServerRequest r) {
        JSONObject out = paged(r, catalogue(r, "events", "title"), "eventList", this::event, 0);
        out.put("categoryList", abs(data.getJSONArray("eventCategories")));
        return out;
    }

    private JSONObject subjects(ServerRequest r) {
        User v = viewer(r);
        JSONObject out = paged(r, catalogue(r, "subjects", "name"), "subjectList", s -> subject(s, v), 0);
        out.put("categoryList", abs(data.getJSONArray("giftCategories")));
        return out;
    }

    /** Entries of a data list in the requested category ("all" or none: every one) matching q. */
    private List<JSONObject> catalogue(ServerRequest r, String list, String textKey) {
        String category = r.p("category_id"), q = r.p("q");
        List<JSONObject> out = new ArrayList<>();
        for (Object x : data.getJSONArray(list)) {
            JSONObject e = (JSONObject) x;
            if ((empty(category) || "all".equals(category) || category.equals(e.getString("category")))
                    && (empty(q) || e.getString(textKey).toLowerCase().contains(q.toLowerCase()))) {
                out.add(e);
            }
        }
        return out;
    }

    private JSONObject favourites(ServerRequest r) {
        User u = me(r);
        List<Integer> ids = new ArrayList<>(u.favs);
        Collections.reverse(ids);
        JSONObject out = paged(r, ids, "subjectList", id -> subject(find("subjects", "subjectID", "" + id), u), 0);
        out.put("categoryList", new JSONArray());
        return out;
    }

    private JSONObject favourite(ServerRequest r, boolean on) {
        User u = me(r);
        int id = find("subjects", "subjectID", r.seg[3]).getIntValue("subjectID");
        if (on) {
            u.favs.add(id);
        } else {
            u.favs.remove(id);
        }
        return o();
    }

    private JSONObject pasters(ServerRequest r, String list, String key) {
        JSONObject out = paged(r, catalogue(r, list, "ID"), key, x -> {
            JSONObject j = (JSONObject) abs(x);
            if ("themes".equals(list)) {
                JSONArray elements = new JSONArray();
                for (Object id : x.getJSONArray("elements")) {
                    elements.add(abs(find("elements", "ID", (String) id)));
                }
                j.put("elements", elements);
            }
            return j;
        }, "");
        out.put("categoryList", abs(data.getJSONArray("pasterCategories")));
        return out;
    }

    // ---------------------------------------------------------------- messages

    private JSONObject check(ServerRequest r) {
        User u = viewer(r);
        // a plain code, never "401" (no login dialog from the heartbeat)
        failIf(u == null, "SESSION_EXPIRED", "登录已过期");
        int followers = u.newFollowers.size(), likes = 0, comments = 0, dms = unreadDms(u, 0), notices = 0;
        for (Post p : posts.values()) {
            for (Like k : p.likes.values()) {
                likes += p.owner == u.id && k.isNew ? 1 : 0;
            }
        }
        for (Comment c : this.comments.values()) {
            comments += c.unread.contains(u.id) ? 1 : 0;
        }
        for (Object n : data.getJSONArray("notices")) {
            notices += u.readNotices.contains(((JSONObject) n).getIntValue("id")) ? 0 : 1;
        }
        int messages = likes + comments + dms + notices;
        return o("isUserBlocked", u.banned != null, "isNewUpdated", messages + followers > 0,
                "isFollowerUpdated", followers > 0, "isMessageUpdated", messages > 0,
                "isRecActivityUpdated", false, "isRecBookUpdated", false,
                "numbers", o("newFollowerCount", followers, "newLikesCount", likes, "newMessageCount", messages,
                        "newCommentsCount", comments, "newDirectMessageCount", dms, "newSysNotifyCount", notices));
    }

    private JSONObject notices(ServerRequest r) {
        User u = me(r);
        List<JSONObject> list = new ArrayList<>();
        for (Object n : data.getJSONArray("notices")) {
            list.add((JSONObject) n);
        }
        return paged(r, list, "notifyList", n -> {
            JSONObject j = notice(n, u);
            u.readNotices.add(n.getIntValue("id"));
            return j;
        }, 0);
    }

    private JSONObject notice(JSONObject n, User v) {
        int type = n.getIntValue("notifiedObjectType");
        String object = n.getString("object");
        JSONObject j = o("notifier", profile(user(n.getIntValue("notifier")), v), "notifyDescription", n.getString("notifyDescription"),
                "notifiedObjectType", type, "created", time(started - n.getIntValue("id") * 3600_000L).replace(' ', 'T'),
                "isNew", v != null && !v.readNotices.contains(n.getIntValue("id")));
        switch (type) {
            case 1: {
                JSONObject page = (JSONObject) abs(n.getJSONObject("page"));
                page.put("shareInfo", share(page.getString("title"), page.getString("text"), page.getString("destinationLink"), ""));
                j.put("page", page);
                break;
            }
            case 2: j.put("event", event(find("events", "eventID", object))); break;
            case 3: j.put("subject", subject(find("subjects", "subjectID", object), v)); break;
            case 4: j.put("user", profile(user(ServerRequest.num(object)), v)); break;
            case 5: {
                Post p = posts.get(ServerRequest.num(object));
                if (p != null && canSee(v, users.get(p.owner))) {
                    j.put("timeline", tl(p, v));
                }
                break;
            }
            case 6: j.put("label", label(labels.get(object))); break;
            default: break;
        }
        return j;
    }

    private JSONObject praise(ServerRequest r) {
        User u = me(r);
        if (r.i("comment_type") == 2) {
            List<Object[]> list = new ArrayList<>();
            for (Post p : posts.values()) {
                for (Like k : p.likes.values()) {
                    if (p.owner == u.id && k.user != u.id) {
                        list.add(new Object[]{p, k});
                    }
                }
            }
            list.sort((a, b) -> ((Like) b[1]).id - ((Like) a[1]).id);
            return paged(r, list, "commentsList", x -> {
                Post p = (Post) x[0];
                Like k = (Like) x[1];
                User a = users.get(k.user);
                JSONObject j = o("commentID", k.id, "commentType", 2, "userID", a.id, "userName", a.name, "userLevel", a.level,
                        "profileImgURL", url(a.avatar), "content", "", "created", time(k.created), "isNew", k.isNew,
                        "timelineID", "" + p.id, "imgURL", url(p.img), "gifPasterList", abs(p.gifs));
                k.isNew = false;
                return j;
            }, 0);
        }
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.post != 0 && c.user != u.id && (posts.get(c.post).owner == u.id || c.replyUser == u.id)) {
                list.add(c);
            }
        }
        return paged(r, list, "commentsList", c -> {
            JSONObject j = comment(c, u);
            c.unread.remove(u.id);
            return j;
        }, 0);
    }

    private int unreadDms(User u, int from) {
        int n = 0;
        for (Dm d : dms) {
            n += d.to == u.id && !d.read && !d.hidden.contains(u.id) && (from == 0 || d.from == from) ? 1 : 0;
        }
        return n;
    }

    /** Messages between u and other that u has not deleted, newest first. */
    private List<Dm> between(User u, int other) {
        List<Dm> list = new ArrayList<>();
        for (int i = dms.size() - 1; i >= 0; i--) {
            Dm d = dms.get(i);
            if (!d.hidden.contains(u.id) && (d.from == u.id && d.to == other || d.to == u.id && d.from == other)) {
                list.add(d);
            }
        }
        return list;
    }

    private JSONObject dmUsers(ServerRequest r) {
        User u = me(r);
        Set<Integer> others = new LinkedHashSet<>();
        for (int i = dms.size() - 1; i >= 0; i--) {
            Dm d = dms.get(i);
            if (!d.hidden.contains(u.id) && (d.from == u.id || d.to == u.id)) {
                others.add(d.from == u.id ? d.to : d.from);
            }
        }
        return paged(r, new ArrayList<>(others), "userList", id -> {
            User o = users.get(id);
            return o("userID", id, "userName", o.name, "userLevel", o.level, "profileImgURL", url(o.avatar),
                    "lastUpdated", time(between(u, id).get(0).created), "isNew", unreadDms(u, id) > 0, "isOfficial", o.official);
        }, 0);
    }

    private JSONObject conversation(ServerRequest r) {
        User u = me(r), other = user(r.num(1));
        return paged(r, between(u, other.id), "messageList", d -> {
            d.read |= d.to == u.id;
            return dm(d, u);
        }, 0);
    }

    private JSONObject deleteConversation(ServerRequest r) {
        User u = me(r);
        for (Dm d : between(u, user(r.num(1)).id)) {
            d.hidden.add(u.id);
        }
        return o();
    }

    private JSONObject sendDm(ServerRequest r) {
        User u = me(r), to = user(r.num(2));
        failIf(to == u, "BAD_REQUEST", "不能给自己发私信");
        failIf(to.blocks.contains(u.id), "FORBIDDEN", "对方已将你拉黑，无法发送私信");
        Dm d = new Dm();
        d.type = "text".equals(r.seg[1]) || r.i("type") == 0 ? 1 : r.i("type");
        d.content = or(r.p("content"), "");
        if (r.file("img") != null) {
            d.img = store(r.file("img"));
        }
        if (d.type == 3 ? d.img == null : d.content.trim().isEmpty()) {
            throw new Fail("BAD_REQUEST", d.type == 3 ? "请选择图片" : "请输入内容");
        }
        d.from = u.id;
        d.to = to.id;
        d.created = lastDm = Math.max(now(), lastDm + 1000);
        dms.add(d);
        JSONArray list = new JSONArray();
        list.add(dm(d, u));
        return o("messageList", list, "nextID", 0);
    }

    private JSONObject dm(Dm d, User viewer) {
        User s = users.get(d.from);
        JSONObject j = o("type", d.type, "content", d.content, "created", time(d.created), "isOwner", d.from == viewer.id,
                "profileImgURL", url(s.avatar), "userLevel", s.level, "isOfficial", s.official);
        if (d.img != null) {
            j.put("dmImg", o("imgURL", url(d.img)));
            j.put("dmThumbnail", o("imgURL", url(d.img)));
        }
        return j;
    }

    // ---------------------------------------------------------------- JSON of shared objects

    private JSONObject userInfo(User u) {
        return o("userID", u.id, "userName", u.name, "profileImgURL", url(u.avatar), "desc", u.desc, "userLevel", u.level,
                "gender", u.gender, "isOfficial", u.official, "isUserBlocked", u.banned != null, "blockedErrorMsg", or(u.banned, ""));
    }

    private JSONObject profile(User u, User v) {
        return o("userID", "" + u.id, "userName", u.name, "profileImgURL", url(u.avatar), "desc", u.desc, "userLevel", u.level,
                "gender", u.gender, "followed", followed(v, u), "isOfficial", u.official);
    }

    private JSONObject followUser(User u, User v, Long date, boolean isNew) {
        JSONObject j = profile(u, v);
        j.put("userID", u.id);
        j.put("isNew", isNew);
        j.put("followDate", time(date == null ? now() : date));
        return j;
    }

    private static int followed(User v, User u) {
        return v == null ? 0 : v == u ? -1 : v.following.contains(u.id) ? 1 : 0;
    }

    private JSONObject tl(Post p, User v) {
        User owner = users.get(p.owner);
        JSONArray labelList = new JSONArray();
        for (JSONObject at : p.labels) {
            JSONObject l = label(labels.get(at.getString("id")));
            l.putAll(at);
            labelList.add(l);
        }
        int comments = 0;
        for (Comment c : this.comments.values()) {
            comments += c.post == p.id ? 1 : 0;
        }
        String img = url(p.img);
        return o("timelineID", "" + p.id, "imgURL", img, "thumbnailURL", img, "created", time(p.created),
                "description", p.text, "owner", profile(owner, v), "userName", owner.name,
                "liked", v != null && p.likes.containsKey(v.id), "likedCount", p.likes.size(), "formattedLikedCount", count(p.likes.size()),
                "commentsCount", comments, "formattedCommentsCount", count(comments), "sharedCount", 0, "formattedSharedCount", "0",
                "isRecommended", recommended(p.id), "labelList", labelList, "gifPasterList", abs(p.gifs),
                "shareInfo", share(owner.name + " 的照片", p.text, base + "/page/timeline/" + p.id, img));
    }

    private JSONObject label(Label l) {
        return o("id", l.id, "type", l.type, "name", l.name, "description", l.desc, "imgURL", url(l.img));
    }

    private JSONObject comment(Comment c, User v) {
        User a = users.get(c.user), to = users.get(c.replyUser);
        Post p = posts.get(c.post);
        return o("commentID", c.id, "commentType", 1, "userID", a.id, "userName", a.name, "userLevel", a.level,
                "profileImgURL", url(a.avatar), "replyUserID", c.replyUser, "replyUserName", to == null ? null : to.name,
                "replyUserLevel", to == null ? 0 : to.level, "content", c.content, "content_emoji", c.emoji,
                "created", time(c.created), "isNew", v != null && c.unread.contains(v.id),
                "timelineID", p == null ? null : "" + p.id, "eventID", c.event == 0 ? null : "" + c.event,
                "imgURL", p == null ? null : url(p.img), "gifPasterList", p == null ? new JSONArray() : abs(p.gifs));
    }

    private JSONObject event(JSONObject e) {
        JSONObject j = widths((JSONObject) abs(e));
        j.put("type", 1);
        j.put("shareInfo", share(e.getString("title"), e.getString("text"), url(e.getString("destinationLink")), url(e.getString("imgURL"))));
        return j;
    }

    private JSONObject subject(JSONObject s, User v) {
        JSONObject j = widths((JSONObject) abs(s));
        int id = s.getIntValue("subjectID");
        j.put("type", 2);
        j.put("eventID", id);
        j.put("title", s.getString("name"));
        j.put("subjectDisabled", false);
        j.put("isFavorited", v != null && v.favs.contains(id));
        j.put("shareInfo", share(s.getString("name"), s.getString("text"), url(s.getString("destinationLink")), url(s.getString("imgURL"))));
        return j;
    }

    private static JSONObject widths(JSONObject j) {
        for (String w : new String[]{"w1242ImgURL", "w640ImgURL", "w750ImgURL"}) {
            j.putIfAbsent(w, j.getString("imgURL"));
        }
        return j;
    }

    private static JSONObject share(String title, String text, String link, String icon) {
        text = or(text, title);
        return o("wechat", o("title", title, "text", text, "shareLink", link, "icon", icon),
                "wechatFriend", o("title", title, "text", text, "shareLink", link, "icon", icon),
                "weibo", o("title", title, "text", text + " " + link, "shareLink", link, "icon", icon));
    }

    /** A web page for a post, a topic, or a data file entry whose destinationLink is this path. */
    private synchronized String page(String path) {
        String[] s = path.split("/");
        String title = null, img = null, text = null;
        if (s.length == 4 && "timeline".equals(s[2]) && posts.containsKey(ServerRequest.num(s[3]))) {
            Post p = posts.get(ServerRequest.num(s[3]));
            title = users.get(p.owner).name;
            img = p.img;
            text = p.text;
        } else if (s.length == 4 && "topic".equals(s[2]) && findOrNull("topics", "ID", s[3]) != null) {
            JSONObject t = findOrNull("topics", "ID", s[3]);
            title = t.getString("title");
            img = t.getString("coverImgURL");
            text = t.getString("text");
        } else {
            List<Object> entries = new ArrayList<>(data.getJSONArray("events"));
            entries.addAll(data.getJSONArray("subjects"));
            for (Object n : data.getJSONArray("notices")) {
                entries.add(((JSONObject) n).getJSONObject("page"));
            }
            for (Object x : entries) {
                JSONObject e = (JSONObject) x;
                if (e != null && path.equals(e.getString("destinationLink"))) {
                    title = or(e.getString("title"), e.getString("name"));
                    img = e.getString("imgURL");
                    text = e.getString("text");
                }
            }
        }
        if (title == null) {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
                + html(title) + "</h1>" + (img == null ? "" : "<img src=\"" + url(img) + "\" width=\"100%\">")
                + "<p>" + html(or(text, "")) + "</p></body></html>";
    }

    // ---------------------------------------------------------------- helpers

    private void seed() {
        for (Object x : data.getJSONArray("users")) {
            JSONObject j = (JSONObject) x;
            User u = new User();
            u.id = j.getIntValue("id");
            u.mobile = j.getString("mobile");
            u.password = j.getString("password");
            u.name = j.getString("name");
            u.desc = or(j.getString("desc"), "");
            u.avatar = j.getString("avatar");
            u.gender = j.getIntValue("gender");
            u.level = j.getIntValue("level");
            u.official = j.getBooleanValue("official");
            u.banned = j.getString("banned");
            users.put(u.id, u);
        }
        for (Object f : data.getJSONArray("follows")) {
            setFollow(user(((JSONArray) f).getIntValue(0)), user(((JSONArray) f).getIntValue(1)), true, started, false);
        }
        for (Object x : data.getJSONArray("labels")) {
            JSONObject j = (JSONObject) x;
            Label l = new Label();
            l.id = j.getString("id");
            l.type = j.getIntValue("type");
            l.name = j.getString("name");
            l.desc = or(j.getString("description"), "");
            l.img = j.getString("imgURL");
            labels.put(l.id, l);
        }
        JSONArray list = data.getJSONArray("posts");
        for (int i = 0; i < list.size(); i++) {
            JSONObject j = list.getJSONObject(i);
            Post p = new Post();
            p.id = j.getIntValue("id");
            p.owner = user(j.getIntValue("owner")).id;
            p.created = started - (list.size() - i) * 3600_000L;
            p.img = j.getString("img");
            p.text = or(j.getString("description"), "");
            p.topic = j.getString("topic");
            if (j.containsKey("labels")) {
                p.labels.addAll(j.getJSONArray("labels").toJavaList(JSONObject.class));
            }
            if (j.containsKey("gifs")) {
                p.gifs.addAll(j.getJSONArray("gifs"));
            }
            for (Object liker : j.getJSONArray("likes") == null ? new JSONArray() : j.getJSONArray("likes")) {
                Like k = new Like();
                k.id = nextId++;
                k.user = user((Integer) liker).id;
                k.created = p.created + 60_000L;
                p.likes.put(k.user, k);
            }
            for (Object y : j.getJSONArray("comments") == null ? new JSONArray() : j.getJSONArray("comments")) {
                Comment c = new Comment();
                c.id = nextId++;
                c.user = user(((JSONObject) y).getIntValue("user")).id;
                c.post = p.id;
                c.content = ((JSONObject) y).getString("content");
                c.created = p.created + 120_000L;
                comments.put(c.id, c);
            }
            posts.put(p.id, p);
        }
    }

    private User newUser() {
        User u = new User();
        u.id = nextId++;
        users.put(u.id, u);
        return u;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private User user(int id) {
        User u = users.get(id);
        failIf(u == null, "NOT_FOUND", "用户不存在");
        return u;
    }

    /** A post the viewer may see. */
    private Post post(int id, User v) {
        Post p = posts.get(id);
        failIf(p == null, "NOT_FOUND", "照片不存在或已被删除");
        failIf(!canSee(v, users.get(p.owner)), "PRIVACY_DENIED", "你无权查看这张照片");
        return p;
    }

    /** Privacy: 1 everyone, 2 friends (following each other), 3 only the owner; blocks hide both ways. */
    private static boolean canSee(User v, User owner) {
        if (v == owner) {
            return true;
        }
        if (v != null && (owner.blocks.contains(v.id) || v.blocks.contains(owner.id))) {
            return false;
        }
        return owner.privacy == 1 || owner.privacy == 2 && v != null
                && owner.following.contains(v.id) && v.following.contains(owner.id);
    }

    private List<Post> visible(User v, Predicate<Post> filter) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (filter.test(p) && canSee(v, users.get(p.owner))) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * One page of a list: next_id is the offset, length the page size. The reply's nextID is the next
     * offset, or the end value the client's model expects (0, "" or "0").
     */
    private static <T> JSONObject paged(ServerRequest r, List<T> all, String key, Function<T, Object> f, Object end) {
        int from = r.i("next_id"), size = r.i("length") > 0 ? r.i("length") : PAGE;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            list.add(f.apply(all.get(i)));
        }
        boolean more = from + size < all.size();
        return o(key, list, "nextID", !more ? end : end instanceof String ? "" + (from + size) : (Object) (from + size));
    }

    private JSONObject find(String list, String key, String value) {
        JSONObject e = findOrNull(list, key, value);
        failIf(e == null, "NOT_FOUND", "内容不存在");
        return e;
    }

    private JSONObject findOrNull(String list, String key, String value) {
        for (Object x : data.getJSONArray(list)) {
            if (String.valueOf(((JSONObject) x).get(key)).equals(value)) {
                return (JSONObject) x;
            }
        }
        return null;
    }

    private String store(byte[] image) {
        String path = "/files/" + nextId++ + (Placeholders.type(image).equals("image/jpeg") ? ".jpg" : "." + Placeholders.type(image).substring(6));
        files.put(path, image);
        return path;
    }

    /** A copy of data file JSON with every path ("/...") made an absolute URL of this server. */
    @SuppressWarnings("unchecked")
    private Object abs(Object x) {
        if (x instanceof String) {
            return ((String) x).startsWith("/") ? base + x : x;
        }
        if (x instanceof Map) {
            JSONObject j = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) x).entrySet()) {
                j.put(e.getKey(), abs(e.getValue()));
            }
            return j;
        }
        if (x instanceof List) {
            JSONArray a = new JSONArray();
            for (Object e : (List<Object>) x) {
                a.add(abs(e));
            }
            return a;
        }
        return x;
    }

    private String url(String path) {
        return path == null ? "" : (String) abs(path);
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            j.put((String) kv[i], kv[i + 1]);
        }
        return j;
    }

    private static <T> T last(Set<T> set) {
        T last = null;
        for (T t : set) {
            last = t;
        }
        return last;
    }

    private static String count(int n) {
        return n < 10000 ? "" + n : String.format("%.1f万", n / 10000.0);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String time(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? ServerRequest.num(x[i]) : 0) - (i < y.length ? ServerRequest.num(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static void failIf(boolean condition, String code, String msg) {
        if (condition) {
            throw new Fail(code, msg);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String or(String s, String other) {
        return empty(s) ? other : s;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
