/*
 * Stand-in for the app's PHP web service, which can't be had here: a small server on loopback
 * (the JDK's com.sun.net.httpserver) answering "<name>.php?..." with the JSON that the app reads.
 * It keeps users, events, competitors, leagues (teams) and players in memory. The default events
 * and their competitors come from default_events.txt beside it; mail goes to the outbox, where it
 * is printed and kept. Event images are served at "images/<event_image>" as a plain placeholder.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The web service replacement described at the top of this file. */
public class WebService {
	/** The user id that owns the default events. */
	static final String DEFAULT_OWNER = "0";

	public final List<Map<String, String>> users = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> competitors = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> teams = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> players = new ArrayList<Map<String, String>>();
	public final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private final byte[] placeholder;
	private int nextId = 1;

	public WebService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		try (InputStream in = WebService.class.getResourceAsStream("placeholder.png")) {
			placeholder = in.readAllBytes();
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				WebService.class.getResourceAsStream("default_events.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split(":", 2);
				String eventId = addEvent(DEFAULT_OWNER, parts[0].trim());
				for (String name : parts[1].split(",")) {
					addCompetitor(eventId, name.trim());
				}
			}
		}
	}

	public WebService start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String page = exchange.getRequestURI().getPath().substring(1);
		byte[] body;
		String type = "application/json";
		if (page.startsWith("images/")) {
			body = placeholder;
			type = "image/png";
		} else {
			Object answer;
			synchronized (this) {
				answer = answer(page, query(exchange.getRequestURI().getRawQuery()));
			}
			body = answer == null ? null : json(answer).getBytes(StandardCharsets.US_ASCII);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The answer to one page, or null for a page the service doesn't have. */
	private Object answer(String page, Map<String, String> q) {
		String userId = q.get("user_id");
		Map<String, String> user, event, team, player;
		switch (page) {
		case "user_registration.php":
			if (find(users, "email", q.get("email")) != null) {
				return of("message", of("msg", "Email already exist"));
			}
			users.add(of("user_id", newId(), "username", q.get("username"), "country", q.get("country"),
					"email", q.get("email"), "password", q.get("password"), "facebook_user", q.get("facebook_user")));
			return of("message", of("msg", "success"));
		case "user_login.php":
			user = find(users, "email", q.get("email"));
			if (user == null || !user.get("password").equals(q.get("password"))) {
				return of("message", of("msg", "fail"));
			}
			Map<String, String> message = of("msg", "success");
			message.putAll(user);
			return of("message", message);
		case "forget_password.php":
			user = find(users, "email", q.get("email"));
			if (user == null) {
				return of("user", of("code", "0", "msg", "This email is not registered"));
			}
			mail(user.get("email"), "Your password is " + user.get("password"));
			return of("user", of("code", "1", "msg", "Your password has been sent to your email"));
		case "edit_registration.php":
			user = find(users, "email", q.get("email"));
			if (user == null) {
				return of("message", of("msg", "fail"));
			}
			user.put("username", q.get("username"));
			user.put("country", q.get("country"));
			user.put("password", q.get("password"));
			return of("message", of("msg", "success"));
		case "list_custom_events_user_id.php":
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> e : where(events, "user_id", userId)) {
				list.add(pick(e, "event_title", "event_id", "event_image"));
			}
			return of("Custom Event", list);
		case "insert_custom_event.php":
			for (Map<String, String> e : where(events, "user_id", userId)) {
				if (e.get("event_title").equalsIgnoreCase(q.get("event_title"))) {
					return of("custom_event", of("code", "0", "msg", "Event already exists"));
				}
			}
			String eventId = addEvent(userId, q.get("event_title"));
			return of("custom_event", of("code", "1", "msg", "Event added successfully", "event_id", eventId));
		case "edit_custom_event.php":
			event = usersEvent(q);
			if (event == null) {
				return of("custom_event", of("code", "0", "msg", "Event not found"));
			}
			event.put("event_title", q.get("event_title"));
			return of("custom_event", of("code", "1", "msg", "Event updated successfully"));
		case "delete_custom_event.php":
			event = usersEvent(q);
			if (event == null) {
				return of("custom_event", of("code", "0", "msg", "Event not found"));
			}
			events.remove(event);
			for (List<Map<String, String>> table : List.of(competitors, teams, players)) {
				table.removeAll(where(table, "event_id", event.get("event_id")));
			}
			return of("custom_event", of("code", "1", "msg", "Event deleted successfully"));
		case "add_competitor.php":
			for (Map<String, String> c : where(competitors, "event_id", q.get("event_id"))) {
				if (c.get("competitor_name").equalsIgnoreCase(q.get("competitor_name"))) {
					return of("competitor", of("code", "0", "msg", "Competitor already exists"));
				}
			}
			addCompetitor(q.get("event_id"), q.get("competitor_name"));
			return of("competitor", of("code", "1", "msg", "Competitor added successfully"));
		case "list_competitors.php":
			return listOr("User", where(competitors, "event_id", q.get("event_id")), "No competitors found");
		case "insert_team_name.php":
			for (Map<String, String> t : where(where(teams, "user_id", userId), "event_id", q.get("event_id"))) {
				if (t.get("team_name").equalsIgnoreCase(q.get("team_name"))) {
					return of("event", of("code", "0", "msg", "League name is already exists"));
				}
			}
			String teamId = newId();
			teams.add(of("team_id", teamId, "team_name", q.get("team_name"), "event_id", q.get("event_id"),
					"user_id", userId, "result_sent", "0"));
			return of("event", of("code", "1", "team_id", teamId));
		case "list_team.php":
		case "list_custom_team.php":
			List<Map<String, String>> leagues = new ArrayList<Map<String, String>>();
			for (Map<String, String> t : where(teams, "user_id", userId)) {
				event = find(events, "event_id", t.get("event_id"));
				if (event.get("user_id").equals(DEFAULT_OWNER) == page.equals("list_team.php")) {
					Map<String, String> league = pick(t, "team_id", "team_name", "event_id", "result_sent");
					league.put("event_title", event.get("event_title"));
					leagues.add(league);
				}
			}
			return listOr("Team", leagues, "No league found");
		case "list_team_player.php":
			return listOr("Player_name", where(players, "team_id", q.get("team_id")), "No player found");
		case "insert_team_player.php":
			if (!where(where(players, "team_id", q.get("team_id")), "compititor_id", q.get("compititor_id")).isEmpty()) {
				return of("Player_name", of("code", "0", "msg", "This competitor is already taken in this league"));
			}
			String playerId = newId();
			players.add(of("player_id", playerId, "team_id", q.get("team_id"), "event_id", q.get("event_id"),
					"compititor_id", q.get("compititor_id"), "player_name", q.get("player_name"),
					"player_email", q.get("player_email")));
			return of("Player_name", of("code", "1", "player_id", playerId));
		case "edit_team_player.php":
			player = find(where(players, "team_id", q.get("team_id")), "player_id", q.get("player_id"));
			if (player == null) {
				return of("Player_name", of("code", "0", "msg", "Player not found"));
			}
			player.put("player_name", q.get("player_name"));
			player.put("player_email", q.get("player_email"));
			return of("Player_name", of("code", "1"));
		case "delete_team.php":
			team = find(where(teams, "user_id", userId), "team_id", q.get("team_id"));
			if (team == null) {
				return of("Team", of("msg", "League not found"));
			}
			teams.remove(team);
			players.removeAll(where(players, "team_id", team.get("team_id")));
			return of("Team", of("msg", "Team and related player deleted successfully"));
		case "delete_player.php":
			player = find(where(players, "team_id", q.get("team_id")), "player_id", q.get("player_id"));
			if (player == null) {
				return of("Player", of("msg", "Player not found"));
			}
			players.remove(player);
			return of("Player", of("msg", "Player delete successfully"));
		case "add_player_send_mail.php":
			mail(q.get("toemail"), "From " + q.get("fromemail") + ": " + q.get("player_name") + ", in the league "
					+ q.get("team_name") + " your sweep is " + q.get("competitor_name"));
			return of("mail", of("code", "1", "msg", "Mail sent"));
		default:
			return null;
		}
	}

	private String newId() {
		return Integer.toString(nextId++);
	}

	private String addEvent(String userId, String title) {
		String id = newId();
		events.add(of("event_id", id, "event_title", title, "event_image", "event_" + id + ".png", "user_id", userId));
		return id;
	}

	private void addCompetitor(String eventId, String name) {
		competitors.add(of("competitor_id", newId(), "competitor_name", name, "event_id", eventId));
	}

	private Map<String, String> usersEvent(Map<String, String> q) {
		return find(where(events, "user_id", q.get("user_id")), "event_id", q.get("event_id"));
	}

	private void mail(String to, String text) {
		String mail = "To: " + to + "\n" + text;
		outbox.add(mail);
		System.out.println("[outbox] " + mail.replace("\n", " | "));
	}

	private static Map<String, Object> listOr(String key, List<Map<String, String>> rows, String none) {
		return rows.isEmpty() ? of(key, of("msg", none)) : of(key, rows);
	}

	private static Map<String, String> find(List<Map<String, String>> table, String key, String value) {
		List<Map<String, String>> rows = where(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static List<Map<String, String>> where(List<Map<String, String>> table, String key, String value) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table) {
			if (row.get(key) != null && row.get(key).equalsIgnoreCase(value)) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static Map<String, String> pick(Map<String, String> row, String... keys) {
		Map<String, String> picked = new LinkedHashMap<String, String>();
		for (String key : keys) {
			picked.put(key, row.get(key));
		}
		return picked;
	}

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> of(Object... keysAndValues) {
		Map<String, V> map = new LinkedHashMap<String, V>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], (V) keysAndValues[i + 1]);
		}
		return map;
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return q;
	}

	/** JSON text in ASCII: other characters are written as \\u escapes. */
	private static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		if (value instanceof Map) {
			sb.append('{');
			for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry<?, ?> entry = it.next();
				sb.append(json(entry.getKey())).append(':').append(json(entry.getValue())).append(it.hasNext() ? "," : "");
			}
			return sb.append('}').toString();
		}
		if (value instanceof List) {
			sb.append('[');
			for (Iterator<?> it = ((List<?>) value).iterator(); it.hasNext();) {
				sb.append(json(it.next())).append(it.hasNext() ? "," : "");
			}
			return sb.append(']').toString();
		}
		sb.append('"');
		for (char c : String.valueOf(value).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
