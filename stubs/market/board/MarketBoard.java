// Stand-in for the instrument market board's sell-list search, for tests only: a loopback HTTP
// server holding the listings that its caller adds; see README.md.
package board;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MarketBoard {

	private static final String SELL_PATH = "/bbs/market/sell";

	/** Listing number to title, the highest number first. */
	private final Map<Long, String> listings = new ConcurrentSkipListMap<>(Collections.reverseOrder());
	private final AtomicInteger requests = new AtomicInteger();
	private final HttpServer server;

	public MarketBoard() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(SELL_PATH, this::search);
		server.start();
	}

	public void add(long idx, String title) {
		listings.put(idx, title);
	}

	/** The sell board's address, for the app's market_url setting. */
	public String url() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + SELL_PATH;
	}

	public int requests() {
		return requests.get();
	}

	public void stop() {
		server.stop(0);
	}

	/** A list page of the listings whose title holds the search word qs, each a link with its idx. */
	private void search(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		String qs = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith("qs=")) {
				qs = URLDecoder.decode(pair.substring(3), "UTF-8");
			}
		}

		StringBuilder html = new StringBuilder("<html><body><ul>\n");
		for (Map.Entry<Long, String> listing : listings.entrySet()) {
			if (listing.getValue().contains(qs)) {
				html.append("<li><a href=\"").append(SELL_PATH).append("?mode=view&idx=").append(listing.getKey())
						.append("\">").append(listing.getValue()).append("</a></li>\n");
			}
		}
		byte[] body = html.append("</ul></body></html>\n").toString().getBytes(StandardCharsets.UTF_8);

		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
