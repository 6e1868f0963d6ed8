/*
 * A background task in group hello whose id is its parameter, so starts with equal parameters
 * share one id. Each run counts itself in Runs and then blocks on the Release latch for up to ten
 * seconds, which lets a test keep it running.
 */
package bradazatest.core.demo.hello;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import bradaza.core.BaseTask;
import bradaza.core.TaskContext;

public class HelloTask extends BaseTask<String> {
    public static final AtomicInteger Runs = new AtomicInteger();
    /**
     * volatile because tests replace the latch while run threads read it.
     */
    public static volatile CountDownLatch Release = new CountDownLatch(1);

    public HelloTask() {
        super("hello");
    }

    @Override
    public String getTaskId(String param) {
        return param;
    }

    @Override
    public void run(TaskContext taskContext, String param) {
        Runs.incrementAndGet();
        try {
            Release.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignore) {
        }
    }
}
