/*
 * Two icon kinds: font-based or image-based.
 */
package bradaza.core.integration;

public enum IconType {
    Font,Image;

}
