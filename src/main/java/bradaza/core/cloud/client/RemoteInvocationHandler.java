/*
 * Handles calls on a cloud contract interface as an InvocationHandler. Each call looks up the
 * contract's module, builds the contract URL and gets an access token, which is cached per handler
 * instance. It stamps the appId and token on the request and posts the request as JSON. The answer
 * is read into the method's generic return type. Token errors, non-200 statuses and exceptions all
 * come back as an error result of that type instead of being thrown. requestAccessToken is the
 * shared way for subclasses to ask a server for a token.
 */
package bradaza.core.cloud.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import bradaza.core.CloudRequest;
import bradaza.core.ResultBuilder;
import bradaza.core.ServiceContext;
import bradaza.core.SingleResult;
import bradaza.core.cloud.data.GetAccessTokenRequest;
import bradaza.core.conf.CloudClientConf;
import bradaza.core.reflect.ReflectModuleDefine;
import bradaza.core.reflect.ReflectPool;
import bradaza.core.util.JsonUtils;

/**
 * 远程云服务调用的公共过程：取得并缓存访问令牌，POST请求到
 * {base}cloud/{system}/{module}/{contract}/{methodName}，按方法的泛型返回类型读取结果。
 * 子类决定服务地址、令牌的来源和appId。
 */
public abstract class RemoteInvocationHandler implements InvocationHandler {
    /**
     * One HttpClient is shared by all handlers, so connections are reused across calls.
     */
    private static HttpClient Client = HttpClient.newHttpClient();

    protected Class serviceClass;
    protected CloudClientConf conf;

    /**
     * The cached token and the local time in milliseconds when it was obtained are shared by every
     * call on this handler and read and written only inside the synchronized getAccessToken.
     */
    private String accessToken;
    private long accessTokenTime;

    public RemoteInvocationHandler(Class serviceClass, CloudClientConf conf) {
        this.serviceClass = serviceClass;
        this.conf = conf;
    }

    /**
     * 服务的根地址，以/结尾
     */
    protected abstract String getBaseUrl(ServiceContext context) throws Exception;

    /**
     * 取得访问令牌
     * @param contractUrl 合约的地址，{base}cloud/{system}/{module}/{contract}/
     */
    protected abstract SingleResult<String> createAccessToken(String contractUrl) throws Exception;

    protected abstract String getAppId() throws Exception;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        Class returnClass = method.getReturnType();
        try {
            // Contract methods must take a ServiceContext and a CloudRequest; other arguments fail
            // the cast, and a call with no arguments gets null args, both ending as error results.
            ServiceContext context = (ServiceContext) args[0];
            CloudRequest request = (CloudRequest) args[1];
            ReflectModuleDefine moduleDefine = ReflectPool.getCloudModuleContract(serviceClass);
            if (moduleDefine == null) {
                return ResultBuilder.buildWithError(returnClass, 1, String.format("cloud contract:%s not found", serviceClass.getName()));
            }
            // With base B/, a contract OrderApi in system shop and module order gives
            // B/cloud/shop/order/OrderApi/; the base must end with / for the join.
            String contractUrl = String.format("%scloud/%s/%s/%s/", getBaseUrl(context),
                    moduleDefine.getSystemName(), moduleDefine.getModuleName(), serviceClass.getSimpleName());
            SingleResult<String> tokenResult = getAccessToken(contractUrl);
            if (!tokenResult.getSuccess()) {
                return ResultBuilder.buildWithError(returnClass, tokenResult.getError(), tokenResult.getMessage());
            }
            // The caller's request object is changed in place, so it still carries the appId and
            // token after the call.
            request.setAppId(getAppId());
            request.setAccessToken(tokenResult.getData());
            // Appending the method name matches the server's /{action} path segment.
            String answer = post(contractUrl + method.getName(), JsonUtils.toJson(request));
            // The generic return type is used so that SingleResult<Foo> reads its data as a Foo
            // rather than a map.
            return readResult(answer, JsonUtils.getMapper().constructType(method.getGenericReturnType()));
        } catch (Exception ex) {
            return ResultBuilder.buildWithError(returnClass, 1, ex.getMessage() == null ? ex.toString() : ex.getMessage());
        }
    }

    /**
     * A token is kept for conf.getAccessTokenExpires() seconds; a failed answer is not kept.
     */
    private synchronized SingleResult<String> getAccessToken(String contractUrl) throws Exception {
        // With accessTokenExpires 600, a token got at t ms is reused until t+600000 ms by the
        // local clock; the long literal keeps the product in long arithmetic.
        if (accessToken != null && System.currentTimeMillis() - accessTokenTime < conf.getAccessTokenExpires() * 1000L) {
            return new SingleResult<>(accessToken);
        }
        // The method is synchronized, so concurrent calls wait while one of them fetches a new
        // token.
        SingleResult<String> result = createAccessToken(contractUrl);
        if (result.getSuccess()) {
            accessToken = result.getData();
            accessTokenTime = System.currentTimeMillis();
        }
        return result;
    }

    /**
     * 向服务请求令牌：POST {contract}/access-token
     */
    protected static SingleResult<String> requestAccessToken(String contractUrl, String appSecret) throws Exception {
        GetAccessTokenRequest request = new GetAccessTokenRequest();
        request.setAppSecret(appSecret);
        // Only the secret is sent; the answer is read as SingleResult<String> whose data is the
        // token.
        String answer = post(contractUrl + "access-token", JsonUtils.toJson(request));
        return (SingleResult<String>) readResult(answer,
                JsonUtils.getMapper().getTypeFactory().constructParametricType(SingleResult.class, String.class));
    }

    /**
     * The result is built by its (error, message) constructor; without an error it is then filled
     * from the answer read as the given generic type, so SingleResult<Foo> holds a Foo.
     */
    private static Object readResult(String answer, JavaType type) throws Exception {
        ObjectMapper mapper = JsonUtils.getMapper();
        JsonNode node = mapper.readTree(answer);
        // A missing error field counts as 0, so an answer without it is treated as success.
        int error = node.path("error").asInt(0);
        // A missing message gives null; the raw class must be one ResultBuilder can build from an
        // error and a message.
        Object result = ResultBuilder.buildWithError(type.getRawClass(), error, node.path("message").asText(null));
        if (error == 0) {
            // On an error the data is never read, so the result holds only the error and message.
            mapper.readerFor(type).withValueToUpdate(result).readValue(node);
        }
        return result;
    }

    private static String post(String url, String json) throws Exception {
        HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json;charset=utf-8")
                .POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8))
                .build();
        HttpResponse<String> response = Client.send(httpRequest, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Any status but 200, other 2xx included, throws, and invoke turns that into an error
        // result.
        if (response.statusCode() != 200) {
            throw new Exception(String.format("cloud call:%s answered http status:%d", url, response.statusCode()));
        }
        return response.body();
    }
}
