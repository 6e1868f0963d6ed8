/*
 * Binds at most one ServiceContext to each thread in a static map keyed by Thread, so code on that
 * thread can fetch it without passing it along.
 */
package bradaza.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务上下文管理，将服务上下文挂接在服务代理执行的线程上，此块用于类库内部环境，外界不支持使用
 *
 */
final class ContextManager {
    /**
     * attach一个context到当前线程，一个线程只能attach一个context
     */
    static void attachContext(ServiceContext context) throws Exception {
        Thread thread = Thread.currentThread();
        // A second attach on the same thread throws until detachContext runs, so attach and detach
        // must be paired, for example in try/finally.
        if (contextMap.containsKey(thread))
            throw new Exception("thread has attached context, attach failed");
        synchronized (contextMap) {
            if (contextMap.containsKey(thread))
                throw new Exception("thread has attached context, attach failed");
            contextMap.put(thread, context);
        }
    }

    /**
     * detach当前的context
     */
    static void detachContext() {
        Thread thread = Thread.currentThread();
        // Detaching from a thread with nothing attached does nothing.
        if (!contextMap.containsKey(thread))
            return;
        synchronized (contextMap) {
            if (!contextMap.containsKey(thread))
                return;
            contextMap.remove(thread);
        }
    }

    static ServiceContext getCurrentContext() {
        Thread thread = Thread.currentThread();
        if (contextMap.containsKey(thread))
            return contextMap.get(thread);
        return null;
    }

    /**
     * Entries stay until detached, since the key is the Thread object itself.
     */
    private static Map<Thread, ServiceContext> contextMap = new ConcurrentHashMap<Thread, ServiceContext>();
}
