/*
 * Holds configuration in static maps keyed by module class, with BaseModule.class as the shared
 * common entry. Raw Properties, Flyway settings and log settings each have a dedicated map. Any
 * other config type lives in a ConfigurationSection found by linear search over sectionList.
 * getConfig falls back from the given class to its module class from ReflectPool and then to
 * BaseModule, while the deprecated getters check one key only. getEnv reads the active profile
 * once and caches it.
 */
package bradaza.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import bradaza.core.conf.ConfigurationSection;
import bradaza.core.conf.FlywayConf;
import bradaza.core.conf.LogConf;
import bradaza.core.reflect.ReflectModuleDefine;
import bradaza.core.reflect.ReflectPool;

/**
 * 应用程序运行上下文基础数据（数据库联接、运行环境、密钥等敏感数据）
 * 按照业务对象模块(BaseModule)划分，可以为某个模块设置独立的环境配置
 * 提供 1:按照Key（String对象）存取模块私有 *.properties 定义，此接口移植到 ConfigurationSection 模式，可以考虑去掉
 * 2.提供多种定义接口类型存取模块的自定义的配置对象，可以精细自定义一些配置项，可以防止配置数据错误
 * 3.提供运行时环境的枚举和配置文件定义，旨在升级发布 dev,test,prod 配置自动化定义，根据不同环境自动应用不同配置
 */
public final class ConfigManager {
    /**
     * Keyed by module class; BaseModule.class holds the common properties.
     */
    private static Map<Class, Properties> propertiesMap = new HashMap<Class, Properties>();
    private static Map<Class, FlywayConf> flywayConfMap = new HashMap<Class, FlywayConf>();
    private static Map<Class, LogConf> loggerConfMap = new HashMap<Class, LogConf>();
    private static List<ConfigurationSection> sectionList = new ArrayList<ConfigurationSection>();

    /**
     * Classes are compared by identity and the first matching section is returned.
     */
    private static ConfigurationSection getSection(Class confClass) {
        for (ConfigurationSection section : sectionList) {
            if (section.getConfClass() == confClass)
                return section;
        }
        return null;
    }

    public static Properties getProperties(Class type) {
        return propertiesMap.get(type);
    }

    public static Properties getCommonProperties() {
        return propertiesMap.get(BaseModule.class);
    }

    /**
     * An existing entry is merged in place, so anyone holding that Properties object sees the new
     * keys. String values go through setProperty and other values through put. For a new type, the
     * passed object itself is stored.
     */
    public static void setProperties(Class type, Properties properties) {
        Properties oldProperties = propertiesMap.get(type);
        if (oldProperties == null)
            propertiesMap.put(type, properties);
        else {
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                if (entry.getValue().getClass() == String.class)
                    oldProperties.setProperty(entry.getKey().toString(), entry.getValue().toString());
                else
                    oldProperties.put(entry.getKey(), entry.getValue());
            }
        }
    }
    public static Boolean hasConf(Class confClass){
        if(getSection(confClass)==null)
            return false;
        return true;
    }

    public static void setConf(Class moduleClass, FlywayConf conf) {
        flywayConfMap.put(moduleClass, conf);
    }

    public static void setConf(Class moduleClass, LogConf conf) {
        loggerConfMap.put(moduleClass, conf);
    }

    public static <T> void setConf(Class moduleClass, Class<T> confClass, T conf) {
        // The section is looked up by the runtime class of conf; if none is found, one is created
        // for confClass and appended, and conf is then added under moduleClass.
        ConfigurationSection<T> section = getSection(conf.getClass());
        if (section == null) {
            section = new ConfigurationSection<T>(confClass);
            sectionList.add(section);
        }
        section.addConf(moduleClass, conf);
    }

    @Deprecated
    public static <T> T getConf(Class moduleClass, Class<T> confClass) {
        // FlywayConf and LogConf are answered from their own maps before any section is searched.
        if (confClass == FlywayConf.class)
            return (T) flywayConfMap.get(moduleClass);
        if (confClass == LogConf.class)
            return (T) loggerConfMap.get(moduleClass);
        ConfigurationSection section = getSection(confClass);
        if (section != null) {
            return (T) section.getConf(moduleClass);
        }
        return null;
    }

    @Deprecated
    public static <T> T getCommonConf(Class<T> confClass) {
        if (confClass == FlywayConf.class)
            return (T) flywayConfMap.get(BaseModule.class);
        if (confClass == LogConf.class)
            return (T) loggerConfMap.get(BaseModule.class);
        ConfigurationSection section = getSection(confClass);
        if (section != null) {
            return (T) section.getConf(BaseModule.class);
        }
        return null;
    }

    /**
     * Example: getConfig(SomeService.class, X.class) tries SomeService, then the module class
     * ReflectPool gives for it, then BaseModule. Flyway and log settings skip the middle step. A
     * confClass with no section returns null.
     */
    public static <T> T getConfig(Class moduleClass, Class<T> confClass) {
        if (confClass == FlywayConf.class){
            T conf = (T) flywayConfMap.get(moduleClass);
            if (conf == null)
                conf = (T) flywayConfMap.get(BaseModule.class);
            return conf;
        }

        if (confClass == LogConf.class){
            T conf = (T) loggerConfMap.get(moduleClass);
            if (conf == null)
                conf = (T) loggerConfMap.get(BaseModule.class);
            return conf;
        }


        ConfigurationSection section = getSection(confClass);
        if (section != null) {
            T conf = (T) section.getConf(moduleClass);
            if (conf == null){
                ReflectModuleDefine moduleDefine = ReflectPool.getModuleDefine(moduleClass);
                if (moduleDefine != null)
                    conf = (T) section.getConf(moduleDefine.getModuleClass());
                if (conf == null)
                    conf = (T) section.getConf(BaseModule.class);
            }
            return conf;
        }
        return null;
    }

    /**
     * Shortcut for the common (BaseModule) entry, with the same resolution as getConfig.
     */
    public static <T> T getConf(Class<T> confClass){
        return getConfig(BaseModule.class, confClass);
    }


    private static Env env;

    /**
     * The first call loads and caches the result in env; later calls return it without reading the
     * file again.
     */
    public static Env getEnv() {
        if (env != null)
            return env;
        try {
            Properties properties = new Properties();
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("config/app.properties");
            // A missing resource leaves in null, so load throws, and the catch caches Unknown.
            // Matching ignores case, e.g. prod gives Env.Prod; any other value gives Unknown.
            properties.load(in);
            in.close();
            String envString = properties.getProperty("spring.profiles.active");
            if ("Dev".equalsIgnoreCase(envString)) {
                env = Env.Dev;
            } else if ("Test".equalsIgnoreCase(envString)) {
                env = Env.Test;
            } else if ("Prod".equalsIgnoreCase(envString)) {
                env = Env.Prod;
            } else {
                env = Env.Unknown;
            }
        } catch (Exception e) {
            e.printStackTrace();
            env = Env.Unknown;
        }
        return env;
    }


}
