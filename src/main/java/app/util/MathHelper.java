/*
 * Checks that a string looks like a plain decimal and compares it to a lower bound.
 */
package app.util;

public class MathHelper {
    public static boolean isNumeric(String str)
    {
        if(str == null)
            return false;
        // Optional minus, digits, optional point, digits: "-3.5" and "7." pass, "1e3" and "+2"
        // fail.
        return str.matches("[-]?\\d*\\.?\\d*");
    }

    public static boolean validNumber(String str, float param) {
        if (!isNumeric(str))
            return false;
        // the pattern also accepts "", "-" and "." which cannot be parsed
        try {
            return (Float.parseFloat(str) >= param);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
