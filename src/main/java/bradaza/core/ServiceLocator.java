/*
 * Contract that maps a service name to a string, given the caller's context.
 */
package bradaza.core;

public interface ServiceLocator {
    String locate(ServiceContext context,String serviceName);
}
