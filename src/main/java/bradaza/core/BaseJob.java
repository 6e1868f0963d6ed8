/*
 * Base for scheduled jobs: callers run doExecute with a ServiceContext, which calls the subclass's
 * execute and logs any exception through that context's log instead of rethrowing it.
 */
package bradaza.core;

import bradaza.core.reflect.ReflectJobDefine;

public abstract class BaseJob
{
    private ReflectJobDefine reflectDefine;
    private BaseModule moduleInst;

    /**
     * Package-private, so only code in bradaza.core assigns the define.
     */
    void setReflectDefine(ReflectJobDefine reflectDefine)
    {
        this.reflectDefine = reflectDefine;
    }

    public ReflectJobDefine getReflectDefine()
    {
        return reflectDefine;
    }

    public void doExecute(ServiceContext context)
    {
        try
        {
            this.execute(context);
        }
        catch (Exception e)
        {
            context.getLog().error(String.format("定时任务:%s执行失败", this.getClass().getName()), e);
        }
    }

    protected abstract void execute(ServiceContext context);
}
