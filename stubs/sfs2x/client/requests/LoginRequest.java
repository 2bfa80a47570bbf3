package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Stand-in for the SmartFox client's LoginRequest, written from this project's calls.
 */
public class LoginRequest extends BaseRequest {

	public LoginRequest(String userName, String password, String zoneName, SFSObject params) {
		super("login");
		message.put("name", userName);
		message.put("zone", zoneName);
		message.put("params", params);
	}
}
