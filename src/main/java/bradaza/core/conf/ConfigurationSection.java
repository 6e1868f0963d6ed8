/*
 * Groups the confs of one conf class by module class. addConf replaces any earlier conf registered
 * for the same class. getConf returns null for a class that was never registered.
 */
package bradaza.core.conf;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationSection<T> {
    private Class<T> confClass;
    private Map<Class<T>, T> scopeMap;

    public ConfigurationSection(Class<T> confClass) {
        scopeMap = new HashMap<>();
        this.confClass = confClass;
    }

    public Class<T> getConfClass() {
        return confClass;
    }

    public void addConf(Class<T> moduleClass, T conf) {
        scopeMap.put(moduleClass, conf);
    }

    public T getConf(Class<T> moduleClass) {
        return scopeMap.get(moduleClass);
    }

    @Override
    public String toString() {
        // Reports the conf class name and the number of registered modules, e.g.
        // "x.CacheConf,size:2".
        return String.format("%s,size:%d", confClass.getName(), scopeMap.entrySet().size());
    }
}
