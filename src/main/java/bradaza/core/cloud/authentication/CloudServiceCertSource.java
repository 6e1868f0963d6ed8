/*
 * Holds a service certificate's id, name and expiry. toCert and fromCert turn it into and out of a
 * certificate string by 3DES-encrypting its JSON with CertKey.Key. It also derives a public key
 * from the id and name. It issues access tokens that bind this service's id and name to an appId
 * and expiry, encrypted with a separate key. Certificate parsing and building return null on
 * failure, while token creation lets exceptions through.
 */
package bradaza.core.cloud.authentication;

import bradaza.core.util.EncryptUtils;
import bradaza.core.util.JsonUtils;

/**
 * 服务证书
 */
public class CloudServiceCertSource {
    //证书ID
    private String id;

    //云服务名称
    private String name;

    //证书过期时间
    private long expires;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * 服务公钥，写入客户端证书
     */
    public String createPubKey() {
        // The key depends only on id and name, so certificates with the same pair give the same
        // key whatever their expiry.
        return EncryptUtils.md5X2(String.format("%s:%s", id, name));
    }

    /**
     * 访问令牌：本服务的名称和ID、令牌所属的appId及其过期时间，以CertKey.AccessTokenEncrypteKey加密
     */
    public String createAccessToken(String appId, long expires) throws Exception {
        AccessToken accessToken = new AccessToken();
        accessToken.setId(id);
        accessToken.setName(name);
        accessToken.setAppId(appId);
        accessToken.setExpires(expires);
        // The whole AccessToken goes in as JSON, so decrypting with the same key gives back all
        // four fields.
        return EncryptUtils.encrypt3Des(JsonUtils.toJson(accessToken), CertKey.AccessTokenEncrypteKey);
    }

    /**
     * 从证书解析
     */
    public static CloudServiceCertSource fromCert(String cert) {
        try {
            // Trimming drops whitespace around a certificate read from a file; a null certificate
            // throws here and is caught as null.
            String jsonString = EncryptUtils.decrypt3Des(cert.trim(), CertKey.Key);
            return JsonUtils.fromJson(jsonString, CloudServiceCertSource.class);
        } catch (Exception ex) {
            // Any failure, whether wrong key, bad text or bad JSON, gives null, so callers must
            // check the result.
            return null;
        }
    }

    /**
     * 创建证书
     */
    public static String toCert(CloudServiceCertSource source) {
        try {
            // Serialises every field, expiry included, so fromCert can restore the same source.
            return EncryptUtils.encrypt3Des(JsonUtils.toJson(source), CertKey.Key);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Token payload; expires is stored as the caller passed it, with no unit fixed here.
     */
    public static class AccessToken {
        private String id;
        private String name;
        private String appId;
        private long expires;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public long getExpires() {
            return expires;
        }

        public void setExpires(long expires) {
            this.expires = expires;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
