/*
 * Keeps cached values in one HashMap per instance, where each key holds a String, a HashMap of
 * strings or an ArrayList of strings. set, mapAdd and listAdd create the entry on first use.
 * Afterwards each operation checks the stored type with an exact class comparison, so readers
 * return null on a mismatch while mapAdd and listAdd throw. Values live only in this object's
 * memory, and no code here expires them.
 */
package bradaza.core.component.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bradaza.core.component.CacheComponent;

/**
 * 基于内存
 * <p>
 * 注意：大对象缓存时，请直接放置缓存key，避免使用当前组件，以防内存溢出
 */
public class MemoryCacheComponent implements CacheComponent {
    private String name;
    private Map<String, Object> cacheMap;

    public MemoryCacheComponent(String name) {
        this.name = name;
        cacheMap = new HashMap<>();
    }

    /**
     * A key that already holds a map or a list is left unchanged without an error, unlike mapAdd
     * and listAdd, which throw on a type clash.
     */
    @Override
    public void set(String key, String value) {
        Object object = cacheMap.get(key);
        if (object == null) {
            cacheMap.put(key, value);
        } else {
            // 已存在其他类型的值时不覆盖
            if (object.getClass() == String.class) {
                cacheMap.put(key, value);
            }
        }
    }

    @Override
    public String get(String key) {
        Object value = cacheMap.get(key);
        if (value != null && value.getClass() == String.class) {
            return (String) value;
        }
        return null;
    }

    /**
     * Only the HashMap created here passes the exact class check: mapAdd("m","a","1") then
     * mapAdd("m","b","2") leaves one map with two entries, while the same call after set("m","x")
     * throws.
     */
    @Override
    public void mapAdd(String mapName, String key, String value) throws Exception {
        Object object = cacheMap.get(mapName);
        if (object != null) {
            if (object.getClass() == HashMap.class) {
                Map<String, String> map = (Map) object;
                map.put(key, value);
            } else {
                throw new Exception(String.format("key:%s已经设置了其他类型:%s,无法设置", mapName, object.getClass().getName()));
            }
        } else {
            Map<String, String> map = new HashMap<>();
            map.put(key, value);
            cacheMap.put(mapName, map);
        }
    }

    @Override
    public String mapGet(String mapName, String key) {
        Object object = cacheMap.get(mapName);
        if (object != null && object.getClass() == HashMap.class) {
            Map<String, String> map = (Map) object;
            return map.get(key);
        }
        return null;
    }

    /**
     * The stored map itself is returned rather than a copy, so changes the caller makes show up in
     * later mapGet calls.
     */
    @Override
    public Map<String, String> map(String mapName) {
        Object object = cacheMap.get(mapName);
        if (object != null && object.getClass() == HashMap.class) {
            return (Map) object;
        }
        return null;
    }

    @Override
    public void listAdd(String key, String value) throws Exception {
        Object object = cacheMap.get(key);
        if (object != null) {
            if (object.getClass() == ArrayList.class) {
                List<String> list = (List) object;
                list.add(value);
            } else {
                throw new Exception(String.format("key:%s已经设置了其他类型:%s,无法设置", key, object.getClass()));
            }
        } else {
            List<String> list = new ArrayList<>();
            list.add(value);
            cacheMap.put(key, list);
        }

    }

    /**
     * This also returns the live list, which later listAdd calls keep appending to.
     */
    @Override
    public List<String> list(String key) {
        Object object = cacheMap.get(key);
        if (object != null && object.getClass() == ArrayList.class) {
            return (List) object;
        }
        return null;
    }

    /**
     * Only an index below the list size is looked up: for a list of two elements, index 2 gives
     * null instead of an exception.
     */
    @Override
    public String listGet(String key, int index) {
        Object object = cacheMap.get(key);
        if (object != null && object.getClass() == ArrayList.class) {
            List<String> list = (List) object;
            if (list.size() > index) {
                return list.get(index);
            }
        }
        return null;
    }

    /**
     * The whole entry is dropped whatever type it held, and a key that is not present changes
     * nothing.
     */
    @Override
    public void remove(String key) {
        try {
            cacheMap.remove(key);
        } catch (Exception ex) {

        }
    }
}
