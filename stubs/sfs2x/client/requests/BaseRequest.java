package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Common part of the request stand-ins (written from this project's calls): the message that
 * SmartFox.send writes to the server, its type under "e".
 */
public class BaseRequest {
	public final SFSObject message = new SFSObject();

	protected BaseRequest(String type) {
		message.put("e", type);
	}
}
