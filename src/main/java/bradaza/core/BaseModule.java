/*
 * Base for application modules: it holds the module's reflected definition, creates services and
 * views by name through it, keeps the path suffixes open without login, and builds its tools
 * lazily. The log, storage and MQ getters first look for a config bound to the subclass and
 * otherwise share a process-wide instance built from the config bound to BaseModule and held in
 * static fields. The cache is always per module, and the id generator is always the shared one.
 * Each tool is built on first use under its own lock with a second null test inside, so concurrent
 * first callers get one instance. setDefine must run before getName, getLog or the service and
 * view lookups, since they read the define.
 */
package bradaza.core;

import java.util.ArrayList;
import java.util.List;

import bradaza.core.conf.CacheConf;
import bradaza.core.conf.CloudClientConf;
import bradaza.core.conf.IdGeneratorConf;
import bradaza.core.conf.LogConf;
import bradaza.core.conf.MQConf;
import bradaza.core.conf.StorageConf;
import bradaza.core.context.ContextLog;
import bradaza.core.reflect.ReflectModuleDefine;
import bradaza.core.reflect.ReflectPool;
import bradaza.core.tool.CacheTool;
import bradaza.core.tool.IdGeneratorTool;
import bradaza.core.tool.LogTool;
import bradaza.core.tool.MQTool;
import bradaza.core.tool.StorageTool;

public abstract class BaseModule
{
    private ReflectModuleDefine define;
    private LogTool log;
    private Object logLockObj = new Object();
    /**
     * volatile so a thread that reads it outside the lock sees a fully built LogTool.
     */
    private static volatile LogTool globalLog;
    private static Object globalLogLockObj = new Object();

    private CacheTool cacheTool;
    private Object cacheToolLockObj = new Object();

    private static CacheTool globalCache;
    private static Object globalCacheLockObj = new Object();

    private StorageTool storage;
    private Object storageLockObj = new Object();
    private static StorageTool globalStorage;
    private static Object globalStorageLockObj = new Object();

    private MQTool moduleMQ;
    private Object moduleMQLockObj = new Object();
    private static MQTool globalMQ;
    private static Object globalMQLockObj = new Object();

    private static IdGeneratorTool globalIdGenerator;
    private static Object globalIdGeneratorLockObj = new Object();

    private ContextLog logWithTag;

    /**
     * Suffixes added by subclasses through addAnonymousPath and read by allowAnonymousAccess.
     */
    private List<String> anonymousPaths = new ArrayList<>();

    public void setDefine(ReflectModuleDefine define)
    {
        this.define = define;
    }

    public ReflectModuleDefine getDefine()
    {
        return define;
    }

    public String getName()
    {
        return define.getModuleName();
    }

    public Object getService(String name)
    {
        // Any exception from createService becomes null, so callers must check for null.
        try
        {
            return getDefine().createService(name);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the result,
     * not here.
     */
    public <T> T getView(String name) throws Exception
    {
        return (T) (define.createView(name));
    }

    /**
     * Same as getView, but any failure, including a failed cast inside the method, gives null.
     */
    public <T> T getViewNullable(String name)
    {
        try
        {
            return (T) (define.createView(name));
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public abstract ServiceContext createContext(String path);

    /**
     * A path may be given with or without a leading slash; allowAnonymousAccess adds one when it
     * is missing.
     */
    protected void addAnonymousPath(String path)
    {
        anonymousPaths.add(path);
    }

    /**
     * The path is anonymous when it ends with a registered path in whole segments: "open/v1" lets
     * ".../hello/open/v1" in, not ".../hello/reopen/v1".
     */
    boolean allowAnonymousAccess(String path)
    {
        for (String anonymousPath : anonymousPaths)
        {
            if (path.endsWith(anonymousPath.startsWith("/") ? anonymousPath : "/" + anonymousPath))
            {
                return true;
            }
        }
        return false;
    }

    public void init()
    {
    }

    public ContextLog getLog()
    {
        // The tag is "<system>.<module>", e.g. system "shop" and module "order" give "shop.order".
        if (logWithTag == null)
        {
            String logTag = String.format("%s.%s", define.getSystemName(), define.getModuleName());
            this.logWithTag = new ContextLog(this.getLogTool(), logTag);
        }
        return logWithTag;
    }

    public LogTool getLogTool()
    {
        if (log == null)
        {
            synchronized (logLockObj)
            {
                if (log == null)
                {
                    // A LogConf bound to the subclass gives the module its own log location;
                    // without one it shares the global log.
                    LogConf conf = ConfigManager.getConf(this.getClass(), LogConf.class);
                    if (conf == null)
                    {
                        this.log = getGlobalLog();
                    }
                    else
                    {
                        this.log = new LogTool(ConfigManager.getEnv());
                        this.log.init(conf.getLocation());
                    }
                }
            }
        }
        return log;
    }

    private static LogTool getGlobalLog()
    {
        if (globalLog == null)
        {
            synchronized (globalLogLockObj)
            {
                if (globalLog == null)
                {
                    // Published only once its directory is set, so no thread logs through it before.
                    LogConf conf = ConfigManager.getConf(BaseModule.class, LogConf.class);
                    LogTool logTool = new LogTool(ConfigManager.getEnv());
                    // Without a global LogConf, init is skipped and the tool has only the
                    // environment it was built with.
                    if (conf != null)
                    {
                        logTool.init(conf.getLocation());
                    }
                    globalLog = logTool;
                }
            }
        }
        return globalLog;
    }

    /**
     * Unlike log, storage and MQ, there is no global fallback here: each module builds its own
     * CacheTool from whatever ConfigManager.getConfig gives for the subclass.
     */
    public CacheTool getCache()
    {
        // Fast path without the lock once the tool exists; the check inside the lock stops two
        // first callers from both building one.
        if (this.cacheTool != null)
        {
            return this.cacheTool;
        }
        synchronized (this.cacheToolLockObj)
        {
            if (this.cacheTool != null)
            {
                return this.cacheTool;
            }
            CacheConf conf = ConfigManager.getConfig(this.getClass(), CacheConf.class);
            this.cacheTool = CacheTool.createWithConf(conf);
        }
        return this.cacheTool;
    }

    public StorageTool getStorage()
    {
        if (storage == null)
        {
            synchronized (storageLockObj)
            {
                if (storage == null)
                {
                    // A StorageConf bound to the subclass gives the module its own directory;
                    // otherwise it shares the global storage.
                    StorageConf conf = ConfigManager.getConf(this.getClass(), StorageConf.class);
                    if (conf == null)
                    {
                        storage = getGlobalStorage();
                    }
                    else
                    {
                        storage = StorageTool.createWithDirectory(conf.getDirectory());
                    }
                }
            }
        }
        return storage;
    }

    private static StorageTool getGlobalStorage()
    {
        if (globalStorage == null)
        {
            synchronized (globalStorageLockObj)
            {
                if (globalStorage == null)
                {
                    StorageConf conf = ConfigManager.getConf(BaseModule.class, StorageConf.class);
                    if (conf == null)
                    {
                        // With no StorageConf anywhere, the global storage is built with a null
                        // directory, leaving the choice to StorageTool.
                        globalStorage = StorageTool.createWithDirectory(null);
                    }
                    else
                    {
                        globalStorage = StorageTool.createWithDirectory(conf.getDirectory());
                    }
                }
            }
        }
        return globalStorage;
    }

    public MQTool getMQ()
    {
        if (moduleMQ == null)
        {
            synchronized (moduleMQLockObj)
            {
                if (moduleMQ == null)
                {
                    // An MQConf bound to the subclass gives the module its own MQTool; otherwise
                    // it shares the global one.
                    MQConf conf = ConfigManager.getConf(this.getClass(), MQConf.class);
                    if (conf == null)
                    {
                        moduleMQ = getGlobalMQ();
                    }
                    else
                    {
                        moduleMQ = MQTool.buildWithConf(conf);
                    }
                }
            }
        }
        return moduleMQ;
    }

    /**
     * Public, unlike the other global getters, so a module with its own MQConf can still reach the
     * shared queue.
     */
    public MQTool getGlobalMQ()
    {
        if (globalMQ == null)
        {
            synchronized (globalMQLockObj)
            {
                if (globalMQ == null)
                {
                    MQConf conf = ConfigManager.getConf(BaseModule.class, MQConf.class);
                    if (conf == null)
                    {
                        // With no global MQConf, an empty MQTool is built rather than leaving the
                        // field null.
                        globalMQ = MQTool.buildWithEmpty();
                    }
                    else
                    {
                        globalMQ = MQTool.buildWithConf(conf);
                    }
                }
            }
        }
        return globalMQ;
    }

    /**
     * Always the process-wide generator; there is no per-module IdGeneratorConf lookup.
     */
    public IdGeneratorTool getIdGenerator()
    {
        return getGlobalIdGenerator();
    }

    /**
     * An instance method, but it guards a static field with a static lock, so all modules share
     * one generator.
     */
    private IdGeneratorTool getGlobalIdGenerator()
    {
        if (globalIdGenerator == null)
        {
            synchronized (globalIdGeneratorLockObj)
            {
                if (globalIdGenerator == null)
                {
                    IdGeneratorConf conf = ConfigManager.getConfig(BaseModule.class, IdGeneratorConf.class);
                    if (conf == null)
                    {
                        globalIdGenerator = IdGeneratorTool.buildWithDefault();
                    }
                    else
                    {
                        globalIdGenerator = IdGeneratorTool.buildWithConf(conf);
                    }
                }
            }
        }
        return globalIdGenerator;
    }

    /**
     * Failures are logged under this module's tag; the result is null when no CloudClientConf is
     * found.
     */
    public <T> T getCloudClient(Class<T> tClass)
    {
        return createCloudClient(tClass, this.getLog());
    }

    /**
     * The client of a contract: by the CloudClientConf of the contract's module, else the global
     * one. ServiceContext.getCloudClient answers the same.
     */
    static <T> T createCloudClient(Class<T> tClass, ContextLog log)
    {
        ReflectModuleDefine moduleContractDefine = ReflectPool.getCloudModuleContract(tClass);
        CloudClientConf conf = null;
        // When tClass has no module contract, only the global conf is tried.
        if (moduleContractDefine != null)
        {
            conf = ConfigManager.getConf(moduleContractDefine.getModuleClass(), CloudClientConf.class);
        }
        if (conf == null)
        {
            conf = ConfigManager.getConf(BaseModule.class, CloudClientConf.class);
        }
        if (conf == null)
        {
            log.error("create cloud client for:{} fail, not found conf", tClass.getName());
            return null;
        }
        // Only Remote mode gives a remote client; any other mode, including an unset one, gives
        // the local client.
        if (conf.getMode() == CloudClientConf.CloudClientMode.Remote)
        {
            return CloudClientFactory.createWithRemote(tClass, conf);
        }
        return CloudClientFactory.createWithLocal(tClass, conf);
    }
}
