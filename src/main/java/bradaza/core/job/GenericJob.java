/*
 * Quartz job that runs the BaseJob that QuartzManager stored under "job-instance". It resolves the
 * owning module from the job's reflect define, wraps both in a JobContext and calls doExecute.
 * DisallowConcurrentExecution keeps Quartz from running the same job detail twice at once.
 */
package bradaza.core.job;

import bradaza.core.BaseJob;
import bradaza.core.BaseModule;
import bradaza.core.BradazaApplication;
import bradaza.core.JobContext;
import bradaza.core.reflect.ReflectPool;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

@DisallowConcurrentExecution
public class GenericJob implements Job {

    public final static String JobInstance = "job-instance";

    /**
     * Quartz needs a public no-argument constructor to create the job on each firing.
     */
    public GenericJob() {

    }

    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            BaseJob job = (BaseJob)jobExecutionContext.getJobDetail().getJobDataMap().get(JobInstance);
            BaseModule module = ReflectPool.getModuleInstance(job.getReflectDefine()).getInstance();
            JobContext context = new JobContext(module, job.getReflectDefine());
            job.doExecute(context);
        } catch (Exception ex) {
            // The failure is logged and handed to the scheduler.
            BradazaApplication.getLog().error("定时任务执行失败", ex);
            throw new JobExecutionException(ex);
        }

    }
}
