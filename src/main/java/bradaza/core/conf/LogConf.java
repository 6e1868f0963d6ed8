/*
 * Holds a log location both as a field and under KeyLocation in its own Properties. It does not
 * extend BaseConf, so getProperties returns the live store itself, not a copy.
 */
package bradaza.core.conf;

import java.util.Properties;

public class LogConf {

    public static String KeyLocation = "sunboxsoft.log.location";

    private Properties properties;
    private String location;

    public LogConf() {
        properties = new Properties();
    }

    public static LogConf build(String location) {
        LogConf conf = new LogConf();
        conf.properties.setProperty(KeyLocation, location);
        conf.location = location;
        return conf;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getLocation() {
        return location;
    }
}
