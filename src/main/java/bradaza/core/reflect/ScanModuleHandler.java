package bradaza.core.reflect;

/**
 * define the handler schema function for ScanManager to create define object of Module
 */
@FunctionalInterface
public interface ScanModuleHandler {

  /**
   * Builds the module define for a module class found during scanning.
   */
  ReflectModuleDefine resolve(Class<?> moduleClass);
}
