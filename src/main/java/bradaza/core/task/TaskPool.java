/*
 * Runs tasks on a shared cached thread pool and allows at most one live run per group and task id
 * pair. start derives a key from the pair, registers a TaskRunnable under that key in a static map
 * and submits it. The runnable removes its own key once the task returns or throws an Exception,
 * so the same pair can then start again. The check-and-put in start and the removal both hold the
 * same lock.
 */
package bradaza.core.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import bradaza.core.BaseModule;
import bradaza.core.BaseTask;
import bradaza.core.BradazaApplication;
import bradaza.core.ServiceContext;
import bradaza.core.TaskContext;
import bradaza.core.context.ContextLog;
import bradaza.core.reflect.ReflectModuleDefine;
import bradaza.core.reflect.ReflectPool;
import bradaza.core.util.EncryptUtils;

public class TaskPool {

    private static Map<String, TaskRunnable> taskMap = new ConcurrentHashMap<>();
    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    private static Object taskPoolLockObj = new Object();

    public static <T>void start(BaseTask task, ServiceContext context, T parameter)throws Exception
    {
        String groupId = task.getGroupId();
        String taskId = task.getTaskId(parameter);
        // The key hashes "groupId:taskId". For group "g" and task id "7" the hashed text is "g:7",
        // so every parameter that maps to id "7" in group "g" shares one slot.
        String uniqueKey = EncryptUtils.md5X2(String.format("%s:%s", groupId, taskId));

        // This unlocked check rejects a running duplicate cheaply, but the check inside the lock
        // is the one that decides, since two callers can both pass this one.
        if(taskMap.containsKey(uniqueKey))
        {
            throw new Exception(String.format("任务:%s,groupId:%s,taskId:%s已在执行，不能重复启动", task.getClass().getName(), groupId, taskId));
        }
        synchronized (taskPoolLockObj)
        {
            if(taskMap.containsKey(uniqueKey))
            {
                throw new Exception(String.format("任务:%s,groupId:%s,taskId:%s已在执行，不能重复启动", task.getClass().getName(), groupId, taskId));
            }
            // Built inside the lock before the put, so if the constructor throws because no module
            // owns the task class, nothing is registered or submitted.
            TaskRunnable<T> runnable = new TaskRunnable<T>(uniqueKey, groupId, taskId, task, context, parameter);
            taskMap.put(uniqueKey, runnable);
            cachedThreadPool.execute(runnable);
        }
    }

    /**
     * Uses the start lock so a removal cannot fall between start's second check and its put.
     */
    static void remove(String uniqueKey)
    {
        synchronized (taskPoolLockObj)
        {
            taskMap.remove(uniqueKey);
        }
    }

    static class TaskRunnable<T>implements Runnable
    {
        private BaseTask task;
        private TaskContext context;
        private T parameter;
        private boolean running = false;
        private String groupId;
        private String taskId;
        private String uniqueKey;

        public TaskRunnable(String uniqueKey, String groupId, String taskId, BaseTask task, ServiceContext context, T parameter) throws Exception
        {
            this.uniqueKey = uniqueKey;
            this.groupId = groupId;
            this.taskId = taskId;
            this.task = task;
            this.parameter = parameter;

            // The log tag "system.module.TaskSimpleName" comes from the caller's context, while
            // the log tool, cache, MQ and storage come from the module that owns the task class.
            String logTag = String.format("%s.%s.%s", context.getSystem(), context.getModuleName(), task.getClass().getSimpleName());
            ReflectModuleDefine moduleDefine = ReflectPool.getModuleDefine(task.getClass());
            if(moduleDefine == null)
            {
                throw new Exception(String.format("Task:%s找不到所属模块", task.getClass().getName()));
            }
            BaseModule module = ReflectPool.getModuleInstance(moduleDefine).getInstance();
            this.context = new TaskContext(new ContextLog(module.getLogTool(), logTag), module.getCache(), module.getMQ(), module.getStorage());
        }

        public boolean getRunning()
        {
            return running;
        }

        @Override
        public void run()
        {
            BradazaApplication.getLog().debug("任务:{},groupId:{},taskId:{}开始执行", task.getClass().getName(), groupId, taskId);
            running = true;
            try
            {
                task.run(context, parameter);
                BradazaApplication.getLog().debug("任务:{},groupId:{},taskId:{}执行完毕", task.getClass().getName(), groupId, taskId);
            }catch (Exception ex)
            {
                context.getLog().error(String.format("任务:%s,group:%s,task:%s执行失败", task.getClass().getName(), groupId, taskId), ex);
            }
            // Reached on both the normal and the Exception path, which frees the key for the next
            // start.
            running = false;
            TaskPool.remove(uniqueKey);
        }
    }
}
