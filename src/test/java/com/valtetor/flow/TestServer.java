package com.valtetor.flow;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Paths;

import flowserver.ReplacementServer;

/**
 * Starts the replacement server (stubs/server/flowserver) once per JVM on a free 127.0.0.1 port, from
 * its seed file, and points the app's HTTP at it with the JVM proxy setting.
 */
public class TestServer {
	private static ReplacementServer server;

	/** Each call also puts the server back to the seed state, so that test classes do not depend on each other. */
	public static synchronized ReplacementServer start() {
		try {
			if (server == null) {
				server = new ReplacementServer(0, Paths.get("stubs/server/flowserver/seed.txt"));
			} else {
				server.reset();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** Points the app's HTTP at a closed port, where nothing answers, until the next start(). */
	public static void unreachable() {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
