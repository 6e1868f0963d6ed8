/*
 * init must run before any other call, since every method uses the one connection it opens and
 * starts. Each send uses a fresh auto-acknowledging session. Consumers live in two maps keyed by
 * topic, which registerConsumer, unregisterConsumer and repairConsumer keep in step under the
 * instance lock. Messages carry MQData as JSON text, and receive hands back the JMS message as the
 * package tag that resolve acknowledges.
 */
package sunboxsoft.component.mq.activemq;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import bradaza.core.BradazaApplication;
import bradaza.core.MQData;
import bradaza.core.component.MQComponent;
import bradaza.core.component.MQPackage;
import bradaza.core.util.JsonUtils;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * MQComponent on ActiveMQ's JMS client. Each topic name is a queue; a consumer has its own session
 * with client acknowledge, so a message is acknowledged only by resolve and one left unresolved is
 * delivered again after repairConsumer.
 */
public class ActiveMQComponent implements MQComponent {
    private Connection connection;
    /**
     * Holds the same keys as consumers: one session for each consumed topic.
     */
    private Map<String, Session> consumerSessions = new HashMap<>();
    private Map<String, MessageConsumer> consumers = new HashMap<>();

    @Override
    public void init(String address, String username, String password) throws Exception {
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(username, password, address);
        connection = factory.createConnection();
        connection.start();
    }

    @Override
    public void send(String topic, MQData data) throws Exception {
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        try {
            MessageProducer producer = session.createProducer(session.createQueue(topic));
            producer.send(session.createTextMessage(JsonUtils.toJson(data)));
        } finally {
            // Closing the session also closes the producer made on it.
            session.close();
        }
    }

    @Override
    public synchronized void registerConsumer(String topic) throws Exception {
        // Registering a topic twice does nothing, so the existing session and its unacknowledged
        // messages are kept.
        if (consumers.containsKey(topic)) {
            return;
        }
        Session session = connection.createSession(false, Session.CLIENT_ACKNOWLEDGE);
        consumerSessions.put(topic, session);
        consumers.put(topic, session.createConsumer(session.createQueue(topic)));
    }

    @Override
    public synchronized void unregisterConsumer(String topic) throws Exception {
        consumers.remove(topic);
        // Closing the session closes its consumer too; an unknown topic removes nothing and closes
        // nothing.
        Session session = consumerSessions.remove(topic);
        if (session != null) {
            session.close();
        }
    }

    /**
     * Only a queue that is still consumed is repaired: a consumer stopped meanwhile stays stopped.
     */
    @Override
    public synchronized void repairConsumer(String topic) {
        if (!consumers.containsKey(topic)) {
            return;
        }
        try {
            // Both calls take the lock this method already holds, and Java locks are reentrant.
            unregisterConsumer(topic);
            registerConsumer(topic);
        } catch (Exception ex) {
            BradazaApplication.getLog().error(String.format("重建MQ消费者:%s失败", topic), ex);
        }
    }

    @Override
    public MQPackage receive(String topic, long timeout) throws Exception {
        MessageConsumer consumer;
        // Only the map read is locked; the blocking receive below runs outside the lock, so other
        // topics can be registered or repaired meanwhile.
        synchronized (this) {
            consumer = consumers.get(topic);
        }
        if (consumer == null) {
            return null;
        }
        Message message = consumer.receive(timeout);
        if (message == null) {
            return null;
        }
        // A non-text message fails the cast and bad JSON throws from JsonUtils; either way the
        // message stays unacknowledged.
        MQData data = JsonUtils.fromJson(((TextMessage) message).getText(), MQData.class);
        return new MQPackage(data, message);
    }

    @Override
    public void resolve(MQPackage mqPackage) throws Exception {
        ((Message) mqPackage.getTag()).acknowledge();
    }
}
