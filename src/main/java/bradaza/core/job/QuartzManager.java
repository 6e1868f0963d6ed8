/*
 * Static holder of one Quartz scheduler. start must run first, because addJob uses the scheduler
 * field and returns false, printing the trace, while it is still null. Each added BaseJob is
 * wrapped in a GenericJob detail with a cron trigger taken from JobConf.
 */
package bradaza.core.job;

import bradaza.core.BaseJob;
import bradaza.core.conf.JobConf;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

// 用来添加调度
public class QuartzManager {
    private static Scheduler scheduler = null;
    /**
     * The counter advances only after a successful schedule, so a failed add reuses the same
     * number.
     */
    private static int jobId = 0;

    public static boolean start() {
        try {
            if (scheduler == null) {
                scheduler = StdSchedulerFactory.getDefaultScheduler();
                // 启动调度器
                scheduler.start();
            }
            return true;

        } catch (Exception ex) {
            return false;
        }

    }

    public static boolean addJob(BaseJob job, JobConf conf) {
        try {


            String jobIdString = String.format("job%d",jobId);
            String triggerIdString = String.format("trigger%d",jobId);
            // Each group holds twenty ids: jobId 0 to 19 fall in job-group0, and 45 falls in
            // job-group2.
            String groupIdString = String.format("job-group%d", jobId / 20);
            String triggerGroupIdString = String.format("trigger-group%d", jobId / 20);

            // 构建job信息
            JobDetail jobDetail = JobBuilder.newJob(GenericJob.class).
                    withIdentity(jobIdString, groupIdString).build();
            // The BaseJob object itself goes into the data map, and GenericJob reads it back with
            // the same key.
            jobDetail.getJobDataMap().put(GenericJob.JobInstance, job);

            // 表达式调度构建器(即任务执行的时间)
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity(triggerIdString, triggerGroupIdString)
                    .withSchedule(CronScheduleBuilder.cronSchedule(conf.getCron())).build();

            // 将任务和触发器注册到调度器
            scheduler.scheduleJob(jobDetail, trigger);
            jobId++;
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

}
