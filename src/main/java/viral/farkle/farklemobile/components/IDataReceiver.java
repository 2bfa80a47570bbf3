package viral.farkle.farklemobile.components;

/**
 * Receives replies by action name: data on success, a server error with its code, or a connection
 * failure.
 */
public interface IDataReceiver {
	void onDataReceived(String action, String data);
	void onDataError(String data, int code, String message, String action);
	void onIOError(String action);
}
