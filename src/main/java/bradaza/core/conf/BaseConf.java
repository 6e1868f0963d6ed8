/*
 * Keeps every setting as text in a private java.util.Properties. The set overloads store Integer
 * and Boolean values as their toString form and string arrays as JSON, and the typed getters parse
 * that text back. Subclasses fill the store through their static factories and read it through
 * these getters.
 */
package bradaza.core.conf;

import java.util.Properties;

import bradaza.core.util.JsonUtils;
import bradaza.core.util.StringUtils;

public abstract class BaseConf {
    private Properties properties;

    public BaseConf() {
        properties = new Properties();
    }

    public void set(String key, String value) {
        properties.setProperty(key, value);
    }

    /**
     * A null Integer throws NullPointerException on toString. Properties, as a Hashtable, also
     * rejects null values, so every set overload needs a non-null value.
     */
    public void set(String key, Integer integerValue) {
        properties.setProperty(key, integerValue.toString());
    }

    public void set(String key, Boolean booleanValue) {
        properties.setProperty(key, booleanValue.toString());
    }

    public void set(String key, String[] values) {
        properties.setProperty(key, JsonUtils.toJson(values));
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the key is absent, because it gets null,
     * or when the text is not decimal.
     */
    public Integer getInteger(String key) {
        return Integer.parseInt(properties.getProperty(key));
    }

    /**
     * An absent key, or any text other than "true" in any case, gives false.
     */
    public Boolean getBoolean(String key) {
        return Boolean.parseBoolean(properties.getProperty(key));
    }

    protected String[] getStringArray(String key) {
        String value = properties.getProperty(key);
        // Null or empty text gives null, not an empty array.
        if (StringUtils.isNullOrEmpty(value)) {
            return null;
        }
        return JsonUtils.fromJson(value, String[].class);
    }
}
