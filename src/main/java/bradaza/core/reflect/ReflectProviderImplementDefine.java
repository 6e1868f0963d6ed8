/*
 * Links one implementation class found in the provider package scan to the provider definition it
 * is assignable to.
 */
package bradaza.core.reflect;

import bradaza.core.annotation.Description;

public class ReflectProviderImplementDefine {

    private Class implementClass;

    private ReflectProviderDefine providerDefine;

    public ReflectProviderImplementDefine(ReflectProviderDefine providerDefine, Class implementClass) {
        this.providerDefine = providerDefine;
        this.implementClass = implementClass;
    }

    public Class getImplementClass() {
        return implementClass;
    }

    public ReflectProviderDefine getProviderDefine() {
        return providerDefine;
    }

    public String getDescription() {
        Description descriptionAnnotation = (Description) getImplementClass().getAnnotation(Description.class);
        if (descriptionAnnotation != null) {
            return descriptionAnnotation.value();
        } else {
            return getImplementClass().getSimpleName();
        }
    }
}
