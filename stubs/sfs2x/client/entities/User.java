package sfs2x.client.entities;

import sfs2x.client.entities.variables.UserVariable;

/**
 * Stand-in for the SmartFox client's User, written from this project's calls.
 */
public interface User {

	int getId();

	String getName();

	boolean isItMe();

	UserVariable getVariable(String name);
}
