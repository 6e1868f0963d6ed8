/*
 * Runs when Spring Boot fires ApplicationStartedEvent. It hands the context to SpringBootUtil,
 * builds module instances, schedules jobs if any JobConf exists, and finally loads provider
 * settings from storage into ReflectPool for getProvider to use. getOrder returns 1.
 */
package bradaza.core;

import bradaza.core.conf.JobConf;
import bradaza.core.job.QuartzManager;
import bradaza.core.reflect.ReflectJobDefine;
import bradaza.core.reflect.ReflectModuleDefine;
import bradaza.core.reflect.ReflectModuleInst;
import bradaza.core.reflect.ReflectPool;
import bradaza.core.reflect.ReflectProviderDefine;

import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;

public class SunboxsoftWebApplicationStartedEventListener implements  ApplicationListener<ApplicationStartedEvent>, Ordered {

    @Override
    public void onApplicationEvent(ApplicationStartedEvent e) {
        SpringBootUtil.setSpringContext(e.getApplicationContext());
        // Module instances are built first because each job below is skipped unless
        // getModuleInstance finds one for it.
        ReflectPool.constructModuleInstance();
         //检测是否定义了JobConf
        if(ConfigManager.hasConf(JobConf.class)){
            QuartzManager.start();
            for (ReflectModuleDefine moduleDefine : ReflectPool.getModuleDefineList()){
                for (ReflectJobDefine jobDefine : moduleDefine.getJobDefineList()){
                    JobConf conf = ConfigManager.getConf(jobDefine.getServiceClass(), JobConf.class);
                    if (conf != null) {
                        try {
                            ReflectModuleInst moduleInst = ReflectPool.getModuleInstance(jobDefine);
                            if (moduleInst == null)
                                continue;
                            BaseJob job = (BaseJob) jobDefine.getServiceClass().newInstance();
                            job.setReflectDefine(jobDefine);
                            QuartzManager.addJob(job,conf);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        registerProviderSettingsFromStorage();
    }

    @Override
    public int getOrder() {
        return 1;
    }

    private void registerProviderSettingsFromStorage(){
        // This context exists only to call getProviderSettingsStorage and to be passed to
        // loadSettings, so it gets no cache, MQ or storage.
        StartupContext context = new StartupContext(BradazaApplication.getLog(), null, null, null);
        for (ReflectProviderDefine providerDefine:ReflectPool.getProviderDefineList()){
            // A new storage instance is obtained for each provider definition. If none is
            // configured, nothing is registered.
            ProviderSettingsStorage providerSettingsStorage=context.getProviderSettingsStorage();
            if(providerSettingsStorage!=null){
                ProviderSettings settings=providerSettingsStorage.loadSettings(context,providerDefine);
                if(settings!=null){
                    ReflectPool.registerProviderSettings(providerDefine,settings);
                }
            }
        }
    }
}
