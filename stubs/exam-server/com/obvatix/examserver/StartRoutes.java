/*
 * Part of the exam centre stand-in server: the routes of start-up, ads and notices, and the files
 * (images, update package) the seed data names.
 */
package com.obvatix.examserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.nio.charset.StandardCharsets;

import static com.obvatix.examserver.ExamServer.fail;
import static com.obvatix.examserver.ExamServer.ok;

class StartRoutes {

	static void register(ExamServer server) {
		server.route("/Api/query/appinfo", req -> {
			JsonObject info = server.seed("appinfo").getAsJsonObject();
			info.addProperty("apkurl", server.baseUrl() + "/files/" + info.get("apkfile").getAsString());
			return ok(info);
		});
		server.route("/Api/query/ad", req -> {
			JsonElement ad = server.seed.getAsJsonObject("ads").get(req.get("ad_pos"));
			if (ad == null) {
				return fail("该位置暂无广告");
			}
			JsonObject data = new JsonObject();
			String pic = ad.getAsJsonObject().get("pic").getAsString();
			data.addProperty("ad_pic_path", pic.isEmpty() ? "" : server.baseUrl() + "/files/" + pic);
			data.addProperty("ad_link", ad.getAsJsonObject().get("link").getAsString());
			return ok(data);
		});
		server.route("/Api/query/message", req -> {
			JsonObject newest = null;
			for (JsonElement m : server.seed.getAsJsonArray("messages")) {
				if (newest == null || m.getAsJsonObject().get("msg_id").getAsInt() > newest.get("msg_id").getAsInt()) {
					newest = m.getAsJsonObject();
				}
			}
			return newest == null ? fail("暂无消息") : ok(newest);
		});
	}

	/** A file under /files/: a named picture of the seed's "images" drawn in its colour, or the update package. */
	static Object file(ExamServer server, String name) throws Exception {
		JsonObject images = server.seed.getAsJsonObject("images");
		if (images.has(name)) {
			return new ExamServer.Raw("image/png", ExamServer.solidPng(120, 80, Color.decode(images.get(name).getAsString())));
		}
		if (name.equals(server.seed.getAsJsonObject("appinfo").get("apkfile").getAsString())) {
			// not an Android package, and signed by nobody: the app's signature check must refuse it
			byte[] body = ("update package " + name + "\n").repeat(4096).getBytes(StandardCharsets.UTF_8);
			return new ExamServer.Raw("application/vnd.android.package-archive", body);
		}
		return null;
	}
}
