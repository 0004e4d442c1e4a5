/*
 * Stand-in for the app's backend server (the REST API under /app/v1 that util/Urls.java names).
 * A small in-memory server on the JDK's com.sun.net.httpserver and Gson: it loads its starting data
 * (schools, categories, activities, organisations, news, topics, banners, system notices, the current
 * version, optionally users and writings) from a JSON file, does the real work of each endpoint the
 * app calls, writes each validate code it "sends" to stdout and serves uploaded photos under /files/.
 * Run: java stubserver.CampusServer <data.json> [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CampusServer {
	static final Gson GSON = new Gson();
	static final String[] TARGET_NAMES = {"", "动态", "活动", "组织"}; // 通知目标类型 1 帖子, 2 活动, 3 组织
	static final Set<String> OPEN = Set.of("/auth/code", "/login", "/users", "/schools", "/system/checkVersion");

	// 起始数据: 数据文件的键就是这些字段名
	public List<School> schools = new ArrayList<>();
	public List<Category> categories = new ArrayList<>();
	public List<Activity> activities = new ArrayList<>();
	public List<Org> organizations = new ArrayList<>();
	public List<NewsCategory> newsCategories = new ArrayList<>();
	public List<News> news = new ArrayList<>();
	public List<Topic> topics = new ArrayList<>();
	public List<Banner> banners = new ArrayList<>();
	public List<SysInform> systemInforms = new ArrayList<>();
	public List<User> users = new ArrayList<>();
	public List<Writing> writings = new ArrayList<>();
	public JsonObject version = new JsonObject();

	// 运行中产生的数据 (新的在前)
	public transient List<Comment> comments = new ArrayList<>();
	public transient List<Inform> informs = new ArrayList<>();
	public transient List<JsonObject> feedback = new ArrayList<>();
	public transient Map<String, Integer> pushBindings = new HashMap<>(); // clientId -> userId
	public transient Map<String, Integer> tokens = new HashMap<>(); // token -> userId
	public transient Map<String, String> codes = new HashMap<>(); // mobile -> 最近发出的验证码
	public transient Map<String, byte[]> files = new HashMap<>(); // 上传的图片, /files/<name>
	public transient volatile boolean failing; // true: 每个请求都答 503 (测试里模拟服务出错)
	transient int seq = 1000; // 新建对象的 id
	transient Path dir;
	transient HttpServer http;
	transient String base;

	public static class School { public Integer schoolId; public String name; }
	public static class Category { public Integer id; public String name; }
	public static class User {
		public Integer userId, sex, schoolId;
		public String mobile, realName, thumb, description, imUserName;
		public transient String imPassword;
		public transient boolean sexChanged;
		public transient JsonObject joinInfo = new JsonObject(); // 上次报名填写的信息
	}
	/** 时间写成 "yyyy-MM-dd HH:mm", 或 "+3 14:00" 表示今天起第 3 天 */
	public static class Activity {
		public Integer id, categoryId, schoolId, organizationId, ownerId, status; // status: 1 报名中, 2 进行中, 3 已结束, 4 未开始
		public String title, thumb, content, contentHtml, address, startTime, endTime, signUpTime;
		public Set<Integer> actors = new LinkedHashSet<>(), likers = new LinkedHashSet<>();
	}
	public static class Org {
		public int parentId; // 0 = 顶级
		public Integer id, schoolId, ownerId;
		public String name, thumb, content, contentHtml, adminName, imGroupId;
		public List<String> thumbs = new ArrayList<>();
		public List<Role> roles = new ArrayList<>();
		public List<Member> members = new ArrayList<>();
	}
	public static class Role { public Integer id; public String name; }
	public static class Member { public Integer userId, roleId; public int joined = 1; } // joined: 1 成员, 0 待审核
	public static class NewsCategory { public String categoryId, name; }
	public static class News {
		public Integer id;
		public String categoryId, title, summary, thumb, htmlUrl;
		public Set<Integer> likers = new LinkedHashSet<>();
	}
	public static class Topic { public String topicId, title, type; public Integer targetId; } // type: custom | activity | org
	public static class Banner { public Integer type; public String thumb, url; } // type: 0 校园贴, 1 活动
	public static class SysInform {
		public String informId, title, summary, content, pusherName, pusherThumb, createdAt;
		public Set<Integer> readers = new HashSet<>();
	}
	public static class Writing {
		public Integer id, userId;
		public String text, thumb, topicId, publishTime, commentTime;
		public Set<Integer> likers = new LinkedHashSet<>();
	}
	public static class Comment {
		public Integer id, userId, parentId, targetType, targetId; // targetType: 1 帖子, 2 活动, 3 组织
		public String text, time;
		public Set<Integer> likers = new LinkedHashSet<>();
	}
	public static class Inform {
		public String informId, content, createdAt;
		public Integer userId, actorId, type, hasReaded = 0; // userId 收件人; type: 1 评论, 2 赞
		public JsonObject target;
	}

	//------------------------------------------------------------------ 启动

	public static CampusServer start(int port, String dataJson) {
		return start(port, dataJson, Paths.get(""));
	}

	public static CampusServer start(int port, String dataJson, Path dir) {
		CampusServer s = GSON.fromJson(dataJson, CampusServer.class);
		s.dir = dir;
		for (Activity a : s.activities) {
			a.startTime = day(a.startTime);
			a.endTime = day(a.endTime);
			a.signUpTime = day(a.signUpTime);
		}
		for (Writing w : s.writings) w.publishTime = day(w.publishTime);
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int getPort() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	/** 最近发给这个手机号的验证码 */
	public String getCode(String mobile) { return codes.get(mobile); }

	/** 审核通过入会申请 (app 里没有这个接口) */
	public void admit(int userId, int organizationId) {
		Member m = member(org(organizationId), userId);
		if (m != null) m.joined = 1;
	}

	public static void main(String[] args) throws IOException {
		Path f = Paths.get(args[0]).toAbsolutePath();
		CampusServer s = start(args.length > 1 ? Integer.parseInt(args[1]) : 8080, Files.readString(f), f.getParent());
		System.out.println("campus stand-in server: http://127.0.0.1:" + s.getPort() + "/app/v1");
	}

	//------------------------------------------------------------------ 请求分发

	void handle(HttpExchange ex) throws IOException {
		if (failing) {
			ex.sendResponseHeaders(503, -1);
			ex.close();
			return;
		}
		String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
		String host = ex.getRequestHeaders().getFirst("Host");
		base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
		if (path.startsWith("/files/")) {
			sendFile(ex, path.substring(7));
			return;
		}
		int code = 200;
		JsonElement r;
		try {
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (!path.endsWith("/thumb")) q.putAll(form(new String(body, StandardCharsets.UTF_8)));
			String p = path.startsWith("/app/v1/") ? path.substring(7) : path, token = ex.getRequestHeaders().getFirst("authInfo");
			User me = user(token != null && tokens.containsKey(token) ? tokens.get(token) : num(q.get("userId")));
			r = me == null && !OPEN.contains(p) ? null : route(method + " " + p, method.equals("DELETE"), q, me, body);
			if (r == null) {
				code = me == null && !OPEN.contains(p) ? 401 : 404;
				r = result(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			r = result(false);
		}
		System.out.println(method + " " + ex.getRequestURI() + " -> " + code);
		byte[] b = GSON.toJson(abs(r)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	/** 一个接口一行; 返回 null = 404 */
	JsonElement route(String r, boolean del, Map<String, String> q, User me, byte[] body) {
		switch (r) {
			// 账号
			case "GET /auth/code": case "POST /auth/code": return sendCode(q.get("mobile"));
			case "POST /login": return login(q.get("mobile"), q.get("code"));
			case "GET /get/myinfo": return myInfo(user(num(q.get("targetUserId"))));
			case "POST /userinfo": return setInfo(me, q, false);
			case "POST /change/Info": return setInfo(me, q, true);
			case "POST /im/createUser": me.imUserName = q.get("imUserName"); me.imPassword = q.get("imPassword"); return result(true);
			case "GET /users": return list(Arrays.stream(q.getOrDefault("userIds", "").split(",")).map(s -> user(num(s))).filter(Objects::nonNull), q, this::userView);
			case "POST /user/thumb": return upload("user", me, q, body);
			case "POST /writing/thumb": return upload("writing", me, q, body);
			case "POST /push/bind": pushBindings.put(q.get("clientId"), me.userId); return result(true);
			case "DELETE /push/unbind": return result(pushBindings.remove(q.get("clientId")) != null);
			case "POST /system/feedback/create": feedback.add(GSON.toJsonTree(q).getAsJsonObject()); return result(true);
			// 通知
			case "GET /informs": return list(informs.stream().filter(i -> i.userId.equals(me.userId)), q, this::informView);
			case "GET /unReadInforms": return unread(me);
			case "GET /mark/comment/inform": return markRead(me, q.get("informId"));
			case "GET /system/informs": return list(systemInforms.stream().sorted(Comparator.comparing((SysInform s) -> s.createdAt).reversed()), q, s -> sysView(s, me));
			case "GET /system/inform": return sysDetail(me, q.get("informId"));
			// 活动
			case "GET /activities": case "GET /date/activity": return activities(q, me);
			case "GET /activity/calendar": return calendar(n(q, "schoolId"));
			case "GET /activity/category": return list(categories.stream(), q, GSON::toJsonTree);
			case "GET /activity": return detail(act(num(q.get("activityId"))), a -> actView(a, me));
			case "GET /activity/actors": return act(num(q.get("activityId"))) == null ? null : list(usersOf(act(num(q.get("activityId"))).actors).stream(), q, this::userView);
			case "GET /activity/likers": return act(num(q.get("activityId"))) == null ? null : list(usersOf(act(num(q.get("activityId"))).likers).stream(), q, this::userView);
			case "GET /organization/activity": return list(activities.stream().filter(a -> Objects.equals(a.organizationId, num(q.get("organizationId")))).sorted(Comparator.comparing((Activity a) -> a.startTime).reversed()), q, a -> actView(a, me));
			case "GET /my/activity": return myActivities(me, q);
			case "POST /join/activity": return joinAct(me, q);
			case "DELETE /quit/activity": return act(num(q.get("activityId"))) == null ? result(false) : result(act(num(q.get("activityId"))).actors.remove(me.userId));
			case "POST /like/activity": case "DELETE /like/activity": {
				Activity a = act(num(q.get("activityId")));
				return a == null ? result(false) : like(a.likers, del, me, a.ownerId, 2, a.id);
			}
			case "GET /comments/activity": return comments(2, num(q.get("activityId")), q, me);
			case "POST /comment/activity": {
				Activity a = act(num(q.get("activityId")));
				return a == null ? result(false) : postComment(2, a.id, a.ownerId, me, q);
			}
			case "POST /like/comment": case "DELETE /like/comment": {
				Comment c = comment(num(q.get("commentId")));
				return c == null ? result(false) : like(c.likers, del, me, null, 0, null);
			}
			// 新闻
			case "GET /new/category": return list(newsCategories.stream(), q, GSON::toJsonTree);
			case "GET /news": return list(news.stream().filter(x -> !q.containsKey("categoryId") || q.get("categoryId").equals(x.categoryId)), q, x -> newsView(x, me));
			case "GET /new": return detail(newsItem(num(q.get("newId"))), x -> newsView(x, me));
			case "POST /new/like": case "DELETE /new/like": {
				News x = newsItem(num(q.get("newId")));
				return x == null ? result(false) : like(x.likers, del, me, null, 0, null);
			}
			// 校园贴和话题
			case "GET /writings": return writings(q, me);
			case "GET /user/writings": return list(writings.stream().filter(w -> w.userId.equals(num(q.get("targetUserId")))).sorted(newest()), q, w -> writingView(w, me));
			case "GET /related/writings": return list(writings.stream().filter(w -> n(q, "type") == 2 ? w.likers.contains(me.userId)
					: comments.stream().anyMatch(c -> c.targetType == 1 && c.targetId.equals(w.id) && c.userId.equals(me.userId))).sorted(newest()), q, w -> writingView(w, me));
			case "GET /writing": return detail(writing(num(q.get("writingId"))), w -> writingView(w, me));
			case "POST /writing": return publish(me, q);
			case "DELETE /writing": return deleteWriting(me, writing(num(q.get("writingId"))));
			case "POST /like/writing": case "DELETE /like/writing": {
				Writing w = writing(num(q.get("writingId")));
				return w == null ? result(false) : like(w.likers, del, me, w.userId, 1, w.id);
			}
			case "GET /likes/writing": return writing(num(q.get("writingId"))) == null ? null : list(usersOf(writing(num(q.get("writingId"))).likers).stream(), q, this::userView);
			case "GET /comments/writing": return comments(1, num(q.get("writingId")), q, me);
			case "POST /comment/writing": {
				Writing w = writing(num(q.get("writingId")));
				if (w == null) return result(false);
				w.commentTime = now();
				return postComment(1, w.id, w.userId, me, q);
			}
			case "GET /topics": return list(topics.stream().filter(t -> ("ao".equals(q.get("type")) ? !t.type.equals("custom") : !"custom".equals(q.get("type")) || t.type.equals("custom"))
					&& (q.get("needle") == null || t.title.contains(q.get("needle")))), q, this::topicView);
			case "GET /hot/topics": return list(topics.stream().sorted(Comparator.comparing(this::writingNum).reversed()).limit(5), q, this::topicView);
			case "GET /topic/writings": return topicWritings(topic(q.get("topicId")), q, me);
			// 组织
			case "GET /organizations": return list(organizations.stream().filter(g -> g.parentId == n(q, "parentId")), q, g -> orgView(g, me));
			case "GET /organization": return detail(org(num(q.get("organizationId"))), g -> orgView(g, me));
			case "GET /organization/comments": return comments(3, num(q.get("organizationId")), q, me);
			case "POST /organization/comment": {
				Org g = org(num(q.get("organizationId")));
				return g == null ? result(false) : postComment(3, g.id, g.ownerId, me, q);
			}
			case "GET /user/organizations": return myOrgs(me, q);
			case "POST /join/organization": return joinOrg(me, q);
			case "GET /join/info": return me.joinInfo.deepCopy();
			case "GET /organization/members": return org(num(q.get("organizationId"))) == null ? null : list(membersOf(org(num(q.get("organizationId")))).stream(), q, this::userView);
			case "GET /org/members": return list(organizations.stream().filter(g -> isMember(g, me)).flatMap(g -> membersOf(g).stream()).distinct(), q, this::userView);
			case "DELETE /leave/organization": {
				Org g = org(num(q.get("organizationId")));
				return result(g != null && g.members.removeIf(m -> m.userId.equals(me.userId)));
			}
			case "GET /org/roles": return org(num(q.get("organizationId"))) == null ? null : list(org(num(q.get("organizationId"))).roles.stream(), q, GSON::toJsonTree);
			// 系统
			case "GET /schools": return list(schools.stream().filter(s -> q.get("keyword") == null || s.name.contains(q.get("keyword"))), q, GSON::toJsonTree);
			case "GET /banners": return list(banners.stream().filter(b -> !q.containsKey("type") || b.type == n(q, "type")), q, GSON::toJsonTree);
			case "GET /system/checkVersion": return checkVersion(n(q, "currentVersion"));
			default: return null;
		}
	}

	//------------------------------------------------------------------ 账号

	JsonElement sendCode(String mobile) {
		String c = String.valueOf(1000 + new Random().nextInt(9000));
		codes.put(mobile, c);
		System.out.println("validate code for " + mobile + ": " + c);
		return result(true);
	}

	/** 登录或注册: 未知手机号建一个没有学校的新用户 */
	JsonElement login(String mobile, String code) {
		if (code == null || !code.equals(codes.get(mobile))) return result(false);
		User u = find(users, x -> mobile.equals(x.mobile));
		if (u == null) {
			u = new User();
			u.userId = seq++;
			u.mobile = mobile;
			users.add(u);
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, u.userId);
		JsonObject o = result(true, "userId", u.userId.toString());
		o.addProperty("token", token);
		return o;
	}

	JsonElement myInfo(User u) {
		if (u == null) return null;
		JsonObject o = userView(u);
		JsonArray roles = new JsonArray();
		for (Org g : organizations) {
			Member m = member(g, u.userId);
			if (m == null || m.joined != 1) continue;
			JsonObject r = new JsonObject();
			r.addProperty("organizationId", g.id);
			r.addProperty("organName", g.name);
			r.addProperty("roleName", roleName(g, m));
			roles.add(r);
		}
		o.add("organRoles", roles);
		o.addProperty("success", true);
		return o;
	}

	/** 注册时提交资料 / 修改资料 (修改时性别只能改一次) */
	JsonElement setInfo(User me, Map<String, String> q, boolean change) {
		if (q.containsKey("sex")) {
			if (change && me.sexChanged) return result(false);
			if (change) me.sexChanged = true;
			me.sex = num(q.get("sex"));
		}
		if (q.containsKey("schoolId")) me.schoolId = num(q.get("schoolId"));
		me.mobile = q.getOrDefault("mobile", me.mobile);
		me.realName = q.getOrDefault("realName", me.realName);
		me.description = q.getOrDefault("description", me.description);
		return result(true);
	}

	/** 上传的原始 JPEG: 存起来, 设为用户头像或帖子图片 */
	JsonElement upload(String kind, User me, Map<String, String> q, byte[] body) {
		Writing w = kind.equals("writing") ? writing(num(q.get("writingId"))) : null;
		if (kind.equals("writing") && w == null) return result(false);
		String name = kind + "-" + (seq++) + ".jpg", url = "/files/" + name;
		files.put(name, body);
		if (w != null) w.thumb = url;
		else me.thumb = url;
		JsonObject o = result(true, "thumb", url);
		o.addProperty("url", url);
		return o;
	}

	void sendFile(HttpExchange ex, String name) throws IOException {
		byte[] b = files.get(name);
		Path f = dir.resolve("files").resolve(name);
		if (b == null && !name.contains("..") && Files.isRegularFile(f)) b = Files.readAllBytes(f);
		System.out.println("GET /files/" + name + " -> " + (b == null ? 404 : 200));
		if (b == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			String type = URLConnection.guessContentTypeFromName(name);
			ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
		}
		ex.close();
	}

	//------------------------------------------------------------------ 通知

	/** 别人评论或赞了 to 的帖子/活动/组织; siteId 是评论 id (赞是 0: app 打开通知时总要读它) */
	void notice(Integer to, User actor, int type, int targetType, Integer targetId, Integer commentId, String content) {
		if (to == null || to.equals(actor.userId)) return;
		Inform i = new Inform();
		i.informId = String.valueOf(seq++);
		i.userId = to;
		i.actorId = actor.userId;
		i.type = type;
		i.content = content;
		i.createdAt = now();
		i.target = new JsonObject();
		i.target.addProperty("type", targetType);
		i.target.addProperty("id", targetId);
		i.target.addProperty("siteId", commentId);
		informs.add(0, i);
	}

	JsonElement unread(User me) {
		long sys = systemInforms.stream().filter(s -> !s.readers.contains(me.userId)).count();
		long com = informs.stream().filter(i -> i.userId.equals(me.userId) && i.hasReaded == 0).count();
		JsonObject o = result(true);
		o.addProperty("all", sys + com);
		o.addProperty("systemInform", sys);
		o.addProperty("commentInform", com);
		return o;
	}

	JsonElement markRead(User me, String informId) {
		Inform i = find(informs, x -> x.informId.equals(informId) && x.userId.equals(me.userId));
		if (i != null) i.hasReaded = 1;
		return result(i != null);
	}

	/** 打开系统通知即算已读 */
	JsonElement sysDetail(User me, String informId) {
		SysInform s = find(systemInforms, x -> x.informId.equals(informId));
		if (s == null) return null;
		s.readers.add(me.userId);
		JsonObject o = sysView(s, me);
		o.addProperty("success", true);
		return o;
	}

	//------------------------------------------------------------------ 活动

	/** /activities 和 /date/activity: 按学校(0=全部)、类别("0"=全部)、状态(0=全部)、日期过滤, 按 orderType 倒序 */
	JsonElement activities(Map<String, String> q, User me) {
		int cat = n(q, "categoryId"), status = n(q, "status"), school = n(q, "schoolId");
		String date = q.get("date");
		Comparator<Activity> order;
		switch (n(q, "orderType")) {
			case 1: order = Comparator.comparing((Activity a) -> a.actors.size()); break;
			case 2: order = Comparator.comparing((Activity a) -> count(2, a.id)); break;
			case 4: order = Comparator.comparing((Activity a) -> String.valueOf(a.signUpTime)); break;
			default: order = Comparator.comparing((Activity a) -> a.startTime);
		}
		return list(activities.stream().filter(a -> (cat == 0 || a.categoryId == cat) && (status == 0 || a.status == status) && (school == 0 || a.schoolId == school)
				&& (date == null || date.compareTo(a.startTime.substring(0, 10)) >= 0 && date.compareTo(a.endTime.substring(0, 10)) <= 0)).sorted(order.reversed()), q, a -> actView(a, me));
	}

	/** 每天的活动数 (跨几天的活动每天都算) */
	JsonElement calendar(int school) {
		TreeMap<String, Integer> days = new TreeMap<>();
		for (Activity a : activities) {
			if (school != 0 && a.schoolId != school) continue;
			LocalDate end = LocalDate.parse(a.endTime.substring(0, 10));
			for (LocalDate d = LocalDate.parse(a.startTime.substring(0, 10)); !d.isAfter(end); d = d.plusDays(1)) days.merge(d.toString(), 1, Integer::sum);
		}
		JsonArray r = new JsonArray();
		days.forEach((d, num) -> {
			JsonObject o = new JsonObject();
			o.addProperty("date", d);
			o.addProperty("num", num);
			r.add(o);
		});
		return r;
	}

	JsonElement myActivities(User me, Map<String, String> q) {
		Integer target = num(q.get("targetUserId"));
		boolean liked = "liked".equals(q.get("type"));
		return list(activities.stream().filter(a -> (liked ? a.likers : a.actors).contains(target)).sorted(Comparator.comparing((Activity a) -> a.startTime).reversed()), q, a -> actView(a, me));
	}

	/** 只能报名本校的活动; 报名表存为上次输入 */
	JsonElement joinAct(User me, Map<String, String> q) {
		Activity a = act(num(q.get("activityId")));
		if (a == null || !a.schoolId.equals(me.schoolId)) return result(false);
		a.actors.add(me.userId);
		saveForm(me, q);
		return result(true, "thumb", me.thumb);
	}

	void saveForm(User me, Map<String, String> q) {
		for (String k : List.of("major", "usingMobile", "trueName", "studentNo", "instructorName", "remark")) me.joinInfo.addProperty(k, q.get(k));
	}

	/** 赞 (DELETE = 取消); 新的赞给主人发通知 (targetType 0 = 不通知) */
	JsonElement like(Set<Integer> likers, boolean del, User me, Integer owner, int targetType, Integer targetId) {
		if (del) likers.remove(me.userId);
		else if (likers.add(me.userId) && targetType > 0) notice(owner, me, 2, targetType, targetId, 0, "赞了你的" + TARGET_NAMES[targetType]);
		return result(true, "thumb", me.thumb);
	}

	//------------------------------------------------------------------ 评论 (三种目标共用一个 id 序列)

	JsonElement comments(int targetType, Integer targetId, Map<String, String> q, User me) {
		return list(comments.stream().filter(c -> c.targetType == targetType && c.targetId.equals(targetId)), q, c -> commentView(c, me, true));
	}

	/** repliedId = 被回复的评论 ("0" = 不是回复); 通知目标的主人和被回复的人 */
	JsonElement postComment(int targetType, Integer targetId, Integer owner, User me, Map<String, String> q) {
		Comment c = new Comment();
		c.id = seq++;
		c.userId = me.userId;
		c.targetType = targetType;
		c.targetId = targetId;
		c.text = q.get("text");
		c.time = now();
		Comment p = comment(num(q.get("repliedId")));
		if (p != null) c.parentId = p.id;
		comments.add(0, c);
		notice(owner, me, 1, targetType, targetId, c.id, c.text);
		if (p != null && !p.userId.equals(owner)) notice(p.userId, me, 1, targetType, targetId, c.id, c.text);
		return result(true);
	}

	//------------------------------------------------------------------ 校园贴

	/** filterType: 1 热门, 2 最新, 3 本校 */
	JsonElement writings(Map<String, String> q, User me) {
		int f = n(q, "filterType");
		Comparator<Writing> hot = Comparator.comparing((Writing w) -> w.likers.size() + count(1, w.id)).reversed();
		return list(writings.stream().filter(w -> f != 3 || Objects.equals(user(w.userId).schoolId, me.schoolId)).sorted(f == 1 ? hot.thenComparing(newest()) : newest()), q, w -> writingView(w, me));
	}

	static Comparator<Writing> newest() {
		return Comparator.comparing((Writing w) -> w.publishTime).thenComparing(w -> w.id).reversed();
	}

	/** 跟一个话题 (topicId) 或按 topicText 新建/沿用同名自定义话题 */
	JsonElement publish(User me, Map<String, String> q) {
		String title = q.get("topicText");
		Topic t = title != null ? find(topics, x -> x.type.equals("custom") && x.title.equals(title)) : topic(q.get("topicId"));
		if (t == null && title != null) {
			t = new Topic();
			t.topicId = String.valueOf(seq++);
			t.title = title;
			t.type = "custom";
			topics.add(t);
		}
		Writing w = new Writing();
		w.id = seq++;
		w.userId = me.userId;
		w.text = q.get("text");
		w.topicId = t == null ? null : t.topicId;
		w.publishTime = now();
		writings.add(w);
		return result(true, "writingId", w.id.toString());
	}

	JsonElement deleteWriting(User me, Writing w) {
		if (w == null || !w.userId.equals(me.userId)) return result(false);
		writings.remove(w);
		comments.removeIf(c -> c.targetType == 1 && c.targetId.equals(w.id));
		return result(true);
	}

	/** 注意键名是 toipic (app 的 TopicWrapper 就是这么拼的) */
	JsonElement topicWritings(Topic t, Map<String, String> q, User me) {
		if (t == null) return null;
		JsonObject o = result(true);
		o.add("toipic", topicView(t));
		o.add("writings", list(writings.stream().filter(w -> t.topicId.equals(w.topicId)).sorted(newest()), q, w -> writingView(w, me)));
		return o;
	}

	//------------------------------------------------------------------ 组织

	JsonElement myOrgs(User me, Map<String, String> q) {
		return list(organizations.stream().filter(g -> isMember(g, me)), q, g -> {
			JsonObject o = orgView(g, me);
			o.addProperty("roleName", roleName(g, member(g, me.userId)));
			return o;
		});
	}

	/** 申请入会: 待审核 (joined=0), 报名表存为上次输入 */
	JsonElement joinOrg(User me, Map<String, String> q) {
		Org g = org(num(q.get("organizationId")));
		if (g == null || member(g, me.userId) != null) return result(false);
		Member m = new Member();
		m.userId = me.userId;
		m.roleId = num(q.get("roleId"));
		m.joined = 0;
		g.members.add(m);
		saveForm(me, q);
		return result(true);
	}

	JsonElement checkVersion(int current) {
		JsonObject o = version.deepCopy();
		if (!version.has("versionCode") || version.get("versionCode").getAsInt() <= current) {
			o.remove("id");
			o.remove("androidApkUrl");
			o.remove("updateDownUrl");
		}
		o.addProperty("success", true);
		return o;
	}

	//------------------------------------------------------------------ 回复里的对象

	JsonObject userView(User u) {
		JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
		o.remove("mobile");
		o.addProperty("id", u.userId);
		o.addProperty("schoolName", schoolName(u.schoolId));
		o.addProperty("schoolText", schoolName(u.schoolId));
		return o;
	}

	JsonObject actView(Activity a, User me) {
		JsonObject o = GSON.toJsonTree(a).getAsJsonObject();
		Category c = find(categories, x -> x.id.equals(a.categoryId));
		Org g = org(a.organizationId);
		boolean sameSchool = a.schoolId.equals(me.schoolId);
		o.addProperty("categoryName", c == null ? null : c.name);
		o.addProperty("schoolText", schoolName(a.schoolId));
		o.addProperty("organName", g == null ? null : g.name);
		o.addProperty("timeRange", a.startTime + " ~ " + a.endTime);
		o.addProperty("joinNum", a.actors.size());
		o.addProperty("actorNum", a.actors.size());
		o.addProperty("likeNum", a.likers.size());
		o.addProperty("commentNum", count(2, a.id));
		o.addProperty("isSameSchool", sameSchool ? 1 : 0);
		o.addProperty("acted", (sameSchool ? a.actors : a.likers).contains(me.userId) ? 1 : 0); // 同校 = 已加入, 外校 = 已羡慕
		o.add("actors", list(usersOf(a.actors).stream(), Map.of(), this::userView));
		o.add("likers", list(usersOf(a.likers).stream(), Map.of(), this::userView));
		return o;
	}

	JsonObject writingView(Writing w, User me) {
		JsonObject o = GSON.toJsonTree(w).getAsJsonObject();
		User u = user(w.userId);
		Topic t = topic(w.topicId);
		o.remove("likers");
		o.addProperty("realName", u.realName);
		o.addProperty("userThumb", u.thumb);
		o.addProperty("sex", u.sex);
		o.addProperty("schoolName", schoolName(u.schoolId));
		o.addProperty("imUserName", u.imUserName);
		o.addProperty("topicText", t == null ? null : t.title);
		o.addProperty("likeNum", w.likers.size());
		o.addProperty("commentNum", count(1, w.id));
		o.addProperty("liked", w.likers.contains(me.userId) ? 1 : 0);
		o.add("likes", list(usersOf(w.likers).stream(), Map.of(), this::userView));
		return o;
	}

	JsonObject commentView(Comment c, User me, boolean withParent) {
		JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
		User u = user(c.userId);
		Comment p = comment(c.parentId);
		o.remove("likers");
		o.addProperty("commentId", c.id);
		o.addProperty("realName", u.realName);
		o.addProperty("thumb", u.thumb);
		o.addProperty("schoolName", schoolName(u.schoolId));
		o.addProperty("likeNum", c.likers.size());
		o.addProperty("isLiked", c.likers.contains(me.userId));
		if (withParent && p != null) o.add("parent", commentView(p, me, false));
		return o;
	}

	JsonObject orgView(Org g, User me) {
		JsonObject o = GSON.toJsonTree(g).getAsJsonObject();
		Member m = member(g, me.userId);
		List<User> members = membersOf(g);
		JsonArray thumbs = new JsonArray();
		for (String t : g.thumbs) thumbs.add(GSON.toJsonTree(Map.of("url", t)));
		o.remove("roles");
		o.addProperty("schoolName", schoolName(g.schoolId));
		o.addProperty("activityNum", activities.stream().filter(a -> g.id.equals(a.organizationId)).count());
		o.addProperty("memberNum", members.size());
		o.add("members", list(members.stream(), Map.of(), this::userView));
		o.addProperty("joined", m == null ? -1 : m.joined); // 1 成员, 0 待审核, -1 未加入
		o.add("thumbs", thumbs);
		return o;
	}

	JsonObject newsView(News x, User me) {
		JsonObject o = GSON.toJsonTree(x).getAsJsonObject();
		NewsCategory c = find(newsCategories, k -> k.categoryId.equals(x.categoryId));
		o.remove("likers");
		o.addProperty("categoryName", c == null ? null : c.name);
		o.addProperty("likes", x.likers.size());
		o.addProperty("isValue", x.likers.contains(me.userId));
		return o;
	}

	JsonObject topicView(Topic t) {
		JsonObject o = GSON.toJsonTree(t).getAsJsonObject();
		Activity a = t.type.equals("activity") ? act(t.targetId) : null;
		Org g = t.type.equals("org") ? org(t.targetId) : null;
		o.addProperty("writingNum", writingNum(t));
		o.addProperty("schoolText", a != null ? schoolName(a.schoolId) : g != null ? schoolName(g.schoolId) : null);
		return o;
	}

	JsonObject informView(Inform i) {
		JsonObject o = GSON.toJsonTree(i).getAsJsonObject();
		o.add("userinfo", userView(user(i.actorId)));
		return o;
	}

	JsonObject sysView(SysInform s, User me) {
		JsonObject o = GSON.toJsonTree(s).getAsJsonObject();
		o.remove("readers");
		o.addProperty("hasReaded", s.readers.contains(me.userId) ? 1 : 0);
		return o;
	}

	//------------------------------------------------------------------ 小工具

	User user(Integer id) { return find(users, u -> u.userId.equals(id)); }
	Activity act(Integer id) { return find(activities, a -> a.id.equals(id)); }
	Org org(Integer id) { return find(organizations, g -> g.id.equals(id)); }
	Writing writing(Integer id) { return find(writings, w -> w.id.equals(id)); }
	Comment comment(Integer id) { return find(comments, c -> c.id.equals(id)); }
	News newsItem(Integer id) { return find(news, x -> x.id.equals(id)); }
	Topic topic(String id) { return find(topics, t -> t.topicId.equals(id)); }
	Member member(Org g, Integer userId) { return g == null ? null : find(g.members, m -> m.userId.equals(userId)); }
	boolean isMember(Org g, User u) { Member m = member(g, u.userId); return m != null && m.joined == 1; }
	List<User> membersOf(Org g) { return g.members.stream().filter(m -> m.joined == 1).map(m -> user(m.userId)).filter(Objects::nonNull).collect(Collectors.toList()); }
	long count(int targetType, Integer targetId) { return comments.stream().filter(c -> c.targetType == targetType && c.targetId.equals(targetId)).count(); }
	long writingNum(Topic t) { return writings.stream().filter(w -> t.topicId.equals(w.topicId)).count(); }

	String schoolName(Integer id) {
		School s = find(schools, x -> x.schoolId.equals(id));
		return s == null ? null : s.name;
	}

	String roleName(Org g, Member m) {
		Role r = find(g.roles, x -> x.id.equals(m.roleId));
		return r == null ? null : r.name;
	}

	/** 最近的在前 */
	List<User> usersOf(Collection<Integer> ids) {
		List<User> l = ids.stream().map(this::user).filter(Objects::nonNull).collect(Collectors.toList());
		Collections.reverse(l);
		return l;
	}

	static <T> T find(List<T> l, Predicate<T> p) { return l.stream().filter(p).findFirst().orElse(null); }

	/** 列表: 有 ps 时按 pn (从 1 开始) 分页, 翻过头是空数组 */
	static <T> JsonArray list(Stream<T> s, Map<String, String> q, Function<T, JsonElement> view) {
		List<T> l = s.collect(Collectors.toList());
		if (q.containsKey("ps")) {
			int ps = n(q, "ps"), from = Math.min(l.size(), (Math.max(1, n(q, "pn")) - 1) * ps);
			l = l.subList(from, Math.min(l.size(), from + ps));
		}
		JsonArray a = new JsonArray();
		l.forEach(t -> a.add(view.apply(t)));
		return a;
	}

	static <T> JsonElement detail(T t, Function<T, JsonObject> view) {
		if (t == null) return null;
		JsonObject o = view.apply(t);
		o.addProperty("success", true);
		return o;
	}

	static JsonObject result(boolean ok) {
		JsonObject o = new JsonObject();
		o.addProperty("success", ok);
		return o;
	}

	static JsonObject result(boolean ok, String key, String value) {
		JsonObject o = result(ok);
		o.addProperty(key, value);
		return o;
	}

	/** 回复里以 /files/ 开头的地址换成本服务器的绝对地址 */
	JsonElement abs(JsonElement e) {
		if (e.isJsonObject()) for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(abs(x.getValue()));
		else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, abs(e.getAsJsonArray().get(i)));
		else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) return new JsonPrimitive(base + e.getAsString());
		return e;
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static Integer num(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	static int n(Map<String, String> q, String key) {
		Integer v = num(q.get(key));
		return v == null ? 0 : v;
	}

	static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")); }

	/** "+3 14:00" -> 今天起第 3 天的 14:00; 其他原样 */
	static String day(String s) {
		if (s == null || !s.matches("[+-]\\d+ .*")) return s;
		return LocalDate.now().plusDays(Integer.parseInt(s.substring(0, s.indexOf(' ')))) + s.substring(s.indexOf(' '));
	}
}
