/*
 * Selects an ID generator and its parameters. The factory stores the type name, the implementing
 * class name and a parameter string as text. getType maps the stored name back to the enum.
 */
package bradaza.core.conf;

public class IdGeneratorConf extends BaseConf {

    public enum Type {
        /**
         * The class is named only as a string, so nothing here checks that it exists.
         */
        Snowflake("Snowflake", "bradaza.core.component.idGenerator.SnowflakeIdGeneratorComponent");
        private String name;
        private String className;

        Type(String name, String className) {
            this.name = name;
            this.className = className;
        }

        public String getName() {
            return name;
        }

        public String getClassName() {
            return className;
        }
    }

    private static String KeyIdGeneratorType = "bradaza.id-generator.type";
    private static String KeyIdGeneratorClass = "bradaza.id-generator.class";
    private static String KeyParams = "bradaza.id-generator.params";

    private IdGeneratorConf() {
    }

    public static IdGeneratorConf buildWithSnowflake(long workerId, long dataCenterId) {
        IdGeneratorConf conf = new IdGeneratorConf();
        conf.set(KeyIdGeneratorType, Type.Snowflake.name);
        conf.set(KeyIdGeneratorClass, Type.Snowflake.className);
        // Parameters are encoded as query-style pairs; for example, workerId 1 and dataCenterId 2
        // give "workerId=1&dataCenterId=2".
        conf.set(KeyParams, String.format("workerId=%d&dataCenterId=%d", workerId, dataCenterId));
        return conf;
    }

    public Type getType() {
        String typeString = getString(KeyIdGeneratorType);
        // Matching is exact, and any other stored name, or none, gives null.
        if (Type.Snowflake.name.equals(typeString)) {
            return Type.Snowflake;
        }
        return null;
    }

    public String getParams() {
        return getString(KeyParams);
    }
}
