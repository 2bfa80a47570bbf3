package sfs2x.client.entities;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.variables.UserVariable;

/**
 * Stand-in for the SmartFox client's SFSUser, written from this project's calls. The client keeps
 * one instance per user id and refreshes vars from the server.
 */
public class SFSUser implements User {
	private final int id;
	private final String name;
	private final boolean me;
	public final SFSObject vars = new SFSObject();

	public SFSUser(int id, String name, boolean me) {
		this.id = id;
		this.name = name;
		this.me = me;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isItMe() {
		return me;
	}

	public UserVariable getVariable(String name) {
		return vars.containsKey(name) ? new UserVariable(vars.get(name)) : null;
	}
}
