package sfs2x.client.requests;

/**
 * Stand-in for the SmartFox client's JoinRoomRequest, written from this project's calls.
 */
public class JoinRoomRequest extends BaseRequest {

	public JoinRoomRequest(String roomName) {
		super("join");
		message.put("room", roomName);
	}
}
