package com.obvatix.kszs2;

import android.os.Looper;

import com.obvatix.examserver.ExamServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the exam centre stand-in server started once per Robolectric sandbox on a free port of
 * 127.0.0.1, the app pointed at it, and a wait that runs the main looper until a reply has arrived.
 */
public final class AppTestSupport {

	private static ExamServer server;

	private AppTestSupport() {
	}

	public static synchronized ExamServer server() {
		if (server == null) {
			try {
				server = new ExamServer(0).start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("kszs.baseUrl", server.baseUrl());
		}
		MainApp.baseUrl = server.baseUrl();
		MainApp.apiUrl = MainApp.baseUrl + "/index.php?s=";
		return server;
	}

	/** Points the app at a port of this machine where nothing answers, as when the network drops; server() points it back. */
	public static void serverGone() {
		try (ServerSocket closed = new ServerSocket(0)) {
			MainApp.apiUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/index.php?s=";
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper, its clock kept with real time, until the condition holds; fails after 10 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
