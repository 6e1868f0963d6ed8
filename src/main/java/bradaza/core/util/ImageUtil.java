/*
 * Deletes the file at a path and ignores both a missing file and a failed delete.
 */
package bradaza.core.util;

import java.io.File;

public class ImageUtil {
    public static void delete(String imagePath) {
        try {
            File file = new File(imagePath);
            file.delete();
        } catch (Exception ex) {
        }
    }
}
