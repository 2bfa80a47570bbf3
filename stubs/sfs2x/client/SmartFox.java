package sfs2x.client;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.requests.BaseRequest;
import standin.Wire;

/**
 * Stand-in for the SmartFox 2X client, written from this project's calls. It talks to
 * standin.FoxServer over TCP in standin.Wire's format. Events are dispatched on the client's
 * reader thread to the listeners registered for their type; user entries in an event
 * ("user", "sender", "users") become this client's SFSUser objects, one per user id.
 */
public class SmartFox {
	private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();
	private final Map<Integer, SFSUser> users = new HashMap<Integer, SFSUser>();
	private volatile Socket socket;
	private DataOutputStream out;
	private SFSUser me;
	private int myId = -1;
	private Room lastRoom;

	public SmartFox(boolean debug) {
	}

	public synchronized void addEventListener(String type, IEventListener listener) {
		if (!listeners.containsKey(type)) listeners.put(type, new ArrayList<IEventListener>());
		if (!listeners.get(type).contains(listener)) listeners.get(type).add(listener);
	}

	public synchronized void removeEventListener(String type, IEventListener listener) {
		if (listeners.containsKey(type)) listeners.get(type).remove(listener);
	}

	public synchronized void removeAllEventListeners() {
		listeners.clear();
	}

	/** Connects on the calling thread; the "connection" event follows from the reader thread. */
	public void connect(String host, int port) {
		try {
			final Socket s = new Socket(host, port);
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			socket = s;
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					read(s);
				}
			});
			reader.setName("sfs reader");
			reader.start();
		} catch (Exception e) {
			fire("connection", "success", false);
		}
	}

	public boolean isConnected() {
		return socket != null;
	}

	public void send(BaseRequest request) {
		try {
			synchronized (out) {
				Wire.send(out, request.message);
			}
		} catch (Exception e) {
			// A broken connection is reported by the reader as connectionLost.
		}
	}

	/** Closes the socket; the reader then dispatches connectionLost. */
	public void disconnect() {
		Socket s = socket;
		socket = null;
		try {
			if (s != null) s.close();
		} catch (Exception e) {}
	}

	public User getMySelf() {
		return me;
	}

	public Room getLastJoinedRoom() {
		return lastRoom;
	}

	private void read(Socket s) {
		fire("connection", "success", true);
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (true) {
				SFSObject msg = (SFSObject) Wire.read(in);
				String type = (String) msg.remove("e");
				if (type.equals("login")) myId = ((SFSObject) msg.get("user")).getInt("id");
				toUser(msg, "user");
				toUser(msg, "sender");
				if (type.equals("login")) {
					me = (SFSUser) msg.get("user");
				} else if (type.equals("roomJoin")) {
					lastRoom = new Room((String) msg.get("room"));
					for (Object info : (List<?>) msg.get("users")) lastRoom.users.add(toUser((SFSObject) info));
					msg.put("room", lastRoom);
				} else if (lastRoom != null && lastRoom.name.equals(msg.get("room"))) {
					lastRoom.users.remove(msg.get("user"));
					if (type.equals("userEnterRoom")) lastRoom.users.add((User) msg.get("user"));
					msg.put("room", lastRoom);
				}
				dispatch(new BaseEvent(type, msg));
			}
		} catch (Exception e) {
			// closed by disconnect() or by the server
		}
		socket = null;
		fire("connectionLost", "reason", "closed");
	}

	private void toUser(SFSObject msg, String key) {
		if (msg.get(key) != null) msg.put(key, toUser((SFSObject) msg.get(key)));
	}

	/** The one SFSUser for this id, its variables replaced by the ones the server sent. */
	private SFSUser toUser(SFSObject info) {
		int id = info.getInt("id");
		SFSUser user = users.get(id);
		if (user == null) {
			user = new SFSUser(id, info.getUtfString("name"), id == myId);
			users.put(id, user);
		}
		user.vars.clear();
		user.vars.putAll((SFSObject) info.get("vars"));
		return user;
	}

	private void fire(String type, String key, Object value) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(key, value);
		dispatch(new BaseEvent(type, args));
	}

	private void dispatch(BaseEvent evt) {
		List<IEventListener> list;
		synchronized (this) {
			if (!listeners.containsKey(evt.getType())) return;
			list = new ArrayList<IEventListener>(listeners.get(evt.getType()));
		}
		for (IEventListener l : list) {
			try {
				l.dispatch(evt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
