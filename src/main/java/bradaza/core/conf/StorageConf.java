/*
 * Describes file storage, and the directory mode is the only one. The factory stores the mode code
 * and the directory as text and keeps the mode in a field. getMode returns the field, and
 * getDirectory reads the stored text.
 */
package bradaza.core.conf;

public class StorageConf extends BaseConf {

    public static String KeyMode = "sunboxsoft.storage.mode";
    public static String KeyDirectory = "sunboxsoft.storage.directory";

    private StorageMode mode;

    public enum StorageMode {
        Directory("directory"),;

        private String code;

        StorageMode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Only the exact code "directory" maps to a mode. Anything else, including null, gives
         * null.
         */
        public static StorageMode fromCode(String code) {
            if (Directory.getCode().equals(code)) {
                return Directory;
            } else {
                return null;
            }
        }
    }

    public static StorageConf buildWithDirectory(String directory) {
        StorageConf conf = new StorageConf();
        conf.mode = StorageMode.Directory;
        conf.set(KeyMode, conf.mode.getCode());
        conf.set(KeyDirectory, directory);
        return conf;
    }

    /**
     * Returns the field set by the factory rather than parsing KeyMode.
     */
    public StorageMode getMode() {
        return mode;
    }

    public String getDirectory() {
        return getString(KeyDirectory);
    }

}
