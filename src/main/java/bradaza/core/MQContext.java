/*
 * Service context for MQ handling; passes the given log, cache, MQ and storage tools unchanged to
 * ServiceContext.
 */
package bradaza.core;

import bradaza.core.context.ContextLog;
import bradaza.core.tool.CacheTool;
import bradaza.core.tool.MQTool;
import bradaza.core.tool.StorageTool;

/**
 * MQ的上下文资源。
 * */
public class MQContext extends ServiceContext {

    public MQContext(ContextLog log, CacheTool cache, MQTool mq, StorageTool storage){
        super(log,cache,mq,storage);
    }
}
