/*
 * Linear searches that return the first element of a list or array for which the predicate returns
 * true, or null if none does.
 */
package bradaza.core.util;

import java.util.List;
import java.util.function.Function;

public class CollectionUtil {
    /**
     * A null result means no match, but it cannot be told apart from a matching element that is
     * itself null.
     */
    public static <T> T findOne(List<T> list, Function<T, Boolean> function) {
        for (T item : list) {
            if (function.apply(item).booleanValue()) {
                return item;
            }
        }
        return null;
    }

    public static <T> T findOne(T[] list, Function<T, Boolean> function) {
        // Unlike the List overload, this one returns null for a null or empty array instead of
        // failing.
        if (list == null || list.length == 0) {
            return null;
        }
        for (T item : list) {
            if (function.apply(item).booleanValue()) {
                return item;
            }
        }
        return null;
    }
}
