/*
 * Pairs a module description with a live module instance and exposes the description's product,
 * system and module names. It also creates one instance per requested class on first use.
 * getInstance(Class) caches each created object in a plain HashMap.
 */
package bradaza.core.reflect;

import java.util.HashMap;
import java.util.Map;

import bradaza.core.BaseModule;

public class ReflectModuleInst {
    private BaseModule instance;
    private Map<Class, Object> instanceMap = new HashMap<Class, Object>();
    private ReflectModuleDefine moduleDefine;

    public ReflectModuleInst(ReflectModuleDefine moduleDefine, BaseModule instance) {
        this.instance = instance;
        this.moduleDefine = moduleDefine;
    }

    public ReflectModuleDefine getModuleDefine() {
        return this.moduleDefine;
    }

    public String getProduct() {
        return this.moduleDefine.getProduct();
    }

    public String getSystem() {
        return this.moduleDefine.getSystemName();
    }

    public String getModule() {
        return this.moduleDefine.getModuleName();
    }

    public BaseModule getInstance() {
        return this.instance;
    }

    public <T> T getInstance(Class<T> tClass) {
        if (this.instanceMap.containsKey(tClass)) {
            return (T) this.instanceMap.get(tClass);
        }
        try {
            T instance = tClass.newInstance();
            this.instanceMap.put(tClass, instance);
            return instance;
        } catch (Exception ex) {
            // Any failure to construct, such as a missing no-argument constructor, returns null
            // and stores nothing, so the next call tries again.
            return null;
        }
    }
}
