package bradaza.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 后端处理MQ的标识。
 * */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Deprecated
public @interface MQConsumer {

    /**
     * Topic参数。
     * */
    String value();

    /**
     * Locator类，默认为ServiceLocator。
     * */
    Class locatorClass() default ServiceLocator.class;
}
