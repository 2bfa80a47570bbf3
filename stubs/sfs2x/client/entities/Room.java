package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SmartFox client's Room, written from this project's calls: its users, who are
 * also its players.
 */
public class Room {
	public final String name;
	public final List<User> users = new ArrayList<User>();

	public Room(String name) {
		this.name = name;
	}

	public List<User> getUserList() {
		return new ArrayList<User>(users);
	}

	public List<User> getPlayerList() {
		return new ArrayList<User>(users);
	}
}
