/*
 * Lists the three kinds of module: Web, Cloud and CloudContract.
 */
package bradaza.core.reflect;

public enum ReflectModuleType {
    Web,
    Cloud,
    CloudContract
}
