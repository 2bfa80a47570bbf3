/*
 * Serves every path from one handler. Requests for fox-config.php get the multiplayer host and
 * port, and requests for ping report maintenance. Any other request goes to answer, which runs
 * under the server's lock and picks the action from the form field a. The query string and the
 * posted body are merged into one form. Each reply sets a PHPSESSID cookie, echoing the sesid
 * field when it is sent. The reply is an XML response built by ok or error, and a runtime error
 * inside answer becomes code 5.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's API server, written from this project's DataManager (the form AsyncCall
 * posts, the XML its parsers read), FoxManager and FoxInitXMLParser. Plain Java, loopback only,
 * accounts in memory. The request hash is not checked (its salt is a placeholder).
 * Every answer: &lt;response error=".." message=".."&gt;&lt;users&gt;&lt;user .../&gt;&lt;/users&gt;..&lt;/response&gt;.
 * Run alone: java -cp target/classes standin.GameApiServer [port [foxHost foxPort]]
 */
public class GameApiServer {
	public static final int MAINTENANCE = 666;
	/** Chips per slot of the wheel, as WheelOfFortune's values table lays them out. */
	private static final int[] WHEEL = { 5000, 200, 100, 900, 300, 3000, 500, 600, 1000, 400, 700, 100,
			2000, 0, 800, 300, 500, 900, 400, 600, 700, 4000, 800, 100 };
	private static final int[] ROUND_PRICES = { 0, 2500, 7500, 17500 };
	private static final long DAY = 24 * 3600 * 1000L;

	public static class Account {
		public String id, nick, email, password, token;
		public int chips = 10000, pd = 3, week, month, allTime, wonPoints, lostPoints;
		public long wheelAt;
	}

	private final HttpServer server;
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, String> resets = new HashMap<String, String>();
	private final Map<String, Integer> games = new HashMap<String, Integer>();
	private final List<String[]> winners = new ArrayList<String[]>();
	private final List<String> messages = new ArrayList<String>();
	private final Random random = new Random();
	private volatile boolean maintenance;
	private String lastResetToken;
	private String foxHost = "127.0.0.1";
	private int foxPort = 9933;

	public GameApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				Map<String, String> form = parse(ex);
				String body;
				if (path.startsWith("/fox-config.php")) {
					body = foxConfig();
				} else if (path.startsWith("/ping")) {
					body = maintenance ? error(MAINTENANCE, "Server maintenance") : ok("pong", "");
				} else {
					try {
						body = answer(form);
					} catch (RuntimeException e) {
						body = error(5, "Bad request");
					}
				}
				String ses = form.containsKey("sesid") ? form.get("sesid") : UUID.randomUUID().toString();
				ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + ses + "; Path=/");
				ex.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
				byte[] out = body.getBytes("UTF-8");
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		seed("1", "Lucky Lena", "lena@farkle.example", 18400, 52300, 96100);
		seed("2", "Dice Dan", "dan@farkle.example", 12200, 40100, 120500);
		winners.add(new String[] { "Lucky Lena", "3000" });
		winners.add(new String[] { "Dice Dan", "900" });
	}

	public void setFoxServer(String host, int port) {
		foxHost = host;
		foxPort = port;
	}

	public synchronized void setMaintenance(boolean on) {
		maintenance = on;
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The token of the last password reset: what the emailed link .../password/TOKEN carries. */
	public synchronized String getLastResetToken() {
		return lastResetToken;
	}

	public synchronized List<String> getMessages() {
		return new ArrayList<String>(messages);
	}

	public synchronized Account getAccount(String email) {
		for (Account a : accounts) {
			if (a.email.equalsIgnoreCase(email)) return a;
		}
		return null;
	}

	private void seed(String id, String nick, String email, int week, int month, int allTime) {
		Account a = new Account();
		a.id = id;
		a.nick = nick;
		a.email = email;
		a.password = "farkle";
		// Fixed, so a restarted stand-in still knows a seeded player's saved login.
		a.token = "seed-token-" + id;
		a.week = week;
		a.month = month;
		a.allTime = allTime;
		accounts.add(a);
	}

	private static Map<String, String> parse(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
		String q = buf.toString("UTF-8");
		if (ex.getRequestURI().getRawQuery() != null) q = ex.getRequestURI().getRawQuery() + "&" + q;
		// A later value wins, so passwordChange's reset token beats the login token sorted before it.
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : q.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return form;
	}

	private String foxConfig() {
		return "<config><ip>" + foxHost + "</ip><port>" + foxPort + "</port></config>";
	}

	private synchronized String answer(Map<String, String> f) {
		String a = f.containsKey("a") ? f.get("a") : "";
		if (maintenance) return error(MAINTENANCE, "The game is under maintenance, please come back later");
		if (a.equals("login")) {
			Account acc = getAccount(str(f, "email"));
			if (acc == null || !acc.password.equals(f.get("password"))) return error(1, "Wrong email or password");
			return ok("OK", user(acc, true, ""));
		} else if (a.equals("signup")) {
			if (str(f, "nick").isEmpty() || str(f, "email").isEmpty() || str(f, "password").isEmpty())
				return error(5, "Please fill in nick, email and password");
			if (getAccount(f.get("email")) != null) return error(2, "This email is already registered");
			Account acc = new Account();
			acc.id = Integer.toString(accounts.size() + 1);
			acc.nick = f.get("nick");
			acc.email = f.get("email");
			acc.password = f.get("password");
			acc.token = UUID.randomUUID().toString();
			accounts.add(acc);
			return ok("OK", user(acc, true, ""));
		} else if (a.equals("passwordReset")) {
			Account acc = getAccount(str(f, "email"));
			if (acc == null) return error(6, "No account with this email");
			lastResetToken = UUID.randomUUID().toString().replace("-", "");
			resets.put(lastResetToken, acc.email);
			System.out.println("GameApiServer: reset link for " + acc.email + ": http://farkle.example/password/" + lastResetToken);
			return ok("OK", "");
		} else if (a.equals("passwordChange")) {
			String email = resets.get(str(f, "token"));
			if (email == null) return error(3, "This reset link is not valid");
			if (str(f, "password").isEmpty()) return error(5, "Please enter a new password");
			resets.remove(f.get("token"));
			getAccount(email).password = f.get("password");
			return ok("OK", "");
		} else if (a.equals("MessageSend")) {
			Account acc = byToken(f);
			messages.add((acc == null ? "Guest" : acc.nick) + ": " + str(f, "message"));
			System.out.println("GameApiServer: message " + messages.get(messages.size() - 1));
			return ok("Message sent", "");
		}
		Account acc = byToken(f);
		if (acc == null) return error(3, "Your session is not valid, please log in again");
		if (a.equals("Payload")) {
			return ok("OK", user(acc, false, ""));
		} else if (a.equals("UserPanel")) {
			return ok("OK", panel(acc, str(f, "filter")));
		} else if (a.equals("ScoreSave")) {
			int score = num(f, "score");
			acc.week = Math.max(acc.week, score);
			acc.month = Math.max(acc.month, score);
			acc.allTime = Math.max(acc.allTime, score);
			return ok("OK", user(acc, false, ""));
		} else if (a.equals("RoundsBuy")) {
			int rounds = num(f, "rounds");
			if (rounds < 1 || rounds > 3) return error(5, "Unknown number of rounds");
			if (acc.chips < ROUND_PRICES[rounds]) return error(4, "You don't have enough chips");
			acc.chips -= ROUND_PRICES[rounds];
			return ok("OK", user(acc, false, ""));
		} else if (a.equals("PdUse")) {
			if (acc.pd < 1) return error(4, "You don't have any power dice");
			acc.pd--;
			return ok("OK", user(acc, false, ""));
		} else if (a.equals("MpStart")) {
			int stake = num(f, "chips");
			if (stake < 0 || acc.chips < stake) return error(4, "You don't have enough chips");
			acc.chips -= stake;
			String sig = UUID.randomUUID().toString().replace("-", "");
			games.put(sig, stake);
			return ok("OK", user(acc, false, " sig=\"" + sig + "\""));
		} else if (a.equals("MpEnd2")) {
			Integer stake = games.remove(str(f, "sig"));
			if (stake == null) return error(5, "Unknown game");
			acc.chips += 2 * stake;
			acc.wonPoints += stake;
			for (Account o : accounts) {
				if (o.id.equals(f.get("opponentId"))) o.lostPoints += stake;
			}
			return ok("OK", user(acc, false, ""));
		} else if (a.equals("PackageBuy")) {
			String data = new String(Base64.getMimeDecoder().decode(str(f, "payData")), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("\"productId\"\\s*:\\s*\"(chips_(\\d+)|pd_30)\"").matcher(data);
			if (!m.find()) return error(5, "Unknown package");
			if (m.group(2) != null) acc.chips += Integer.parseInt(m.group(2));
			else acc.pd = 30;
			return ok("OK", user(acc, false, ""));
		} else if (a.equals("WheelSpin")) {
			if (System.currentTimeMillis() < acc.wheelAt) return error(7, "The wheel is ready again tomorrow");
			int slot = random.nextInt(WHEEL.length);
			int pdAdded = 1 + random.nextInt(3);
			acc.chips += WHEEL[slot];
			acc.wheelAt = System.currentTimeMillis() + DAY;
			// The app adds pdAdded to the pd it reads, so this answer carries pd before the gift.
			String users = user(acc, false, "");
			acc.pd += pdAdded;
			StringBuilder w = new StringBuilder("<wheel spinId=\"" + slot + "\" pdAdded=\"" + pdAdded + "\">");
			for (int i = 0; i < Math.min(5, winners.size()); i++) {
				w.append("<winner nick=\"").append(esc(winners.get(i)[0])).append("\" chips=\"").append(winners.get(i)[1]).append("\"/>");
			}
			// The list sent is the one from before this spin; the win joins it afterwards.
			if (WHEEL[slot] > 0) winners.add(0, new String[] { acc.nick, Integer.toString(WHEEL[slot]) });
			return ok("OK", users + w + "</wheel>");
		}
		return error(5, "Unknown action " + a);
	}

	private Account byToken(Map<String, String> f) {
		for (Account a : accounts) {
			if (a.token.equals(f.get("token"))) return a;
		}
		return null;
	}

	private String panel(final Account me, String filter) {
		final String attr = filter.equals("month") ? "monthlyScore" : filter.equals("alltime") ? "alltimeScore" : "weeklyScore";
		List<Account> sorted = new ArrayList<Account>(accounts);
		Collections.sort(sorted, new Comparator<Account>() {
			@Override
			public int compare(Account l, Account r) {
				return score(r, attr) - score(l, attr);
			}
		});
		StringBuilder s = new StringBuilder("<users>");
		for (int i = 0; i < sorted.size(); i++) {
			Account a = sorted.get(i);
			if (i < 20 || a == me) {
				s.append("<user userId=\"").append(a.id).append("\" nick=\"").append(esc(a.nick)).append("\" ")
						.append(attr).append("=\"").append(score(a, attr)).append("\" position=\"").append(i + 1).append("\"/>");
			}
		}
		return s.append("</users>").toString();
	}

	private static int score(Account a, String attr) {
		return attr.equals("monthlyScore") ? a.month : attr.equals("alltimeScore") ? a.allTime : a.week;
	}

	/** The users element whose first child carries what parseLogin and parseUserData read. */
	private static String user(Account a, boolean login, String extra) {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("id", a.id);
		v.put("userId", a.id);
		v.put("nick", a.nick);
		if (login) v.put("token", a.token);
		v.put("chips", a.chips);
		v.put("pd", a.pd);
		v.put("weeklyScore", a.week);
		v.put("monthlyScore", a.month);
		v.put("alltimeScore", a.allTime);
		v.put("wonPoints", a.wonPoints);
		v.put("lostPoints", a.lostPoints);
		// Seconds to the wheel time, -1 once it has passed: the app shows the wheel only after that moment.
		v.put("wheelStart", Math.max(-1, Math.floorDiv(a.wheelAt - System.currentTimeMillis(), 1000)));
		StringBuilder s = new StringBuilder("<users><user");
		for (Map.Entry<String, Object> e : v.entrySet()) {
			s.append(' ').append(e.getKey()).append("=\"").append(esc(String.valueOf(e.getValue()))).append('"');
		}
		return s.append(extra).append("/></users>").toString();
	}

	private static String ok(String message, String content) {
		return "<response error=\"0\" message=\"" + esc(message) + "\">" + content + "</response>";
	}

	private static String error(int code, String message) {
		return "<response error=\"" + code + "\" message=\"" + esc(message) + "\"></response>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String str(Map<String, String> f, String k) {
		return f.containsKey(k) ? f.get(k).trim() : "";
	}

	private static int num(Map<String, String> f, String k) {
		try {
			return Integer.parseInt(str(f, k));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static void main(String[] args) throws IOException {
		GameApiServer s = new GameApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		if (args.length > 2) s.setFoxServer(args[1], Integer.parseInt(args[2]));
		s.start();
		System.out.println("GameApiServer on http://127.0.0.1:" + s.getPort() + "/ (seeded: lena@farkle.example and dan@farkle.example, password farkle)");
	}
}
