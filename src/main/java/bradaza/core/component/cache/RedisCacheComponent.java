/*
 * Implements the cache on a Jedis connection pool, where each operation borrows a connection and
 * runs one Redis command. The try-with-resources block then returns the connection. Plain values
 * use string keys, maps use hashes, and lists use Redis lists appended at the tail. For a missing
 * key, get, mapGet and listGet return null, while map and list return empty results.
 */
package bradaza.core.component.cache;

import java.util.List;
import java.util.Map;

import bradaza.core.component.CacheComponent;
import bradaza.core.util.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

/**
 * 基于Redis：字符串用于set/get，hash用于map，list用于list
 */
public class RedisCacheComponent implements CacheComponent {
    /**
     * Created once in the constructor and shared by all operations.
     */
    private JedisPool jedisPool;

    /**
     * An empty or null password connects without AUTH.
     */
    public RedisCacheComponent(String host, Integer port, String password) {
        String auth = StringUtils.isNullOrEmpty(password) ? null : password;
        // The pool uses default settings and the default Jedis timeout; port is unboxed, so it
        // must not be null.
        jedisPool = new JedisPool(new JedisPoolConfig(), host, port, Protocol.DEFAULT_TIMEOUT, auth);
    }

    @Override
    public void set(String key, String value) {
        // Closing a pooled Jedis hands it back to the pool instead of closing the socket.
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.set(key, value);
        }
    }

    @Override
    public String get(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.get(key);
        }
    }

    @Override
    public void mapAdd(String mapName, String key, String value) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.hset(mapName, key, value);
        }
    }

    @Override
    public String mapGet(String mapName, String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.hget(mapName, key);
        }
    }

    @Override
    public Map<String, String> map(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            // Here key is the hash name, the same as mapName in mapAdd and mapGet.
            return jedis.hgetAll(key);
        }
    }

    @Override
    public void listAdd(String key, String value) {
        try (Jedis jedis = jedisPool.getResource()) {
            // rpush appends at the tail, so list returns items in insertion order.
            jedis.rpush(key, value);
        }
    }

    @Override
    public List<String> list(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            // The range 0 to -1 covers the whole list.
            return jedis.lrange(key, 0, -1);
        }
    }

    @Override
    public String listGet(String key, int index) {
        try (Jedis jedis = jedisPool.getResource()) {
            // Negative indexes count from the end, -1 being the last item; an index out of range
            // gives null.
            return jedis.lindex(key, index);
        }
    }

    @Override
    public void remove(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            // del removes the key whatever its type, so strings, hashes and lists are all cleared
            // the same way.
            jedis.del(key);
        }
    }
}
