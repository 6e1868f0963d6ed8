package bradazatest.core.demo.hello;

import java.util.concurrent.CountDownLatch;

import bradaza.core.BaseJob;
import bradaza.core.ServiceContext;

public class HelloJob extends BaseJob {
    public static final CountDownLatch Ran = new CountDownLatch(1);

    @Override
    protected void execute(ServiceContext context) {
        context.getLog().info("job ran");
        Ran.countDown();
    }
}
