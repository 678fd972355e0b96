// Stand-in for the joke site that the app reads (http://anekdotov.net/anekdot/), which can't be reached here.
// Start: java stubs/site/JokeSite.java PORT JOKES_FILE, then point the JVM's http.proxyHost and http.proxyPort
// at 127.0.0.1 and PORT. The jokes file holds one joke a line. Each page holds the next PAGE jokes in file
// order, each in a div with an align attribute: /anekdot/ the first, /anekdot/random{N}.html the (N+1)-th.
// A page with no jokes answers 404.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JokeSite {
	static final int PAGE = 3;
	private static final Pattern PATH = Pattern.compile("/anekdot/(?:random(\\d{1,6})\\.html)?");

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Joke site stand-in on 127.0.0.1:" + args[0]);
	}

	public static HttpServer start(int port, String jokesFile) throws IOException {
		final List<String> jokes = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get(jokesFile), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				jokes.add(line.trim());
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> serve(exchange, jokes));
		server.start();
		return server;
	}

	private static void serve(HttpExchange exchange, List<String> jokes) throws IOException {
		Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
		StringBuilder html = new StringBuilder();
		if (m.matches()) {
			int from = (m.group(1) == null ? 0 : Integer.parseInt(m.group(1))) * PAGE;
			for (int i = from; i < Math.min(from + PAGE, jokes.size()); i++) {
				String text = jokes.get(i).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				html.append("<div align=\"justify\">").append(text).append("</div>\n");
			}
		}
		int status = html.length() > 0 ? 200 : 404;
		byte[] body = ("<html><head><meta charset=\"utf-8\"></head><body>\n" + html + "</body></html>\n")
			.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
