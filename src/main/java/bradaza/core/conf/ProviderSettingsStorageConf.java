/*
 * Chooses where provider settings are kept: in a directory or in an implementation class. Each
 * factory writes the type code, plus either the directory or the class name, as text. The type and
 * the Class object are also kept in fields, and the getters return these fields.
 */
package bradaza.core.conf;

public class ProviderSettingsStorageConf extends BaseConf {

    public static String KeyType = "sunboxsoft.provider-settings-storage.type";
    public static String KeyDirectory = "sunboxsoft.provider-settings-storage.directory";
    public static String KeyImplement = "sunboxsoft.provider-settings-storage.implement";

    /**
     * Both fields are set only by the factories. getType and getImplementClass do not parse the
     * stored text.
     */
    private Type type;
    private Class implementClass;

    public enum Type {
        Implement("implement"), Directory("directory"),;

        private String code;

        Type(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Matching is exact and case-sensitive, and unknown or null codes give null.
         */
        public static Type fromCode(String code) {
            if (Directory.getCode().equals(code)) {
                return Directory;
            } else if (Implement.getCode().equals(code)) {
                return Implement;
            } else {
                return null;
            }
        }
    }

    public static ProviderSettingsStorageConf buildWithDirectory(String directory) {
        ProviderSettingsStorageConf conf = new ProviderSettingsStorageConf();
        conf.type = Type.Directory;
        conf.set(KeyType, conf.type.getCode());
        conf.set(KeyDirectory, directory);
        return conf;
    }

    /**
     * The class name is stored as text alongside the Class object. This makes the choice visible
     * through the inherited properties.
     */
    public static ProviderSettingsStorageConf buildWithImplement(Class implementClass) {
        ProviderSettingsStorageConf conf = new ProviderSettingsStorageConf();
        conf.type = Type.Implement;
        conf.implementClass = implementClass;
        conf.set(KeyType, conf.type.getCode());
        conf.set(KeyImplement, implementClass.getName());
        return conf;
    }

    public Type getType() {
        return type;
    }

    public Class getImplementClass() {
        return implementClass;
    }

    /**
     * A conf built with buildWithImplement has no directory, so this returns null.
     */
    public String getDirectory() {
        return getString(KeyDirectory);
    }
}
