/*
 * Abstract type with no members, so it adds no state or behavior to subclasses.
 */
package bradaza.core;

public abstract class EncryptResponse {
}
