/*
 * Describes one view class of a module with its name, short name and action list.
 */
package bradaza.core.reflect;

import java.util.ArrayList;
import java.util.List;

public class ReflectViewDefine {

    private Class viewClass;
    private String name;
    private String shortName;
    private Object actionListLockObj = new Object();
    private List<ReflectActionDefine> actionList = new ArrayList<>();
    private ReflectModuleDefine moduleDefine;

    /**
     * @return Gets the module.
     */
    public ReflectModuleDefine getModuleDefine() {
        return moduleDefine;
    }

    public ReflectViewDefine(ReflectModuleDefine moduleDefine, String name, Class viewClass) {
        this.moduleDefine = moduleDefine;
        this.name = name;
        this.viewClass = viewClass;
        // Drops the last four characters, so "HomeView" gives "Home". A name shorter than four
        // characters throws StringIndexOutOfBoundsException.
        this.shortName = name.substring(0, name.length() - 4);
    }

    public String getShortName() {
        return shortName;
    }

    public String getName() {
        return name;
    }

    public Class getViewClass() {
        return viewClass;
    }

    public List<ReflectActionDefine> getActionDefineList() {
        return actionList;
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
        for (ReflectActionDefine action : actionList) {
            // Compares against the full action name ignoring case, with version compared by ==,
            // and returns null when nothing matches.
            if (action.getName().equalsIgnoreCase(name) && action.getVersion() == version) {
                return action;
            }
        }
        return null;
    }


    @Override
    public String toString() {
        return String.format("%s(%s)", shortName, viewClass.getName());
    }
}
