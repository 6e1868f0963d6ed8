/*
 * Hands out shared CacheTool instances from a static map, each wrapping one CacheComponent. Memory
 * caches are keyed by a scope class name and Redis caches by their connection settings, so equal
 * requests get the same instance. Instance methods delegate to the component: set, get, mapAdd,
 * map, the list methods and remove pass failures up, while trySet, tryGet, tryRemove and mapGet
 * absorb them.
 */
package bradaza.core.tool;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import bradaza.core.BaseModule;
import bradaza.core.BradazaApplication;
import bradaza.core.component.CacheComponent;
import bradaza.core.component.cache.MemoryCacheComponent;
import bradaza.core.component.cache.RedisCacheComponent;
import bradaza.core.conf.CacheConf;

public class CacheTool {


    /**
     * Assigned only by the constructor in the shown code, so an instance keeps one backend for its
     * whole life.
     */
    CacheComponent cacheComponent;

    private static Map<String, CacheTool> CacheToolMap = new ConcurrentHashMap<>();
    private static Object CacheToolMapLockObj = new Object();

    private CacheTool(CacheComponent cacheComponent) {
        this.cacheComponent = cacheComponent;
    }

    /**
     * A null conf, or any type other than Redis, yields the memory cache scoped to BaseModule, so
     * all such callers share one in-memory instance.
     */
    public static CacheTool createWithConf(CacheConf conf)
    {
        if(conf == null)
        {
            BradazaApplication.getLog().error("未发现RedisConf信息，默认以内存模式构造");
            return createWithMemory(BaseModule.class);
        }
        if(conf.getType() == CacheConf.Type.Redis)
        {
            return createWithRedis(conf.getHost(), conf.getPort(), conf.getPassword());
        }else
        {
            return createWithMemory(BaseModule.class);
        }
    }

    public static CacheTool createWithMemory(Class scopeClass) {

        // Double-checked lookup: the unlocked read serves the common case, and the locked re-check
        // stops two first callers from building two components for one scope.
        if(CacheToolMap.containsKey(scopeClass.getName()))
        {
            return CacheToolMap.get(scopeClass.getName());
        }else
        {
            synchronized (CacheToolMapLockObj)
            {
                if(CacheToolMap.containsKey(scopeClass.getName()))
                {
                    return CacheToolMap.get(scopeClass.getName());
                }else
                {
                    BradazaApplication.getLog().debug("构建缓存组件:Memory,scope:{}", scopeClass.getName());
                    CacheTool cacheTool = new CacheTool(new MemoryCacheComponent(scopeClass.getName()));
                    CacheToolMap.put(scopeClass.getName(), cacheTool);
                    return cacheTool;
                }
            }
        }
    }

    public static CacheTool createWithRedis(String host, Integer port, String password) {

        // The key joins host, port and password with dots, so "cachehost", 6379 and "pw" give
        // "cachehost.6379.pw". A different password for the same server therefore gets a separate
        // tool and component.
        String key = String.format("%s.%d.%s", host, port, password);
        if(CacheToolMap.containsKey(key))
        {
            return CacheToolMap.get(key);
        }else
        {
            synchronized (CacheToolMapLockObj)
            {
                if(CacheToolMap.containsKey(key))
                {
                    return CacheToolMap.get(key);
                }else
                {
                    BradazaApplication.getLog().debug("构建缓存组件:Redis,host:{}, port:{},password:***", host  , port);
                    CacheTool cacheTool = new CacheTool(new RedisCacheComponent(host, port, password));
                    CacheToolMap.put(key, cacheTool);
                    return cacheTool;
                }
            }
        }
    }
    public void set(String key, String value) throws Exception {

        cacheComponent.set(key, value);
    }

    /**
     * Any Exception from the component is discarded, so the caller never learns that a write
     * failed.
     */
    public void trySet(String key, String value)
    {
        try {
            cacheComponent.set(key, value);
        } catch (Exception e) {

        }
    }

    public String get(String key) throws Exception {

        return cacheComponent.get(key);
    }

    /**
     * The default is returned only when get throws; a null that get returns is passed through as
     * is.
     */
    public String tryGet(String key, String defaultValue) {
        try {
            return get(key);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public void mapAdd(String mapName, String key, String value) throws Exception {

        cacheComponent.mapAdd(mapName, key, value);
    }

    /**
     * Unlike the other map methods, this one logs failures and turns them into null, so a null
     * from the component and a failed read look the same to the caller.
     */
    public String mapGet(String mapName, String key) {
        try {
            return cacheComponent.mapGet(mapName, key);
        } catch (Exception ex) {
            BradazaApplication.getLog().error(String.format("从缓存map:%s中获取key:%s的值出错", mapName, key), ex);
            return null;
        }
    }

    public Map<String, String> map(String mapName) throws Exception {
        return cacheComponent.map(mapName);
    }

    public void listAdd(String key, String value) throws Exception {
        cacheComponent.listAdd(key, value);
    }

    public List<String> list(String key) throws Exception {
        return cacheComponent.list(key);
    }

    public String listGet(String key, int index) throws Exception {
        return cacheComponent.listGet(key, index);
    }

    public void remove(String key) throws Exception {
        cacheComponent.remove(key);
    }

    public void tryRemove(String key) {
        try {
            cacheComponent.remove(key);
        } catch (Exception ex) {
        }
    }
}
