/*
 * Describes a cache as either in memory or on a Redis server. The factory writes the type code,
 * and for Redis also the host, port and password, as text. getType rebuilds the enum from that
 * stored code on each call.
 */
package bradaza.core.conf;

public class CacheConf extends BaseConf {

    public enum Type {
        Memory("memory"), Redis("redis"),;

        String code;

        Type(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Matching ignores case, so "REDIS" gives Redis, and any other code, including null, gives
         * null.
         */
        public static Type fromCode(String code) {
            if (Memory.getCode().equalsIgnoreCase(code)) {
                return Memory;
            } else if (Redis.getCode().equalsIgnoreCase(code)) {
                return Redis;
            }
            return null;
        }
    }

    public static String KeyType = "sunboxsoft.cache.type";
    public static String KeyHost = "sunboxsoft.cache.redis-host";
    public static String KeyPort = "sunboxsoft.cache.redis-port";
    public static String KeyPassword = "sunboxsoft.cache.redis-password";

    /**
     * Host and password must be non-null because Properties rejects null values. The port is
     * stored as decimal text.
     */
    public static CacheConf buildWithRedis(String host, Integer port, String password) {
        CacheConf conf = new CacheConf();
        conf.set(KeyType, Type.Redis.getCode());
        conf.set(KeyHost, host);
        conf.set(KeyPort, port);
        conf.set(KeyPassword, password);
        return conf;
    }

    public static CacheConf buildWithMemory() {
        CacheConf conf = new CacheConf();
        conf.set(KeyType, Type.Memory.getCode());
        return conf;
    }

    public String getHost() {
        return getString(KeyHost);
    }

    /**
     * On a memory conf no port is stored, so this throws NumberFormatException.
     */
    public Integer getPort() {
        return getInteger(KeyPort);
    }

    public String getPassword() {
        return getString(KeyPassword);
    }

    public Type getType() {
        return Type.fromCode(getString(KeyType));
    }
}
