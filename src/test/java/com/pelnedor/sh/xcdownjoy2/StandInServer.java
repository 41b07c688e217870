/*
 * A loopback HTTP server on the fixed port 8765 that records each request URI and answers from a
 * per-path function of the query. Because the port is fixed, only one server can be open at a
 * time; the tests close each one through try-with-resources.
 */
package com.pelnedor.sh.xcdownjoy2;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** The game's server for a test: on the port strings.xml names, path to body by query. */
class StandInServer implements AutoCloseable {
	/**
	 * Handlers add to this on server threads while tests read it, hence the copy-on-write list.
	 */
	final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.start();
	}

	StandInServer serve(String path, Function<String, byte[]> body) {
		server.createContext(path, exchange -> {
			String query = exchange.getRequestURI().getQuery();
			requests.add(exchange.getRequestURI().toString());
			byte[] reply = body.apply(query);
			// For HttpServer, -1 means no body at all, while 0 would mean a chunked body.
			exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		return this;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
