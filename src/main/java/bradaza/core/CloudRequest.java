/*
 * Carries the caller's appId and access token: RemoteInvocationHandler sets both on outgoing
 * calls, and CloudServiceController hands the request to the token check.
 */
package bradaza.core;

/**
 * 云服务调用请求的基类，携带调用方的应用ID和访问令牌。
 * */
public class CloudRequest {
    private String appId;
    private String accessToken;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
}
