/*
 * Lazily fetches the adapter bean from the Spring context on the first call, attaches an
 * AdapterContext whose run mode comes from the sunbox.env property, and caches the adapter for
 * later calls. The method is synchronized, so concurrent first calls create the context once.
 */
package bradaza.core.integration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

public class AdapterFactory{

    @Autowired
    ApplicationContext applicationContext;


    @Value("${sunbox.env}")
    String runMode;

    private BaseAdapter adapter;
    public synchronized BaseAdapter getAdapter() {
        String adapterBeanName = "sunboxsoft/adapter";
        if (adapter == null) {
            adapter = (BaseAdapter)applicationContext.getBean(adapterBeanName);
            AdapterContext context = new AdapterContext();
            // Matching ignores case: "PRO" gives Pro, "Dev" gives Dev, and any other value, such
            // as "uat", gives Test.
            if(runMode.equalsIgnoreCase("pro")){
                context.setRunMode(RunMode.Pro);
            }else if(runMode.equalsIgnoreCase("dev")){
                context.setRunMode(RunMode.Dev);
            }else {
                context.setRunMode(RunMode.Test);
            }
            adapter.setContext(context);
            System.out.println(String.format("adapterClassName:%s,adapter:%s,env:%s,construct", adapterBeanName,adapter.getModuleInfo().getName(),adapter.getContext().getRunMode()));
        } else {
            System.out.println(String.format("adapterClassName:%s,adapter:%s,env:%s", adapterBeanName,adapter.getModuleInfo().getName(),adapter.getContext().getRunMode()));
        }

        return adapter;
    }

}
