/*
 * Stands in for the school's backend server. The app reaches it through the JVM's HTTP proxy
 * setting, so every request arrives with its full URL; the host is ignored and the request is
 * routed by path: Default.aspx/Common.aspx by dataType, <Name>.asmx/<Method> (the web service
 * calls of util.GetWebService) by method, other files (login.aspx, Upload*.aspx, About.htm) by
 * name, and /files/..., /page/... to the stored files and pages. Data lives in a Store loaded
 * from stubs/seed.json. Usage: java standin.server.StandInServer [port [seed.json]]
 */
package standin.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	/** The host of the URLs the server hands out for its files and pages */
	public static final String BASE_URL = "http://files.schoolchat.example";

	/** Answers one request */
	public interface Route {
		Reply handle(Req r) throws Exception;
	}

	public final Store store;
	public final Uploads uploads;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, Route> routes = new TreeMap<String, Route>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, Integer> served = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

	private StandInServer(int port, Path seed) throws IOException {
		store = Store.load(seed);
		uploads = new Uploads(seed.toAbsolutePath().getParent().resolve("files"));
		route("/files/", uploads::serve);
		route("/page/", r -> Pages.serve(store, r));
		// the feature sections; each registers its routes
		new Accounts(this);
		new Home(this);
		new Contacts(this);
		new News(this);
		new Chat(this);
		new Health(this);
		new Albums(this);
		new Cards(this);
		new Circle(this);
		new Diary(this);
		new Weeks(this);
		new Videos(this);

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(task -> {
			Thread t = new Thread(task, "stand-in server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
	}

	/** Starts a server on the port (0 = any free port) with the data of the seed file */
	public static StandInServer start(int port, Path seed) throws IOException {
		StandInServer server = new StandInServer(port, seed);
		server.http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** How many requests came for a route key (see route()) */
	public int requests(String key) {
		synchronized (served) {
			return served.getOrDefault(key, 0);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		uploads.delete();
	}

	/**
	 * Registers a route. The key is a dataType (ModeMenus), "ws:" plus a web method
	 * (ws:ValidateCode), a file name (login.aspx), or "name?type=X" for a call told apart by its
	 * type field (UploadImageBase64.aspx?type=0).
	 */
	public void route(String key, Route route) {
		routes.put(key, route);
	}

	/** The route key of a request, as described at route() */
	static String key(Req r) {
		String path = r.path;
		if (path.startsWith("/files/")) {
			return "/files/";
		} else if (path.startsWith("/page/")) {
			return "/page/";
		}
		int asmx = path.toLowerCase().indexOf(".asmx/");
		if (asmx >= 0) {
			return "ws:" + path.substring(asmx + 6);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.equalsIgnoreCase("Default.aspx") || name.equalsIgnoreCase("Common.aspx")) {
			return r.get("dataType");
		}
		return name;
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = new Req(ex);
			String key = key(r);
			synchronized (served) {
				served.merge(key, 1, Integer::sum);
			}
			Route route = routes.get(key + "?type=" + r.get("type"));
			if (route == null) {
				route = routes.get(key);
			}
			if (route == null) {
				System.err.println("stand-in: no route for " + r.method + " " + ex.getRequestURI());
				reply = Reply.notFound(key);
			} else {
				synchronized (store) {
					reply = route.handle(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		reply.send(ex);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path seed = args.length > 1 ? Paths.get(args[1])
				: Files.exists(Paths.get("stubs/seed.json")) ? Paths.get("stubs/seed.json") : Paths.get("seed.json");
		StandInServer server = start(port, seed);
		System.out.println("stand-in server on port " + server.getPort());
		// the daemon pool keeps no one alive: wait here until killed
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			server.stop();
		}
	}
}
