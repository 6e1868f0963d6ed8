/*
 * Builds JDK dynamic proxies for a service interface, each backed by a different invocation
 * handler. There is a remote handler with a private certificate, a remote one through a
 * service-instance locator, and remote or local ones with app credentials. Every method returns
 * null when tClass is not an interface, since Proxy can only implement interfaces, so callers must
 * check for null. All proxies use the class loader from ReflectPool and implement only tClass,
 * which makes the unchecked cast hold.
 */
package bradaza.core;

import java.lang.reflect.Proxy;

import bradaza.core.cloud.client.RemotePrivateCertInvocationHandler;
import bradaza.core.cloud.client.RemotePrivateCertLocatorInvocationHandler;
import bradaza.core.conf.CloudClientConf;
import bradaza.core.reflect.ReflectPool;

public final class CloudClientFactory {
    public static <T> T createWithRemote(Class<T> tClass, CloudClientConf conf){
        if(!tClass.isInterface()){
            return null;
        }
        return (T) Proxy.newProxyInstance(ReflectPool.getClassLoader(),new Class[]{tClass},new RemotePrivateCertInvocationHandler(tClass, conf));
    }
    public static <T> T createWithRemoteLocator(Class<T> tClass, CloudClientConf conf, String serviceInstanceId){
        if(!tClass.isInterface()){
            return null;
        }
        return (T) Proxy.newProxyInstance(ReflectPool.getClassLoader(),new Class[]{tClass},new RemotePrivateCertLocatorInvocationHandler(tClass, conf, serviceInstanceId));
    }
    public static <T> T createWithRemote(Class<T> tClass, CloudClientConf conf, String  appId, String appSecret){
        if(!tClass.isInterface()){
            return null;
        }
        return (T) Proxy.newProxyInstance(ReflectPool.getClassLoader(),new Class[]{tClass},new CloudServiceInvocationHandler(tClass, conf, appId, appSecret));
    }

    /**
     * With appId and appSecret, the local handler overwrites the app id on every request; the
     * two-argument form leaves the caller's app id in place.
     */
    public static <T> T createWithLocal(Class<T> tClass, CloudClientConf conf, String  appId, String appSecret){
        if(!tClass.isInterface()){
            return null;
        }
        return (T) Proxy.newProxyInstance(ReflectPool.getClassLoader(),new Class[]{tClass},new CloudServiceLocalInvocationHandler(tClass, conf, appId, appSecret));
    }

    public static <T> T createWithLocal(Class<T> tClass, CloudClientConf conf){
        if(!tClass.isInterface()){
            return null;
        }
        return (T) Proxy.newProxyInstance(ReflectPool.getClassLoader(),new Class[]{tClass},new CloudServiceLocalInvocationHandler(tClass, conf));
    }

}
