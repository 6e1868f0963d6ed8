/*
 * Keeps the Spring ApplicationContext in a static field. Only the first non-null context set is
 * kept, and later calls are ignored.
 */
package bradaza.core;

import org.springframework.context.ApplicationContext;

public final class SpringBootUtil
{
    static ApplicationContext SpringBootContext;
    public static void setSpringContext(ApplicationContext applicationContext)
    {
        if(SpringBootContext==null) SpringBootContext = applicationContext;
    }

    static ApplicationContext getSpringContext()
    {
        return SpringBootContext;
    }
}
