package bradaza.core;

/**
 * Cookie数据，仅在签名中出现。
 * */
public class CookieData {
}
