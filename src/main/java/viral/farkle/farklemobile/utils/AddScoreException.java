/*
 * Checked exception whose only payload is an int code, either CHEAT (0) or INVALID_CLIENT (1), and
 * no message is set.
 */
package viral.farkle.farklemobile.utils;

public class AddScoreException extends Exception{

	private static final long serialVersionUID = 1L;
	
	public final static int CHEAT = 0;
	
	public final static int INVALID_CLIENT = 1;	
	
	public int code;
	
	public AddScoreException(int code){
		this.code = code;
	}
	
}
