/*
 * Builds URLs either from the URL of the current request or from a scheme, host, port and context
 * path.
 */
package bradaza.core.util;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import bradaza.core.NetProtocol;
import bradaza.core.conf.BaseUrlConf;

/**
 * Url操作类
 */
public final class UrlUtil {
    /**
     * 获取baseurl,例如http://www.baidu.com/相对于http://www.baidu.com/path/file1.html而言
     */
    public static String getBaseUrl(HttpServletRequest request) {
        URI uri = URI.create(request.getRequestURL().toString());
        return uri.resolve("/").toString();
    }

    /**
     * 根据相对路径获取绝对路径  /user相对于http://www.baidu.com/path/file1.html而言，绝对路径为http://www.baidu.com/user
     */
    public static String getAbsoluteUrl(HttpServletRequest request, String relativePath) {
        URI uri = URI.create(request.getRequestURL().toString());
        return uri.resolve(relativePath).toString();
    }

    public static String getAbsoluteUrl(HttpServletRequest request, BaseUrlConf globalConf,
                                        BaseUrlConf moduleConf, String system, String module, String relativeUrl) {
        if (moduleConf != null) {
            return String.format("%s%s", moduleConf.getUrl(), relativeUrl);
        } else if (globalConf != null) {
            return String.format("%s%s/%s/%s", globalConf.getUrl(), system, module, relativeUrl);
        } else {
            URI uri = URI.create(request.getRequestURL().toString());
            return uri.resolve(String.format("/%s/%s%s", system, module, relativeUrl)).toString();
        }
    }

    public static String getHttpUrl(boolean https, String host, int port, String contextPath) {
        StringBuilder urlBuilder = new StringBuilder();
        if (https) {
            urlBuilder.append("https://");
        } else {
            urlBuilder.append("http://");
        }
        urlBuilder.append(host);
        // Port 80 is left out for both schemes, and the result always ends with "/".
        if (port != 80) {
            urlBuilder.append(":");
            urlBuilder.append(port);
            urlBuilder.append("/");
        } else {
            urlBuilder.append("/");
        }
        if (!StringUtils.isNullOrEmpty(contextPath)) {
            if (contextPath.endsWith("/")) {
                urlBuilder.append(contextPath);
            } else {
                urlBuilder.append(contextPath);
                urlBuilder.append("/");
            }
        }
        return urlBuilder.toString();
    }

    public static String getUrl(NetProtocol protocol, String host, int port, String contextPath) {
        // For Tcp the result is only scheme, host and port, with no trailing slash and no context
        // path. Every other protocol follows the same rules as getHttpUrl, using the protocol's
        // code as the scheme.
        if (protocol == NetProtocol.Tcp) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(protocol.getCode());
            urlBuilder.append("://");
            urlBuilder.append(host);
            if (port != 80) {
                urlBuilder.append(":");
                urlBuilder.append(port);
            }
            return urlBuilder.toString();
        } else {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(protocol.getCode());
            urlBuilder.append("://");
            urlBuilder.append(host);
            if (port != 80) {
                urlBuilder.append(":");
                urlBuilder.append(port);
                urlBuilder.append("/");
            } else {
                urlBuilder.append("/");
            }
            if (!StringUtils.isNullOrEmpty(contextPath)) {
                if (contextPath.endsWith("/")) {
                    urlBuilder.append(contextPath);
                } else {
                    urlBuilder.append(contextPath);
                    urlBuilder.append("/");
                }
            }
            return urlBuilder.toString();
        }
    }
}
