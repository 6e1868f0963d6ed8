/*
 * Message queue contract: init connects, send publishes data to a topic, consumers are registered
 * per topic, and receive returns packages, waiting up to a timeout, which are then passed back to
 * resolve.
 */
package bradaza.core.component;

import bradaza.core.MQData;

public interface MQComponent {
    void init(String address, String username, String password) throws Exception;

    void send(String topic, MQData data) throws Exception;

    void registerConsumer(String topic) throws Exception;

    void unregisterConsumer(String topic) throws Exception;

    void repairConsumer(String topic);

    MQPackage receive(String topic, long timeout) throws Exception;

    void resolve(MQPackage mqPackage) throws Exception;
}
