/*
 * Implements ClosedContract by answering every open call with "opened", whatever the request
 * holds.
 */
package bradazatest.core.demo.hello;

import bradaza.core.ServiceContext;
import bradaza.core.SingleResult;

public class ClosedContractImpl implements ClosedContract {
    @Override
    public SingleResult<String> open(ServiceContext context, HelloContract.GreetRequest request) {
        return new SingleResult<>("opened");
    }
}
