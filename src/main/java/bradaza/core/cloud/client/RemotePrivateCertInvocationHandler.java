/*
 * Loads a client certificate once from the classpath and uses it for the appId. It also uses it
 * for the app secret that requestAccessToken posts to the contract's access-token endpoint. The
 * base URL is the configured one.
 */
package bradaza.core.cloud.client;

import java.io.InputStream;

import bradaza.core.BaseModule;
import bradaza.core.ServiceContext;
import bradaza.core.SingleResult;
import bradaza.core.cloud.authentication.CloudClientCertSource;
import bradaza.core.conf.CloudClientConf;
import bradaza.core.util.StreamUtil;

/**
 * 以客户端私有证书访问远程云服务：证书为类路径资源cloud/cert/client/{合约类名}.cert，
 * 没有时为cloud/cert/client/bradaza.core.BaseModule.cert。
 */
public class RemotePrivateCertInvocationHandler extends RemoteInvocationHandler {
    /**
     * Cached after the first successful load; it stays null when loading fails, so a later call
     * tries again.
     */
    private CloudClientCertSource cert;

    public RemotePrivateCertInvocationHandler(Class serviceClass, CloudClientConf conf) {
        super(serviceClass, conf);
    }

    @Override
    protected String getBaseUrl(ServiceContext context) throws Exception {
        return conf.getUrl();
    }

    @Override
    protected SingleResult<String> createAccessToken(String contractUrl) throws Exception {
        // The secret is derived from the cached certificate each time a new token is requested.
        return requestAccessToken(contractUrl, loadCert().createAppSecret());
    }

    @Override
    protected String getAppId() throws Exception {
        return loadCert().getAppId();
    }

    /**
     * Synchronized so concurrent first calls read the file only once; later calls return the
     * cached certificate.
     */
    private synchronized CloudClientCertSource loadCert() throws Exception {
        if (cert != null) {
            return cert;
        }
        // Resources are looked up through the calling thread's context class loader.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        String certFilePath = String.format("cloud/cert/client/%s.cert", serviceClass.getName());
        InputStream inputStream = classLoader.getResourceAsStream(certFilePath);
        // A contract-specific certificate takes precedence; the shared one is tried only when it
        // is absent, and the error then names the shared path.
        if (inputStream == null) {
            certFilePath = String.format("cloud/cert/client/%s.cert", BaseModule.class.getName());
            inputStream = classLoader.getResourceAsStream(certFilePath);
        }
        if (inputStream == null) {
            throw new Exception(String.format("cloud client:%s has no cert file:%s", serviceClass.getName(), certFilePath));
        }
        try {
            // The stream is closed in finally even if reading fails; fromCert returns null on bad
            // content, which is checked next.
            cert = CloudClientCertSource.fromCert(StreamUtil.readAllText(inputStream).trim());
        } finally {
            inputStream.close();
        }
        if (cert == null) {
            throw new Exception(String.format("cloud client cert file:%s is invalid", certFilePath));
        }
        return cert;
    }
}
