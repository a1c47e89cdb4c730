/*
 * Part of the exam centre stand-in server: the routes of the news, score, admission and college screens.
 * News articles, score and admission records and colleges come from the seed's "news", "scores",
 * "admissions" and "colleges"; lists are cut into pages of the seed's pageSize, an empty array past the end.
 */
package com.obvatix.examserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.Map;

import static com.obvatix.examserver.ExamServer.fail;
import static com.obvatix.examserver.ExamServer.ok;

class QueryRoutes {

	static void register(ExamServer server) {
		server.route("/Api/news/ls", req -> {
			JsonObject news = server.seed("news").getAsJsonObject();
			JsonArray rows = new JsonArray();
			for (JsonElement e : news.getAsJsonArray("articles")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("NewsTypeId").getAsString().equals(req.get("NewsTypeId"))) {
					JsonObject row = new JsonObject();
					for (String key : new String[] { "NewsID", "NewsShortTitle", "CreateTime" }) {
						row.add(key, a.get(key));
					}
					rows.add(row);
				}
			}
			return ok(page(rows, req.get("PageId"), news.get("pageSize").getAsInt()));
		});
		server.route("/Api/news/detail", req -> {
			for (JsonElement e : server.seed("news").getAsJsonObject().getAsJsonArray("articles")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("NewsID").getAsString().equals(req.get("NewsId"))) {
					JsonArray pages = a.remove("pages").getAsJsonArray();
					int page = ExamServer.parseInt(req.get("PageId"), 1);
					if (page < 1 || page > pages.size()) {
						return fail("没有该页内容!");
					}
					a.addProperty("NewsNR", pages.get(page - 1).getAsString());
					a.addProperty("NewsCount", pages.size());
					return ok(a);
				}
			}
			return fail("该资讯不存在!");
		});
		server.route("/Api/query/spcjk", req -> {
			Object found = record(server, req, "spcjk", "scores");
			if (!(found instanceof JsonObject)) {
				return found;
			}
			JsonObject r = (JsonObject) found;
			JsonArray cjxx = new JsonArray();
			int total = 0;
			for (Map.Entry<String, JsonElement> s : r.remove("CJXX").getAsJsonObject().entrySet()) {
				JsonObject one = new JsonObject();
				one.add(s.getKey(), s.getValue());
				cjxx.add(one);
				total += s.getValue().getAsInt();
			}
			r.add("CJXX", cjxx);
			r.addProperty("ZF", String.valueOf(total));
			return ok(r);
		});
		server.route("/Api/query/splqk", req -> {
			Object found = record(server, req, "splqk", "admissions");
			return found instanceof JsonObject ? ok(found) : found;
		});
		server.route("/Api/query/collegesList", req -> {
			JsonObject colleges = server.seed("colleges").getAsJsonObject();
			JsonArray rows = new JsonArray();
			for (JsonElement e : colleges.getAsJsonArray("list")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("CollegeName").getAsString().contains(req.get("CollegeNameKey").trim())) {
					JsonObject row = new JsonObject();
					row.add("CollegeName", c.get("CollegeName"));
					row.add("MOECode", c.get("MOECode"));
					row.addProperty("Logo", server.baseUrl() + "/files/" + c.get("logo").getAsString());
					rows.add(row);
				}
			}
			return ok(page(rows, req.get("PageId"), colleges.get("pageSize").getAsInt()));
		});
		server.route("/Api/query/college", req -> {
			for (JsonElement e : server.seed("colleges").getAsJsonObject().getAsJsonArray("list")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("MOECode").getAsString().equals(req.get("MOECode"))) {
					c.remove("logo");
					for (String key : new String[] { "CollegeIntr", "CollegeRules", "HisAdmission" }) {
						// the app decodes these with URLDecoder.decode(s, "gb2312")
						c.addProperty(key, URLEncoder.encode(c.get(key).getAsString(), "GB2312"));
					}
					return ok(c);
				}
			}
			return fail("未找到该院校!");
		});
	}

	/** The page PageId (from 1) of rows, size rows a page; empty past the end. */
	private static JsonArray page(JsonArray rows, String pageId, int size) {
		int page = Math.max(1, ExamServer.parseInt(pageId, 1));
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
			data.add(rows.get(i));
		}
		return data;
	}

	/**
	 * The record of the seed section whose ksh, zkzh and sfzh are the form's, without those three keys and
	 * with the exam number as KSH; a failure reply after a wrong captcha or when there is none.
	 */
	private static Object record(ExamServer server, ExamServer.Request req, String codekey, String section) {
		if (!ExamServer.checkCaptcha(req, codekey)) {
			return fail("验证码错误!");
		}
		for (JsonElement e : server.seed(section).getAsJsonArray()) {
			JsonObject r = e.getAsJsonObject();
			if (r.remove("ksh").getAsString().equals(req.get("ksh")) && r.remove("zkzh").getAsString().equals(req.get("zkzh"))
					&& r.remove("sfzh").getAsString().equals(req.get("sfzh"))) {
				JsonObject data = new JsonObject();
				data.add("XM", r.remove("XM"));
				data.addProperty("KSH", req.get("ksh"));
				for (Map.Entry<String, JsonElement> f : r.entrySet()) {
					data.add(f.getKey(), f.getValue());
				}
				return data;
			}
		}
		return fail("未查询到相关信息，请核对输入的信息!");
	}
}
