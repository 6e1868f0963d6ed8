/*
 * Remote handler that posts every call to the configured URL and sends the appId given at
 * construction. It gets its tokens from SystemCloudService using the appId and appSecret fixed for
 * this instance.
 */
package bradaza.core;

import bradaza.core.cloud.client.RemoteInvocationHandler;
import bradaza.core.conf.CloudClientConf;

/**
 * 以appId和appSecret访问远程云服务，令牌由SystemCloudService取得。
 */
public class CloudServiceInvocationHandler extends RemoteInvocationHandler {
    /**
     * Both credentials are fixed per handler instance, so every token this handler caches belongs
     * to this appId.
     */
    private String appId;
    private String appSecret;

    public CloudServiceInvocationHandler(Class serviceClass, CloudClientConf conf, String appId, String appSecret) {
        super(serviceClass, conf);
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Override
    protected String getBaseUrl(ServiceContext context) {
        return conf.getUrl();
    }

    @Override
    protected SingleResult<String> createAccessToken(String contractUrl) {
        return SystemCloudService.getAccessToken(1, appId, appSecret);
    }

    @Override
    protected String getAppId() {
        return appId;
    }
}
