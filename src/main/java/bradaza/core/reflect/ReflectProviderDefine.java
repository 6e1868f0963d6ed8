/*
 * Describes one provider interface found by the scan, together with its system, its names, its
 * settings class and the implementations that ReflectPool.scanProviderImplement appends. The
 * constructor reads the settings class from the first type argument of the provider's first
 * generic interface, and it turns each field declared there into a setting item.
 */
package bradaza.core.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import bradaza.core.Provider;
import bradaza.core.annotation.Description;

public class ReflectProviderDefine {
    /**
     * 所属系统定义
     */
    private ReflectSystemDefine systemDefine;
    /**
     * provider的名称
     */
    private String name;
    /**
     * 配置设置类型
     */
    private Class settingsClass;
    /**
     * Provider的类
     */
    private Class providerClass;
    /**
     * 短名称
     */
    private String shortName;
    /**
     * 实现的定义
     */
    private List<ReflectProviderImplementDefine> implementDefineList;

    /**
     * 配置的列表
     */
    private List<SettingItemDefine> settingItemDefineList = new ArrayList<>();

    public ReflectProviderDefine(ReflectSystemDefine systemDefine, Class providerClass) {
        this.systemDefine = systemDefine;
        this.name = providerClass.getSimpleName();
        this.providerClass = providerClass;
        // replace removes every occurrence of Provider.Suffix in the simple name, not only a
        // trailing one.
        this.shortName = providerClass.getSimpleName().replace(Provider.Suffix, "");
        this.implementDefineList = new ArrayList<>();

        // If the provider has no generic interface, if the first one is not parameterized, or if
        // its argument is not a Class, the exception is swallowed; settingsClass stays null and
        // the item list stays empty.
        try {
            Type genericType = ((ParameterizedType) getProviderClass().
                    getGenericInterfaces()[0]).getActualTypeArguments()[0];
            settingsClass = (Class) genericType;
            // Declared fields include private and static ones but exclude inherited fields, and
            // the JVM does not guarantee their order.
            Field[] fields = settingsClass.getDeclaredFields();
            for (Field field : fields) {
                SettingItemDefine settingItemDefine = new SettingItemDefine(
                        field
                );
                // For example, a field "timeout" of type int gives key "timeout", type "int", and
                // as description the @Description value or else "timeout".
                settingItemDefine.setKey(field.getName());
                settingItemDefine.setType(field.getType().getSimpleName());
                Description descriptionAnnotation = field.getAnnotation(Description.class);
                if (descriptionAnnotation != null) {
                    settingItemDefine.setDescription(descriptionAnnotation.value());
                } else {
                    settingItemDefine.setDescription(field.getName());
                }
                settingItemDefineList.add(settingItemDefine);
            }
        } catch (Exception ex) {

        }
    }

    public Class getSettingsClass() {
        return settingsClass;
    }

    public ReflectSystemDefine getSystemDefine() {
        return systemDefine;
    }

    public String getShortName() {
        return shortName;
    }

    public String getName() {
        return name;
    }

    public Class getProviderClass() {
        return providerClass;
    }

    public List<ReflectProviderImplementDefine> getImplementDefineList() {
        return implementDefineList;
    }

    public String getDescription() {
        Description descriptionAnnotation = (Description) getProviderClass().getAnnotation(Description.class);
        if (descriptionAnnotation != null) {
            return descriptionAnnotation.value();
        } else {
            return getProviderClass().getSimpleName();
        }
    }

    public List<SettingItemDefine> getSettingItemDefineList() {
        return settingItemDefineList;
    }

    /**
     * One field of the settings class. The field is fixed at construction, and the outer
     * constructor fills in key, type and description afterwards.
     */
    public static class SettingItemDefine {
        private String key;
        private String type;
        private String description;
        /**
         * 设置项
         */
        private Field field;

        public SettingItemDefine(Field field) {
            this.field = field;
        }

        public Field getField() {
            return field;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
