/*
 * Connects to a message queue through an MQComponent loaded by reflection, and runs consumers as
 * polling loops on a cached thread pool. startConsumer records one ConsumerRunnable per consumer
 * class, registers its queue and submits the loop. stopConsumer drops that record, unregisters the
 * queue and clears the loop's running flag, which ends the loop at its next check. send passes
 * data straight to the component.
 */
package bradaza.core.tool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import bradaza.core.BaseMQConsumer;
import bradaza.core.BaseModule;
import bradaza.core.BradazaApplication;
import bradaza.core.MQContext;
import bradaza.core.MQData;
import bradaza.core.ServiceContext;
import bradaza.core.ServiceLocator;
import bradaza.core.component.MQComponent;
import bradaza.core.component.MQPackage;
import bradaza.core.conf.MQConf;
import bradaza.core.context.ContextLog;
import bradaza.core.reflect.ReflectModuleDefine;
import bradaza.core.reflect.ReflectPool;
import bradaza.core.util.StringUtils;
import bradaza.core.util.UrlUtil;

import org.springframework.util.StopWatch;

public class MQTool {

    private MQComponent mqComponent;


    /**
     * Keyed by consumer class alone, so a class runs at most one loop whatever the targetId.
     */
    private Map<Class, ConsumerRunnable> consumerMap = new HashMap<>();
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    private MQTool()
    {

    }

    public static MQTool buildWithEmpty()
    {
        return new MQTool();
    }

    public static MQTool buildWithConf(MQConf conf) {
        MQTool mqTool = new MQTool();
        try {
            Class mqComponentClass = Class.forName(conf.getType().getClassName());
            mqTool.mqComponent = (MQComponent)mqComponentClass.newInstance();
            // The component gets a URL built from protocol, host and port with no path, plus the
            // credentials. Failures here are logged and the tool is still returned.
            mqTool.mqComponent.init(UrlUtil.getUrl(conf.getProtocol(), conf.getHost(), conf.getPort(), null), conf.getUsername(), conf.getPassword());
            BradazaApplication.getLog().debug("构建MQ组件:{},host:{},port:{},username:{}",conf.getType().getName(), conf.getHost(), conf.getPort(), conf.getUsername());
        }catch (Exception ex)
        {
            BradazaApplication.getLog().error(String.format("构建MQ组件类型:%s失败", conf.getType().getClassName()), ex);
        }
        return mqTool;
    }

    public <T extends BaseMQConsumer> void startConsumer(ServiceContext context, Class<T> consumerClass, String targetId) throws Exception
    {
        // A class that is already started is skipped silently, even if targetId now points to a
        // different queue.
        if(consumerMap.containsKey(consumerClass))
        {
            return;
        }
        ReflectModuleDefine moduleDefine = ReflectPool.getModuleDefine(consumerClass);
        BaseMQConsumer consumer = consumerClass.newInstance();
        String fullQueueName = consumer.getQueueName();
        // The base ServiceLocator class means no locator, while any subclass appends its result:
        // queue "orders" with locator value "42" becomes "orders:42". stopConsumer repeats this
        // derivation and must reach the same name to unregister the right queue.
        if(consumer.getLocatorClass() != null && consumer.getLocatorClass() != ServiceLocator.class) {
            ServiceLocator locator = (ServiceLocator) consumer.getLocatorClass().newInstance();
            String locatorValue = locator.locate(context, targetId);
            fullQueueName = String.format("%s:%s", fullQueueName, locatorValue);
        }
        ConsumerRunnable consumerRunnable = new ConsumerRunnable(consumer,
                cachedThreadPool,
                moduleDefine,
                mqComponent,
                fullQueueName);

        try
        {
            // Recorded first and removed again if registering or submitting throws, so a failed
            // start leaves the class free for a retry.
            consumerMap.put(consumerClass, consumerRunnable);
            mqComponent.registerConsumer(fullQueueName);
            // Set before submission so the loop's first check of running already sees true.
            consumerRunnable.setRunning(true);
            cachedThreadPool.execute(consumerRunnable);
            context.getLog().info("启动MQConsumer:{},queue:{}成功", consumerClass.getName(), fullQueueName);
        }catch (Exception ex)
        {
            consumerMap.remove(consumerClass);
            throw ex;
        }
    }

    public void stopConsumer(ServiceContext context, Class consumerClass, String targetId) throws Exception
    {
        // A fresh consumer instance is created only to read its queue name and locator class.
        BaseMQConsumer consumer = (BaseMQConsumer)consumerClass.newInstance();
        String fullQueueName = consumer.getQueueName();
        if(consumer.getLocatorClass() != null && consumer.getLocatorClass() != ServiceLocator.class) {
            ServiceLocator locator = (ServiceLocator) consumer.getLocatorClass().newInstance();
            String locatorValue = locator.locate(context, targetId);
            fullQueueName = String.format("%s:%s", fullQueueName, locatorValue);
        }
        // The map entry is removed, so a later startConsumer for this class starts a new loop.
        if(!consumerMap.containsKey(consumerClass))
        {
            return;
        }
        ConsumerRunnable consumerRunnable = consumerMap.remove(consumerClass);
        if(consumerRunnable != null)
        {
            mqComponent.unregisterConsumer(fullQueueName);
            consumerRunnable.setRunning(false);
        }
    }


    public void send(String queueName, MQData data) throws Exception {

        mqComponent.send(queueName, data);
        BradazaApplication.getLog().debug("生产者:{},发送数据成功", queueName);
    }


    static class ConsumerRunnable implements Runnable
    {
        private ReflectModuleDefine moduleDefine;
        private MQComponent mqComponent;
        private ExecutorService cachedThreadPool;
        private String fullQueueName;
        /**
         * Volatile so that the false written by stopConsumer on the caller's thread is seen by the
         * pool thread running the loop.
         */
        private volatile Boolean running = false;
        private BaseMQConsumer consumer;

        private MQContext context;
        public ConsumerRunnable(BaseMQConsumer consumer, ExecutorService cachedThreadPool, ReflectModuleDefine moduleDefine, MQComponent mqComponent, String fullQueueName)
        {
            this.moduleDefine = moduleDefine;
            this.mqComponent = mqComponent;
            this.cachedThreadPool = cachedThreadPool;
            this.fullQueueName = fullQueueName;
            this.consumer = consumer;

            String logTag = String.format("%s.%s.%s", this.moduleDefine.getSystemName(), this.moduleDefine.getModuleName(), consumer.getClass().getSimpleName());

            // The consumer's context uses the owning module's log tool, cache, MQ and storage
            // under the tag "system.module.ConsumerSimpleName".
            BaseModule module = ReflectPool.getModuleInstance(this.moduleDefine).getInstance();
            this.context = new MQContext(new ContextLog(module.getLogTool(), logTag), module.getCache(), module.getMQ(), module.getStorage());

        }

        public void setRunning(Boolean running)
        {
            this.running = running;
        }

        @Override
        public void run() {

            StopWatch sw = new StopWatch();
            while (running)
            {
                try {
                    // Each poll passes 5000 as the wait argument, and an empty poll or empty
                    // payload adds a 5-second sleep. After stopConsumer, the loop can therefore
                    // take one wait plus one sleep to exit.
                    MQPackage mqPackage = mqComponent.receive(fullQueueName,5000);
                    if(mqPackage == null) {
                        Thread.sleep(5 * 1000);
                        continue;
                    }
                    // 空数据
                    if(StringUtils.isNullOrEmpty(mqPackage.getData().getValueJsonString()))
                    {
                        // An empty payload is skipped without being passed to resolve.
                        Thread.sleep(5 * 1000);
                        continue;
                    }
                    context.getLog().debug("消费者:{},接收数据成功", fullQueueName);
                    consumer.receive(context, mqPackage.getData());
                    // Runs only after the consumer's receive returns normally. If the consumer
                    // throws, control goes to the catch and this package is not resolved here.
                    mqComponent.resolve(mqPackage);
                }catch (Exception ex)
                {
                    try {
                        // Pauses 5 seconds before logging and repairing, so consecutive failures
                        // are spaced out unless the sleep is interrupted.
                        Thread.sleep(5 * 1000);
                    }catch (Exception e)
                    {

                    }
                    context.getLog().error(String.format("消费者:%s接收数据出错", fullQueueName), ex);
                    // A stopped loop leaves the queue alone: it may already be consumed by a
                    // new loop for the same class.
                    if (running) {
                        mqComponent.repairConsumer(fullQueueName);
                    }
                }
            }
            System.out.println("ConsumerRunnable exit");
        }
    }
}
