package com.valtetor.flow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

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

	/**
	 * Points the app's HTTP at a slow network in front of the server for the next connection: it passes on
	 * the first 16 KB of the answer, holds the rest until the gate opens, then drops the connection. Later
	 * connections go straight to the server.
	 */
	public static void slowNetwork(CountDownLatch gate) throws IOException {
		int serverPort = server.getPort();
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket l = listener; Socket app = l.accept();
					Socket to = new Socket(InetAddress.getLoopbackAddress(), serverPort)) {
				System.setProperty("http.proxyPort", String.valueOf(serverPort));
				new Thread(() -> {
					try {
						app.getInputStream().transferTo(to.getOutputStream());
					} catch (IOException e) {
						// the connection is dropped
					}
				}).start();
				byte[] part = new byte[16 * 1024];
				InputStream in = to.getInputStream();
				int n = 0;
				for (int r; n < part.length && (r = in.read(part, n, part.length - n)) != -1;)
					n += r;
				OutputStream out = app.getOutputStream();
				out.write(part, 0, n);
				out.flush();
				gate.await();
			} catch (IOException | InterruptedException e) {
				throw new RuntimeException(e);
			}
		}).start();
		System.setProperty("http.proxyPort", String.valueOf(listener.getLocalPort()));
	}
}
