/*
 * Starts the test app once before the tests and checks what start leaves behind: one module
 * instance, per-module log files, the cron job, provider settings, the Flyway schema, config
 * fallback and property loading. The Startup tests use First, Second and Third, which record in
 * Built the classes handed to createApplication and return a SpringApplication whose run returns
 * null, so a chain runs without booting Spring.
 */
package bradaza.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import bradaza.core.conf.BaseUrlConf;
import bradaza.core.conf.ProviderSettingsStorageConf;
import bradaza.core.reflect.ReflectJobDefine;
import bradaza.core.reflect.ReflectPool;
import bradaza.core.tool.LogTool;
import bradaza.core.util.PropertyUtil;
import bradazatest.core.demo.hello.HelloJob;
import bradazatest.core.demo.hello.HelloModule;
import bradazatest.core.demo.hello.service.HelloService;
import bradazatest.core.demo.provider.GreetProvider;
import bradazatest.web.TestApp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 1, 2, 3, 11, 17 and 18: what an app gets from its start.
 */
class ApplicationStartTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @Test
    void everyModuleIsCreatedOnceAtStartAndItsInitLogsToItsLogDirectory() throws Exception {
        // Init ran exactly once, and the module's service class is in the reflection pool.
        assertEquals(1, HelloModule.Inits.get());
        assertTrue(ReflectPool.listAllClass().contains(HelloService.class));
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Log files sit under a folder named for the current day in yyyy-MM-dd form, and this
        // module's file is demo.hello.log.
        File logFile = new File(TestApp.LogDirectory + day + "/demo.hello.log");
        String log = new String(Files.readAllBytes(logFile.toPath()));
        assertTrue(Pattern.compile("\\d\\d:\\d\\d:\\d\\d,\\d{3} .* module hello init").matcher(log).find(), log);

        PrintStream out = System.out;
        // System.out is swapped for a buffer and restored in finally, so later tests print
        // normally.
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            // A nanoTime tag makes the expected line unique to this run.
            new LogTool(Env.Dev).infoToTag("console-" + System.nanoTime(), "to the console");
        } finally {
            System.setOut(out);
        }
        // the tool's own line, not the one Spring's root appender prints
        assertTrue(Pattern.compile(",\\d{3} \\[main\\] INFO console-\\d+ to the console").matcher(console.toString()).find(), console.toString());
    }

    @Test
    void cronJobRunsAfterStartAndItsFailureIsLogged() throws Exception {
        // The job's latch must open within 5 seconds.
        assertTrue(HelloJob.Ran.await(5, TimeUnit.SECONDS));
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File logFile = new File(TestApp.LogDirectory + day + "/demo.hello." + HelloJob.class.getName() + ".log");
        // The failure line can land after the latch opens, so the file is polled up to 50 times at
        // 100 ms, about 5 seconds.
        for (int wait = 0; wait < 50 && !(logFile.exists() && Files.readString(logFile.toPath()).contains("hello job failed")); wait++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(logFile.toPath()).contains("hello job failed"));
        ReflectJobDefine jobDefine = TestApp.module().getDefine().getJobDefineList().get(0);
        // The job's Run method with one parameter has the short name helloJobRun.
        assertEquals("helloJobRun", jobDefine.getMethod("Run", 1).getShortName());
    }

    @Test
    void providerIsBuiltFromItsStoredSettingsAndIsNullWithoutStorage() {
        ServiceContext context = TestApp.module().createContext("/test");
        // The provider built from stored settings answers "Hey Ann Hey Ann".
        assertEquals("Hey Ann Hey Ann", context.getProvider(GreetProvider.class).greet("Ann"));

        ProviderSettingsStorageConf implement = ConfigManager.getConf(ProviderSettingsStorageConf.class);
        // With storage pointed at directory "none" there are no settings and the provider comes
        // back null; the old conf is put back in finally for the other tests.
        ConfigManager.setConf(BaseModule.class, ProviderSettingsStorageConf.class, ProviderSettingsStorageConf.buildWithDirectory("none"));
        try {
            assertNull(context.getProvider(GreetProvider.class));
        } finally {
            ConfigManager.setConf(BaseModule.class, ProviderSettingsStorageConf.class, implement);
        }
    }

    @Test
    void flywayMigrationRanAtStart() throws Exception {
        // The greeting table exists only if the migrations ran when the app started.
        try (Connection connection = TestApp.DataSource.getConnection();
             ResultSet tables = connection.getMetaData().getTables(connection.getCatalog(), null, "greeting", null)) {
            assertTrue(tables.next());
        }
    }

    @Test
    void configFallsBackFromClassToModuleToGlobal() {
        // Each more specific level overrides the one before: global, then HelloModule, then the
        // service class. The global URL is given with a trailing slash and read back without it.
        ConfigManager.setConf(BaseModule.class, BaseUrlConf.class, BaseUrlConf.build("http://global/"));
        assertEquals("http://global", ConfigManager.getConfig(HelloService.class, BaseUrlConf.class).getUrl());
        ConfigManager.setConf(HelloModule.class, BaseUrlConf.class, BaseUrlConf.build("http://module"));
        assertEquals("http://module", ConfigManager.getConfig(HelloService.class, BaseUrlConf.class).getUrl());
        ConfigManager.setConf(HelloService.class, BaseUrlConf.class, BaseUrlConf.build("http://service"));
        assertEquals("http://service", ConfigManager.getConfig(HelloService.class, BaseUrlConf.class).getUrl());
    }

    @Test
    void defaultPropertiesLoadFromAFileWithoutAProfile() throws Exception {
        Path directory = Files.createTempDirectory("properties");
        Files.createDirectories(directory.resolve("config"));
        // The file sits at config/app.properties under the root of a class loader with a null
        // parent, so only this temp directory is searched.
        Files.writeString(directory.resolve("config/app.properties"), "spring.thymeleaf.prefix=classpath:/pages/\n");
        // System properties and the context class loader are saved here and restored in finally.
        Properties saved = (Properties) System.getProperties().clone();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{directory.toUri().toURL()}, null));
        try {
            PropertyUtil.getDefaultProperties();
            assertEquals("classpath:/pages/", System.getProperty("spring.thymeleaf.prefix"));
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
            System.setProperties(saved);
        }
    }

    /**
     * Collects the primaryClasses of each createApplication call across the chain.
     */
    static List<Class[]> Built = new ArrayList<>();

    static class First extends Startup<SpringApplication> {
        First(Class... primaryClasses) {
            super(primaryClasses);
        }

        @Override
        protected SpringApplication createApplication(Class[] primaryClasses) {
            // The returned application's run returns null, so running the chain starts no Spring
            // context.
            Built.add(primaryClasses);
            return new SpringApplication() {
                @Override
                public org.springframework.context.ConfigurableApplicationContext run(String... args) {
                    return null;
                }
            };
        }

        @Override
        protected Properties resolveProperties(Env env) {
            Properties properties = new Properties();
            properties.setProperty("bradaza.test.merge", "a,b");
            return properties;
        }
    }

    static class Second extends First {
        Second(Class... primaryClasses) {
            super(primaryClasses);
        }

        @Override
        protected Properties resolveProperties(Env env) {
            Properties properties = new Properties();
            properties.setProperty("bradaza.test.merge", "b,c");
            return properties;
        }
    }

    /**
     * Its implicit constructor calls First with no primary classes through the empty varargs form.
     */
    static class Third extends First {
        @Override
        protected Properties resolveProperties(Env env) {
            Properties properties = new Properties();
            properties.setProperty("bradaza.test.merge", "d");
            return properties;
        }
    }

    @Test
    void startupChainMergesPropertiesLaterFirstAndBuildsOnce() {
        First first = new First();
        Second second = new Second(String.class);
        // chained to the child before the child joins the root
        second.with(new Third());
        first.with(second).run();
        // Later startups' properties come first and repeats are dropped: d, then b,c, then a,b
        // gives d,b,c,a.
        assertEquals("d,b,c,a", System.getProperty("bradaza.test.merge"));
        assertEquals(1, Built.size());
        // The root builds only once, with each startup's given classes followed by its own class,
        // in chain order.
        assertArrayEquals(new Class[]{First.class, String.class, Second.class, Third.class}, Built.get(0));
    }
}
