/*
 * STAND-IN, not part of the program: a small HTTP server that replaces the hosts this machine can't
 * reach (the source blog hosts, the target blog service, the issue tracker, the update site).
 * The program reaches it through its own proxy setting (migration.core.proxy.mode: MANUAL), so
 * requests arrive in proxy form (GET http://host/path) and are answered by the request's host.
 * What each host serves comes from a YAML data file given on the command line.
 *
 * Start: java -cp "target/test-classes:target/classes:target/lib/*" stubs.StubServer stubs/sample-data.yml [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.yaml.snakeyaml.Yaml;

public class StubServer {

	/** One stood-in host: answers the requests whose host it serves. */
	public interface Host {
		boolean serves(String host);

		void handle(Exchange exchange) throws IOException;
	}

	private final HttpServer server;
	/** The listening socket: it hands every connection over to the server (see relay). */
	private final ServerSocket front;
	private final List<Host> hosts = new ArrayList<>();
	private final Map<String, Object> data;

	public StubServer(Map<String, Object> data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::dispatch);
		server.setExecutor(Executors.newFixedThreadPool(8));
		front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Hosts.register(this);
	}

	public static Map<String, Object> readData(Path file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			Map<String, Object> map = new Yaml().load(reader);
			return map == null ? new LinkedHashMap<>() : map;
		}
	}

	public void add(Host host) {
		hosts.add(host);
	}

	/** The data file's section for a host kind (e.g. "blogfa"), or an empty map. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> section(String name) {
		Object value = data.get(name);
		if (value == null) {
			value = new LinkedHashMap<String, Object>();
			data.put(name, value);
		}
		return (Map<String, Object>) value;
	}

	@SuppressWarnings("unchecked")
	public <T extends Host> T host(Class<T> type) {
		for (Host host : hosts)
			if (type.isInstance(host))
				return (T) host;
		return null;
	}

	public StubServer start() {
		server.start();
		Thread acceptor = new Thread(() -> {
			while (!front.isClosed())
				try {
					Socket client = front.accept();
					Thread relay = new Thread(() -> relay(client));
					relay.setDaemon(true);
					relay.start();
				} catch (IOException e) {
					// closed by stop()
				}
		}, "stub-front");
		acceptor.setDaemon(true);
		acceptor.start();
		return this;
	}

	public int port() {
		return front.getLocalPort();
	}

	/**
	 * Hands one client connection over to the server, one request per connection (Connection: close).
	 * On the way a proxy-form request for a bare host ("GET http://host HTTP/1.1", as Java sends it
	 * for http://host through a proxy) gets its path "/", without which the JDK server finds no
	 * context and answers 404. On the way back "Set-Cookie" gets its case again (the JDK server writes
	 * "Set-cookie", and the program looks that header up case-sensitively).
	 */
	private void relay(Socket client) {
		try (client; Socket back = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			String[] lines = readHead(in).split("\r\n");
			StringBuilder out = new StringBuilder(lines[0].replaceFirst("^(\\S+ [a-zA-Z]+://[^/?\\s]+)([?\\s])", "$1/$2"));
			for (int i = 1; i < lines.length; i++)
				if (!lines[i].toLowerCase().matches("(proxy-)?connection:.*"))
					out.append("\r\n").append(lines[i]);
			back.getOutputStream().write((out + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			Thread body = new Thread(() -> {
				try {
					in.transferTo(back.getOutputStream());
				} catch (IOException e) {
					// the exchange is over
				}
			});
			body.setDaemon(true);
			body.start();
			InputStream reply = back.getInputStream();
			client.getOutputStream().write(readHead(reply).replace("\r\nSet-cookie:", "\r\nSet-Cookie:").replaceFirst("\r\n\r\n$", "\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			reply.transferTo(client.getOutputStream());
		} catch (IOException | RuntimeException e) {
			// the client or the server hung up
		}
	}

	/** The head of a request or reply, up to and including its blank line. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n") && (c = in.read()) != -1)
			head.write(c);
		return head.toString(StandardCharsets.ISO_8859_1);
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	private void dispatch(HttpExchange http) throws IOException {
		Exchange exchange = new Exchange(http);
		try {
			for (Host host : hosts) {
				if (host.serves(exchange.host)) {
					host.handle(exchange);
					exchange.sendIfPending();
					return;
				}
			}
			System.err.println("[stub] no host for " + exchange.method + " " + exchange.uri);
			exchange.send(502, "text/plain", "no such host: " + exchange.host);
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			exchange.send(500, "text/plain", String.valueOf(e));
		} finally {
			http.close();
		}
	}

	/** One request with its reply. */
	public static class Exchange {
		public final HttpExchange http;
		public final String method;
		public final URI uri;
		public final String host;
		public final String path;
		public final Map<String, String> query;
		public final byte[] body;
		private boolean sent;

		Exchange(HttpExchange http) throws IOException {
			this.http = http;
			this.method = http.getRequestMethod();
			URI u = http.getRequestURI();
			String h = u.getHost();
			if (h == null) {
				String header = http.getRequestHeaders().getFirst("Host");
				h = header == null ? "" : header.replaceFirst(":\\d+$", "");
			}
			this.uri = u;
			this.host = h.toLowerCase();
			this.path = u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath();
			this.query = parseForm(u.getRawQuery());
			try (InputStream in = http.getRequestBody()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				this.body = out.toByteArray();
			}
		}

		public String header(String name) {
			return http.getRequestHeaders().getFirst(name);
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** The url-encoded form in the body. */
		public Map<String, String> form() {
			return parseForm(bodyText());
		}

		/** A cookie the client sent, or null. */
		public String cookie(String name) {
			List<String> headers = http.getRequestHeaders().get("Cookie");
			if (headers == null)
				return null;
			for (String header : headers)
				for (String part : header.split(";")) {
					int eq = part.indexOf('=');
					if (eq > 0 && part.substring(0, eq).trim().equals(name))
						return part.substring(eq + 1).trim();
				}
			return null;
		}

		public void setHeader(String name, String value) {
			http.getResponseHeaders().add(name, value);
		}

		public void redirect(int status, String location) throws IOException {
			setHeader("Location", location);
			send(status, "text/html; charset=UTF-8", "");
		}

		public void send(int status, String contentType, String text) throws IOException {
			send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
		}

		public void send(int status, String contentType, byte[] bytes) throws IOException {
			if (sent)
				return;
			sent = true;
			if (contentType != null)
				http.getResponseHeaders().set("Content-Type", contentType);
			boolean empty = bytes.length == 0 || method.equals("HEAD") || status == 304 || status == 204;
			http.sendResponseHeaders(status, empty ? -1 : bytes.length);
			if (!empty)
				try (OutputStream out = http.getResponseBody()) {
					out.write(bytes);
				}
		}

		public void html(String html) throws IOException {
			send(200, "text/html; charset=UTF-8", html);
		}

		void sendIfPending() throws IOException {
			if (!sent) {
				System.err.println("[stub] no page for " + method + " " + uri);
				send(404, "text/plain", "not found: " + path);
			}
		}

		public static Map<String, String> parseForm(String text) {
			Map<String, String> map = new LinkedHashMap<>();
			if (text == null || text.isEmpty())
				return map;
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
			return map;
		}
	}

	public static void main(String[] args) throws IOException {
		Map<String, Object> data = readData(Path.of(args.length > 0 ? args[0] : "stubs/sample-data.yml"));
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		StubServer server = new StubServer(data, port).start();
		System.out.println("[stub] listening on 127.0.0.1:" + server.port());
	}
}
