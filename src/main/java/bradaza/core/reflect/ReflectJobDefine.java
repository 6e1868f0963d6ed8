/*
 * Describes one job class of a module and finds its actions by reflection the first time each is
 * asked for. getMethod scans the cached action list without locking, then takes a lock and checks
 * the list again. It then builds the expected method name from the job name, action name and
 * version, and searches the class's public methods. A matching method annotated Get, Post,
 * Download or Upload becomes a ReflectActionDefine, which is cached and returned. The short name
 * is the class's simple name with "Job" removed.
 */
package bradaza.core.reflect;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bradaza.core.ActionMethod;
import bradaza.core.Anonymous;
import bradaza.core.Download;
import bradaza.core.Get;
import bradaza.core.Post;
import bradaza.core.Upload;

public class ReflectJobDefine {
    private String name;
    private Class serviceClass;
    private String shortName;
    /**
     * Held only while resolving an action that is not yet cached, so two callers missing the same
     * action cannot both add it.
     */
    private Object actionListLockObj = new Object();
    /**
     * Copy-on-write, so getMethod can iterate without the lock while another thread appends inside
     * it.
     */
    private List<ReflectActionDefine> actionList = new CopyOnWriteArrayList<ReflectActionDefine>();

    private ReflectModuleDefine moduleDefine;

    public ReflectJobDefine(ReflectModuleDefine moduleDefine, String name, Class serviceClass) {
        this.moduleDefine = moduleDefine;
        this.name = name;
        this.serviceClass = serviceClass;
        // replace removes every occurrence of "Job", not only a suffix: "JobSyncJob" gives "Sync".
        this.shortName = this.serviceClass.getSimpleName().replace("Job", "");
    }

    public String getShortName() {
        return this.shortName;
    }

    public String getName() {
        return this.name;
    }

    public String getFullName() {
        return this.serviceClass.getName();
    }

    public Class getServiceClass() {
        return this.serviceClass;
    }

    public ReflectModuleDefine getModuleDefine() {
        return this.moduleDefine;
    }

    /**
     * Matches cached actions by name ignoring case and by exact version; version must be non-null,
     * because it is unboxed when compared with 1.
     */
    public ReflectActionDefine getMethod(String name, Integer version) throws Exception {
        // 从已发现的队列中查找方法
        for (ReflectActionDefine action : this.actionList) {
            if (action.getName().equalsIgnoreCase(name) && action.getVersion().equals(version)) {
                return action;
            }
        }
        // 通过反射解析方法
        synchronized (this.actionListLockObj) {
            //二次检查
            for (ReflectActionDefine action : this.actionList) {
                if (action.getName().equalsIgnoreCase(name) && action.getVersion().equals(version)) {
                    return action;
                }
            }
            // 获取方法完整名称
            String actionFullName = null;
            String actionFullNameWithVersion = String.format("%s%s_v%d", this.name, name, version);
            // Version 1 accepts both the bare name and the suffixed name. With job name "order"
            // and action "Get", version 1 matches "orderGet" or "orderGet_v1", while version 3
            // matches only "orderGet_v3", ignoring case in both cases.
            if (version == 1) {
                actionFullName = String.format("%s%s", this.name, name);
            } else {
                actionFullName = actionFullNameWithVersion;
            }
            // 从类中查找方法名
            Method[] methods = this.serviceClass.getMethods();
            // The first public method whose name matches is used, inherited ones included.
            // getMethods returns methods in no fixed order and overloads are not told apart.
            for (Method method : methods) {
                if (method.getName().equalsIgnoreCase(actionFullName) || method.getName().equalsIgnoreCase(actionFullNameWithVersion)) {
                    // 找到方法描述方法类型
                    ReflectActionDefine action = null;

                    // Each annotation present creates and caches its own entry. The last one built
                    // (Upload, then Download, Post, Get) is returned and is the only one given the
                    // anonymous flag.
                    Get getAction = method.getAnnotation(Get.class);
                    if (getAction != null) {
                        action = new ReflectActionDefine(this, name, version, method, ActionMethod.Get);
                        this.actionList.add(action);
                    }
                    Post postAction = method.getAnnotation(Post.class);
                    if (postAction != null) {
                        action = new ReflectActionDefine(this, name, version, method, ActionMethod.Post);
                        this.actionList.add(action);
                    }
                    Download downloadAction = method.getAnnotation(Download.class);
                    if (downloadAction != null) {
                        action = new ReflectActionDefine(this, name, version, method, ActionMethod.Download);
                        this.actionList.add(action);
                    }
                    Upload uploadAction = method.getAnnotation(Upload.class);
                    if (uploadAction != null) {
                        action = new ReflectActionDefine(this, name, version, method, ActionMethod.Upload);
                        this.actionList.add(action);
                    }
                    if (action != null) {
                        // 查找匿名访问注解
                        Anonymous anonymous = method.getAnnotation(Anonymous.class);
                        if (anonymous != null) {
                            action.setAllowAnonymous(true);
                        }
                        return action;
                    }
                    // A method whose name matches but carries none of the four annotations throws
                    // at once; later methods are not checked.
                    throw new Exception(String.format("方法:%s描述不正确", name));
                }
            }
        }
        // Reached when no public method name matches either form; nothing is cached, so the next
        // call searches again.
        throw new Exception(String.format("未发现方法:%s", name));
    }
}
