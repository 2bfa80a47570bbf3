package sfs2x.client.util;

/**
 * Stand-in for the SmartFox client's Base64 helper, written from this project's calls; hands on
 * to java.util.Base64.
 */
public class Base64 {

	public static String encodeBytes(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
