/*
 * Builds a JDK dynamic proxy for an interface annotated with MQProducer, so calls on it send
 * messages through MQProducterInvocationHandler; a non-interface yields null and a missing
 * annotation throws.
 */
package bradaza.core.invocation;

import java.lang.reflect.Proxy;

import bradaza.core.MQProducer;
import bradaza.core.conf.MQConf;
import bradaza.core.invocation.mq.MQProducterInvocationHandler;
import bradaza.core.reflect.ReflectModuleDefine;
import bradaza.core.reflect.ReflectPool;

public final class ProducterFactory {

    public static <T> T create(Class<T> tClass, MQConf conf, String targetId) throws Exception {
        // 不是接口返回null
        if ( ! tClass.isInterface()) {
            return null;
        }
        MQProducer mqProducter = tClass.getAnnotation(MQProducer.class);
        if (mqProducter == null) {
            throw new Exception(String.format("Producer:%s没有发现MQProducer注解,需要在类上添加@MQProducer",tClass.getName()));
        }


        // The module define is looked up once here and handed to the handler, which resolves the
        // module instance again on each call.
        ReflectModuleDefine moduleDefine = ReflectPool.getModuleDefine(tClass) ;
        //将返回值强制转换为接口类型
        return (T) Proxy.newProxyInstance(ReflectPool.getClassLoader(), new Class[] {tClass},  new  MQProducterInvocationHandler (  moduleDefine ,  mqProducter,tClass,  conf,targetId));
    }
}
