package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Stand-in for the SmartFox client's PrivateMessageRequest, written from this project's calls.
 */
public class PrivateMessageRequest extends BaseRequest {

	public PrivateMessageRequest(String message, int recipientId, SFSObject params) {
		super("pm");
		this.message.put("message", message);
		this.message.put("to", recipientId);
		this.message.put("data", params);
	}

	public PrivateMessageRequest(String message, int recipientId) {
		this(message, recipientId, null);
	}
}
