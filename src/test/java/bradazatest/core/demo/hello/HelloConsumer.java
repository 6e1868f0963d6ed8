/*
 * Defines two message consumers and the producer interfaces that send to them; each consumer
 * records the JSON of every message into its own static queue for tests to poll. The plain pair
 * uses queue bradazatest.hello. The located pair names SevenLocator on both the consumer and the
 * producer, so both resolve the same located queue.
 */
package bradazatest.core.demo.hello;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import bradaza.core.BaseMQConsumer;
import bradaza.core.MQContext;
import bradaza.core.MQData;
import bradaza.core.MQProducer;
import bradaza.core.ServiceContext;
import bradaza.core.ServiceLocator;
import bradaza.core.ServiceResult;
import bradaza.core.SingleResult;

public class HelloConsumer extends BaseMQConsumer {
    public static final BlockingQueue<String> Received = new LinkedBlockingQueue<>();

    public HelloConsumer() {
        super("bradazatest.hello");
    }

    /** A greeting "slow" takes two seconds. */
    @Override
    public void receive(MQContext context, MQData data) {
        Received.add(data.getValueJsonString());
        // Holding the "slow" message for two seconds lets a test stop the consumer while it is
        // mid-message.
        if (data.getValueJsonString().contains("\"slow\"")) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag so code further up the stack can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    @MQProducer("bradazatest.hello")
    public interface Producer {
        ServiceResult send(ServiceContext context, HelloContract.Greeting greeting);
    }

    /** Locates every target at "7". */
    public static class SevenLocator implements ServiceLocator {
        @Override
        public String locate(ServiceContext context, String serviceName) {
            return "7";
        }
    }

    public static class Located extends BaseMQConsumer {
        /**
         * Kept apart from HelloConsumer.Received so located messages never mix with plain ones.
         */
        public static final BlockingQueue<String> Received = new LinkedBlockingQueue<>();

        public Located() {
            super("bradazatest.located", SevenLocator.class);
        }

        @Override
        public void receive(MQContext context, MQData data) {
            Received.add(data.getValueJsonString());
        }
    }

    @MQProducer(value = "bradazatest.located", locatorClass = SevenLocator.class)
    public interface LocatedProducer {
        SingleResult<String> send(ServiceContext context, HelloContract.Greeting greeting);
    }
}
