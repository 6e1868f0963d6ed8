/*
 * Enum declared with no constants; the leading semicolon closes an empty constant list.
 */
package bradaza.core;

public enum ModuleConfiguration {;
}
