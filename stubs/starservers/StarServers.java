/*
 * Stand-in for the two star info servers that the app asks for an object's position, which
 * can't be reached here: sky-map.org's search (http://server2.sky-map.org/search?star=NAME,
 * answering XML) and NED's object-by-name query (http://ned.ipac.caltech.edu/cgi-bin/objsearch
 * ?...&objname=NAME, answering tab-separated text). It listens on 127.0.0.1 port 80 (stubs/hosts
 * maps both host names there) and computes its answers from catalogue.csv beside it
 * (name, type, constellation, RA in hours, Dec in degrees, magnitude).
 */
package starservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StarServers {
	private static final String CATALOGUE = "stubs/starservers/catalogue.csv";
	private static HttpServer sServer = null;

	/** Starts the server once per JVM. */
	public static synchronized void start() throws IOException {
		if(sServer != null) return;
		final Map<String, String[]> catalogue = new HashMap<String, String[]>();
		for(String line : Files.readAllLines(Paths.get(CATALOGUE), StandardCharsets.UTF_8)) {
			String[] columns = line.split(",");
			catalogue.put(normalize(columns[0]), columns);
		}
		sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		sServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String body = null;
				if(path.equals("/search")) {
					String name = parameter(exchange, "star");
					body = skyMapAnswer(name, catalogue.get(normalize(name)));
				} else if(path.equals("/cgi-bin/objsearch")) {
					// Only objname is read. The of= and extend= parameters that the app sends are
					// ignored, and the answer is always tab-separated text, whereas NED picks its
					// output format from of=.
					body = nedAnswer(catalogue.get(normalize(parameter(exchange, "objname"))));
				}
				byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		sServer.start();
	}

	private static String normalize(String name) {
		return name.replace(" ", "").toLowerCase(Locale.ROOT);
	}

	private static String parameter(HttpExchange exchange, String key) {
		String query = exchange.getRequestURI().getRawQuery();
		for(String pair : (query == null ? "" : query).split("&")) {
			if(pair.startsWith(key + "=")) {
				return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static String skyMapAnswer(String request, String[] object) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n");
		xml.append("\t<request>").append(request).append("</request>\n");
		if(object == null) {
			return xml.append("\t<status>-1</status>\n\t<verbiage>Object not found</verbiage>\n</response>\n").toString();
		}
		xml.append("\t<status>0</status>\n\t<verbiage>OK</verbiage>\n\t<object id=\"1\">\n");
		xml.append("\t\t<type>").append(object[1]).append("</type>\n");
		xml.append("\t\t<name>").append(object[0]).append("</name>\n");
		xml.append("\t\t<catId>").append(object[0]).append("</catId>\n");
		xml.append("\t\t<constellation>").append(object[2]).append("</constellation>\n");
		xml.append("\t\t<ra unit=\"hour\">").append(object[3]).append("</ra>\n");
		xml.append("\t\t<de unit=\"degree\">").append(object[4]).append("</de>\n");
		xml.append("\t\t<mag>").append(object[5]).append("</mag>\n");
		return xml.append("\t</object>\n</response>\n").toString();
	}

	private static String nedAnswer(String[] object) {
		StringBuilder text = new StringBuilder("No.\tObject Name\tRA(deg)\tDEC(deg)\tType\tVelocity\tRedshift\tMagnitude\n");
		if(object != null) {
			double raDegrees = Double.parseDouble(object[3]) * 15.0;
			// The velocity and redshift columns are always left empty here, while NED fills them
			// for objects that have such values.
			text.append("1\t").append(object[0]).append('\t').append(raDegrees).append('\t')
				.append(object[4]).append('\t').append(object[1]).append("\t\t\t").append(object[5]).append('\n');
		}
		return text.toString();
	}
}
