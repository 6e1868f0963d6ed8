package bradaza.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtils {
    /**
     * Gives the first group of the first match, or null when nothing matches.
     */
    public static String find(String input, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(input);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }
}
