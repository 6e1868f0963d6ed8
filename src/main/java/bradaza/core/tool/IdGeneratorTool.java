/*
 * Wraps an IdGeneratorComponent whose class name comes from the configuration. buildWithConf loads
 * that class by reflection and calls init with the configured params; if any of this throws, it
 * logs the error and still returns the tool. buildWithDefault returns a tool with no component
 * assigned, and generate delegates to whatever component the tool holds.
 */
package bradaza.core.tool;

import bradaza.core.BradazaApplication;
import bradaza.core.component.IdGeneratorComponent;
import bradaza.core.conf.IdGeneratorConf;

public class IdGeneratorTool {



    private IdGeneratorComponent component;


    private IdGeneratorTool()
    {
    }

    public static IdGeneratorTool buildWithDefault() {

        return new IdGeneratorTool();
    }

    public static IdGeneratorTool buildWithConf(IdGeneratorConf conf)
    {

        IdGeneratorTool tool = new IdGeneratorTool();
        try {
            Class componentClass = Class.forName(conf.getType().getClassName());
            tool.component = (IdGeneratorComponent)componentClass.newInstance();
            tool.component.init(conf.getParams());
            BradazaApplication.getLog().debug("构建IdGenerator组件:{},params:{}",conf.getType().getName(), conf.getParams());
        }catch (Exception ex)
        {
            BradazaApplication.getLog().error(String.format("构建IdGenerator组件类型:%s失败", conf.getType().getClassName()), ex);
        }
        return tool;
    }


    public long generate()
    {
        return component.generate();
    }
}
