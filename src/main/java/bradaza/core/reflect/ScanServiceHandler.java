package bradaza.core.reflect;

/**
 * define the handler schema function for ScanManager to create define object of Service
 */
@FunctionalInterface
public interface ScanServiceHandler {

  /**
   * Builds the service define for a service class that belongs to the given module define.
   */
  ReflectServiceDefine resolve(ReflectModuleDefine moduleDefine, Class<?> serviceClass);
}
