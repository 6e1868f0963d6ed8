/*
 * Runs the message-queue and id-generator checks against the shared test app, which start() boots
 * once before any test and whose hello module supplies the context, the MQ tool and the id
 * generators. The two MQ tests start a consumer, send through a producer interface looked up from
 * the context, read what the consumer recorded in its static queue, then stop the consumer. The id
 * test draws ids alternately from two modules and then from a generator on another worker.
 */
package bradaza.core;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import bradaza.core.conf.IdGeneratorConf;
import bradaza.core.tool.IdGeneratorTool;
import bradaza.core.tool.MQTool;
import bradazatest.core.demo.hello.HelloConsumer;
import bradazatest.core.demo.hello.HelloContract;
import bradazatest.core.demo.hello.HelloModule;
import bradazatest.web.TestApp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 14 and 15: MQ through the embedded broker, ids from Snowflake.
 */
class MQAndIdTest {
    /**
     * Shared by all tests; set once in start() for the path "/test".
     */
    static ServiceContext Context;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        Context = TestApp.module().createContext("/test");
    }

    static HelloContract.Greeting greeting(String text) {
        HelloContract.Greeting greeting = new HelloContract.Greeting();
        greeting.setText(text);
        return greeting;
    }

    @Test
    void producerSendsAndConsumerReceivesUntilStopped() throws Exception {
        MQTool mq = TestApp.module().getMQ();
        mq.startConsumer(Context, HelloConsumer.class, null);
        HelloConsumer.Producer producer = Context.getProducer(HelloConsumer.Producer.class, null);
        assertTrue(producer.send(Context, greeting("one")).getSuccess());
        assertTrue(producer.send(Context, greeting("two")).getSuccess());
        // Messages arrive in send order; the Greeting never gets an appId, so it serialises as
        // null.
        assertEquals("{\"text\":\"one\",\"appId\":null}", HelloConsumer.Received.poll(20, TimeUnit.SECONDS));
        assertEquals("{\"text\":\"two\",\"appId\":null}", HelloConsumer.Received.poll(20, TimeUnit.SECONDS));

        // stopped while it handles a message: once the loop has ended, no hidden consumer keeps
        // the queue, so the consumer started again gets both the unacknowledged message and a
        // new one
        producer.send(Context, greeting("slow"));
        assertEquals("{\"text\":\"slow\",\"appId\":null}", HelloConsumer.Received.poll(20, TimeUnit.SECONDS));
        mq.stopConsumer(Context, HelloConsumer.class, null);
        // The nine-second pause gives the stopped consumer time to finish the two-second slow
        // message and end its loop before "three" is sent.
        Thread.sleep(9000);
        producer.send(Context, greeting("three"));
        // While no consumer runs nothing may arrive, so a three-second poll returns null.
        assertNull(HelloConsumer.Received.poll(3, TimeUnit.SECONDS));
        mq.startConsumer(Context, HelloConsumer.class, null);
        try {
            String received;
            // Anything received before "three" is skipped; a 20-second timeout gives null, ends
            // the loop and fails the assertion below.
            do {
                received = HelloConsumer.Received.poll(20, TimeUnit.SECONDS);
            } while (received != null && !received.contains("three"));
            assertEquals("{\"text\":\"three\",\"appId\":null}", received);
        } finally {
            mq.stopConsumer(Context, HelloConsumer.class, null);
        }
    }

    @Test
    void locatorAddsTheLocatedSuffixToTheQueue() throws Exception {
        TestApp.module().getMQ().startConsumer(Context, HelloConsumer.Located.class, "target");
        assertTrue(Context.getProducer(HelloConsumer.LocatedProducer.class, "target").send(Context, greeting("located")).getSuccess());
        assertEquals("{\"text\":\"located\",\"appId\":null}", HelloConsumer.Located.Received.poll(20, TimeUnit.SECONDS));
        TestApp.module().getMQ().stopConsumer(Context, HelloConsumer.Located.class, "target");
    }

    @Test
    void idsAreDistinctIncreasingAcrossModulesAndDifferAcrossWorkers() {
        IdGeneratorTool[] modules = {TestApp.module().getIdGenerator(), new HelloModule().getIdGenerator()};
        long last = 0;
        Set<Long> seen = new HashSet<>();
        for (int index = 0; index < 10000; index++) {
            // index % 2 goes 0, 1, 0, 1, so consecutive ids come from different modules yet must
            // still rise strictly.
            long id = modules[index % 2].generate();
            assertTrue(id > last);
            last = id;
            seen.add(id);
        }
        // Worker (2, 1) differs from the (1, 1) conf TestApp sets against BaseModule; Set.add
        // returns false on a repeat, so any id shared with the first 10000 fails.
        IdGeneratorTool other = IdGeneratorTool.buildWithConf(IdGeneratorConf.buildWithSnowflake(2, 1));
        for (int index = 0; index < 10000; index++) {
            assertTrue(seen.add(other.generate()));
        }
    }
}
