// Stand-in for the app's backend server (the /AppWebAPI/... host that can't be had here): plain JDK HTTP.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The app's backend, in memory. It answers every POST to /AppWebAPI/&lt;Controller&gt;/&lt;Action&gt; whatever the
 * Host (apps reach it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT) and serves its files: images under
 * http://api.example/files/..., the update package under http://update-host.example/apk/....
 * HTTPS too: a CONNECT proxy on {@link #getTlsProxyPort()} (-Dhttps.proxyHost/-Dhttps.proxyPort) tunnels to a TLS
 * listener whose self-signed certificate names the app's six host names; {@link #sslContext()} trusts it, and
 * {@link #KEY_STORE} (password {@link #KEY_STORE_PASSWORD}) can serve as a JVM's javax.net.ssl.trustStore.
 * Seed: manager "manager" / "123456" (userId 1001); projects 11 (type "1"), 12 ("2") and 13 ("0") of 36 nodes each.
 * <p>
 * Hooks for tests, beside start/getPort/stop/reset:
 * <ul>
 * <li>{@link #setCurrentVersion(String, String, String)}: the version ManagerCheckUpdate offers (seed "1.0");
 * answers its package URL, which the server serves.</li>
 * <li>{@link #addMessage(String, String, String)}: a new message for the manager; answers the push payload
 * that announces it, {"id","content","pushtime","type","typedesc"}.</li>
 * <li>{@link #boundClientId()}: the push client id the manager's app bound.</li>
 * <li>{@link #clearHomePictures()}: the home view then has no pictures to show.</li>
 * <li>{@link #servedOverTls(String)}: whether a request to that API path came over HTTPS.</li>
 * <li>{@link #answerNext(String, int, int, String)}: the next POSTs to an action get a given HTTP status and body;
 * {@link #requests(String)} counts the POSTs an action had.</li>
 * </ul>
 */
public final class StubServer {

	public static final String USER_NAME = "manager", PASSWORD = "123456", USER_ID = "1001";

	/** The server's key and self-signed certificate, made with the JDK's keytool on first start. */
	public static final File KEY_STORE = new File(System.getProperty("java.io.tmpdir"), "stub-server-keys.p12");
	public static final String KEY_STORE_PASSWORD = "stubserver";

	private final HttpServer http;
	private final HttpsServer https;
	private final ServerSocket tlsProxy;
	private final ExecutorService pool;
	private final Store store = new Store();
	private final Set<String> tlsPaths = ConcurrentHashMap.newKeySet();
	private final Map<String, Object[]> answers = new HashMap<String, Object[]>();
	private final Map<String, Integer> counts = new HashMap<String, Integer>();

	/** An answer of status "error" with the text a caller shows. */
	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String message;

		Fail(String message, String text) {
			super(text);
			this.message = message;
		}
	}

	private StubServer(int port) throws IOException {
		store.seed();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		};
		http.setExecutor(pool);
		http.createContext("/", handler);
		http.start();
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.setExecutor(pool);
		https.createContext("/", handler);
		https.start();
		tlsProxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		pool.execute(new Runnable() {
			@Override
			public void run() {
				acceptTunnels();
			}
		});
	}

	/** A TLS context that holds the server's key and trusts its certificate (for clients as well). */
	public static synchronized SSLContext sslContext() throws IOException {
		try {
			if (!KEY_STORE.exists()) {
				String hosts = "dns:api.example,dns:server.example,dns:app-server.example,dns:releaseserver.example,"
						+ "dns:update-host.example,dns:server.decoration.example";
				Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
						"-dname", "CN=server.example", "-ext", "SAN=" + hosts, "-storetype", "PKCS12",
						"-keystore", KEY_STORE.getPath(), "-storepass", KEY_STORE_PASSWORD).inheritIO().start();
				if (p.waitFor() != 0) throw new IOException("keytool failed");
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(KEY_STORE)) {
				ks.load(in, KEY_STORE_PASSWORD.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEY_STORE_PASSWORD.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return c;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	/** The CONNECT proxy: answers each CONNECT, whatever its host, with a tunnel to the TLS listener. */
	private void acceptTunnels() {
		while (!tlsProxy.isClosed()) {
			try {
				final Socket client = tlsProxy.accept();
				pool.execute(new Runnable() {
					@Override
					public void run() {
						try {
							InputStream in = client.getInputStream();
							for (int n = 0, c; n < 4 && (c = in.read()) >= 0;) n = c == (n % 2 == 0 ? '\r' : '\n') ? n + 1 : c == '\r' ? 1 : 0;
							Socket tls = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
							client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
							pipe(tls.getInputStream(), client);
							pipe(in, tls);
						} catch (IOException e) {
							close(client);
						}
					}
				});
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Copies from one side into the other socket until either ends, then closes that socket. */
	private void pipe(final InputStream from, final Socket to) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					OutputStream out = to.getOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = from.read(buf)) > 0;) out.write(buf, 0, n);
				} catch (IOException e) {
					// the other side closed
				}
				close(to);
			}
		});
	}

	private static void close(java.io.Closeable s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The CONNECT proxy's port, for -Dhttps.proxyPort. */
	public int getTlsProxyPort() {
		return tlsProxy.getLocalPort();
	}

	/** Whether a request to this API path (such as "AccountApi/ManagerLogin") came over HTTPS since the last reset. */
	public boolean servedOverTls(String apiPath) {
		return tlsPaths.contains("/AppWebAPI/" + apiPath);
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		close(tlsProxy);
		pool.shutdownNow();
	}

	/** Drops every change and lays the seed anew. */
	public void reset() {
		synchronized (store) {
			store.seed();
			answers.clear();
			counts.clear();
		}
		tlsPaths.clear();
	}

	/** The next `times` POSTs to `action` (e.g. "ManagerNode/GetRealPhotos") get this HTTP status and body instead. */
	public void answerNext(String action, int times, int status, String body) {
		synchronized (store) {
			answers.put(action, new Object[] {times, status, body});
		}
	}

	/** How many POSTs `action` has had since the last reset. */
	public int requests(String action) {
		synchronized (store) {
			return counts.containsKey(action) ? counts.get(action) : 0;
		}
	}

	/** Makes `num` the version on offer; an app whose versionName is lower is offered it. Answers the package URL. */
	public String setCurrentVersion(String num, String time, String content) {
		synchronized (store) {
			return store.setVersion(num, time, content);
		}
	}

	/** Adds a message for the manager, pushed now; answers the push payload that announces it. */
	public String addMessage(String content, String type, String typedesc) {
		synchronized (store) {
			Store.Message m = store.addMessage(USER_ID, content, content, type, typedesc, "系统管理员", null);
			return Json.write(Json.obj("id", m.id, "content", m.content, "pushtime", m.pushtime, "type", m.type,
					"typedesc", m.typedesc));
		}
	}

	/** The push client id that the manager's app bound last (AccountApi/BindManagerClientID), or null. */
	public String boundClientId() {
		synchronized (store) {
			return store.users.get(USER_ID).clientId;
		}
	}

	/** Drops the home view's pictures (ManagerHome/DisplayHomeView then answers an empty "array"). */
	public void clearHomePictures() {
		synchronized (store) {
			store.homePics.clear();
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Stub server on 127.0.0.1:" + s.getPort() + ", HTTPS proxy on 127.0.0.1:" + s.getTlsProxyPort()
				+ " (trust store " + KEY_STORE + ")  account: " + USER_NAME + " / " + PASSWORD + " (userId " + USER_ID + ")");
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			byte[] body = readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			if (ex instanceof HttpsExchange) tlsPaths.add(path);
			if (path.startsWith("/AppWebAPI/")) {
				String q = ex.getRequestURI().getRawQuery();
				Object reply;
				int status = 200;
				synchronized (store) {
					String action = path.substring("/AppWebAPI/".length());
					counts.put(action, requests(action) + 1);
					Object[] a = answers.get(action);
					if (a != null && (Integer) a[0] > 0) {
						a[0] = (Integer) a[0] - 1;
						byte[] b = ((String) a[2]).getBytes(StandardCharsets.UTF_8);
						send(ex, (Integer) a[1], "application/json; charset=utf-8", b);
						return;
					}
					try {
						Map<String, String> p = form(new String(body, StandardCharsets.UTF_8));
						if (q != null) p.putAll(form(q));
						reply = route(action, p);
						if (reply == null) {
							status = 404;
							reply = error("ParamError", "未知接口");
						}
					} catch (Fail f) {
						reply = error(f.message, f.getMessage());
					} catch (RuntimeException e) {
						e.printStackTrace();
						reply = error("SystemError", "服务器错误");
					}
				}
				send(ex, status, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] f;
				synchronized (store) {
					f = store.files.get(path);
				}
				if (f == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".apk")
							? "application/vnd.android.package-archive" : "image/jpeg", f);
				}
			}
		} finally {
			ex.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			try {
				m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				throw new Fail("ParamError", "参数错误");
			}
		}
		return m;
	}

	// ---------------------------------------------------------------- replies and parameters

	private static Map<String, Object> ok(Object data, Object... more) {
		Map<String, Object> m = Json.obj("status", "success", "message", "OK", "data", data);
		m.putAll(Json.obj(more));
		return m;
	}

	/** Every error reply also carries an empty "array": GetProjectNameLists reads it whatever the status. */
	private static Map<String, Object> error(String message, String text) {
		return Json.obj("status", "error", "message", message, "data", text, "array", new ArrayList<Object>());
	}

	private static Map<String, Object> none(String text) {
		return error("NullError", text);
	}

	private static String need(Map<String, ?> p, String key) {
		Object v = p.get(key);
		String s = text(v);
		if (s == null || s.trim().isEmpty()) throw new Fail("ParamError", "参数错误：缺少" + key);
		return s;
	}

	/** A JSON or form value as text; integral numbers without ".0". */
	private static String text(Object v) {
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
		return v == null ? null : v.toString();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> param(Map<String, String> p) {
		try {
			Object o = Json.parse(need(p, "param"));
			if (o instanceof Map) return (Map<String, Object>) o;
		} catch (IllegalArgumentException e) {
			// answered below
		}
		throw new Fail("ParamError", "参数格式错误");
	}

	private Store.User user(Map<String, ?> p) {
		Store.User u = store.users.get(need(p, "userId"));
		if (u == null) throw new Fail("ParamError", "用户不存在");
		return u;
	}

	private Store.Project project(Map<String, ?> p) {
		Store.Project pr = store.projects.get(need(p, "projectId"));
		if (pr == null) throw new Fail("ParamError", "项目不存在");
		return pr;
	}

	private Store.Node node(Map<String, ?> p) {
		Store.Node n = store.nodes.get(need(p, "nodeId"));
		if (n == null) throw new Fail("ParamError", "节点不存在");
		return n;
	}

	/** The node of (projectId, nodeId); the node must belong to the project. */
	private Store.Node projectNode(Map<String, ?> p) {
		Store.Project pr = project(p);
		Store.Node n = node(p);
		if (n.project != pr) throw new Fail("ParamError", "节点不属于该项目");
		return n;
	}

	/** "yyyy-MM-dd" from a date such as "2024-5-6", "2024/05/06" or "20240506". */
	private static String date(String s) {
		Matcher m = Pattern.compile("(\\d{4})\\D*?(\\d{1,2})\\D+(\\d{1,2})").matcher(s);
		if (!m.find()) m = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})").matcher(s);
		if (!m.find(0)) throw new Fail("ParamError", "日期格式错误");
		return String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
	}

	/** Decodes an uploaded photo: percent-decoded (keeping '+'), whitespace stripped, base64. */
	private static byte[] photoBytes(Object photo) {
		String s = text(photo);
		if (s == null || s.isEmpty()) throw new Fail("ParamError", "照片为空");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c == '%' && k + 2 < s.length() && Character.digit(s.charAt(k + 1), 16) >= 0
					&& Character.digit(s.charAt(k + 2), 16) >= 0) {
				out.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
				k += 2;
			} else if (!Character.isWhitespace(c)) {
				out.write(c);
			}
		}
		String b64 = new String(out.toByteArray(), StandardCharsets.ISO_8859_1).replaceAll("\\s", "");
		try {
			byte[] b = Base64.getDecoder().decode(b64);
			if (b.length == 0) throw new IllegalArgumentException();
			return b;
		} catch (IllegalArgumentException e) {
			throw new Fail("ParamError", "照片格式错误");
		}
	}

	private static String suffix(Map<?, ?> img) {
		String s = text(img.get("suffix"));
		return s == null || !s.matches("[A-Za-z0-9]{1,5}") ? "jpg" : s.toLowerCase();
	}

	/** The photo objects of an upload: param.array (or param itself when it is an array). */
	private static List<Map<?, ?>> photoList(Object arr) {
		List<Map<?, ?>> l = new ArrayList<Map<?, ?>>();
		if (arr instanceof List) {
			for (Object o : (List<?>) arr) {
				if (!(o instanceof Map)) throw new Fail("ParamError", "参数格式错误");
				l.add((Map<?, ?>) o);
			}
		}
		return l;
	}

	// ---------------------------------------------------------------- routes

	private Object route(String action, Map<String, String> p) {
		switch (action) {
		case "AccountApi/ManagerLogin": return login(p);
		case "AccountApi/BindManagerClientID": user(p).clientId = need(p, "clientId"); return ok("");
		case "ManagerHome/DisplayHomeView": return homeView(p);
		case "ManagerHome/TodayPlan": return todayPlan(p);
		case "ManagerProject/GetProjectLists": return projectLists(p);
		case "ManagerProject/GetProjectNameLists": return projectNames(p);
		case "ManagerProject/AddPlan": return addPlan(p);
		case "ManagerProject/DisplayNodeView": return nodeView(p);
		case "ManagerNode/StartNode": return startNode(p);
		case "ManagerNode/EndNode": return endNode(p);
		case "ManagerNode/PayNode": return payNode(p);
		case "ManagerNode/GetRealPhotos": return photos(projectNode(p).real, "暂无照片");
		case "ManagerNode/AddRealPhotos": user(p); return addPhotos(p, projectNode(p).real, "r");
		case "ManagerNode/GetCheckResult": return photos(projectNode(p).check, "暂无巡检结果");
		case "ManagerNode/AddCheckResult": return addPhotos(p, projectNode(p).check, "k");
		case "ManagerNode/GetStandardPhotos": return standard(projectNode(p));
		case "ManagerNode/GetDelayReason": return delayReason(p);
		case "ManagerNode/ModifiedDelayReason": return modifyDelayReason(p);
		case "ManagerComment/GetCommentsList": return comments(param(p));
		case "ManagerComment/AddComment": return addComment(param(p));
		case "ManagerComment/AddReply": return addReply(param(p));
		case "ManagerComment/GetNodeScore": return nodeScore(param(p));
		case "ManagerComment/GetCommentsProject": return scoredProjects(p);
		case "ManagerComment/GetCommentsProjectNode": return scoredNodes(p);
		case "MessageApi/GetManagerrMessages": return messages(p);
		case "MessageApi/GetMessageDetail": return messageDetail(p);
		case "MessageApi/DeleteManagerMessage": return deleteMessages(p);
		case "ManagerPersonal/GetBasicInformation": return basicInfo(p);
		case "ManagerPersonal/ModifiedInformation": return modifyInfo(p);
		case "ManagerPersonal/ModifiedPwd": return modifyPwd(p);
		case "SystemApi/GetSystemTime": return ok(Store.now());
		case "SystemApi/ManagerCheckUpdate": return checkUpdate(p);
		case "SystemApi/ManagerFeedBack": return feedBack(p);
		default: return null;
		}
	}

	private Object login(Map<String, String> p) {
		String name = p.get("userName"), pwd = p.get("userPwd");
		if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty()) return error("ParamError", "请输入用户名和密码");
		for (Store.User u : store.users.values()) {
			if (u.userName.equals(name) && u.pwd.equals(pwd)) return ok(u.id);
		}
		return error("ParamError", "用户名或密码错误");
	}

	private List<String> plansOf(String userId, String date) {
		List<String> l = new ArrayList<String>();
		for (String[] plan : store.plans) {
			if (plan[0].equals(userId) && plan[2].equals(date)) l.add(store.projects.get(plan[1]).name + " " + plan[3]);
		}
		return l;
	}

	private Object homeView(Map<String, String> p) {
		int n = plansOf(user(p).id, Store.day(0)).size();
		return ok(n == 0 ? "" : String.valueOf(n), "array", store.homePics);
	}

	private Object todayPlan(Map<String, String> p) {
		List<String> l = plansOf(user(p).id, date(need(p, "time")));
		return l.isEmpty() ? none("当天暂无工作安排") : ok("", "array", l);
	}

	private Object projectLists(Map<String, String> p) {
		user(p);
		String type = p.get("type");
		List<Object> l = new ArrayList<Object>();
		for (Store.Project pr : store.projects.values()) {
			String t = Store.type(pr);
			if (type != null && !type.isEmpty() && !type.equals(t)) continue;
			l.add(Json.obj("id", pr.id, "name", pr.name, "address", pr.address,
					"state", "1".equals(t) ? "施工中" : "2".equals(t) ? "已完成" : "预约中", "starttime", pr.starttime,
					"progress", Store.done(pr) + "/" + pr.nodes.size(), "photo", pr.photo));
		}
		return l.isEmpty() ? none("暂无项目") : ok("", "array", l);
	}

	private Object projectNames(Map<String, String> p) {
		user(p);
		List<Object> l = new ArrayList<Object>();
		for (Store.Project pr : store.projects.values()) l.add(Json.obj("id", pr.id, "name", pr.name));
		return l.isEmpty() ? none("暂无项目") : ok("", "array", l);
	}

	private Object addPlan(Map<String, String> p) {
		Store.User u = user(p);
		Store.Project pr = project(p);
		String date = date(need(p, "time"));
		String content = p.get("content");
		if (content == null || content.trim().isEmpty()) return error("ParamError", "请输入工作内容！");
		store.plans.add(new String[] {u.id, pr.id, date, content});
		return ok("添加成功");
	}

	private Object nodeView(Map<String, String> p) {
		List<Object> l = new ArrayList<Object>();
		for (Store.Node n : project(p).nodes) {
			int code = Integer.parseInt(n.code);
			l.add(Json.obj("id", n.id, "name", n.name, "state", code == 0 ? "未开始" : code < 3 ? "施工中" : "已完成",
					"code", n.code, "delay", code == 2 || code == 4 ? "1" : "0", "needpay", n.needpay, "ispay", n.ispay));
		}
		return ok(store.nodesBg, "array", l);
	}

	private Object startNode(Map<String, String> p) {
		Store.Node n = node(p);
		if (!"0".equals(n.code)) return error("ParamError", "该节点已开工");
		n.code = "1";
		return ok("开始施工成功");
	}

	private Object endNode(Map<String, String> p) {
		Store.Node n = node(p);
		if (!"1".equals(n.code) && !"2".equals(n.code)) return error("ParamError", "该节点不在施工中");
		if (n.pos == 36) {
			for (Store.Node o : n.project.nodes) {
				if (o != n && !"3".equals(o.code) && !"4".equals(o.code)) return error("ParamError", "还有未完成的节点，请先完成！");
			}
		}
		n.code = "1".equals(n.code) ? "3" : "4";
		return ok("完成施工成功");
	}

	private Object payNode(Map<String, String> p) {
		Store.Node n = node(p);
		if (!"1".equals(n.needpay)) return error("ParamError", "该节点无需付款");
		if ("1".equals(n.ispay)) return error("ParamError", "该节点已确认付款");
		n.ispay = "1";
		return ok("确认付款成功");
	}

	private static Object photos(List<Store.Photo> list, String hint) {
		List<Object> l = new ArrayList<Object>();
		for (Store.Photo ph : list) {
			l.add(Json.obj("id", ph.id, "photo", ph.url, "address", ph.address, "note", ph.note, "uploadtime", ph.time));
		}
		return l.isEmpty() ? none(hint) : ok("", "array", l);
	}

	/** AddRealPhotos / AddCheckResult: param = {"array":[{note,photoname,photo,suffix}]}; newest first. */
	private Object addPhotos(Map<String, String> p, List<Store.Photo> into, String prefix) {
		Object param;
		try {
			param = Json.parse(need(p, "param"));
		} catch (IllegalArgumentException e) {
			return error("ParamError", "参数格式错误");
		}
		List<Map<?, ?>> imgs = photoList(param instanceof Map ? ((Map<?, ?>) param).get("array") : param);
		if (imgs.isEmpty()) return error("ParamError", "请选择照片");
		List<Store.Photo> added = new ArrayList<Store.Photo>();
		for (Map<?, ?> img : imgs) {
			byte[] b = photoBytes(img.get("photo"));
			Store.Photo ph = new Store.Photo();
			ph.id = store.nextId();
			ph.url = store.file(prefix + ph.id + "." + suffix(img), b, false);
			ph.address = "";
			String note = text(img.get("note"));
			ph.note = note == null ? "" : note;
			ph.time = Store.now();
			added.add(0, ph);
		}
		into.addAll(0, added);
		return ok("上传成功");
	}

	private Object standard(Store.Node n) {
		List<String> img = new ArrayList<String>();
		img.add(store.std1);
		if (n.pos % 2 == 0) img.add(store.std2);
		return ok("", "img", img, "standard", n.name + "标准：按图施工，材料与样板一致，完成后拍照上传并自检合格。",
				"duty", n.name + "责任分工：项目经理现场监督，施工班组按标准施工，质检员验收签字。");
	}

	private Object delayReason(Map<String, String> p) {
		Store.Node n = node(p);
		return n.reason.isEmpty() ? none("请填写延误原因") : ok(n.reason);
	}

	private Object modifyDelayReason(Map<String, String> p) {
		Store.Node n = node(p);
		String reason = p.get("reason");
		if (reason == null || reason.trim().isEmpty()) return error("ParamError", "请填写延误原因");
		if (!"2".equals(n.code) && !"4".equals(n.code)) return error("ParamError", "该节点没有延期");
		n.reason = reason;
		return ok("提交成功");
	}

	private Object comments(Map<String, Object> q) {
		Store.Node n = projectNode(q);
		List<Object> l = new ArrayList<Object>();
		for (Store.Comment c : n.comments) {
			List<Object> replys = new ArrayList<Object>();
			for (Store.Reply r : c.replys) {
				replys.add(Json.obj("id", r.id, "name", r.name, "reply", r.text, "img", r.img, "time", r.time));
			}
			l.add(0, Json.obj("id", c.id, "img", c.img, "name", c.name, "comment", c.text, "describe", c.text,
					"time", c.time, "photos", c.photos, "replys", replys));
		}
		return l.isEmpty() ? none("暂无评论") : ok("", "array", l);
	}

	private Object addComment(Map<String, Object> q) {
		Store.Node n = projectNode(q);
		Store.User u = user(q);
		String text = text(q.get("comment"));
		List<Map<?, ?>> imgs = photoList(q.get("img"));
		if ((text == null || text.trim().isEmpty()) && imgs.isEmpty()) return error("ParamError", "请输入评论内容");
		Store.Comment c = new Store.Comment();
		c.id = store.nextId();
		c.name = u.nickName;
		c.img = u.photo;
		c.text = text == null ? "" : text;
		c.time = Store.now();
		int k = 0;
		for (Map<?, ?> img : imgs) {
			c.photos.add(store.file("c" + c.id + "_" + (++k) + "." + suffix(img), photoBytes(img.get("photo")), true));
		}
		n.comments.add(c);
		return ok("发表成功");
	}

	private Object addReply(Map<String, Object> q) {
		Store.User u = user(q);
		String id = need(q, "commentId");
		String text = text(q.get("reply"));
		if (text == null || text.trim().isEmpty()) return error("ParamError", "请输入回复内容");
		for (Store.Node n : store.nodes.values()) {
			for (Store.Comment c : n.comments) {
				if (c.id.equals(id)) {
					store.reply(c, u, text, Store.now());
					return ok("回复成功");
				}
			}
		}
		return error("ParamError", "评论不存在");
	}

	private Object nodeScore(Map<String, Object> q) {
		Store.Score s = projectNode(q).score;
		if (s == null) return none("暂无评价");
		return ok(Json.obj("msg", "", "info", Json.obj("id", s.id, "attitude", s.attitude, "progress", s.progress,
				"satisfaction", s.satisfaction)), "array", s.photos);
	}

	private Object scoredProjects(Map<String, String> p) {
		user(p);
		List<Object> l = new ArrayList<Object>();
		for (Store.Project pr : store.projects.values()) {
			for (Store.Node n : pr.nodes) {
				if (n.score != null) {
					l.add(Json.obj("id", pr.id, "number", pr.number, "address", pr.address, "phone", pr.phone,
							"starttime", pr.starttime, "name", pr.name, "photo", pr.photo));
					break;
				}
			}
		}
		return l.isEmpty() ? none("暂无评价") : ok("", "array", l);
	}

	private Object scoredNodes(Map<String, String> p) {
		Store.Project pr = project(p);
		List<Object> l = new ArrayList<Object>();
		for (Store.Node n : pr.nodes) {
			if (n.score == null) continue;
			l.add(Json.obj("nid", n.id, "pid", pr.id, "name", n.name, "attitude", n.score.attitude, "progress",
					n.score.progress, "satisfaction", n.score.satisfaction, "time", n.score.time));
		}
		return l.isEmpty() ? none("暂无评价") : ok("", "array", l);
	}

	private Object messages(Map<String, String> p) {
		Store.User u = user(p);
		String since = need(p, "startTime");
		List<Store.Message> found = new ArrayList<Store.Message>();
		for (Store.Message m : store.messages) {
			if (m.userId.equals(u.id) && m.pushtime.compareTo(since) > 0) found.add(m);
		}
		Collections.sort(found, new Comparator<Store.Message>() {
			@Override
			public int compare(Store.Message a, Store.Message b) {
				return a.pushtime.compareTo(b.pushtime);
			}
		});
		List<Object> l = new ArrayList<Object>();
		for (Store.Message m : found) {
			l.add(Json.obj("id", m.id, "read", m.read, "content", m.content, "pushtime", m.pushtime, "type", m.type,
					"typedesc", m.typedesc));
		}
		return l.isEmpty() ? none("暂无新消息") : ok("", "array", l);
	}

	private Object messageDetail(Map<String, String> p) {
		String id = need(p, "msgId");
		for (Store.Message m : store.messages) {
			if (String.valueOf(m.id).equals(id)) {
				m.read = 1;
				return ok(Json.obj("content", m.detail, "typedesc", m.typedesc, "pushtime", m.pushtime, "pushuser",
						m.pushuser));
			}
		}
		return none("消息不存在");
	}

	/** Always success: on anything else the app posts again a minute later, until it gets one. */
	private Object deleteMessages(Map<String, String> p) {
		try {
			Map<String, Object> q = param(p);
			String userId = text(q.get("userId"));
			Object list = q.get("msglist");
			if (list instanceof List) {
				for (Object id : (List<?>) list) {
					for (int k = store.messages.size() - 1; k >= 0; k--) {
						Store.Message m = store.messages.get(k);
						if (String.valueOf(m.id).equals(text(id)) && m.userId.equals(userId)) store.messages.remove(k);
					}
				}
			}
		} catch (Fail ignored) {
			// nothing to delete
		}
		return ok("");
	}

	private Object basicInfo(Map<String, String> p) {
		Store.User u = user(p);
		return ok(Json.obj("userName", u.userName, "trueName", u.trueName, "nickName", u.nickName, "photo", u.photo,
				"sex", u.sex, "sign", u.sign, "address", u.address));
	}

	private Object modifyInfo(Map<String, String> p) {
		Store.User u = user(p);
		Map<String, Object> q = param(p);
		String sex = text(q.get("sex"));
		if (sex != null && !sex.equals("0") && !sex.equals("1")) return error("ParamError", "性别参数错误");
		Object img = q.get("img");
		if (img instanceof Map && ((Map<?, ?>) img).get("photo") != null) {
			Map<?, ?> m = (Map<?, ?>) img;
			u.photo = store.file("u" + u.id + "_" + store.nextId() + "." + suffix(m), photoBytes(m.get("photo")), false);
		}
		if (q.containsKey("trueName")) u.trueName = text(q.get("trueName"));
		if (q.containsKey("nickName")) u.nickName = text(q.get("nickName"));
		if (q.containsKey("address")) u.address = text(q.get("address"));
		if (q.containsKey("sign")) u.sign = text(q.get("sign"));
		if (sex != null) u.sex = sex.equals("0") ? "男" : "女";
		return ok("修改成功");
	}

	private Object modifyPwd(Map<String, String> p) {
		Store.User u = user(p);
		String oldPwd = p.get("oldPwd");
		String newPwd = p.get("newPwd");
		if (oldPwd == null || !oldPwd.equals(u.pwd)) return error("ParamError", "密码错误");
		if (newPwd == null || newPwd.isEmpty()) return error("ParamError", "新密码不能为空");
		u.pwd = newPwd;
		return ok("修改成功");
	}

	/** Dotted numbers compared part by part ("1.10" > "1.9"); other text compared as text. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			String s = k < x.length ? x[k] : "0", t = k < y.length ? y[k] : "0";
			int c = s.matches("\\d{1,9}") && t.matches("\\d{1,9}") ? Integer.compare(Integer.parseInt(s),
					Integer.parseInt(t)) : s.compareTo(t);
			if (c != 0) return c;
		}
		return 0;
	}

	private Object checkUpdate(Map<String, String> p) {
		String have = need(p, "versionNum");
		String systemType = p.get("systemType");
		Store.Version v = store.version;
		if ((systemType != null && !"0".equals(systemType)) || compareVersions(v.num, have) <= 0) {
			return none("已是最新版本");
		}
		return ok(Json.obj("num", v.num, "time", v.time, "package", v.pkg, "content", v.content));
	}

	private Object feedBack(Map<String, String> p) {
		Store.User u = user(p);
		String content = p.get("content");
		if (content == null || content.trim().isEmpty()) return error("ParamError", "请输入反馈内容");
		store.feedbacks.add(new String[] {u.id, p.get("systemType"), content, Store.now()});
		return ok("感谢您的反馈");
	}
}
