/*
 * Describes a message queue connection. The factory stores the protocol code, type, host, port,
 * username and password as text, and the getters read them back. The MQ type is also kept in a
 * field, and getType returns that field rather than parsing text.
 */
package bradaza.core.conf;

import bradaza.core.NetProtocol;

public class MQConf extends BaseConf {

    public enum MQType {
        /**
         * The implementing class is named only as a string.
         */
        ActiveMQ("activemq", "sunboxsoft.component.mq.activemq.ActiveMQComponent"),;

        private String name;
        private String className;

        MQType(String name, String className) {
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

    public static String KeyType = "sunboxsoft.mq.type";
    public static String KeyPotocol = "sunboxsoft.mq.potocol";
    public static String KeyHost = "sunboxsoft.mq.host";
    public static String KeyPort = "sunboxsoft.mq.port";
    public static String KeyUsername = "sunboxsoft.mq.username";
    public static String KeyPassword = "sunboxsoft.mq.password";

    private MQType type;

    /**
     * Every argument must be non-null. Properties rejects null values, the port is boxed through
     * toString, and protocol is dereferenced for getCode.
     */
    public static MQConf buildWithActiveMQ(NetProtocol protocol, String host, Integer port, String username, String password) {
        MQConf conf = new MQConf();
        conf.type = MQType.ActiveMQ;
        conf.set(KeyPotocol, protocol.getCode());
        // toString on an enum gives its constant name, so "ActiveMQ" is stored here rather than
        // the getName value "activemq".
        conf.set(KeyType, conf.type.toString());
        conf.set(KeyHost, host);
        conf.set(KeyPort, port);
        conf.set(KeyUsername, username);
        conf.set(KeyPassword, password);
        return conf;
    }

    public MQType getType() {
        return type;
    }

    public NetProtocol getProtocol() {
        // The protocol is rebuilt from its stored code on each call.
        return NetProtocol.fromCode(getString(KeyPotocol));
    }

    public String getUsername() {
        return getString(KeyUsername);
    }

    public String getPassword() {
        return getString(KeyPassword);
    }

    public String getHost() {
        return getString(KeyHost);
    }

    public Integer getPort() {
        return getInteger(KeyPort);
    }
}
