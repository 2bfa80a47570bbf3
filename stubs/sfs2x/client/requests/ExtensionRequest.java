package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Stand-in for the SmartFox client's ExtensionRequest, written from this project's calls.
 */
public class ExtensionRequest extends BaseRequest {

	public ExtensionRequest(String cmd, SFSObject params) {
		super("ext");
		message.put("cmd", cmd);
		message.put("params", params);
	}
}
