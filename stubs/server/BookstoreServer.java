/*
 * STAND-IN, not part of the app: a small replacement for the bookstore server, which can't be had.
 * It serves the endpoints that BookstoreClient, DownloadService and the image queue call, with
 * the reply shapes that JSONParser reads, and does the real work from its own data folder
 * (stubs/server/data: accounts, catalogue, categories, per-account bookshelves, journals, print
 * rules, book files, image-shelf XML files, seed annotations). Nothing is canned: every reply is
 * computed from the request and the data. State changes (new accounts, registered devices,
 * annotation and shelf syncs, download counts) live in memory until the server stops.
 * EntitlementPortal (below) stands in for the institution entitlement portal: a licence server that
 * always refuses. SignIn (below) stands in for the sign-in services, which are not rebuilt: the OpenID
 * Connect identity provider and the institutions' single sign-on, for the accounts in data/signin.txt.
 *
 * Start: java stubs/server/BookstoreServer.java [port=18089] [dataDir=stubs/server/data]
 * (password-protected books need zip4j: java -cp <zip4j-2.11.5.jar> stubs/server/BookstoreServer.java)
 * In-process (tests): stubs.BookstoreServer.start(port, dataDir) ... BookstoreServer.stop().
 * Plain JDK 17; zip4j is loaded by reflection only when a protected book is asked for.
 * See stubs/server/README.md for the endpoints and the data format.
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BookstoreServer {

	public static final int DEFAULT_PORT = 18089;
	public static final String DEFAULT_DATA_DIR = "stubs/server/data";

	private static BookstoreServer running;

	/** Starts the server on 127.0.0.1:port with a fresh state read from dataDir. */
	public static synchronized BookstoreServer start(int port, String dataDir) throws IOException {
		stop();
		running = new BookstoreServer(port, Paths.get(dataDir));
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.pool.shutdownNow();
			running = null;
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 3 && args[0].equals("--encrypt")) {
			// helper for manual calls: prints AES(text, key) as the client sends it
			System.out.println(aesEncrypt(args[1], args[2]));
			return;
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String dir = args.length > 1 ? args[1] : DEFAULT_DATA_DIR;
		start(port, dir);
		System.out.println("Bookstore stand-in listening on http://127.0.0.1:" + port + " (data " + dir + ")");
	}

	// ------------------------------------------------------------------ state

	private final HttpServer http;
	private final ExecutorService pool;
	private final Path data;
	private final int port;
	private final Properties props = new Properties();
	private final String apiPath;

	private final Map<String, Account> accountsByName = new LinkedHashMap<>();
	private final Map<String, Account> accountsByUid = new LinkedHashMap<>();
	private final List<String[]> categories = new ArrayList<>();
	private final Map<String, Book> books = new LinkedHashMap<>(); // catalogue, in file order
	private final Map<String, Book> issues = new LinkedHashMap<>();
	private final Map<String, Book> articles = new LinkedHashMap<>();
	private final Map<String, List<String>> withdrawn = new HashMap<>(); // issueId -> article ids
	private final Map<String, String> bookKeys = new HashMap<>();
	private final Map<String, String[]> printRules = new HashMap<>();
	private final List<Rec> records = new ArrayList<>(); // annotations and shelves of all users
	private final Map<String, Integer> downloads = new HashMap<>(); // uid/bid -> count
	private long lastTick;
	private SignIn signIn;
	private long nextServerId = 1;
	private long nextShelfId = 5001;

	static class Account {
		String name, password, uid, status, institutionId;
		int maxDevices;
		String copyEnabled, copyLength;
		final Set<String> devices = new HashSet<>();
		final List<Entitlement> shelf = new ArrayList<>();
		final Map<String, Long> removed = new LinkedHashMap<>(); // bid -> removed time
	}

	static class Entitlement {
		String bid, start, expiry;
		long added;
	}

	static class Book {
		String bid, name, sortName, parent, published, free, desc;
		int format;
		List<String> categories = new ArrayList<>();
		List<String> authors = new ArrayList<>();
		long updated;
	}

	/** One stored annotation or shelf; f holds the fields the client sent or the seed gave. */
	static class Rec {
		String uid, kind;
		long serverId, created, modified;
		Long deleted;
		Map<String, Object> f = new LinkedHashMap<>();
		List<Map<String, Object>> books = new ArrayList<>(); // shelves only
	}

	private BookstoreServer(int port, Path data) throws IOException {
		this.port = port;
		this.data = data;
		load();
		String api = props.getProperty("api.path", "/api/v1").replaceAll("/{2,}", "/");
		apiPath = api.endsWith("/") ? api.substring(0, api.length() - 1) : api;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "bookstore-standin");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	// ------------------------------------------------------------------ data loading

	private List<String[]> rows(String file) throws IOException {
		Path p = data.resolve(file);
		List<String[]> out = new ArrayList<>();
		if (!Files.exists(p)) {
			return out;
		}
		for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				out.add(line.split("\\|", -1));
			}
		}
		return out;
	}

	private void load() throws IOException {
		try (Reader r = Files.newBufferedReader(data.resolve("server.properties"))) {
			props.load(r);
		}
		for (String[] a : rows("accounts.txt")) {
			Account acc = new Account();
			acc.name = a[0];
			acc.password = a[1];
			acc.uid = a[2];
			acc.status = a[3];
			acc.maxDevices = Integer.parseInt(a[4]);
			acc.copyEnabled = a[5];
			acc.copyLength = a[6];
			addAccount(acc);
		}
		categories.addAll(rows("categories.txt"));
		for (String[] b : rows("catalogue.txt")) {
			Book book = new Book();
			book.bid = b[0];
			book.name = b[1];
			book.sortName = b[2];
			book.format = Integer.parseInt(b[3]);
			book.categories = split(b[4], ",");
			book.authors = split(b[5], ";");
			book.published = b[6];
			book.updated = time(b[7]);
			book.desc = b[8];
			book.free = "0";
			books.put(book.bid, book);
		}
		for (String[] j : rows("journals.txt")) {
			Book item = new Book();
			if (j[0].equals("issue")) {
				item.bid = j[1];
				item.parent = j[2];
				item.name = j[3];
				item.published = j[4];
				item.free = j[5];
				item.updated = time(j[6]);
				item.desc = j[7];
				item.format = 0;
				issues.put(item.bid, item);
			} else if (j[0].equals("article")) {
				item.bid = j[1];
				item.parent = j[2];
				item.name = j[3];
				item.format = Integer.parseInt(j[4]);
				item.published = j[5];
				item.free = j[6];
				item.updated = time(j[7]);
				item.authors = split(j[8], ";");
				item.desc = j[9];
				articles.put(item.bid, item);
			} else if (j[0].equals("withdrawn")) {
				withdrawn.computeIfAbsent(j[2], k -> new ArrayList<>()).add(j[1]);
			}
		}
		signIn = new SignIn(rows("signin.txt"));
		for (String[] r : signIn.rows) {
			if (r[0].equals("institution") && !accountsByUid.containsKey(r[5])) {
				// the institution's bookstore account: its shelf is the institution's, it has no password
				Account acc = new Account();
				acc.name = r[2];
				acc.uid = r[5];
				acc.status = "institution";
				acc.institutionId = r[1];
				acc.copyEnabled = "false";
				acc.copyLength = "0";
				accountsByUid.put(acc.uid, acc);
			}
		}
		for (Account acc : accountsByUid.values()) {
			for (String[] s : rows("bookshelf/" + acc.uid + ".txt")) {
				if (s[0].startsWith("-")) {
					acc.removed.put(s[0].substring(1), time(s[1]));
				} else {
					Entitlement e = new Entitlement();
					e.bid = s[0];
					e.start = s[1];
					e.expiry = s[2];
					e.added = time(s[3]);
					acc.shelf.add(e);
				}
			}
		}
		for (String[] k : rows("bookkeys.txt")) {
			bookKeys.put(k[0], k[1]);
		}
		for (String[] p : rows("print.txt")) {
			printRules.put(p[0], p);
		}
		Path seeds = data.resolve("annotations.txt");
		if (Files.exists(seeds)) {
			for (String line : Files.readAllLines(seeds, StandardCharsets.UTF_8)) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				Map<String, Object> m = obj(Json.parse(line));
				String uid = (String) m.remove("uid");
				String kind = (String) m.remove("kind");
				Object seedBooks = m.remove("books");
				Rec rec = newRec(uid, kind, m);
				if (seedBooks != null) {
					for (Object b : (List<?>) seedBooks) {
						rec.books.add(newShelfBook(obj(b), rec.created));
					}
				}
			}
		}
	}

	private void addAccount(Account acc) {
		accountsByName.put(acc.name.toLowerCase(), acc);
		accountsByUid.put(acc.uid, acc);
	}

	private static List<String> split(String s, String sep) {
		List<String> out = new ArrayList<>();
		for (String part : s.split(sep == null ? "," : java.util.regex.Pattern.quote(sep))) {
			if (!part.isBlank()) {
				out.add(part.trim());
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ HTTP

	static class Reply {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		static Reply json(Object value) {
			Reply r = new Reply();
			r.body = Json.write(value).getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Reply json(int status, Object value) {
			Reply r = json(value);
			r.status = status;
			return r;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			// the raw request target: the client joins paths inconsistently ("//webcall/..."),
			// so repeated slashes are collapsed here rather than parsed as an authority
			String target = ex.getRequestURI().toString();
			String query = "";
			int q = target.indexOf('?');
			if (q >= 0) {
				query = target.substring(q + 1);
				target = target.substring(0, q);
			}
			String path = target.replaceAll("/{2,}", "/");
			if (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port);
			synchronized (this) {
				reply = route(ex.getRequestMethod(), path, query, body, ex.getRequestHeaders(), base);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.json(500, map("s", 0, "status", 0, "e", "server_error: " + e));
		}
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (!head) {
				out.write(reply.body);
			}
		}
	}

	private Reply route(String method, String path, String query, byte[] body, Headers headers, String base)
			throws Exception {
		// the entitlement portal stand-in (EntitlementPortal): .ipef files; it refuses every device call
		if (path.startsWith("/ipef/") || path.startsWith("/portal/")) {
			return EntitlementPortal.handle(method, path, body, base, props.getProperty("sharedkey"), books, this::fileName);
		}
		if (path.startsWith("/oauth2/") || path.startsWith("/sso/")) {
			return signIn.handle(method, path, query, body, headers, base);
		}
		if (method.equals("GET") || method.equals("HEAD")) {
			if (path.equals("/api/v5.0/bookshelf")) {
				return journal(params(query), headers, base);
			}
			if (path.startsWith("/files/")) {
				return bookFile(path.substring("/files/".length()), headers.getFirst("Range"));
			}
			if (path.startsWith("/covers/")) {
				return cover(path.substring("/covers/".length()));
			}
			if (path.endsWith(".xml") && path.lastIndexOf('/') == 0) {
				return configFile(path.substring(1));
			}
			return Reply.json(404, map("s", 0, "e", "not_found"));
		}
		Map<String, Object> req = requestBody(body);
		if (path.startsWith(apiPath + "/")) {
			switch (path.substring(apiPath.length() + 1)) {
			case "login": return login(req);
			case "register": return register(req);
			case "deregisterdevice": return deregister(req);
			case "synccatalogue": return syncCatalogue(req, base);
			case "getcategories": return getCategories();
			case "mybookshelf": return myBookshelf(req, base);
			case "bookdownloadurl": return bookDownloadUrl(req, base);
			default: break;
			}
		}
		switch (path) {
		case "/api/v2.0/epub/syncOnlineBookmarks": return epubOnline(req, "epubBookmark");
		case "/api/v2.0/epub/syncOnlineHighlights": return epubOnline(req, "epubHighlight");
		case "/api/v2.0/epub/syncOfflineBookmarks": return epubOffline(req, "epubBookmark", "bookmarks");
		case "/api/v2.0/epub/syncOfflineHighlights": return epubOffline(req, "epubHighlight", "highlights");
		case "/api/v2.0/epub/getOfflineConfiguration": return copyConfiguration(req);
		case "/api/v2.0/epub/getOfflinePrintConfiguration": return printConfiguration(req);
		case "/webcall/synconlineuserbookmarks": return pdfOnline(req, "pdfBookmark");
		case "/webcall/synconlinepdfhighlights": return pdfOnline(req, "pdfHighlight");
		case "/webcall/synconlineusernotes": return pdfOnline(req, "pdfNote");
		case "/webcall/syncofflineuserbookmarks": return pdfOffline(req, "pdfBookmark", "bookmarks");
		case "/webcall/syncofflinepdfhighlights": return pdfOffline(req, "pdfHighlight", "highlights");
		case "/webcall/syncofflineusernotes": return pdfOffline(req, "pdfNote", "notes");
		case "/webcall/syncuseronlineshelves": return shelvesOnline(req);
		case "/webcall/syncuserofflineshelves": return shelvesOffline(req);
		case "/webcall/getippuserid": return ippUser(req);
		default: return Reply.json(404, map("s", 0, "e", "not_found"));
		}
	}

	private static Map<String, Object> requestBody(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.isEmpty()) {
			return new LinkedHashMap<>();
		}
		if (!text.startsWith("{")) {
			// a form-encoded body carrying the JSON as a parameter value
			text = URLDecoder.decode(text, StandardCharsets.UTF_8);
			text = text.substring(Math.max(0, text.indexOf('{')));
		}
		return obj(Json.parse(text));
	}

	private static Map<String, String> params(String query) {
		Map<String, String> out = new HashMap<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ accounts

	private Reply login(Map<String, Object> req) {
		Account acc = accountsByName.get(str(req, "uname").trim().toLowerCase());
		String pass = decryptOrNull(str(req, "pass"), props.getProperty("privatekey"));
		if (acc == null || pass == null || !acc.password.equals(pass)) {
			return Reply.json(map("status", 0, "e", "invalid_credentials", "timeStamp", stamp()));
		}
		if (!acc.status.equals("active")) {
			return Reply.json(map("status", 0, "e", "account_" + acc.status, "timeStamp", stamp()));
		}
		String device = str(req, "deviceId");
		if (!acc.devices.contains(device) && acc.devices.size() >= acc.maxDevices) {
			return Reply.json(map("status", 2, "e", "device_limit_exceeded", "timeStamp", stamp()));
		}
		acc.devices.add(device);
		return Reply.json(map("status", 1, "timeStamp", stamp(),
				"data", map("id", acc.uid, "accountstatus", acc.status)));
	}

	private Reply register(Map<String, Object> req) {
		String name = str(req, "newusername").trim();
		String pass = decryptOrNull(str(req, "newpassword"), props.getProperty("privatekey"));
		if (name.isEmpty() || pass == null || pass.isEmpty()) {
			return Reply.json(map("s", 0, "e", "username_and_password_required"));
		}
		if (accountsByName.containsKey(name.toLowerCase())) {
			return Reply.json(map("s", 0, "e", "user_already_exists"));
		}
		int max = 1000;
		for (String uid : accountsByUid.keySet()) {
			max = Math.max(max, Integer.parseInt(uid.replaceAll("\\D", "")));
		}
		Account acc = new Account();
		acc.name = name;
		acc.password = pass;
		acc.uid = "U" + (max + 1);
		acc.status = "active";
		acc.maxDevices = Integer.parseInt(props.getProperty("default.max.devices", "3"));
		acc.copyEnabled = props.getProperty("default.copy.enabled", "true");
		acc.copyLength = props.getProperty("default.copy.length", "500");
		acc.devices.add(str(req, "deviceId"));
		addAccount(acc);
		return Reply.json(map("s", 1, "e", "", "data", map("uid", acc.uid)));
	}

	private Reply deregister(Map<String, Object> req) {
		Account acc = accountsByUid.get(str(req, "uid"));
		if (acc == null) {
			return Reply.json(map("s", 0, "e", "unknown_user"));
		}
		// an institution account signs in through its institution (SignIn), which registers no device;
		// a device signed in through the identity provider is known by its user there (ippUser)
		if (!acc.devices.remove(str(req, "deviceId")) && !acc.devices.removeIf(d -> d.startsWith("ipp:"))
				&& !acc.status.equals("institution")) {
			return Reply.json(map("s", 0, "e", "device_not_registered"));
		}
		return Reply.json(map("s", 1, "e", ""));
	}

	/**
	 * /webcall/getippuserid: a user of the identity provider (SignIn) signs in as the bookstore
	 * account its Elan_ID names. No device id is sent: the identity-provider user counts as one of the
	 * account's devices. A suspended account's devices are revoked.
	 */
	private Reply ippUser(Map<String, Object> req) {
		Account acc = accountsByUid.get(str(req, "elanId"));
		if (acc == null) {
			return Reply.json(map("s", 0, "e", "user_not_found", "timeStamp", stamp()));
		}
		if (!acc.status.equals("active")) {
			return Reply.json(map("s", 0, "e", "device_revoked", "timeStamp", stamp()));
		}
		String device = "ipp:" + str(req, "userId");
		if (!acc.devices.contains(device) && acc.devices.size() >= acc.maxDevices) {
			return Reply.json(map("s", 2, "e", "device_limit_exceeded", "timeStamp", stamp()));
		}
		acc.devices.add(device);
		return Reply.json(map("s", 1, "e", "", "userid", acc.uid, "timeStamp", stamp(),
				"data", map("id", acc.uid, "accountstatus", acc.status)));
	}

	// ------------------------------------------------------------------ catalogue and bookshelf

	private Reply syncCatalogue(Map<String, Object> req, String base) {
		long since = anchor(req.get("lastUpdated"));
		List<Book> changed = books.values().stream().filter(b -> b.updated > since).collect(Collectors.toList());
		List<Object> page = new ArrayList<>();
		for (Book b : page(changed, req)) {
			page.add(bookJson(b, base));
		}
		long newest = books.values().stream().mapToLong(b -> b.updated).max().orElse(0);
		return Reply.json(map("timeStamp", String.valueOf(newest),
				"data", map("totalCount", changed.size(), "catalogue", page)));
	}

	private Reply getCategories() {
		List<Object> list = new ArrayList<>();
		for (String[] c : categories) {
			list.add(map("cid", c[0], "categoryName", c[1], "parentCategoryId", c[2]));
		}
		return Reply.json(map("s", 1, "timeStamp", stamp(), "data", list));
	}

	private Reply myBookshelf(Map<String, Object> req, String base) {
		Account acc = accountsByUid.get(str(req, "uid"));
		if (acc == null) {
			return Reply.json(map("s", 0, "e", "unknown_user", "timeStamp", "0", "totalRecords", 0,
					"data", new ArrayList<>(), "booksToBeDeleted", new ArrayList<>()));
		}
		long since = anchor(req.get("lastUpdated"));
		List<Entitlement> changed = acc.shelf.stream().filter(e -> e.added > since && books.containsKey(e.bid))
				.collect(Collectors.toList());
		List<Object> page = new ArrayList<>();
		for (Entitlement e : page(changed, req)) {
			Map<String, Object> json = bookJson(books.get(e.bid), base);
			json.put("startDate", e.start);
			json.put("expiryDate", e.expiry);
			json.put("subscribed", "1");
			Book b = books.get(e.bid);
			// an institution's shelf has the institution shape: the format's name, the item's state
			page.add(acc.institutionId == null ? json : map("bid", b.bid, "bookname", b.name, "desc", b.desc,
					"largeImageURL", json.get("largeImageURL"), "productUrl", json.get("productURL"),
					"productType", json.get("productType"), "subscribed", "1", "extra-meta", json.get("extra-meta"),
					"bookFormat", Map.of(7, "epub", 13, "epub", 8, "pdf", 2, "zip", 19, "journal", 3, "video").get(b.format),
					"state", "insert"));
		}
		List<Object> deleted = new ArrayList<>();
		long newest = 0;
		for (Map.Entry<String, Long> r : acc.removed.entrySet()) {
			if (r.getValue() > since) {
				deleted.add(r.getKey());
			}
			newest = Math.max(newest, r.getValue());
		}
		for (Entitlement e : acc.shelf) {
			newest = Math.max(newest, e.added);
		}
		Map<String, Object> shelf = map("timeStamp", String.valueOf(newest), "totalRecords", changed.size(),
				"data", page, "booksToBeDeleted", deleted);
		if (acc.institutionId != null) { // where the app asks for a book's .ipef (EntitlementPortal)
			shelf.putAll(map("entitlementEndPoint", base + "/ipef/entitlement", "siteCode", "S1", "userId", acc.uid,
					"institutionId", acc.institutionId));
		}
		return Reply.json(shelf);
	}

	/** The slice [startIndex, startIndex + count) the client pages by; empty past the end. */
	private static <T> List<T> page(List<T> all, Map<String, Object> req) {
		int start = Math.max(0, integer(req.get("startIndex"), 0));
		int count = integer(req.get("count"), 20);
		if (count <= 0) {
			count = 20;
		}
		if (start >= all.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList(start, Math.min(all.size(), start + count)));
	}

	private Map<String, Object> bookJson(Book b, String base) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("bid", b.bid);
		m.put("bookname", b.name);
		m.put("sortTitleName", b.sortName);
		m.put("desc", b.desc);
		m.put("bookFormat", b.format);
		m.put("productType", productType(b.format));
		m.put("categories", new ArrayList<Object>(b.categories));
		m.put("published_date", b.published);
		m.put("extra-meta", map("published_date", b.published));
		m.put("productURL", base + "/product/" + b.bid);
		m.put("mediumImageURL", base + "/covers/" + b.bid + ".png");
		m.put("thumbImageURL", base + "/covers/" + b.bid + "_t.png");
		m.put("largeImageURL", base + "/covers/" + b.bid + "_l.png");
		List<Object> info = new ArrayList<>();
		info.add(map("By (author)", new ArrayList<Object>(b.authors)));
		long size = fileSize(b.bid);
		if (size > 0) {
			info.add(map("File Size", List.of(String.valueOf(Math.max(1, size / 1024)), "KB")));
		}
		m.put("additionalInfo", info);
		return m;
	}

	private static String productType(int format) {
		switch (format) {
		case 7: case 8: case 13: return "E-BOOK";
		case 20: return "ARTICLE";
		case 19: return "JOURNAL";
		case 2: return "AUDIO BOOK";
		case 3: return "VIDEO";
		default: return "OTHER";
		}
	}

	/** The account's entitlement covering bid: its own shelf entry, or its journal's for an issue or article. */
	private Entitlement entitlement(Account acc, String bid) {
		String id = bid.contains("_") ? bid.substring(0, bid.indexOf('_')) : bid;
		if (articles.containsKey(id)) {
			id = articles.get(id).parent;
		}
		if (issues.containsKey(id)) {
			id = issues.get(id).parent;
		}
		for (Entitlement e : acc.shelf) {
			if (e.bid.equals(id)) {
				return e;
			}
		}
		return null;
	}

	private static boolean expired(Entitlement e) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy");
		f.setLenient(false);
		// the expiry day itself still counts
		return new Date().getTime() >= f.parse(e.expiry).getTime() + 24L * 3600 * 1000;
	}

	private Reply bookDownloadUrl(Map<String, Object> req, String base) throws Exception {
		Account acc = accountsByUid.get(str(req, "uid"));
		if (acc == null) {
			return Reply.json(map("s", 0, "e", "unknown_user", "data", null, "bk", null));
		}
		String bid = str(req, "bid");
		Entitlement e = entitlement(acc, bid);
		if (e == null) {
			return Reply.json(map("s", 0, "e", "product_not_subscribed", "data", null, "bk", null));
		}
		if (expired(e)) {
			return Reply.json(map("s", 0, "e", "subscription_expired", "data", null, "bk", null));
		}
		String file = fileName(bid);
		if (file == null) {
			return Reply.json(map("s", 0, "e", "file_not_available", "data", null, "bk", null));
		}
		String key = acc.uid + "/" + bid;
		int count = downloads.getOrDefault(key, 0);
		if (count >= Integer.parseInt(props.getProperty("download.limit", "5"))) {
			return Reply.json(map("s", 0, "e", "download_limit_exceeded", "data", null, "bk", null));
		}
		downloads.put(key, count + 1);
		return Reply.json(map("s", 1, "e", "", "data", base + "/files/" + file, "bk",
				bookKeys.containsKey(bid) ? aesEncrypt(bookKeys.get(bid), props.getProperty("sharedkey")) : null));
	}

	// ------------------------------------------------------------------ files

	/** "<bid>.<ext>" of the book's file, or null when the data folder has none. */
	private String fileName(String bid) {
		Path books = data.resolve("books");
		if (Files.isDirectory(books.resolve(bid))) {
			Book b = this.books.get(bid);
			int format = b != null ? b.format : articles.containsKey(bid) ? articles.get(bid).format : 7;
			return bid + (format == 7 || format == 13 ? ".epub" : ".zip");
		}
		for (String ext : new String[] {"pdf", "epub", "zip", "mp3", "mp4"}) {
			if (Files.isRegularFile(books.resolve(bid + "." + ext))) {
				return bid + "." + ext;
			}
		}
		return null;
	}

	private long fileSize(String bid) {
		Path dir = data.resolve("books").resolve(bid);
		try {
			if (Files.isDirectory(dir)) {
				try (Stream<Path> s = Files.walk(dir)) {
					return s.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
				}
			}
			String name = fileName(bid);
			return name == null ? 0 : Files.size(data.resolve("books").resolve(name));
		} catch (IOException e) {
			return 0;
		}
	}

	private Reply bookFile(String name, String range) throws Exception {
		if (name.contains("/") || name.contains("..") || name.indexOf('.') < 0) {
			return Reply.json(404, map("s", 0, "e", "not_found"));
		}
		String bid = name.substring(0, name.indexOf('.'));
		if (!name.equals(fileName(bid))) {
			return Reply.json(404, map("s", 0, "e", "not_found"));
		}
		Path dir = data.resolve("books").resolve(bid);
		byte[] bytes;
		if (Files.isDirectory(dir)) {
			bytes = bookKeys.containsKey(bid) ? zipProtected(dir, bookKeys.get(bid)) : zip(dir);
		} else {
			bytes = Files.readAllBytes(data.resolve("books").resolve(name));
		}
		Reply r = new Reply();
		r.type = name.endsWith(".pdf") ? "application/pdf"
				: name.endsWith(".epub") ? "application/epub+zip" : "application/octet-stream";
		r.headers.put("Accept-Ranges", "bytes");
		r.body = bytes;
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", -1);
			long from = se[0].isEmpty() ? Math.max(0, bytes.length - Long.parseLong(se[1])) : Long.parseLong(se[0]);
			long to = se[0].isEmpty() || se[1].isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Long.parseLong(se[1]));
			if (from >= bytes.length || from > to) {
				r = Reply.json(416, map("s", 0, "e", "range_not_satisfiable"));
				r.headers.put("Content-Range", "bytes */" + bytes.length);
				return r;
			}
			r.status = 206;
			r.body = Arrays.copyOfRange(bytes, (int) from, (int) to + 1);
			r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		}
		return r;
	}

	/** The folder's files in zip order: "mimetype" first (an EPUB needs it there), then by path. */
	private static List<Path> zipOrder(Path dir) throws IOException {
		try (Stream<Path> s = Files.walk(dir)) {
			return s.filter(Files::isRegularFile)
					.sorted((a, b) -> {
						boolean am = dir.relativize(a).toString().equals("mimetype");
						boolean bm = dir.relativize(b).toString().equals("mimetype");
						return am != bm ? (am ? -1 : 1) : a.compareTo(b);
					})
					.collect(Collectors.toList());
		}
	}

	private static byte[] zip(Path dir) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Path p : zipOrder(dir)) {
				String name = dir.relativize(p).toString().replace('\\', '/');
				byte[] content = Files.readAllBytes(p);
				ZipEntry entry = new ZipEntry(name);
				if (name.equals("mimetype")) {
					CRC32 crc = new CRC32();
					crc.update(content);
					entry.setMethod(ZipEntry.STORED);
					entry.setSize(content.length);
					entry.setCompressedSize(content.length);
					entry.setCrc(crc.getValue());
				}
				zip.putNextEntry(entry);
				zip.write(content);
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/** A zip whose entries are encrypted with the password (standard zip encryption, via zip4j). */
	private static byte[] zipProtected(Path dir, String password) throws Exception {
		Class<?> zosClass;
		try {
			zosClass = Class.forName("net.lingala.zip4j.io.outputstream.ZipOutputStream");
		} catch (ClassNotFoundException e) {
			throw new IOException("password-protected books need zip4j 2.x on the classpath");
		}
		Class<?> paramsClass = Class.forName("net.lingala.zip4j.model.ZipParameters");
		Class<?> methodClass = Class.forName("net.lingala.zip4j.model.enums.EncryptionMethod");
		Object zipStandard = methodClass.getField("ZIP_STANDARD").get(null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputStream zos = (OutputStream) zosClass.getConstructor(OutputStream.class, char[].class)
				.newInstance(out, password.toCharArray());
		try {
			for (Path p : zipOrder(dir)) {
				Object params = paramsClass.getConstructor().newInstance();
				paramsClass.getMethod("setFileNameInZip", String.class)
						.invoke(params, dir.relativize(p).toString().replace('\\', '/'));
				paramsClass.getMethod("setEncryptFiles", boolean.class).invoke(params, true);
				paramsClass.getMethod("setEncryptionMethod", methodClass).invoke(params, zipStandard);
				zosClass.getMethod("putNextEntry", paramsClass).invoke(zos, params);
				zos.write(Files.readAllBytes(p));
				zosClass.getMethod("closeEntry").invoke(zos);
			}
		} finally {
			zos.close();
		}
		return out.toByteArray();
	}

	/** A small PNG cover drawn for the book: "<bid>.png" medium, "<bid>_t.png" thumb, "<bid>_l.png" large. */
	private Reply cover(String name) throws IOException {
		if (!name.endsWith(".png")) {
			return Reply.json(404, map("s", 0, "e", "not_found"));
		}
		String stem = name.substring(0, name.length() - 4);
		int scale = 2;
		if (stem.endsWith("_t")) {
			scale = 1;
			stem = stem.substring(0, stem.length() - 2);
		} else if (stem.endsWith("_l")) {
			scale = 4;
			stem = stem.substring(0, stem.length() - 2);
		}
		Book b = books.containsKey(stem) ? books.get(stem) : issues.containsKey(stem) ? issues.get(stem) : articles.get(stem);
		if (b == null) {
			return Reply.json(404, map("s", 0, "e", "not_found"));
		}
		int w = 30 * scale, h = 40 * scale;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((b.bid.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillRect(0, h / 3, w, h / 6); // title band
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		Reply r = new Reply();
		r.type = "image/png";
		r.body = out.toByteArray();
		return r;
	}

	/** GET /<name>.xml: a book's configuration (image shelf) with Last-Modified of the file. */
	private Reply configFile(String name) throws IOException {
		Path p = data.resolve("config").resolve(name);
		if (name.contains("..") || !Files.isRegularFile(p)) {
			return Reply.json(404, map("s", 0, "e", "not_found"));
		}
		Reply r = new Reply();
		r.type = "application/xml; charset=UTF-8";
		r.body = Files.readAllBytes(p);
		r.headers.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
				.format(Files.getLastModifiedTime(p).toInstant().atZone(ZoneOffset.UTC)));
		return r;
	}

	// ------------------------------------------------------------------ copy and print rules

	private Reply copyConfiguration(Map<String, Object> req) {
		Account acc = accountsByUid.get(str(req, "userId"));
		if (acc == null) {
			return Reply.json(map("status", 0, "errorCode", "unknown_user"));
		}
		if (!"config".equals(str(req, "request"))) {
			return Reply.json(map("status", 0, "errorCode", "unsupported_request"));
		}
		return Reply.json(map("status", 1, "errorCode", null, "timeStamp", stamp(),
				"data", map("copyText", acc.copyEnabled, "copyTextLength", acc.copyLength)));
	}

	private Reply printConfiguration(Map<String, Object> req) {
		Account acc = accountsByUid.get(str(req, "userId"));
		if (acc == null) {
			return Reply.json(map("status", 0, "errorCode", "unknown_user", "timeStamp", stamp()));
		}
		String bid = str(req, "bookId");
		if (entitlement(acc, bid) == null) {
			return Reply.json(map("status", 0, "errorCode", "product_not_subscribed", "timeStamp", stamp()));
		}
		String[] p = printRules.get(bid.contains("_") ? bid.substring(0, bid.indexOf('_')) : bid);
		if (p == null) {
			p = new String[] {bid, "false", "false", "NONE", "NONE", "NONE", ""};
		}
		return Reply.json(map("status", 1, "errorCode", null, "timeStamp", stamp(),
				"data", map("printEnabled", p[1], "watermarkText", p[2], "watermarkTextSource", p[3],
						"watermarkTextPosition", p[4], "pageRangeType", p[5], "pageRange", p[6])));
	}

	// ------------------------------------------------------------------ annotations

	private synchronized long tick() {
		lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
		return lastTick;
	}

	/** The sync timeStamp: every change made so far has a time at or below it. */
	private String stamp() {
		return String.valueOf(tick());
	}

	private Rec newRec(String uid, String kind, Map<String, Object> fields) {
		Rec r = new Rec();
		r.uid = uid;
		r.kind = kind;
		r.serverId = nextServerId++;
		r.created = r.modified = tick();
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			if (!e.getKey().equals("serverId") && e.getValue() != null) {
				r.f.put(e.getKey(), e.getValue());
			}
		}
		if (kind.equals("shelf")) {
			r.f.putIfAbsent("shelf_id", String.valueOf(nextShelfId++));
		}
		records.add(r);
		return r;
	}

	private Rec find(String uid, String kind, Object serverId) {
		long id = integer(serverId, -1);
		for (Rec r : records) {
			if (r.serverId == id && r.uid.equals(uid) && r.kind.equals(kind) && r.deleted == null) {
				return r;
			}
		}
		return null;
	}

	private static String damsId(String bookId) {
		return bookId.contains("_") ? bookId.substring(0, bookId.indexOf('_')) : bookId;
	}

	/** Records changed after since: {insertRecord, updateRecord, deleteRecord}, all when since <= 0. */
	private Map<String, Object> changes(String uid, String kind, long since, String book) {
		List<Object> inserts = new ArrayList<>(), updates = new ArrayList<>(), deletes = new ArrayList<>();
		for (Rec r : records) {
			if (!r.uid.equals(uid) || !r.kind.equals(kind)
					|| (book != null && !damsId(String.valueOf(r.f.get("damsId"))).equals(damsId(book)))) {
				continue;
			}
			if (r.deleted == null && r.created > since) {
				inserts.add(view(r, false));
			} else if (r.deleted == null && r.modified > since) {
				updates.add(view(r, false));
			} else if (r.deleted != null && r.deleted > since && r.created <= since) {
				deletes.add(view(r, true));
			}
		}
		return map("insertRecord", inserts, "updateRecord", updates, "deleteRecord", deletes);
	}

	/** Applies the client's {insertRecord, updateRecord, deleteRecord} and returns the results. */
	private Map<String, Object> apply(String uid, String kind, Map<String, Object> changes) {
		List<Object> inserts = new ArrayList<>(), updates = new ArrayList<>(), deletes = new ArrayList<>();
		if (changes != null) {
			for (Object o : list(changes.get("insertRecord"))) {
				inserts.add(view(newRec(uid, kind, obj(o)), false));
			}
			for (Object o : list(changes.get("updateRecord"))) {
				Map<String, Object> item = obj(o);
				Rec r = find(uid, kind, item.get("serverId"));
				if (r != null) {
					for (Map.Entry<String, Object> e : item.entrySet()) {
						if (!e.getKey().equals("serverId") && e.getValue() != null) {
							r.f.put(e.getKey(), e.getValue());
						}
					}
					r.modified = tick();
					updates.add(view(r, false));
				}
			}
			for (Object o : list(changes.get("deleteRecord"))) {
				Rec r = find(uid, kind, obj(o).get("serverId"));
				if (r != null) {
					r.deleted = tick();
					deletes.add(view(r, true));
				}
			}
		}
		return map("insertRecord", inserts, "updateRecord", updates, "deleteRecord", deletes);
	}

	/** A record in the shape the client's parser reads for its kind; a deleted one carries only what identifies it. */
	private static Map<String, Object> view(Rec r, boolean deleted) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("serverId", r.serverId);
		copy(r.f, m, "damsId", "damsId");
		if (r.kind.equals("epubHighlight")) {
			copy(r.f, m, "type", "type");
		}
		if (deleted) {
			return m;
		}
		copy(r.f, m, "offlineId", "offlineId");
		String created = date(first(r.f, "createdDate", "createddate"));
		switch (r.kind) {
		case "epubBookmark":
		case "epubHighlight":
			m.put("createdDate", created);
			for (String k : new String[] {"opfId", "selectionTitle", "highlightText", "actBookmark", "pageNo",
					"highlightValue", "colorCode", "noteText"}) {
				copy(r.f, m, k, k);
			}
			break;
		case "pdfBookmark":
			m.put("createdDate", created);
			copy(r.f, m, "selectionTitle", "selectionTitle");
			copy(r.f, m, "bookmarkPageNumber", "bookmarkPageNumber");
			break;
		default: // pdfHighlight, pdfNote: highlights arrive with the request's own key names
			m.put("createddate", created);
			m.put("selectionTitle", first(r.f, "selectionTitle", "noteTitle"));
			m.put("noteXcoordinate", orZero(first(r.f, "noteXcoordinate", "startCood")));
			m.put("noteYcoordinate", orZero(first(r.f, "noteYcoordinate")));
			m.put("notePageWidth", orZero(first(r.f, "notePageWidth", "width")));
			m.put("noteDescription", first(r.f, "noteDescription", "highlightText"));
			m.put("notePageNumber", first(r.f, "notePageNumber", "pageNumber"));
			copy(r.f, m, "xfdfData", "xfdfData");
			m.values().removeIf(v -> v == null);
			break;
		}
		return m;
	}

	private static void copy(Map<String, Object> from, Map<String, Object> to, String key, String as) {
		Object v = from.get(key);
		if (v != null) {
			to.put(as, v);
		}
	}

	/** The first non-empty value among keys, as text, or null. */
	private static String first(Map<String, Object> f, String... keys) {
		for (String k : keys) {
			Object v = f.get(k);
			if (v != null && !String.valueOf(v).isEmpty()) {
				return String.valueOf(v);
			}
		}
		return null;
	}

	private static String orZero(String v) {
		return v == null ? "0" : v;
	}

	/** "yyyy-MM-dd HH:mm:ss" as the parsers read it; the client may send epoch milliseconds. */
	private static String date(String v) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (v == null) {
			return f.format(new Date());
		}
		return v.matches("\\d{10,}") ? f.format(new Date(Long.parseLong(v))) : v;
	}

	private String userOf(Map<String, Object> req) {
		for (String k : new String[] {"userId", "uid"}) {
			String v = str(req, k);
			if (accountsByUid.containsKey(v)) {
				return v;
			}
		}
		return null;
	}

	private Reply epubOnline(Map<String, Object> req, String kind) {
		String uid = userOf(req);
		if (uid == null) {
			return Reply.json(map("status", 0, "errorCode", "unknown_user"));
		}
		return Reply.json(map("status", 1, "errorCode", null, "timeStamp", stamp(),
				"data", changes(uid, kind, anchor(req.get("lastSyncTime")), null)));
	}

	private Reply epubOffline(Map<String, Object> req, String kind, String key) {
		String uid = userOf(req);
		if (uid == null) {
			return Reply.json(map("status", 0, "errorCode", "unknown_user"));
		}
		Map<String, Object> result = apply(uid, kind, req.get(key) instanceof Map ? obj(req.get(key)) : null);
		return Reply.json(map("status", 1, "errorCode", null, "timeStamp", stamp(), "data", result));
	}

	private Reply pdfOnline(Map<String, Object> req, String kind) {
		String uid = userOf(req);
		if (uid == null) {
			return Reply.json(map("s", 0, "e", "unknown_user"));
		}
		String book = req.get("IPCMODALBOOKID") == null ? null : str(req, "IPCMODALBOOKID");
		return Reply.json(map("s", 1, "e", null, "timeStamp", stamp(),
				"data", changes(uid, kind, anchor(req.get("lastsynctime")), book)));
	}

	private Reply pdfOffline(Map<String, Object> req, String kind, String key) {
		String uid = userOf(req);
		if (uid == null) {
			return Reply.json(map("s", 0, "e", "unknown_user"));
		}
		Map<String, Object> result = apply(uid, kind, req.get(key) instanceof Map ? obj(req.get(key)) : null);
		return Reply.json(map("s", 1, "e", null, "timeStamp", stamp(), "data", map("result", result)));
	}

	// ------------------------------------------------------------------ shelves

	private Map<String, Object> newShelfBook(Map<String, Object> from, long time) {
		Map<String, Object> b = new LinkedHashMap<>(from);
		b.put("serverId", nextServerId++);
		b.put("_added", time);
		return b;
	}

	private Rec shelf(String uid, Object shelfId, Object shelfName) {
		for (Rec r : records) {
			if (r.uid.equals(uid) && r.kind.equals("shelf") && r.deleted == null
					&& ((shelfId != null && String.valueOf(shelfId).equals(String.valueOf(r.f.get("shelf_id"))))
							|| (shelfId == null && shelfName != null && shelfName.equals(r.f.get("shelf_name"))))) {
				return r;
			}
		}
		return null;
	}

	/** A shelf as the parsers read it, with the given books; deleted/removed set the status fields. */
	private static Map<String, Object> shelfView(Rec r, List<Map<String, Object>> books, boolean shelfDeleted,
			boolean booksRemoved) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("serverId", r.serverId);
		m.put("offlineId", String.valueOf(r.serverId));
		m.put("shelf_id", r.f.get("shelf_id"));
		for (String k : new String[] {"shelf_name", "origin", "shelf_created_date", "shelf_created_from",
				"shelf_modified_date", "shelf_delete_time"}) {
			copy(r.f, m, k, k);
		}
		m.put("shelf_delete_status", shelfDeleted ? "1" : "0");
		m.put("books_removed_status", booksRemoved ? "1" : "0");
		m.put("books_delete_status", booksRemoved ? "1" : "0");
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> b : books) {
			Map<String, Object> v = new LinkedHashMap<>();
			b.forEach((k, val) -> {
				if (!k.startsWith("_") && val != null) {
					v.put(k, val);
				}
			});
			copy(r.f, v, "shelf_name", "shelf_name");
			copy(r.f, v, "origin", "origin");
			copy(r.f, v, "shelf_created_date", "shelf_created_date");
			list.add(v);
		}
		m.put("books", list);
		return m;
	}

	private static List<Map<String, Object>> liveBooks(Rec r) {
		return r.books.stream().filter(b -> b.get("_removed") == null).collect(Collectors.toList());
	}

	private Reply shelvesOnline(Map<String, Object> req) {
		String uid = userOf(req);
		if (uid == null) {
			return Reply.json(map("s", 0, "e", List.of("unknown_user")));
		}
		long since = anchor(req.get("lastSyncTime"));
		List<Object> inserts = new ArrayList<>(), updates = new ArrayList<>(), deletes = new ArrayList<>();
		for (Rec r : records) {
			if (!r.uid.equals(uid) || !r.kind.equals("shelf")) {
				continue;
			}
			if (r.deleted == null && r.created > since) {
				inserts.add(shelfView(r, liveBooks(r), false, false));
			} else if (r.deleted != null) {
				if (r.deleted > since && r.created <= since) {
					List<Map<String, Object>> had = r.books.stream()
							.filter(b -> b.get("_removed") == null || (long) b.get("_removed") > since)
							.collect(Collectors.toList());
					deletes.add(shelfView(r, had, true, true));
				}
			} else {
				if (r.modified > since) {
					updates.add(shelfView(r, liveBooks(r), false, false));
				}
				List<Map<String, Object>> gone = r.books.stream()
						.filter(b -> b.get("_removed") != null && (long) b.get("_removed") > since)
						.collect(Collectors.toList());
				if (!gone.isEmpty()) {
					deletes.add(shelfView(r, gone, false, true));
				}
			}
		}
		return Reply.json(map("s", 1, "e", new ArrayList<>(), "timeStamp", stamp(),
				"data", map("insertRecord", inserts, "updateRecord", updates, "deleteRecord", deletes)));
	}

	private Reply shelvesOffline(Map<String, Object> req) {
		String uid = userOf(req);
		if (uid == null) {
			return Reply.json(map("s", 0, "e", List.of("unknown_user")));
		}
		Map<String, Object> shelves = req.get("shelves") instanceof Map ? obj(req.get("shelves")) : new HashMap<>();
		List<Object> inserts = new ArrayList<>(), updates = new ArrayList<>(), deletes = new ArrayList<>();
		for (Object o : list(shelves.get("InsertRecords"))) {
			Map<String, Object> item = obj(o);
			long now = tick();
			Rec r = shelf(uid, null, item.get("shelf_name"));
			if (r == null) {
				Map<String, Object> fields = new LinkedHashMap<>(item);
				fields.remove("books");
				fields.remove("shelf_id");
				fields.putIfAbsent("origin", "OFFLINE");
				r = newRec(uid, "shelf", fields);
			}
			for (Object b : list(item.get("books"))) {
				Map<String, Object> book = obj(b);
				boolean present = liveBooks(r).stream().anyMatch(x -> String.valueOf(x.get("dams_id")).equals(String.valueOf(book.get("dams_id"))));
				if (!present) {
					r.books.add(newShelfBook(book, now));
				}
			}
			r.modified = now;
			inserts.add(shelfView(r, liveBooks(r), false, false));
		}
		for (Object o : list(shelves.get("UpdateRecords"))) {
			Map<String, Object> item = obj(o);
			Rec r = shelf(uid, item.get("shelf_id"), item.get("shelf_name"));
			if (r != null) {
				copy(item, r.f, "shelf_name", "shelf_name");
				copy(item, r.f, "shelf_modified_date", "shelf_modified_date");
				r.modified = tick();
				updates.add(shelfView(r, liveBooks(r), false, false));
			}
		}
		for (Object o : list(shelves.get("DeleteRecords"))) {
			Map<String, Object> item = obj(o);
			Rec r = shelf(uid, item.get("shelf_id"), null);
			if (r == null) {
				continue;
			}
			long now = tick();
			List<Map<String, Object>> gone = new ArrayList<>();
			if ("1".equals(String.valueOf(item.get("shelf_delete_status")))) {
				copy(item, r.f, "shelf_delete_time", "shelf_delete_time");
				r.deleted = now;
				gone.addAll(liveBooks(r));
				gone.forEach(b -> b.put("_removed", now));
				deletes.add(shelfView(r, gone, true, true));
			} else {
				for (Object b : list(item.get("books"))) {
					Map<String, Object> book = obj(b);
					for (Map<String, Object> x : liveBooks(r)) {
						if (String.valueOf(x.get("dams_id")).equals(String.valueOf(book.get("dams_id")))) {
							x.put("_removed", now);
							copy(book, x, "book_removed_time", "book_removed_time");
							copy(book, x, "book_deleted_from", "book_deleted_from");
							gone.add(x);
						}
					}
				}
				if (!gone.isEmpty()) {
					r.modified = now;
					deletes.add(shelfView(r, gone, false, true));
				}
			}
		}
		return Reply.json(map("s", 1, "e", new ArrayList<>(), "timeStamp", stamp(),
				"data", map("result", map("InsertRecords", inserts,
						"UpdateRecords", updates.isEmpty() ? null : updates, "DeleteRecords", deletes))));
	}

	// ------------------------------------------------------------------ journals

	/** GET /api/v5.0/bookshelf?deviceId=&pageCode=backIssues|issue&uid=&journalId=|issueId= with header secretKey. */
	private Reply journal(Map<String, String> q, Headers headers, String base) throws ParseException {
		String secret = headers.getFirst("secretKey") != null ? headers.getFirst("secretKey") : q.get("secretKey");
		if (!secretValid(secret, q.get("deviceId"))) {
			return Reply.json(401, map("success", "false", "e", "invalid_secret_key"));
		}
		Account acc = accountsByUid.get(q.get("uid"));
		if (acc == null) {
			return Reply.json(map("success", "false", "e", "unknown_user", "data", new LinkedHashMap<>()));
		}
		boolean backIssues = "backIssues".equals(q.get("pageCode"));
		String id = backIssues ? q.get("journalId") : q.get("issueId");
		Entitlement e = id == null ? null : entitlement(acc, id);
		if (e == null || (!backIssues && !issues.containsKey(id))) {
			return Reply.json(map("success", "false", "e", "product_not_subscribed", "timeStamp", "0",
					"data", backIssues ? map("issues", new ArrayList<>())
							: map("articles", new ArrayList<>(), "articlesToBeDeleted", new ArrayList<>())));
		}
		List<Object> list = new ArrayList<>();
		long newest = 0;
		if (backIssues) {
			// newest first: the client marks the first one as the current issue
			List<Book> of = issues.values().stream().filter(i -> i.parent.equals(id))
					.sorted((a, b) -> Long.compare(mdy(b.published), mdy(a.published))).collect(Collectors.toList());
			for (Book i : of) {
				Map<String, Object> m = journalItem(i, e, base);
				m.put("journalId", i.parent);
				list.add(m);
				newest = Math.max(newest, i.updated);
			}
			return Reply.json(map("success", "true", "timeStamp", String.valueOf(newest), "data", map("issues", list)));
		}
		for (Book a : articles.values()) {
			if (a.parent.equals(id)) {
				Map<String, Object> m = journalItem(a, e, base);
				m.put("bookFormat", a.format);
				m.put("extra-meta", map("meta_key", "authors", "meta_value", String.join("; ", a.authors)));
				list.add(m);
				newest = Math.max(newest, a.updated);
			}
		}
		List<Object> gone = new ArrayList<>();
		for (String w : withdrawn.getOrDefault(id, List.of())) {
			gone.add(map("bid", w));
		}
		return Reply.json(map("success", "true", "timeStamp", String.valueOf(newest),
				"data", map("articles", list, "articlesToBeDeleted", gone)));
	}

	private Map<String, Object> journalItem(Book b, Entitlement e, String base) {
		Map<String, Object> m = new LinkedHashMap<>();
		boolean article = articles.containsKey(b.bid);
		m.put("bid", b.bid);
		m.put("bookname", b.name);
		m.put("mediumImageURL", base + "/covers/" + b.bid + ".png");
		m.put("thumbImageURL", base + "/covers/" + b.bid + "_t.png");
		m.put("largeImageURL", base + "/covers/" + b.bid + "_l.png");
		m.put("productType", article ? "ARTICLE" : "ISSUE");
		m.put("productParentId", b.parent);
		m.put("productURL", base + "/product/" + b.bid);
		m.put("productForm", article ? "PDF" : "ISSUE");
		m.put("free", b.free);
		m.put("productCode", (article ? "ART-" : "ISS-") + b.bid);
		m.put("subscribed", "1");
		m.put("startDate", e.start);
		m.put("expiryDate", e.expiry);
		m.put("desc", b.desc);
		m.put("published_date", b.published);
		if (!b.authors.isEmpty()) {
			m.put("additionalInfo", List.of(map("By (author)", new ArrayList<Object>(b.authors))));
		}
		return m;
	}

	private static long mdy(String date) {
		try {
			return new SimpleDateFormat("MM/dd/yyyy").parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** The secret must decrypt, with the device's ANDROID_ID, to a UTC "dd-MM-yyyy HH:mm:ss" near now. */
	private boolean secretValid(String secret, String deviceId) {
		if (secret == null || deviceId == null) {
			return false;
		}
		String plain = decryptOrNull(URLDecoder.decode(secret.replace("+", "%2B"), StandardCharsets.UTF_8), deviceId);
		if (plain == null) {
			return false;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			f.setLenient(false);
			long skew = Math.abs(System.currentTimeMillis() - f.parse(plain).getTime());
			return skew <= Long.parseLong(props.getProperty("secret.window.seconds", "600")) * 1000;
		} catch (ParseException e) {
			return false;
		}
	}

	// ------------------------------------------------------------------ crypto

	private static SecretKeySpec aesKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	/** AES/ECB/PKCS5Padding, key = first 16 bytes of SHA-256(key), Base64: the client's AESEncryption. */
	static String aesEncrypt(String plain, String key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, aesKey(key));
		return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	private static String decryptOrNull(String b64, String key) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, aesKey(key));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ small helpers

	private static long time(String yyyyMmDdHhMmSs) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(yyyyMmDdHhMmSs).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad date in data: " + yyyyMmDdHhMmSs);
		}
	}

	/** A sync anchor sent by the client; empty, "null", "-37" (the client's "missing") or junk mean "from the start". */
	private static long anchor(Object value) {
		try {
			return Math.max(0, Long.parseLong(String.valueOf(value).trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int integer(Object value, int fallback) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> obj(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	/** An ordered map from key/value pairs; null values are kept (written as JSON null). */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Minimal JSON reader/writer (org.json is not on a plain JVM): Map, List, String, Long, Double, Boolean, null. */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			j.ws();
			if (j.i != text.length()) {
				throw new IllegalArgumentException("trailing text in JSON at " + j.i);
			}
			return v;
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					ws();
					String k = string();
					ws();
					expect(':');
					m.put(k, value());
					ws();
					if (s.charAt(i) == ',') {
						i++;
					} else {
						expect('}');
						return m;
					}
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				while (true) {
					l.add(value());
					ws();
					if (s.charAt(i) == ',') {
						i++;
					} else {
						expect(']');
						return l;
					}
				}
			}
			if (c == '"') {
				return string();
			}
			if (s.startsWith("true", i)) {
				i += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", i)) {
				i += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", i)) {
				i += 4;
				return null;
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String num = s.substring(start, i);
			if (num.isEmpty()) {
				throw new IllegalArgumentException("bad JSON at " + start);
			}
			return num.matches("-?\\d+") ? (Object) Long.parseLong(num) : (Object) Double.parseDouble(num);
		}

		private void expect(char c) {
			if (s.charAt(i) != c) {
				throw new IllegalArgumentException("expected '" + c + "' in JSON at " + i);
			}
			i++;
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') {
					return b.toString();
				}
				if (c == '\\') {
					char e = s.charAt(i++);
					switch (e) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(e);
					}
				} else {
					b.append(c);
				}
			}
		}

		static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(v, b);
			return b.toString();
		}

		private static void write(Object v, StringBuilder b) {
			if (v == null) {
				b.append("null");
			} else if (v instanceof Map) {
				b.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					if (!first) {
						b.append(',');
					}
					first = false;
					write(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
				}
				b.append('}');
			} else if (v instanceof List) {
				b.append('[');
				boolean first = true;
				for (Object o : (List<?>) v) {
					if (!first) {
						b.append(',');
					}
					first = false;
					write(o, b);
				}
				b.append(']');
			} else if (v instanceof Number || v instanceof Boolean) {
				b.append(v);
			} else {
				String s = String.valueOf(v);
				b.append('"');
				for (int k = 0; k < s.length(); k++) {
					char c = s.charAt(k);
					switch (c) {
					case '"': b.append("\\\""); break;
					case '\\': b.append("\\\\"); break;
					case '\n': b.append("\\n"); break;
					case '\r': b.append("\\r"); break;
					case '\t': b.append("\\t"); break;
					default:
						if (c < 0x20) {
							b.append(String.format("\\u%04x", (int) c));
						} else {
							b.append(c);
						}
					}
				}
				b.append('"');
			}
		}
	}

	// ------------------------------------------------------------------ entitlement portal

	/**
	 * Stand-in for the institution entitlement portal, a licence server: it ALWAYS refuses.
	 * GET /ipef/&lt;bid&gt;.ipef gives a catalogue book's pre-entitlement file, whose entitlementEndPoint is
	 * this server's /portal; its hidden values are written with the shared key in the app's one AES
	 * scheme; POST /ipef/entitlement (the institution shelf's entitlementEndPoint,
	 * {"userDetails":{"bookId":}}) gives it as {"status":1,"data":<ipef>}.
	 * POST /portal/api/1.0/device/register|verify|upgrade is answered with the portal's refusal
	 * {"errorCode":"ES_1006"}; the calls received (path and body) are kept in REQUESTS.
	 */
	public static final class EntitlementPortal {

		public static final List<String> REQUESTS = java.util.Collections.synchronizedList(new ArrayList<>());

		private EntitlementPortal() {
		}

		static Reply handle(String method, String path, byte[] body, String base, String sharedKey,
				Map<String, Book> books, java.util.function.UnaryOperator<String> fileName) throws Exception {
			if (method.equals("POST") && path.startsWith("/portal/api/1.0/device/")) {
				REQUESTS.add(path + " " + new String(body, StandardCharsets.UTF_8));
				return Reply.json(Map.of("errorCode", "ES_1006",
						"errorMessage", "This device is not entitled to the institution's books"));
			}
			String bid = path.substring(path.lastIndexOf('/') + 1).replace(".ipef", "");
			if (method.equals("POST")) { // the app's request for a book's .ipef: {"userDetails":{"bookId":...}}
				bid = String.valueOf(obj(requestBody(body).get("userDetails")).get("bookId"));
			}
			Book book = books.get(bid);
			if (!path.startsWith("/ipef/") || book == null) {
				return Reply.json(404, Map.of("s", 0, "e", "not_found"));
			}
			Reply r = new Reply();
			r.type = "application/xml; charset=UTF-8";
			r.body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ipef>"
					+ "<entitlementEndPoint>" + base + "/portal</entitlementEndPoint>"
					+ "<portalSecEndPoint>" + base + "/portal</portalSecEndPoint>"
					+ "<citationurl>" + base + "/files/" + fileName.apply(bid) + "</citationurl>"
					+ "<itemCoverArtURL>" + base + "/covers/" + bid + ".png</itemCoverArtURL>"
					+ "<itemSystemID>" + aesEncrypt(bid, sharedKey) + "</itemSystemID>"
					+ "<itemFormat>" + aesEncrypt(String.valueOf(book.format), sharedKey) + "</itemFormat>"
					+ "<itemSiteID>" + aesEncrypt("S1", sharedKey) + "</itemSiteID>"
					+ "<nonce>" + aesEncrypt(java.util.UUID.randomUUID().toString(), sharedKey) + "</nonce>"
					+ "</ipef>").getBytes(StandardCharsets.UTF_8);
			return method.equals("POST") ? Reply.json(map("status", 1, "data", new String(r.body, StandardCharsets.UTF_8))) : r;
		}
	}

	// ------------------------------------------------------------------ sign-in services

	/**
	 * Stand-in for the sign-in services (not rebuilt), for the accounts in data/signin.txt:
	 * - the OpenID Connect identity provider: GET /oauth2/authorize shows a sign-in form for a known
	 *   client and redirect URI, its POST (the request's parameters, username, password) redirects to
	 *   redirect_uri?code=&state=; POST /oauth2/token exchanges the code once, for the same client and
	 *   redirect URI, with the PKCE code_verifier checked against the code_challenge (S256 or plain),
	 *   for a bearer token; GET /oauth2/userinfo answers that token's user's claims.
	 * - the institutions' single sign-on: GET /sso/login[?institutionId=] shows a sign-in form, its POST
	 *   (institutionId, username, password) redirects to /sso/callback with the user's bookstore id,
	 *   login level, institution id, user name and institution name.
	 * Codes and tokens live in memory.
	 */
	static final class SignIn {
		final List<String[]> rows;
		private final Map<String, Map<String, String>> codes = new HashMap<>(); // code -> request + user
		private final Map<String, String[]> tokens = new HashMap<>(); // access token -> user row

		SignIn(List<String[]> rows) {
			this.rows = rows;
		}

		private String[] find(String kind, java.util.function.Predicate<String[]> match) {
			return rows.stream().filter(r -> r[0].equals(kind) && match.test(r)).findFirst().orElse(null);
		}

		Reply handle(String method, String path, String query, byte[] body, Headers headers, String base)
				throws Exception {
			Map<String, String> p = params(method.equals("POST") ? new String(body, StandardCharsets.UTF_8) : query);
			boolean post = method.equals("POST");
			switch (path) {
			case "/oauth2/authorize": return authorize(post, p);
			case "/oauth2/token": return token(p);
			case "/oauth2/userinfo": return userInfo(headers.getFirst("Authorization"));
			case "/sso/login": return institutionLogin(post, p, base);
			case "/sso/callback": return page(200, "<p>Signed in.</p>");
			default: return Reply.json(404, map("error", "not_found"));
			}
		}

		private Reply authorize(boolean post, Map<String, String> p) {
			String redirect = p.get("redirect_uri");
			if (!"code".equals(p.get("response_type"))
					|| find("client", r -> r[1].equals(p.get("client_id")) && r[2].equals(redirect)) == null) {
				// This page is also shown for a known client and redirect URI when response_type
				// is not code. RFC 6749 has the server redirect back with
				// error=unsupported_response_type in that case.
				return page(400, "<p>Unknown client or redirect URI, or a response type other than code.</p>");
			}
			String[] user = post ? find("user", r -> r[1].equals(p.get("username")) && r[2].equals(p.get("password"))) : null;
			if (user == null) {
				return form("/oauth2/authorize", p, "", post);
			}
			String code = java.util.UUID.randomUUID().toString();
			Map<String, String> grant = new HashMap<>(p);
			grant.put("user", user[1]);
			codes.put(code, grant);
			return redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code)
					+ (p.containsKey("state") ? "&state=" + enc(p.get("state")) : ""));
		}

		private Reply token(Map<String, String> p) throws Exception {
			Map<String, String> grant = codes.remove(String.valueOf(p.get("code")));
			if (!"authorization_code".equals(p.get("grant_type")) || grant == null
					|| !grant.get("client_id").equals(p.get("client_id"))
					|| !grant.get("redirect_uri").equals(p.get("redirect_uri"))
					|| p.get("code_verifier") == null
					|| !challenge(p.get("code_verifier"), grant.get("code_challenge_method")).equals(grant.get("code_challenge"))) {
				// Every failure here answers invalid_grant. That includes a grant_type other than
				// authorization_code, for which RFC 6749 names the error unsupported_grant_type.
				return Reply.json(400, map("error", "invalid_grant"));
			}
			String token = java.util.UUID.randomUUID().toString();
			tokens.put(token, find("user", r -> r[1].equals(grant.get("user"))));
			return Reply.json(map("access_token", token, "token_type", "Bearer", "expires_in", 3600));
		}

		/** PKCE: S256 is base64url(SHA-256(verifier)) without padding; plain is the verifier itself. */
		private static String challenge(String verifier, String method) throws Exception {
			if (!"S256".equals(method)) {
				return verifier;
			}
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
		}

		private Reply userInfo(String authorization) {
			String[] u = authorization == null ? null : tokens.get(authorization.replaceFirst("(?i)^Bearer\\s+", ""));
			if (u == null) {
				// This 401 carries no WWW-Authenticate header, which RFC 6750 requires when a
				// bearer-token request is refused.
				return Reply.json(401, map("error", "invalid_token"));
			}
			return Reply.json(map("sub", u[3], "user_id", u[3], "name", u[4], "email", u[5],
					"preferred_username", u[1], "custom_attributes", map("Elan_ID", u[6])));
		}

		private Reply institutionLogin(boolean post, Map<String, String> p, String base) {
			String[] acc = post ? find("institution", r -> r[1].equals(p.get("institutionId"))
					&& r[3].equals(p.get("username")) && r[4].equals(p.get("password"))) : null;
			if (acc == null) {
				StringBuilder choice = new StringBuilder();
				if (p.get("institutionId") == null) {
					choice.append("<select name=\"institutionId\">");
					rows.stream().filter(r -> r[0].equals("institution")).map(r -> r[1] + "\">" + r[2]).distinct()
							.forEach(o -> choice.append("<option value=\"").append(o).append("</option>"));
					choice.append("</select>");
				}
				return form("/sso/login", p, choice.toString(), post);
			}
			return redirect(base + "/sso/callback?userId=" + enc(acc[5]) + "&loginLevel=" + enc(acc[6])
					+ "&institutionId=" + enc(acc[1]) + "&username=" + enc(acc[3]) + "&institutionName=" + enc(acc[2]));
		}

		/** A sign-in form posting the given parameters back with a user name and a password. */
		private static Reply form(String action, Map<String, String> p, String extra, boolean failed) {
			StringBuilder b = new StringBuilder("<form method=\"post\" action=\"" + action + "\">");
			p.forEach((k, v) -> {
				if (!k.equals("username") && !k.equals("password")) {
					b.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"")
							.append(v.replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
				}
			});
			b.append(failed ? "<p>Wrong user name or password.</p>" : "").append(extra)
					.append("<input name=\"username\"><input name=\"password\" type=\"password\">")
					.append("<button type=\"submit\">Sign in</button></form>");
			return page(200, b.toString());
		}

		private static Reply page(int status, String body) {
			Reply r = new Reply();
			r.status = status;
			r.type = "text/html; charset=UTF-8";
			r.body = ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
			return r;
		}

		private static Reply redirect(String location) {
			Reply r = page(302, "");
			r.headers.put("Location", location);
			return r;
		}

		private static String enc(String s) {
			return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
		}
	}
}
