package bradaza.core;

import bradaza.core.task.TaskPool;

/**
 * 异步和并发行为处理抽象
 * @param <T> 参数，针对不同任务的自己定义的参数类型
 */
public abstract class BaseTask<T> {
    private String groupId;
    public BaseTask(String groupId){
        this.groupId = groupId;
    }
    /**
     * 获取并发分组
     * @return
     */
    public String getGroupId(){
        return groupId;
    }

    /**
     * 开始一个后台任务，在任务工厂的线程池中执行
     * @param context 任务执行上下文
     * @param param 任务执行参数，将传递到 run() 方法
     * @return
     */
    public ServiceResult start(ServiceContext context, T param){
        try {
            TaskPool.start(this, context, param);
            return ServiceResult.OK;
        }catch (Exception ex){
            return new ServiceResult(ex);
        }
    }
    /**
     * 取得一个并发任务的任务标识，此方法用于实现任务并发和任务完成度的校验。原则上一个分组的并发任务只能有一个并发任务实例运行。
     * @return
     */
    public abstract String getTaskId(T param);

    /**
     * 任务执行入口
     * @param taskContext 任务执行上下文，任务返回后启动器将自动调用其 finish() 方法
     * @param param 任务执行的参数
     */
    public abstract void run(TaskContext taskContext, T param);

}
