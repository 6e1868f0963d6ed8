/*
 * Binds a job class to a cron expression. The cron text is kept in the inherited properties, while
 * the class is a plain field that only buildWithCron sets.
 */
package bradaza.core.conf;

public class JobConf extends BaseConf {

    private static String KeyCron = "sunboxsoft.job.cron";

    private JobConf() {
    }

    private Class jobClass;

    public static JobConf buildWithCron(Class jobClass, String cron) {
        JobConf conf = new JobConf();
        conf.set(KeyCron, cron);
        conf.jobClass = jobClass;
        return conf;
    }

    public String getCron() {
        return getString(KeyCron);
    }

    public Class getJobClass() {
        return jobClass;
    }
}
