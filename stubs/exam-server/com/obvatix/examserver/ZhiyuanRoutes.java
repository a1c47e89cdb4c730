/*
 * Part of the exam centre stand-in server: the routes of the volunteer-application (zhiyuan) module.
 * Data from the seed's "zhiyuan" section: students (password kept as MD5 hex), notices, contacts,
 * aspiration types with their categories, frames, major groups and plans by category (jddm). State:
 * students' passwords and first-login flags, access tokens with their expiry (the seed's "expire"
 * seconds, read at each login), and the aspirations saved per student and category.
 */
package com.obvatix.examserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.obvatix.examserver.ExamServer.fail;
import static com.obvatix.examserver.ExamServer.ok;

class ZhiyuanRoutes {

	private final ExamServer server;
	private final JsonObject data;
	/** token -> {bmh, until (ms)} */
	private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
	/** bmh|jddm -> the aspirations as sent to SaveAspiration */
	private final Map<String, JsonArray> saved = new ConcurrentHashMap<>();

	private ZhiyuanRoutes(ExamServer server) {
		this.server = server;
		this.data = server.seed("zhiyuan").getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("students").entrySet()) {
			e.getValue().getAsJsonObject().addProperty("bmh", e.getKey());
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("saved").entrySet()) {
			saved.put(e.getKey(), e.getValue().getAsJsonArray());
		}
	}

	/** A route for a logged-in student: the request's accessToken must be known and not past its expiry. */
	interface StudentRoute {
		Object handle(ExamServer.Request req, JsonObject student) throws Exception;
	}

	static void register(ExamServer server) {
		ZhiyuanRoutes z = new ZhiyuanRoutes(server);
		server.route("/Api/zhiyuan/Login", z::login);
		z.route("UpdatePassword", (req, s) -> {
			if (!s.get("password").getAsString().equalsIgnoreCase(req.get("oldPassword"))) {
				return fail("原密码错误!");
			}
			s.addProperty("password", req.get("newPassword"));
			s.addProperty("firstLogin", false);
			return message(ok(""), "密码修改成功!");
		});
		z.route("GetBeginNotice", (req, s) -> ok(z.data.get("beginNotice")));
		z.route("GetEndNotice", (req, s) -> ok(z.data.get("endNotice")));
		z.route("GetContact", (req, s) -> {
			JsonObject reply = new JsonObject();
			reply.add("contacts", z.data.get("contacts"));
			return ok(reply);
		});
		z.route("GetAspirationTypes", z::types);
		z.route("GetPlan", z::plans);
		z.route("GetAspirationFrame", z::frames);
		z.route("GetAspiration", z::aspirations);
		z.route("GetAspirationHtml", z::html);
		z.route("GetCollege", (req, s) -> z.pick(req, s, false));
		z.route("GetProfessional", (req, s) -> z.pick(req, s, true));
		z.route("SaveAspiration", z::save);
	}

	private void route(String name, StudentRoute route) {
		server.route("/Api/zhiyuan/" + name, req -> {
			String[] t = tokens.get(req.get("accessToken"));
			if (t == null || System.currentTimeMillis() >= Long.parseLong(t[1])) {
				return fail("登录已过期，请重新登录!");
			}
			return route.handle(req, data.getAsJsonObject("students").getAsJsonObject(t[0]));
		});
	}

	private static Map<String, Object> message(Map<String, Object> reply, String message) {
		reply.put("message", message);
		return reply;
	}

	private Object login(ExamServer.Request req) {
		if (!ExamServer.checkCaptcha(req, "zyzj")) {
			return fail("验证码错误!");
		}
		JsonObject s = data.getAsJsonObject("students").getAsJsonObject(req.get("bmh"));
		if (s == null || !s.get("kh").getAsString().equals(req.get("kh")) || !s.get("sfzh").getAsString().equalsIgnoreCase(req.get("sfzh"))) {
			return fail("考生号、准考证号或身份证号不正确!");
		}
		if (!s.get("password").getAsString().equalsIgnoreCase(req.get("password"))) {
			return fail("密码错误!");
		}
		int expire = server.seed.getAsJsonObject("zhiyuan").get("expire").getAsInt();
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, new String[] { s.get("bmh").getAsString(), String.valueOf(System.currentTimeMillis() + expire * 1000L) });
		JsonObject student = new JsonObject();
		for (String k : new String[] { "xm", "bmh", "xb", "sfzh" }) {
			student.add(k, s.get(k));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("accessToken", token);
		reply.addProperty("expire", expire);
		reply.addProperty("firstLogin", s.get("firstLogin").getAsBoolean());
		reply.add("student", student);
		return ok(reply);
	}

	/** A category by jddm with the student's written flag, or null. */
	private JsonObject category(JsonObject student, String jddm) {
		for (JsonElement type : data.getAsJsonArray("types")) {
			for (JsonElement c : type.getAsJsonObject().getAsJsonArray("categories")) {
				if (c.getAsJsonObject().get("jddm").getAsString().equals(jddm)) {
					JsonObject copy = c.getAsJsonObject().deepCopy();
					copy.addProperty("writed", written(student, jddm, null));
					return copy;
				}
			}
		}
		return null;
	}

	/** Whether a saved aspiration of the category (of frame szyh, or of any frame) holds a college. */
	private boolean written(JsonObject student, String jddm, String szyh) {
		JsonObject a = savedFor(student, jddm, szyh);
		return a != null && !a.get("yxdh").getAsString().isEmpty();
	}

	private JsonObject savedFor(JsonObject student, String jddm, String szyh) {
		JsonArray list = saved.get(student.get("bmh").getAsString() + "|" + jddm);
		for (int i = 0; list != null && i < list.size(); i++) {
			JsonObject a = list.get(i).getAsJsonObject();
			if (szyh == null ? !a.get("yxdh").getAsString().isEmpty() : a.get("szyh").getAsString().equals(szyh)) {
				return a;
			}
		}
		return null;
	}

	private Object types(ExamServer.Request req, JsonObject s) {
		JsonArray types = new JsonArray();
		for (JsonElement t : data.getAsJsonArray("types")) {
			JsonArray categories = new JsonArray();
			for (JsonElement c : t.getAsJsonObject().getAsJsonArray("categories")) {
				categories.add(category(s, c.getAsJsonObject().get("jddm").getAsString()));
			}
			JsonObject inner = new JsonObject();
			inner.add("aspirationCategories", categories);
			JsonObject wrapped = new JsonObject();
			wrapped.addProperty("status", "y");
			wrapped.add("data", inner);
			JsonObject type = new JsonObject();
			type.add("aspirationType", t.getAsJsonObject().get("aspirationType"));
			type.add("aspirationTypeName", t.getAsJsonObject().get("aspirationTypeName"));
			type.add("aspirationCategories", wrapped);
			types.add(type);
		}
		JsonObject reply = new JsonObject();
		reply.add("aspirationTypes", types);
		return ok(reply);
	}

	/** The category's plan as rows {jddm, yxdh, yxmc, zydh, zymc}, in plan order. */
	private List<JsonObject> planRows(String jddm) {
		List<JsonObject> rows = new ArrayList<>();
		JsonArray plan = data.getAsJsonObject("plans").getAsJsonArray(jddm);
		for (int i = 0; plan != null && i < plan.size(); i++) {
			JsonObject college = plan.get(i).getAsJsonObject();
			for (JsonElement m : college.getAsJsonArray("majors")) {
				JsonObject row = new JsonObject();
				row.addProperty("jddm", jddm);
				row.add("yxdh", college.get("yxdh"));
				row.add("yxmc", college.get("yxmc"));
				row.add("zydh", m.getAsJsonArray().get(0));
				row.add("zymc", m.getAsJsonArray().get(1));
				rows.add(row);
			}
		}
		return rows;
	}

	private Object plans(ExamServer.Request req, JsonObject s) {
		List<JsonObject> rows = planRows(req.get("jddm"));
		int size = Math.max(1, ExamServer.parseInt(req.get("pageSize"), 20)), page = Math.max(1, ExamServer.parseInt(req.get("page"), 1));
		JsonArray plans = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			plans.add(rows.get(i));
		}
		JsonObject pager = new JsonObject();
		pager.addProperty("totalPage", (rows.size() + size - 1) / size);
		JsonObject reply = new JsonObject();
		reply.addProperty("isPlan", !rows.isEmpty());
		reply.add("pager", pager);
		reply.add("plans", plans);
		return ok(reply);
	}

	private Object frames(ExamServer.Request req, JsonObject s) {
		String jddm = req.get("jddm");
		JsonObject category = category(s, jddm);
		if (category == null) {
			return fail("该志愿批次不存在!");
		}
		JsonArray frames = data.getAsJsonObject("frames").getAsJsonArray(jddm).deepCopy();
		for (JsonElement f : frames) {
			boolean w = written(s, jddm, f.getAsJsonObject().get("szyh").getAsString());
			f.getAsJsonObject().addProperty("haswrited", w);
			f.getAsJsonObject().addProperty("look", !w);
		}
		JsonObject reply = new JsonObject();
		reply.add("aspirationFrame", frames);
		reply.add("aspirationCategory", category);
		JsonArray notIn = s.getAsJsonArray("notIn");
		reply.addProperty("isStudentIn", notIn == null || !notIn.contains(category.get("jddm")));
		if ("1".equals(category.get("isYtzy").getAsString())) {
			reply.add("asGroups", data.getAsJsonObject("groups").get(jddm));
		}
		return ok(reply);
	}

	/** A college of the category's plan by yxdh, or null. */
	private JsonObject college(String jddm, String yxdh) {
		JsonArray plan = data.getAsJsonObject("plans").getAsJsonArray(jddm);
		for (int i = 0; plan != null && i < plan.size(); i++) {
			if (plan.get(i).getAsJsonObject().get("yxdh").getAsString().equals(yxdh)) {
				return plan.get(i).getAsJsonObject();
			}
		}
		return null;
	}

	/** A major of a college by zydh: [zydh, zymc, ytlbdm, messageType, message], or null. */
	private static JsonArray major(JsonObject college, String zydh) {
		for (JsonElement m : college.getAsJsonArray("majors")) {
			if (m.getAsJsonArray().get(0).getAsString().equals(zydh)) {
				return m.getAsJsonArray();
			}
		}
		return null;
	}

	private static String at(JsonArray a, int i) {
		return a != null && a.size() > i ? a.get(i).getAsString() : "";
	}

	/**
	 * GetCollege / GetProfessional: success tells whether the category (and, for a major, the
	 * college) is known; then the college or major is looked up in the category's plan (a major also
	 * in the chosen group when the category has groups): missing is an ERROR, found gives its name
	 * and the plan's CAUTION or WARN note, if it has one.
	 */
	private Object pick(ExamServer.Request req, JsonObject s, boolean isMajor) {
		String p = isMajor ? "professional" : "college";
		JsonObject category = category(s, req.get("jddm"));
		JsonObject college = category == null ? null : college(req.get("jddm"), req.get("yxdh"));
		JsonObject reply = new JsonObject();
		reply.addProperty("success", category != null && (!isMajor || college != null));
		String name = "", code = "", type = "ERROR", message = isMajor ? "专业代号" + req.get("zydh") + "不在该院校本批次计划中!"
				: "院校代号" + req.get("yxdh") + "不在本批次计划中!";
		JsonArray m = isMajor && college != null ? major(college, req.get("zydh")) : null;
		if (!isMajor && college != null) {
			JsonArray note = college.getAsJsonArray("note");
			name = college.get("yxmc").getAsString();
			code = req.get("yxdh");
			type = at(note, 0);
			message = at(note, 1);
		} else if (m != null && (!"1".equals(category.get("isYtzy").getAsString()) || at(m, 2).equals(req.get("ytlbdm")))) {
			code = at(m, 0);
			name = at(m, 1);
			type = at(m, 3);
			message = at(m, 4);
		}
		reply.addProperty(p + "Success", !name.isEmpty());
		reply.addProperty(p + "MessageType", type);
		reply.addProperty(p + "Message", message);
		reply.addProperty(p + "Name", name);
		reply.addProperty(isMajor ? "professionalNO" : "collegeNO", code);
		return ok(reply);
	}

	/** The saved aspirations of a category, one per frame in frame order, with the plan's names. */
	private Object aspirations(ExamServer.Request req, JsonObject s) {
		String jddm = req.get("jddm");
		JsonObject category = category(s, jddm);
		if (category == null) {
			return fail("该志愿批次不存在!");
		}
		JsonArray list = new JsonArray();
		for (JsonElement f : data.getAsJsonObject("frames").getAsJsonArray(jddm)) {
			String szyh = f.getAsJsonObject().get("szyh").getAsString();
			JsonObject a = savedFor(s, jddm, szyh);
			String yxdh = a == null ? "" : a.get("yxdh").getAsString();
			JsonObject college = college(jddm, yxdh);
			JsonObject item = new JsonObject();
			item.addProperty("szyh", szyh);
			item.addProperty("yxdh", yxdh);
			item.addProperty("yxmc", college == null ? "" : college.get("yxmc").getAsString());
			item.addProperty("ytlbdm", a == null ? "" : a.get("ytlbdm").getAsString());
			item.addProperty("zyzytj", a == null ? "" : a.get("zyzytj").getAsString());
			JsonArray majors = new JsonArray();
			for (String zydh : a == null || college == null ? new String[0] : a.get("zydhs").getAsString().split("\\|")) {
				JsonObject m = new JsonObject();
				m.addProperty("zydh", zydh);
				m.addProperty("zymc", at(major(college, zydh), 1));
				majors.add(m);
			}
			item.add("zhuanyes", majors);
			list.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.add("aspirationCategory", category);
		reply.add("aspirations", list);
		return ok(reply);
	}

	private Object html(ExamServer.Request req, JsonObject s) {
		@SuppressWarnings("unchecked")
		Map<String, Object> got = (Map<String, Object>) aspirations(req, s);
		if (!"y".equals(got.get("status"))) {
			return got;
		}
		JsonObject d = (JsonObject) got.get("data");
		if (!d.getAsJsonObject("aspirationCategory").get("writed").getAsBoolean()) {
			return fail("你还没有填报本批次志愿!");
		}
		StringBuilder html = new StringBuilder("<h3>" + d.getAsJsonObject("aspirationCategory").get("jdpcmc").getAsString()
				+ "</h3><table border='1' width='100%'><tr><th>志愿</th><th>院校</th><th>专业</th><th>专业调配</th></tr>");
		JsonArray frames = data.getAsJsonObject("frames").getAsJsonArray(req.get("jddm"));
		for (int i = 0; i < frames.size(); i++) {
			JsonObject a = d.getAsJsonArray("aspirations").get(i).getAsJsonObject();
			StringBuilder majors = new StringBuilder();
			for (JsonElement m : a.getAsJsonArray("zhuanyes")) {
				majors.append("[").append(m.getAsJsonObject().get("zydh").getAsString()).append("]")
						.append(m.getAsJsonObject().get("zymc").getAsString()).append("<br/>");
			}
			html.append("<tr><td>").append(frames.get(i).getAsJsonObject().get("zhiymc").getAsString()).append("</td><td>")
					.append(a.get("yxdh").getAsString().isEmpty() ? "" : "[" + a.get("yxdh").getAsString() + "]" + a.get("yxmc").getAsString())
					.append("</td><td>").append(majors).append("</td><td>")
					.append("1".equals(a.get("zyzytj").getAsString()) ? "是" : "否").append("</td></tr>");
		}
		return ok(html.append("</table>").toString());
	}

	/** Stores the aspirations sent for the category (the form's JSON has unquoted keys: read leniently). */
	private Object save(ExamServer.Request req, JsonObject s) {
		String jddm = JsonParser.parseString(req.get("aspirationCategory")).getAsJsonObject().get("jddm").getAsString();
		JsonObject category = category(s, jddm);
		if (category == null || !"1".equals(category.get("status").getAsString())) {
			return fail("本批次不在志愿填报时间内!");
		}
		saved.put(s.get("bmh").getAsString() + "|" + jddm, JsonParser.parseString(req.get("aspirations")).getAsJsonArray());
		return message(ok(""), "志愿保存成功!");
	}
}
