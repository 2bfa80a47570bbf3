package sfs2x.client.requests;

/**
 * Stand-in for the SmartFox client's LeaveRoomRequest (leaves the current room), written from
 * this project's calls.
 */
public class LeaveRoomRequest extends BaseRequest {

	public LeaveRoomRequest() {
		super("leave");
	}
}
