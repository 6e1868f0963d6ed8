/*
 * String helpers used across the core: null and empty checks and camel-case splitting, plus shared
 * date-format patterns and constants for name suffixes.
 */
package bradaza.core.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
    /**
     * The literal text that isNullValueString tests for.
     */
    private static final String NullValueString = "null";

    //yyyy-MM-dd HH:mm:ss
    public static final String SimpleDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    //yyyy-MM-dd
    public static final String SimpleDateFormat = "yyyy-MM-dd";

    //包名service
    public static final String PackageOfService = "service";
    //Service后缀
    public static final String SuffixOfService = "Service";
    //View后缀
    public static final String SuffixOfView = "View";
    //Module后缀
    public static final String SuffixOfModule = "Module";

    //按照大写字母进行分割
    public static List<String> splitWithCamel(String value) {
        // Cuts before each uppercase letter but the first character: "userInfoView" gives
        // ["user", "Info", "View"], and "UserInfo" gives ["User", "Info"]. With no uppercase
        // letter, the whole string is returned.
        List<String> array = new ArrayList<>();
        int startIndex = 0;
        for (int index = 0; index < value.length(); index++) {
            if (index > 0 && Character.isUpperCase(value.charAt(index))) {
                array.add(value.substring(startIndex, index));
                startIndex = index;
            }
        }
        // Adds the last segment, so an empty string gives a list with one empty string in it.
        array.add(value.substring(startIndex));
        return array;
    }

    //根据第一个大写字母分割
    public static List<String> splitWithFirstCamel(String value) {
        // Splits once at the first uppercase letter, including index 0: "userInfoView" gives
        // ["user", "InfoView"] and "UserInfo" gives ["", "UserInfo"]. A string with no uppercase
        // letter gives an empty list.
        List<String> array = new ArrayList<>();
        for (int index = 0; index < value.length(); index++) {
            if (Character.isUpperCase(value.charAt(index))) {
                array.add(value.substring(0, index));
                array.add(value.substring(index, value.length()));
                break;
            }
        }

        return array;
    }

    /**
     * Whitespace counts as content, so " " is not empty.
     */
    public static boolean isNullOrEmpty(String value) {
        if (value == null) {
            return true;
        } else if (value.length() == 0) {
            return true;
        }
        return false;
    }

    //判断字符串值是否为null字符串，而非编程语言中的null
    public static boolean isNullValueString(String value) {
        // The comparison starts from the constant, so null input returns false. The match is
        // case-sensitive, so "NULL" returns false.
        if (StringUtils.NullValueString.equals(value)) {
            return true;
        }
        return false;
    }

    public static boolean isNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }
}
