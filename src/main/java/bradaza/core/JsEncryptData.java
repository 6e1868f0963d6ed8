/*
 * Accessors for the three key fields that JsEncrypt.decrypt reads and skips.
 */
package bradaza.core;

/**
 * Js解密用的类继承接口。
 * */
public interface JsEncryptData {
    String get__vn();
    String get__as();
    String get__ez();
    void set__vn(String value);
    void set__as(String value);
    void set__ez(String value);
}
