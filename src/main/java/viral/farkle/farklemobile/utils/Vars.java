/*
 * Holds app-wide constants plus two mutable static fields, screenWidth and screenHeight, which
 * stay 0 until other code assigns them.
 */
package viral.farkle.farklemobile.utils;

public class Vars {
    public static final String SERVER_URL = "http://farkle.example/";

    public static final String HELP_URL = SERVER_URL + "?a=help";
    public static final String PREFS_NAME = "prefs";

    public static final String STATIC_HASH = "STATIC_HASH_PLACEHOLDER";
    public static final String VERSION = "2.0.0001";

    public static int screenWidth;
    public static int screenHeight;

    /**
     * A single bit, 1 shifted left by 16, equal to 65536.
     */
    public static final int NO_ANIMATION = 0x00000001 << 16;

    public static final float FPS = 33f;

    public static final int WHEEL_OF_FORTUNE_NOTIFICATION = 1001;

}
