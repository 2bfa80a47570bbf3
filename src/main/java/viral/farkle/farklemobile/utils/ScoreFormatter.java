/*
 * Formats an int with a comma between groups of three digits and caches the results in a static
 * map.
 */
package viral.farkle.farklemobile.utils;

import java.util.HashMap;

public class ScoreFormatter {
    private static HashMap<Integer, String> cache = new HashMap<>();
    private static StringBuffer buffer = new StringBuffer();

    public static String format(int number) {
        String s = cache.get(number);
        if (s == null) {
            s = Integer.toString(number);
            // Values below 1000, negatives included, come back as plain digits and are not cached.
            if (number >= 1000) {
                buffer.setLength(0);
                // Reversing lets commas follow every third digit from the right: 1234567 becomes
                // 765,432,1, then 1,234,567; the last-index check stops a leading comma for
                // 123456.
                String[] t = buffer.append(s).reverse().toString().split("");
                s = "";
                for (int i = 0; i < t.length; i++) {
                    s += t[i];
                    if (i % 3 == 2 && t[i] != "-" && i != t.length - 1) s += ",";
                }
                buffer.setLength(0);
                s = buffer.append(s).reverse().toString();
                cache.put(number, s);
            }
        }
        return s;
    }
}
