/* Base of the server stand-ins: an HTTP server on this machine's loopback address, on a free port. */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public abstract class LoopbackServer implements HttpHandler, AutoCloseable {
	private final HttpServer server;

	protected LoopbackServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The address of a path on this server. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The reply to one request, or null for 404. */
	protected abstract byte[] answer(String method, String path, String body) throws Exception;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		try (InputStream in = exchange.getRequestBody()) {
			reply = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
					new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			reply = null;
		}
		exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (reply != null) {
				out.write(reply);
			}
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
