/*
 * A job whose run logs, releases the Ran latch and then throws, so a test can wait for it and
 * observe a failing job.
 */
package bradazatest.core.demo.hello;

import java.util.concurrent.CountDownLatch;

import bradaza.core.BaseJob;
import bradaza.core.Get;
import bradaza.core.ServiceContext;

/** Runs, then fails. */
public class HelloJob extends BaseJob {
    public static final CountDownLatch Ran = new CountDownLatch(1);

    @Override
    protected void execute(ServiceContext context) {
        context.getLog().info("job ran");
        // Counted down before the throw, so waiters are released even though execute fails.
        Ran.countDown();
        throw new IllegalStateException("hello job failed");
    }

    /**
     * TestApp's resolveService adds job classes to the module and returns before scanning methods,
     * so this empty method is not registered as an action there.
     */
    @Get
    public void helloJobRun() {
    }
}
