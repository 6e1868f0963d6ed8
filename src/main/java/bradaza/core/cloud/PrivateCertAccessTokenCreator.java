/*
 * Issues and checks access tokens for cloud services that authenticate clients with a private
 * certificate. create decrypts a client's app secret, checks it against the service certificate
 * and a time window, and returns a new encrypted token bound to that appId. verify later decrypts
 * a token from a request and accepts it only if it names the same certificate, has not expired and
 * carries the request's appId. Both methods resolve the service config the same way and share
 * load, which reads the certificate from the classpath.
 */
package bradaza.core.cloud;

import java.io.InputStream;

import bradaza.core.BaseModule;
import bradaza.core.CloudRequest;
import bradaza.core.ConfigManager;
import bradaza.core.ServiceContext;
import bradaza.core.SingleResult;
import bradaza.core.cloud.authentication.CertKey;
import bradaza.core.cloud.authentication.CloudClientCertSource;
import bradaza.core.cloud.authentication.CloudServiceCertSource;
import bradaza.core.cloud.data.GetAccessTokenRequest;
import bradaza.core.conf.CloudServiceConf;
import bradaza.core.util.EncryptUtils;
import bradaza.core.util.JsonUtils;
import bradaza.core.util.StreamUtil;
import bradaza.core.util.StringUtils;

public class PrivateCertAccessTokenCreator {
    /**
     * 访问令牌的有效期(毫秒)：客户端保存令牌CloudClientConf.getAccessTokenExpires()即120秒，服务端多留60秒。
     * appSecret中的时间与服务端时间相差超过它时也不予接受。
     */
    private static final long AccessTokenExpires = 3 * 60 * 1000L;

    /**
     * The config registered for serviceClass is preferred, with the BaseModule config as fallback;
     * a missing or disabled config gives an error result with code 1 before any decryption
     * happens.
     */
    public static SingleResult<String> create(ServiceContext context, Class serviceClass, GetAccessTokenRequest getAccessTokenRequest) {
        CloudServiceConf conf = ConfigManager.getConf(serviceClass, CloudServiceConf.class);
        if (conf == null) {
            conf = ConfigManager.getConf(BaseModule.class, CloudServiceConf.class);
        }
        if (conf == null) {
            return new SingleResult<>(1, "cloud service not conf");
        }
        if (!conf.getEnabled()) {
            return new SingleResult<>(1, "cloud service is disabled");
        }
        try {
            // load returns null when the certificate file is absent or unreadable; the getName
            // call below then throws, and the catch turns that into an exception result.
            CloudServiceCertSource certSource = load(context, conf, serviceClass);
            // The app secret is 3DES text holding JSON with name, appId and a creation time in
            // expires, as produced by CloudClientCertSource.createAppSecret.
            String jsonString = EncryptUtils.decrypt3Des(getAccessTokenRequest.getAppSecret(), CertKey.AppSecretEncrypteKey);
            CloudClientCertSource.AppSecret appSecret = JsonUtils.fromJson(jsonString, CloudClientCertSource.AppSecret.class);
            // appSecret须有appId且是新近生成的，令牌只对这个appId有效
            long now = System.currentTimeMillis();
            // The time check works both ways: with the 180000 ms window, a secret stamped at
            // 1000000 passes for now between 820000 and 1180000, so a secret older than three
            // minutes, or one stamped more than three minutes ahead of this clock, is refused.
            if (appSecret.getName().equals(certSource.getName()) && !StringUtils.isNullOrEmpty(appSecret.getAppId())
                    && Math.abs(now - appSecret.getExpires()) <= AccessTokenExpires) {
                // The token stays valid until now plus the same 180000 ms, for example until
                // 1180000 when now is 1000000.
                return new SingleResult<>(certSource.createAccessToken(appSecret.getAppId(), now + AccessTokenExpires));
            } else {
                return new SingleResult<>(1, "验证失败");
            }
        } catch (Exception ex) {
            return new SingleResult<>(ex);
        }

    }

    /**
     * Every failure gives false rather than an exception, including a missing or disabled config,
     * an unloadable certificate and a token that does not decrypt or parse.
     */
    public static boolean verify(ServiceContext context, Class serviceClass, CloudRequest request) {
        CloudServiceConf conf = ConfigManager.getConf(serviceClass, CloudServiceConf.class);
        if (conf == null) {
            conf = ConfigManager.getConf(BaseModule.class, CloudServiceConf.class);
        }
        if (conf == null) {
            return false;
        }
        if (!conf.getEnabled()) {
            return false;
        }
        try {
            CloudServiceCertSource certSource = load(context, conf, serviceClass);
            String jsonString = EncryptUtils.decrypt3Des(request.getAccessToken(), CertKey.AccessTokenEncrypteKey);
            CloudServiceCertSource.AccessToken accessToken = JsonUtils.fromJson(jsonString, CloudServiceCertSource.AccessToken.class);
            // Name and id must both match, so a token made from a certificate with the same name
            // but a different id is rejected.
            if (!accessToken.getName().equals(certSource.getName()) || !accessToken.getId().equals(certSource.getId())) {
                return false;
            }
            // 过期的令牌、或以其他appId发来的令牌都不接受
            if (accessToken.getExpires() < System.currentTimeMillis() || !accessToken.getAppId().equals(request.getAppId())) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Reads the per-service file cloud/cert/service/<class name>.cert when the resolved config's
     * module class is serviceClass itself, otherwise the shared BaseModule file, in both cases
     * through the thread context class loader; failures are logged and give null.
     */
    private static CloudServiceCertSource load(ServiceContext context, CloudServiceConf conf, Class serviceClass) {
        //加载具体服务的证书信息
        if (conf.getModuleClass() == serviceClass) {
            String certFilePath = String.format("cloud/cert/service/%s.cert", serviceClass.getName());
            InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(certFilePath);
            if (inputStream == null) {
                context.getLog().error("cloud service:{} has conf but dost not has cert file:{}", serviceClass.getName(), certFilePath);
                return null;
            } else {
                try {
                    String certContent = StreamUtil.readAllText(inputStream);
                    return CloudServiceCertSource.fromCert(certContent);
                } catch (Exception ex) {
                    context.getLog().error("cloud service:{} load cert file fail:{}", serviceClass.getName(), ex.toString());
                    return null;
                }
            }
        } else {
            //加载服务统一配置的证书
            String certFilePath = String.format("cloud/cert/service/%s.cert", BaseModule.class.getName());
            InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(certFilePath);
            if (inputStream == null) {
                context.getLog().error("cloud service:{} has conf but dost not has cert file:{}", serviceClass.getName(), certFilePath);
                return null;
            } else {
                try {
                    String certContent = StreamUtil.readAllText(inputStream);
                    return CloudServiceCertSource.fromCert(certContent);
                } catch (Exception ex) {
                    context.getLog().error("cloud service:{} load cert file fail:{}", serviceClass.getName(), ex.toString());
                    return null;
                }
            }
        }
    }
}
