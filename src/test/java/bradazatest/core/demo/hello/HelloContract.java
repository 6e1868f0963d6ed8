package bradazatest.core.demo.hello;

import bradaza.core.CloudContract;
import bradaza.core.CloudRequest;
import bradaza.core.ServiceContext;
import bradaza.core.SingleResult;

public interface HelloContract extends CloudContract<HelloContract> {
    class GreetRequest extends CloudRequest {
        private String name;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    class Greeting {
        private String text;
        private String appId;

        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getAppId() { return appId; }
        public void setAppId(String appId) { this.appId = appId; }
    }

    SingleResult<Greeting> greet(ServiceContext context, GreetRequest request);
}
