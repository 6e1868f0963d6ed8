/*
 * Resolves the module, service and action defines from ReflectPool for an /api call and checks the
 * HTTP method and the login. It then invokes the service method through HttpInvoke with a
 * ServiceContext attached to ContextManager for the duration of the call. Missing defines, a
 * method mismatch and a missing login all come back as a ServiceResult with error 1 instead of an
 * HTTP error. Any exception thrown along the way does too.
 */
package bradaza.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import bradaza.core.reflect.ReflectActionDefine;
import bradaza.core.reflect.ReflectModuleDefine;
import bradaza.core.reflect.ReflectPool;
import bradaza.core.reflect.ReflectServiceDefine;

import org.springframework.http.HttpMethod;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 模块服务的调用入口：/api/{product}/{system}/{module}/{service}/{action}/v{version}，
 * 即DocController文档中给出的调用地址。错误都以ServiceResult返回。
 */
@RestController
@RequestMapping("/api")
public class ApiController {

    @RequestMapping("/{product}/{system}/{module}/{service}/{action}/v{version}")
    public Object invoke(@PathVariable("product") String product,
                         @PathVariable("system") String system,
                         @PathVariable("module") String module,
                         @PathVariable("service") String service,
                         @PathVariable("action") String action,
                         @PathVariable("version") Integer version,
                         HttpServletRequest request,
                         HttpServletResponse response) {
        try {
            // A null define means the product, system and module segments name no registered
            // module.
            ReflectModuleDefine moduleDefine = ReflectPool.getModuleDefine(product, system, module);
            if (moduleDefine == null) {
                return new ServiceResult(1, String.format("未发现模块:%s", module));
            }
            ReflectServiceDefine serviceDefine = moduleDefine.getServiceDefine(service);
            if (serviceDefine == null) {
                return new ServiceResult(1, String.format("未发现服务:%s", service));
            }
            // 未发现的方法抛出异常，以错误结果返回
            ReflectActionDefine actionDefine = serviceDefine.getMethod(action, version);
            if (!actionDefine.getActionMethod().validate(HttpMethod.resolve(request.getMethod()))) {
                return new ServiceResult(1, "HttpMethod不匹配");
            }

            // The module instance is fetched only after the method check passes; it is needed for
            // the anonymous-path check, the service lookup and the context.
            BaseModule moduleInst = ReflectPool.getModuleInstance(product, system, module, moduleDefine.getType()).getInstance();
            String path = request.getRequestURI();
            FormAuthentication authentication = new FormAuthentication();
            authentication.init(request, response);
            // Login is required only when all three hold: the request is not authenticated, the
            // action is not anonymous, and the module does not allow anonymous access to this
            // path.
            if (!authentication.hasAuthenticated() && !actionDefine.getAllowAnonymous() && !moduleInst.allowAnonymousAccess(path)) {
                return new ServiceResult(1, "未登录");
            }

            Object serviceInst = moduleInst.getService(service);
            if (serviceInst == null) {
                return new ServiceResult(1, String.format("未发现服务:%s", service));
            }
            // System and module names are copied from the define onto the fresh context before the
            // service sees it.
            ServiceContext context = moduleInst.createContext(path);
            context.setSystem(moduleDefine.getSystemName());
            context.setModuleName(moduleDefine.getModuleName());
            ContextManager.attachContext(context);
            try {
                Object result = HttpInvoke.invoke(serviceInst, actionDefine, context, request, response);
                // The authentication is flushed only when the invoke returns normally; if it
                // throws, the outer catch builds the error without flushing.
                authentication.flush();
                return result;
            } finally {
                // Detaching in finally pairs every attach with a detach, even when the invoke
                // throws.
                ContextManager.detachContext();
            }
        } catch (Exception ex) {
            // Any exception, including the one getMethod throws for an unknown action, becomes
            // error 1 with its message, or its toString when the message is null.
            return new ServiceResult(ex);
        }
    }
}
