/*
 * Part of the exam centre stand-in server: the routes of the account and question screens.
 * Users and questions live in the seed's "users" and "questions" arrays, which registering and
 * asking extend in memory while the server runs.
 */
package com.obvatix.examserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.obvatix.examserver.ExamServer.fail;
import static com.obvatix.examserver.ExamServer.ok;

class UserRoutes {

	static final int PAGE_SIZE = 5;

	static void register(ExamServer server) {
		server.route("/Api/user/login", req -> {
			String name = req.get("UserName").trim();
			synchronized (server.seed) {
				for (JsonElement e : server.seed.getAsJsonArray("users")) {
					JsonObject u = e.getAsJsonObject();
					if (!name.isEmpty() && (name.equalsIgnoreCase(str(u, "UserEmail")) || name.equals(str(u, "ContactPhone")))) {
						return str(u, "UserPwd").equals(req.get("Password")) ? ok(account(u)) : fail("密码错误!");
					}
				}
			}
			return fail("用户不存在!");
		});
		server.route("/Api/user/register", req -> {
			if (!ExamServer.checkCaptcha(req, "register")) {
				return fail("验证码错误!");
			}
			synchronized (server.seed) {
				JsonArray users = server.seed.getAsJsonArray("users");
				if (find(users, "UserEmail", req.get("UserEmail")) != null) {
					return fail("该邮箱已被注册!");
				}
				JsonObject u = new JsonObject();
				u.addProperty("UserID", String.valueOf(nextId(users, "UserID")));
				u.addProperty("UserNick", req.get("UserNick"));
				u.addProperty("UserEmail", req.get("UserEmail"));
				u.addProperty("ContactPhone", req.get("ContactPhone"));
				u.addProperty("UserPwd", req.get("UserPwd"));
				users.add(u);
				return ok(account(u));
			}
		});
		server.route("/Api/user/getQuestionsList", req -> {
			String user = req.get("UserID");
			List<JsonObject> rows = new ArrayList<>();
			synchronized (server.seed) {
				for (JsonElement e : server.seed.getAsJsonArray("questions")) {
					JsonObject q = e.getAsJsonObject();
					if (user.isEmpty() || user.equalsIgnoreCase(str(q, "UserEmail"))) {
						rows.add(0, q);
					}
				}
			}
			int page = Math.max(1, ExamServer.parseInt(req.get("PageId"), 1));
			JsonArray data = new JsonArray();
			for (int i = (page - 1) * PAGE_SIZE; i < rows.size() && i < page * PAGE_SIZE; i++) {
				JsonObject q = rows.get(i), row = new JsonObject();
				for (String key : new String[] { "QuestionID", "ConsultTitle", "ConsultContent", "QuestionTime" }) {
					row.add(key, q.get(key));
				}
				data.add(row);
			}
			return ok(data);
		});
		server.route("/Api/user/showQuestion", req -> {
			synchronized (server.seed) {
				JsonObject q = find(server.seed.getAsJsonArray("questions"), "QuestionID", req.get("QuestionID"));
				return q == null ? fail("问题不存在!") : ok(q.deepCopy());
			}
		});
		server.route("/Api/user/addQuestion", req -> {
			synchronized (server.seed) {
				if (find(server.seed.getAsJsonArray("users"), "UserEmail", req.get("UserID")) == null) {
					return fail("请先登录!");
				}
				if (req.get("MOECode").isEmpty() || req.get("ConsultTitle").isEmpty() || req.get("ConsultContent").isEmpty()) {
					return fail("问题信息不完整!");
				}
				JsonArray questions = server.seed.getAsJsonArray("questions");
				JsonObject q = new JsonObject();
				q.addProperty("QuestionID", String.valueOf(nextId(questions, "QuestionID")));
				q.addProperty("UserEmail", req.get("UserID"));
				for (String key : new String[] { "MOECode", "ConsultObj", "ConsultTitle", "ConsultContent", "ClassOrder" }) {
					q.addProperty(key, req.get(key));
				}
				q.addProperty("QuestionTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				q.addProperty("AnswerContent", "");
				q.addProperty("AnswerTime", "");
				questions.add(q);
				return ok("");
			}
		});
	}

	/** What login and register hand back: the account without its password. */
	private static JsonObject account(JsonObject u) {
		JsonObject a = u.deepCopy();
		a.remove("UserPwd");
		return a;
	}

	private static JsonObject find(JsonArray rows, String key, String value) {
		for (JsonElement e : rows) {
			if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value.trim())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static int nextId(JsonArray rows, String key) {
		int max = 0;
		for (JsonElement e : rows) {
			max = Math.max(max, ExamServer.parseInt(str(e.getAsJsonObject(), key), 0));
		}
		return max + 1;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}
}
