/*
 * Serves cloud calls by first finding the module by system and module, then the CloudContract
 * interface in it whose simple name matches the path segment. The access-token action is answered
 * by PrivateCertAccessTokenCreator from the posted body. For any other action it takes the
 * contract method with that name and two parameters. It reads the body as that method's second
 * parameter type, verifies the token, and runs the method on the local implementation. Errors take
 * the contract method's return type once that method is known, and ServiceResult before then.
 */
package bradaza.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import bradaza.core.cloud.PrivateCertAccessTokenCreator;
import bradaza.core.cloud.data.GetAccessTokenRequest;
import bradaza.core.reflect.ReflectModuleDefine;
import bradaza.core.reflect.ReflectPool;
import bradaza.core.util.JsonUtils;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 云服务端：POST /cloud/{system}/{module}/{contract}/access-token 发放访问令牌，
 * POST /cloud/{system}/{module}/{contract}/{methodName} 验证令牌后由本地实现应答。
 */
@RestController
@RequestMapping("/cloud")
public class CloudServiceController {

    @PostMapping("/{system}/{module}/{contract}/{action}")
    public Object invoke(@PathVariable("system") String system,
                         @PathVariable("module") String module,
                         @PathVariable("contract") String contract,
                         @PathVariable("action") String action,
                         @RequestBody String body,
                         HttpServletRequest request) {
        // Errors before the method is found use ServiceResult; afterwards this becomes the
        // method's return type so the caller gets errors in the type it expects.
        Class returnClass = ServiceResult.class;
        try {
            ReflectModuleDefine moduleDefine = ReflectPool.getCloudModuleContract(system, module);
            if (moduleDefine == null) {
                return new ServiceResult(1, String.format("cloud module:%s/%s not found", system, module));
            }
            Class contractClass = null;
            for (Class classInModule : moduleDefine.getClassList()) {
                // The name match ignores case, so a segment orderapi finds an interface named
                // OrderApi.
                if (classInModule.isInterface() && CloudContract.class.isAssignableFrom(classInModule)
                        && classInModule.getSimpleName().equalsIgnoreCase(contract)) {
                    contractClass = classInModule;
                    break;
                }
            }
            if (contractClass == null) {
                return new ServiceResult(1, String.format("cloud contract:%s not found", contract));
            }
            // The context is built from the module instance with the request URI as its path, for
            // both the token and the method branches.
            ServiceContext context = ReflectPool.getModuleInstance(moduleDefine).getInstance().createContext(request.getRequestURI());

            // This branch runs before any method lookup, with the body read as a
            // GetAccessTokenRequest.
            if ("access-token".equals(action)) {
                return PrivateCertAccessTokenCreator.create(context, contractClass, JsonUtils.fromJson(body, GetAccessTokenRequest.class));
            }

            Method method = null;
            for (Method contractMethod : contractClass.getMethods()) {
                // The first public method with this name and exactly two parameters is taken; it
                // is then called with the context and the request, so its parameters must accept a
                // ServiceContext and a CloudRequest.
                if (contractMethod.getName().equals(action) && contractMethod.getParameterCount() == 2) {
                    method = contractMethod;
                    break;
                }
            }
            if (method == null) {
                return new ServiceResult(1, String.format("cloud method:%s not found", action));
            }
            returnClass = method.getReturnType();
            // If the second parameter type is no CloudRequest, the cast throws and the last catch
            // turns it into an error result.
            CloudRequest cloudRequest = (CloudRequest) JsonUtils.fromJson(body, method.getParameterTypes()[1]);
            if (!PrivateCertAccessTokenCreator.verify(context, contractClass, cloudRequest)) {
                return ResultBuilder.buildWithError(returnClass, 1, "access token is invalid");
            }
            // The call goes to a local implementation of the contract taken from ReflectPool, not
            // to a remote one.
            Object serviceInst = ReflectPool.getCloudClientFromLocal(moduleDefine, contractClass);
            return method.invoke(serviceInst, context, cloudRequest);
        } catch (InvocationTargetException ex) {
            // Exceptions from the implementation arrive wrapped, so the target exception's message
            // is reported.
            return ResultBuilder.buildWithError(returnClass, 1, ex.getTargetException().getMessage());
        } catch (Exception ex) {
            return ResultBuilder.buildWithError(returnClass, 1, ex.getMessage() == null ? ex.toString() : ex.getMessage());
        }
    }
}
