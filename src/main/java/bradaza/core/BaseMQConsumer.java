/*
 * Base for message-queue consumers tied to one queue name; subclasses handle each message in
 * receive.
 */
package bradaza.core;

public abstract class BaseMQConsumer
{
    private String queueName;
    private Class locatorClass;

    public BaseMQConsumer(String queueName)
    {
        this.queueName = queueName;
        // Without an explicit locator class, ServiceLocator is used.
        locatorClass = ServiceLocator.class;
    }

    public BaseMQConsumer(String queueName, Class locatorClass)
    {
        this.queueName = queueName;
        this.locatorClass = locatorClass;
    }

    public Class getLocatorClass()
    {
        return locatorClass;
    }

    public String getQueueName()
    {
        return queueName;
    }

    public abstract void receive(MQContext context, MQData data);
}
