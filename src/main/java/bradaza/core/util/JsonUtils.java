/*
 * Wraps one shared Jackson ObjectMapper that ignores unknown properties; toJson and fromJson turn
 * its checked exceptions into IllegalArgumentException, keeping the original message and cause.
 */
package bradaza.core.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON的序列化和反序列化，基于Jackson；出错时抛出非受检异常。
 */
public final class JsonUtils {
    /**
     * Unknown properties are skipped, so a result's derived "success" reads back without error.
     */
    private static final ObjectMapper Mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Returns the shared instance itself, so any configuration change made through it affects
     * every later toJson and fromJson call.
     */
    public static ObjectMapper getMapper() {
        return Mapper;
    }

    public static String toJson(Object value) {
        try {
            return Mapper.writeValueAsString(value);
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    public static <T> T fromJson(String json, Class<T> tClass) {
        try {
            return Mapper.readValue(json, tClass);
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }
}
