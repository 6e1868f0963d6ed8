/*
 * Describes how a cloud client reaches its services: locally through a module class, remotely at a
 * fixed server, or remotely through a locator class. Each factory records the mode code in the
 * properties. The mode, URL, module class and locator class are plain fields, and only the
 * factories set them. Readers must use getMode and getUrl, since these fields are never rebuilt
 * from the stored text.
 */
package bradaza.core.conf;

import bradaza.core.BaseModule;
import bradaza.core.util.StringUtils;

public class CloudClientConf extends BaseConf {

    public enum CloudClientMode {
        Local("local"), Remote("remote"), RemoteWithLocator("remote-locator"),;

        private String code;

        CloudClientMode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Matching is exact and case-sensitive, and an unknown or null code gives null.
         */
        public static CloudClientMode fromCode(String code) {
            if (Local.getCode().equals(code)) {
                return Local;
            }
            if (Remote.getCode().equals(code)) {
                return Remote;
            }
            if (RemoteWithLocator.getCode().equals(code)) {
                return RemoteWithLocator;
            }
            return null;
        }
    }

    public static String KeyMode = "sunboxsoft.cloud-client.mode";

    public static String KeyServerHttps = "sunboxsoft.cloud-client.server-https";
    public static String KeyServerHost = "sunboxsoft.cloud-client.server-host";
    public static String KeyServerPort = "sunboxsoft.cloud-client.server-port";
    public static String KeyServerContextPath = "sunboxsoft.cloud-client.server-context-path";

    public static String KeyServiceLocatorClass="sunboxsoft.cloud-client.server-locator-class";

    /**
     * These fields are not backed by properties, so they stay null unless the matching factory
     * sets them. For example, url is only set by buildWithRemote.
     */
    private CloudClientMode mode;
    private String url;
    private Class moduleClass;

    private Class locatorClass;

    public static CloudClientConf buildWithRemote(Boolean https, String serverHost, Integer serverPort, String contextPath) {
        CloudClientConf conf = new CloudClientConf();
        conf.mode = CloudClientMode.Remote;
        conf.set(KeyMode, conf.mode.getCode());
        conf.set(KeyServerHttps, https);
        conf.set(KeyServerHost, serverHost);
        conf.set(KeyServerPort, serverPort);
        // The context path is forced to end in "/", so "api" is stored and used as "api/". A null
        // or empty path leaves the key unset.
        if (!StringUtils.isNullOrEmpty(contextPath)) {
            if (!contextPath.endsWith("/")) {
                contextPath = String.format("%s/", contextPath);
            }
            conf.set(KeyServerContextPath, contextPath);
        }
        if (https) {
            if (StringUtils.isNullOrEmpty(contextPath)) {
                conf.url = String.format("https://%s:%d/", serverHost, serverPort);
            } else {
                conf.url = String.format("https://%s:%d/%s", serverHost, serverPort, contextPath);
            }
        } else {
            if (StringUtils.isNullOrEmpty(contextPath)) {
                conf.url = String.format("http://%s:%d/", serverHost, serverPort);
            } else {
                conf.url = String.format("http://%s:%d/%s", serverHost, serverPort, contextPath);
            }
        }
        // Remote mode always ties the client to BaseModule rather than a caller-chosen module.
        conf.moduleClass = BaseModule.class;
        return conf;
    }

    /**
     * The locator class is stored twice: its name as text under KeyServiceLocatorClass, and the
     * Class itself in a field. scopeClass becomes the module class.
     */
    public static <T> CloudClientConf buildWithRemoteLocator(Class scopeClass, Class<T> locatorClass) {
        CloudClientConf conf = new CloudClientConf();
        conf.mode = CloudClientMode.RemoteWithLocator;
        conf.set(KeyMode, conf.mode.getCode());
        conf.set(KeyServiceLocatorClass, locatorClass.getName());
        conf.locatorClass = locatorClass;
        conf.moduleClass = scopeClass;
        return conf;
    }

    /**
     * Local mode stores only the mode code and the module class. Server getters such as
     * getServerPort will then find no value.
     */
    public static CloudClientConf buildWithLocal(Class moduleClass) {
        CloudClientConf conf = new CloudClientConf();
        conf.mode = CloudClientMode.Local;
        conf.set(KeyMode, conf.mode.getCode());
        conf.moduleClass = moduleClass;
        return conf;
    }

    public CloudClientMode getMode() {
        return mode;
    }

    public String getServerHost() {
        return getString(KeyServerHost);
    }

    public Integer getServerPort() {
        return getInteger(KeyServerPort);
    }

    public Boolean getHttps() {
        return getBoolean(KeyServerHttps);
    }

    public String getContextPath() {
        return getString(KeyServerContextPath);
    }

    public Class getLocatorClass() {
        return locatorClass;
    }

    /**
     * Returns the constant 120 whatever the settings hold.
     */
    public int getAccessTokenExpires() {
        return 60 * 2;
    }

    public String getUrl() {
        return url;
    }

    public Class getModuleClass() {
        return moduleClass;
    }

}
