/*
 * Body posted to an access-token endpoint, holding only the app secret; requestAccessToken writes
 * it and CloudServiceController reads it.
 */
package bradaza.core.cloud.data;

/**
 * 获取访问令牌的请求。
 */
public class GetAccessTokenRequest {
    private String appSecret;

    public String getAppSecret() { return appSecret; }
    public void setAppSecret(String appSecret) { this.appSecret = appSecret; }
}
