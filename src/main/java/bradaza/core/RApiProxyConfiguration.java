/*
 * Class with no members, registered as bean "getServiceProxy" by RApiProxiesRegistrar.
 */
package bradaza.core;

public class RApiProxyConfiguration {
}
