/*
 * Describes one service class that a scan handler resolved inside a module. Its actions sit in a
 * list that callers fill through getActionDefineList, which returns the list itself, and they are
 * looked up by name and version in two ways. getActionDefine returns null on a miss, while
 * getMethod throws.
 */
package bradaza.core.reflect;

import java.util.ArrayList;
import java.util.List;

public class ReflectServiceDefine {

    private String type;
    private Class serviceClass;
    private String name;
    private String shortName;
    private Object actionListLockObj = new Object();
    private List<ReflectActionDefine> actionDefineList = new ArrayList<>();
    private ReflectModuleDefine moduleDefine;

    public ReflectServiceDefine(String type,
                                ReflectModuleDefine moduleDefine,
                                String name,
                                String shortName,
                                Class serviceClass) {
        this.moduleDefine = moduleDefine;
        this.name = name;
        this.serviceClass = serviceClass;
        this.shortName = shortName;
        this.type = type;
    }

    public String getShortName() {
        return shortName;
    }

    public String getName() {
        return name;
    }

    public Class getServiceClass() {
        return serviceClass;
    }

    public String getType() {
        return type;
    }

    public List<ReflectActionDefine> getActionDefineList() {
        return actionDefineList;
    }

    /**
     * For name "pay" and version 1, it accepts an action named "pay" or "pay_v1". For version 3,
     * both candidates are "pay_v3". Matching ignores case, and the first action in list order
     * wins.
     */
    public ReflectActionDefine getActionDefine(String name, int version) {
        String actionName = null;
        String actionFullName = String.format("%s_v%s", name, version);
        if (version == 1) {
            actionName = name;
        } else {
            actionName = actionFullName;
        }

        for (ReflectActionDefine actionDefine : actionDefineList) {
            if (actionDefine.getName().equalsIgnoreCase(actionFullName)
                    || actionDefine.getName().equalsIgnoreCase(actionName)) {
                return actionDefine;
            }
        }
        return null;
    }

    /**
     * 获得指定的方法
     *
     * @param name    名称
     * @param version 版本
     * @return 定义
     * @throws Exception 寻找方法出错
     */
    public ReflectActionDefine getMethod(String name, Integer version) throws Exception {
        // Matches the short name ignoring case and the version by equals, and throws when nothing
        // matches.
        for (ReflectActionDefine action : actionDefineList) {
            if (action.getShortName().equalsIgnoreCase(name) && action.getVersion().equals(version)) {
                return action;
            }
        }
        throw new Exception(String.format("在类:%s中为发现未发现名为:%s,版本:%d的方法", getServiceClass().getName(), name, version));
    }

    @Override
    public String toString() {
        // Gives for example "(type)shortName(com.x.PayService)".
        return String.format("(%s)%s(%s)", type, shortName, serviceClass.getName());
    }
}
