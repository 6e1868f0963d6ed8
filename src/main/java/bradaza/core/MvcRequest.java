/*
 * Class with no members; its instances carry no state.
 */
package bradaza.core;

public class MvcRequest {
}
