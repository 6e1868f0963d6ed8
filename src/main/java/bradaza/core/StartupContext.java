/*
 * A concrete ServiceContext with no ID generator. The listener, for example, builds it with null
 * cache, MQ and storage.
 */
package bradaza.core;

import bradaza.core.context.ContextLog;
import bradaza.core.tool.CacheTool;
import bradaza.core.tool.MQTool;
import bradaza.core.tool.StorageTool;

//定义上下文环境
public class StartupContext extends ServiceContext
{
    public  StartupContext(ContextLog log, CacheTool cache,MQTool mq,StorageTool storage)
    {
        super(log,cache,mq,storage);
    }
}
