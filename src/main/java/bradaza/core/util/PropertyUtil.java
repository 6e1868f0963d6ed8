/*
 * Reads config/app.properties from the classpath to find the active profile, and puts Spring Boot
 * settings into JVM system properties, where Spring Boot reads them as configuration. getEnv maps
 * the profile name to an Env once and caches the result in a static field. getDefaultProperties
 * copies some entries from the file into system properties and sets several fixed ones. The
 * Properties object it returns is empty, so its effect comes only from the system properties it
 * sets.
 */
package bradaza.core.util;

import java.util.Properties;

import bradaza.core.ConfigManager;
import bradaza.core.Env;

import org.springframework.core.io.support.PropertiesLoaderUtils;

public final class PropertyUtil {
    //当前环境
    private static Env env;

    /**
     * 获取当前程序运行环境
     */
    public static Env getEnv() {
        // The file is loaded only once. Later calls return the cached value, including Unknown
        // after a failed load.
        if (env == null) {
            try {
                Properties props = PropertiesLoaderUtils.loadAllProperties("config/app.properties");
                String envString = props.getProperty("spring.profiles.active");
                // Case is ignored, so "dev" and "DEV" both give Env.Dev. A missing key or any
                // other name gives Unknown.
                if ("Dev".equalsIgnoreCase(envString)) {
                    env = Env.Dev;
                } else if ("Test".equalsIgnoreCase(envString)) {
                    env = Env.Test;
                } else if ("Prod".equalsIgnoreCase(envString)) {
                    env = Env.Prod;
                } else {
                    env = Env.Unknown;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                env = Env.Unknown;
            }
        }

        return env;
    }

    /**
     * Sets spring.profiles.active from the file, or "dev" if the file cannot be loaded, then sets
     * the template cache, devtools, Jackson, autoconfigure exclusion and JPA system properties.
     */
    public static Properties getDefaultProperties() {
        String profileActive = null;
        try {
            Properties loadedProps = PropertiesLoaderUtils.loadAllProperties("config/app.properties");
            profileActive = loadedProps.getProperty("spring.profiles.active");
            //静态资源库
            String propertyValue = loadedProps.getProperty("spring.resources.static-locations");
            if (!StringUtils.isNullOrEmpty(propertyValue)) {
                // The static resource locations and the template prefix are copied only when the
                // file gives a non-empty value, so any value already set for these keys is left
                // alone otherwise.
                System.setProperty("spring.resources.static-locations", propertyValue);
                System.out.println(propertyValue);
            }
            //页面库
            propertyValue = loadedProps.getProperty("spring.thymeleaf.prefix");
            if (!StringUtils.isNullOrEmpty(propertyValue)) {
                System.setProperty("spring.thymeleaf.prefix", propertyValue);
                System.out.println(propertyValue);
            }
        } catch (Exception ex) {
            // If the file cannot be loaded at all, the profile falls back to "dev".
            profileActive = "dev";
        }
        //默认配置
        Properties props = new Properties();
        // A file without spring.profiles.active sets no profile, and Spring keeps its default.
        if (profileActive != null) {
            System.setProperty("spring.profiles.active", profileActive);
        }

        //template缓存
        if (ConfigManager.getEnv() == Env.Dev) {
            System.setProperty("spring.thymeleaf.cache", "false");
        } else {
            System.setProperty("spring.thymeleaf.cache", "true");
        }
        //禁用app相关的各种刷新
        System.setProperty("spring.devtools.livereload.enabled", "false");
        System.setProperty("spring.devtools.restart.enabled", "false");

        //默认spring jackson时间格式
        System.setProperty("spring.jackson.date-format", StringUtils.SimpleDateTimeFormat);
        // Jackson formats dates with StringUtils.SimpleDateTimeFormat in the GMT+8 zone.
        System.setProperty("spring.jackson.time-zone", "GMT+8");

        //默认排除会影响启动的一些自动配置的module
        System.setProperty("spring.autoconfigure.exclude", "org.springframework.boot.autoconfigure.flyway.FlywayAutoConfiguration,org.springframework.boot.autoconfigure.gson.GsonAutoConfiguration");
        //使用默认的数据库引擎
        System.setProperty("spring.jpa.database-platform", "org.hibernate.dialect.MySQL5InnoDBDialect");
        //使用默认的命名策略
        System.setProperty("spring.jpa.hibernate.naming.physical-strategy", "org.hibernate.boot.model.naming.PhysicalNamingStrategyStandardImpl");
        //显示sql语句
        System.setProperty("spring.jpa.show-sql", "true");

        // The returned object is always empty; callers get the settings through System properties.
        return props;
    }
}
