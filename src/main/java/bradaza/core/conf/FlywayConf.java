/*
 * Pairs a migration location with a DataSource, keeping each in a field and also in its own
 * Properties. The location goes in as a string property. The DataSource goes in through put, so
 * getProperty returns null for KeyDataSource, and callers must use get.
 */
package bradaza.core.conf;

import java.util.Properties;

import javax.sql.DataSource;

public class FlywayConf {

    public static String KeyLocation = "flyway.location";
    public static String KeyDataSource = "flyway.datasource";

    private Properties properties;
    private String location;
    private DataSource dataSource;

    public FlywayConf() {
        properties = new Properties();
    }

    public static FlywayConf build(DataSource dataSource, String location) {
        FlywayConf conf = new FlywayConf();
        conf.properties.setProperty(KeyLocation, location);
        conf.properties.put(KeyDataSource, dataSource);
        conf.dataSource = dataSource;
        conf.location = location;
        return conf;
    }

    public Properties getProperties() {
        return properties;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public String getLocation() {
        return location;
    }
}
