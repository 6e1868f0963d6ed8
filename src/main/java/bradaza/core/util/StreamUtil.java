package bradaza.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class StreamUtil {
    /**
     * Reads the stream to its end as UTF-8 text; the stream is left open for the caller.
     */
    public static String readAllText(InputStream inputStream) throws IOException {
        return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
    }
}
