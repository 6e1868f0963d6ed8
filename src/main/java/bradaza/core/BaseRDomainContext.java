/*
 * Base for the domain context handed to service methods. All three fields are JsonIgnore, so they
 * never travel in serialized context and must be set locally, as the controller does for the key.
 */
package bradaza.core;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 领域数据基类
 */
public abstract class BaseRDomainContext {
    /**
     * 控制器含有系统访问超前缀的url
     */
    @JsonIgnore
    private String baseUrl;
    /**
     * 对称加密的秘钥，基于安全性考虑，在各个层次间不能改变秘钥设置
     */
    @JsonIgnore
    private String encryptKey;

    @JsonIgnore
    private String urlPattern;


    public BaseRDomainContext(String encryptKey){
        this.encryptKey = encryptKey;
    }
    public BaseRDomainContext(String urlPattern, String encryptKey){
        this.urlPattern = urlPattern;
        this.encryptKey = encryptKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
    /**
     * Package-private, so only bradaza.core classes can restore the key after deserialization.
     */
    void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }
}
