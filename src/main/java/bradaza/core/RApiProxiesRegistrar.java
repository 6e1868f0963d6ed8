/*
 * When imported, Spring calls registerBeanDefinitions, which prints a marker line and registers a
 * root bean definition for RApiProxyConfiguration under the name "getServiceProxy".
 */
package bradaza.core;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;

/**
 * 远程调用代理的Bean注册。
 */
public class RApiProxiesRegistrar implements ImportBeanDefinitionRegistrar{

    @Override
    public void registerBeanDefinitions(AnnotationMetadata annotationMetadata, BeanDefinitionRegistry beanDefinitionRegistry) {
        // 生产Bean的定义
        System.out.println("RApi-register");
        // A root definition takes the class alone, with no parent definition and no constructor
        // arguments.
        BeanDefinition beanDefinition = BeanDefinitionBuilder.rootBeanDefinition(RApiProxyConfiguration.class).getBeanDefinition();
        // 注册Bean的定义
        beanDefinitionRegistry.registerBeanDefinition("getServiceProxy", beanDefinition);
    }
}
