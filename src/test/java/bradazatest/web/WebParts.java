/*
 * Spring configuration for the test web app: registers an adapter factory, a test adapter bean,
 * and one ThingService bean reachable under three names. The nested classes supply the domain
 * context, the request parameter object, the service methods returning SingleResult values, and a
 * remote-API controller and an MVC page controller.
 */
package bradazatest.web;

import bradaza.core.BaseMvcController;
import bradaza.core.BaseRApiController;
import bradaza.core.BaseRDomainContext;
import bradaza.core.MvcAuthentication;
import bradaza.core.SingleResult;
import bradaza.core.UploadHttpFile;
import bradaza.core.integration.AdapterFactory;
import bradaza.core.integration.BaseAdapter;
import bradaza.core.integration.ConnectionInfo;
import bradaza.core.integration.IPrivilegeProvider;
import bradaza.core.integration.ModuleInfo;
import bradaza.core.integration.ServerInfo;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * What the test app hands in for the remote-API controller, the MVC pages and the adapter.
 */
@Configuration
public class WebParts {

    @Bean
    public AdapterFactory adapterFactory() {
        return new AdapterFactory();
    }

    @Bean("sunboxsoft/adapter")
    public BaseAdapter adapter() {
        // TestAdapter gives fixed module and server info and returns null for connection info, log
        // directory, every config type and the privilege provider.
        return new TestAdapter();
    }

    /**
     * One ThingService instance serves all three names, since Spring treats the later names as
     * aliases of the first.
     */
    @Bean({"demo/service/get", "demo/service/save", "demo/service/upload"})
    public ThingService thingService() {
        return new ThingService();
    }

    public static class TestAdapter extends BaseAdapter {
        @Override
        public ModuleInfo getModuleInfo() { return new ModuleInfo("test", "Test", "logo.png"); }
        @Override
        public ConnectionInfo getConnectionInfo() { return null; }
        @Override
        public ServerInfo getServerInfo() { return new ServerInfo("http://", "localhost", 80, null); }
        @Override
        public String getLogDirectory() { return null; }
        @Override
        public String getConfig(int type) { return null; }
        @Override
        public IPrivilegeProvider getPrivilegeProvider() { return null; }
    }

    public static class DemoDomain extends BaseRDomainContext {
        private String userId;

        /**
         * Fixes the context key to "demo-key"; userId stays null until setUserId is called.
         */
        public DemoDomain() { super("demo-key"); }

        public String getUserId() { return userId; }
        public void setUserId(String userId) { this.userId = userId; }
    }

    public static class ThingParams {
        private String name;
        /**
         * size has no getter, so ThingService reads the private field directly, which Java allows
         * between nested classes of the same outer class.
         */
        private long size;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public void setSize(long size) { this.size = size; }
        /**
         * The uploaded file is accepted and discarded.
         */
        public void setFile(UploadHttpFile file) { }
    }

    public static class ThingService {
        public SingleResult<String> getThing(DemoDomain domain, ThingParams params) {
            // Example: userId "u1", name "box" and size 5 give "u1:box:5", and an unset userId
            // prints as "null".
            return new SingleResult<>(domain.getUserId() + ":" + params.getName() + ":" + params.size);
        }

        public SingleResult<String> saveThing(DemoDomain domain) {
            return new SingleResult<>("saved by " + domain.getUserId());
        }

        public SingleResult<String> uploadThing(DemoDomain domain, ThingParams params) {
            return new SingleResult<>(params.getName());
        }
    }

    @RestController("api/demo")
    @RequestMapping("/rapi")
    public static class DemoRApiController extends BaseRApiController<DemoDomain> {
    }

    @Controller("testprod/pages")
    @RequestMapping("/pages")
    public static class PagesController extends BaseMvcController {
        @Override
        protected MvcAuthentication createAuthentication() {
            // Passes "home/login" and "home/logout" to the authentication and chains "home/about"
            // through anonymous.
            return new MvcAuthentication("home/login", "home/logout").anonymous("home/about");
        }
    }
}
