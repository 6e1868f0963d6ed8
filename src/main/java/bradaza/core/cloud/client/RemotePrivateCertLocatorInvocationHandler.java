/*
 * Same certificate-based client, except that the base URL is looked up on each call by a new
 * instance of the configured ServiceLocator for this handler's service instance ID.
 */
package bradaza.core.cloud.client;

import bradaza.core.ServiceContext;
import bradaza.core.ServiceLocator;
import bradaza.core.conf.CloudClientConf;

/**
 * 以客户端私有证书访问远程云服务，服务地址由配置的ServiceLocator按服务实例ID给出。
 */
public class RemotePrivateCertLocatorInvocationHandler extends RemotePrivateCertInvocationHandler {
    private String serviceInstanceId;

    public RemotePrivateCertLocatorInvocationHandler(Class serviceClass, CloudClientConf conf, String serviceInstanceId) {
        super(serviceClass, conf);
        this.serviceInstanceId = serviceInstanceId;
    }

    @Override
    protected String getBaseUrl(ServiceContext context) throws Exception {
        // A new locator is created on every call, so its class needs an accessible no-argument
        // constructor and its instance state does not carry over between calls.
        ServiceLocator locator = (ServiceLocator) conf.getLocatorClass().newInstance();
        return locator.locate(context, serviceInstanceId);
    }
}
