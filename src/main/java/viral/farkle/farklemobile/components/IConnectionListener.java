package viral.farkle.farklemobile.components;

/**
 * Callbacks for a connection attempt: one for failure, one for success.
 */
public interface IConnectionListener {
	public void onFoxConnectionError(); 
	public void onFoxConnected(); 
}
