/*
 * Pairs received message data with an opaque tag; neither can be changed after construction.
 */
package bradaza.core.component;

import bradaza.core.MQData;

public class MQPackage {
    private MQData data;
    private Object tag;

    public MQPackage(MQData data, Object tag) {
        this.data = data;
        this.tag = tag;

    }

    public MQData getData() {
        return data;
    }

    public Object getTag() {
        return tag;
    }
}
