/*
 * Implements the hello contract in-process: greet makes one greeting, and the list and page
 * methods split the request's name on commas and call greet once per part.
 */
package bradazatest.core.demo.hello;

import java.util.ArrayList;
import java.util.List;

import bradaza.core.ListResult;
import bradaza.core.PageResult;
import bradaza.core.ServiceContext;
import bradaza.core.SingleResult;

public class HelloContractImpl implements HelloContract {
    @Override
    public SingleResult<Greeting> greet(ServiceContext context, GreetRequest request) {
        Greeting greeting = new Greeting();
        // The text is "Hello " plus the name, and the request's appId is copied across.
        greeting.setText("Hello " + request.getName());
        greeting.setAppId(request.getAppId());
        return new SingleResult<>(greeting);
    }

    @Override
    public ListResult<Greeting> greetAll(ServiceContext context, GreetRequest request) {
        return new ListResult<>(greetings(context, request));
    }

    @Override
    public PageResult<Greeting> greetPage(ServiceContext context, GreetRequest request) {
        // Page index 2, page size 2 and a total of 5 are fixed, whatever the number of names.
        return new PageResult<>(greetings(context, request), 2, 2, 5);
    }

    private List<Greeting> greetings(ServiceContext context, GreetRequest request) {
        List<Greeting> greetings = new ArrayList<>();
        // "a,b" yields two greetings, "Hello a" and "Hello b"; the name must not be null, and each
        // sub-request is new, so its appId stays null.
        for (String name : request.getName().split(",")) {
            GreetRequest one = new GreetRequest();
            one.setName(name);
            greetings.add(greet(context, one).getData());
        }
        return greetings;
    }
}
