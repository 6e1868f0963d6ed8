/*
 * Handles each call on a proxy made by ProducterFactory. It checks the method's shape, builds the
 * queue name from the MQProducer annotation and an optional locator, serializes the second
 * argument into MQData, and sends it through the owning module's MQ. Shape and send problems come
 * back as error results of the method's return type.
 */
package bradaza.core.invocation.mq;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import bradaza.core.MQData;
import bradaza.core.MQProducer;
import bradaza.core.ResultBuilder;
import bradaza.core.ServiceContext;
import bradaza.core.ServiceLocator;
import bradaza.core.ServiceResult;
import bradaza.core.conf.MQConf;
import bradaza.core.reflect.ReflectModuleDefine;
import bradaza.core.reflect.ReflectPool;
import bradaza.core.util.JsonUtils;

public class MQProducterInvocationHandler implements InvocationHandler {
    private ReflectModuleDefine moduleDefine;
    private Class producterClass;
    private MQProducer mqProducter;
    private MQConf conf;
    private String targetId;

    public MQProducterInvocationHandler(ReflectModuleDefine moduleDefine,MQProducer mqProducter, Class producterClass, MQConf conf, String targetId) {
        this.moduleDefine = moduleDefine;
        this.mqProducter = mqProducter;
        this.producterClass = producterClass;
        this.conf = conf;
        this.targetId = targetId;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // 校验保证Null Pointor不发生
        Class[] parameterTypes = method.getParameterTypes();
        Class returnType = method.getReturnType();

        // This check runs first, so every later error result can be built as the declared type.
        if (! ServiceResult.class.isAssignableFrom(returnType)) {
            return ResultBuilder.buildWithError(returnType, 1,String.format("调用%s.%s,返回:%s类型不匹配,返回类型必须为ServiceResult类型",producterClass.getName(), method.getName(), returnType.getName()));
        }

        // The method needs exactly two parameters, and the first argument's runtime class must be
        // a ServiceContext; send(ctx, order) passes, while send(order) gets an error result.
        if (! (parameterTypes != null && parameterTypes.length == 2 && ServiceContext.class.isAssignableFrom(args[0].getClass()))) {
            return ResultBuilder.buildWithError(returnType, 1, String.format("调用%s.%s,参数类型不匹配,参数数量必须等于2,第一个参数必须为:%s,第二个为发送的数据类型",producterClass.getName(), method.getName(), ServiceContext.class.getName()));

        }
        ServiceContext context = (ServiceContext) args[0];
        // 初始化服务定位器
        ServiceLocator locator = null;

        // A locatorClass of ServiceLocator itself means no locator; any other class is
        // instantiated anew on every call.
        if (mqProducter.locatorClass() != ServiceLocator.class) {
            locator = (ServiceLocator) mqProducter.locatorClass().newInstance();
        }
        String fullQueueName = mqProducter.value();
        if (locator != null) {
            // With a locator, its result is appended after a colon: queue "orders" and locate
            // result "east" give "orders:east".
            fullQueueName = String.format("%s:%s",fullQueueName,locator.locate(context, targetId));
        }
        // 序列化传输参数
        MQData data = new MQData();
        // This records the declared parameter type, not the runtime class of args[1].
        data.setValueClassName(parameterTypes[1].getName());
        data.setValueJsonString(JsonUtils.toJson(args[1]));
        // Send failures are wrapped in a result rather than rethrown. Both answers are of the
        // declared return type, which may be a subclass of ServiceResult.
        try {
            ReflectPool.getModuleInstance(moduleDefine).getInstance().getMQ().send(fullQueueName, data);
        } catch (Exception ex) {
            return ResultBuilder.buildWithError(returnType, ex);
        }
        // A plain ServiceResult return type gets the shared OK instance; a subclass is built
        // through buildWithError with code 0 and no message.
        return returnType == ServiceResult.class ? ServiceResult.OK : ResultBuilder.buildWithError(returnType, 0, null);

    }
}
