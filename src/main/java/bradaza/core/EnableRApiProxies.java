/*
 * Annotation for Spring configuration classes: its @Import pulls RApiProxiesRegistrar into the
 * context, and @Inherited together with runtime retention lets subclasses of an annotated class
 * carry it too.
 */
package bradaza.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Import(RApiProxiesRegistrar.class)
public @interface EnableRApiProxies {

}
