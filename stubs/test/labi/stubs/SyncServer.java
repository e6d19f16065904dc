/*
 * Stand-in for the sync server and its sign-in, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers auth.token.get and the 22 calls the client's request packets and parsers
 * make (see HttpUtils and the parsers under transaction/). It keeps
 * everything in memory and computes every reply from what it stored: users by cid, tokens per
 * (cid, imei), device records, contacts, groups and memberships with their change times, and what
 * each device (imei) knows of them (its local ids, stamps and acknowledged times) for the change
 * feeds. Uploaded contact and group payloads are kept as the XML text they came in; a *S2C.get
 * reply writes them with each '&' escaped once more, as the client unescapes that text twice.
 * Tests and the host can read what it holds and the methods it was called with, act as another
 * phone of a cid with token/call, and act while a call waits for its reply (onCall).
 */
package labi.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class SyncServer {
	/** Kinds of record: contacts, groups, memberships. */
	private static final int C = 0, G = 1, M = 2;
	/** The id tag and the device's local id tag of each kind (a membership's lid; its luid apart). */
	private static final String[] ID = { "guid", "gid", null }, LOCAL = { "luid", "lid", "lid" };
	/** Children of an uploaded item that are bookkeeping, not payload. */
	private static final List<Set<String>> BOOKKEEPING = List.of(Set.of("luid", "guid", "clistamp"),
			Set.of("lid", "gid", "clistamp"), Set.of());

	private static final class Rec {
		final String id;
		String payload = "", name, gid, guid, origin;
		long rev, ts, created;
		boolean deleted;

		Rec(String id) {
			this.id = id;
		}
	}

	/** What one device knows of one record: its local id(s), its stamp, the newest time it acked. */
	private static final class Link {
		String local = "", luid = "", stamp = "";
		long acked;
	}

	private static final class Dev {
		final String imei;
		Map<String, String> info;
		final List<Map<String, Link>> links = List.of(new HashMap<>(), new HashMap<>(), new HashMap<>());

		Dev(String imei) {
			this.imei = imei;
		}
	}

	private static final class User {
		boolean added;
		long created, lastCli, lastSvr;
		final List<Map<String, Rec>> recs = List.of(new LinkedHashMap<>(), new LinkedHashMap<>(),
				new LinkedHashMap<>());
		final Map<String, Dev> devs = new TreeMap<>();

		Dev dev(String imei) {
			return devs.computeIfAbsent(imei, Dev::new);
		}
	}

	/** One uploaded item: the text of each child (first of a name) and the raw payload children. */
	private record Item(Map<String, String> f, String payload) {
		String get(String name) {
			return f.getOrDefault(name, "");
		}

		String id(String name) {
			return String.valueOf(num(get(name)));
		}
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final String path;
	private final Map<String, String[]> tokens = new HashMap<>();
	private final Map<String, User> users = new TreeMap<>();
	private final SecureRandom random = new SecureRandom();
	private long clock, lastId = 1000;
	private final List<String> calls = new CopyOnWriteArrayList<>();
	private volatile Consumer<String> onCall = method -> { };

	/** Listens on 127.0.0.1 at the port and path of the address, e.g. http://127.0.0.1:18086/labi. */
	public static SyncServer start(String address) throws IOException {
		URI uri = URI.create(address);
		String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
		return new SyncServer(uri.getPort() < 0 ? 80 : uri.getPort(), path);
	}

	private SyncServer(int port, String path) throws IOException {
		this.path = path;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "SyncServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext(path, this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		try {
			executor.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void handle(HttpExchange x) throws IOException {
		try (x) {
			if (!x.getRequestURI().getPath().equals(path)) {
				x.sendResponseHeaders(404, -1);
				return;
			}
			if (!"POST".equals(x.getRequestMethod())) {
				x.sendResponseHeaders(405, -1);
				return;
			}
			Map<String, String> p = new HashMap<>();
			for (String kv : new String(x.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(kv.substring(0, eq), UTF_8), URLDecoder.decode(kv.substring(eq + 1), UTF_8));
				}
			}
			calls.add(p.get("method"));
			onCall.accept(p.get("method"));
			String body, type = "text/xml; charset=UTF-8";
			int status = 200;
			try {
				if ("auth.token.get".equals(p.get("method"))) {
					String token = token(p.get("cid"), p.get("imei"));
					body = token == null ? "error=invalid_cid" : "access_token=" + URLEncoder.encode(token, UTF_8);
					type = "application/x-www-form-urlencoded";
				} else {
					body = call(p.get("access_token"), p.get("method"), p.get("data"));
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				body = e.toString();
				status = 500;
			}
			byte[] bytes = body.getBytes(UTF_8);
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(status, bytes.length);
			x.getResponseBody().write(bytes);
		}
	}

	/** The methods of the calls received so far, in order. */
	public List<String> calls() {
		return calls;
	}

	/** Drops all it holds for the cid, as a server that lost its data; tokens stay valid. */
	public synchronized void forget(String cid) {
		users.remove(cid);
	}

	/** Runs the action with each call's method before the call is answered. */
	public void onCall(Consumer<String> action) {
		onCall = action;
	}

	/** Signs in as auth.token.get does: a new random token for (cid, imei); null for a blank cid. */
	public synchronized String token(String cid, String imei) {
		if (cid == null || cid.isBlank()) {
			return null;
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		String token = HexFormat.of().formatHex(bytes);
		tokens.put(token, new String[] { cid, imei == null ? "" : imei });
		return token;
	}

	/** Answers one call as the HTTP side does and returns the reply body. */
	public synchronized String call(String token, String method, String data) {
		String[] who = token == null ? null : tokens.get(token);
		if (who == null) {
			return "<result><code>400013</code><query/></result>";
		}
		User u = users.computeIfAbsent(who[0], k -> new User());
		Dev d = u.dev(who[1]);
		String m = method == null ? "" : method;
		int k = m.startsWith("sync.contacts") ? C : m.startsWith("sync.ContactGroupMember") ? M : G;
		List<Item> items;
		try {
			items = parse(data == null ? "" : data, BOOKKEEPING.get(k));
		} catch (Exception e) {
			return "<result><code>400001</code><query/></result>";
		}
		switch (m) {
		case "sync.user.get":
			return !u.added ? ok(" items=\"0\"", "")
					: ok(" items=\"1\"", "<item>" + tag("tmcnt", newest(u, C, d)) + tag("tmcntgrp", newest(u, G, d))
							+ tag("tmcntgm", newest(u, M, d)) + "</item>");
		case "sync.user.add":
			if (!u.added) {
				u.added = true;
				u.created = tick();
			}
			return ok(" timestamp=\"" + u.created + "\"", "");
		case "sync.stamp.get":
			return stamps(u, d, items);
		case "sync.status.get": {
			Dev dev = u.devs.get(imei(items.isEmpty() ? null : items.get(0), d));
			if (dev == null || dev.info == null) {
				return ok(" items=\"0\"", "");
			}
			StringBuilder out = new StringBuilder("<item>");
			dev.info.forEach((name, value) -> out.append(tag(name, value)));
			return ok(" items=\"1\"", out.append("</item>"));
		}
		case "sync.status.add":
		case "sync.status.set":
			for (Item it : items) {
				Dev dev = u.dev(imei(it, d));
				if (dev.info == null || m.endsWith("add")) {
					dev.info = new LinkedHashMap<>();
				}
				dev.info.putAll(it.f());
			}
			return ok("", "");
		case "sync.contacts.add":
		case "sync.contacts.set":
		case "sync.ContactGroup.add":
		case "sync.ContactGroup.set":
			return upload(u, d, k, items, m.endsWith("add"));
		case "sync.contacts.del":
		case "sync.ContactGroup.del":
			return delete(u, d, k, items);
		case "sync.ContactGroupMember.add":
		case "sync.ContactGroupMember.del":
			return members(u, d, items, m.endsWith("add"));
		case "sync.contactsS2C.sync":
		case "sync.ContactGroupS2C.sync":
		case "sync.ContactGroupMemberS2C.sync":
			return feed(u, d, k, items.isEmpty() ? new Item(Map.of(), "") : items.get(0));
		case "sync.contactsS2C.get":
		case "sync.ContactGroupS2C.get":
			return get(u, d, k, items);
		case "sync.contactsS2C.set":
		case "sync.ContactGroupS2C.set":
		case "sync.ContactGroupMemberS2C.set":
			return ack(u, d, k, items);
		default:
			return "<result><code>400002</code><query/></result>";
		}
	}

	private String stamps(User u, Dev d, List<Item> items) {
		boolean empty = u.recs.stream().allMatch(Map::isEmpty);
		StringBuilder out = new StringBuilder();
		for (Item it : items) {
			out.append("<item>").append(tag("imei", d.imei)).append(tag("app", it.get("app")))
					.append(tag("lastsvr", empty ? 0 : u.lastSvr)).append(tag("lastcli", empty ? 0 : u.lastCli))
					.append(tag("state", 1)).append("</item>");
		}
		return ok(" items=\"" + items.size() + "\"", out);
	}

	/** contacts/groups add (new id each, in request order) and set (by id; unknown id inserted). */
	private String upload(User u, Dev d, int k, List<Item> items, boolean add) {
		StringBuilder out = new StringBuilder();
		for (Item it : items) {
			long id = add ? 0 : num(it.get(ID[k]));
			lastId = Math.max(lastId, id);
			Rec r = u.recs.get(k).computeIfAbsent(String.valueOf(id > 0 ? id : ++lastId), Rec::new);
			if (r.rev == 0 || !it.payload().isEmpty()) {
				r.payload = it.payload();
				r.name = it.f().get("gn");
			}
			change(u, d, r, false);
			Link l = link(d, k, r.id);
			l.local = it.get(LOCAL[k]);
			l.stamp = it.get("clistamp");
			l.acked = r.ts;
			if (add) {
				out.append("<item timestamp=\"").append(r.ts).append("\">").append(tag(ID[k], r.id)).append("</item>");
			}
		}
		return ok("", out);
	}

	/** contacts/groups del: the record and its memberships are marked deleted. */
	private String delete(User u, Dev d, int k, List<Item> items) {
		for (Item it : items) {
			String id = it.id(ID[k]);
			Rec r = u.recs.get(k).get(id);
			d.links.get(k).remove(id);
			if (r != null && !r.deleted) {
				change(u, d, r, true);
				for (Rec m : u.recs.get(M).values()) {
					if (!m.deleted && id.equals(k == C ? m.guid : m.gid)) {
						change(u, d, m, true);
						d.links.get(M).remove(m.id);
					}
				}
			}
		}
		return ok("", "");
	}

	/** Membership add / del, idempotent; a group or contact the server doesn't hold live is ignored. */
	private String members(User u, Dev d, List<Item> items, boolean add) {
		for (Item it : items) {
			String gid = it.id("gid"), guid = it.id("guid"), key = gid + ":" + guid;
			Rec m = u.recs.get(M).get(key);
			if (!add) {
				d.links.get(M).remove(key);
				if (m != null && !m.deleted) {
					change(u, d, m, true);
				}
			} else if (live(u, G, gid) && live(u, C, guid)) {
				if (m == null) {
					m = new Rec(key);
					m.gid = gid;
					m.guid = guid;
					u.recs.get(M).put(key, m);
				}
				if (m.rev == 0 || m.deleted) {
					change(u, d, m, false);
				}
				Link l = link(d, M, key);
				l.local = it.get("lid");
				l.luid = it.get("luid");
				l.stamp = it.get("clistamp");
				l.acked = Math.max(l.acked, m.ts);
			}
		}
		return ok("", "");
	}

	/** The change feed of one kind for device d. */
	private String feed(User u, Dev d, int k, Item req) {
		record Op(Rec r, String action, String local, String luid) {
		}
		boolean all = "all".equals(req.get("sync").trim());
		long prev = num(req.get("prev")), upper = num(req.get("next"));
		if (upper <= 0) {
			upper = tick();
		}
		List<Op> ops = new ArrayList<>();
		for (Rec r : u.recs.get(k).values()) {
			if (r.ts > upper) {
				continue;
			}
			boolean live = !r.deleted && (k != M || live(u, G, r.gid) && live(u, C, r.guid));
			if (all) {
				if (live) {
					ops.add(new Op(r, "add", "", ""));
				}
				continue;
			}
			Link l = d.links.get(k).get(r.id);
			if (r.ts <= prev || d.imei.equals(r.origin) || l != null && l.acked >= r.ts) {
				continue;
			}
			String local = l == null ? "" : l.local, luid = l == null ? "" : l.luid;
			if (k == M) {
				local = first(local(d, G, r.gid), local);
				luid = first(local(d, C, r.guid), luid);
			}
			boolean known = !local.isEmpty() && (k != M || !luid.isEmpty());
			if (live) {
				ops.add(new Op(r, known && k != M ? "set" : "add", local, luid));
			} else if (known && r.deleted) {
				ops.add(new Op(r, "del", local, luid));
			}
		}
		ops.sort(Comparator.comparingLong(o -> o.r().ts));
		long size = num(req.get("pages")) > 0 ? num(req.get("pages")) : 100;
		long from = Math.min((Math.max(1, num(req.get("page"))) - 1) * size, ops.size());
		StringBuilder out = new StringBuilder();
		for (Op o : ops.subList((int) from, (int) Math.min(from + size, ops.size()))) {
			Rec r = o.r();
			out.append("<item action=\"").append(o.action()).append("\" timestamp=\"").append(r.ts).append("\">");
			if (k == C) {
				out.append(tag("luid", o.local())).append(tag("guid", r.id)).append(tag("clistamp", stamp(d, k, r)));
			} else if (k == G) {
				out.append(tag("lid", o.local())).append(tag("gid", r.id)).append(r.payload)
						.append(tag("clistamp", stamp(d, k, r)));
			} else {
				out.append(tag("lid", o.local())).append(tag("luid", o.luid())).append(tag("clistamp", stamp(d, k, r)))
						.append(tag("gid", r.gid)).append(tag("guid", r.guid));
			}
			out.append(tag("createTime", r.created)).append("</item>");
		}
		return ok(" items=\"" + ops.size() + "\" timestamp=\"" + upper + "\"", out);
	}

	/** The stored payloads of the live records asked for, each '&' escaped once more. */
	private String get(User u, Dev d, int k, List<Item> items) {
		StringBuilder out = new StringBuilder();
		for (Item it : items) {
			Rec r = u.recs.get(k).get(it.id(ID[k]));
			if (r != null && !r.deleted) {
				out.append("<item action=\"add\" timestamp=\"").append(r.ts).append("\">").append(tag(ID[k], r.id))
						.append(r.payload.replace("&", "&amp;")).append(tag("clistamp", stamp(d, k, r))).append("</item>");
			}
		}
		return ok("", out);
	}

	/** Acknowledgement: the device's ids, stamp and acked time; an acked delete drops the entry. */
	private String ack(User u, Dev d, int k, List<Item> items) {
		for (Item it : items) {
			String id = k == M ? it.id("gid") + ":" + it.id("guid") : it.id(ID[k]);
			Rec r = u.recs.get(k).get(id);
			if (r == null) {
				continue;
			}
			if (r.deleted) {
				d.links.get(k).remove(id);
				continue;
			}
			Link l = link(d, k, id);
			l.local = it.get(LOCAL[k]);
			l.luid = k == M ? it.get("luid") : "";
			l.stamp = it.get("clistamp");
			long actime = num(it.get("actime"));
			l.acked = Math.max(l.acked, actime > 0 ? actime : r.ts);
		}
		if (!items.isEmpty()) {
			u.lastSvr = tick();
		}
		return ok("", "");
	}

	private void change(User u, Dev d, Rec r, boolean deleted) {
		r.deleted = deleted;
		r.rev++;
		r.ts = u.lastCli = tick();
		if (r.created == 0) {
			r.created = r.ts;
		}
		r.origin = d.imei;
	}

	/** A device record's imei: the item's, else the caller's. */
	private static String imei(Item it, Dev d) {
		return it == null || it.get("imei").isEmpty() ? d.imei : it.get("imei");
	}

	private long tick() {
		return clock = Math.max(System.currentTimeMillis(), clock + 1);
	}

	private static long newest(User u, int k, Dev d) {
		return u.recs.get(k).values().stream().filter(r -> !d.imei.equals(r.origin)).mapToLong(r -> r.ts).max()
				.orElse(0);
	}

	private static boolean live(User u, int k, String id) {
		Rec r = u.recs.get(k).get(id);
		return r != null && !r.deleted;
	}

	private static Link link(Dev d, int k, String id) {
		return d.links.get(k).computeIfAbsent(id, x -> new Link());
	}

	private static String local(Dev d, int k, String id) {
		Link l = d.links.get(k).get(id);
		return l == null ? "" : l.local;
	}

	private static String stamp(Dev d, int k, Rec r) {
		Link l = d.links.get(k).get(r.id);
		return l != null && !l.stamp.isBlank() ? l.stamp : String.valueOf(r.rev);
	}

	private static String first(String a, String b) {
		return a.isEmpty() ? b : a;
	}

	private static long num(String s) {
		try {
			return Math.max(0, Long.parseLong(s.trim()));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String ok(String attrs, CharSequence items) {
		return "<result><code>200</code><query" + attrs + ">" + items + "</query></result>";
	}

	private static String tag(String name, Object value) {
		String v = String.valueOf(value);
		StringBuilder out = new StringBuilder("<").append(name).append('>');
		for (char ch : v.toCharArray()) {
			switch (ch) {
			case '&' -> out.append("&amp;");
			case '<' -> out.append("&lt;");
			case '>' -> out.append("&gt;");
			case '"' -> out.append("&quot;");
			case '\'' -> out.append("&apos;");
			default -> out.append(ch);
			}
		}
		return out.append("</").append(name).append('>').toString();
	}

	/**
	 * Reads the data's top-level items with the JDK's DOM parser; an item's payload is the raw text
	 * of its element children other than the bookkeeping ones, cut from the data as sent.
	 */
	private static List<Item> parse(String data, Set<String> bookkeeping) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		Element root = builder.parse(new InputSource(new StringReader("<root>" + data + "</root>")))
				.getDocumentElement();
		List<List<String>> raw = rawChildren(data);
		List<Item> items = new ArrayList<>();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				List<String> children = raw.get(items.size());
				Map<String, String> f = new LinkedHashMap<>();
				StringBuilder payload = new StringBuilder();
				int i = 0;
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
					if (c instanceof Element) {
						f.putIfAbsent(c.getNodeName(), c.getTextContent());
						String text = children.get(i++);
						if (!bookkeeping.contains(c.getNodeName())) {
							payload.append(text);
						}
					}
				}
				items.add(new Item(f, payload.toString()));
			}
		}
		return items;
	}

	/** The raw text of each element child of each top-level element of well-formed XML. */
	private static List<List<String>> rawChildren(String x) {
		List<List<String>> items = new ArrayList<>();
		int depth = 0, from = 0;
		for (int i = x.indexOf('<'); i >= 0; i = x.indexOf('<', i)) {
			if (x.startsWith("<!--", i) || x.startsWith("<![CDATA[", i) || x.startsWith("<?", i)) {
				String end = x.startsWith("<!--", i) ? "-->" : x.startsWith("<?", i) ? "?>" : "]]>";
				i = x.indexOf(end, i) + end.length();
				continue;
			}
			int end = i + 1;
			for (char quote = 0; quote != 0 || x.charAt(end) != '>'; end++) {
				char ch = x.charAt(end);
				if (ch == quote) {
					quote = 0;
				} else if (quote == 0 && (ch == '"' || ch == '\'')) {
					quote = ch;
				}
			}
			end++;
			if (x.charAt(i + 1) == '/') {
				if (--depth == 1) {
					items.get(items.size() - 1).add(x.substring(from, end));
				}
			} else {
				boolean empty = x.charAt(end - 2) == '/';
				if (depth == 0) {
					items.add(new ArrayList<>());
				} else if (depth == 1) {
					from = i;
					if (empty) {
						items.get(items.size() - 1).add(x.substring(i, end));
					}
				}
				if (!empty) {
					depth++;
				}
			}
			i = end;
		}
		return items;
	}

	private User user(String cid) {
		return users.get(cid);
	}

	/** Whether sync.user.add has been called for the cid. */
	public synchronized boolean userExists(String cid) {
		User u = user(cid);
		return u != null && u.added;
	}

	/** Live contacts of the cid: guid to payload, as uploaded. */
	public synchronized Map<String, String> contacts(String cid) {
		Map<String, String> out = new LinkedHashMap<>();
		if (user(cid) != null) {
			user(cid).recs.get(C).values().stream().filter(r -> !r.deleted).forEach(r -> out.put(r.id, r.payload));
		}
		return out;
	}

	/** Live groups of the cid: gid to name (the gn text). */
	public synchronized Map<String, String> groups(String cid) {
		Map<String, String> out = new LinkedHashMap<>();
		if (user(cid) != null) {
			user(cid).recs.get(G).values().stream().filter(r -> !r.deleted).forEach(r -> out.put(r.id, r.name));
		}
		return out;
	}

	/** Live memberships of the cid, each "gid:guid". */
	public synchronized List<String> members(String cid) {
		List<String> out = new ArrayList<>();
		User u = user(cid);
		if (u != null) {
			u.recs.get(M).values().stream().filter(r -> !r.deleted && live(u, G, r.gid) && live(u, C, r.guid))
					.forEach(r -> out.add(r.id));
		}
		return out;
	}

	/** Device records of the cid (sync.status.add/set): imei to its fields. */
	public synchronized Map<String, Map<String, String>> devices(String cid) {
		Map<String, Map<String, String>> out = new TreeMap<>();
		if (user(cid) != null) {
			user(cid).devs.forEach((imei, d) -> {
				if (d.info != null) {
					out.put(imei, new LinkedHashMap<>(d.info));
				}
			});
		}
		return out;
	}

	@Override
	public synchronized String toString() {
		StringBuilder out = new StringBuilder("SyncServer at 127.0.0.1:" + server.getAddress().getPort() + path + "\n");
		for (String cid : users.keySet()) {
			out.append("cid ").append(cid).append(userExists(cid) ? "" : " (no user record)").append(": ")
					.append(contacts(cid).size()).append(" contacts, ").append(groups(cid).size()).append(" groups, ")
					.append(members(cid).size()).append(" memberships\n");
			contacts(cid).forEach((id, payload) -> out.append("  contact ").append(id).append(' ').append(payload).append('\n'));
			groups(cid).forEach((id, name) -> out.append("  group ").append(id).append(' ').append(name).append('\n'));
			members(cid).forEach(m -> out.append("  member ").append(m).append('\n'));
			devices(cid).forEach((imei, info) -> out.append("  device ").append(imei).append(' ').append(info).append('\n'));
		}
		return out.toString();
	}
}
