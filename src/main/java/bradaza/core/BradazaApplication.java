/*
 * Extends Spring Boot's SpringApplication so that run first scans reflection metadata with
 * ReflectPool.scan, then applies Flyway migrations if a FlywayConf was registered, and only then
 * starts Spring. The overloaded config methods store each configuration object in ConfigManager
 * and return this for chaining, mostly scoped to BaseModule, while cloud client, cloud service and
 * job settings are scoped to a class the conf itself supplies. Config calls must come before run,
 * because migrateDatabase reads FlywayConf from ConfigManager during run. getLog lazily builds one
 * shared ContextLog from LogConf.
 */
package bradaza.core;

import bradaza.core.conf.ApplicationConf;
import bradaza.core.conf.CacheConf;
import bradaza.core.conf.CloudClientConf;
import bradaza.core.conf.CloudServiceConf;
import bradaza.core.conf.DatabaseSchemaConf;
import bradaza.core.conf.FlywayConf;
import bradaza.core.conf.JobConf;
import bradaza.core.conf.LogConf;
import bradaza.core.conf.MQConf;
import bradaza.core.conf.ProductsConf;
import bradaza.core.conf.ProviderSettingsStorageConf;
import bradaza.core.conf.StorageConf;
import bradaza.core.context.ContextLog;
import bradaza.core.exception.AppException;
import bradaza.core.reflect.ReflectPool;
import bradaza.core.tool.LogTool;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.configuration.FluentConfiguration;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 部署启动程序基类。
 * */
public class BradazaApplication extends SpringApplication {

    public BradazaApplication(Class... primarySources){
        super(primarySources);
        // Adds a listener to this instance in the constructor, so it is in place before run starts
        // Spring.
        this.addListeners(new SunboxsoftWebApplicationStartedEventListener());
    }

    @Override
    public ConfigurableApplicationContext run(String... args){
        // Scan errors are only printed to standard output; startup then goes on to migration and
        // Spring anyway.
        try {
            ReflectPool.scan();
        }catch(AppException appEx){
            System.out.println(appEx.getMessage());
        }catch(Exception ex){
            System.out.println(ex.getMessage());
        }
        // Migration runs before super.run, so the schema is current before any Spring bean starts.
        migrateDatabase();
        return super.run(args);
    }

    /**
     * 配置App基础参数，如编码等。
     * @param conf App配置信息。
     */
    public BradazaApplication config(ApplicationConf conf){
        ConfigManager.setConf(BaseModule.class, ApplicationConf.class,conf);
        return this;
    }

    /**
     * 数据库迁移的配置。
     * @param conf Flyway配置信息。
     */
    public BradazaApplication config(FlywayConf conf){
        // Besides storing the conf, its properties are merged into the BaseModule properties in
        // ConfigManager; migrateDatabase later reads it back by FlywayConf.class.
        ConfigManager.setProperties(BaseModule.class, conf.getProperties());
        ConfigManager.setConf(BaseModule.class,conf);
        return this;
    }

    /**
     * 根据程序配置文件启动日志。
     * @param conf 日志配置文件定位。
     */
    public BradazaApplication config(LogConf conf){
        ConfigManager.setProperties(BaseModule.class,conf.getProperties());
        ConfigManager.setConf(BaseModule.class,conf);
        return this;
    }

    /**
     * 使用cache服务必备的配置。
     * @param conf Redis连接信息。
     */
    public BradazaApplication config(CacheConf conf){
        ConfigManager.setConf(BaseModule.class,CacheConf.class,conf);
        return this;
    }

    /**
     * 使用storage服务必备的配置。
     * @param conf 存储的链接信息。
     */
    public BradazaApplication config(StorageConf conf){
        ConfigManager.setConf(BaseModule.class,StorageConf.class,conf);
        return this;
    }

    /**
     * 使用cloud_client服务必备的配置。
     * @param conf 远程服务路由配置。
     */
    public BradazaApplication config(CloudClientConf conf){
        // Scoped to the module class the conf names, so each module can carry its own remote
        // routing.
        ConfigManager.setConf(conf.getModuleClass(),CloudClientConf.class,conf);
        return this;
    }

    /**
     * 使用cloudService服务必备的配置。
     * @param conf 自身服务路由。
     */
    public BradazaApplication config(CloudServiceConf conf){
        ConfigManager.setConf(conf.getModuleClass(),CloudServiceConf.class,conf);
        return this;
    }

    /**
     * 使用Job必备的配置。
     * @param conf 自身Job路由。
     */
    public BradazaApplication config(JobConf conf){
        // Keyed by the job class the conf returns, so each job has its own entry.
        ConfigManager.setConf(conf.getJobClass(),JobConf.class,conf);
        return this;
    }

    /**
     * 使用MQ必备的配置。
     * @param conf MQ的链接信息。
     */
    public BradazaApplication config(MQConf conf){
        ConfigManager.setConf(BaseModule.class,MQConf.class,conf);
        return this;
    }

    /**
     * 使用Product必备的配置。
     * @param conf Product服务路由。
     */
    public BradazaApplication config(ProductsConf conf){
        ConfigManager.setConf(BaseModule.class,ProductsConf.class,conf);
        return this;
    }

    /**
     * 使用Database Schema的配置。
     * @param conf Database的Schema相关配置。
     */
    public BradazaApplication config(DatabaseSchemaConf conf){
        ConfigManager.setConf(BaseModule.class,DatabaseSchemaConf.class,conf);
        return this;
    }

    /**
     * 使用Scope的MQ必备的配置。
     * @param conf MQ的链接信息。
     */
    public <T extends BaseModule> BradazaApplication config(Class<T> scopeClass, MQConf conf){
        // Stores MQ settings under a specific module class instead of BaseModule, for modules that
        // need their own MQ connection.
        ConfigManager.setConf(scopeClass,MQConf.class,conf);
        return this;
    }

    /**
     * 使用ProviderSettings的存储接口的配置。
     * @param conf ProviderSettings的存储接口的配置。
     * */
    public BradazaApplication config(ProviderSettingsStorageConf conf){
        ConfigManager.setConf(BaseModule.class,ProviderSettingsStorageConf.class,conf);
        return this;
    }

    /**
     * 执行数据库的迁移任务。
     * */
    private void migrateDatabase(){


        // Null when no FlywayConf was registered; migration is then skipped entirely.
        FlywayConf flywayConf = ConfigManager.getConf(BaseModule.class,FlywayConf.class);

        if(flywayConf != null){
            // baselineOnMigrate(true) lets Flyway migrate a non-empty database with no history
            // table by baselining it first; scripts are read as UTF-8.
            FluentConfiguration dfc = Flyway.configure()
                    .locations(flywayConf.getLocation())
                    .dataSource(flywayConf.getDataSource())
                    .baselineOnMigrate(true)
                    .encoding("utf-8");

            Flyway flyway = new Flyway(dfc);
            flyway.migrate();
        }
    }

    /**
     * 获取日志工具。
     * */
    private static ContextLog GlobalLog;
    /**
     * Synchronized so that concurrent first callers build only one ContextLog; without a LogConf
     * the logger is initialised with "/logs/", and both branches name it "app".
     */
    public static synchronized ContextLog getLog(){
        if(GlobalLog == null){
            LogConf logConf = ConfigManager.getConfig(BaseModule.class,LogConf.class);
            if(logConf != null){
                LogTool logTool = new LogTool(ConfigManager.getEnv());
                logTool.init(logConf.getLocation());
                GlobalLog = new ContextLog(logTool,"app");
            }else {
                LogTool logTool = new LogTool(ConfigManager.getEnv());
                logTool.init("/logs/");
                GlobalLog = new ContextLog(logTool,"app");
            }
        }
        return GlobalLog;
    }
}
