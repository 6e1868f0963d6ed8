/*
 * Groups provider definitions under one system name. ReflectPool.getOrCreateSystem creates it from
 * a provider's package segment.
 */
package bradaza.core.reflect;

import java.util.ArrayList;
import java.util.List;

public class ReflectSystemDefine {
    /**
     * 系统的名称
     */
    private String systemName;

    private List<ReflectProviderDefine> providerDefineList = new ArrayList<>();

    public ReflectSystemDefine(String systemName) {
        this.systemName = systemName;
    }

    public String getSystemName() {
        return systemName;
    }

    public List<ReflectProviderDefine> getProviderDefineList() {
        return providerDefineList;
    }

    /**
     * 获得Provider的定义
     * @param providerClass provider的类型
     * @return Provider的定义
     */
    public ReflectProviderDefine getProviderDefine(Class providerClass){
        // Compares by class identity and returns null when the class is not a provider of this
        // system.
        for(ReflectProviderDefine providerDefine : providerDefineList){
            if(providerDefine.getProviderClass() == providerClass){
                return providerDefine;
            }
        }

        return null;
    }
}
