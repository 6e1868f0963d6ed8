/*
 * A module that builds each context from its own log, cache, MQ, storage and id generator, and on
 * init marks open/v1 as anonymous and counts the call in Inits.
 */
package bradazatest.core.demo.hello;

import java.util.concurrent.atomic.AtomicInteger;

import bradaza.core.BaseModule;
import bradaza.core.ServiceContext;

public class HelloModule extends BaseModule {
    public static final AtomicInteger Inits = new AtomicInteger();

    @Override
    public ServiceContext createContext(String path) {
        // The empty braces make an anonymous subclass; the path argument is not used.
        return new ServiceContext(getLog(), getCache(), getMQ(), getStorage(), getIdGenerator()) { };
    }

    @Override
    public void init() {
        addAnonymousPath("open/v1");
        getLog().info("module {} init", getName());
        Inits.incrementAndGet();
    }
}
