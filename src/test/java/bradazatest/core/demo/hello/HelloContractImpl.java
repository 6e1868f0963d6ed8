package bradazatest.core.demo.hello;

import bradaza.core.ServiceContext;
import bradaza.core.SingleResult;

public class HelloContractImpl implements HelloContract {
    @Override
    public SingleResult<Greeting> greet(ServiceContext context, GreetRequest request) {
        Greeting greeting = new Greeting();
        greeting.setText("Hello " + request.getName());
        greeting.setAppId(request.getAppId());
        return new SingleResult<>(greeting);
    }
}
