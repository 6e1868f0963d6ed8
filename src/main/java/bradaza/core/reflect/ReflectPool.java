/*
 * Scans the classpath for each configured product and keeps the modules, services, plain classes,
 * cloud modules, systems, providers and provider implementations it finds in static lists for the
 * lookup methods. Scan handlers must be added before scan() runs, because scan() only reads them,
 * and the lookups read lists that scan() creates, so scan() has to finish first. Module instances
 * are built once, either all together by constructModuleInstance() or on demand by
 * getModuleInstance, and are cached in a copy-on-write list. Provider settings are registered
 * separately and kept in a map keyed by provider definition.
 */
package bradaza.core.reflect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import bradaza.core.BaseModule;
import bradaza.core.CloudContract;
import bradaza.core.ConfigManager;
import bradaza.core.BradazaApplication;
import bradaza.core.Provider;
import bradaza.core.ProviderSettings;
import bradaza.core.conf.ProductsConf;
import bradaza.core.exception.AppException;
import bradaza.core.util.JsonUtils;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternUtils;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;

/**
 * 反射的扫描结果
 */
public final class ReflectPool {
    /**
     * Guards creating module instances, so that two threads asking for the same module cannot both
     * build and init it; lookups that only read do not take it.
     */
    private static Object ModuleInstListLockObj = new Object();

    /**
     * Copy-on-write, so the unlocked lookup loops can iterate safely while another thread adds an
     * instance under the lock.
     */
    private static List<ReflectModuleInst> ModulesInstList = new CopyOnWriteArrayList<>();

    /**
     * Null until scan() runs. Its being non-null is how scan() knows it has already run; the other
     * three lists below are created at the same moment.
     */
    private static List<ReflectModuleDefine> ModuleDefineList;
    private static List<Class> ClassList;
    private static List<ReflectSystemDefine> SystemDefineList;
    private static List<ReflectModuleDefine> CloudModuleClassList;

    /**
     * A plain HashMap. ReflectProviderDefine does not override equals or hashCode, so entries are
     * found only by the same definition object.
     */
    private static Map<ReflectProviderDefine, ProviderSettings> providerSettingsMap = new HashMap<>();
    /**
     * Handlers are consulted in the order they were added, and the first one that returns non-null
     * wins.
     */
    private static List<ScanModuleHandler> ScanModuleHandlers = new ArrayList<>();
    private static List<ScanServiceHandler> ScanServiceHandlers = new ArrayList<>();

    /**
     * 添加扫包时候的模块处理器
     *
     * @param handler 模块处理器
     */
    public static void addScanModuleHandler(ScanModuleHandler handler) {
        ScanModuleHandlers.add(handler);
    }

    /**
     * 添加扫包时候的服务处理器
     *
     * @param handler 服务处理器
     */
    public static void addScanServiceHandler(ScanServiceHandler handler) {
        ScanServiceHandlers.add(handler);
    }


    /**
     * 扫指定包名相关的类
     *
     * @throws Exception 扫描异常
     */
    public static void scan() throws Exception {
        // Once ModuleDefineList exists, later calls return at once, so the scan runs only once per
        // process.
        if (ModuleDefineList != null) {
            return;
        }
        SystemDefineList = new ArrayList<>();
        ModuleDefineList = new ArrayList<>();
        ClassList = new ArrayList<>();

        CloudModuleClassList = new ArrayList<>();

        // 准备类路径资源的扫描器
        ResourceLoader resourceLoader = new DefaultResourceLoader();
        ResourcePatternResolver resolver = ResourcePatternUtils.getResourcePatternResolver(resourceLoader);
        CachingMetadataReaderFactory factory = new CachingMetadataReaderFactory(resourceLoader);

        // Products come from ProductsConf; a missing conf, a null array or an empty array all end
        // in AppException before any class is loaded.
        String[] products = null;
        ProductsConf productsConf = ConfigManager.getConf(ProductsConf.class);
        if (productsConf != null){
            products = productsConf.getProducts();
        }

        if(products == null || products.length == 0){
            throw new AppException("没有可以加载的产品");
        }

        // Products are scanned in configured order, and each call appends to the shared lists.
        for (String product : products) {
            scan4Product(resolver, factory, product);
        }
        // Providers are found among the classes kept above, then their implementations.
        scanProvider();
        // Must come after scanProvider(), because it matches classes against the providers that
        // scanProvider() put into SystemDefineList.
        scanProviderImplement();
    }

    private static void scan4Product(ResourcePatternResolver resolver, MetadataReaderFactory factory, String product) {
        String classPathCore = String.format("classpath*:%s/core/**/*.class", product);
        Resource[] resources = null;
        // If resolving the pattern fails, the stack trace is printed and resources stays null, so
        // this product adds nothing.
        try {
            resources = resolver.getResources(classPathCore);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        List<ReflectModuleDefine> moduleDefineList = new ArrayList<>();
        List<Class<?>> classList = new ArrayList<>();
        if (resources != null) {
            for (Resource r : resources) {
                try {
                    MetadataReader reader = factory.getMetadataReader(r);
                    String className = reader.getClassMetadata().getClassName();
                    // Loading initializes the class. Any class that fails to load or to resolve is
                    // skipped silently by the catch below.
                    Class<?> tClass = Class.forName(className);

                    ReflectModuleDefine moduleDefine = null;
                    for (ScanModuleHandler handler : ScanModuleHandlers) {
                        moduleDefine = handler.resolve(tClass);

                        if (moduleDefine != null) {
                            System.out.println(String.format("发现模块%s", moduleDefine.toString()));
                            moduleDefineList.add(moduleDefine);
                            break;
                        }
                    }
                    // A class that no handler claims is kept as a plain class. With no module
                    // handlers registered, every class ends up here.
                    if (moduleDefine == null) {
                        classList.add(tClass);
                    }
                } catch (Exception ex) {
                    // ignore
                }
            }
        }

        // 第二步：到相关的核心类查找业务的类
        for (Class<?> itemClass : classList) {
            // Only modules of the current product are tried. The break below stops at the first
            // service found, so a class becomes at most one service in at most one module.
            for (ReflectModuleDefine moduleDefine : moduleDefineList) {
                ReflectServiceDefine serviceDefine = null;
                for (ScanServiceHandler handler : ScanServiceHandlers) {
                    serviceDefine = handler.resolve(moduleDefine, itemClass);
                    if (serviceDefine != null) {
                        System.out.println(String.format("发现服务%s", serviceDefine.toString()));
                        moduleDefine.getServiceDefineList().add(serviceDefine);
                        break;
                    }
                }

                if (serviceDefine != null) {
                    break;
                }
            }
        }

        // Every class that is no module is kept, and belongs to the first module whose package
        // prefix it has. A module holding a cloud contract interface is a cloud module.
        ClassList.addAll(classList);
        for (Class<?> itemClass : classList) {
            for (ReflectModuleDefine moduleDefine : moduleDefineList) {
                // A plain startsWith test on the full class name, so the first module in scan
                // order whose prefix matches takes the class.
                if (itemClass.getName().startsWith(moduleDefine.getPackagePrefixForClass())) {
                    moduleDefine.getClassList().add(itemClass);
                    // The contains check keeps a module from being added to the cloud list twice
                    // when it holds several contract interfaces.
                    if (itemClass.isInterface() && CloudContract.class.isAssignableFrom(itemClass)
                            && !CloudModuleClassList.contains(moduleDefine)) {
                        CloudModuleClassList.add(moduleDefine);
                    }
                    break;
                }
            }
        }

        // This product's modules are published only after their class and service lists are
        // filled.
        ModuleDefineList.addAll(moduleDefineList);
    }

    /**
     * Each call creates a new DefaultResourceLoader and returns its class loader, which is
     * Spring's default class loader, normally the thread context loader.
     */
    public static ClassLoader getClassLoader() {
        DefaultResourceLoader resourceLoader = new DefaultResourceLoader();
        return resourceLoader.getClassLoader();
    }

    private static void scanProvider() {
        // step1:到所有的类中寻找以Provider结尾的类
        for (int index = 0; index < ClassList.size(); index++) {
            Class classItem = ClassList.get(index);
            if (!classItem.getSimpleName().endsWith(Provider.Suffix)) {
                continue;
            }

            try {
                Provider provider = (Provider) classItem.getAnnotation(Provider.class);
                if (provider == null) {
                    continue;
                }

                String[] packageArr = classItem.getPackage().getName().split("\\.");
                // For example, package a.core.order.provider passes, with system "order";
                // a.core.provider has three segments and is skipped with a message.
                if (packageArr.length != 4 || !packageArr[packageArr.length - 1].equalsIgnoreCase("Provider")) {
                    System.out.println(String.format("%s的包名格式不正确,正确格式为sunboxsoft.core.{System}.provider",
                            classItem.getName()));
                    continue;
                }
                // The system name is the segment just before "provider", and it is looked up
                // case-insensitively.
                String systemName = packageArr[packageArr.length - 2];
                ReflectSystemDefine systemDefine = getOrCreateSystem(systemName);

                ReflectProviderDefine providerDefine =
                        new ReflectProviderDefine(
                                systemDefine,
                                classItem);
                systemDefine.getProviderDefineList().add(providerDefine);
                System.out.println(String.format("发现Provider:%s", classItem.getName()));
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Scans one fixed provider package pattern, separate from the product packages, and records
     * every class assignable to a known provider. A class that implements several providers is
     * recorded under each of them.
     */
    private static void scanProviderImplement() {

        ResourceLoader resourceLoader = new DefaultResourceLoader();
        ResourcePatternResolver resolver = ResourcePatternUtils.getResourcePatternResolver(resourceLoader);
        CachingMetadataReaderFactory factory = new CachingMetadataReaderFactory(resourceLoader);

        String classPathCore = "classpath*:sunboxsoft/provider/**/*.class";
        Resource[] resources = null;

        // A resolution failure prints the stack trace and returns, which leaves every provider
        // without implementations.
        try {
            resources = resolver.getResources(classPathCore);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        if (resources == null) {
            return;
        }

        for (Resource resource : resources) {
            try {
                MetadataReader reader = factory.getMetadataReader(resource);
                String className = reader.getClassMetadata().getClassName();
                Class tClass = Class.forName(className);

                for (ReflectSystemDefine systemDefine : SystemDefineList) {
                    for (ReflectProviderDefine providerDefine : systemDefine.getProviderDefineList()) {
                        // 找其实现
                        if (providerDefine.getProviderClass().isAssignableFrom(tClass)) {
                            ReflectProviderImplementDefine implementDefine =
                                    new ReflectProviderImplementDefine(providerDefine, tClass);
                            System.out.println(
                                    String.format("找到了Provider:%s的实现:%s,配置类型:%s",
                                            providerDefine.getProviderClass().getName(),
                                            implementDefine.getImplementClass().getName(),
                                            providerDefine.getSettingsClass() == null
                                                    ? "无"
                                                    : providerDefine.getSettingsClass().getName())
                            );
                            providerDefine.getImplementDefineList().add(implementDefine);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * The match ignores case, so "Order" and "order" share one system, and the spelling seen first
     * is kept.
     */
    private static ReflectSystemDefine getOrCreateSystem(String systemName) {
        for (ReflectSystemDefine systemDefine : SystemDefineList) {
            if (systemDefine.getSystemName().equalsIgnoreCase(systemName)) {
                return systemDefine;
            }
        }
        ReflectSystemDefine systemDefine = new ReflectSystemDefine(systemName);
        SystemDefineList.add(systemDefine);
        return systemDefine;
    }

    /**
     * 初始化模块的实例
     */
    public static void constructModuleInstance() {
        // Creates and inits once an instance of every scanned module. A module whose init()
        // throws is logged and skipped, and the remaining modules still start.
        for (ReflectModuleDefine moduleDefine : ModuleDefineList) {
            try {
                // 初始化各个模块的实例
                getModuleInstance(moduleDefine.getProduct(), moduleDefine.getSystemName(),
                        moduleDefine.getModuleName(), moduleDefine.getType());
            } catch (Exception ex) {
                BradazaApplication.getLog().error(String.format("模块:%s启动失败", moduleDefine.getModuleName()), ex);
            }
        }
    }

    /**
     * 获得指定类的模块说明
     *
     * @param tClass 指定的类
     * @return 获得模块描述
     */
    public static ReflectModuleDefine getModuleDefine(Class tClass) {
        // First looks for a class that the scan assigned to a module. Classes that are not in any
        // module's list, such as the module classes themselves, fall through to the package-prefix
        // match below.
        for (ReflectModuleDefine moduleDefine : ModuleDefineList) {
            for (Class classInModule : moduleDefine.getClassList()) {
                if (classInModule == tClass) {
                    return moduleDefine;
                }
            }
        }

        for (ReflectModuleDefine moduleDefine : ModuleDefineList) {
            if (tClass.getPackage().getName().startsWith(moduleDefine.getPackagePrefixForClass())) {
                return moduleDefine;
            }
        }

        return null;
    }

    /**
     * 获得指定的模块
     *
     * @param product 产品
     * @param system 系统
     * @param module 模块
     * @return 模块说明
     */
    public static ReflectModuleDefine getModuleDefine(String product, String system, String module) {
        // All three parts are compared case-insensitively, and the first match in scan order is
        // returned.
        for(ReflectModuleDefine moduleDefine : ModuleDefineList) {
            if(moduleDefine.getProduct().equalsIgnoreCase(product)
                    && moduleDefine.getSystemName().equalsIgnoreCase(system)
                    && moduleDefine.getModuleName().equalsIgnoreCase(module)) {
                return moduleDefine;
            }
        }
        return null;
    }

    /**
     * 获得指定系统的所有模块
     * @param product 产品
     * @param system 系统
     * @return 模块列表
     */
    public static List<ReflectModuleDefine> getModuleDefineList(String product, String system) {
        // Returns a new list on each call, which is empty when nothing matches.
        List<ReflectModuleDefine> moduleDefines = new ArrayList<>();
        for(ReflectModuleDefine moduleDefine : ModuleDefineList) {
            if(moduleDefine.getProduct().equalsIgnoreCase(product)
                    && moduleDefine.getSystemName().equalsIgnoreCase(system)) {
                moduleDefines.add(moduleDefine);
            }
        }
        return moduleDefines;
    }

    /**
     * 查找扫包找到的所有类
     *
     * @return 类列表
     * @throws Exception 扫包异常
     */
    public static List<Class> listAllClass() throws Exception {
        // Returns the internal list itself, not a copy; it is null before scan().
        return ClassList;
    }

    public static List<ReflectModuleDefine> getModuleDefineList() {
        return ModuleDefineList;
    }

    /**
     * 获取指定类的实例
     *
     * @param tClass 类对象
     * @param <T>    类的类型
     * @return 指定类的实例
     */
    public static <T> T getInstance(Class<T> tClass) {
        // Only looks up existing instances through the single-argument overload below, so a module
        // that has not been constructed yields null instead of being created.
        ReflectModuleDefine moduleDefine = getModuleDefine(tClass);
        if (moduleDefine == null) {
            return null;
        }

        ReflectModuleInst moduleInst = getModuleInstance(moduleDefine);
        if (moduleInst == null) {
            return null;
        }

        return moduleInst.getInstance(tClass);
    }

    /**
     * 获得指定的模块的实例
     *
     * @param product 产品
     * @param system 系统
     * @param module 模块
     * @param tClass 类型
     * @param <T>    类型
     * @return 实例
     * @throws Exception 获得模块实例异常
     */
    public static <T> ReflectModuleInst getModuleInstance(String product, String system, String module, Class<T> tClass)
            throws Exception {
        // Fast path without the lock. Most calls after startup end here.
        for (ReflectModuleInst moduleInst : ModulesInstList) {
            if (moduleInst.getModuleDefine().getType() == tClass
                    && moduleInst.getProduct().equalsIgnoreCase(product)
                    && moduleInst.getSystem().equalsIgnoreCase(system)
                    && moduleInst.getModule().equalsIgnoreCase(module)) {
                return moduleInst;
            }
        }

        // Checks again under the lock, because another thread may have created the instance after
        // the fast-path loop.
        synchronized (ModuleInstListLockObj) {
            // 判断是否创建了
            for (ReflectModuleInst moduleInst : ModulesInstList) {
                if (moduleInst.getModuleDefine().getType() == tClass
                        && moduleInst.getProduct().equalsIgnoreCase(product)
                        && moduleInst.getSystem().equalsIgnoreCase(system)
                        && moduleInst.getModule().equalsIgnoreCase(module)) {
                    return moduleInst;
                }
            }

            // 没创建，则创建
            ReflectModuleDefine existModuleDefine = null;
            // The definition must match the requested type by identity, as well as the three names
            // ignoring case.
            for (ReflectModuleDefine moduleDefine : ModuleDefineList) {
                if(moduleDefine.getType() == tClass
                        && moduleDefine.getProduct().equalsIgnoreCase(product)
                        && moduleDefine.getSystemName().equalsIgnoreCase(system)
                        && moduleDefine.getModuleName().equalsIgnoreCase(module)) {
                    existModuleDefine = moduleDefine;
                    break;
                }
            }

            if (existModuleDefine == null) {
                throw new Exception(String.format("未发现系统:%s模块:%s", system, module));
            }

            // setDefine() runs before init(), so code in init() can use the log and the name.
            BaseModule instance = (BaseModule) existModuleDefine.getModuleClass().newInstance();
            instance.setDefine(existModuleDefine);
            instance.init();
            ReflectModuleInst moduleInst = new ReflectModuleInst(existModuleDefine, instance);
            ModulesInstList.add(moduleInst);
            return moduleInst;
        }
    }

    /**
     * 根据模块定义来找模块实例
     *
     * @param moduleDefine 模块定义
     * @return 模块的实例
     */
    public static ReflectModuleInst getModuleInstance(ReflectModuleDefine moduleDefine) {
        for (ReflectModuleInst moduleInstance : ModulesInstList) {
            // Product, system and module are matched, system and module case-sensitively; type is
            // ignored. The first instance in creation order is returned.
            if (moduleInstance.getProduct().equalsIgnoreCase(moduleDefine.getProduct())
                    && moduleInstance.getSystem().equals(moduleDefine.getSystemName())
                    && moduleDefine.getModuleName().equals(moduleInstance.getModule())) {
                return moduleInstance;
            }
        }
        return null;
    }

    /**
     * 根据定时任务的定义来获得模块实例
     *
     * @param jobDefine 定时任务定义
     * @return 模块实例
     */
    public static ReflectModuleInst getModuleInstance(ReflectJobDefine jobDefine) {
        for (ReflectModuleInst moduleInstance : ModulesInstList) {
            // The job module's product, and its system and name case-sensitively.
            if (moduleInstance.getProduct().equalsIgnoreCase(jobDefine.getModuleDefine().getProduct())
                    && moduleInstance.getSystem().equals(jobDefine.getModuleDefine().getSystemName())
                    && moduleInstance.getModule().equals(jobDefine.getModuleDefine().getModuleName())) {
                return moduleInstance;
            }
        }
        return null;
    }

    /**
     * 寻找云端的模块
     *
     * @param serviceContractClass 服务合约类型
     * @return 模块定义
     */
    public static ReflectModuleDefine getCloudModuleContract(
            Class serviceContractClass) {
        // Only modules marked as cloud during the scan are searched, and a module matches when the
        // contract interface is in its class list.
        for (ReflectModuleDefine moduleDefine : CloudModuleClassList) {
            if (moduleDefine.getClassList().contains(serviceContractClass)) {
                return moduleDefine;
            }
        }
        return null;
    }

    /**
     * 根据系统和模块名称获取模块合约
     *
     * @param systemName 系统名称
     * @param moduleName 模块名称
     * @return 模块定义
     */
    public static ReflectModuleDefine getCloudModuleContract(
            String systemName, String moduleName) {
        // Same search, but by names compared case-insensitively; the first match in scan order is
        // returned.
        for (ReflectModuleDefine moduleDefine : CloudModuleClassList) {
            if (moduleDefine.getSystemName().equalsIgnoreCase(systemName)
                    && moduleDefine.getModuleName().equalsIgnoreCase(moduleName)) {
                return moduleDefine;
            }
        }
        return null;
    }

    /**
     * 获得本地的客户端
     *
     * @param moduleContractDefine 模块定义
     * @param serviceContractClass 服务类型
     * @return 对应类型的客户端
     */
    public static <T> T getCloudClientFromLocal(ReflectModuleDefine moduleContractDefine, Class serviceContractClass) {
        // Picks the first class in the module's scan order that implements the contract and is not
        // the contract itself. Each call creates a new instance.
        Class serviceImplementClass = null;
        for (Class classInModule : moduleContractDefine.getClassList()) {
            if (classInModule != serviceContractClass
                    && serviceContractClass.isAssignableFrom(classInModule)) {
                serviceImplementClass = classInModule;
                break;
            }
        }
        // A failed instantiation prints the stack trace and returns null. A wrong T shows up only
        // at the caller's cast.
        if (serviceImplementClass != null) {
            try {
                Object instance = serviceImplementClass.newInstance();
                return (T) instance;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the system's live list, or null for an unknown system; the overload below returns an
     * empty list instead.
     */
    public static List<ReflectProviderDefine> getProviderDefineList(String systemName) {
        for (ReflectSystemDefine systemDefine : SystemDefineList) {
            if (systemDefine.getSystemName().equalsIgnoreCase(systemName)) {
                return systemDefine.getProviderDefineList();
            }
        }
        return null;
    }

    /**
     * 获取系统中所有的Provider
     *
     * @return 所有的Provider
     */
    public static List<ReflectProviderDefine> getProviderDefineList() {
        // Flattens the providers of every system into a new list, in system creation order.
        List<ReflectProviderDefine> providerDefines = new ArrayList<>();
        for (ReflectSystemDefine systemDefine : SystemDefineList) {
            providerDefines.addAll(systemDefine.getProviderDefineList());
        }
        return providerDefines;
    }

    public static ReflectProviderDefine getProviderDefine(Class providerClass) {
        ReflectProviderDefine providerDefine = null;
        // Each system compares by class identity, and the first system that knows the class
        // answers.
        for (ReflectSystemDefine systemDefine : SystemDefineList) {
            providerDefine = systemDefine.getProviderDefine(providerClass);
            if (providerDefine != null) {
                return providerDefine;
            }
        }
        return null;
    }

    /**
     * Replaces any earlier settings for the same definition. The debug line dereferences settings,
     * so settings must not be null.
     */
    public static void registerProviderSettings(ReflectProviderDefine providerDefine, ProviderSettings settings) {
        providerSettingsMap.put(providerDefine, settings);
        BradazaApplication.getLog().debug(
                "注册配置Provider:{}设置实现:{},value:{}",
                providerDefine.getProviderClass(),
                settings.getImplementDefine().getImplementClass(),
                JsonUtils.toJson(settings.getItemList()));
    }

    public static void unregisterProviderSettings(ReflectProviderDefine providerDefine) {
        providerSettingsMap.remove(providerDefine);
        BradazaApplication.getLog().debug(
                "移除配置Provider:{}",
                providerDefine.getProviderClass());
    }

    /**
     * Null when no settings are registered for this definition.
     */
    public static ProviderSettings getProviderSettings(ReflectProviderDefine providerDefine) {
        return providerSettingsMap.get(providerDefine);
    }
}
