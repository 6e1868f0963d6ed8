/*
 * Keys passed to the 3DES helpers for certificates, service public keys, access tokens and app
 * secrets; issuer and client must hold equal values.
 */
package bradaza.core.cloud.authentication;

public class CertKey {
    //证书加密解密密钥:请修改它
    public static String Key = "CERT_KEY_PLACEHOLDER";
    //服务发布公钥加密密钥
    public static String ServicePubKeyEncrypteKey = "PUB_KEY_ENCRYPT_KEY_PLACEHOLDER";
    //获取token的令牌字段加密密钥
    public static String AccessTokenEncrypteKey = "ACCESS_TOKEN_ENCRYPT_KEY_PLACEHOLDER";
    //appSecret加密密钥
    public static String AppSecretEncrypteKey = "PUB_KEY_ENCRYPT_KEY_PLACEHOLDER";
}
