/*
 * Builds a job's service context from its module, naming the logger "system.module.jobFullName"
 * and reusing the module's cache, MQ and storage tools.
 */
package bradaza.core;

import bradaza.core.context.ContextLog;
import bradaza.core.reflect.ReflectJobDefine;

/**
 * 工作线程的上下文资源。
 * */
public class JobContext extends ServiceContext {

    public JobContext(BaseModule module, ReflectJobDefine jobDefine){
        super(
                new ContextLog(
                        module.getLogTool(),String.format("%s.%s.%s",module.getDefine().getSystemName(),module.getDefine().getModuleName(),jobDefine.getFullName())
                ),
                module.getCache(),module.getMQ(),module.getStorage());
    }
}
