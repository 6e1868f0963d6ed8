/*
 * Factory contract that hands an IPrivilegeProvider to its callers.
 */
package bradaza.core.integration;

public interface IProviderFactory {
    IPrivilegeProvider getPrivilegeProvider();
}
