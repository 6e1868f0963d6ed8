/*
 * A ServiceContext built from a log, cache, MQ tool and storage, with the ID generator left null.
 */
package bradaza.core;

import bradaza.core.context.ContextLog;
import bradaza.core.tool.CacheTool;
import bradaza.core.tool.MQTool;
import bradaza.core.tool.StorageTool;

public class TaskContext extends ServiceContext
{
    public  TaskContext(ContextLog log, CacheTool cache, MQTool mq, StorageTool storage)
    {
        super(log,cache,mq,storage);
    }
}
