/*
 * Declares the hello cloud contract with its request and payload types: greet builds one greeting,
 * while greetAll and greetPage wrap several in list and page results.
 */
package bradazatest.core.demo.hello;

import bradaza.core.CloudContract;
import bradaza.core.CloudRequest;
import bradaza.core.ListResult;
import bradaza.core.PageResult;
import bradaza.core.ServiceContext;
import bradaza.core.SingleResult;

public interface HelloContract extends CloudContract<HelloContract> {
    /**
     * Extends CloudRequest, whose appId the implementation copies into each Greeting.
     */
    class GreetRequest extends CloudRequest {
        private String name;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    class Greeting {
        private String text;
        /**
         * Null when never set, as in the JSON the MQ tests expect.
         */
        private String appId;

        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getAppId() { return appId; }
        public void setAppId(String appId) { this.appId = appId; }
    }

    SingleResult<Greeting> greet(ServiceContext context, GreetRequest request);

    /** One greeting for each comma-separated name. */
    ListResult<Greeting> greetAll(ServiceContext context, GreetRequest request);

    /** The greetings as page 2 of 2 rows, of 5 in all. */
    PageResult<Greeting> greetPage(ServiceContext context, GreetRequest request);
}
