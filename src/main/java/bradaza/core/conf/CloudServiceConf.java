/*
 * Records the module class that a cloud service belongs to and whether the service is enabled.
 * Both values are plain fields, and nothing is written to the inherited properties.
 */
package bradaza.core.conf;

import bradaza.core.BaseModule;

public class CloudServiceConf extends BaseConf {

    private Class moduleClass;
    private Boolean enabled;

    /**
     * This no-argument variant enables the service for BaseModule.class.
     */
    public static CloudServiceConf buildWithEnable() {
        CloudServiceConf conf = new CloudServiceConf();
        conf.moduleClass = BaseModule.class;
        conf.enabled = true;
        return conf;
    }

    public static CloudServiceConf buildWithEnable(Class serviceClass) {
        CloudServiceConf conf = new CloudServiceConf();
        conf.moduleClass = serviceClass;
        conf.enabled = true;
        return conf;
    }

    public static CloudServiceConf buildWithDisable(Class serviceClass) {
        CloudServiceConf conf = new CloudServiceConf();
        conf.moduleClass = serviceClass;
        conf.enabled = false;
        return conf;
    }

    public Class getModuleClass() {
        return moduleClass;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
