/*
 * Chains several startups into one Spring Boot launch. Each startup contributes primary classes
 * and properties. with() copies a child's classes and startups into the chain's root. run() on any
 * node climbs to the root, which merges every startup's properties into JVM system properties and
 * then builds the application through the subclass's createApplication. When several startups
 * define the same key, their comma-separated values are combined by merge.
 */
package bradaza.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import bradaza.core.util.PropertyUtil;

import org.springframework.boot.SpringApplication;

public abstract class Startup<T extends SpringApplication>
{
    protected Startup<?> parent;
    protected List<Class<?>> primaryClassList=new ArrayList<>();
    protected List<Startup> startupList=new ArrayList<>();

    /**
     * A new startup lists the given classes plus its own class, and is the first entry in its own
     * startup list.
     */
    public Startup(Class...primaryClasses){
        for (Class primaryClass:primaryClasses){
            primaryClassList.add(primaryClass);
        }
        primaryClassList.add(this.getClass());
        this.startupList.add(this);
    }
    private Startup<?> getParent(){
        return parent;
    }
    private Startup<?> getRoot(){
        // Climbs through parent links set by with(), so any node in a chain finds the same root.
        if(this.getParent()!=null) return this.getParent().getRoot();
        return this;
    }
    /**
     * Registers the child, with the startups already chained to it, with the root rather than with
     * this startup, so nested chains all end up in one list. Returns the child so further startups
     * can be chained.
     */
    public<T1 extends Startup> T1 with(T1 startup){
        // The parent is set first so that getRoot, called on the child now or by a later with() on
        // it, reaches this chain's root.
        startup.parent=this;
        this.getRoot().primaryClassList.addAll(startup.primaryClassList);
        this.getRoot().startupList.addAll(startup.startupList);
        return startup;
    }
    public void run(String... args){
        // Non-root nodes only delegate, so calling run on any chained startup launches the whole
        // chain once, from the root.
        if(this.parent!=null){
            this.getParent().run(args);
        }
        else {
            Properties properties=new Properties();
            for (Startup startup:startupList){
                // The addScanHandler hook runs for each startup in registration order, just before
                // that startup's properties are resolved.
                startup.addScanHandler();
                try
                {
                    Properties startupProperties=startup.resolveProperties(PropertyUtil.getEnv());
                    for (String key:startupProperties.stringPropertyNames()){
                        // If an earlier startup already set the key, the two comma-separated lists
                        // are merged instead of overwritten.
                        if(properties.containsKey(key)){
                            String curValue=properties.getProperty(key);
                            String startupValue=startupProperties.getProperty(key);
                            properties.setProperty(key,merge(curValue.split(","),startupValue.split(",")));
                        }
                        else {
                            properties.setProperty(key,startupProperties.getProperty(key));
                        }
                    }
                }
                catch (Exception e){
                    // Any exception from resolveProperties aborts the launch: the stack trace is
                    // printed and run returns without creating the application.
                    e.printStackTrace();
                    return;
                }
            }

            for (String key:properties.stringPropertyNames()){
                System.out.print(key);
                System.out.print("=");
                System.out.println(properties.getProperty(key));
                // Each merged property is printed to stdout and set as a JVM system property
                // before the application is created, so Spring can read them.
                System.setProperty(key,properties.getProperty(key));
            }
            Class[] primaryClasses=new Class[primaryClassList.size()];
            int index=0;
            for (Class primaryClass:primaryClassList){
                primaryClasses[index++]=primaryClass;
            }
            T application= createApplication(primaryClasses);

            application.run(args);
        }
    }

    protected abstract T createApplication(Class[] primaryClasses);

    protected abstract Properties resolveProperties(Env env) throws Exception;

    protected void addScanHandler(){

    }

    /**
     * Puts every toArr (later) value first, then each fromArr value not found in toArr. Example:
     * "a,b" merged with "b,c" gives "b,c", then "a" is appended, so "b,c,a".
     */
    private String merge(String[] fromArr,String[] toArr){
        StringBuilder builder=new StringBuilder();
        for(int loop1=0;loop1<toArr.length;loop1++){
            if(builder.length()==0){
                builder.append(toArr[loop1]);
            }
            else {
                builder.append(",");
                builder.append(toArr[loop1]);
            }
        }
        for(int loop1=0;loop1<fromArr.length;loop1++){
            boolean isExist=false;
            for(String source:toArr){
                if(source.equals(fromArr[loop1])){
                    isExist=true;
                }
            }
            if(!isExist){
                if(builder.length()==0){
                    builder.append(fromArr[loop1]);
                }
                else {
                    builder.append(",");
                    builder.append(fromArr[loop1]);
                }
            }
        }
        return builder.toString();
    }
}
