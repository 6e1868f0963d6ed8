/*
 * Serializable MQ payload carrying the value's fully qualified class name and its JSON text as two
 * plain strings.
 */
package bradaza.core;

import java.io.Serializable;

/**
 * MQClient传输的最小数据单位。
 * */
public class MQData implements Serializable {
    /**
     * 数据内容对应的类名的全名。
     * */
    private String valueClassName;
    public String getValueClassName() { return valueClassName; }
    public void setValueClassName(String value) { valueClassName = value; }

    /**
     * 数据内容对应的json的字符串。
     * */
    private String valueJsonString;
    public String getValueJsonString(){ return valueJsonString;}
    public void setValueJsonString(String value){valueJsonString = value; }
}
