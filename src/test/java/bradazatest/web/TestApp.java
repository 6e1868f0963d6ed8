/*
 * Boots the shared application for the tests once per JVM: start() brings up an in-memory message
 * broker on a free port, a MariaDB data source, the scan handlers and confs, then runs
 * BradazaApplication and caches its context so later calls return it at once. resolveModule and
 * resolveService tell the reflection scan which classes are modules, jobs and services and which
 * methods are actions. module() and port() read from the started app, so start() must have run
 * first. SettingsStorage answers every provider with the same fixed settings.
 */
package bradazatest.web;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import javax.sql.DataSource;

import bradaza.core.ActionMethod;
import bradaza.core.Anonymous;
import bradaza.core.ApiController;
import bradaza.core.BaseJob;
import bradaza.core.BaseModule;
import bradaza.core.BradazaApplication;
import bradaza.core.CloudServiceController;
import bradaza.core.ConfigManager;
import bradaza.core.DocController;
import bradaza.core.Download;
import bradaza.core.Get;
import bradaza.core.NetProtocol;
import bradaza.core.Post;
import bradaza.core.ProviderSettings;
import bradaza.core.ProviderSettingsStorage;
import bradaza.core.ServiceContext;
import bradaza.core.Upload;
import bradaza.core.conf.CloudClientConf;
import bradaza.core.conf.CloudServiceConf;
import bradaza.core.conf.FlywayConf;
import bradaza.core.conf.IdGeneratorConf;
import bradaza.core.conf.JobConf;
import bradaza.core.conf.LogConf;
import bradaza.core.conf.MQConf;
import bradaza.core.conf.ProductsConf;
import bradaza.core.conf.ProviderSettingsStorageConf;
import bradaza.core.reflect.ReflectActionDefine;
import bradaza.core.reflect.ReflectJobDefine;
import bradaza.core.reflect.ReflectModuleDefine;
import bradaza.core.reflect.ReflectPool;
import bradaza.core.reflect.ReflectProviderDefine;
import bradaza.core.reflect.ReflectServiceDefine;
import bradazatest.core.demo.hello.ClosedContract;
import bradazatest.core.demo.hello.HelloJob;
import bradazatest.core.demo.hello.HelloModule;

import org.apache.activemq.broker.BrokerService;
import org.mariadb.jdbc.MariaDbDataSource;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The test app, started once per JVM as an app starts: its scan handlers, its confs, a broker for
 * MQ and the MariaDB database at MARIADB_URL for Flyway, then BradazaApplication.run on a random port.
 */
@SpringBootApplication
public class TestApp {
    public static final String LogDirectory = "target/test-logs/";
    /**
     * Public so tests can reach the same database the Flyway conf migrates.
     */
    public static DataSource DataSource;
    /**
     * Null until start() finishes; once set, later calls return early.
     */
    private static ConfigurableApplicationContext Context;

    /**
     * synchronized so concurrent first calls cannot start two brokers and two apps.
     */
    public static synchronized ConfigurableApplicationContext start() throws Exception {
        if (Context != null) {
            return Context;
        }
        BrokerService broker = new BrokerService();
        // Non-persistent and without JMX, the broker keeps nothing between runs.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 lets the system pick a free port; the chosen one is read back below and passed to
        // MQConf.
        broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        int brokerPort = broker.getTransportConnectors().get(0).getConnectUri().getPort();

        // MARIADB_URL overrides the local default connection URL.
        MariaDbDataSource dataSource = new MariaDbDataSource(System.getenv().getOrDefault("MARIADB_URL",
                "jdbc:mariadb://127.0.0.1:3306/bradaza?user=bradaza&password=bradaza"));
        DataSource = dataSource;

        // Registered before run so the scan handlers are in place before the app starts.
        ReflectPool.addScanModuleHandler(TestApp::resolveModule);
        ReflectPool.addScanServiceHandler(TestApp::resolveService);
        // HelloModule logs go under target/test-logs/, and the Snowflake worker (1, 1) conf is set
        // against BaseModule.
        ConfigManager.setConf(HelloModule.class, LogConf.build(LogDirectory));
        ConfigManager.setConf(BaseModule.class, IdGeneratorConf.class, IdGeneratorConf.buildWithSnowflake(1, 1));
        // Port 0 gives the web server a random free port, read back through port().
        System.setProperty("server.port", "0");
        // The dev setting is what AdapterFactoryTest expects as RunMode.Dev.
        System.setProperty("sunbox.env", "dev");
        // Spring Boot's own Flyway step is off; migrations are configured through FlywayConf with
        // the classpath:db/testmigration scripts.
        System.setProperty("spring.flyway.enabled", "false");
        // HelloJob runs on a six-field cron that fires every second; cloud services are enabled as
        // a whole and then ClosedContract alone is disabled.
        Context = new BradazaApplication(TestApp.class, DocController.class, ApiController.class, CloudServiceController.class)
                .config(ProductsConf.build("bradazatest"))
                .config(FlywayConf.build(dataSource, "classpath:db/testmigration"))
                .config(JobConf.buildWithCron(HelloJob.class, "* * * * * ?"))
                .config(MQConf.buildWithActiveMQ(NetProtocol.Tcp, "127.0.0.1", brokerPort, "", ""))
                .config(CloudClientConf.buildWithLocal(BaseModule.class))
                .config(CloudServiceConf.buildWithEnable())
                .config(CloudServiceConf.buildWithDisable(ClosedContract.class))
                .config(ProviderSettingsStorageConf.buildWithImplement(SettingsStorage.class))
                .run();
        return Context;
    }

    public static HelloModule module() {
        // Looks up the instance the scan made for system demo, module hello, so it is valid only
        // after start().
        return (HelloModule) ReflectPool.getModuleInstance(ReflectPool.getModuleDefine("bradazatest", "demo", "hello")).getInstance();
    }

    public static int port() {
        // The cast holds for a servlet web app; the port is the one picked for server.port 0.
        return ((ServletWebServerApplicationContext) Context).getWebServer().getPort();
    }

    /** bradazatest.core.{system}.{module}.XxxModule is a module. */
    static ReflectModuleDefine resolveModule(Class<?> moduleClass) {
        // Abstract classes and classes outside BaseModule are skipped by returning null.
        if (!BaseModule.class.isAssignableFrom(moduleClass) || Modifier.isAbstract(moduleClass.getModifiers())) {
            return null;
        }
        // For bradazatest.core.demo.hello the parts are bradazatest, core, demo and hello, so the
        // system is demo and the module is hello.
        String[] packageArr = moduleClass.getPackage().getName().split("\\.");
        return new ReflectModuleDefine("bradazatest", packageArr[2], packageArr[3], BaseModule.class, moduleClass);
    }

    /**
     * Jobs of the module are added to it; XxxService classes in its service package are services,
     * each action at versions 1 and 200.
     */
    static ReflectServiceDefine resolveService(ReflectModuleDefine moduleDefine, Class<?> serviceClass) {
        // Only classes under the module's own package prefix belong to it.
        if (!serviceClass.getName().startsWith(moduleDefine.getPackagePrefixForClass())) {
            return null;
        }
        // Jobs go onto the module's job list and return null so they are not also made services.
        if (BaseJob.class.isAssignableFrom(serviceClass)) {
            moduleDefine.getJobDefineList().add(new ReflectJobDefine(moduleDefine, serviceClass.getSimpleName(), serviceClass));
            return null;
        }
        // Services must sit in a package ending in .service and have a simple name ending in
        // Service.
        if (!serviceClass.getPackage().getName().endsWith(".service") || !serviceClass.getSimpleName().endsWith("Service")) {
            return null;
        }
        // HelloService becomes Hello; replace removes every occurrence of Service, not only the
        // suffix.
        String shortName = serviceClass.getSimpleName().replace("Service", "");
        ReflectServiceDefine serviceDefine = new ReflectServiceDefine("service", moduleDefine, serviceClass.getSimpleName(), shortName, serviceClass);
        for (Method method : serviceClass.getDeclaredMethods()) {
            // The first matching annotation wins in the order Get, Post, Upload, Download; a
            // method with none gets null and no actions.
            ActionMethod actionMethod = method.isAnnotationPresent(Get.class) ? ActionMethod.Get
                    : method.isAnnotationPresent(Post.class) ? ActionMethod.Post
                    : method.isAnnotationPresent(Upload.class) ? ActionMethod.Upload
                    : method.isAnnotationPresent(Download.class) ? ActionMethod.Download : null;
            // version goes 1, then 200, then 399, which ends the loop, so each action is
            // registered exactly twice; a null actionMethod skips the loop.
            for (int version = 1; actionMethod != null && version <= 200; version += 199) {
                serviceDefine.getActionDefineList().add(new ReflectActionDefine(serviceDefine, method.getName(), version,
                        method, actionMethod, method.isAnnotationPresent(Anonymous.class)));
            }
        }
        return serviceDefine;
    }

    /** The app's settings storage: every provider uses its first implementation, greeting twice. */
    public static class SettingsStorage implements ProviderSettingsStorage {
        @Override
        public ProviderSettings loadSettings(ServiceContext serviceContext, ReflectProviderDefine providerDefine) {
            // Takes the first implementation in the provider's list, with prefix Hey and times 2
            // in place of the GreetSettings defaults.
            return new ProviderSettings(providerDefine.getImplementDefineList().get(0), Arrays.asList(
                    new ProviderSettings.Item("prefix", "Hey"), new ProviderSettings.Item("times", "2")));
        }

        /**
         * Saving and deleting do nothing, so every load returns the same fixed settings.
         */
        @Override
        public void saveSettings(ServiceContext serviceContext, ReflectProviderDefine providerDefine, ProviderSettings settings) {
        }

        @Override
        public void deleteSettings(ServiceContext serviceContext, ReflectProviderDefine providerDefine) {
        }
    }
}
