/*
 * Finds, among the interfaces a class declares, a method with the same name and exactly the same
 * parameter types as a given method.
 */
package bradaza.core.util;

import java.lang.reflect.Method;

public class ReflectUtil {
    /**
     * Only interfaces that tClass declares directly are searched, although getMethods on each
     * interface also lists public methods inherited from its superinterfaces. Return types are
     * ignored, and the first match in getInterfaces order is returned.
     */
    public static Method getMethodFromInterface(Class tClass, Method method) {
        Class[] interfaceClassArray = tClass.getInterfaces();
        if (interfaceClassArray.length == 0) {
            return null;
        }

        Class[] methodParameterTypes = method.getParameterTypes();
        Method methodFromInterface = null;
        for (Class interfaceClass : interfaceClassArray) {
            Method[] interfaceMethods = interfaceClass.getMethods();
            for (Method interfaceMethod : interfaceMethods) {
                if (!interfaceMethod.getName().equals(method.getName())) {
                    continue;
                }
                Class[] interfaceParameterTypes = interfaceMethod.getParameterTypes();
                if (interfaceParameterTypes.length != methodParameterTypes.length) {
                    continue;
                }

                methodFromInterface = interfaceMethod;
                for (int index = 0; index < interfaceParameterTypes.length; index++) {
                    // Parameter types are compared by identity, so int does not match Integer and
                    // a subclass does not match its superclass.
                    if (interfaceParameterTypes[index] != methodParameterTypes[index]) {
                        methodFromInterface = null;
                        break;
                    }
                }

                if (methodFromInterface != null) {
                    return methodFromInterface;
                }
            }
        }

        return null;
    }
}
