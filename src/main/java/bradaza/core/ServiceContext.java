/*
 * Gives service code its tools (log, cache, MQ, storage, ID generator) and builds framework
 * objects on demand: pooled instances, cloud clients, MQ producers, Spring beans, tasks and
 * providers. Most builders log a failure and return null rather than throw, so callers must check
 * for null. getProvider first needs a provider definition and a settings storage. Providers
 * implementing InitWithSettings then get the configured implementation, with a settings object
 * filled field by field from stored string values before init is called. Other providers are
 * simply instantiated.
 */
package bradaza.core;

import bradaza.core.conf.MQConf;
import bradaza.core.conf.ProviderSettingsStorageConf;
import bradaza.core.context.ContextLog;
import bradaza.core.invocation.ProducterFactory;
import bradaza.core.reflect.ReflectPool;
import bradaza.core.reflect.ReflectProviderDefine;
import bradaza.core.tool.CacheTool;
import bradaza.core.tool.IdGeneratorTool;
import bradaza.core.tool.MQTool;
import bradaza.core.tool.StorageTool;
import bradaza.core.util.ConvertUtil;

public abstract class ServiceContext
{
    private String authKey;
    private String authDataKey;
    private String authPassword;
    private String system, moduleName;
    private ContextLog log;
    private CacheTool cache;
    private StorageTool storage;
    private MQTool mqTool;
    private IdGeneratorTool idGenerator;
    public IdGeneratorTool getIdGenerator() { return idGenerator; }

    /**
     * This constructor leaves idGenerator unset, so getIdGenerator returns null for contexts built
     * through it.
     */
    public ServiceContext(ContextLog log,CacheTool cache, MQTool mq,StorageTool storage )
    {
        this.log=log;
        this.cache=cache;
        this.mqTool=mq;
        this.storage = storage;
    }

    public ServiceContext(ContextLog log,CacheTool cache, MQTool mq,StorageTool storage,IdGeneratorTool idGenerator )
    {
        this.log=log;
        this.cache=cache;
        this.mqTool=mq;
        this.storage = storage;
        this.idGenerator = idGenerator;
    }
    public String getSystem(){return system;}
    public String getModuleName(){return moduleName;}
    public void setSystem(String system){this.system=system;}
    public void setModuleName(String moduleName){this.moduleName=moduleName;}
    /**
     * Returns whatever ContextManager holds as the current context; nothing in this class sets it.
     */
    public static ServiceContext getCurrent(){ return ContextManager.getCurrentContext(); }

    /**
     * Package-private, so only framework code in this package can swap the log or cache after
     * construction.
     */
    void setLog(ContextLog log){ this.log=log;}
    public ContextLog getLog(){return log;}

    void setCache(CacheTool cache){ this.cache=cache;}
    public CacheTool getCache()
    {
        return cache;
    }

    public MQTool getMQ(){return  mqTool;}

    public StorageTool getStorage(){return  storage;}

    public <T> T getInstance(Class<T> tClass)
    {
        return ReflectPool.getInstance(tClass);
    }

    public <T> T getCloudClient(Class<T> tClass)
    {
        return BaseModule.createCloudClient(tClass, getLog());
    }

    /**
     * Looks up the MQConf registered for tClass. A missing config or any exception from
     * ProducterFactory is logged and yields null. targetId is passed through unchanged.
     */
    public <T> T getProducer(Class<T> tClass,String targetId)
    {
        MQConf conf=  ConfigManager.getConfig(tClass, MQConf.class);
        if(conf==null) {
            getLog().error("构建MQProducer:{}失败,没有发现配置信息,请检查是否在main方法中进行了配置,配置方法为:BradazaApplication.confg(MQConf.build?))",tClass.getName());
            return null;
        }
        getLog().debug("构建MQProducer:{},检查配置通过,发现配置:{}",tClass,conf);
        try {
            return ProducterFactory.create(tClass,conf,targetId);
        }catch (Exception ex){ getLog().error(String.format("构建MQProducer:%s,出错",tClass.getName()),ex); return null;}
    }

    public <T> T getBean(Class<T> tClass)
    {
        // Relies on SpringBootUtil already holding the application context, which the
        // started-event listener sets; until then getSpringContext returns null and this call
        // throws NullPointerException.
        return SpringBootUtil.getSpringContext().getBean(tClass);
    }

    public <T extends BaseTask> T getTask(Class<T> taskClass)
    {
        try
        {
            // Needs an accessible no-argument constructor. A failure is logged to the
            // application-wide log, not this context's log, and null is returned.
            return taskClass.newInstance();
        }
        catch (Exception ex)
        {          BradazaApplication.getLog().error(String.format("创建task:%s失败",taskClass.getName()),ex); }
        return  null;
    }

    public <T> T getProvider(Class<T> providerClass){
        ReflectProviderDefine providerDefine= ReflectPool.getProviderDefine(providerClass);
        if(providerDefine==null){
            getLog().error(String.format("构建Provider:%s出错,定义未找到",providerClass.getName()));
             return null; }
        // This check runs for every provider, including those not implementing InitWithSettings,
        // so without a configured storage no provider can be built.
        ProviderSettingsStorage settingsStorage=getProviderSettingsStorage();
        if(settingsStorage==null){
            getLog().error(String.format("构建Provider:%s出错,SettingStorage未设置",providerClass.getName()));
             return null; }
        // These are the settings the started-event listener registered after loading them from
        // storage.
        ProviderSettings providerSettings=ReflectPool.getProviderSettings(providerDefine);
        // The path depends on the provider class itself: InitWithSettings types are built from the
        // configured implementation class, and all others are instantiated directly.
        if(InitWithSettings.class.isAssignableFrom(providerDefine.getProviderClass())){
            if(providerSettings==null){
                getLog().error(String.format("构建Provider:%s出错,Provider未设置",providerClass.getName()));
                 return null; }
            try{
                Object instance= providerSettings.getImplementDefine().getImplementClass().newInstance();
                Object parameter= providerDefine.getSettingsClass().newInstance();
                // Only keys present in the stored settings are applied. Fields with no matching
                // item keep whatever value the settings class constructor gave them.
                for(ReflectProviderDefine.SettingItemDefine itemDefine:providerDefine.getSettingItemDefineList()){
                    ProviderSettings.Item item= providerSettings.getItem(itemDefine.getKey());
                    if(item!=null) {
                        // The field's accessibility is saved, forced on so private fields can be
                        // written, then put back after the set.
                        boolean access= itemDefine.getField().isAccessible();
                        itemDefine.getField().setAccessible(true);
                        // The stored string is converted to the field's type, for example "30" for
                        // an int field becomes 30.
                        itemDefine.getField().set(parameter, ConvertUtil.stringToType(item.getValue(),itemDefine.getField().getType()));
                        itemDefine.getField().setAccessible(access);
                    }
                }
                InitWithSettings initWithSettings=(InitWithSettings) instance;
                initWithSettings.init(parameter);
                getLog().debug("构建Provider:{},实现:{}成功",providerClass.getName(),providerSettings.getImplementDefine().getImplementClass());
                return (T) instance;
            }
            catch (Exception ex){ getLog().error(String.format("构建Provider:%s的实例:%s出错",providerClass.getName(),providerSettings.getImplementDefine().getImplementClass().getName()),ex); return null;}
        }
        try {
            return (T) providerDefine.getProviderClass().newInstance();
        }
        catch (Exception ex){ getLog().error(String.format("构建Provider:%s的实例:%s出错",providerClass.getName(),providerDefine.getProviderClass().getName()),ex); return null;}
    }
    /**
     * Returns null unless the ProviderSettingsStorageConf registered under BaseModule has type
     * Implement. Each call creates a new storage instance.
     */
    public ProviderSettingsStorage getProviderSettingsStorage(){
        ProviderSettingsStorageConf conf=ConfigManager.getConfig(BaseModule.class,ProviderSettingsStorageConf.class);
        if(conf==null || conf.getType()!=ProviderSettingsStorageConf.Type.Implement) return null;
        try {
            return (ProviderSettingsStorage) conf.getImplementClass().newInstance();
        }
        catch (Exception ex){ getLog().error(String.format("获取ProviderSettingsStorage:%s失败",conf.getImplementClass()),ex); return null;}
    }
}
