/*
 * Runs one accept thread plus a thread per connection, and handles each decoded message while
 * holding the FoxServer lock, so rooms, connections and games change one message at a time. Login,
 * room and private-message requests get SmartFox-style events back. Commands under lobby. pair two
 * users into a Game, which moves both into a new room. A Game takes turn commands only from the
 * player whose turn it is, while game.scrap is taken from either player.
 */
package standin;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import viral.farkle.farklemobile.utils.FarkleUtils;

/**
 * Stand-in for the game's multiplayer server (a SmartFox zone "FarkleMobile" with its lobby and
 * game extension), written from what FoxManager, MultiGame and LobbyTablesArrayAdapter send and
 * read. Plain Java on loopback; speaks standin.Wire with the sfs2x client stand-in.
 * Run alone: java -cp target/classes standin.FoxServer [port]   (default 9933)
 */
public class FoxServer {
	public static final int WIN_SCORE = 10000;

	private final ServerSocket server;
	private final Map<String, List<Conn>> rooms = new HashMap<String, List<Conn>>();
	private final List<Conn> conns = new ArrayList<Conn>();
	private int nextId = 1;
	private int nextGame = 1;
	/** Dice the next rolls give before random ones, for tests. */
	public final List<Integer> nextDice = Collections.synchronizedList(new ArrayList<Integer>());
	private final Random random = new Random();

	public FoxServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void start() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) new Conn(server.accept());
				} catch (IOException e) {
					// stopped
				}
			}
		});
		t.setName("fox server");
		t.start();
	}

	public synchronized void stop() {
		try {
			server.close();
			for (Conn c : new ArrayList<Conn>(conns)) c.socket.close();
		} catch (IOException e) {}
	}

	public static void main(String[] args) throws IOException {
		FoxServer s = new FoxServer(args.length > 0 ? Integer.parseInt(args[0]) : 9933);
		s.start();
		System.out.println("FoxServer on 127.0.0.1:" + s.getPort());
	}

	/** One logged-in (or connecting) user. */
	private class Conn implements Runnable {
		final Socket socket;
		final DataOutputStream out;
		final int id = nextId++;
		String name;
		SFSObject vars = new SFSObject();
		String room;
		Game game;
		String waiting;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			Thread t = new Thread(this);
			t.setName("fox conn " + id);
			t.start();
		}

		public void run() {
			synchronized (FoxServer.this) {
				conns.add(this);
			}
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					SFSObject msg = (SFSObject) Wire.read(in);
					synchronized (FoxServer.this) {
						handle(this, msg);
					}
				}
			} catch (IOException e) {
				// closed
			}
			synchronized (FoxServer.this) {
				conns.remove(this);
				leaveRoom(this, "END_LEFT");
			}
		}

		SFSObject info() {
			SFSObject o = new SFSObject();
			o.putInt("id", id);
			o.putUtfString("name", name);
			o.put("vars", vars.clone());
			return o;
		}

		void send(String type, Object... kv) {
			SFSObject msg = new SFSObject();
			msg.put("e", type);
			for (int i = 0 ; i < kv.length ; i += 2) msg.put((String) kv[i], kv[i + 1]);
			try {
				Wire.send(out, msg);
			} catch (IOException e) {}
		}

		void ext(String cmd, SFSObject params) {
			send("extensionResponse", "cmd", cmd, "params", params);
		}
	}

	private void handle(Conn c, SFSObject msg) {
		String type = (String) msg.get("e");
		SFSObject params = msg.get("params") instanceof SFSObject ? (SFSObject) msg.get("params") : new SFSObject();
		if (type.equals("login")) {
			c.name = (String) msg.get("name");
			c.vars.putAll(params);
			c.vars.putUtfString("sitting", "NA");
			c.send("login", "user", c.info(), "zone", msg.get("zone"));
		} else if (type.equals("join")) {
			leaveRoom(c, "END_LEFT");
			enterRoom(c, (String) msg.get("room"));
		} else if (type.equals("leave")) {
			leaveRoom(c, "END_LEFT");
		} else if (type.equals("pm")) {
			// Only the recipient is sent privateMessage here, whereas the SmartFox server also
			// returns the event to the sender.
			for (Conn to : conns) {
				if (to.id == (Integer) msg.get("to")) to.send("privateMessage", "sender", c.info(), "message", msg.get("message"), "data", msg.get("data"));
			}
		} else if (type.equals("ext")) {
			String cmd = (String) msg.get("cmd");
			if (cmd.startsWith("lobby.")) lobby(c, cmd.substring(6), params);
			else if (c.game != null && cmd.equals("game.scrap")) c.game.leave(c, "END_SCRAP");
			else if (c.game != null && c.game.players[c.game.turn] == c) c.game.command(cmd.substring(5), params);
		}
	}

	private void enterRoom(Conn c, String room) {
		if (!rooms.containsKey(room)) rooms.put(room, new ArrayList<Conn>());
		List<Conn> users = rooms.get(room);
		for (Conn u : users) u.send("userEnterRoom", "room", room, "user", c.info());
		users.add(c);
		c.room = room;
		List<Object> infos = new ArrayList<Object>();
		for (Conn u : users) infos.add(u.info());
		c.send("roomJoin", "room", room, "users", infos);
	}

	/** Takes c out of its room (every user there, c too, gets userExitRoom); a game c plays is lost. */
	private void leaveRoom(Conn c, String endType) {
		if (c.game != null) c.game.leave(c, endType);
		if (c.room == null) return;
		for (Conn u : rooms.get(c.room)) u.send("userExitRoom", "room", c.room, "user", c.info());
		rooms.get(c.room).remove(c);
		c.room = null;
		c.waiting = null;
		c.vars.putUtfString("sitting", "NA");
	}

	private void setSitting(Conn c, String sitting) {
		c.vars.putUtfString("sitting", sitting);
		if (c.room != null) {
			for (Conn u : rooms.get(c.room)) u.send("userVariablesUpdate", "user", c.info());
		}
	}

	private void lobby(Conn c, String cmd, SFSObject params) {
		if (cmd.equals("sit")) {
			setSitting(c, params.getUtfString("sitting"));
		} else if (cmd.equals("stand")) {
			setSitting(c, "NA");
		} else if (cmd.equals("cancel")) {
			c.waiting = null;
		} else if (cmd.equals("waitFriend")) {
			c.waiting = "friend";
		} else if (cmd.equals("createGame")) {
			for (Conn t : conns) {
				if (t != c && t.game == null && t.name != null && t.name.equals(params.getUtfString("targetId"))
						&& (!"NA".equals(t.vars.getUtfString("sitting")) || "friend".equals(t.waiting))) {
					startGame(t, c, params);
					return;
				}
			}
			c.ext("GAME_CREATE_FAILED", new SFSObject());
		} else if (cmd.equals("createRandom")) {
			String key = "random|" + params.get("chips") + "|" + params.get("pd");
			for (Conn t : conns) {
				if (t != c && t.game == null && key.equals(t.waiting)) {
					startGame(t, c, params);
					return;
				}
			}
			c.waiting = key;
		}
	}

	/** Both players move to a room of their own; the first one plays the first turn. */
	private void startGame(Conn first, Conn second, SFSObject params) {
		Game g = new Game(first, second, params);
		String room = "Game" + nextGame++;
		for (Conn p : g.players) {
			leaveRoom(p, null);
			p.game = g;
		}
		for (Conn p : g.players) enterRoom(p, room);
		for (Conn p : g.players) p.ext("INIT_GAME", new SFSObject());
		g.initTurn();
	}

	/** A duel: turns, dice and scores, by the rules of FarkleUtils. */
	private class Game {
		final Conn[] players;
		final int[] total = new int[2];
		final int[] values = new int[6];
		final int[] states = new int[6];
		final SFSObject settings;
		int turn;
		int turnScore;
		boolean farkle;

		Game(Conn first, Conn second, SFSObject settings) {
			players = new Conn[] { first, second };
			this.settings = settings;
		}

		void broadcast(String cmd, Object... kv) {
			SFSObject params = new SFSObject();
			params.putUtfString("user", players[turn].name);
			for (int i = 0 ; i < kv.length ; i += 2) params.put((String) kv[i], kv[i + 1]);
			for (Conn p : players) p.ext(cmd, params);
		}

		void initTurn() {
			Arrays.fill(states, 0);
			turnScore = 0;
			farkle = false;
			broadcast("INIT_TURN");
		}

		/** Marks the dice at these slots kept and adds their score to the turn. */
		void keep(SFSObject params) {
			ArrayList<Integer> kept = new ArrayList<Integer>();
			Object slots = params.get("keepDice");
			if (slots != null) {
				for (Object o : (List<?>) slots) {
					int pos = (Integer) o;
					if (states[pos] == 0) {
						states[pos] = 1;
						kept.add(values[pos]);
					}
				}
			}
			turnScore += FarkleUtils.score(kept).score;
		}

		void command(String cmd, SFSObject params) {
			if (cmd.equals("roll")) {
				keep(params);
				int free = 0;
				for (int s : states) if (s == 0) free++;
				if (free == 0) Arrays.fill(states, 0);
				ArrayList<Integer> thrown = new ArrayList<Integer>();
				ArrayList<Integer> dice = new ArrayList<Integer>();
				ArrayList<Integer> st = new ArrayList<Integer>();
				for (int i = 0 ; i < 6 ; i++) {
					if (states[i] == 0) {
						values[i] = nextDice.isEmpty() ? random.nextInt(6) + 1 : nextDice.remove(0);
						thrown.add(values[i]);
					}
					dice.add(values[i]);
					st.add(states[i]);
				}
				farkle = FarkleUtils.score(thrown).isFarkle;
				broadcast("ROLL", "diceValues", dice, "diceStates", st);
			} else if (cmd.equals("cash")) {
				keep(params);
				bank(farkle ? 0 : turnScore);
			} else if (cmd.equals("pdDouble")) {
				keep(params);
				int round = farkle ? 0 : 2 * turnScore;
				broadcast("PD_DOUBLE", "roundScore", round, "totalScore", total[turn] + round);
				bank(round);
			} else if (cmd.equals("pdUnfarkle")) {
				farkle = false;
				broadcast("PD_UNFARKLE");
			} else if (cmd.equals("pdNewSix")) {
				keep(params);
				Arrays.fill(states, 0);
				broadcast("PD_NEWSIX");
			}
		}

		/** Ends the turn with this score: CASH, then the game's end or the other player's turn. */
		void bank(int round) {
			total[turn] += round;
			broadcast("CASH", "roundScore", round, "totalScore", total[turn]);
			if (total[turn] >= WIN_SCORE) {
				end(players[turn], "END_SCORE", players);
			} else {
				turn = 1 - turn;
				initTurn();
			}
		}

		/** c scraps or leaves: the other player wins, and only they are told. */
		void leave(Conn c, String type) {
			Conn other = players[0] == c ? players[1] : players[0];
			c.game = null;
			if (type != null) end(other, type, new Conn[] { other });
		}

		void end(Conn winner, String type, Conn[] told) {
			SFSObject params = new SFSObject();
			params.putUtfString("winner", winner.name);
			params.putUtfString("type", type);
			for (Conn p : told) p.ext("GAME_END", params);
			for (Conn p : players) p.game = null;
		}
	}
}
