/*
 * Routes calls on a proxied service interface to a local implementation looked up through
 * ReflectPool for serviceClass. Any failure becomes an error result of the method's declared
 * return type, built by ResultBuilder with code 1.
 */
package bradaza.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import bradaza.core.conf.CloudClientConf;
import bradaza.core.reflect.ReflectModuleDefine;
import bradaza.core.reflect.ReflectPool;

public class CloudServiceLocalInvocationHandler implements InvocationHandler {

    private static SingleResult<String> AccessTokenResult = new SingleResult<String>(1, "1");

    private Class serviceClass;
    private CloudClientConf conf;
    private String appId;
    private String appSecret;

    public CloudServiceLocalInvocationHandler(Class serviceClass, CloudClientConf conf) {
        this.serviceClass = serviceClass;
        this.conf = conf;
    }

    public CloudServiceLocalInvocationHandler(Class serviceClass, CloudClientConf conf, String appId, String appSecret) {
        this.serviceClass = serviceClass;
        this.conf = conf;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {

        // Precondition: each proxied method takes a CloudRequest as its second argument. Fewer
        // arguments or another type fail here, outside the try, so that exception reaches the
        // caller rather than an error result.
        CloudRequest request = (CloudRequest) args[1];
        // A client made without an app id keeps the one the caller set.
        if (appId != null) {
            request.setAppId(appId);
        }
        Class returnType = method.getReturnType();
        ReflectModuleDefine moduleDefine = ReflectPool.getCloudModuleContract(serviceClass);
        Object serviceInst = ReflectPool.getCloudClientFromLocal(moduleDefine, serviceClass);
        try {
            return method.invoke(serviceInst, args);
        } catch (InvocationTargetException ex) {
            return ResultBuilder.buildWithError(returnType, 1, ex.getTargetException().getMessage());
        } catch (Exception ex) {
            return ResultBuilder.buildWithError(returnType, 1, ex.getMessage());
        }

    }

}
