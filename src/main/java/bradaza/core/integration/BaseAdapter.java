/*
 * Base for adapters that supply module, connection, server, log-directory, config and privilege
 * details; its context is set from this package by AdapterFactory after it fetches the bean.
 */
package bradaza.core.integration;

public abstract class BaseAdapter {
    private AdapterContext context;

    void setContext(AdapterContext context) {
        this.context = context;
    }
    public AdapterContext getContext() {
        return this.context;
    }

    public abstract ModuleInfo getModuleInfo();

    public abstract ConnectionInfo getConnectionInfo();

    public abstract ServerInfo getServerInfo();

    public abstract String getLogDirectory();

    public abstract String getConfig(int type);

    public abstract IPrivilegeProvider getPrivilegeProvider();

}
