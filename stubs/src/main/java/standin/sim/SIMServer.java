/* Stand-in for the store inventory service (SIM): a small HTTP server that answers a request
 * "METHOD /path?query" with 200 and the file DATA_DIR/METHOD/path.json (the query is ignored and
 * repeated slashes collapse), or 404 where there is none. Each request line and body is logged.
 * Start: java -cp <stubs jar> standin.sim.SIMServer PORT DATA_DIR */
package standin.sim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SIMServer {

	private final HttpServer server;

	private final Path dataDir;

	public SIMServer(int port, String dataDir) throws IOException {
		this.dataDir = Paths.get(dataDir);
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	public int start() {
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("SIM " + method + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
		Path file = dataDir.resolve(method + path + ".json").normalize();
		byte[] answer = file.startsWith(dataDir) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = new SIMServer(Integer.parseInt(args[0]), args[1]).start();
		System.out.println("SIM stand-in listening on http://localhost:" + port);
	}
}
