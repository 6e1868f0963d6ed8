package bradaza.core.conf;

/**
 * Settings live under the bradaza.application keys. The int port is boxed and stored as decimal
 * text; getPort parses it back.
 */
public class ApplicationConf extends BaseConf {

    private static String KeyName = "bradaza.application.name";
    private static String KeyPort = "bradaza.application.port";

    private ApplicationConf() {

    }

    public static ApplicationConf build(String name, int port) {
        ApplicationConf conf = new ApplicationConf();
        conf.set(KeyName, name);
        conf.set(KeyPort, port);
        return conf;
    }

    public String getName() {
        return super.getString(KeyName);
    }

    public int getPort() {
        return super.getInteger(KeyPort);
    }
}
