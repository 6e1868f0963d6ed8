package bradaza.core.component;

import java.util.List;
import java.util.Map;

/**
 * 缓存组件
 */
public interface CacheComponent {
    //设置缓存key键值对
    void set(String key, String value) throws Exception;

    //获取缓存key
    String get(String key) throws Exception;

    //添加map键值对
    void mapAdd(String mapName, String key, String value) throws Exception;

    //获取map某个键值
    String mapGet(String mapName, String key) throws Exception;

    //获取map
    Map<String, String> map(String key) throws Exception;

    //添加list
    void listAdd(String key, String value) throws Exception;

    //获取list
    List<String> list(String key) throws Exception;

    //获取list某个索引位置的数据
    String listGet(String key, int index) throws Exception;

    //移除缓存
    void remove(String key) throws Exception;
}
