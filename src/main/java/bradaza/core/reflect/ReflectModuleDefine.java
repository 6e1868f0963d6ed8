/*
 * Holds one module's identity (product, system, name, type and class) and the service, view and
 * job descriptions kept for it. It also creates service and view instances on demand.
 * createService and createView follow the same steps. They look for a cached instance by name,
 * ignoring case and without locking. Then, under a lock for that map, they check again, find the
 * description with that short name, build its class with the no-argument constructor and cache the
 * result. Each name therefore yields one shared instance per module. The getters return the lists
 * themselves, not copies.
 */
package bradaza.core.reflect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReflectModuleDefine {
    private String system;
    private String moduleName;
    private Class moduleClass;
    private String product;
    private Object serviceDefineListLockObj = new Object();
    private List<ReflectServiceDefine> serviceDefineList;
    private List<ReflectJobDefine> jobDefineList;
    private final Object serviceMapLockObj = new Object();
    /**
     * Keyed by the name as first requested, so lookups scan the entries and compare keys ignoring
     * case instead of calling get.
     */
    private Map<String, Object> serviceMap = new ConcurrentHashMap<String, Object>();
    private Object viewDefineListLockObj = new Object();
    private List<ReflectViewDefine> viewDefineList = new ArrayList<ReflectViewDefine>();
    private final Object viewMapLockObj = new Object();
    private Map<String, Object> viewMap = new ConcurrentHashMap<String, Object>();
    private String shortName;
    private String packageOfView;
    private String packageOfService;
    private List<Class> classList = new ArrayList<Class>();
    private String packagePrefixForClass;
    private Class<?> type;

    public ReflectModuleDefine(String product, String system, String moduleName, Class<?> type, Class<?> moduleClass) {
        this.type = type;
        this.product = product;
        this.system = system;
        this.moduleName = moduleName;
        this.moduleClass = moduleClass;
        // For a module class in com.x, services are expected under com.x.service and views under
        // com.x.view, and packagePrefixForClass is "com.x.".
        this.packageOfService = String.format("%s.service", moduleClass.getPackage().getName());
        this.packageOfView = String.format("%s.view", moduleClass.getPackage().getName());
        this.jobDefineList = new ArrayList<ReflectJobDefine>();
        this.serviceDefineList = new ArrayList<ReflectServiceDefine>();
        this.packagePrefixForClass = String.format("%s.", this.moduleClass.getPackage().getName());
        this.shortName = moduleName;
    }

    public String getPackagePrefixForClass() {
        return this.packagePrefixForClass;
    }

    public List<ReflectServiceDefine> getServiceDefineList() {
        return this.serviceDefineList;
    }

    /**
     * Linear scan ignoring case that returns null when nothing matches; if two short names differ
     * only in case, the first in the list wins.
     */
    public ReflectServiceDefine getServiceDefine(String serviceShortName) {
        for (ReflectServiceDefine serviceDefine : this.serviceDefineList) {
            if (serviceDefine.getShortName().equalsIgnoreCase(serviceShortName)) {
                return serviceDefine;
            }
        }
        return null;
    }

    public List<ReflectViewDefine> getViewDefineList() {
        return this.viewDefineList;
    }

    /**
     * Same lookup as getServiceDefine, applied to the view list.
     */
    public ReflectViewDefine getViewDefine(String viewName) {
        for (ReflectViewDefine viewDefine : this.viewDefineList) {
            if (viewDefine.getShortName().equalsIgnoreCase(viewName)) {
                return viewDefine;
            }
        }
        return null;
    }

    public List<Class> getClassList() {
        return this.classList;
    }

    public String getModuleName() {
        return this.moduleName;
    }

    public String getSystemName() {
        return this.system;
    }

    public String getProduct() {
        return product;
    }

    public Class getType() {
        return this.type;
    }

    public Class getModuleClass() {
        return this.moduleClass;
    }

    public String getShortName() {
        return this.shortName;
    }

    public Object createService(String name) throws Exception {
        // 直接从已创建的map中查找
        for (Map.Entry<String, Object> entry : this.serviceMap.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        // 通过反射来创建
        synchronized (this.serviceMapLockObj) {
            // 二次检查
            for (Map.Entry<String, Object> entry : this.serviceMap.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue();
                }
            }
            // 在描述列表中查找服务
            for (ReflectServiceDefine serviceDefine : this.serviceDefineList) {
                if (serviceDefine.getShortName().equalsIgnoreCase(name)) {
                    // newInstance needs an accessible no-argument constructor; any exception it
                    // throws reaches the caller and nothing is cached.
                    Object serviceInst = serviceDefine.getServiceClass().newInstance();
                    // Stored under the requested spelling, for example "user" even when the short
                    // name is "User"; a later "USER" still finds it through the scan that ignores
                    // case.
                    this.serviceMap.put(name, serviceInst);
                    return serviceInst;
                }
            }
        }
        // Reached when no description matches; since nothing is cached for a miss, every such call
        // repeats the search.
        throw new Exception(String.format("未发现服务:%s", name));
    }

    /**
     * Mirrors createService for the view map and view descriptions, using its own lock so creating
     * services and creating views do not block each other.
     */
    public Object createView(String name) throws Exception {
        // 直接从已创建的map中查找
        for (Map.Entry<String, Object> entry : this.viewMap.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        // 通过反射来创建
        synchronized (this.viewMapLockObj) {
            // 二次检查
            for (Map.Entry<String, Object> entry : this.viewMap.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue();
                }
            }
            // 在描述列表中查找视图
            for (ReflectViewDefine viewDefine : this.viewDefineList) {
                if (viewDefine.getShortName().equalsIgnoreCase(name)) {
                    Object viewInst = viewDefine.getViewClass().newInstance();
                    this.viewMap.put(name, viewInst);
                    return viewInst;
                }
            }
        }
        throw new Exception(String.format("未发现视图:%s", name));
    }

    public List<ReflectJobDefine> getJobDefineList() {
        return this.jobDefineList;
    }

    @Override
    public String toString() {
        // Type's simple name, module name, then the module class's full name, for example
        // "(Foo)order(com.x.OrderModule)".
        return String.format("(%s)%s(%s)", type.getSimpleName(), this.moduleName, this.moduleClass.getName());
    }
}
