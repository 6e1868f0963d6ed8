/*
 * Demo module that gives each request a plain ServiceContext built from the module's log, cache,
 * MQ and storage, and logs its name when initialised.
 */
package example.core.demo.hello;

import bradaza.core.BaseModule;
import bradaza.core.ServiceContext;
import bradaza.core.annotation.Description;

@Description("Says hello")
public class HelloModule extends BaseModule {

    @Override
    public ServiceContext createContext(String path) {
        return new ServiceContext(getLog(), getCache(), getMQ(), getStorage()) { };
    }

    @Override
    public void init() {
        getLog().info("module {} started", getName());
    }
}
