package bradaza.core.conf;

public class BaseUrlConf extends BaseConf {

    public static String KeyUrl = "sunboxsoft.base-url.url";

    public static BaseUrlConf build(String url) {
        BaseUrlConf conf = new BaseUrlConf();
        // Drops one trailing slash, so "a/b/" is stored as "a/b", while "a//" keeps one slash.
        if (url.endsWith("/")) {
            conf.set(KeyUrl, url.substring(0, url.length() - 1));
        } else {
            conf.set(KeyUrl, url);
        }
        return conf;
    }

    public String getUrl() {
        return getString(KeyUrl);
    }
}
