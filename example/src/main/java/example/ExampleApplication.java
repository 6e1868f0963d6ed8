/*
 * Registers two scan handlers with ReflectPool, then builds and runs a BradazaApplication with the
 * doc and /api controllers, the "example" products configuration, and Spring's data-source
 * auto-configuration excluded. The module handler accepts concrete BaseModule subclasses and names
 * each one from its package. The service handler accepts classes whose names end in Service in
 * that module's service package. It turns each method marked @Get or @Post into an action.
 */
package example;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import bradaza.core.ActionMethod;
import bradaza.core.Anonymous;
import bradaza.core.ApiController;
import bradaza.core.BaseModule;
import bradaza.core.BradazaApplication;
import bradaza.core.DocController;
import bradaza.core.Get;
import bradaza.core.Post;
import bradaza.core.conf.ProductsConf;
import bradaza.core.reflect.ReflectActionDefine;
import bradaza.core.reflect.ReflectModuleDefine;
import bradaza.core.reflect.ReflectPool;
import bradaza.core.reflect.ReflectServiceDefine;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;

/**
 * The example app: product "example", its scan handlers, the doc and /api controllers.
 */
@SpringBootApplication(exclude = DataSourceAutoConfiguration.class)
public class ExampleApplication {

    public static void main(String[] args) {
        // example.core.{system}.{module}.XxxModule is a module.
        ReflectPool.addScanModuleHandler(moduleClass -> {
            // Returning null rejects the class; abstract subclasses are rejected as well as
            // non-modules.
            if (!BaseModule.class.isAssignableFrom(moduleClass) || Modifier.isAbstract(moduleClass.getModifiers())) {
                return null;
            }
            String[] packageArr = moduleClass.getPackage().getName().split("\\.");
            // For example.core.demo.hello.HelloModule the split gives [example, core, demo,
            // hello], so the system is demo and the module hello; the package needs at least four
            // segments.
            return new ReflectModuleDefine("example", packageArr[2], packageArr[3], BaseModule.class, moduleClass);
        });
        // A class XxxService in the module's service package is a service, each @Get or @Post
        // method an action.
        ReflectPool.addScanServiceHandler((moduleDefine, serviceClass) -> {
            // The package name must match exactly, so only classes directly in the service package
            // count, not those in its subpackages.
            String servicePackage = moduleDefine.getPackagePrefixForClass() + "service";
            if (!serviceClass.getPackage().getName().equals(servicePackage) || !serviceClass.getSimpleName().endsWith("Service")) {
                return null;
            }
            // replace removes every occurrence of "Service", so HelloService gives the short name
            // Hello.
            String shortName = serviceClass.getSimpleName().replace("Service", "");
            ReflectServiceDefine serviceDefine = new ReflectServiceDefine("service", moduleDefine, serviceClass.getSimpleName(), shortName, serviceClass);
            for (Method method : serviceClass.getDeclaredMethods()) {
                // @Get wins when both annotations are present. getDeclaredMethods yields only
                // methods declared in the class itself, so inherited methods never become actions.
                ActionMethod actionMethod = method.isAnnotationPresent(Get.class) ? ActionMethod.Get
                        : method.isAnnotationPresent(Post.class) ? ActionMethod.Post : null;
                if (actionMethod != null) {
                    // Each action is registered under the Java method name with 1, matching the
                    // /v1 in HelloService's URLs, and carries whether @Anonymous is present.
                    serviceDefine.getActionDefineList().add(new ReflectActionDefine(serviceDefine, method.getName(), 1,
                            method, actionMethod, method.isAnnotationPresent(Anonymous.class)));
                }
            }
            return serviceDefine;
        });

        new BradazaApplication(ExampleApplication.class, DocController.class, ApiController.class)
                .config(ProductsConf.build("example"))
                .run(args);
    }
}
