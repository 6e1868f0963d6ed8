/*
 * Converts configuration-style strings into a boolean or an int.
 */
package bradaza.core.util;

public class ConvertUtil {
    public static boolean stringToBoolean(String value) {
        // Only "1" and "true", in any letter case, give true; null and every other string give
        // false.
        if (!("1".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value))) {
            return false;
        }
        return true;
    }

    public static Object stringToType(String value, Class targetClass) {
        // Only int and Integer targets are parsed, and text that is not a number throws
        // NumberFormatException. Every other class gets the string back unchanged.
        if (targetClass == int.class || targetClass == Integer.class) {
            return Integer.parseInt(value);
        } else {
            return value;
        }
    }
}
