/*
 * Holds a chosen provider implementation together with its string key/value setting items, which
 * getItem finds by a linear scan.
 */
package bradaza.core;

import java.util.ArrayList;
import java.util.List;

import bradaza.core.reflect.ReflectProviderImplementDefine;

/**
 * Provider的设置：选定的实现和设置项，由ProviderSettingsStorage读取。
 * */
public class ProviderSettings {
    private ReflectProviderImplementDefine implementDefine;
    private List<Item> itemList;

    /**
     * @param implementDefine 选定的实现。
     * @param itemList 设置项，为null时为空列表。
     * */
    public ProviderSettings(ReflectProviderImplementDefine implementDefine, List<Item> itemList) {
        this.implementDefine = implementDefine;
        // A null list becomes an empty one so getItem can iterate without a null check; a non-null
        // list is stored as given, so later changes to it show here.
        this.itemList = itemList == null ? new ArrayList<>() : itemList;
    }

    public ReflectProviderImplementDefine getImplementDefine() {
        return implementDefine;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    /**
     * 按key取设置项，没有时为null。
     * */
    public Item getItem(String key) {
        for (Item item : itemList) {
            // The first match wins on duplicate keys: with items (a,1) and (a,2), getItem("a")
            // returns (a,1).
            if (item.getKey().equals(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 设置项，值以字符串保存。
     * */
    public static class Item {
        private String key;
        private String value;

        public Item(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
