/*
 * Client identity certificate holding the target service name, an appId, an expiry and the service
 * public key. Its text form is 3DES-encrypted JSON of these fields in which the public key is
 * itself encrypted with a second key. toCert and fromCert convert between the object and that text
 * and return null on any failure. createAppSecret makes the short-lived credential that
 * PrivateCertAccessTokenCreator.create exchanges for an access token.
 */
package bradaza.core.cloud.authentication;

import java.util.Date;

import bradaza.core.util.EncryptUtils;
import bradaza.core.util.JsonUtils;

/**
 * 身份证书
 */
public class CloudClientCertSource {
    //要访问的云服务名称
    private String name;

    //身份应用ID
    private String appId;

    //身份证书过期时间
    private long expires;

    //云服务公钥
    private String servicePubKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getExpires() {
        return expires;
    }

    public String getServicePubKey() {
        return servicePubKey;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public void setServicePubKey(String servicePubKey) {
        this.servicePubKey = servicePubKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The secret's expires field holds its creation time, not an expiry; the token issuer accepts
     * it only within three minutes of its own clock, so a secret should be created just before
     * each token request.
     */
    public String createAppSecret() throws Exception {
        AppSecret secret = new AppSecret();
        secret.setAppId(appId);
        secret.setName(name);
        secret.setExpires(new Date().getTime());
        return EncryptUtils.encrypt3Des(JsonUtils.toJson(secret), CertKey.AppSecretEncrypteKey);
    }

    /**
     * 从证书解析
     */
    public static CloudClientCertSource fromCert(String cert) {
        try {
            String jsonString = EncryptUtils.decrypt3Des(cert, CertKey.Key);
            CloudClientCertSource source = JsonUtils.fromJson(jsonString, CloudClientCertSource.class);
            // The public key inside the JSON is still encrypted at this point, so it is decrypted
            // in place before the object is returned.
            source.setServicePubKey(EncryptUtils.decrypt3Des(source.getServicePubKey(),CertKey.ServicePubKeyEncrypteKey));
            return source;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 创建证书
     */
    public static String toCert(CloudClientCertSource source) {
        try {
            // The caller's object keeps the encrypted key afterwards, so calling toCert again on
            // the same object would encrypt the key a second time.
            source.setServicePubKey(EncryptUtils.encrypt3Des(source.getServicePubKey(),CertKey.ServicePubKeyEncrypteKey));
            String jsonString = JsonUtils.toJson(source);
            return EncryptUtils.encrypt3Des(jsonString, CertKey.Key);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * JSON payload of an app secret; the token issuer decrypts it into this type and checks name,
     * appId and expires.
     */
    public static class AppSecret {
        private String appId;
        private String name;
        private long expires;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getExpires() {
            return expires;
        }

        public void setExpires(long expires) {
            this.expires = expires;
        }
    }
}
