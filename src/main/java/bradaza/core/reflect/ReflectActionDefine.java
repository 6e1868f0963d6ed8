package bradaza.core.reflect;

import java.lang.reflect.Method;

import bradaza.core.ActionMethod;

public class ReflectActionDefine {
    private String name;
    private Integer version;
    private Method method;
    private ActionMethod actionMethod;
    private boolean allowAnonymous = false;
    private ReflectServiceDefine serviceDefine;
    private String shortName;

    void setAllowAnonymous(boolean allowAnonymous) {
        this.allowAnonymous = allowAnonymous;
    }

    public ActionMethod getActionMethod() {
        return actionMethod;
    }

    public boolean getAllowAnonymous() {
        return this.allowAnonymous;
    }

    /**
     * The short name comes from the method name up to the first underscore. Example: method
     * "userGet_v2" with service short name "User": "userGet" contains "user", so the first 4
     * characters are dropped, giving "Get".
     */
    public ReflectActionDefine(ReflectServiceDefine serviceDefine,String name, Integer version, Method method, ActionMethod actionMethod, boolean allowAnonymous) {
        this.serviceDefine = serviceDefine;
        this.name = name;
        this.version = version;
        this.method = method;
        this.actionMethod = actionMethod;
        this.shortName = this.method.getName().split("_")[0];
        // The search uses the lowercased service short name but does not ignore case, so "UserGet"
        // keeps its full prefix. The cut is made after the found name, wherever it stands.
        int index = this.shortName.indexOf(serviceDefine.getShortName().toLowerCase());
        if(index != -1){
            this.shortName = this.shortName.substring(index + serviceDefine.getShortName().length());
        }
        this.allowAnonymous = allowAnonymous;
    }

    /**
     * For views the short name comes from the action name, not the method name. Example: name
     * "orderList" with view short name "Order" gives "List". With no match the whole name is kept.
     */
    public ReflectActionDefine(ReflectViewDefine viewDefine,String name, Integer version, Method method, ActionMethod actionMethod) {
        this.name = name;
        this.version = version;
        this.method = method;
        this.actionMethod = actionMethod;
        this.shortName = this.method.getName().split("_")[0];
        int index = this.name.indexOf(viewDefine.getShortName().toLowerCase());
        if(index != -1){
            this.shortName = this.name.substring(index + viewDefine.getShortName().length());
        }
        else {
            this.shortName = this.name;
        }
    }

    /**
     * The short name keeps the method prefix from the job short name onward, found ignoring case:
     * job "Hello" and method "helloRun" give "helloRun". That name must occur in the prefix, or
     * substring(-1) throws.
     */
    public ReflectActionDefine(ReflectJobDefine jobDefine,String name, Integer version, Method method, ActionMethod actionMethod) {
        this.name = name;
        this.version = version;
        this.method = method;
        this.actionMethod = actionMethod;
        this.shortName = this.method.getName().split("_")[0];
        int index = this.shortName.toLowerCase().indexOf(jobDefine.getShortName().toLowerCase());
        this.shortName = this.shortName.substring(index);
    }

    public String getShortName() {
        return this.shortName;
    }

    public Method getMethod() {
        return this.method;
    }

    public String getName() {
        return this.name;
    }

    public Integer getVersion() {
        return this.version;
    }

    @Override
    public String toString() {
        return String.format("%s(%s)", this.shortName, this.name);
    }
}
